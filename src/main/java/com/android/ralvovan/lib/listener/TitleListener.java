/*
 * Lets a receiver take a title either as an int or as a String.
 */
package com.android.ralvovan.lib.listener;

public interface TitleListener {
    void setTitle(int title);

    void setTitle(String title);
}
