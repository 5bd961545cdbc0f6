/*
 * Lets callers drop one row's item from an adapter by value.
 */
package com.evnofen.adapter;

/**
 * Adapter whose rows can be removed by item, e.g. once a follow request has been answered.
 */
public interface BasicOperationsAdapter {
    public void removeItem(Object item);
}
