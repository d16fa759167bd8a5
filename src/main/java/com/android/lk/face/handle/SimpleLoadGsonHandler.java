/*
 * Fixes the LoadGsonHandler result type to String and makes onSuccess and onFailure no-ops.
 */
package com.android.lk.face.handle;

import com.android.ralvovan.lib.handle.LoadGsonHandler;

public class SimpleLoadGsonHandler extends LoadGsonHandler<String> {

    @Override
    public void onSuccess(String data) {

    }

    @Override
    public void onFailure(String error, String message) {

    }

}
