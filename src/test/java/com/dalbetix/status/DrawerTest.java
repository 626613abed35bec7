/*
 * Robolectric tests of the drawer's sections, which all draw into the one rv_drawer list. Each
 * test seeds SQLite, files or preferences, opens DrawerActivity and selects a menu item. It then
 * checks which adapter the list gets, how many rows it shows and which Intent a row click starts.
 * Sections backed by the server use waitFor, because their data arrives through background
 * requests to the stub server. Sections that read local data need only a short idle. Tests that
 * redirect a Config URL restore it in finally.
 */
package com.dalbetix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dalbetix.status.Activity.AppIntro.AppIntroductionActivity;
import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Activity.Main.GameActivity;
import com.dalbetix.status.Activity.Main.SettingsActivity;
import com.dalbetix.status.Activity.Main.StatusActivity;
import com.dalbetix.status.Activity.PlayVideoActivity;
import com.dalbetix.status.Adapters.CategoryAdapter;
import com.dalbetix.status.Adapters.GameAdapter;
import com.dalbetix.status.Adapters.NotificationAdapter;
import com.dalbetix.status.Adapters.StatusAdapter;
import com.dalbetix.status.Adapters.WhatsAppAdapter;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.Items.StatusItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class DrawerTest extends AppTestBase {

    private DrawerActivity drawer;
    private RecyclerView list;

    /**
     * setup() takes the activity through create, start and resume. The list is looked up once
     * because the sections below all swap adapters on it.
     */
    private void openDrawer() {
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        list = drawer.findViewById(R.id.rv_drawer);
    }

    /**
     * Fires the navigation item as a tap would, then runs the looper for 100 ms so the section
     * switch completes.
     */
    private void select(int itemId) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    /**
     * Both image URLs point at the stub server. With these values the item counts as a favourite,
     * which favouritesListTheFavouritesTable relies on.
     */
    static StatusItem imageStatus(String id) {
        return new StatusItem(id, id, "1", "files/user1.png", "", "Asha Verma", "", "asha@example.com", "2", "",
                Config.main_url + "files/dp1.jpg", Config.main_url + "files/dp1.jpg", "1", 1, 0, "");
    }

    @Test
    public void introductionOpensDrawerAndIsStored() {
        AppIntroductionActivity intro = Robolectric.buildActivity(AppIntroductionActivity.class).setup().get();
        intro.findViewById(R.id.btn_start_app_intro).performClick();
        SharedPreferencesDatabase sp = new SharedPreferencesDatabase(context);
        assertEquals("1", sp.getData(Config.APP_INTRODUCTION));
        assertEquals("1", sp.getData(Config.TARGET_VIEW));
        assertTrue(intro.isFinishing());
        assertEquals(DrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void categoriesOpenStatusActivity() {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        // Categories are added before the drawer opens, so its first list is built from these two
        // rows.
        db.addCategory(new CategoryItem("1", "", "", "<b>Love</b>", ""));
        db.addCategory(new CategoryItem("2", "", "", "Friends", ""));
        openDrawer();
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the drawer is also expected to create a KDS folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "KDS").isDirectory());

        select(R.id.nav_dp);
        // Row 1 is the second category, so its id "2" and name are expected in the StatusActivity
        // extras, with status type "1" for the nav_dp section.
        row(list, 1).findViewById(R.id.ll_category_item).performClick();
        Intent intent = nextStarted();
        assertEquals(StatusActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("category_id"));
        assertEquals("Friends", intent.getStringExtra("category_name"));
        assertEquals("1", intent.getStringExtra("status_type"));
    }

    @Test
    public void favouritesListTheFavouritesTable() {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        db.addStatusInFev(imageStatus("7"));
        StatusItem unfavoured = imageStatus("8");
        // This item is still stored in the favourites table, but with fav 0 it must not be listed,
        // which leaves a count of 1.
        unfavoured.setFav(0);
        db.addStatusInFev(unfavoured);
        openDrawer();
        select(R.id.nav_favourite);
        assertTrue(list.getAdapter() instanceof StatusAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void whatsAppStatusesPlayAndShare() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        // Empty files are enough here. The .txt file is expected to be left out, giving two rows.
        for (String name : new String[]{"a.mp4", "b.jpg", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        openDrawer();
        select(R.id.nav_whatsapp);
        assertTrue(list.getAdapter() instanceof WhatsAppAdapter);
        assertEquals(2, list.getAdapter().getItemCount());

        // The folder's listing order is not fixed, so the video's row is found by comparing paths.
        int video = new File(folder, "a.mp4").getAbsolutePath().equals(pathAt(0)) ? 0 : 1;
        View videoRow = row(list, video);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.iv_play_whatsapp_item).getVisibility());
        videoRow.findViewById(R.id.iv_whatsapp_item).performClick();
        Intent play = nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(folder, "a.mp4").getAbsolutePath(), play.getStringExtra("url"));
        // Launching the player from the same Intent checks that the local path reaches VideoView
        // unchanged.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(play.getStringExtra("url"),
                shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view_play)).getVideoURIString());

        row(list, 1 - video).findViewById(R.id.iv_share_whatsapp_status_item).performClick();
        // Sharing goes through a chooser, so the ACTION_SEND Intent is the chooser's EXTRA_INTENT.
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content Uri under the app's provider authority, not as a file
        // path.
        assertEquals("com.dalbetix.status.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/WhatsApp/Media/.Statuses/b.jpg"));
    }

    private String pathAt(int position) {
        // Items hold absolute local paths, matching getAbsolutePath in the test above.
        return drawer.getWhatsAppStatus().get(position).getImg();
    }

    @Test
    public void gamesComeFromServerAndOpenInWebView() throws Exception {
        openDrawer();
        select(R.id.nav_games);
        // Games are fetched in the background, so the adapter is swapped only after the response
        // arrives.
        waitFor("games", () -> list.getAdapter() instanceof GameAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.card_game).performClick();
        Intent intent = nextStarted();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").startsWith(Config.main_url));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        WebView webView = game.findViewById(R.id.web_view_game);
        // GameActivity must enable JavaScript and load exactly the URL it was given.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void notificationsComeFromServer() throws Exception {
        openDrawer();
        select(R.id.nav_notifications);
        waitFor("notifications", () -> list.getAdapter() instanceof NotificationAdapter);
        // The stub server's response is expected to yield three rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void networkErrorShowsSnackbar() throws Exception {
        String getGames = Config.getGames;
        // Config.getGames is static, so it is restored in finally to keep later tests on the stub
        // server. The local address here is expected to make the request fail.
        Config.getGames = "http://localhost:9/index.php/mobile_api/getGames";
        try {
            openDrawer();
            select(R.id.nav_games);
            waitFor("snackbar", () -> "No Internet Connection".equals(snackbarText(drawer)));
        } finally {
            Config.getGames = getGames;
        }
    }

    @Test
    public void autoDownloadOffShowsDownloadButton() throws Exception {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the first preference turns auto-download off; the assertion checks this against
        // a default of true.
        shadowOf(settings.getListView()).performItemClick(0);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("notifications_auto_download_dp", true));

        StatusItem noThumbnail = imageStatus("8");
        // One favourite has no thumbnail and the other has one. With auto-download off, both rows
        // are expected to show the download button.
        noThumbnail.setStatus_img_thmb("");
        new SQLiteDatabaseHandler(context).addStatusInFev(noThumbnail);
        new SQLiteDatabaseHandler(context).addStatusInFev(imageStatus("7"));
        openDrawer();
        select(R.id.nav_favourite);
        final View row = row(list, 0);
        // Row 0 is polled with waitFor, which also lets background threads run, before row 1 is
        // checked once.
        waitFor("download button", () -> row.findViewById(R.id.iv_download_file_status_item).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_download_file_status_item).getVisibility());
    }
}
