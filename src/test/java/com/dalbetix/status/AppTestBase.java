package com.dalbetix.status;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stub server that the build starts (main_url).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    /** Robolectric does not create the manifest's ContentProviders: create them as a device would. */
    @Before
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void installManifestProviders() throws Exception {
        // Frames run only as the clock moves, so the splash screen's endless animation can't
        // keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo p : pi.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(p.name)).create(p);
        }
        // Library singletons outlive a test: reset them.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The Picasso and Glide singletons would still hold the previous test's application.
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        com.bumptech.glide.Glide.tearDown();
        // The SnackbarManager singleton could still hold a snackbar from an earlier test.
        java.lang.reflect.Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time. Each round moves the looper's clock 100 ms.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            // Background threads progress only in real time, so each round sleeps briefly.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric never tells an activity's window that it is shown, so animated drawables stay
     * stopped: tell it, as the window manager would.
     */
    protected static <T extends Activity> T shown(T activity) {
        // The decor view's parent is the view root, which receives the visibility call.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle(100);
        return activity;
    }

    /** The text of the Snackbar that the activity shows last, or null. */
    protected static String snackbarText(Activity activity) {
        // This gives the snackbar time to be shown before the view tree is searched.
        idle(500);
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        String text = null;
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = snackbarText(((ViewGroup) view).getChildAt(i));
                // The last match in tree order is kept, so with several snackbars the one added
                // latest wins.
                if (found != null) text = found;
            }
        }
        return text;
    }

    /** The row view at a position of a list, scrolled into view. */
    protected static View row(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        idle(100);
        // This throws NullPointerException if the position still has no laid-out holder.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity that the app asked the system to start last. */
    protected Intent nextStarted() {
        // The intent is taken off the queue, so each call returns a later start, or null when none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
