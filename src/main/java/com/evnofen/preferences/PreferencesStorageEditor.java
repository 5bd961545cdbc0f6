/*
 * Editor whose put and clear calls return itself for chaining, with commit ending the chain.
 */
package com.evnofen.preferences;

public interface PreferencesStorageEditor {

	PreferencesStorageEditor putString(String key, String value);

	PreferencesStorageEditor putBoolean(String key, Boolean value);

	PreferencesStorageEditor clear();

	void commit();

}
