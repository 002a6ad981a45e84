package com.ralleto.platform;

/**
 * All the things that need some platform-specific time methods to perform.
 * 
 */
public interface ITime
{
    /**
     * Returns milliseconds since boot, including time spent in sleep, monotonically increasing from some arbitrary
     * point. Not affected by the user's preference of timezone.
     * 
     * @return time of ms from a certain timestamp, which is not the local timestamp.
     */
    long elapsedRealtime();
}
