/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar). ZBar is a native library that no
 * registry serves for the JVM; this plain stand-in finds nothing in any image.
 */
package net.sourceforge.zbar;

/**
 * Configuration names for ImageScanner.setConfig.
 */
public class Config {
    public static final int ENABLE = 0;
}
