/*
 * Stand-in for the hidden Android framework interface com.android.internal.util.Predicate, which
 * Fresco 0.11.0 (imagepipeline-base, fbcore) implements and calls but which android-all 35 no
 * longer contains.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
