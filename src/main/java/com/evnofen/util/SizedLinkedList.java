/*
 * LinkedList whose add methods trim items from the head after each insertion, keeping the list
 * near maxSize.
 */
package com.evnofen.util;

import java.util.Collection;
import java.util.LinkedList;

public class SizedLinkedList<T> extends LinkedList<T> {

    private final int cleanupSize;
    private final int maxSize;


    public SizedLinkedList(int maxSize, int cleanupSize) {
        this.maxSize = maxSize;
        this.cleanupSize = cleanupSize;
    }

    public void addFirst(T t) {
        super.addFirst(t);
        clean();
    }

    public void addLast(T t) {
        super.addLast(t);
        clean();
    }

    public boolean add(T t) {
        boolean result = super.add(t);
        clean();
        return result;
    }

    public boolean addAll(Collection<? extends T> collection) {
        boolean result = super.addAll(collection);
        clean();
        return result;
    }

    public boolean addAll(int i, Collection<? extends T> collection) {
        boolean result = super.addAll(i, collection);
        clean();
        return result;
    }

    public void add(int i, T t) {
        super.add(i, t);
        clean();
    }

    /**
     * When size exceeds maxSize, exactly cleanupSize items are removed from the front, and only
     * once per add. Example: maxSize 100, cleanupSize 20, the 101st add leaves 81 items. A bulk
     * addAll that overshoots maxSize by more than cleanupSize leaves the list above maxSize.
     */
    private void clean() {
        if (this.size() > this.maxSize) {
            for (int i = 0; i < this.cleanupSize; i++) {
                removeFirst();
            }
        }
    }
    //  Add more methods if this isn't enough to protect access to avoid out of memory errors.
}
