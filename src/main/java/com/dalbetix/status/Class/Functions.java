package com.dalbetix.status.Class;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class Functions {

    /**
     * Returns the extension with its dot, for example ".jpg" for "http://x/y/a.jpg". Gives "" for
     * null, for a name without a dot, and when the last dot is in a directory or host part
     * ("http://host.example/path").
     */
    public static String getExtention(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf(".");
        // Both separator kinds count, so "C:\dir.v\file" also gives "".
        int slash = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
        // A trailing dot gives ".", and "a.tar.gz" gives only ".gz".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * Sets the toolbar as the activity's action bar with the given title. With back true the up
     * arrow is shown and a tap on it calls onBackPressed.
     */
    public static void setToolBar(final AppCompatActivity activity, Toolbar toolbar, String title, boolean back) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // With no action bar, the title and up arrow stay as they were, but the back listener is
        // still set.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(back);
        }
        if (back) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }
}
