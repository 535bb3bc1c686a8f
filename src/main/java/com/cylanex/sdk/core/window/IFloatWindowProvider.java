package com.cylanex.sdk.core.window;

/**
 * The float window as the SDK drives it.
 */
public interface IFloatWindowProvider {

    /**
     * Puts the (hidden) window on the game activity once that activity's window exists.
     */
    IFloatWindowProvider create();

    /**
     * In FloatWindow this may be called from any thread.
     */
    void setVisible(boolean visible);

    boolean isShowing();
}
