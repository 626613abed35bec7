/*
 * Shows one image, given as a path or URL in the launching intent's "i_view_image" extra, under a
 * toolbar whose up arrow goes back. onCreate binds the views, sets up the action bar, then picks a
 * loader: Picasso when the derived extension is ".jpg", Glide for anything else. Both loaders hide
 * the progress bar from their completion callbacks, so it stays visible until the load either
 * succeeds or fails.
 */
package com.dalbetix.status.Activity.Main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.R;

public class ViewImageActivity extends AppCompatActivity {

    /**
     * The view fields are bound once in onCreate and are read later by the loader callbacks, which
     * run after onCreate has returned.
     */
    private ImageView iv_view_image;
    private ProgressBar pb_view_image;
    private Toolbar toolbar_view_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        iv_view_image = (ImageView) findViewById(R.id.iv_view_image);
        pb_view_image = (ProgressBar) findViewById(R.id.pb_view_image);
        toolbar_view_image = (Toolbar) findViewById(R.id.toolbar_view_image);
        // The toolbar becomes the action bar here, so the getSupportActionBar calls that follow
        // set this toolbar's title and up arrow.
        setSupportActionBar(toolbar_view_image);
        getSupportActionBar().setTitle(getString(R.string.app_name_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // The up arrow is handled by this listener and not by a parent activity, so it acts
        // exactly like the back button.
        toolbar_view_image.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no extras, or a null or empty "i_view_image" value, nothing is loaded and this code
        // never hides the progress bar.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // bundle.get returns Object, so the cast needs the extra to have been stored as a
            // String; any other type throws ClassCastException.
            String image = (String) bundle.get("i_view_image");
            if(!TextUtils.isEmpty(image)){
                String imageExtention = Functions.getExtention(image);
                // Only an extension exactly equal to ".jpg" goes through Picasso; its callback
                // hides the progress bar on both success and failure.
                if(TextUtils.equals(imageExtention,".jpg")){
                    Picasso.get().load(image).into(iv_view_image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pb_view_image.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pb_view_image.setVisibility(View.GONE);
                        }
                    });
                }else{
                    // Glide.with(this) ties the request to this activity's lifecycle, so the
                    // request is cleared when the activity is destroyed.
                    Glide.with(this)
                            .load(image)
                            .listener(new RequestListener<Drawable>() {
                                // Returning false from either callback lets Glide apply the result
                                // or the error to the ImageView itself; the listener only hides
                                // the progress bar.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    pb_view_image.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pb_view_image.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(iv_view_image);
                }
            }
        }
    }
}
