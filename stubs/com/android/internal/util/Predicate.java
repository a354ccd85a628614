/*
 * Stand-in for the platform interface com.android.internal.util.Predicate, which Fresco 1.5
 * (fbcore AndroidPredicates, the image pipeline's memory caches) uses and which the Android 35
 * runtime no longer carries; without it the image pipeline cannot be built.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
