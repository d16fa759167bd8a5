/*
 * An empty FileProvider subclass; all behaviour comes from the support library FileProvider.
 */
package com.android.lk.face;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
