/*
 * Callback pair for an operation that either succeeds with no result or fails with a Throwable.
 */
package com.torvolia.app.util;

public interface S3ResponseHandler {
  void onSuccess();
  void onFailure(Throwable error);
}
