/*
 * Callback for an action that has finished, such as a panel's hide animation.
 */
package com.evrenex.listener;

/**
 * Told when an action, such as a panel's hide animation, has finished.
 */
public interface ActionListener {
    void onAction();
}
