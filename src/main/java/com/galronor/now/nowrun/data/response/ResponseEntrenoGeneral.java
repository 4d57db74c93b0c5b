/*
 * Plain public holder for an int id, two doubles lt and ln, and a float ac.
 */
package com.galronor.now.nowrun.data.response;

public class ResponseEntrenoGeneral {
    public int id;
    public double lt;
    public double ln;
    public float ac;

    public ResponseEntrenoGeneral() {
    }
}
