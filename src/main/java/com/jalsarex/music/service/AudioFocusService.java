/*
 * Holds audio focus for the player while the service runs. Each start requests AUDIOFOCUS_GAIN on
 * the music stream, and destroy abandons it. The listener maps focus changes onto the player
 * binder: a transient loss pauses, a regain calls resumeAt(0), and a permanent loss releases focus
 * and stops playback. Other changes, such as ducking, are ignored.
 */
package com.jalsarex.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.jalsarex.music.application.JalsarexApplication;

public class AudioFocusService extends Service {
    private static final String TAG = "MainService";
    private AudioManager audioManager;
    /**
     * Static snapshot of app.playerBinder taken in onCreate; if the binder is null then, every
     * branch skips the player until the service is created again.
     */
    public static PlayerService.PlayerBinder playerService;
    protected JalsarexApplication app;
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        app = (JalsarexApplication) getApplicationContext();
        playerService = app.playerBinder;
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "requestAudioFocus onStart");
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(TAG, "requestAudioFocus successfully.");
        } else {
            Log.e(TAG, "requestAudioFocus failed.");
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "requestAudioFocus onDestroy");
        audioManager.abandonAudioFocus(focusListener);
    }

    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂时失去AudioFocus，暂停播放
                Log.i(TAG, "requestAudioFocus AUDIOFOCUS_LOSS_TRANSIENT.");
                if(playerService!=null){
                    playerService.pausePlayback();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.i(TAG, "requestAudioFocus AUDIOFOCUS_GAIN.");
                if(playerService!=null){
                    playerService.resumeAt(0);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 失去AudioFocus &且被要求终止播放。
                audioManager.abandonAudioFocus(focusListener);
                if(playerService!=null){
                    playerService.stopPlayback();
                }
                Log.i(TAG, "requestAudioFocus AUDIOFOCUS_LOSS.");
            }
        }
    };

}
