/*
 * Writes SettingsKey values into the app's default SharedPreferences, which it reaches through
 * MyApp.appContext. Each value is first checked against the class of its key's default.
 */
package com.dq.easymanager.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.garralin.easyfilemanager.base.MyApp;

import java.io.InvalidClassException;

public class SettingsStore {
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
    }

    /**
     * Stores value under key. A value of another type than the key's default throws. Every key is a
     * Boolean one. commitNow writes to disk before returning; otherwise the write is applied in the
     * background (the new value reads back at once either way).
     */
    public static void setValue(SettingsKey key, Object value, boolean commitNow) throws InvalidClassException {
        // A null value, or a value of another class such as an Integer for a Boolean key, is
        // refused here, before the cast below could fail.
        if (value == null || value.getClass() != key.getDefaultValue().getClass()) {
            throw new InvalidClassException(key.getKey() + " takes a " + key.getDefaultValue().getClass().getSimpleName());
        }
        SharedPreferences.Editor editor = getPreferences().edit().putBoolean(key.getKey(), (Boolean) value);
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
