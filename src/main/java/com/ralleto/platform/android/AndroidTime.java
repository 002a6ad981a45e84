/*
 * Reads boot-relative milliseconds, including sleep, from Android's SystemClock.
 */
package com.ralleto.platform.android;

import android.os.SystemClock;

import com.ralleto.platform.ITime;

public class AndroidTime implements ITime
{
    @Override
    public final long elapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }
}
