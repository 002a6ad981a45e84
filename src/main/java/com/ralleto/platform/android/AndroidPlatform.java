/*
 * Android platform as an eagerly built singleton whose constructor installs an Android socket
 * template and SystemClock time source; getInstance always returns that instance.
 */
package com.ralleto.platform.android;

import com.ralleto.platform.Platform;

public class AndroidPlatform extends Platform
{
    private static final AndroidPlatform PLATFORM = new AndroidPlatform();

    protected AndroidPlatform()
    {
        socketTemplate = new AndroidSocket();
        time = new AndroidTime();
    }

    protected AndroidPlatform(AndroidPlatform androidPlatform)
    {
    }

    /**
     * Get the instance of Android platform
     * @return instance of Android platform
     */
    public final static Platform getInstance()
    {
        return PLATFORM;
    }
}
