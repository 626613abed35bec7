/*
 * Collects an email and password, checks that both are non-empty and POSTs them to the login
 * endpoint. While the request runs, loginBtnVisibility(true) shows the progress bar and disables
 * the button, and both callbacks switch it back first. On result "1" the profile fields from the
 * reply are written one by one to the shared preferences store, the login is marked done and the
 * screen finishes. Any other result shows the server's msg.
 */
package com.dalbetix.status.Activity.Main;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in by email and password and stores the profile that the server answers with.
 */
public class LoginDialogActivity extends AppCompatActivity {

    private CoordinatorLayout coordinator_login;
    private EditText et_email_login, et_password_login;
    private Button btn_login;
    private ProgressBar pb_login;
    private SharedPreferencesDatabase sharedPreferencesDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);

        coordinator_login = (CoordinatorLayout) findViewById(R.id.coordinator_login);
        et_email_login = (EditText) findViewById(R.id.et_email_login);
        et_password_login = (EditText) findViewById(R.id.et_password_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);

        sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is kept exactly as typed, so spaces in the
                // password count.
                String email = et_email_login.getText().toString().trim();
                String password = et_password_login.getText().toString();
                // The check runs after trimming, so an email made only of spaces is refused
                // without sending a request.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Snackbar.make(coordinator_login, "Please enter email and password", Snackbar.LENGTH_SHORT).show();
                } else {
                    login(email, password);
                }
            }
        });
    }

    public void login(String email, String password) {
        // Disabling the button here stops a second tap from sending a duplicate request before the
        // reply arrives.
        loginBtnVisibility(true);
        AndroidNetworking.post(Config.getLogin)
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loginBtnVisibility(false);
                        try {
                            // getString converts non-string values to text, so a numeric 1 in the
                            // reply also matches "1".
                            if (TextUtils.equals(response.getString("result"), "1")) {
                                // Each getString can throw. A throw part-way leaves the keys
                                // written so far in the store, while LOGIN_STATUS stays unset.
                                sharedPreferencesDatabase.addData(Config.LOGIN_ID, response.getString("profile_id"));
                                sharedPreferencesDatabase.addData(Config.LOGIN_NAME, response.getString("profile_name"));
                                sharedPreferencesDatabase.addData(Config.LOGIN_EMAIL, response.getString("profile_email"));
                                // "0": the picture is a name relative to the app server.
                                sharedPreferencesDatabase.addData(Config.LOGIN_IMG, response.getString("profile_img"));
                                sharedPreferencesDatabase.addData(Config.LOGIN_PROFILE_STATUS, response.getString("profile_status"));
                                sharedPreferencesDatabase.addData(Config.LOGIN_BY, "0");
                                // LOGIN_STATUS is written after every profile field, so it is set
                                // only when all of them were stored.
                                sharedPreferencesDatabase.addData(Config.LOGIN_STATUS, Config.LOGIN_DONE);
                                // finish returns to whichever screen started this one.
                                finish();
                            } else {
                                // optString gives "" when msg is absent, so a failure without a
                                // message shows an empty snackbar.
                                Snackbar.make(coordinator_login, "" + response.optString("msg"), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(coordinator_login, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The button is re-enabled before the message appears so the user can
                        // retry.
                        loginBtnVisibility(false);
                        if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
                            Snackbar.make(coordinator_login, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(coordinator_login, "" + anError.getErrorDetail(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Turns the button off while a request is in flight, as AddStatusActivity does.
     */
    public void loginBtnVisibility(boolean template) {
        // true shows the spinner and disables the button. false hides the spinner with GONE, which
        // frees its space, and enables the button again.
        pb_login.setVisibility(template ? View.VISIBLE : View.GONE);
        btn_login.setEnabled(!template);
    }
}
