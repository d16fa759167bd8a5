/*
 * Final result type constructed from a content string and a RectF.
 */
package com.ralvovan.phoneface.model.result;

import android.graphics.RectF;

public final class Result  {
  public Result(String content, RectF resultPoints) {
  }
}
