/*
 * Callback for back-stack events that returns a boolean to its caller.
 */
package com.dorsario.lock.tslui.base;

public interface OnBackStackListener {
    boolean onBackStack();
}
