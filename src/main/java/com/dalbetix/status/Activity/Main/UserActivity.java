/*
 * Shows one user's profile from the intent extras and lists that user's statuses from the SQLite
 * cache, without any network request. When no image URL is given, the picture falls back to the
 * person icon. Otherwise Picasso loads it with that icon as placeholder, and a tap opens it in
 * ViewImageActivity.
 */
package com.dalbetix.status.Activity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbetix.status.Adapters.StatusAdapter;
import com.dalbetix.status.Class.CircleImageView;
import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.R;
import com.squareup.picasso.Picasso;

/**
 * A user's profile and that user's cached statuses.
 */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // The extras must be present, or the next line throws.
        Bundle bundle = getIntent().getExtras();
        String login_id = bundle.getString("i_login_id");
        // Declared final so the click listener below can capture it.
        final String login_img = bundle.getString("i_login_img");

        Functions.setToolBar(this, (Toolbar) findViewById(R.id.toolbar_user), bundle.getString("i_login_name"), true);
        ((TextView) findViewById(R.id.tv_email_user)).setText(bundle.getString("i_login_email"));
        ((TextView) findViewById(R.id.tv_profile_status_user)).setText(bundle.getString("i_profile_status"));

        CircleImageView circleImageView_user = (CircleImageView) findViewById(R.id.circleImageView_user);
        // For a null or empty URL the icon is shown and no click listener is set, so tapping the
        // picture does nothing.
        if (TextUtils.isEmpty(login_img)) {
            circleImageView_user.setImageResource(R.mipmap.person);
        } else {
            Picasso.get().load(login_img).placeholder(R.mipmap.person).into(circleImageView_user);
            circleImageView_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserActivity.this, ViewImageActivity.class);
                    intent.putExtra("i_view_image", login_img);
                    startActivity(intent);
                }
            });
        }

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
        SharedPreferencesDatabase sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        RecyclerView rv_user = (RecyclerView) findViewById(R.id.rv_user);
        rv_user.setLayoutManager(new LinearLayoutManager(this));
        // Passes a null floating button and a last argument of 1, unlike the 0 from StatusActivity
        // and DrawerActivity. Only the fourth filter is set, to this user's id, so this user's
        // statuses from every category and type are listed.
        rv_user.setAdapter(new StatusAdapter(rv_user, null, db.getAllStatus("", "", "", login_id, ""), this, db,
                sharedPreferencesDatabase, (CoordinatorLayout) findViewById(R.id.coordinator_user), 1));
    }
}
