/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar). ZBar is a native library that no
 * registry serves for the JVM; this plain stand-in finds nothing in any image.
 */
package net.sourceforge.zbar;

/**
 * An image to scan: its size, its pixel format (e.g. "RGB4") and its pixels.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private int[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}
