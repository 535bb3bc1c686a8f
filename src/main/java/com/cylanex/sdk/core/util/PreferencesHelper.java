/*
 * Wraps one private SharedPreferences file for the SDK. Each write uses its own editor and
 * apply(), which updates memory at once and saves to disk in the background.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

/**
 * SDK 默认的 SharedPreferences
 */
public class PreferencesHelper {
    private static final String NAME = "cylanex_sdk_preferences";
    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesHelper getDefault() {
        // Needs ApplicationWrapper.context() to be non-null; each call builds a new wrapper around
        // the same named file.
        return new PreferencesHelper(ApplicationWrapper.context().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 不存在时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * defValue is returned only when the key is absent; a stored value of another type makes
     * getString throw ClassCastException.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
