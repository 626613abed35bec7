/*
 * Shows the first-run introduction, with the title drawn in the font asset named by
 * R.string.fount. Its one button writes two flags to the shared preferences store, opens
 * DrawerActivity and finishes this screen. The store is created in onCreate, before the button can
 * be pressed, so the click handler always has a store to write to.
 */
package com.dalbetix.status.Activity.AppIntro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.R;

/**
 * First-run introduction. Its button marks the introduction as seen, arms AddStatusActivity's
 * guided tour and opens the main screen.
 */
public class AppIntroductionActivity extends AppCompatActivity {

    private SharedPreferencesDatabase sharedPreferencesDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduction);

        sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        TextView tv_title_app_intro = (TextView) findViewById(R.id.tv_title_app_intro);
        tv_title_app_intro.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.fount)));

        Button btn_start_app_intro = (Button) findViewById(R.id.btn_start_app_intro);
        btn_start_app_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before navigating, because this activity finishes straight after and has
                // no later point at which to record it.
                sharedPreferencesDatabase.addData(Config.APP_INTRODUCTION, "1");
                // "1" makes AddStatusActivity run its tour once; the tour stores "2" itself.
                sharedPreferencesDatabase.addData(Config.TARGET_VIEW, "1");
                startActivity(new Intent(AppIntroductionActivity.this, DrawerActivity.class));
                // finish removes the introduction from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }
        });
    }
}
