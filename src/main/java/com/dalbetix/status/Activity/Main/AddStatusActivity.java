/*
 * Runs the screen where a signed-in user composes a status from text, an optional cropped image or
 * a YouTube link, and a category, then uploads it. onCreate binds the views with findViewById(),
 * reads the caller's extras to choose between a fixed category label and a category spinner, takes
 * over text or images shared into the app, and attaches the listeners. The fields imageFile,
 * youtube_status and selected_category/selected_category_id hold the draft; the submit button
 * checks them and hands them to addStatus, which posts a multipart request and reports the outcome
 * through dialogDone. findViewById() must run after setContentView.
 */
package com.dalbetix.status.Activity.Main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.dalbetix.status.Class.CircleImageView;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the field comments on youtube_status and imageFile describe the draft's shared state; the
 * submit handler reads both, and the image, YouTube and picker handlers all write them.
 */
public class AddStatusActivity extends AppCompatActivity {

    private LinearLayout ll_pick_add_status, ll_iv_img_add_status;
    private CardView card_view_pick_add_status;
    private FloatingActionButton fab_img_pick_add_status;
    private SQLiteDatabaseHandler db;
    private ImageView iv_img_add_status, iv_add_status, iv_edit_add_status, iv_cancel_add_status, iv_youtube_cancel_add_status;
    private SharedPreferencesDatabase sharedPreferencesDatabase;
    private EditText et_text_add_status, et_youtube_url_add_status;
    /**
     * selected_category stays "" unless getAllCategories has installed the spinner, so the
     * "Select" check at submit only applies when the spinner is in use; selected_category_id comes
     * from the caller's extras or from the spinner position.
     */
    private String selected_category = "", selected_category_id = "";

    private static final int SELECT_PICTURE = 1;
    /**
     * Source of the preview: set from a shared stream or a crop result, and read by imgVisibility
     * to load the preview with Glide.
     */
    private Uri selectedImageURI;
    /**
     * The file sent as the "image" part; null means no image. A loaded YouTube thumbnail sets it
     * back to null, so a found video replaces any image picked earlier.
     */
    private File imageFile = null;
    private CircleImageView circleImageView_img_add_status_item;
    private Toolbar toolbar_add_status;
    private TextView tv_name_add_status_item, tv_name_category_add_status, tv_or_add_status;
    private Button btn_add_status;
    private Spinner spinner_add_status;
    private ProgressBar pd_add_status, pb_img_add_status_item, pb_iv_add_status;
    private CoordinatorLayout coordinatorLayout_add_status;

    private int youtube_status = 0; // 0=no extra img or video , 1=loading video , 2=video found , 3= no video found
    /**
     * Set by addStatus to "1" when an image file is attached and "0" otherwise, then sent as the
     * status_type request parameter.
     */
    private String status_type = "";

    /**
     * Binds every view, installs the toolbar as the action bar, and opens the preference store and
     * the SQLite handler. It relies on setContentView having run first, and the
     * getSupportActionBar calls rely on setSupportActionBar coming before them.
     */
    @SuppressLint("RestrictedApi")
    public void findViewById() {
        coordinatorLayout_add_status = (CoordinatorLayout) findViewById(R.id.coordinatorLayout_add_status);
        toolbar_add_status = (Toolbar) findViewById(R.id.toolbar_add_status);
        btn_add_status = (Button) findViewById(R.id.btn_add_status);
        fab_img_pick_add_status = (FloatingActionButton) findViewById(R.id.fab_img_pick_add_status);
        iv_img_add_status = (ImageView) findViewById(R.id.iv_img_add_status);
        iv_add_status = (ImageView) findViewById(R.id.iv_add_status);
        iv_edit_add_status = (ImageView) findViewById(R.id.iv_edit_add_status);
        iv_cancel_add_status = (ImageView) findViewById(R.id.iv_cancel_add_status);
        iv_youtube_cancel_add_status = (ImageView) findViewById(R.id.iv_youtube_cancel_add_status);
        et_text_add_status = (EditText) findViewById(R.id.et_text_add_status);
        et_youtube_url_add_status = (EditText) findViewById(R.id.et_youtube_url_add_status);
        ll_iv_img_add_status = (LinearLayout) findViewById(R.id.ll_iv_img_add_status);
        card_view_pick_add_status = (CardView) findViewById(R.id.card_view_pick_add_status);
        ll_pick_add_status = (LinearLayout) findViewById(R.id.ll_pick_add_status);
        pb_img_add_status_item = (ProgressBar) findViewById(R.id.pb_img_add_status_item);
        pb_iv_add_status = (ProgressBar) findViewById(R.id.pb_iv_add_status);
        pd_add_status = (ProgressBar) findViewById(R.id.pd_add_status);
        circleImageView_img_add_status_item = (CircleImageView) findViewById(R.id.circleImageView_img_add_status_item);
        tv_name_add_status_item = (TextView) findViewById(R.id.tv_name_add_status_item);
        spinner_add_status = (Spinner) findViewById(R.id.spinner_add_status);
        tv_name_category_add_status = (TextView) findViewById(R.id.tv_name_category_add_status);
        tv_or_add_status = (TextView) findViewById(R.id.tv_or_add_status);

        toolbar_add_status.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar_add_status);
        getSupportActionBar().setTitle("Add Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        toolbar_add_status.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // createDatabase is called before any getData/addData use later in onCreate and addStatus.
        sharedPreferencesDatabase = new SharedPreferencesDatabase(this);
        sharedPreferencesDatabase.createDatabase();

        // The handler supplies the category rows that getAllCategories reads.
        db = new SQLiteDatabaseHandler(this);
        imageFile = null;
    }

    /**
     * Fills the form from shared plain text. If the text contains a YouTube link, it loads that
     * video's thumbnail and locks the image picker; otherwise the text becomes the status body. It
     * runs before the URL field's TextWatcher is attached in onCreate, so the setText here does
     * not trigger that watcher.
     */
    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {
            String patternStr = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(sharedText);
            if (matcher.find()) {
                // While this load is pending, submitting shows the "video is loading" message.
                youtube_status = 1;
                et_youtube_url_add_status.setText(sharedText);
                iv_img_add_status.setVisibility(GONE);
                ll_iv_img_add_status.setVisibility(GONE);
                card_view_pick_add_status.setClickable(false);
                ll_pick_add_status.setClickable(false);
                tv_or_add_status.setVisibility(GONE);
                pb_iv_add_status.setVisibility(VISIBLE);

                // The thumbnail result decides the state: success sets youtube_status to 2 and
                // clears imageFile; failure sets it to 3 and tries the smaller "0.jpg" thumbnail
                // for the same id.
                Picasso.get().load("http://img.youtube.com/vi/" + matcher.group(1) + "/maxresdefault.jpg").into(iv_add_status, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        iv_add_status.setVisibility(VISIBLE);
                        pb_iv_add_status.setVisibility(GONE);
                        youtube_status = 2;
                        imageFile = null;

                    }

                    @Override
                    public void onError(Exception e) {
                        // If the fallback also fails, youtube_status stays 3 and submitting asks
                        // for a valid YouTube URL.
                        pb_iv_add_status.setVisibility(GONE);
                        youtube_status = 3;
                        Picasso.get().load("http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg").into(iv_add_status, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                youtube_status = 2;
                                imageFile = null;
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                });
            } else {
                // With no link found, the image picker stays usable and the status is treated as a
                // plain or image status.
                youtube_status = 0;
                iv_img_add_status.setVisibility(VISIBLE);
                iv_add_status.setVisibility(GONE);
                ll_iv_img_add_status.setVisibility(VISIBLE);
                card_view_pick_add_status.setClickable(true);
                ll_pick_add_status.setClickable(true);
                pb_iv_add_status.setVisibility(GONE);
                // Text with no YouTube link goes into the status body.
                et_text_add_status.setText(sharedText);
            }
        }
    }

    /**
     * Shows a shared image as the preview and writes the displayed bitmap to a hidden PNG inside a
     * "KDS" directory on external storage. That file later becomes the upload. If the intent
     * carries no stream URI, it only shows a toast.
     */
    private void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            selectedImageURI = imageUri;
            iv_add_status.setVisibility(VISIBLE);
            // The preview is drawn directly from the URI. The code below reads that drawable back,
            // so it has to be a BitmapDrawable.
            iv_add_status.setImageURI(selectedImageURI);

            // This hides the picker and shows the edit and cancel icons, the same layout that
            // imgVisibility(true) produces.
            ll_pick_add_status.setVisibility(GONE);
            card_view_pick_add_status.setVisibility(GONE);
            iv_edit_add_status.setVisibility(VISIBLE);
            iv_cancel_add_status.setVisibility(VISIBLE);

            try {
                File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                directory.mkdirs();
                File file = new File(directory, ".temp.png");
                OutputStream outStream = new FileOutputStream(file);
                BitmapDrawable drawable = (BitmapDrawable) iv_add_status.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                // PNG ignores the quality argument, so 100 does not change the output here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                final File finalFile = file;
                // imageFile is assigned one second after the file is written. Until then it stays
                // null, so a submit within that second counts as having no image.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageFile = finalFile;
                    }
                }, 1000);
            } catch (Exception e) {
                // Any failure here, including a drawable that is not a BitmapDrawable or a failed
                // write, is logged and closes the activity.
                Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
                finish();
            }
        } else {
            Toast.makeText(this, "Error occured, URI is invalid", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the screen in this order: status bar colour, layout and view binding, caller extras,
     * shared-content handling, the profile header with listeners, and finally the first-run guide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status bar colour needs API 21. Older devices keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_add_status);
        findViewById();

        Intent intent = getIntent();
        String action = intent.getAction();


        // category passed by the caller
        Bundle bundle = intent.getExtras();
        // The extras carry the category chosen by the caller. A missing bundle leaves both the
        // fixed label and the spinner at their layout defaults.
        if (bundle != null) {
            String category_id = bundle.getString("category_id");
            String category_name = bundle.getString("category_name");
            String status_type = bundle.getString("status_type"); /// 0-> for statuses , 1-> for dps

            // This id is used as-is when the category is fixed. getAllCategories replaces it once
            // the user picks from the spinner.
            selected_category_id = category_id;
            // A category name of "all" lets the user choose from every stored category. Any other
            // name, including a missing one, shows a fixed label instead.
            if (TextUtils.equals("all", category_name)) {
                getAllCategories();
            } else {
                spinner_add_status.setVisibility(GONE);
                tv_name_category_add_status.setVisibility(VISIBLE);
            }

            // This local status_type only decides whether the picker is shown. "0" hides the
            // picker; any other value, including a missing extra, shows it.
            if (TextUtils.equals(status_type, "0")) {
                card_view_pick_add_status.setVisibility(GONE);
                ll_pick_add_status.setVisibility(GONE);

            } else {
                card_view_pick_add_status.setVisibility(VISIBLE);
                ll_pick_add_status.setVisibility(VISIBLE);
            }

            tv_name_category_add_status.setText(category_name);
        }

        String type = intent.getType();
        // Content shared from other apps is routed by MIME type: "text/plain" goes to
        // handleSendText, and any "image/..." type goes to handleSendImage.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
            // Shared content always gets the category spinner, even if the extras had set a fixed
            // label.
            getAllCategories();
        }

        if (sharedPreferencesDatabase != null) {
            // An empty stored image falls through to the bundled placeholder below.
            if (!TextUtils.isEmpty(sharedPreferencesDatabase.getData(Config.LOGIN_IMG))) {
                String img_url = sharedPreferencesDatabase.getData(Config.LOGIN_IMG);
                // When LOGIN_BY is "0", the stored image is a file name and gets the thumbnail
                // base URL prepended. Otherwise the stored value is loaded as a full URL.
                if (TextUtils.equals(sharedPreferencesDatabase.getData(Config.LOGIN_BY), "0")) {
                    img_url = Config.url_porfile_image_thmb + sharedPreferencesDatabase.getData(Config.LOGIN_IMG);
                }

                // The spinner over the avatar is hidden whether the load succeeds or fails.
                Picasso.get().load(img_url).into(circleImageView_img_add_status_item, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        pb_img_add_status_item.setVisibility(GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        pb_img_add_status_item.setVisibility(GONE);
                    }
                });
            } else {
                Picasso.get().load(R.mipmap.person).into(circleImageView_img_add_status_item);
                pb_img_add_status_item.setVisibility(GONE);
            }
            tv_name_add_status_item.setText(sharedPreferencesDatabase.getData(Config.LOGIN_NAME));
            // Tapping the picker area opens the crop flow. The result arrives in onActivityResult.
            ll_pick_add_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });

            // Clearing the YouTube link empties the field and resets the state to 0. The field's
            // watcher then runs its empty-text branch too, so the picker becomes usable again.
            iv_youtube_cancel_add_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_youtube_url_add_status.setText("");
                    iv_add_status.setVisibility(GONE);
                    pb_iv_add_status.setVisibility(GONE);
                    iv_img_add_status.setVisibility(VISIBLE);
                    ll_iv_img_add_status.setVisibility(VISIBLE);
                    card_view_pick_add_status.setClickable(true);
                    ll_pick_add_status.setClickable(true);
                    youtube_status = 0;
                    tv_or_add_status.setVisibility(VISIBLE);

                }
            });

            // Re-checks the URL field on every edit and moves youtube_status through its states:
            // empty text gives 0, text matching the YouTube pattern gives 1 and then 2 or 3 from
            // the thumbnail load, and any other text gives 3.
            et_youtube_url_add_status.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A thumbnail still loading for the previous text no longer counts.
                    Picasso.get().cancelRequest(iv_add_status);
                    if (TextUtils.isEmpty(editable.toString())) {
                        iv_img_add_status.setVisibility(VISIBLE);
                        iv_add_status.setVisibility(GONE);
                        ll_iv_img_add_status.setVisibility(VISIBLE);
                        card_view_pick_add_status.setClickable(true);
                        ll_pick_add_status.setClickable(true);
                        pb_iv_add_status.setVisibility(GONE);
                        youtube_status = 0;
                        tv_or_add_status.setVisibility(VISIBLE);
                    } else {
                        // Any non-empty text locks the image picker, even text that does not
                        // match. Such text is not a valid video URL (youtube_status 3).
                        iv_img_add_status.setVisibility(GONE);
                        ll_iv_img_add_status.setVisibility(GONE);
                        card_view_pick_add_status.setClickable(false);
                        ll_pick_add_status.setClickable(false);
                        tv_or_add_status.setVisibility(GONE);

                        String patternStr = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
                        Pattern pattern = Pattern.compile(patternStr);
                        // The same pattern as in handleSendText. group(1) is the video id used to
                        // build the thumbnail URLs.
                        final Matcher matcher = pattern.matcher(editable);
                        if (matcher.find()) {
                            pb_iv_add_status.setVisibility(VISIBLE);
                            youtube_status = 1;

                            // Each edit that matches starts a new load. Earlier loads were
                            // cancelled above, so their callbacks never arrive.
                            Picasso.get().load("http://img.youtube.com/vi/" + matcher.group(1) + "/maxresdefault.jpg").into(iv_add_status, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    iv_add_status.setVisibility(VISIBLE);
                                    pb_iv_add_status.setVisibility(GONE);
                                    youtube_status = 2;
                                    imageFile = null;
                                }

                                @Override
                                public void onError(Exception e) {
                                    pb_iv_add_status.setVisibility(GONE);
                                    // The state is 3 while the fallback loads. It returns to 2
                                    // only if the "0.jpg" thumbnail succeeds.
                                    youtube_status = 3;

                                    Picasso.get().load("http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg").into(iv_add_status, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            iv_add_status.setVisibility(VISIBLE);
                                            youtube_status = 2;
                                            imageFile = null;
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                                }
                            });
                        } else {
                            // Example: "hello" does not match, so submitting shows "Please enter
                            // valid youtube url".
                            youtube_status = 3;
                        }
                    }
                }
            });

            // Checks run in order: some content, then the category, then the video state. Only
            // youtube_status 0 or 2 reaches addStatus.
            btn_add_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text is trimmed first, so whitespace-only input counts as empty.
                    String et_text = et_text_add_status.getText().toString().trim();

                    // Content means any of trimmed text, an image file, or a video state other
                    // than 0. Example: text "", imageFile null and youtube_status 3 passes this
                    // check, then stops at the "valid youtube url" message further down.
                    if (TextUtils.isEmpty(et_text) && imageFile == null && youtube_status == 0) {
                        Snackbar.make(coordinatorLayout_add_status, "Please enter or Add Image", Snackbar.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(selected_category, "Select")) {
                        Snackbar.make(coordinatorLayout_add_status, "Please select Category", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Example: text "hi", no image, state 0, category id "5" calls
                        // addStatus(null, "5", "hi"), which sends status_type "0".
                        if (youtube_status == 2 || youtube_status == 0) {
                            addStatus(imageFile, selected_category_id, et_text);
                        } else {
                            if (youtube_status == 1) {
                                Snackbar.make(coordinatorLayout_add_status, "Please wait video is loading", Snackbar.LENGTH_SHORT).show();
                            } else if (youtube_status == 3) {
                                Snackbar.make(coordinatorLayout_add_status, "Please enter valid youtube url", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Replacing the picked image runs the same crop flow as the first pick.
            iv_edit_add_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });
            iv_cancel_add_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is hidden and imageFile cleared, so a submit right after this no
                    // longer sends an image.
                    imgVisibility(false);
                    imageFile = null;
                }
            });
        }

        // The guide is shown only while TARGET_VIEW is "1". It steps through three targets (picker
        // button, text area, category spinner), each shown when the previous one is dismissed.
        if (TextUtils.equals(sharedPreferencesDatabase.getData(Config.TARGET_VIEW), "1")) {
            TapTargetView.showFor(this,                 // `this` is an Activity
                    TapTarget.forView(findViewById(R.id.fab_img_pick_add_status), "Upload Pic here", "you can upload DPs/Images. Its (Optional)")
                            // All options below are optional
                            .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                            .targetCircleColor(R.color.colorAccent)   // Specify a color for the target circle
                            .titleTextSize(30)                  // Specify the size (in sp) of the title text
                            .titleTextColor(android.R.color.white)      // Specify the color of the title text
                            .descriptionTextSize(20)            // Specify the size (in sp) of the description text
                            .textColor(android.R.color.white)            // Specify a color for both the title and description text
                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(15),                  // Specify the target radius (in dp)
                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                            // The second step starts only when the first target is dismissed.
                            TapTargetView.showFor(AddStatusActivity.this,                 // `this` is an Activity
                                    TapTarget.forView(findViewById(R.id.view_focus_add_a_status), "Type your awesome Creation", "anything what your mind is thinking now.")
                                            // All options below are optional
                                            .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                                            .targetCircleColor(R.color.colorAccent)   // Specify a color for the target circle
                                            .titleTextSize(30)                  // Specify the size (in sp) of the title text
                                            .titleTextColor(android.R.color.white)      // Specify the color of the title text
                                            .descriptionTextSize(20)            // Specify the size (in sp) of the description text
                                            .textColor(android.R.color.white)            // Specify a color for both the title and description text
                                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                            .targetRadius(100),                  // Specify the target radius (in dp)
                                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                                        @Override
                                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                            super.onTargetClick(view);
                                            // The third step starts only when the second target is
                                            // dismissed.
                                            TapTargetView.showFor(AddStatusActivity.this,                 // `this` is an Activity
                                                    TapTarget.forView(findViewById(R.id.spinner_add_status), "Categorize Your Creation", "Select category for your Creation")
                                                            // All options below are optional
                                                            .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                                                            .targetCircleColor(R.color.colorAccent)   // Specify a color for the target circle
                                                            .titleTextSize(30)                  // Specify the size (in sp) of the title text
                                                            .titleTextColor(android.R.color.white)      // Specify the color of the title text
                                                            .descriptionTextSize(20)            // Specify the size (in sp) of the description text
                                                            .textColor(android.R.color.white)            // Specify a color for both the title and description text
                                                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                                            .targetRadius(60),                  // Specify the target radius (in dp)
                                                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                                                        @Override
                                                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                                            super.onTargetClick(view);
                                                            // Storing "2" makes the check above false on every
                                                            // later launch. For example, "1" becomes "2" after
                                                            // the third dismissal, so the guide does not run
                                                            // again.
                                                            sharedPreferencesDatabase.addData(Config.TARGET_VIEW, "2");
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * Starts the library's crop activity with default options. Its result comes back with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void pickImage() {
        CropImage.activity()
                .start(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled. A result with any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                selectedImageURI = resultUri;

                // The cropped image's local path becomes the upload file, and the preview is
                // loaded from the same URI.
                imageFile = new File(resultUri.getPath());
                imgVisibility(true);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, the message is shown as a toast. A cancelled crop changes
                // nothing.
                Exception error = result.getError();
                Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Switches between the image preview (with the edit and cancel icons) and the empty picker. It
     * does not touch imageFile or youtube_status; callers set those themselves.
     */
    public void imgVisibility(boolean show) {
        if (show) {
            iv_add_status.setVisibility(VISIBLE);
            // Glide loads selectedImageURI, so that field has to be set before this is called with
            // true.
            Glide.with(this).load(selectedImageURI).into(iv_add_status);

            ll_pick_add_status.setVisibility(GONE);
            card_view_pick_add_status.setVisibility(GONE);
            iv_edit_add_status.setVisibility(VISIBLE);
            iv_cancel_add_status.setVisibility(VISIBLE);
            tv_or_add_status.setVisibility(GONE);

        } else {
            iv_add_status.setVisibility(GONE);
            ll_pick_add_status.setVisibility(VISIBLE);
            card_view_pick_add_status.setVisibility(VISIBLE);
            iv_edit_add_status.setVisibility(GONE);
            iv_cancel_add_status.setVisibility(GONE);
            tv_or_add_status.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the progress bar while a request is running, and makes the submit button unclickable
     * so it cannot start a second upload. Both response callbacks call this with false.
     */
    public void addStatusBtnVisibility(boolean show) {
        if (show) {
            pd_add_status.setVisibility(VISIBLE);
            pd_add_status.setIndeterminate(true);
            btn_add_status.setFocusable(false);
            btn_add_status.setClickable(false);

        } else {
            pd_add_status.setVisibility(GONE);
            pd_add_status.setIndeterminate(false);
            btn_add_status.setFocusable(true);
            btn_add_status.setClickable(true);
        }
    }

    /**
     * Uploads the status if a login id is stored; otherwise it asks the user to log in. The
     * imageFile parameter decides the status type, and the youtube_status field decides whether
     * the link is sent.
     */
    public void addStatus(File imageFile, String category_id, String status_txt) {
        // An empty LOGIN_ID means no user is signed in, so the else branch below offers the login
        // screen instead.
        if (!TextUtils.isEmpty(sharedPreferencesDatabase.getData(Config.LOGIN_ID))) {

            ANRequest.MultiPartBuilder multiPartBuilder = new ANRequest.MultiPartBuilder<>(Config.addStatus);
            addStatusBtnVisibility(true);

            // With a file the status type is "1"; without one it is "0".
            if (imageFile != null) {
                status_type = "1";
                try {
                    // The image is compressed before upload. If compression fails, the original
                    // file is uploaded instead.
                    File compress = new Compressor(this).compressToFile(imageFile);
                    multiPartBuilder.addMultipartFile("image", compress);
                } catch (IOException e) {
                    e.printStackTrace();
                    multiPartBuilder.addMultipartFile("image", imageFile);
                }
            } else {
                status_type = "0";
            }

            // The full text of the URL field is sent as status_img, not just the video id, and
            // only once a thumbnail has loaded.
            if (youtube_status == 2) {
                multiPartBuilder.addMultipartParameter("status_img", et_youtube_url_add_status.getText().toString());
            }
            multiPartBuilder.addMultipartParameter("profile_id", sharedPreferencesDatabase.getData(Config.LOGIN_ID));
            multiPartBuilder.addMultipartParameter("category_id", category_id);
            multiPartBuilder.addMultipartParameter("status_txt", status_txt);
            multiPartBuilder.addMultipartParameter("status_type", status_type);
            multiPartBuilder.setPriority(Priority.HIGH);
            // The response arrives as a string and is parsed as JSON in onResponse.
            multiPartBuilder.build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body must be a JSON object with a "result" string. Anything
                                // else lands in the JSONException branch.
                                JSONObject jsonObject = new JSONObject(response);

                                // Only the exact value "DONE" counts as success. Any other result
                                // text is shown in the fail dialog.
                                if (TextUtils.equals(jsonObject.getString("result"), "DONE")) {
                                    dialogDone("done", null);
                                } else {
                                    dialogDone("fail", jsonObject.getString("result"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("response", response.toString());
                                Snackbar.make(coordinatorLayout_add_status, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();

                            }
                            // The button is re-enabled after the response is handled, whether it
                            // parsed or not.
                            addStatusBtnVisibility(false);

                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("error", anError.getErrorDetail().toString());
                            // The "connectionError" detail gets a fixed no-internet message. Any
                            // other detail is shown as it is.
                            if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
                                Snackbar.make(coordinatorLayout_add_status, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(coordinatorLayout_add_status, "" + anError.getErrorDetail().toString(), Snackbar.LENGTH_SHORT).show();
                            }
                            addStatusBtnVisibility(false);

                        }
                    });
        } else {

            // Without a login, nothing is sent and the progress state is never turned on.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("You must login first");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "  CANCEL  ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            // Opens the login screen on top of this one. The draft stays in place, so the user can
            // submit again after logging in.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "  LOGIN  ", new DialogInterface.OnClickListener() {
                @SuppressLint("RestrictedApi")
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AddStatusActivity.this, LoginDialogActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Shows the result dialog. The "fail" template swaps in the sad image and the server's
     * message; any other template keeps the layout's default content.
     */
    public void dialogDone(String template, String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_status_done, null);
        // A transparent window background lets the inflated layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setView(dialogView);
        // The dialog cannot be cancelled, so the continue text is the only way to close it.
        alertDialog.setCancelable(false);

        ImageView iv_done_status_done_dialog = (ImageView) dialogView.findViewById(R.id.iv_done_status_done_dialog);
        TextView tv_msg_status_done_dialog = (TextView) dialogView.findViewById(R.id.tv_msg_status_done_dialog);

        if (TextUtils.equals(template, "fail")) {
            Picasso.get().load(R.drawable.sad).into(iv_done_status_done_dialog);
            tv_msg_status_done_dialog.setText(msg);
        }

        TextView tv_continue_login_done_dialog = (TextView) dialogView.findViewById(R.id.tv_continune_login_done_dialog);
        // Success and failure both end here, and both close this activity after dismissing the
        // dialog.
        tv_continue_login_done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                AddStatusActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Fills the spinner from the stored categories and shows it in place of the fixed label. The
     * selection then drives selected_category and selected_category_id.
     */
    public void getAllCategories() {
        spinner_add_status.setVisibility(VISIBLE);
        tv_name_category_add_status.setVisibility(GONE);

        // The two lists run in parallel, so the same index gives a category's name and its id.
        final List<String> categories = new ArrayList<String>();
        final List<String> categories_id = new ArrayList<String>();

        List<CategoryItem> allDpCategory = db.getAllDpCategory();

        // Position 0 is the "Select" entry with id "0", which the submit check rejects.
        categories.add("Select");
        categories_id.add("0");
        // Example: rows A (id "5") and B (id "9") give names ["Select","A","B"] and ids
        // ["0","5","9"].
        for (int i = 0; i < allDpCategory.size(); i++) {
            categories.add(allDpCategory.get(i).getCategory_name());
            categories_id.add(allDpCategory.get(i).getCategory_id());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner_add_status.setAdapter(dataAdapter);
        spinner_add_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking position 2 in that example sets the name "B" and the id "9". The spinner
                // also reports its initial position 0, which sets "Select" until the user chooses.
                selected_category = adapterView.getItemAtPosition(i).toString();
                selected_category_id = categories_id.get(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
