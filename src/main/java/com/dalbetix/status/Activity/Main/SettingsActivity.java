package com.dalbetix.status.Activity.Main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalbetix.status.R;

/**
 * The preferences that StatusAdapter and SingleStatusActivity read from the default shared
 * preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference in this XML saves its own value under its key when it is changed.
        addPreferencesFromResource(R.xml.preferences);
    }
}
