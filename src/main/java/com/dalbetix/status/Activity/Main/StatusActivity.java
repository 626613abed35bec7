/*
 * Lists the statuses of one category and type, read from the SQLite cache and refreshed from the
 * server. onCreate shows the cache at once, then getStatus("") fetches the newest page. Each reply
 * stores the statuses not yet cached and reloads the list from SQLite, sorted by descending
 * numeric id. Scrolling to the end calls the adapter's load-more listener, which appends a null
 * loading row and asks for the page older than the last id shown. setLoaded after each reply lets
 * the adapter fire again, and the three intent extras are passed unchanged to AddStatusActivity.
 */
package com.dalbetix.status.Activity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dalbetix.status.Adapters.StatusAdapter;
import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.Class.OnLoadMoreListener;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.StatusItem;
import com.dalbetix.status.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The statuses of one category and type, paged from the server and cached in SQLite.
 */
public class StatusActivity extends AppCompatActivity {

    private CoordinatorLayout coordinator_status;
    private RecyclerView rv_status;
    private FloatingActionButton fab_status;
    private StatusAdapter statusAdapter;
    private SQLiteDatabaseHandler db;
    private SharedPreferencesDatabase sharedPreferencesDatabase;

    private String category_id, category_name, status_type;
    /**
     * Shared by reference with statusAdapter, so changes here appear after a notify call. It may
     * hold one trailing null loading row.
     */
    private List<StatusItem> statusItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        coordinator_status = (CoordinatorLayout) findViewById(R.id.coordinator_status);
        rv_status = (RecyclerView) findViewById(R.id.rv_status);
        fab_status = (FloatingActionButton) findViewById(R.id.fab_status);

        db = new SQLiteDatabaseHandler(this);
        sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null, so this screen has to be started with its extras.
        category_id = bundle.getString("category_id");
        category_name = bundle.getString("category_name");
        status_type = bundle.getString("status_type");

        // The category name may carry markup: the title shows it rendered.
        Functions.setToolBar(this, (Toolbar) findViewById(R.id.toolbar_status), Html.fromHtml(category_name).toString(), true);

        rv_status.setLayoutManager(new LinearLayoutManager(this));
        // The last argument 0 matches the favourites list in DrawerActivity.
        statusAdapter = new StatusAdapter(rv_status, fab_status, statusItems, this, db, sharedPreferencesDatabase, coordinator_status, 0);
        rv_status.setAdapter(statusAdapter);
        // Shows the cached rows before any network reply arrives.
        readStatus();

        statusAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no rows there is no last id to page from, so the adapter is released
                // without sending a request.
                if (statusItems.isEmpty()) {
                    statusAdapter.setLoaded();
                    return;
                }
                // Read before the null row is added, or the last item would be the loading row
                // itself.
                String last_id = statusItems.get(statusItems.size() - 1).getStatus_id();
                // A null item is the loading row.
                statusItems.add(null);
                statusAdapter.notifyItemInserted(statusItems.size() - 1);
                // For example, with ids 42, 41 and 40 shown, last_id is "40" and the server is
                // asked for the page older than status 40.
                getStatus(last_id);
            }
        });

        fab_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusActivity.this, AddStatusActivity.class);
                intent.putExtra("category_id", category_id);
                intent.putExtra("category_name", category_name);
                intent.putExtra("status_type", status_type);
                startActivity(intent);
            }
        });

        // Sent after the listener is set up. Its reply rebuilds the list through readStatus.
        getStatus("");
    }

    /**
     * Shows the cached statuses of this category, newest first.
     */
    public void readStatus() {
        // Clearing also drops a pending null loading row, so every reload removes it.
        statusItems.clear();
        // Only status_type and category_id are given; the other three filters are left empty.
        statusItems.addAll(db.getAllStatus(status_type, category_id, "", "", ""));
        Collections.sort(statusItems, new Comparator<StatusItem>() {
            @Override
            public int compare(StatusItem a, StatusItem b) {
                // Comparing b before a gives descending order, so ids "12", "9" and "100" sort to
                // 100, 12, 9, which string order would not. A non-numeric id throws
                // NumberFormatException.
                return Long.compare(Long.parseLong(b.getStatus_id()), Long.parseLong(a.getStatus_id()));
            }
        });
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * last_id "" asks for the newest page, otherwise for the page older than that status.
     */
    public void getStatus(String last_id) {
        AndroidNetworking.post(Config.getStatus)
                .addBodyParameter("category_id", category_id)
                .addBodyParameter("status_type", status_type)
                .addBodyParameter("last_id", last_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray posts = response.getJSONArray("status");
                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject post = posts.getJSONObject(i);
                                // Statuses already cached are skipped, so their stored values are
                                // not refreshed from the reply.
                                if (db.checkStatusExit(post.getString("status_id"))) continue;

                                // Keeps the favourite mark when this id is already stored as a
                                // favourite.
                                int fev_status = db.checkStatusExitFev(post.getString("status_id")) ? 1 : 0;
                                String txt = post.getString("status_txt");
                                // getString returns a JSON null as the text "null", so that value
                                // and empty text both become "".
                                if (TextUtils.isEmpty(txt) || TextUtils.equals("null", txt)) {
                                    txt = "";
                                }
                                // status_id fills both of the first two arguments, and the last
                                // three are the favourite flag, 0 and "".
                                db.addStatus(new StatusItem(post.getString("status_id"), post.getString("status_id"), post.getString("profile_id"),
                                        post.getString("profile_img_thmb"), post.getString("profile_img"), post.getString("profile_name"),
                                        post.getString("profile_status"),
                                        post.getString("profile_email"), post.getString("category_id"),
                                        txt, post.getString("status_img_thmb"), post.getString("status_img"),
                                        post.getString("status_type"), fev_status, 0, ""));
                            }
                        } catch (JSONException e) {
                            // A parse error stops at that entry, and the statuses stored before it
                            // stay cached.
                            Snackbar.make(coordinator_status, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                        // Runs after success and parse failure alike, so the loading row is
                        // removed either way.
                        readStatus();
                        statusAdapter.setLoaded();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The cached rows stay; only the loading row goes.
                        readStatus();
                        // Called after readStatus, so the adapter can ask for more only once the
                        // list is rebuilt.
                        statusAdapter.setLoaded();
                        if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
                            Snackbar.make(coordinator_status, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(coordinator_status, "" + anError.getErrorDetail(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
