/*
 * Hosts the main screen, where each navigation drawer item replaces the adapter of one
 * RecyclerView, rv_drawer. Status and picture categories come from SQLite through CategoryAdapter
 * with type "0" or "1", and favourites come from SQLite through StatusAdapter. WhatsApp statuses
 * come from a folder scan, while games and notifications come from POST requests whose JSON
 * replies are parsed into items before the adapter is set. The floating button opens
 * AddStatusActivity for all categories, and onCreate asks for write access to external storage and
 * creates the KDS folder. Network failures reach the user through showError as a snackbar.
 */
package com.dalbetix.status.Activity.Main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dalbetix.status.Adapters.CategoryAdapter;
import com.dalbetix.status.Adapters.GameAdapter;
import com.dalbetix.status.Adapters.NotificationAdapter;
import com.dalbetix.status.Adapters.StatusAdapter;
import com.dalbetix.status.Adapters.WhatsAppAdapter;
import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.GamesItem;
import com.dalbetix.status.Items.NotificationItem;
import com.dalbetix.status.Items.WhatsAppItem;
import com.dalbetix.status.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: each item of the navigation drawer fills the one list of this screen.
 */
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer_layout;
    private CoordinatorLayout coordinator_drawer;
    private Toolbar toolbar_drawer;
    private RecyclerView rv_drawer;
    private FloatingActionButton fab_drawer;
    /**
     * Opened once in onCreate, it supplies the category and favourite lists and is handed to
     * StatusAdapter for the favourites list.
     */
    private SQLiteDatabaseHandler db;
    private SharedPreferencesDatabase sharedPreferencesDatabase;

    /**
     * Takes no arguments, so it overloads Activity.findViewById rather than overriding it. It must
     * run after setContentView or every lookup returns null.
     */
    public void findViewById() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinator_drawer = (CoordinatorLayout) findViewById(R.id.coordinator_drawer);
        toolbar_drawer = (Toolbar) findViewById(R.id.toolbar_drawer);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        fab_drawer = (FloatingActionButton) findViewById(R.id.fab_drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Must follow setContentView, because the fields it fills are used by all the setup below.
        findViewById();

        db = new SQLiteDatabaseHandler(this);
        sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        Functions.setToolBar(this, toolbar_drawer, "Statuses", false);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        rv_drawer.setLayoutManager(new LinearLayoutManager(this));
        // The status categories are the starting list, built the same way as in the nav_status
        // branch, with type "0".
        rv_drawer.setAdapter(new CategoryAdapter(db.getAllStatusCategory(), this, "0"));

        fab_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "all" makes AddStatusActivity offer its category spinner.
                Intent intent = new Intent(DrawerActivity.this, AddStatusActivity.class);
                intent.putExtra("category_id", "0");
                intent.putExtra("category_name", "all");
                intent.putExtra("status_type", "1");
                startActivity(intent);
            }
        });

        // Downloads and shares are written into <external storage>/KDS.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once and the user answers later, so the folder
            // creation below does not wait for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // mkdirs also creates missing parent folders. It returns false, and that result goes
        // unchecked, when the folder already exists or cannot be made.
        new File(Environment.getExternalStorageDirectory().getPath() + "/KDS").mkdirs();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Settings opens its own screen and leaves the current title and list as they are. Every
        // other item retitles the bar and replaces the list.
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            getSupportActionBar().setTitle(item.getTitle());
            // A StatusAdapter adds its own scroll listener to the list.
            rv_drawer.clearOnScrollListeners();
            if (id == R.id.nav_status) {
                rv_drawer.setAdapter(new CategoryAdapter(db.getAllStatusCategory(), this, "0"));
            } else if (id == R.id.nav_dp) {
                // Same adapter as the statuses branch, but fed picture categories and type "1".
                rv_drawer.setAdapter(new CategoryAdapter(db.getAllDpCategory(), this, "1"));
            } else if (id == R.id.nav_favourite) {
                // The last argument 0 matches what StatusActivity passes, while UserActivity
                // passes 1.
                rv_drawer.setAdapter(new StatusAdapter(rv_drawer, fab_drawer, db.getAllFevStatus(), this, db,
                        sharedPreferencesDatabase, coordinator_drawer, 0));
            } else if (id == R.id.nav_whatsapp) {
                // The folder is scanned synchronously each time this item is picked.
                rv_drawer.setAdapter(new WhatsAppAdapter(this, getWhatsAppStatus()));
            } else if (id == R.id.nav_games) {
                // Games and notifications replace the list only when their request answers. Until
                // then the previous adapter stays visible under the new title.
                getGames();
            } else if (id == R.id.nav_notifications) {
                getNotifications();
            }
        }
        // The drawer closes for every item, including Settings.
        drawer_layout.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    /**
     * The image and .mp4 files that WhatsApp keeps in its hidden status folder.
     */
    public List<WhatsAppItem> getWhatsAppStatus() {
        // The result is an empty list, never null, when the folder is missing or unreadable:
        // listFiles returns null in that case and the check below skips the loop.
        List<WhatsAppItem> whatsAppItems = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/.Statuses").listFiles();
        if (files != null) {
            for (File file : files) {
                // Lowercased so that "IMG.JPG" matches ".jpg". The comparisons expect the
                // extension to include its leading dot.
                String extention = Functions.getExtention(file.getName()).toLowerCase();
                // Only these five extensions pass, and every other file in the folder is skipped.
                if (extention.equals(".mp4") || extention.equals(".jpg") || extention.equals(".jpeg")
                        || extention.equals(".png") || extention.equals(".gif")) {
                    whatsAppItems.add(new WhatsAppItem(file.getAbsolutePath()));
                }
            }
        }
        return whatsAppItems;
    }

    public void getGames() {
        // A POST with no body parameters. The reply must hold a "games" array, and each of its
        // objects must have title, img and url strings.
        AndroidNetworking.post(Config.getGames)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<GamesItem> gamesItems = new ArrayList<>();
                            // A missing key or a wrong type throws JSONException, which discards
                            // the whole list and shows the message instead. The adapter is set
                            // only after every entry has parsed.
                            JSONArray games = response.getJSONArray("games");
                            for (int i = 0; i < games.length(); i++) {
                                JSONObject game = games.getJSONObject(i);
                                gamesItems.add(new GamesItem(game.getString("title"), game.getString("img"), game.getString("url")));
                            }
                            rv_drawer.setAdapter(new GameAdapter(DrawerActivity.this, gamesItems));
                        } catch (JSONException e) {
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of passing null to the snackbar.
                            Snackbar.make(coordinator_drawer, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    public void getNotifications() {
        // Same flow as getGames, but each entry of "notifications" needs notification_text, date
        // and call_id.
        AndroidNetworking.post(Config.getNotifications)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<NotificationItem> notificationItems = new ArrayList<>();
                            JSONArray notifications = response.getJSONArray("notifications");
                            for (int i = 0; i < notifications.length(); i++) {
                                JSONObject notification = notifications.getJSONObject(i);
                                notificationItems.add(new NotificationItem(notification.getString("notification_text"),
                                        notification.getString("date"), notification.getString("call_id")));
                            }
                            rv_drawer.setAdapter(new NotificationAdapter(notificationItems, DrawerActivity.this));
                        } catch (JSONException e) {
                            Snackbar.make(coordinator_drawer, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    /**
     * "connectionError" is the error detail that AndroidNetworking reports when no connection
     * could be made. Any other detail is shown as it comes.
     */
    private void showError(ANError anError) {
        if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
            Snackbar.make(coordinator_drawer, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(coordinator_drawer, "" + anError.getErrorDetail(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
