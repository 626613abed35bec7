package com.dalbetix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        waitFor("categories", () -> db.getAllDpCategory().size() == 3);
        assertEquals("<b>Love</b>", db.getAllDpCategory().get(0).getCategory_name());

        FallTextView fall_tv = splash.findViewById(R.id.fall_tv);
        assertTrue(fall_tv.getText().length() > 0);
        idle(3000);
        assertTrue(splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(AppIntroductionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInLaunchOpensDrawer() throws Exception {
        new SharedPreferencesDatabase(context).addData(Config.LOGIN_STATUS, Config.LOGIN_DONE);
        Robolectric.buildActivity(SplashScreen.class).setup();
        long t = System.currentTimeMillis();
        idle(3100);
        System.out.println("idle took " + (System.currentTimeMillis() - t));
        assertEquals(DrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
