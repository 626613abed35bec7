/*
 * Binds GamesItem entries to card rows in a RecyclerView, each with a title and a Picasso-loaded
 * image, plus a banner ad slot on every tenth row. onBindViewHolder chooses ad visibility from the
 * position, sets the text and image, and wires the card to open GameActivity with the item's URL.
 * The list and context come from the constructor and are shared by every binding.
 */
package com.dalbetix.status.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Activity.Main.GameActivity;
import com.dalbetix.status.Items.GamesItem;
import com.dalbetix.status.R;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.MyViewHolder> {


    /**
     * The empty list from the initializer is replaced by the constructor's argument, which is kept
     * by reference.
     */
    private List<GamesItem> gamesItems = new ArrayList<>();
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView card_game;
        public TextView tv_title_game_item;
        public ImageView iv_game_item;
        public ProgressBar pb_game_item;
        /**
         * Every row layout has this view, but only positions that are multiples of ten load an ad
         * into it.
         */
        public AdView adView_status_item;

        public MyViewHolder(View view) {
            super(view);
            card_game = (CardView) view.findViewById(R.id.card_game);
            tv_title_game_item = (TextView) view.findViewById(R.id.tv_title_game_item);
            iv_game_item = (ImageView) view.findViewById(R.id.iv_game_item);
            pb_game_item = (ProgressBar) view.findViewById(R.id.pb_game_item);
            adView_status_item = (AdView) view.findViewById(R.id.adView_status_item);
        }
    }


    public GameAdapter(Context context, List<GamesItem> gamesItems) {
        this.context = context;
        this.gamesItems = gamesItems;
    }

    @Override
    public GameAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game, parent, false);

        return new GameAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GameAdapter.MyViewHolder holder, final int position) {

        final String title = gamesItems.get(position).getTitle();

        // Positions 0, 10, 20 and so on request an ad; position 25 gives 25 % 10 = 5, so its ad
        // view is hidden. Holders are recycled, so the else branch has to hide the view explicitly
        // every time.
        if (position % 10 == 0) {

            AdRequest adRequest = new AdRequest.Builder().build();

            holder.adView_status_item.loadAd(adRequest);
            // The ad view is made visible only from onAdLoaded, after an ad has actually arrived.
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

        holder.tv_title_game_item.setText(title);

        Picasso.get()
                .load(gamesItems.get(position).getImg())
                .into(holder.iv_game_item, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pb_game_item.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pb_game_item.setVisibility(View.GONE);
                        holder.iv_game_item.setImageDrawable(context.getResources().getDrawable(R.mipmap.game));

                    }
                });


        // When tapped, the click reads the URL from the list at this position and passes it to
        // GameActivity under the "url" key.
        holder.card_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("url", gamesItems.get(position).getUrl());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return gamesItems.size();
    }
}
