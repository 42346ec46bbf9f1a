/*
 * Declares five no-argument action hooks, numbered first to fifth, for implementers.
 */
package com.jalsarex.music.callback;

public interface ActionCallback {
    public void onFirstAction();
    public void onSecondAction();
    public void onThirdAction();
    public void onFourthAction();
    public void onFifthAction();
}
