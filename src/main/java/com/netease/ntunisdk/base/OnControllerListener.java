/*
 * Receives game pad input from the channel: key downs and ups, key pressure, left and right stick
 * positions and state events, each with its PadEvent.
 */
package com.netease.ntunisdk.base;

/**
 * Game pad events.
 */
public interface OnControllerListener {
    void onKeyDown(int keyCode, PadEvent event);
    void onKeyUp(int keyCode, PadEvent event);
    void onKeyPressure(int keyCode, float pressure, PadEvent event);
    void onLeftStick(float x, float y, PadEvent event);
    void onRightStick(float x, float y, PadEvent event);
    void onStateEvent(PadEvent event);
}
