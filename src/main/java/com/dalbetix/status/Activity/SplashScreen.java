/*
 * Shows a timed splash screen that animates a few words, refreshes the locally stored category
 * list from the server, and then opens the next screen. onCreate binds the views and opens the
 * SQLite and preference stores. It then starts the text animation chain through textHandler and
 * sends one category request, whose asynchronous listener writes to the SQLite store and the
 * "current_category_v" preference. Finally it posts a 3000 ms timer that picks the destination
 * from stored login and introduction flags. The animation, the request and the timer run
 * independently, so the screen can leave before the category response arrives.
 */
package com.dalbetix.status.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dalbetix.status.Activity.AppIntro.AppIntroductionActivity;
import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Class.KenBurnsView;
import com.dalbetix.status.Class.fall.FallTextView;
import com.dalbetix.status.Class.fall.HTextView;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {


    /**
     * Words shown one after another by the falling-text view. The wrap check before each frame
     * resets index when index + 1 reaches the array length, so the last entry is never animated.
     */
    String[] sentences = new String[]{
            "V I E W",
            "S H A R E",
            "P U B L I S H",
            "",
    };

    private KenBurnsView kenBurnsView;
    /**
     * Position of the next word to animate, advanced after each frame.
     */
    private int index = 0;
    private ImageView view;
    private FallTextView fall_tv;
    private TextView tv_app_name_splash_screen;

    /**
     * Number of frames already animated. Both posting sites stop scheduling once it exceeds 2,
     * which caps the chain at three frames.
     */
    private int textHandlerCount = 0;
    private SharedPreferencesDatabase sharedPreferencesDatabase;
    private SQLiteDatabaseHandler db;

    /**
     * Binds the splash views. It overloads the framework findViewById(int) and must run after
     * setContentView, since the lookups search the inflated layout.
     */
    public void findViewById() {

        kenBurnsView = (KenBurnsView) findViewById(R.id.kenBurnsView);
        view = (ImageView) findViewById(R.id.view);
        fall_tv = (FallTextView) findViewById(R.id.fall_tv);
        tv_app_name_splash_screen = (TextView) findViewById(R.id.tv_app_name_splash_screen);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs multidex support for this context before the layout and the other classes are
        // touched.
        MultiDex.install(this);

        setContentView(R.layout.activity_splash_screen);


        findViewById();

        db = new SQLiteDatabaseHandler(SplashScreen.this);
        sharedPreferencesDatabase = new SharedPreferencesDatabase(SplashScreen.this);

        // Runs before any getData call below, all of which read from this store.
        sharedPreferencesDatabase.createDatabase();

        // set imageView
        int img[] = {R.drawable.bkg, R.drawable.bkg};
        // The Ken Burns view is given the same drawable for both of its image slots.
        kenBurnsView.setResourceIds(img[0], img[1]);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.fount));

        tv_app_name_splash_screen.setTypeface(face);
        fall_tv.setTypeface(face);

        // animate the text only for the first few sentences
        if (textHandlerCount <= 2) {
            // handler animate text
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Frames are animated only when the view is an HTextView; otherwise no frame
                    // runs and the chain stops here.
                    if (fall_tv instanceof HTextView) {
                        if (index + 1 >= sentences.length) {
                            index = 0;
                        }
                        fall_tv.animateText(sentences[index++]);

                        textHandlerCount++;
                        // Schedules the next frame. Traced from a zero count, frames run at about
                        // 100, 1000 and 1900 ms, showing "V I E W", "S H A R E" and "P U B L I S
                        // H". The call made after the third frame finds the count at 3 and posts
                        // nothing.
                        textHandler();

                    }
                }
            }, 100);
        }

        // check category version from server and update
        boolean isCategoryChanged = !TextUtils.equals(
                sharedPreferencesDatabase.getData("current_category_v"),
                sharedPreferencesDatabase.getData("category_v"));
        // Takes the incremental path only when the saved sync version and the value under
        // "category_v" are both non-empty and equal. For example, "3" and "3" land here, while "3"
        // and "4", or an empty saved version, go to the full refresh in the else branch.
        if (!TextUtils.isEmpty(sharedPreferencesDatabase.getData("current_category_v"))
                && !TextUtils.isEmpty(sharedPreferencesDatabase.getData("category_v"))
                && !isCategoryChanged) {

            if (!TextUtils.equals(sharedPreferencesDatabase.getData("current_category_v"),
                    sharedPreferencesDatabase.getData("category_v")))
                AndroidNetworking.post(Config.getCategory)
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.has("categories")) {
                                        JSONArray jsArry = response.getJSONArray("categories");
                                        for (int i = 0; i < jsArry.length(); i++) {
                                            JSONObject object = (JSONObject) jsArry.get(i);

                                            // getString throws JSONException when a field is
                                            // missing, which ends the loop and skips saving the
                                            // version; rows added before that stay stored.
                                            CategoryItem categoryItem_temp = new CategoryItem(
                                                    object.getString("category_id"),
                                                    object.getString("category_cover"),
                                                    object.getString("category_img"),
                                                    object.getString("category_name"),
                                                    ""
                                            );
                                            // This path keeps existing rows and inserts only
                                            // categories whose id is not stored yet.
                                            if (!db.checkDpCategoryExit(categoryItem_temp.getCategory_id())) {
                                                db.addCategory(categoryItem_temp);
                                            }
                                        }
                                        //save current category
                                        sharedPreferencesDatabase.addData("current_category_v", sharedPreferencesDatabase.getData("category_v"));
                                    } else {
                                        if (response.has("result") && response.get("result").toString().equals("1")) {
                                            if (response.has("msg")) {

                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // handle error
                                if (TextUtils.equals("connectionError", error.getErrorDetail())) {
                                }
                            }
                        });
        } else {
            // Full refresh: the stored categories are replaced by the server list, and the saved
            // version is set to match "category_v" once every item has been parsed.
            AndroidNetworking.post(Config.getCategory)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.has("categories")) {
                                    // Deletion happens only after a "categories" array has
                                    // arrived, so a response without it leaves the old rows in
                                    // place.
                                    JSONArray jsArry = response.getJSONArray("categories");
                                    //first delete all data from database
                                    db.deleteAllCategory();
                                    for (int i = 0; i < jsArry.length(); i++) {
                                        JSONObject object = (JSONObject) jsArry.get(i);

                                        CategoryItem categoryItem_temp = new CategoryItem(
                                                object.getString("category_id"),
                                                object.getString("category_cover"),
                                                object.getString("category_img"),
                                                object.getString("category_name"),
                                                ""
                                        );
                                        // No existence check is needed here because the table was
                                        // just emptied. A missing field still ends the loop after
                                        // the delete, leaving a partial list and the old saved
                                        // version.
                                        db.addCategory(categoryItem_temp);
                                    }
                                    //save current category
                                    sharedPreferencesDatabase.addData("current_category_v", sharedPreferencesDatabase.getData("category_v"));

                                } else {
                                    if (response.has("result") && response.get("result").toString().equals("1")) {
                                        if (response.has("msg")) {

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            if (TextUtils.equals("connectionError", error.getErrorDetail())) {
                            }
                        }
                    });
        }


        // The timer does not wait for the category request. Its destination depends only on the
        // stored flags read when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left with back is finishing already and opens nothing.
                if (sharedPreferencesDatabase != null && !isFinishing()) {

                    // Checks run in order: a LOGIN_STATUS equal to LOGIN_DONE opens the drawer,
                    // otherwise an empty APP_INTRODUCTION value opens the introduction, and any
                    // other state also opens the drawer. For example, with no login stored and a
                    // non-empty introduction flag, the drawer opens.
                    if (TextUtils.equals(Config.LOGIN_DONE, sharedPreferencesDatabase.getData(Config.LOGIN_STATUS))) {
                        startActivity(new Intent(SplashScreen.this, DrawerActivity.class));
                        // Each branch finishes the splash so back navigation from the next screen
                        // does not return here.
                        finish();
                    }else  if (TextUtils.isEmpty(sharedPreferencesDatabase.getData(Config.APP_INTRODUCTION))) {
                        startActivity(new Intent(SplashScreen.this, AppIntroductionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreen.this, DrawerActivity.class));
                        finish();
                    }

                }
            }
        }, 3000);


    }


    /**
     * Posts one frame 900 ms later and calls itself again from inside that frame, so each call
     * schedules at most one further frame until the count passes 2.
     */
    public void textHandler() {
        // animate the text only for the first few sentences
        if (textHandlerCount <= 2) {
            // handler animate text
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fall_tv instanceof HTextView) {
                        if (index + 1 >= sentences.length) {
                            index = 0;
                        }
                        fall_tv.animateText(sentences[index++]);

                        textHandlerCount++;
                        textHandler();

                    }
                }
            }, 900);
        }

    }

}
