/*
 * Robolectric tests of SplashScreen's start-up. They cover syncing categories from the stub server
 * into SQLite and animating the FallTextView. They also cover choosing the next activity from
 * stored preferences after about three seconds of looper time.
 */
package com.dalbetix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalbetix.status.Activity.AppIntro.AppIntroductionActivity;
import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Activity.SplashScreen;
import com.dalbetix.status.Class.fall.FallTextView;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.CategoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchAnimatesSyncsCategoriesAndOpensIntroduction() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        // The sync runs in the background, so the test polls until three categories are stored.
        // Names keep their markup.
        waitFor("categories", () -> db.getAllDpCategory().size() == 3);
        assertEquals("<b>Love</b>", db.getAllDpCategory().get(0).getCategory_name());

        FallTextView fall_tv = splash.findViewById(R.id.fall_tv);
        idle(100);
        // The text read after 100 ms must differ after another 900 ms, showing that the splash
        // replaces the animated text.
        CharSequence first = fall_tv.getText();
        assertTrue(first.length() > 0);
        idle(900);
        assertNotEquals(first.toString(), fall_tv.getText().toString());

        // With no login and no introduction flag stored, the splash is expected to finish and open
        // the introduction.
        idle(3000);
        assertTrue(splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(AppIntroductionActivity.class.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(AppIntroductionActivity.class, next).setup().get();
        System.out.println("SplashScreen opened " + opened.getClass().getSimpleName());
    }

    @Test
    public void loggedInLaunchOpensDrawer() throws Exception {
        // A stored login makes the splash route to DrawerActivity instead.
        new SharedPreferencesDatabase(context).addData(Config.LOGIN_STATUS, Config.LOGIN_DONE);
        Robolectric.buildActivity(SplashScreen.class).setup();
        idle(3100);
        assertEquals(DrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchWithoutServerRoutesOnAndKeepsCategories() throws Exception {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        db.addCategory(new CategoryItem("9", "", "", "Kept", ""));
        // The introduction flag is set so that, without a login, the route is expected to lead to
        // DrawerActivity.
        new SharedPreferencesDatabase(context).addData(Config.APP_INTRODUCTION, "1");
        String getCategory = Config.getCategory;
        // The local URL makes the category request fail. It is restored in finally because Config
        // is static.
        Config.getCategory = "http://localhost:9/index.php/mobile_api/getCategories";
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            // Gives the background request real time to fail before the looper is advanced.
            Thread.sleep(500);
            idle(3100);
        } finally {
            Config.getCategory = getCategory;
        }
        assertEquals(DrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The failed sync must leave the existing category in place.
        assertEquals(1, db.getAllDpCategory().size());
        assertEquals("Kept", db.getAllDpCategory().get(0).getCategory_name());
    }
}
