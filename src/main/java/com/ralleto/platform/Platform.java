/*
 * Holds the socket template and time source that a subclass installs; callers clone the template
 * to get real sockets and read elapsed time through it, so both fields must be set before either
 * getter is used.
 */
package com.ralleto.platform;

public abstract class Platform
{
    protected ISocket socketTemplate;
    protected ITime time;

    /**
     * To construct a platform-specific socket, call this method to get a socket template, and then cloning it would
     * make a real socket. Don't cast the returned ISocket instance and invoke a platform-specific method. This tends
     * to create dependency.
     * 
     * @return a socket template.
     */
    public ISocket getSocketTemplate()
    {
        return socketTemplate;
    }

    /**
     * Returns the time in milliseconds elapsed since boot. <b>Note:</b> This value is not wall clock time, and shall
     * only be used to compute the elapsed time since a previously examined reference time.
     * 
     * @return clock time for system up time since.
     */
    public long elapsedRealtime()
    {
        return time.elapsedRealtime();
    }
}
