/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar). ZBar is a native library that no
 * registry serves for the JVM; this plain stand-in finds nothing in any image.
 */
package net.sourceforge.zbar;

/**
 * One decoded symbol; also names the symbol types for ImageScanner.setConfig.
 */
public class Symbol {
    public static final int NONE = 0;
    public static final int QRCODE = 64;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
