/*
 * Exercises StatusActivity's list for one category and type, fed by the server and cached in
 * SQLite. openCategory starts the screen and waits for an exact row count, leaving the activity
 * and its RecyclerView in fields that rowOf and the tests read. Rows are found by status id, held
 * as text in each row. Tests cover paging, keeping cached rows when the fetch fails, favourites,
 * copy and share, image and GIF saving into the KDS folder, YouTube playing inside the list
 * screen, and a user's profile and picture.
 */
package com.dalbetix.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalbetix.status.Activity.Main.StatusActivity;
import com.dalbetix.status.Activity.Main.UserActivity;
import com.dalbetix.status.Activity.Main.ViewImageActivity;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StatusTest extends AppTestBase {

    private StatusActivity activity;
    private RecyclerView list;

    /**
     * The title extra carries HTML, and the first test expects the action bar to show it without
     * tags. Each caller names the exact row count it expects for that category and type.
     */
    private void openCategory(String category_id, String status_type, int rows) throws Exception {
        Intent intent = new Intent(context, StatusActivity.class)
                .putExtra("category_id", category_id)
                .putExtra("category_name", "<b>Love</b>")
                .putExtra("status_type", status_type);
        activity = shown(Robolectric.buildActivity(StatusActivity.class, intent).setup().get());
        list = activity.findViewById(R.id.rv_status);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    /** The row of a status, found by its id. */
    private View rowOf(String status_id) {
        // Walks every adapter position. tv_error_fav_status_item holds the row's status id as
        // text, so that is where the id is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (status_id.equals(((android.widget.TextView) row.findViewById(R.id.tv_error_fav_status_item)).getText().toString())) {
                return row;
            }
        }
        // An AssertionError makes a missing row fail the test like any failed assertion.
        throw new AssertionError("no row for status " + status_id);
    }

    /**
     * Saved files go into a KDS folder on external storage, named by status id and file type, as
     * in IMG_KDS_20.jpg.
     */
    private static File kds(String name) {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/KDS", name);
    }

    @Test
    public void newestPageIsShownAndCachedThenOlderPageLoads() throws Exception {
        openCategory("1", "0", 10);
        assertEquals("Love", activity.getSupportActionBar().getTitle().toString());
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        // Filtering by category 1 and leaving the category empty both give 10, so at this point no
        // other category of type 0 is cached.
        assertEquals(10, db.getAllStatus("0", "1", "", "", "").size());
        assertEquals(10, db.getAllStatus("0", "", "", "", "").size());
        // Status 17, the YouTube status, is already cached after the first page.
        assertTrue(db.checkStatusExit("17"));

        // Scrolling far past the end loads the next page. Ten newest plus four older rows give 14,
        // all of them cached.
        list.scrollBy(0, 100000);
        waitFor("older page", () -> list.getAdapter().getItemCount() == 14);
        assertEquals(14, db.getAllStatus("0", "1", "", "", "").size());
        // The last row is status 1, so the older page is added after the newest rows.
        assertEquals("1", ((android.widget.TextView) row(list, 13).findViewById(R.id.tv_error_fav_status_item)).getText().toString());
    }

    @Test
    public void offlineKeepsCachedRows() throws Exception {
        // The cached image status is expected to be the single row of category 2, type 1 that the
        // screen shows when the fetch fails.
        new SQLiteDatabaseHandler(context).addStatus(DrawerTest.imageStatus("7"));
        String getStatus = Config.getStatus;
        // Nothing is expected to answer on port 9 of localhost, so the fetch fails as if offline.
        // The field is static, so finally restores it and later tests do not get the dead address.
        Config.getStatus = "http://localhost:9/index.php/mobile_api/getStatus";
        try {
            openCategory("2", "1", 1);
            waitFor("snackbar", () -> "No Internet Connection".equals(snackbarText(activity)));
        } finally {
            Config.getStatus = getStatus;
        }
        // The failed fetch leaves the cached row in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void favouriteCopyAndShareOfTextStatus() throws Exception {
        openCategory("1", "0", 10);
        // Status 3 is looked for only after the older page has loaded.
        list.scrollBy(0, 100000);
        waitFor("older page", () -> list.getAdapter().getItemCount() == 14);
        View row = rowOf("3");

        ImageView heart = row.findViewById(R.id.iv_fav_status_item);
        // Tapping the heart swaps in the coloured image and saves the status as a favourite. The
        // idle lets that finish, and this status is expected to be the only favourite, at index 0.
        heart.performClick();
        idle(500);
        assertEquals(R.mipmap.favorite_color, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("3", new SQLiteDatabaseHandler(context).getAllFevStatus().get(0).getStatus_id());

        row.findViewById(R.id.iv_copy_status_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text keeps the line break of the two-line status.
        assertEquals("Every love story is beautiful,\nbut ours is my favourite.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.iv_share_status_item).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Every love story is beautiful,\nbut ours is my favourite.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadButtonSavesImageAndNotifies() throws Exception {
        // With this preference off, the image is saved only when the download button is tapped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_auto_download_dp", false).commit();
        openCategory("2", "1", 4);
        // Status 20 is one of the four rows of category 2, type 1.
        final View row = rowOf("20");
        final View download = row.findViewById(R.id.iv_download_file_status_item);
        waitFor("download button", () -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picasso holds the download's target only weakly: collect while it loads.
        waitFor("notification", () -> {
            System.gc();
            return shadowOf(nm).size() == 1;
        });
        assertTrue(kds("IMG_KDS_20.jpg").length() > 0);
        // The notification is posted under id 20, the status id.
        assertEquals("Download Completed",
                shadowOf(nm).getNotification(20).extras.getString(android.app.Notification.EXTRA_TITLE_BIG));
    }

    @Test
    public void gifIsSavedWholeAndStopsWithPlayOverlay() throws Exception {
        openCategory("2", "1", 4);
        // Only the row's presence is needed: showing the GIF row saves the file without any tap.
        rowOf("18");
        final File gif = kds("IMG_KDS_18.gif");
        final byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/dp3.gif"));
        // The length is awaited first because the file grows while it is written. The full byte
        // comparison shows the saved GIF is the served file unchanged.
        waitFor("gif saved", () -> gif.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(gif.toPath()));

        // Shown again, the saved GIF plays from the file and stops with its play overlay.
        openCategory("2", "1", 4);
        final View overlay = rowOf("18").findViewById(R.id.iv_gif_status_item);
        // On the second showing the GIF plays from the saved file and then stops with its play
        // overlay visible.
        waitFor("play overlay", () -> overlay.getVisibility() == View.VISIBLE);
    }

    @Test
    public void youtubeStatusPlaysInPlace() throws Exception {
        openCategory("1", "0", 10);
        View row = rowOf("17");
        View play = row.findViewById(R.id.iv_video_status_item);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        idle(100);
        // The player opens inside this screen's youtube_layout, while SingleStatusActivity starts
        // YoutubeActivity instead. The child tagged with the video id shows the right video was
        // loaded.
        View youtube_layout = activity.findViewById(R.id.youtube_layout);
        assertEquals(View.VISIBLE, youtube_layout.getVisibility());
        assertNotNull(youtube_layout.findViewWithTag("dQw4w9WgXcQ"));
    }

    @Test
    public void profileOpensUserWithStatusesAndPicture() throws Exception {
        openCategory("1", "0", 10);
        rowOf("17").findViewById(R.id.ll_profile_status_item).performClick();
        Intent intent = nextStarted();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("i_login_id"));

        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("Asha Verma", user.getSupportActionBar().getTitle().toString());
        RecyclerView statuses = user.findViewById(R.id.rv_user);
        // The user screen holds as many rows as the cache has for login id 1, passed as the fourth
        // filter. The > 0 check keeps this from passing on two empty lists.
        assertEquals(new SQLiteDatabaseHandler(context).getAllStatus("", "", "", "1", "").size(), statuses.getAdapter().getItemCount());
        assertTrue(statuses.getAdapter().getItemCount() > 0);

        user.findViewById(R.id.circleImageView_user).performClick();
        Intent view = nextStarted();
        // Tapping the profile picture opens ViewImageActivity with the picture address passed
        // through unchanged.
        assertEquals(intent.getStringExtra("i_login_img"), view.getStringExtra("i_view_image"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get();
        final ImageView image = viewer.findViewById(R.id.iv_view_image);
        waitFor("picture", () -> image.getDrawable() != null);

        // A second viewer is opened on a JPG from the server. Its progress bar disappearing shows
        // that loading finished.
        view.putExtra("i_view_image", Config.main_url + "files/dp1.jpg");
        final View spinner = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get().findViewById(R.id.pb_view_image);
        waitFor("jpg picture", () -> spinner.getVisibility() == View.GONE);
    }
}
