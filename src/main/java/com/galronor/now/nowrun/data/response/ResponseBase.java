/*
 * Generic holder for a code, a description and a payload of type T, all public and set together by
 * the constructor.
 */
package com.galronor.now.nowrun.data.response;

public class ResponseBase<T> {
    public int codigo;
    public String descripcion;
    public T data;

    public ResponseBase(int codigo, String descripcion, T data) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.data = data;
    }
}
