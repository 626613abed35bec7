package com.dalbetix.status.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbetix.status.Config;

public class SharedPreferencesDatabase {

    /**
     * The given Context is kept for the life of this object and is used on first access.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    public SharedPreferencesDatabase(Context context) {
        this.context = context;
    }

    /**
     * Opens the preferences file. getData and addData also open it themselves if this was not
     * called first.
     */
    public void createDatabase() {
        // With MODE_PRIVATE, only this app can read the file.
        sharedPreferences = context.getSharedPreferences(Config.SharedPreferencesDbName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never stored.
     */
    public String getData(String key) {
        if (sharedPreferences == null) {
            createDatabase();
        }
        // Keys saved through putString with a null value read back as "" too.
        return sharedPreferences.getString(key, "");
    }

    /**
     * Written with commit(), so the value is on disk when this returns.
     */
    public void addData(String key, String value) {
        if (sharedPreferences == null) {
            createDatabase();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() blocks the calling thread until the write is done.
        editor.commit();
    }
}
