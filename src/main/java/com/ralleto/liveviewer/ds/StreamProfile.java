/*
 * Describes one video stream profile of a camera: device ID, profile name, format, frame rate,
 * resolution, quality, bit rate and stream index. The class also holds string constants for common
 * profile names and formats. Values are fixed at construction. The no-argument form gives a
 * Minimum profile in MJPEG, with the other strings null and the numbers zero. isSupportFormat
 * reports whether the format is accepted, and equals and hashCode let profiles be compared or used
 * as hash keys.
 */
package com.ralleto.liveviewer.ds;

import android.text.TextUtils;

import com.ralleto.util.Toolkit;

public class StreamProfile {
    public static final String RECORDED = "Recorded";
    public static final String MINIMUM = "Minimum";
    public static final String MPEG4 = "MPEG4";
    public static final String H264 = "H264";
    public static final String MJPEG = "MJPEG";
    public static final String HIGH = "High";
    public static final String LOW = "Low";
    public static final String D1 = "D1";
    public static final String QCIF = "QCIF";
    public static final String CIF = "CIF";
    public static final String ORIGINAL = "Original";
    public static final String NORMAL = "Normal";

    private int deviceID;               /* Destination camera ID*/
    private String profileName;         /* Name of the profile */
    private String format;              /* Format of the profile */
    private String frameRate;           /* Frame rate of the profile */
    private String resolution;          /* Resolution of the profile */
    private String quality;             /* Quality of the profile */
    private String bitRate;             /* Bit rate of the profile */
    /**
     * Set only by the eight-argument constructor and has no getter. It is left out of equals and
     * hashCode, so profiles that differ only here compare equal.
     */
    private int streamIndex;

    public StreamProfile() {
        this.profileName = MINIMUM;
        this.format = MJPEG;
    }

    /**
     * streamIndex stays 0 with this constructor.
     */
    public StreamProfile(int deviceID, String profileName, String format, String frameRate, String resolution,
            String quality, String bitRate ) {
        this.deviceID = deviceID;
        this.profileName = profileName;
        this.format = format;
        this.frameRate = frameRate;
        this.resolution = resolution;
        this.quality = quality;
        this.bitRate = bitRate;
    }

    public StreamProfile(int deviceID, String profileName, String format, String frameRate, String resolution,
            String quality, String bitRate, int streamIndex) {
        this.deviceID = deviceID;
        this.profileName = profileName;
        this.format = format;
        this.frameRate = frameRate;
        this.resolution = resolution;
        this.quality = quality;
        this.bitRate = bitRate;
        this.streamIndex = streamIndex;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getFormat() {
        return format;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public String getResolution() {
        return resolution;
    }

    public String getQuality() {
        return quality;
    }

    public String getBitRate() {
        return bitRate;
    }

    public boolean isSupportFormat() {
        // Any format passes while Toolkit.isSingleView is set, and format is not read then.
        // Otherwise the check ignores case: "mjpeg" upper-cases to "MJPEG", so compareTo gives 0
        // and the result is true, while "H264" gives false. format must be non-null in that case.
        return Toolkit.isSingleView || format.toUpperCase().compareTo(StreamProfile.MJPEG) == 0;
    }

    /**
     * False for null or another type; two null strings are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StreamProfile)) {
            return false;
        }
        StreamProfile sp = (StreamProfile) o;
        // Every field except streamIndex takes part.
        return deviceID == sp.deviceID && TextUtils.equals(profileName, sp.profileName)
                && TextUtils.equals(format, sp.format) && TextUtils.equals(frameRate, sp.frameRate)
                && TextUtils.equals(resolution, sp.resolution) && TextUtils.equals(quality, sp.quality)
                && TextUtils.equals(bitRate, sp.bitRate);
    }

    @Override
    public int hashCode() {
        // Uses only deviceID and profileName, both of which equals compares, so equal profiles
        // hash alike; profileName must be non-null. Example: device 3 named "High" hashes to 3 +
        // "High".hashCode().
        return deviceID + profileName.hashCode();
    }
}
