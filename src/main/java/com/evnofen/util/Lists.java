/*
 * Static helpers that build ArrayLists and LinkedLists, copy varargs or a byte array into a list,
 * and check every item against a Predicate.
 */
package com.evnofen.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class Lists {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    /**
     * The varargs array's elements are added to a fresh ArrayList, so adding to or removing from
     * the returned list leaves the caller's array as it was.
     */
    public static <T> ArrayList<T> newArrayList(T... collection) {
        ArrayList<T> list = new ArrayList<T>();
        list.addAll(Arrays.asList(collection));
        return list;
    }

    /**
     * Stops at the first item the predicate rejects; with no items the loop never runs and the
     * result is true.
     */
    public static <T> boolean all(Predicate<T> predicate, T... items) {
        for (T item : items) {
            if (!predicate.apply(item)) {
                return false;
            }
        }
        return true;
    }

    public static <T> LinkedList<T> newLinkedList() {
        return new LinkedList<T>();
    }   

    /**
     * Each byte is autoboxed into a Byte in array order; an empty array gives an empty list.
     */
    public static ArrayList<Byte> asArrayListOfBytes(byte[] bytes) {
        ArrayList<Byte> arrayList = new ArrayList<Byte>();
        for (byte expectedByte : bytes) {
            arrayList.add(expectedByte);
        }
        return arrayList;
    }
}
