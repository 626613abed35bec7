/*
 * Opens SingleStatusActivity the way a user does, from a row of the notifications list in
 * DrawerActivity, and checks what it shows and what its buttons do. openNotification stores the
 * opened screen in the activity field, which text and waitForImage then read, so each test calls
 * it first. Tests cover where a status is loaded from, an admin message with a link, copy and
 * share before and after a download, the profile link, and a YouTube status opening the player.
 */
package com.dalbetix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Activity.Main.SingleStatusActivity;
import com.dalbetix.status.Activity.Main.UserActivity;
import com.dalbetix.status.Activity.YoutubeActivity;
import com.dalbetix.status.Adapters.NotificationAdapter;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Items.StatusItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The notifications list serves, in order, call ids "-1", "20" and "17". */
public class SingleStatusTest extends AppTestBase {

    /**
     * Set by openNotification. Each call replaces it, so later lookups see only the most recently
     * opened screen.
     */
    private SingleStatusActivity activity;

    /** Taps a notification in the drawer and opens the status that it names. */
    private void openNotification(int position) throws Exception {
        // A new drawer is built on each call. Picking the notifications menu item installs a
        // NotificationAdapter, and the wait ends once that adapter is in place, before the row is
        // read.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        final RecyclerView list = drawer.findViewById(R.id.rv_drawer);
        waitFor("notifications", () -> list.getAdapter() instanceof NotificationAdapter);
        row(list, position).findViewById(R.id.card_notification).performClick();
        // The card's click must start SingleStatusActivity, and that same intent is then used to
        // build the screen under test.
        Intent intent = nextStarted();
        assertEquals(SingleStatusActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(SingleStatusActivity.class, intent).setup().get();
    }

    private TextView text() {
        return activity.findViewById(R.id.tv_status_item);
    }

    private void waitForImage() throws Exception {
        final ImageView image = activity.findViewById(R.id.iv_status_item);
        // Both visibility and a drawable are required, so an image view that is shown but still
        // empty does not pass.
        waitFor("image", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
    }

    @Test
    public void uncachedStatusComesFromServerAndCachedOneFromDatabase() throws Exception {
        // Position 1 is status 20, which is not cached yet, so its text has to come from the
        // server and is awaited.
        openNotification(1);
        waitFor("status text", () -> "Sunset mood".equals(text().getText().toString()));
        waitForImage();

        // Caching status 20 with a different text lets the second open prove the database is read
        // first: the cached text is there at once, with no wait.
        new SQLiteDatabaseHandler(context).addStatus(new StatusItem("20", "20", "1", "", "", "Asha Verma", "", "asha@example.com", "2",
                "Cached sunset", "", "", "1", 0, 0, ""));
        openNotification(1);
        assertEquals("Cached sunset", text().getText().toString());
    }

    @Test
    public void adminMessageShowsLinkedTextAndImage() throws Exception {
        // Position 0 carries call id "-1", which opens an admin message rather than a status from
        // the list.
        openNotification(0);
        waitFor("admin text", () -> text().getText().toString().startsWith("Welcome!"));
        assertTrue(text().getMovementMethod() instanceof LinkMovementMethod);
        // The link is clickable: the text holds URLSpans and the view has a LinkMovementMethod.
        // Only the first span's address is checked.
        URLSpan[] links = ((Spanned) text().getText()).getSpans(0, text().length(), URLSpan.class);
        assertEquals("https://example.com/guidelines", links[0].getURL());
        waitForImage();
    }

    @Test
    public void copyShareDownloadAndProfile() throws Exception {
        // The preference is switched off first so that, as the first share below expects, no image
        // is saved before the download button is tapped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_auto_download_dp", false).commit();
        openNotification(1);
        waitFor("status text", () -> "Sunset mood".equals(text().getText().toString()));

        activity.findViewById(R.id.iv_copy_status_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset mood", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.iv_share_status_item).performClick();
        // nextStarted gives a chooser, and the real share intent is inside its EXTRA_INTENT.
        // Before the download it is plain text with no stream.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        final View download = activity.findViewById(R.id.iv_download_file_status_item);
        waitFor("download button", () -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        System.gc(); // Picasso holds the download's target only weakly
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 20, the status id, and the file is named IMG_KDS_
        // followed by that id.
        waitFor("notification", () -> shadowOf(nm).size() == 1);
        assertEquals("Download Completed",
                shadowOf(nm).getNotification(20).extras.getString(android.app.Notification.EXTRA_TITLE_BIG));
        assertTrue(new File(Environment.getExternalStorageDirectory().getPath() + "/KDS/IMG_KDS_20.jpg").length() > 0);

        activity.findViewById(R.id.iv_share_status_item).performClick();
        // With the file saved, sharing switches to image/jpg with the status text as caption and a
        // content URI from the app's provider for the KDS file.
        share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", share.getType());
        assertEquals("Sunset mood", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.dalbetix.status.provider/external_files/KDS/IMG_KDS_20.jpg",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString());

        activity.findViewById(R.id.ll_profile_status_item).performClick();
        // The profile area opens UserActivity with the author's login id and name as extras.
        Intent user = nextStarted();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1", user.getStringExtra("i_login_id"));
        assertEquals("Asha Verma", user.getStringExtra("i_login_name"));
    }

    @Test
    public void youtubeStatusOpensPlayerWithVideoId() throws Exception {
        // Position 2 is status 17, which holds a YouTube link, so the play button is shown instead
        // of an image.
        openNotification(2);
        final View play = activity.findViewById(R.id.iv_video_status_item);
        waitFor("play button", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        Intent intent = nextStarted();
        assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
        // Only the video id taken from the stored link is passed, not the whole link.
        assertEquals("dQw4w9WgXcQ", intent.getStringExtra("video_id"));

        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        // A child tagged with the video id shows the player was given that id.
        assertNotNull(youtube.findViewById(R.id.youtube_view).findViewWithTag("dQw4w9WgXcQ"));
    }
}
