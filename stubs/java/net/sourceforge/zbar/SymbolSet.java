/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar). ZBar is a native library that no
 * registry serves for the JVM; this plain stand-in finds nothing in any image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The symbols a scan found.
 */
public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols = new ArrayList<>();

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
