/*
 * HashMap that calls an optional listener after each remove(Object) call, whether or not the key
 * was present; other removal paths such as clear are not overridden here.
 */
package com.evnofen.util;

import java.util.HashMap;

public class ObservedMap<K, V> extends HashMap<K, V> {
    private ItemRemovedListener itemRemovedListener;

    public ObservedMap() {
        super();
    }

    public void setItemRemovedListener(ItemRemovedListener itemRemovedListener) {
        this.itemRemovedListener = itemRemovedListener;
    }

    @Override
    public V remove(Object o) {
        V result = super.remove(o);
        if (itemRemovedListener != null) {
            itemRemovedListener.removed();
        }
        return result;
    }

    public interface ItemRemovedListener {
        void removed();
    }
}
