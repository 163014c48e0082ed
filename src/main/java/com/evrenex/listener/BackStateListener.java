/*
 * Callback carrying whether the screen's own back controls should be visible.
 */
package com.evrenex.listener;

/**
 * Told whether the screen's own back controls should show, that is, whether no panel is open.
 */
public interface BackStateListener {
    void onBackStateChanged(boolean showBack);
}
