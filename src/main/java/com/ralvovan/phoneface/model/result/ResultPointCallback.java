/*
 * Callback receiving a point string, a rotation and a boolean.
 */
package com.ralvovan.phoneface.model.result;

public interface ResultPointCallback {
  void foundPossibleResultPoint(String point, int rotation, boolean size);
}
