/*
 * A single test on an item, used by Lists.all to check every argument.
 */
package com.evnofen.util;

public interface Predicate<T> {
    boolean apply(T item);
}
