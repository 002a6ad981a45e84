/*
 * One-method callback that a view calls with every MotionEvent it forwards.
 */
package com.ralleto.platform.android.event;

import android.view.MotionEvent;

/**
 * Receives the touch events a view passes on.
 */
public interface TouchListener {
    public void passTouchEvent(MotionEvent event);
}
