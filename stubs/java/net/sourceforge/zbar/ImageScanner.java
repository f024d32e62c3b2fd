/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar). ZBar is a native library that no
 * registry serves for the JVM; this plain stand-in finds nothing in any image.
 */
package net.sourceforge.zbar;

/**
 * Scans an Image for symbols. The stand-in finds none: scanImage returns 0 and getResults is empty.
 */
public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
    }

    /**
     * Returns the number of symbols found.
     */
    public int scanImage(Image image) {
        results = new SymbolSet();
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
