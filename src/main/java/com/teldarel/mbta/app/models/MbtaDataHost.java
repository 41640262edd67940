/*
 * Generic contract for an object holding one value of type T, which getData reads and setData
 * replaces.
 */
package com.teldarel.mbta.app.models;

@SuppressWarnings("unused")
public interface MbtaDataHost<T> {

    T getData();
    void setData(T data);
}
