/*
 * Shows locally stored status files, given as paths in WhatsAppItem entries, as RecyclerView
 * thumbnails with an ad slot on every tenth position. onBindViewHolder treats a path ending in
 * ".mp4" as a video: Glide loads a preview frame, a play icon appears, and a tap opens
 * PlayVideoActivity. Any other path is loaded as an image with Picasso. Each row's share button
 * sends the file through a FileProvider content URI, using a MIME type chosen from the extension
 * fixed during that bind.
 */
package com.dalbetix.status.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Activity.PlayVideoActivity;
import com.dalbetix.status.Items.WhatsAppItem;
import com.dalbetix.status.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsAppAdapter extends RecyclerView.Adapter<WhatsAppAdapter.MyViewHolder> {


    /**
     * Replaced by the constructor's list; each entry's getImg must return a file path, since it is
     * turned straight into a File.
     */
    private List<WhatsAppItem> whatsAppItems = new ArrayList<>();
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_share_whatsapp_status_item;
        public ImageView iv_whatsapp_item;
        public ImageView iv_play_whatsapp_item;
        public AdView adView_status_item;

        public MyViewHolder(View view) {
            super(view);
            iv_whatsapp_item = (ImageView) view.findViewById(R.id.iv_whatsapp_item);
            iv_play_whatsapp_item = (ImageView) view.findViewById(R.id.iv_play_whatsapp_item);
            iv_share_whatsapp_status_item = (ImageView) view.findViewById(R.id.iv_share_whatsapp_status_item);
            adView_status_item = (AdView) view.findViewById(R.id.adView_status_item);
        }
    }


    public WhatsAppAdapter(Context context, List<WhatsAppItem> whatsAppItems) {
        this.context = context;
        this.whatsAppItems = whatsAppItems;
    }

    @Override
    public WhatsAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_whatsapp, parent, false);

        return new WhatsAppAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WhatsAppAdapter.MyViewHolder holder, final int position) {

        // new File throws NullPointerException for a null path, so every item must carry a path.
        String imagePath = whatsAppItems.get(position).getImg();
        final File file = new File(imagePath);
        // Set exactly once in the branch below and captured by the share listener, so the MIME
        // type always matches this row's kind of file.
        final String finalExtention;
        // Positions 0, 10, 20 and so on request an ad; any other position hides the ad view,
        // undoing whatever a recycled ad row left visible.
        if (position % 10 == 0) {

            AdRequest adRequest = new AdRequest.Builder().build();

            holder.adView_status_item.loadAd(adRequest);
            holder.adView_status_item.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    holder.adView_status_item.setVisibility(View.VISIBLE);
                }
            });

        } else {
            holder.adView_status_item.setVisibility(View.GONE);
        }

        // The check is case-sensitive, so a path ending in ".MP4" goes to the image branch.
        if (imagePath.endsWith(".mp4")) {
            finalExtention = ".mp4";
            // Glide loads the video file to produce a still preview frame for the thumbnail.
            // A recycled holder's pending load from the other library is cancelled first.
            Picasso.get().cancelRequest(holder.iv_whatsapp_item);
            Glide.with(context).load(file).into(holder.iv_whatsapp_item);
            holder.iv_play_whatsapp_item.setVisibility(View.VISIBLE);

            holder.iv_whatsapp_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    // The file's absolute path is passed as the "url" extra, so PlayVideoActivity
                    // receives a local path under that key.
                    intent.putExtra("url", file.getAbsolutePath());
                    context.startActivity(intent);

                }

            });
        } else {
            finalExtention = ".jpg";
            holder.iv_play_whatsapp_item.setVisibility(View.GONE);
            // A recycled holder may still have a Glide video load pending; clearing it stops that
            // load from overwriting the Picasso image.
            Glide.with(context).clear(holder.iv_whatsapp_item);
            // The placeholder drawable shows until Picasso has decoded the file.
            Picasso.get()
                    .load(file)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.iv_whatsapp_item);

            holder.iv_whatsapp_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        holder.iv_share_whatsapp_status_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The type is "video/mp4" for a video and "image/jpg" otherwise.
                sendIntent.setType((finalExtention.equals(".mp4") ? "video/" : "image/") + finalExtention.substring(1));


                // The authority string must match a provider declared for the app, and the file
                // must lie under a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(context, "com.dalbetix.status.provider",file);
                // Lets the app picked in the chooser read the content URI for this share.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

                // createChooser makes the system show an app picker each time rather than going to
                // a default handler.
                context.startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

    }

    @Override
    public int getItemCount() {
        return whatsAppItems.size();
    }
}
