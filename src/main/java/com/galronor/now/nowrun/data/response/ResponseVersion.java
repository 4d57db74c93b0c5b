/*
 * Version reply: an int codigo with a url and a mensaje.
 */
package com.galronor.now.nowrun.data.response;

public class ResponseVersion {
    public int codigo;
    public String url;
    public String mensaje;
}
