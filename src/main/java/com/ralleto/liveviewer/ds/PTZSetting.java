/*
 * Holds a camera's PTZ flags, motor ID and list of preset names. The copy constructor gives the
 * copy its own preset vector. getPresetName hands out the live vector, so changes made through it
 * show in this object. setPresetName copies the caller's elements into that same vector instead of
 * swapping it.
 */
package com.ralleto.liveviewer.ds;

import java.util.Vector;

public class PTZSetting {
    private boolean supportHome;
    private boolean enablePTZ;
    private Vector presetName;
    private String motorID;

    public PTZSetting() {
        presetName = new Vector<>();
    }

    public PTZSetting(PTZSetting other) {
        supportHome = other.supportHome;
        enablePTZ = other.enablePTZ;
        motorID = other.motorID;

        // A new vector filled element by element, so adding or removing presets on either object
        // leaves the other's list alone; the elements themselves are shared.
        presetName = new Vector<>();

        int length = other.presetName.size();
        for( int i = 0; i < length; i++ ) {
            presetName.addElement( other.presetName.elementAt(i) );
        }
    }

    public boolean supportHome() {
        return supportHome;
    }

    public void setSupportHome( boolean value ) {
        supportHome = value;
    }

    public boolean enablePTZ() {
        return enablePTZ;
    }

    public void setEnablePTZ( boolean enablePTZ ) {
        this.enablePTZ = enablePTZ;
    }

    public Vector getPresetName() {
        return presetName;
    }

    public void setPresetName(Vector presetName) {
        // Copies into the existing vector instead of keeping the caller's; the argument must be
        // non-null. The live vector itself, as getPresetName returns it, is kept as it is.
        if (presetName == this.presetName) {
            // Without this check, passing the vector from getPresetName would let
            // removeAllElements empty the source before anything was copied.
            return;
        }
        this.presetName.removeAllElements();
        for( int i = 0; i < presetName.size(); i++ ) {
            this.presetName.addElement(presetName.elementAt(i));
        }
    }

    public void setMotorID( String motorID ) {
        this.motorID = motorID;
    }

    public String getMotorID() {
        return motorID;
    }
}
