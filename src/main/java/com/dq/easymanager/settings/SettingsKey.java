/*
 * Names each setting with its stored key and its default. The default's class also decides what
 * SettingsStore.setValue accepts, which is Boolean for SETTINGS_SHOW_HIDDEN.
 */
package com.dq.easymanager.settings;

/** The app's settings, each stored in SettingsStore under its key, with the default read back when unset. */
public enum SettingsKey {
    SETTINGS_SHOW_HIDDEN("settings_show_hidden", Boolean.FALSE);

    private final String key;
    private final Object defaultValue;

    SettingsKey(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
