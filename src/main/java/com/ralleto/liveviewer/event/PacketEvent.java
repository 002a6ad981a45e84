/*
 * Carries one piece of stream output in one of two forms. The first is raw bytes tagged with a
 * type code from the constants, plus a text. The second is a decoded int pixel buffer with its
 * width and height. Each constructor fills only its own group of fields.
 */
package com.ralleto.liveviewer.event;

public class PacketEvent {
    public byte[] data;
    public int type;
    public String text;

    public int[] decodeBuf;
    public int width;
    public int height;

    public static final int TEXT = 0;
    public static final int MJPEG = 1;
    public static final int FORMAT_ERROR = 2;
    public static final int PROFILE_ERROR = 3;

    public PacketEvent(int[] decodeBuf, int w, int h) {
        this.decodeBuf = decodeBuf;

        this.width = w;
        this.height = h;
    }

    public PacketEvent(byte[] data, int type, String text) {
        this.data = data;
        this.type = type;
        this.text = text;
    }

    @Override
    protected void finalize() {
        data = null;
    }
}
