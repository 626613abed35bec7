/*
 * Binds NotificationItem entries to card rows that show the message text and its date, with a
 * banner ad slot on every tenth position. Tapping a card opens SingleStatusActivity and passes the
 * notification's call id as "status_id". Every binding shares the list and context given to the
 * constructor.
 */
package com.dalbetix.status.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalbetix.status.Activity.Main.SingleStatusActivity;
import com.dalbetix.status.Items.NotificationItem;
import com.dalbetix.status.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {


    /**
     * Kept by reference; onBindViewHolder and getItemCount both read it directly.
     */
    private List<NotificationItem> notificationItems;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView card_notification;
        public TextView tv_msg_notification;
        public TextView tv_date_notification;
        /**
         * Hidden for every position not divisible by ten; for the rest it is shown only once an ad
         * loads.
         */
        public AdView adView_status_item;

        public MyViewHolder(View view) {
            super(view);
            card_notification = (CardView) view.findViewById(R.id.card_notification);
            tv_msg_notification = (TextView) view.findViewById(R.id.tv_msg_notification);
            tv_date_notification = (TextView) view.findViewById(R.id.tv_date_notification);
            adView_status_item = (AdView) view.findViewById(R.id.adView_status_item);
        }
    }


    public NotificationAdapter(List<NotificationItem> notificationItems, Context context) {
        this.notificationItems = notificationItems;
        this.context = context;
    }

    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.MyViewHolder holder, final int position) {
        // Captured as final so the click listener below uses this exact item, not whatever sits at
        // the position later.
        final NotificationItem notificationItem = notificationItems.get(position);

        // Position 0, 10, 20 and so on request an ad; position 7 gives 7 % 10 = 7, so the view is
        // set GONE, which also hides an ad view left visible by a recycled row.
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
        holder.tv_msg_notification.setText(notificationItem.getNotification_text());
        holder.tv_date_notification.setText(notificationItem.getDate());

        holder.card_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification's call id is sent under the "status_id" key.
                Intent intent = new Intent(context, SingleStatusActivity.class);
                intent.putExtra("status_id", notificationItem.getCall_id());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationItems.size();
    }
}
