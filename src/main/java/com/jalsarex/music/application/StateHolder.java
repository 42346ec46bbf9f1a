/*
 * Holds one process-wide int mode that starts at StateFlags.STATE_OFF (0), behind a lazily created
 * singleton; setMode and getMode read and write the field without synchronization.
 */
package com.jalsarex.music.application;

/**
 * 状态
 *
 */
public class StateHolder {
    private int mode = StateFlags.STATE_OFF;
    private static StateHolder instance = null;

    private StateHolder() {
    }

    public static StateHolder getInstance() {
        if (instance == null) {
            // The second null check, made inside the lock, stops two threads that both saw null
            // from each creating an instance.
            synchronized (StateHolder.class) {
                if (instance == null) {
                    instance = new StateHolder();
                }
            }
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public static class StateFlags {
        public static final int STATE_OFF = 0x0000;// 关闭状态
        public static final int STATE_ON = 0x0001;// 开启状态
    }
}
