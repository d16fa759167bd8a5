/*
 * Plays raw sound resources through one shared MediaPlayer. Starting a sound releases the player
 * before it, and a player that finishes releases itself.
 */
package com.android.lk.face.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放raw目录下的声音，同一时间只播放一个
 */
public class MediaUtil {
    private static MediaUtil mInstance;
    private MediaPlayer mPlayer;

    private MediaUtil() {
    }

    public static MediaUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MediaUtil();
        }
        return mInstance;
    }

    public void play(Context context, int rawResId) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays and mPlayer stays null.
        mPlayer = MediaPlayer.create(context, rawResId);
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the field only if no newer player has replaced it, so the next play
                    // does not release this player again.
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
            });
            mPlayer.start();
        }
    }
}
