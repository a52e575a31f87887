/*
 * Receives an asynchronous result through onSuccess, or its error through onFailure.
 */
package com.torvolia.app.nonblocking;

public interface FutureHandler<T> {

    void onSuccess(T data);

    void onFailure(Throwable error);

}
