/*
 * Callback with a single no-argument method, onImeBack, that returns nothing.
 */
package com.evnofen.widget;

public interface EditTextImeBackListener {
	public abstract void onImeBack();
}
