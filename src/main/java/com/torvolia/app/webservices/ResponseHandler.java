/*
 * Callback pair that receives either a parsed reply of type T or the failure.
 */
package com.torvolia.app.webservices;

public interface ResponseHandler<T extends PuzzliResponse> {
  void onSuccess(T response);
  void onFailure(Throwable error);
}
