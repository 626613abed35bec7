/*
 * Shows one status on its own screen: either a status loaded by id or, for the id "-1", the admin
 * notification's text and image. The status comes from the local database when cached and from the
 * server otherwise. Once a StatusItem is in hand, setSingleStatus fills the views and wires the
 * copy, share, favourite, download and profile buttons, and checkVideoStatus may rewrite the
 * item's image fields before any image loads. Images are shown from a saved copy under the KDS
 * folder on external storage when one exists; otherwise Picasso fetches jpg, png and jpeg files,
 * Glide fetches any other type including GIFs, and the result is written there. Favourite changes
 * are written only to the local database.
 */
package com.dalbetix.status.Activity.Main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Activity.YoutubeActivity;
import com.dalbetix.status.Class.BlurTransform;
import com.dalbetix.status.Class.CircleImageView;
import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Items.StatusItem;
import com.dalbetix.status.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each view field is bound once in onCreate. Network, Picasso and Glide callbacks and delayed
 * Handler runnables later write to these same fields on the main thread; the one exception is the
 * file write in downloadImgGlide, which runs on its own thread.
 */
public class SingleStatusActivity extends AppCompatActivity {
    private CoordinatorLayout coordinator_single_status;
    private Toolbar toolbar_single_status;
    private CardView card_fragment;
    private LinearLayout ll_footer;
    private LinearLayout ll_profile_status_item;
    private CircleImageView circleImageView_status_item;
    private TextView tv_profile_name_status_item;
    private TextView tv_status_item;
    private TextView tv_fev_count_status_item;
    private TextView tv_new_status_item;
    private ImageView iv_fav_status_item;
    private ImageView iv_copy_status_item;
    private ImageView iv_share_status_item;
    private ImageView iv_status_item;
    private ImageView iv_video_status_item;
    private ImageView iv_gif_status_item;
    private ProgressBar pb_profile_status_item;
    private ProgressBar pb_iv_status_item;
    private ImageView iv_download_file_status_item;
    private ProgressBar pb_fav_status_item;
    /**
     * setSingleStatus writes the status id into this view as text; no code here changes its
     * visibility.
     */
    private TextView tv_error_fav_status_item;


    /**
     * Id taken from the launching intent's "status_id" extra. The value "-1" selects the admin
     * message instead of a status; any other value is the key for both the database lookup and the
     * server request.
     */
    private String status_id;
    /**
     * Local SQLite store used to read a cached status, to test whether a status is a favourite and
     * to save favourite changes.
     */
    private SQLiteDatabaseHandler db;

    /**
     * Starts as an empty StatusItem rather than null. setSingleStatus is always called with this
     * same object, so changes made there, by checkVideoStatus or setFav, are what the video button
     * listener in onCreate later reads.
     */
    private StatusItem statusItem = new StatusItem();
    /**
     * Picasso target created by downloadPicasso; each new call replaces it.
     */
    private com.squareup.picasso.Target downloadTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_status);

        // The database must exist before getSingleStatus runs below, because that method queries
        // it first.
        db = new SQLiteDatabaseHandler(this);

        coordinator_single_status = findViewById(R.id.coordinator_single_status);
        toolbar_single_status = findViewById(R.id.toolbar_single_status);
        card_fragment = findViewById(R.id.card_fragment);
        ll_footer = findViewById(R.id.ll_footer);

        ll_profile_status_item = findViewById(R.id.ll_profile_status_item);
        pb_profile_status_item = findViewById(R.id.pb_profile_status_item);
        pb_iv_status_item = findViewById(R.id.pb_iv_status_item);

        circleImageView_status_item = findViewById(R.id.circleImageView_status_item);
        iv_status_item = findViewById(R.id.iv_status_item);
        iv_fav_status_item = findViewById(R.id.iv_fav_status_item);
        iv_copy_status_item = findViewById(R.id.iv_copy_status_item);
        iv_share_status_item = findViewById(R.id.iv_share_status_item);
        iv_video_status_item = findViewById(R.id.iv_video_status_item);
        iv_gif_status_item = findViewById(R.id.iv_gif_status_item);
        iv_download_file_status_item = findViewById(R.id.iv_download_file_status_item);

        tv_profile_name_status_item = findViewById(R.id.tv_profile_name_status_item);
        tv_status_item = findViewById(R.id.tv_status_item);
        tv_fev_count_status_item = findViewById(R.id.tv_fev_count_status_item);
        tv_new_status_item = findViewById(R.id.tv_new_status_item);

        pb_fav_status_item = findViewById(R.id.pb_fav_status_item);
        tv_error_fav_status_item = findViewById(R.id.tv_error_fav_status_item);

        // The favourite button stays hidden until a status is shown (not for the admin message).
        iv_fav_status_item.setVisibility(View.GONE);

        // The image, profile spinner, favourite spinner and video badge start hidden;
        // setSingleStatus or getAdminMsg turns on only what the content needs.
        iv_status_item.setVisibility(View.GONE);
        pb_profile_status_item.setVisibility(View.GONE);
        pb_fav_status_item.setVisibility(View.GONE);
        iv_video_status_item.setVisibility(View.GONE);

        // The font file name comes from a string resource, and this one typeface is applied to the
        // name, text, count and new-label views.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fount));

        tv_profile_name_status_item.setTypeface(typeface);
        tv_status_item.setTypeface(typeface);

        iv_download_file_status_item.setVisibility(View.GONE);

        tv_fev_count_status_item.setTypeface(typeface);
        tv_new_status_item.setTypeface(typeface);

        Functions.setToolBar(this, toolbar_single_status, "Status", true);

        // Without extras nothing is loaded and the screen keeps its initial, mostly hidden views.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            status_id = (String) bundle.get("status_id");

            // Any value other than "-1", including null from a missing "status_id" extra, goes to
            // getSingleStatus.
            if (TextUtils.equals(status_id, "-1")) {
                getAdminMsg();
            } else {
                getSingleStatus();
            }
        }

        // The banner is made visible only from onAdLoaded, so a failed ad request leaves the
        // view's layout visibility as it was.
        final AdView adView_single_status = findViewById(R.id.adView_single_status);

        final AdRequest adRequest = new AdRequest.Builder().build();

        adView_single_status.loadAd(adRequest);

        adView_single_status.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView_single_status.setVisibility(View.VISIBLE);
            }
        });

        // Opens YoutubeActivity with a shared-element transition from the status image. Nothing
        // happens if the link lacks "youtu" or the pattern finds no id.
        iv_video_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkVideoStatus has already moved the original link into youtube_url and
                // replaced status_img with a thumbnail URL, so the link is matched here.
                String url = statusItem.getYoutube_url();
                if (url.contains("youtu")) {
                    String expression = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
                    Pattern compiledPattern = Pattern.compile(expression);
                    Matcher matcher = compiledPattern.matcher(url);
                    if (matcher.find()) {
                        Intent it = new Intent(getApplicationContext(), YoutubeActivity.class);
                        // The captured group is the video id.
                        it.putExtra("video_id", matcher.group(1));
                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(SingleStatusActivity.this, iv_status_item, "transition_youtube");
                        // Started for a result with request code 1, with the transition options
                        // passed as the activity options bundle.
                        ActivityCompat.startActivityForResult(SingleStatusActivity.this, it, 1, activityOptionsCompat.toBundle());
                    }
                }
            }
        });

    }

    /**
     * Hides the profile row and footer so that only the message text and image remain, then posts
     * to Config.getAdminNotification with no body.
     */
    public void getAdminMsg() {
        ll_profile_status_item.setVisibility(View.GONE);
        ll_footer.setVisibility(View.GONE);

        AndroidNetworking.post(Config.getAdminNotification)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only result "1" shows anything. A missing "result" key or any other
                            // value leaves the screen as it is, with no message.
                            if (response.has("result")) {
                                String result = response.getString("result");

                                if (TextUtils.equals(result, "1")) {
                                    // Missing "admin_notification", "admin_link" or "admin_text"
                                    // keys throw JSONException, which the catch below reports in a
                                    // Snackbar.
                                    JSONObject admin_notification = (JSONObject) response.get("admin_notification");

                                    String admin_link = admin_notification.getString("admin_link");

                                    String admin_text = admin_notification.getString("admin_text");

                                    // A JSON null comes back from getString as the text "null", so
                                    // that string counts as empty. Non-empty text is rendered as
                                    // HTML, and LinkMovementMethod makes its links tappable.
                                    if (admin_text == null || TextUtils.isEmpty(admin_text) || TextUtils.equals(admin_text, "null")) {
                                        tv_status_item.setVisibility(View.GONE);
                                    } else {
                                        tv_status_item.setText(Html.fromHtml(admin_text));
                                        tv_status_item.setVisibility(View.VISIBLE);
                                        tv_status_item.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                                    // admin_link is used as an image URL: when present, the image
                                    // view is shown and Picasso loads it, and the spinner is
                                    // hidden whether the load succeeds or fails.
                                    if (admin_link == null || TextUtils.isEmpty(admin_link) || TextUtils.equals(admin_link, "null")) {
                                        iv_status_item.setVisibility(View.GONE);
                                    } else {
                                        iv_status_item.setVisibility(View.VISIBLE);

                                        Picasso.get().load(admin_link).into(iv_status_item, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                pb_iv_status_item.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                pb_iv_status_item.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            Snackbar.make(coordinator_single_status, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The error detail "connectionError" is turned into a readable message;
                        // any other detail is shown as it is.
                        if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
                            Snackbar.make(coordinator_single_status, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(coordinator_single_status, "" + anError.getErrorDetail(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A status not cached yet (checkStatusExitByStatusId false) is fetched from
     * Config.getSingleStatus. Otherwise it is read from the local database via db.getSingleStatus.
     */
    public void getSingleStatus() {
        if (!db.checkStatusExitByStatusId(status_id)) {
            // Sends status_id as a form field; the reply must hold a "status" value that parses as
            // a JSON array.
            AndroidNetworking.post(Config.getSingleStatus)
                    .setPriority(Priority.MEDIUM)
                    .addBodyParameter("status_id", status_id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Reading the value with getString and parsing it again accepts it
                                // whether the server sends a real array or a string that contains
                                // one.
                                JSONArray posts = new JSONArray(response.getString("status"));

                                // Each element overwrites statusItem, so with several elements
                                // only the last one is shown. With an empty array the field keeps
                                // its previous value, the empty StatusItem on first load, and
                                // setSingleStatus still runs with it.
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject post = (JSONObject) posts.get(i);

                                    // fev
                                    int fev_status = 0;
                                    // The favourite flag is not taken from the server: it is 1
                                    // when the local favourites table already holds this status
                                    // id, and 0 otherwise.
                                    if (db.checkStatusExitFev(post.getString("status_id"))) {
                                        fev_status = 1;
                                    } else {
                                        fev_status = 0;
                                    }

                                    // txt
                                    String txt = post.getString("status_txt");
                                    if (TextUtils.isEmpty(txt) || TextUtils.equals("null", txt)) {
                                        txt = "";
                                    }

                                    // status_id fills both of the first two argument positions,
                                    // the text argument is the normalised txt rather than the raw
                                    // field, and fev_status comes from the local check above.
                                    statusItem = new StatusItem(post.getString("status_id"), post.getString("status_id"), post.getString("profile_id"),
                                            post.getString("profile_img_thmb"), post.getString("profile_img"), post.getString("profile_name"),
                                            post.getString("profile_status"),
                                            post.getString("profile_email"), post.getString("category_id"),
                                            txt, post.getString("status_img_thmb"), post.getString("status_img"),
                                            post.getString("status_type"), fev_status, 0, "");

                                }

                                setSingleStatus(statusItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply or a missing key ends here: the views stay
                                // unfilled and the exception message is shown.
                                Snackbar.make(coordinator_single_status, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (TextUtils.equals("connectionError", anError.getErrorDetail())) {
                                Snackbar.make(coordinator_single_status, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(coordinator_single_status, "" + anError.getErrorDetail(), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // No request is made on this branch, and the item shown carries whatever fav value the
            // database returns.
            statusItem = db.getSingleStatus(status_id);
            setSingleStatus(statusItem);
        }
    }

    /**
     * Fills every view from statusItem and attaches all button listeners again, so a second call
     * replaces the earlier listeners. The listeners capture this parameter, which in this class is
     * always the statusItem field.
     */
    public void setSingleStatus(StatusItem statusItem) {
        tv_profile_name_status_item.setText(statusItem.getProfile_name());
        tv_status_item.setText(statusItem.getStatus_txt());
        tv_error_fav_status_item.setText(statusItem.getId());

        // TextUtils.isEmpty treats null and "" alike, so either one hides the text view.
        if (TextUtils.isEmpty(statusItem.getStatus_txt())) {
            tv_status_item.setVisibility(View.GONE);
        } else {
            tv_status_item.setVisibility(View.VISIBLE);
        }

        // With no profile image, the bundled person icon is shown at 75x75 and no spinner appears.
        if (TextUtils.isEmpty(statusItem.getProfile_img())) {
            pb_profile_status_item.setVisibility(View.GONE);

            Picasso.get().load(R.mipmap.person).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(circleImageView_status_item);
        } else {
            pb_profile_status_item.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(statusItem.getProfile_img())) {
                // Glide requests a thumbnail at one tenth of the size first. The listener hides
                // the spinner on either outcome and returns false, so Glide still puts the result
                // into the view itself.
                Glide
                        .with(this)
                        .load(statusItem.getProfile_img())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                pb_profile_status_item.setVisibility(View.GONE);
                                // On failure the person icon is posted 100 ms later, so Picasso
                                // sets it after Glide's own failure handling for this view has
                                // run.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get().load(R.mipmap.person).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(circleImageView_status_item);
                                    }
                                }, 100);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                pb_profile_status_item.setVisibility(View.GONE);

                                return false;
                            }
                        })
                        .thumbnail(0.1f)
                        .into(circleImageView_status_item);
            }
        }

        //setDownloadFile
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(SingleStatusActivity.this);
        // Preference "notifications_auto_download_dp", default true. When it is on, the full image
        // is fetched and saved at once with no notification; when it is off, a blurred thumbnail
        // is shown with a download button.
        boolean notifications_auto_download_dp = sh.getBoolean("notifications_auto_download_dp", true);

        // The saved file is named IMG_KDS_<id> followed by the extension Functions.getExtention
        // returns, which the checks below compare against forms like ".jpg". For example, id "42"
        // with ".gif" gives KDS/IMG_KDS_42.gif.
        String file_name = "IMG_KDS_" + statusItem.getId() + Functions.getExtention(statusItem.getStatus_img());

        // This path is computed before checkVideoStatus may replace status_img with a thumbnail
        // URL; setImage and the download methods compute it again from the updated value.
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
        File downloadImage = new File(directory, file_name);

        if (notifications_auto_download_dp) {
            // An empty or "null" image means a text-only status, so every image-related view is
            // hidden.
            if (TextUtils.isEmpty(statusItem.getStatus_img()) || TextUtils.equals("null", statusItem.getStatus_img())) {
                iv_status_item.setVisibility(View.GONE);
                pb_iv_status_item.setVisibility(View.GONE);
                iv_download_file_status_item.setVisibility(View.GONE);
                iv_gif_status_item.setVisibility(View.GONE);
            } else {
                iv_status_item.setVisibility(View.VISIBLE);
                // Must run before the extension checks below: for a YouTube link it swaps
                // status_img for a .jpg thumbnail URL, which sends the download to Picasso.
                checkVideoStatus(statusItem);

                // A copy saved earlier is shown from disk instead of being downloaded again.
                if (downloadImage.exists()) {
                    setImage(statusItem);
                } else {
                    iv_gif_status_item.setVisibility(View.GONE);

                    // jpg, png and jpeg go through Picasso, and any other extension, GIF included,
                    // goes through Glide. byClick 0 saves the file without a notification.
                    if (TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpg") ||
                            TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".png") ||
                            TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpeg")) {
                        downloadPicasso(statusItem, 0);
                    } else {
                        downloadImgGlide(statusItem, 0);
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(statusItem.getStatus_img()) || TextUtils.equals("null", statusItem.getStatus_img())) {
                iv_status_item.setVisibility(View.GONE);
                pb_iv_status_item.setVisibility(View.GONE);
                iv_download_file_status_item.setVisibility(View.GONE);
                iv_gif_status_item.setVisibility(View.GONE);
            } else {
                // checkVideoStatus runs here too, but unlike the auto-download branch, the image
                // view is shown only once a thumbnail exists.
                checkVideoStatus(statusItem);
                if (downloadImage.exists()) {
                    setImage(statusItem);
                } else {
                    pb_iv_status_item.setVisibility(View.VISIBLE);
                    iv_download_file_status_item.setVisibility(View.GONE);
                    iv_gif_status_item.setVisibility(View.GONE);

                    // With no usable thumbnail URL, the spinner set above stays visible and no
                    // download button appears.
                    if (!TextUtils.isEmpty(statusItem.getStatus_img_thmb()) && !TextUtils.equals(statusItem.getStatus_img_thmb(), "null")) {
                        iv_status_item.setVisibility(View.VISIBLE);
                        // The thumbnail is blurred by BlurTransform with the value 25. The
                        // download button appears only after the thumbnail has loaded; on error
                        // only the spinner is hidden.
                        Picasso.get().load(statusItem.getStatus_img_thmb()).transform(new BlurTransform(this, 25)).into(iv_status_item, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb_iv_status_item.setVisibility(View.GONE);
                                iv_download_file_status_item.setVisibility(View.VISIBLE);
                                iv_status_item.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                pb_iv_status_item.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }

        // Manual download uses the same Picasso/Glide split, but byClick 1 also posts a
        // notification once the file is written. The extension is checked at tap time, after any
        // checkVideoStatus rewrite.
        iv_download_file_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpg") ||
                        TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".png") ||
                        TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpeg")) {
                    downloadPicasso(statusItem, 1);
                } else {
                    downloadImgGlide(statusItem, 1);
                }
            }
        });

        // Copies the YouTube link when there is one, and the status text otherwise.
        iv_copy_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(SingleStatusActivity.this, statusItem);
            }
        });

        // The saved file's path is worked out at tap time, so a file written after this screen
        // opened is shared too; without a saved file only text is shared.
        iv_share_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String file_name = "IMG_KDS_" + statusItem.getId() + Functions.getExtention(statusItem.getStatus_img());

                File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                File downloadImage = new File(directory, file_name);

                setShareJpg(downloadImage, statusItem);
            }
        });

        // The icon follows statusItem.getFav(): 1 shows the filled heart and any other value shows
        // the outline.
        iv_fav_status_item.setVisibility(View.VISIBLE);
        if (statusItem.getFav() == 1) {
            Picasso.get().load(R.mipmap.favorite_color).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
        } else {
            Picasso.get().load(R.mipmap.favorite_border).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
        }

        // The toggle runs 400 ms after the tap. It flips the icon and the flag, then
        // sendToServerLikeDislike applies the same icon and flag again and writes the result to
        // the database.
        iv_fav_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (statusItem.getFav() == 1) {
                            Picasso.get().load(R.mipmap.favorite_border).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
                            statusItem.setFav(0);
                            sendToServerLikeDislike(statusItem, "0");
                        } else {
                            Picasso.get().load(R.mipmap.favorite_color).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
                            statusItem.setFav(1);
                            sendToServerLikeDislike(statusItem, "1");
                        }
                    }
                }, 400);

            }
        });


        // Opens UserActivity for the author, passing the profile fields as "i_login_*" extras plus
        // "i_profile_status".
        ll_profile_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SingleStatusActivity.this, UserActivity.class);
                i.putExtra("i_login_id", statusItem.getProfile_id());
                i.putExtra("i_login_name", statusItem.getProfile_name());
                i.putExtra("i_login_img", statusItem.getProfile_img());
                i.putExtra("i_login_email", statusItem.getProfile_email());
                i.putExtra("i_profile_status", statusItem.getProfile_status());
                startActivity(i);
            }
        });
    }

    /**
     * Only forwards to offline_LikeDislike; condition_reaction is "1" to favourite and "0" to
     * unfavourite.
     */
    public void sendToServerLikeDislike(StatusItem statusItem, String condition_reaction) {
        offline_LikeDislike(statusItem, condition_reaction);
    }

    /**
     * Applies a favourite change locally: shows the matching icon, sets the flag, and writes it to
     * the favourites table and the status table. Values other than "1" and "0" only hide the
     * spinner and show the icon.
     */
    public void offline_LikeDislike(StatusItem statusItem, String value) {
        pb_fav_status_item.setVisibility(View.GONE);
        iv_fav_status_item.setVisibility(View.VISIBLE);

        if (TextUtils.equals(value, "1")) {

            Picasso.get().load(R.mipmap.favorite_color).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
            statusItem.setFav(1);

            // Updates the row if the favourites table already has this status id and inserts one
            // otherwise. The "0" branch does the same, so unfavouriting a status that was never
            // stored still inserts it, with fav 0.
            if (db.checkStatusExitFev(statusItem.getStatus_id())) {
                db.updateStatusFev(statusItem);
            } else {
                db.addStatusInFev(statusItem);
            }

            // Then the status row itself is updated from the same item.
            db.updateStatus(statusItem);

        } else if (TextUtils.equals(value, "0")) {

            Picasso.get().load(R.mipmap.favorite_border).resize(75, 75).networkPolicy(NetworkPolicy.OFFLINE).into(iv_fav_status_item);
            statusItem.setFav(0);

            if (db.checkStatusExitFev(statusItem.getStatus_id())) {
                db.updateStatusFev(statusItem);
            } else {
                db.addStatusInFev(statusItem);
            }

            db.updateStatus(statusItem);
        }
    }

    /**
     * Downloads the full image with Picasso, shows it and saves it under the KDS folder.
     * byClick == 1 also posts a notification.
     */
    public void downloadPicasso(final StatusItem statusItem, final int byClick) {
        // The image view is hidden and the spinner shown while fetching; the download button comes
        // back only on failure.
        pb_iv_status_item.setVisibility(View.VISIBLE);
        iv_download_file_status_item.setVisibility(View.GONE);
        iv_status_item.setVisibility(View.GONE);

        // Picasso holds Targets only weakly: the field keeps this one until its callback fires.
        Picasso.get().load(statusItem.getStatus_img()).into(downloadTarget = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                pb_iv_status_item.setVisibility(View.GONE);
                iv_download_file_status_item.setVisibility(View.GONE);
                iv_status_item.setVisibility(View.VISIBLE);
                iv_status_item.setImageBitmap(bitmap);

                // This name uses getStatus_id, while setSingleStatus and setImage use getId, so
                // the saved file is found again later only when both ids are equal.
                String file_name = "IMG_KDS_" + statusItem.getStatus_id() + Functions.getExtention(statusItem.getStatus_img());

                File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                File downloadImage = new File(directory, file_name);

                try {
                    // The bitmap is always written as JPEG at quality 100, whatever the file's
                    // extension. Any I/O failure, for example the KDS directory not existing, is
                    // caught and only printed, and then no notification is posted.
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadImage));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    outputStream.close();

                    if (byClick == 1) {
                        downloadNotification(statusItem, file_name, downloadImage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Failure brings back the download button so the user can try again; the image
                // view stays hidden.
                pb_iv_status_item.setVisibility(View.GONE);
                iv_download_file_status_item.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Posts a big-picture notification for the saved file, unless the
     * "notifications_new_dp_notification" preference (default true) is off.
     */
    public void downloadNotification(StatusItem statusItem, String file_name, File downloadImage) {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(SingleStatusActivity.this);
        boolean new_dp_notification = sh.getBoolean("notifications_new_dp_notification", true);

        if (new_dp_notification) {
            Intent intent = new Intent();
            // Tapping the notification opens the file in an image viewer through a FileProvider
            // content URI, and the read grant lets that viewer open it. The authority string must
            // match the provider declared for the app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            Uri photoURI = FileProvider.getUriForFile(SingleStatusActivity.this, "com.dalbetix.status.provider", downloadImage);
            intent.setDataAndType(photoURI, "image/*");
            PendingIntent pIntent = PendingIntent.getActivity(SingleStatusActivity.this, 0, intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SingleStatusActivity.this);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            bigPictureStyle.setBigContentTitle("Download Completed");
            bigPictureStyle.setSummaryText(Html.fromHtml(file_name).toString());
            // The preview is decoded again from the saved file, at full size.
            bigPictureStyle.bigPicture(BitmapFactory.decodeFile(downloadImage.getPath()));

            Notification notification = mBuilder.setSmallIcon(R.drawable.ic_launcher_notification).setAutoCancel(true).setContentTitle(getString(R.string.app_name_main))
                    .setContentIntent(pIntent).setStyle(bigPictureStyle).setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(file_name).build();

            NotificationManager notificationManager = (NotificationManager) SingleStatusActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The status id, parsed as an int, is the notification id, so downloading the same
            // status again replaces its notification. A non-numeric id throws
            // NumberFormatException.
            notificationManager.notify(Integer.parseInt(statusItem.getId()), notification);
        }
    }

    /**
     * Builds one ACTION_SEND intent that may carry text, an image, or both.
     */
    private void setShareJpg(File downloadImage, StatusItem statusItem) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // For the text part the YouTube link wins over the status text, and "<br/>" tags become
        // newlines.
        if (!TextUtils.isEmpty(statusItem.getStatus_txt()) || !TextUtils.isEmpty(statusItem.getYoutube_url())) {
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
                shareIntent.setType("text/plain");
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, statusItem.getYoutube_url());
                shareIntent.setType("text/plain");
            }
        }

        // When a saved image exists, its MIME type replaces text/plain: if getExtention returns
        // ".gif", the type is "image/gif". Any text extra is still sent with it. With neither text
        // nor a file, the chooser gets an intent with no type and no extras.
        if (downloadImage.exists()) {
            shareIntent.setType("image/" + Functions.getExtention(downloadImage.getAbsolutePath()).replace(".", ""));
            Uri photoURI = FileProvider.getUriForFile(this, "com.dalbetix.status.provider", downloadImage);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        }

        this.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Shows the file saved earlier: hides the image and the download button, shows the spinner,
     * then loads from disk with the same extension split as the downloads.
     */
    public void setImage(StatusItem statusItem) {
        String file_name = "IMG_KDS_" + statusItem.getId() + Functions.getExtention(statusItem.getStatus_img());

        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
        final File downloadImage = new File(directory, file_name);

        pb_iv_status_item.setVisibility(View.VISIBLE);
        iv_download_file_status_item.setVisibility(View.GONE);

        iv_status_item.setVisibility(View.GONE);

        if (TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpg") ||
                TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".png") ||
                TextUtils.equals(Functions.getExtention(statusItem.getStatus_img()), ".jpeg")) {

            // Success hides the spinner, the download button and the GIF play button; an error
            // brings back the download button so the image can be fetched again.
            Picasso.get().load(downloadImage).into(iv_status_item, new Callback() {
                @Override
                public void onSuccess() {
                    iv_status_item.setVisibility(View.VISIBLE);
                    pb_iv_status_item.setVisibility(View.GONE);
                    iv_download_file_status_item.setVisibility(View.GONE);
                    iv_gif_status_item.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    pb_iv_status_item.setVisibility(View.GONE);
                    iv_download_file_status_item.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Any other type loads through Glide so that animated GIFs play; returning false
            // leaves Glide to set the drawable into the view.
            Glide
                    .with(this)
                    .load(downloadImage)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            iv_download_file_status_item.setVisibility(View.VISIBLE);
                            pb_iv_status_item.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            iv_status_item.setVisibility(View.VISIBLE);
                            pb_iv_status_item.setVisibility(View.GONE);
                            iv_download_file_status_item.setVisibility(View.GONE);
                            iv_gif_status_item.setVisibility(View.GONE);

                            // Preference "auto_play_gif", default false. With autoplay on, the GIF
                            // plays twice (loop count 2) and gifHandler shows the play button once
                            // it stops.
                            if (resource instanceof GifDrawable) {
                                SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(SingleStatusActivity.this);
                                boolean autoplay_gif = sh.getBoolean("auto_play_gif", false);

                                if (autoplay_gif) {
                                    ((GifDrawable) resource).setLoopCount(2);
                                    gifHandler(resource);
                                } else {
                                    // Without autoplay the GIF is stopped 150 ms after it is
                                    // ready, if it is running, and the play button is shown; a tap
                                    // restarts it for two loops and hands it to gifHandler.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (((GifDrawable) resource).isRunning()) {
                                                ((GifDrawable) resource).stop();

                                                iv_gif_status_item.setVisibility(View.VISIBLE);

                                                iv_gif_status_item.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((GifDrawable) resource).start();

                                                        if (((GifDrawable) resource).isRunning()) {
                                                            ((GifDrawable) resource).setLoopCount(2);
                                                        }

                                                        gifHandler(resource);
                                                    }
                                                });
                                            }
                                        }
                                    }, 150);
                                }
                            }
                            return false;
                        }
                    })
                    .into(iv_status_item);
        }
    }

    /**
     * Fetches the full image through Glide into the image view, then saves it on a worker thread.
     * Unlike downloadPicasso, it keeps the image view visible while loading.
     */
    public void downloadImgGlide(StatusItem statusItem, final int byClick) {
        pb_iv_status_item.setVisibility(View.VISIBLE);
        iv_download_file_status_item.setVisibility(View.GONE);

        Glide
                .with(this)
                .load(statusItem.getStatus_img())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pb_iv_status_item.setVisibility(View.GONE);
                        // The download button stays, so the user can try again.
                        iv_download_file_status_item.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The file work runs on a new Thread because Glide's
                        // downloadOnly(...).get() blocks, and Glide rejects that call on the main
                        // thread.
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Gives the worker thread a Looper. Looper.prepare throws if the
                                // thread already has one, which a fresh Thread never does.
                                Looper.prepare();
                                try {
                                    // A GIF's original bytes are copied unchanged from Glide's
                                    // cache so the saved file stays animated, since a GifDrawable
                                    // has no single bitmap to compress.
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) resource).setLoopCount(2);
                                        // copy the cached original GIF bytes into the download file
                                        File dataFile = Glide.with(SingleStatusActivity.this).load(statusItem.getStatus_img()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                        InputStream inputStream = new FileInputStream(dataFile);
                                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        int current;
                                        // Copies one byte at a time into memory, then writes the
                                        // whole buffer in a single call below.
                                        while ((current = bufferedInputStream.read()) != -1) {
                                            byteArrayOutputStream.write(current);
                                        }

                                        String file_name = "IMG_KDS_" + statusItem.getId() + Functions.getExtention(statusItem.getStatus_img());

                                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                                        File downloadImage = new File(directory, file_name);

                                        FileOutputStream fileOutputStream = new FileOutputStream(downloadImage);
                                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();

                                        if (byClick == 1) {
                                            downloadNotification(statusItem, file_name, downloadImage);
                                        }
                                    } else {
                                        // Other images are taken from the BitmapDrawable and
                                        // written as JPEG at quality 100; a drawable of any other
                                        // class throws ClassCastException, which is caught below.
                                        String file_name = "IMG_KDS_" + statusItem.getId() + Functions.getExtention(statusItem.getStatus_img());

                                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                                        File downloadImage = new File(directory, file_name);

                                        OutputStream outputStream = new FileOutputStream(downloadImage);
                                        ((BitmapDrawable) resource).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                                        outputStream.flush();
                                        outputStream.close();

                                        if (byClick == 1) {
                                            downloadNotification(statusItem, file_name, downloadImage);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Errors on the worker thread are only printed; the view
                                    // already shows the image, so nothing on screen reports the
                                    // failure.
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The views are updated here on the main thread before the worker starts,
                        // and returning false lets Glide set the drawable.
                        pb_iv_status_item.setVisibility(View.GONE);
                        iv_download_file_status_item.setVisibility(View.GONE);
                        iv_status_item.setVisibility(View.VISIBLE);
                        new Thread(myRunnable).start();
                        return false;
                    }
                })
                .into(iv_status_item);
    }

    /**
     * Checks the GIF every 1500 ms. While it runs, the check is scheduled again and the play
     * button stays hidden; once it stops, the play button appears, and a tap restarts the GIF for
     * two loops and resumes checking. resource must be a GifDrawable, since it is cast without a
     * check.
     */
    public void gifHandler(final Drawable resource) {
        iv_gif_status_item.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((GifDrawable) resource).isRunning()) {
                    gifHandler(resource);
                    iv_gif_status_item.setVisibility(View.GONE);
                } else {
                    iv_gif_status_item.setVisibility(View.VISIBLE);
                    iv_gif_status_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GifDrawable) resource).start();
                            if (((GifDrawable) resource).isRunning()) {
                                ((GifDrawable) resource).setLoopCount(2);
                            }
                            gifHandler(resource);
                        }
                    });
                }
            }
        }, 1500);
    }

    /**
     * For an image URL containing "youtu", shows the video badge and, when the pattern yields an
     * id, rewrites statusItem in place: the link moves to youtube_url, and status_img and
     * status_img_thmb become thumbnail URLs. The badge shows on the substring alone; if the
     * pattern finds no id, the item is left unchanged.
     */
    private void checkVideoStatus(StatusItem statusItem) {
        if (statusItem.getStatus_img().contains("youtu")) {
            iv_video_status_item.setVisibility(View.VISIBLE);

            String expression = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
            Pattern compiledPattern = Pattern.compile(expression);
            Matcher matcher = compiledPattern.matcher(statusItem.getStatus_img());

            if (matcher.find()) {
                statusItem.setYoutube_url(statusItem.getStatus_img());
                statusItem.setStatus_img("http://img.youtube.com/vi/" + matcher.group(1) + "/maxresdefault.jpg");
                statusItem.setStatus_img_thmb("http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg");
            }

        } else {
            iv_video_status_item.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the YouTube link if one is set, otherwise the status text with "<br/>" turned into
     * newlines. Below API 11 it uses the old text ClipboardManager, and from API 11 on it uses
     * ClipData; both paths confirm with the same Snackbar.
     */
    private void setClipboard(Context context, StatusItem statusItem) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                clipboard.setText(statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
            } else {
                clipboard.setText(statusItem.getYoutube_url());
            }
            Snackbar.make(coordinator_single_status, "Copied to clipboard", Snackbar.LENGTH_LONG).show();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip;
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                clip = ClipData.newPlainText("Copied Text", statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
            } else {
                clip = ClipData.newPlainText("Copied Text", statusItem.getYoutube_url());
            }
            clipboard.setPrimaryClip(clip);
            Snackbar.make(coordinator_single_status, "Copied to clipboard", Snackbar.LENGTH_LONG).show();
        }
    }

}
