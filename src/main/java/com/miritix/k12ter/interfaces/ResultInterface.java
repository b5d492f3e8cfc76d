/*
 * Generic callback that delivers a result of type T as either success or error.
 */
package com.miritix.k12ter.interfaces;

public interface ResultInterface<T> {
    void onErrorResponse(T t);
    void onResponse(T t);
}
