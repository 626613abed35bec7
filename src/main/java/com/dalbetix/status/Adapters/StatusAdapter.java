/*
 * Shows a paged feed of status items in a RecyclerView: a null entry in the list becomes a loading
 * row, and every other entry becomes a card with a profile, text, an optional image, GIF or
 * YouTube preview, and copy, share, download and favourite actions. A scroll listener set up in
 * the constructor calls the load-more listener once the last visible row is within five rows of
 * the end, then blocks further calls until setLoaded is called. Each status image is cached on
 * external storage as KDS/IMG_KDS_ plus the status id and the image's extension. Binding shows the
 * cached file through setImage when it exists. Otherwise it downloads with Picasso (jpg, png,
 * jpeg) or Glide (other types), either at once or only after a tap, depending on a preference. The
 * favourite, copy and share actions write to the SQLite handler, log analytics events, or build
 * clipboard entries and share intents.
 */
package com.dalbetix.status.Adapters;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gw.swipeback.SwipeBackLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Activity.Main.UserActivity;
import com.dalbetix.status.Class.BlurTransform;
import com.dalbetix.status.Class.CircleImageView;
import com.dalbetix.status.Class.OnLoadMoreListener;
import com.dalbetix.status.Config;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalbetix.status.Class.Functions.getExtention;

/**
 * One adapter serves two row layouts, item_status and item_loading, which getItemViewType picks
 * from whether the list entry is null.
 */
public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These codes link getItemViewType to onCreateViewHolder: 0 means a real status card and 1
     * means the loading row shown for a null list entry.
     */
    private int VIEW_TYPE_ITEM = 0;
    private int VIEW_TYPE_LOADING = 1;

    private Context context;

    /**
     * Only the scroll listener writes these, on each downward scroll, before it compares them
     * against visibleThreshold.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set to true when a load-more is triggered and cleared only by setLoaded, so the listener
     * fires once for each page instead of on every scroll pixel near the end.
     */
    private boolean isLoading;
    /**
     * The number of rows left before the end that starts the next load. With 20 items and the last
     * visible position at 15, 20 <= 15 + 5 holds, so onLoadMore fires.
     */
    private int visibleThreshold = 5;
    private List<StatusItem> statusItems;

    /**
     * Only action 0 wires the profile row to open UserActivity. Any other value leaves the profile
     * row without a click handler.
     */
    private int action = 0;
    /**
     * The adapter position whose YouTube video is open in the player, or -1 when none is. The
     * player callback sets it, and finishing the swipe-back gesture resets it.
     */
    private int currentlyPlay = -1;

    private OnLoadMoreListener onLoadMoreListener;

    private SharedPreferencesDatabase sharedPreferencesDatabase;
    private SQLiteDatabaseHandler db;
    private CoordinatorLayout coordinatorLayout;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Keeps the caller's list by reference, so entries the caller adds or removes later, including
     * the null loading entry, show up after the caller notifies the adapter. The RecyclerView must
     * already have a LinearLayoutManager, because the cast below depends on it.
     */
    public StatusAdapter(RecyclerView recyclerView, final FloatingActionButton fab, List<StatusItem> statusItems, final Context context,
                         SQLiteDatabaseHandler db, SharedPreferencesDatabase sharedPreferencesDatabase, CoordinatorLayout coordinatorLayout, int action) {
        this.statusItems = statusItems;
        this.context = context;
        this.sharedPreferencesDatabase = sharedPreferencesDatabase;
        this.db = db;
        this.coordinatorLayout = coordinatorLayout;
        this.action = action;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The layout manager is read once here. If a different one is set on the RecyclerView
        // later, the scroll listener does not see it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the user is scrolling down through the list. Only then is
                // the load-more check made and the fab hidden; any other scroll shows the fab
                // again.
                if (dy > 0) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: totalItemCount 30 and lastVisibleItem 24 gives 30 <= 29, which is
                    // false, so nothing loads. At lastVisibleItem 25 it is true, and the load
                    // triggers once.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so no later load is
                        // attempted until setLoaded is called.
                        isLoading = true;
                    }

                    // The isShown checks keep hide and show from being called again on every
                    // scroll event.
                    if (fab != null && fab.isShown()) fab.hide();
                } else {
                    if (fab != null && !fab.isShown()) fab.show();
                }
            }
        });
    }

    /**
     * Returns null for any viewType other than the two codes above. getItemViewType only produces
     * those two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_status, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loading rows only need their spinner set to indeterminate; all the work below is for
        // status cards.
        if (holder instanceof MyViewHolder) {
            final StatusItem statusItem = statusItems.get(position);
            final MyViewHolder myHolder = (MyViewHolder) holder;

            // ADS
            if (position % 10 == 0) {
                // Positions 0, 10, 20 and so on request a banner. It becomes visible only when
                // onAdLoaded fires; every other position hides the ad view, so a recycled holder
                // does not keep an earlier banner.
                AdRequest adRequest = new AdRequest.Builder().build();
                myHolder.adView_status_item.loadAd(adRequest);
                myHolder.adView_status_item.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        myHolder.adView_status_item.setVisibility(View.VISIBLE);
                    }
                });
            } else
                myHolder.adView_status_item.setVisibility(View.GONE);

            myHolder.tv_profile_name_status_item.setText(statusItem.getProfile_name());
            myHolder.tv_error_fav_status_item.setText(statusItem.getId());

            // Only the value 1 counts as favourite. Any other value shows the outlined icon.
            if (statusItem.getFav() == 1)
                myHolder.iv_fav_status_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.favorite_color));
            else
                myHolder.iv_fav_status_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.favorite_border));

            // The text is parsed as HTML and web URLs are made clickable. An empty or null text
            // hides the view, so a recycled card does not show old text.
            if (TextUtils.isEmpty(statusItem.getStatus_txt())) {
                myHolder.tv_status_item.setVisibility(View.GONE);
            } else {
                myHolder.tv_status_item.setVisibility(View.VISIBLE);
                myHolder.tv_status_item.setAutoLinkMask(Linkify.WEB_URLS);
                myHolder.tv_status_item.setText(Html.fromHtml(statusItem.getStatus_txt()));
            }

            // Whether a profile picture exists is decided from getProfile_img, but the URL is
            // built from the thumbnail field.
            if (TextUtils.isEmpty(statusItem.getProfile_img())) {
                myHolder.pb_profile_status_item.setVisibility(View.GONE);
                myHolder.circleImageView_status_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.person));
            } else {
                myHolder.pb_profile_status_item.setVisibility(View.VISIBLE);
                String profile_img_url;
                // A thumbnail value containing "google" is used as a full URL. Any other value is
                // treated as a file name and appended to Config.url_porfile_image_thmb.
                if (statusItem.getProfile_img_thmb().contains("google"))
                    profile_img_url = statusItem.getProfile_img_thmb();
                else
                    profile_img_url = Config.url_porfile_image_thmb + statusItem.getProfile_img_thmb();

                // The profile spinner is hidden on both success and error, so a failed load leaves
                // the person placeholder without a spinner running forever.
                Picasso.get().load(profile_img_url).placeholder(R.mipmap.person)
                        .into(myHolder.circleImageView_status_item, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                myHolder.pb_profile_status_item.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                myHolder.pb_profile_status_item.setVisibility(View.GONE);
                            }
                        });
            }

            // Defaults to true, so with no stored preference images download automatically as soon
            // as a card is bound.
            boolean auto_download_dp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_auto_download_dp", true);

            // The cache path is built before checkVideoStatus runs. Example: status id 42 with an
            // image ending in .png gives KDS/IMG_KDS_42.png. For a YouTube link on its first bind,
            // the extension comes from the original link rather than from the rewritten thumbnail
            // URL.
            String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
            File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
            final File file = new File(directory, name);

            if (auto_download_dp) {
                // Both an empty value and the literal text "null" count as no image.
                if (!TextUtils.isEmpty(statusItem.getStatus_img()) && !TextUtils.equals("null", statusItem.getStatus_img())) {
                    myHolder.iv_status_item.setVisibility(View.VISIBLE);

                    // This must run before the extension checks below. For a YouTube link it
                    // rewrites status_img into a .jpg preview URL, which then sends the item down
                    // the Picasso path.
                    checkVideoStatus(myHolder, statusItem);

                    // Automatic download uses byClick 0, so the file is saved without posting a
                    // notification.
                    if (!file.exists()) {
                        myHolder.iv_gif_status_item.setVisibility(View.GONE);
                        if (TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpg") ||
                                TextUtils.equals(getExtention(statusItem.getStatus_img()), ".png") ||
                                TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpeg")) {

                            downloadPicasso(myHolder, statusItem, 0, null);
                        } else {
                            downloadImgGlide(myHolder, statusItem, 0);
                        }
                    } else {
                        setImage(myHolder, statusItem);
                    }
                } else {
                    // Every media view is hidden here because a recycled holder may still show the
                    // image, spinner or overlays of an earlier item.
                    myHolder.iv_status_item.setVisibility(View.GONE);
                    myHolder.pb_iv_status_item.setVisibility(View.GONE);
                    myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                    myHolder.iv_gif_status_item.setVisibility(View.GONE);
                    myHolder.iv_video_status_item.setVisibility(View.GONE);
                }
            } else {
                // Manual mode: nothing full-size is fetched until the download button is tapped.
                // Only the thumbnail is previewed.
                if (!TextUtils.isEmpty(statusItem.getStatus_img()) && !TextUtils.equals("null", statusItem.getStatus_img())) {
                    myHolder.iv_status_item.setVisibility(View.VISIBLE);

                    checkVideoStatus(myHolder, statusItem);

                    if (!file.exists()) {
                        myHolder.pb_iv_status_item.setVisibility(View.VISIBLE);
                        myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                        myHolder.iv_gif_status_item.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(statusItem.getStatus_img_thmb()) && !TextUtils.equals(statusItem.getStatus_img_thmb(), "null")) {
                            // The thumbnail goes through BlurTransform with the value 2.0f. Both
                            // callbacks end by offering the download button, so a failed preview
                            // still lets the user fetch the full image.
                            Picasso.get().load(statusItem.getStatus_img_thmb())
                                    .placeholder(R.drawable.placeholder)
                                    .transform(new BlurTransform(context, 2.0f))
                                    .into(myHolder.iv_status_item, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            myHolder.pb_iv_status_item.setVisibility(View.GONE);
                                            myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            myHolder.pb_iv_status_item.setVisibility(View.GONE);
                                            myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                                        }
                                    });
                        } else {
                            // With no thumbnail to preview, the download button is offered at once.
                            myHolder.pb_iv_status_item.setVisibility(View.GONE);
                            myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setImage(myHolder, statusItem);
                    }
                } else {
                    myHolder.iv_status_item.setVisibility(View.GONE);
                    myHolder.pb_iv_status_item.setVisibility(View.GONE);
                    myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                    myHolder.iv_gif_status_item.setVisibility(View.GONE);
                    myHolder.iv_video_status_item.setVisibility(View.GONE);
                }
            }

            // byClick 1 makes the save path post a completion notification, unlike the automatic
            // download.
            myHolder.iv_download_file_status_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpg") ||
                            TextUtils.equals(getExtention(statusItem.getStatus_img()), ".png") ||
                            TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpeg")) {
                        downloadPicasso(myHolder, statusItem, 1, null);
                    } else {
                        downloadImgGlide(myHolder, statusItem, 1);
                    }
                }
            });

            // The copy event records the status id, the logged-in user id from shared preferences,
            // and the type copy before the clipboard is set.
            myHolder.iv_copy_status_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putString("id", statusItem.getId());
                    param.putString("uid", sharedPreferencesDatabase.getData(Config.LOGIN_ID));
                    param.putString("type", "copy");
                    firebaseAnalytics.logEvent("select_content", param);
                    setClipboard(context, statusItem);
                }
            });
            // The cache path is rebuilt at tap time from the current status_img, which
            // checkVideoStatus may have rewritten since the bind. setShareJpg then shares the file
            // if it exists or downloads it first.
            myHolder.iv_share_status_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
                    File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KDS");
                    final File file = new File(directory, name);

                    Bundle param = new Bundle();
                    param.putString("id", statusItem.getId());
                    param.putString("uid", sharedPreferencesDatabase.getData(Config.LOGIN_ID));
                    param.putString("type", "share");
                    firebaseAnalytics.logEvent("select_content", param);

                    setShareJpg(file, myHolder, statusItem);
                }
            });
            // The toggle runs 400 ms after the tap, on the looper of the thread that handled the
            // click. It flips fav, then offline_LikeDislike updates the icon and the database.
            // Only a like, not an unlike, is logged to analytics.
            myHolder.iv_fav_status_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler pauseHandler = new Handler();
                    pauseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (statusItem.getFav() == 1) {
                                statusItem.setFav(0);
                                offline_LikeDislike(myHolder, statusItem, "0");
                            } else {
                                statusItem.setFav(1);
                                offline_LikeDislike(myHolder, statusItem, "1");

                                Bundle param = new Bundle();
                                param.putString("item_id", statusItem.getId());
                                param.putString("content_type", "like");
                                firebaseAnalytics.logEvent("select_content", param);
                            }
                        }
                    }, 400);
                }
            });

            // The player opens only when status_img contains "youtube", which holds after
            // checkVideoStatus has rewritten a matched link into its preview-image URL.
            myHolder.iv_video_status_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusItem.getStatus_img().contains("youtube")) {
                        // A tap on the row that is already playing is ignored, so the fragment is
                        // not replaced under a running player.
                        if (currentlyPlay != position) {
                            myHolder.adView_status_item.pause();
                            final YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
                            // The context must be an AppCompatActivity whose layout holds a
                            // SwipeBackLayout with id youtube_layout. The player fragment replaces
                            // that container's content and goes on the back stack.
                            final SwipeBackLayout swipe = (SwipeBackLayout) ((AppCompatActivity) context).findViewById(R.id.youtube_layout);
                            swipe.removeAllViews();
                            swipe.setVisibility(View.VISIBLE);
                            ((AppCompatActivity) view.getContext()).getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.youtube_layout, fragment)
                                    .addToBackStack(null)
                                    .commit();
                            fragment.setRetainInstance(true);
                            fragment.initialize(context.getString(R.string.YOUTUBE_KEY), new YouTubePlayer.OnInitializedListener() {
                                @Override
                                public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                                    // wasRestored is true when the player was restored. Loading
                                    // happens only for a fresh player, so a restored one keeps its
                                    // current video.
                                    if (!wasRestored) {
                                        currentlyPlay = position;
                                        String videoId = statusItem.getStatus_img().replace("http://img.youtube.com/vi/", "")
                                                .replace("/maxresdefault.jpg", "")
                                                .replace("/0.jpg", "");

                                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                                        player.loadVideo(videoId);
                                        player.play();

                                        myHolder.adView_status_item.pause();

                                        // Finishing the swipe-back gesture hides and empties the
                                        // container, releases the player, resumes the ad paused at
                                        // the tap, and resets currentlyPlay so the same row can be
                                        // opened again.
                                        swipe.setMaskAlpha(10);
                                        swipe.setSwipeBackFactor(0.5f);
                                        swipe.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                                            @Override
                                            public void onViewPositionChanged(View view, float fractionScreen, float fractionAnchor) {
                                            }

                                            @Override
                                            public void onViewSwipeFinished(View view, boolean isEnd) {
                                                if (isEnd) {
                                                    swipe.setVisibility(View.GONE);
                                                    swipe.removeAllViews();
                                                    if (player != null) player.release();
                                                    myHolder.adView_status_item.resume();
                                                    currentlyPlay = -1;
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                                    // A failed initialization shows the reason and resumes the ad
                                    // view that was paused when the video was tapped.
                                    String errorMessage = errorReason.toString();
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                                    Log.d("errorMessage:", errorMessage);
                                    myHolder.adView_status_item.resume();
                                }
                            });
                        }
                    }
                }
            });

            // The listener is only attached, never removed, so a recycled holder keeps its old
            // listener when action is not 0. With action fixed for the adapter's life, every
            // holder gets one when action is 0.
            if (action == 0)
                myHolder.ll_profile_status_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserActivity.class);
                        i.putExtra("i_login_id", statusItem.getProfile_id());
                        i.putExtra("i_login_name", statusItem.getProfile_name());
                        i.putExtra("i_login_img", statusItem.getProfile_img());
                        i.putExtra("i_login_email", statusItem.getProfile_email());
                        i.putExtra("i_profile_status", statusItem.getProfile_status());
                        context.startActivity(i);
                    }
                });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return statusItems == null ? 0 : statusItems.size();
    }

    /**
     * The owner calls this after a page has been added, so the next approach to the end of the
     * list can trigger onLoadMore again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The loading layout must contain a ProgressBar with id progressBar1.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The scroll listener reads this field on every trigger, so setting it after construction
     * works. A trigger that happens before it is set still sets isLoading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The caller inserts a null entry to show the loading row at that position, and removes it
        // when the page arrives.
        return statusItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Caches every view of item_status once, so binding does no lookups. Visibility is set again
     * on each bind because holders are reused across items.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_profile_status_item;
        public ProgressBar pb_profile_status_item, pb_iv_status_item;
        public CircleImageView circleImageView_status_item;
        public TextView tv_profile_name_status_item, tv_status_item, tv_fev_count_status_item, tv_new_status_item, tv_error_fav_status_item;
        public ImageView iv_status_item, iv_gif_status_item, iv_fav_status_item, iv_video_status_item;
        public ImageView iv_copy_status_item, iv_share_status_item, iv_download_file_status_item;
        // Picasso holds Targets only weakly: the holder keeps its download's until the callback.
        public com.squareup.picasso.Target downloadTarget;
        public ProgressBar pb_fav_status_item, pb_share_status_item;
        public AdView adView_status_item;

        public MyViewHolder(View view) {
            super(view);

            ll_profile_status_item = (LinearLayout) view.findViewById(R.id.ll_profile_status_item);
            pb_profile_status_item = (ProgressBar) view.findViewById(R.id.pb_profile_status_item);
            pb_iv_status_item = (ProgressBar) view.findViewById(R.id.pb_iv_status_item);
            circleImageView_status_item = (CircleImageView) view.findViewById(R.id.circleImageView_status_item);
            iv_status_item = (ImageView) view.findViewById(R.id.iv_status_item);
            iv_video_status_item = (ImageView) view.findViewById(R.id.iv_video_status_item);
            iv_fav_status_item = (ImageView) view.findViewById(R.id.iv_fav_status_item);
            iv_copy_status_item = (ImageView) view.findViewById(R.id.iv_copy_status_item);
            pb_share_status_item = (ProgressBar) view.findViewById(R.id.pb_share_status_item);
            iv_share_status_item = (ImageView) view.findViewById(R.id.iv_share_status_item);
            tv_profile_name_status_item = (TextView) view.findViewById(R.id.tv_profile_name_status_item);
            tv_status_item = (TextView) view.findViewById(R.id.tv_status_item);
            tv_fev_count_status_item = (TextView) view.findViewById(R.id.tv_fev_count_status_item);
            tv_new_status_item = (TextView) view.findViewById(R.id.tv_new_status_item);
            iv_gif_status_item = (ImageView) view.findViewById(R.id.iv_gif_status_item);
            iv_download_file_status_item = (ImageView) view.findViewById(R.id.iv_download_file_status_item);
            pb_fav_status_item = (ProgressBar) view.findViewById(R.id.pb_fav_status_item);
            tv_error_fav_status_item = (TextView) view.findViewById(R.id.tv_error_fav_status_item);
            adView_status_item = (AdView) view.findViewById(R.id.adView_status_item);

            // These start hidden. onBindViewHolder and the download callbacks show them for each
            // item as needed.
            iv_video_status_item.setVisibility(View.GONE);
            iv_status_item.setVisibility(View.GONE);
            pb_profile_status_item.setVisibility(View.GONE);
            pb_fav_status_item.setVisibility(View.GONE);

            // The font file named in R.string.fount is read from assets each time a holder is
            // created, and applied to the four text views.
            Typeface face = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fount));
            tv_profile_name_status_item.setTypeface(face);
            tv_status_item.setTypeface(face);
            tv_fev_count_status_item.setTypeface(face);
            tv_new_status_item.setTypeface(face);
        }
    }

    /**
     * A YouTube link takes priority over the text. Otherwise the text is copied with each literal
     * "<br/>" changed to a newline; other HTML tags are kept. Versions below Honeycomb use the
     * older text clipboard.
     */
    private void setClipboard(Context context, StatusItem statusItem) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                clipboard.setText(statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
            } else {
                clipboard.setText(statusItem.getYoutube_url());
            }
            Snackbar.make(coordinatorLayout, "Copied to clipboard", Snackbar.LENGTH_LONG).show();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip;
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                clip = android.content.ClipData.newPlainText("Copied Text", statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
            } else {
                clip = android.content.ClipData.newPlainText("Copied Text", statusItem.getYoutube_url());
            }
            clipboard.setPrimaryClip(clip);
            Snackbar.make(coordinatorLayout, "Copied to clipboard", Snackbar.LENGTH_LONG).show();
        }
    }

    private void checkVideoStatus(MyViewHolder holder, StatusItem statusItem) {
        // Any link containing "youtu" gets the play overlay, even when the regex below finds no
        // id.
        if (statusItem.getStatus_img().contains("youtu")) {
            holder.iv_video_status_item.setVisibility(View.VISIBLE);

            String pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(statusItem.getStatus_img());

            // On a match the original link moves to youtube_url and both image fields point at the
            // preview images. A later bind sees the img.youtube.com URL, which the pattern does
            // not match, so youtube_url keeps the original link.
            if (matcher.find()) {
                statusItem.setYoutube_url(statusItem.getStatus_img());
                statusItem.setStatus_img("http://img.youtube.com/vi/" + matcher.group(1) + "/maxresdefault.jpg");
                statusItem.setStatus_img_thmb("http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg");
            }
        } else {
            holder.iv_video_status_item.setVisibility(View.GONE);
        }

    }

    /**
     * Shows an already cached file. Picasso with the OFFLINE network policy handles jpg, png and
     * jpeg; Glide handles everything else, including GIFs. If the load fails, the download button
     * is shown so the user can fetch the image again.
     */
    private void setImage(final MyViewHolder myHolder, final StatusItem statusItem) {
        String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
        File file = new File(directory, name);

        myHolder.pb_iv_status_item.setVisibility(View.VISIBLE);
        myHolder.iv_download_file_status_item.setVisibility(View.GONE);

        if (TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpg") ||
                TextUtils.equals(getExtention(statusItem.getStatus_img()), ".png") ||
                TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpeg")) {

            Picasso.get().load(file).placeholder(R.drawable.placeholder).networkPolicy(NetworkPolicy.OFFLINE)
                    .into(myHolder.iv_status_item, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            myHolder.pb_iv_status_item.setVisibility(View.GONE);
                            myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                            myHolder.iv_gif_status_item.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            myHolder.pb_iv_status_item.setVisibility(View.GONE);
                            myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Returning false from both listener methods lets Glide go on and set the drawable, or
            // the error, on iv_status_item itself.
            Glide.with(context).load(file).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                    myHolder.pb_iv_status_item.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    myHolder.iv_status_item.setVisibility(View.VISIBLE);
                    myHolder.pb_iv_status_item.setVisibility(View.GONE);
                    myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                    myHolder.iv_gif_status_item.setVisibility(View.GONE);

                    if (resource instanceof GifDrawable) {
                        // Defaults to false. When it is false, a GIF is stopped 150 ms after it
                        // appears and a play overlay is shown. When it is true, the GIF plays two
                        // loops while gifHandler watches for it to end.
                        boolean auto_play_gif = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_play_gif", false);
                        if (auto_play_gif) {
                            ((GifDrawable) resource).setLoopCount(2);
                            gifHandler(myHolder, resource);
                        } else {
                            Handler pauseHandler = new Handler();
                            pauseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (((GifDrawable) resource).isRunning()) {
                                        ((GifDrawable) resource).stop();
                                        myHolder.iv_gif_status_item.setVisibility(View.VISIBLE);
                                        myHolder.iv_gif_status_item.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ((GifDrawable) resource).start();
                                                // The loop count is set again after start, so each
                                                // replay also stops after two loops.
                                                if (((GifDrawable) resource).isRunning())
                                                    ((GifDrawable) resource).setLoopCount(2);
                                                gifHandler(myHolder, resource);
                                            }
                                        });
                                    }
                                }
                            }, 150);
                        }
                    }
                    return false;
                }
            }).into(myHolder.iv_status_item);
        }

    }

    /**
     * Polls the GIF every 1500 ms. While it runs, the call posts itself again and keeps the
     * overlay hidden. Once it stops, the overlay appears and a tap restarts two loops and polling.
     * Example: a 2 s GIF looping twice runs about 4 s, so the checks at 1.5 s and 3 s repost and
     * the one at 4.5 s shows the overlay.
     */
    private void gifHandler(final MyViewHolder myHolder, final Drawable resource) {
        myHolder.iv_gif_status_item.setVisibility(View.GONE);
        Handler pauseHandler = new Handler();
        pauseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((GifDrawable) resource).isRunning()) {
                    gifHandler(myHolder, resource);
                    myHolder.iv_gif_status_item.setVisibility(View.GONE);
                } else {
                    myHolder.iv_gif_status_item.setVisibility(View.VISIBLE);
                    myHolder.iv_gif_status_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GifDrawable) resource).start();
                            if (((GifDrawable) resource).isRunning())
                                ((GifDrawable) resource).setLoopCount(2);
                            gifHandler(myHolder, resource);
                        }
                    });
                }
            }
        }, 1500);
    }

    /**
     * Works in two stages. First the image is loaded into the card for display. On success it is
     * fetched again with NO_CACHE into a Target to get the Bitmap, which is written to the cache
     * path. byClick 1 adds a notification, and a non-null intent is completed as a share once the
     * file exists.
     */
    private void downloadPicasso(final MyViewHolder myHolder, final StatusItem statusItem, final int byClick, final Intent intent) {
        myHolder.pb_iv_status_item.setVisibility(View.VISIBLE);
        myHolder.iv_download_file_status_item.setVisibility(View.GONE);

        Picasso.get().load(statusItem.getStatus_img())
                .placeholder(R.drawable.placeholder)
                .into(myHolder.iv_status_item, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                        myHolder.iv_download_file_status_item.setVisibility(View.GONE);

                        // NO_CACHE skips Picasso's memory cache for this second request. The
                        // Bitmap arrives in onBitmapLoaded and is also set on the card.
                        Picasso.get().load(statusItem.getStatus_img())
                                .noPlaceholder()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(myHolder.downloadTarget = new com.squareup.picasso.Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                                        myHolder.iv_download_file_status_item.setVisibility(View.GONE);

                                        myHolder.iv_status_item.setImageBitmap(bitmap);

                                        String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
                                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                                        // mkdirs creates the KDS folder on the first save. A
                                        // failure here shows up as an exception from createNewFile
                                        // or the stream, caught below.
                                        if (!directory.exists()) directory.mkdirs();
                                        File file = new File(directory, name);
                                        try {
                                            file.createNewFile();
                                            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
                                            // The bitmap is always encoded as JPEG at quality 100,
                                            // while the file name keeps the extension of the
                                            // source URL, such as .png.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                            outStream.flush();
                                            outStream.close();

                                            if (byClick == 1) {
                                                downloadNotification(statusItem, name, file);
                                            }

                                            if (intent != null) {
                                                // The MIME type comes from the file extension. For
                                                // example, ".png" gives "image/png". The URI goes
                                                // through the FileProvider authority
                                                // "com.dalbetix.status.provider", so the receiving
                                                // app can read it with the granted permission.
                                                intent.setType("image/" + getExtention(file.getAbsolutePath()).replace(".", ""));
                                                Uri imgUri = FileProvider.getUriForFile(context, "com.dalbetix.status.provider", file);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                                                context.startActivity(Intent.createChooser(intent, "Share"));
                                                myHolder.pb_share_status_item.setVisibility(View.GONE);
                                                myHolder.iv_share_status_item.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            // Any I/O or FileProvider error is only logged. The
                                            // share spinner is still swapped back for the share
                                            // icon, so the button stays usable.
                                            e.printStackTrace();
                                            if (intent != null) {
                                                myHolder.pb_share_status_item.setVisibility(View.GONE);
                                                myHolder.iv_share_status_item.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                                        myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);

                                        // On a failed second fetch, the card falls back to the
                                        // thumbnail when one exists and the download button is
                                        // shown again.
                                        if (!TextUtils.isEmpty(statusItem.getStatus_img_thmb())) {
                                            Picasso.get().load(statusItem.getStatus_img_thmb()).into(myHolder.iv_status_item);
                                        }
                                        if (intent != null) {
                                            myHolder.pb_share_status_item.setVisibility(View.GONE);
                                            myHolder.iv_share_status_item.setVisibility(View.VISIBLE);
                                            Toast.makeText(context, "Image not downloaded", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                    }

                    @Override
                    public void onError(Exception e) {
                        // If the first display load fails, the download button returns and the
                        // thumbnail is tried in its place.
                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                        myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                        myHolder.iv_status_item.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(statusItem.getStatus_img_thmb())) {
                            Picasso.get().load(statusItem.getStatus_img_thmb())
                                    .placeholder(R.drawable.placeholder)
                                    .into(myHolder.iv_status_item, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // Only YouTube items retry. status_img becomes the
                                            // smaller thumbnail, and the download runs again with
                                            // the same byClick but a null intent, so the retry
                                            // never opens a share chooser.
                                            if (!TextUtils.isEmpty(statusItem.getYoutube_url())) {
                                                statusItem.setStatus_img(statusItem.getStatus_img_thmb());
                                                downloadPicasso(myHolder, statusItem, byClick, null);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                        }

                        if (intent != null) {
                            myHolder.pb_share_status_item.setVisibility(View.GONE);
                            myHolder.iv_share_status_item.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "Image not downloaded", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Loads the image into the card with Glide. When it is ready, a new background thread saves
     * it. A GIF is saved by copying Glide's original downloaded file byte for byte, which keeps
     * the animation. Any other drawable is encoded as JPEG at quality 100. byClick 1 adds a
     * notification after the save.
     */
    private void downloadImgGlide(final MyViewHolder myHolder, final StatusItem statusItem, final int byClick) {
        myHolder.pb_iv_status_item.setVisibility(View.VISIBLE);
        myHolder.iv_download_file_status_item.setVisibility(View.GONE);

        Glide.with(context).load(statusItem.getStatus_img())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the spinner is hidden and the download button's visibility is
                        // set twice, ending as GONE.
                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                        myHolder.iv_download_file_status_item.setVisibility(View.VISIBLE);
                        myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Each save runs on a new thread, so Looper.prepare is called only
                                // once per thread, which it requires.
                                Looper.prepare();
                                try {
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) resource).setLoopCount(2);
                                        // SIZE_ORIGINAL returns the cached source file unscaled.
                                        File sourceFile = Glide.with(context).load(statusItem.getStatus_img()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                        InputStream in = new FileInputStream(sourceFile);
                                        BufferedInputStream buf = new BufferedInputStream(in);
                                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                                        int current;
                                        // The source bytes are read one at a time through the
                                        // buffered stream into memory, then written to the cache
                                        // file in one call.
                                        while ((current = buf.read()) != -1) {
                                            byteBuffer.write(current);
                                        }

                                        String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
                                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                                        if (!directory.exists()) directory.mkdirs();
                                        File file = new File(directory, name);
                                        file.createNewFile();

                                        final FileOutputStream outStream = new FileOutputStream(file);
                                        outStream.write(byteBuffer.toByteArray());
                                        outStream.flush();
                                        outStream.close();
                                        in.close();
                                        if (byClick == 1) {
                                            downloadNotification(statusItem, name, file);
                                        }
                                    } else {
                                        String name = "IMG_KDS_" + statusItem.getStatus_id() + getExtention(statusItem.getStatus_img());
                                        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/KDS");
                                        if (!directory.exists()) directory.mkdirs();
                                        final File file = new File(directory, name);
                                        file.createNewFile();
                                        final OutputStream outStream = new FileOutputStream(file);
                                        ((BitmapDrawable) resource).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                        outStream.flush();
                                        outStream.close();

                                        if (byClick == 1) {
                                            downloadNotification(statusItem, name, file);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The UI is updated on the main thread before the save starts, so the
                        // spinner disappears while the file may still be being written.
                        myHolder.pb_iv_status_item.setVisibility(View.GONE);
                        myHolder.iv_download_file_status_item.setVisibility(View.GONE);
                        myHolder.iv_status_item.setVisibility(View.VISIBLE);
                        new Thread(runnable).start();
                        // Returning false lets Glide put the resource into iv_status_item as
                        // usual.
                        return false;
                    }
                })
                .into(myHolder.iv_status_item);
    }

    private void downloadNotification(StatusItem statusItem, String name, File file) {
        boolean new_dp_notification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_dp_notification", true);
        if (new_dp_notification) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            Uri imgUri = FileProvider.getUriForFile(context, "com.dalbetix.status.provider", file);
            intent.setDataAndType(imgUri, "image/*");
            // Request code 0 with no flags means every notification shares one PendingIntent slot
            // for this intent identity.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle("Download Completed");
            bigPictureStyle.setSummaryText(Html.fromHtml(name).toString());
            // The large picture is decoded again from the saved file, so it shows exactly what was
            // written to storage.
            bigPictureStyle.bigPicture(BitmapFactory.decodeFile(file.getPath()));

            Notification notification = mBuilder.setSmallIcon(R.drawable.ic_launcher_notification)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.app_name_main))
                    .setContentIntent(pIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(name).build();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the status id parsed as an int, so downloading the same
            // status again replaces its earlier notification. A non-numeric id throws
            // NumberFormatException, which both callers catch and log inside their try blocks.
            mNotificationManager.notify(Integer.parseInt(statusItem.getStatus_id()), notification);
        }
    }

    /**
     * Builds an ACTION_SEND intent. Its text is the YouTube link if there is one, otherwise the
     * status text with each "<br/>" changed to a newline. An existing cached file is attached as a
     * stream and changes the type to an image type. Without a cached file, a jpg, png or jpeg
     * image is downloaded first and downloadPicasso finishes the share; a status with no image is
     * shared as text only.
     */
    private void setShareJpg(File file, MyViewHolder myHolder, StatusItem statusItem) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(statusItem.getStatus_txt()) || !TextUtils.isEmpty(statusItem.getYoutube_url())) {
            if (TextUtils.isEmpty(statusItem.getYoutube_url())) {
                share.putExtra(Intent.EXTRA_TEXT, statusItem.getStatus_txt().replaceAll("<br/>", "\n"));
                share.setType("text/plain");
            } else {
                share.putExtra(Intent.EXTRA_TEXT, statusItem.getYoutube_url());
                share.setType("text/plain");
            }
        }

        // The image branch runs when any one of the three checks is true.
        if (file.exists() || file.canRead() || file.isFile()) {
            // Example: IMG_KDS_42.png gives the type image/png. The text extra put in above stays
            // on the intent next to the image stream.
            share.setType("image/" + getExtention(file.getAbsolutePath()).replace(".", ""));
            Uri imgUri = FileProvider.getUriForFile(context, "com.dalbetix.status.provider", file);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, imgUri);
            context.startActivity(Intent.createChooser(share, "Share"));
        } else {
            if (!TextUtils.isEmpty(statusItem.getStatus_img()) && !TextUtils.equals("null", statusItem.getStatus_img())) {
                if (TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpg") ||
                        TextUtils.equals(getExtention(statusItem.getStatus_img()), ".png") ||
                        TextUtils.equals(getExtention(statusItem.getStatus_img()), ".jpeg")) {

                    // The share icon is swapped for a spinner until downloadPicasso finishes or
                    // fails. The chooser then opens from its callback.
                    myHolder.pb_share_status_item.setVisibility(View.VISIBLE);
                    myHolder.iv_share_status_item.setVisibility(View.GONE);

                    downloadPicasso(myHolder, statusItem, 0, share);
                }
            } else {
                context.startActivity(Intent.createChooser(share, "Share"));
            }
        }
    }

    /**
     * Shows the favourite icon again and saves the new state. The favourites table row is updated
     * if it already exists, otherwise it is added, and the main status row is updated too. Both
     * branches do the same database steps and differ only in the icon and the fav value. Any
     * status_back other than "1" or "0" only resets the visibility.
     */
    private void offline_LikeDislike(MyViewHolder myHolder, StatusItem statusItem, String status_back) {
        myHolder.pb_fav_status_item.setVisibility(View.GONE);
        myHolder.iv_fav_status_item.setVisibility(View.VISIBLE);

        if (TextUtils.equals(status_back, "1")) {
            myHolder.iv_fav_status_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.favorite_color));
            statusItem.setFav(1);
            if (db.checkStatusExitFev(statusItem.getStatus_id())) {
                db.updateStatusFev(statusItem);
            } else {
                db.addStatusInFev(statusItem);
            }
            db.updateStatus(statusItem);
        } else if (TextUtils.equals(status_back, "0")) {
            myHolder.iv_fav_status_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.favorite_border));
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
     * Writes the size into the view's existing LayoutParams and sets them back so the new size
     * takes effect. The view must already have layout params, which it gets once it is inflated
     * into or added to a parent.
     */
    private void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
