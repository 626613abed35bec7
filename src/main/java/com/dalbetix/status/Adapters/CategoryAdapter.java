/*
 * Binds a list of CategoryItem objects to RecyclerView rows. Each row shows the category name,
 * rendered as HTML in a font from the assets, and an image loaded with Picasso. The list, context
 * and status type given to the constructor are kept for the adapter's life: onBindViewHolder reads
 * the list by index and getItemCount reads its size. Tapping a row starts StatusActivity with that
 * category's id and name plus the shared status type.
 */
package com.dalbetix.status.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dalbetix.status.Activity.Main.StatusActivity;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {


    /**
     * The list is kept by reference and not copied, so RecyclerView shows changes to it only after
     * the adapter is notified.
     */
    private List<CategoryItem> categoryItems;
    private Context context;
    /**
     * Passed unchanged as the "status_type" extra to every StatusActivity started from this
     * adapter.
     */
    private String status_type;

    /**
     * Finds the four child views once for each inflated row, so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_category_item;
        public ProgressBar pb_category_item;
        public ImageView iv_category_item;
        public TextView tv_category_item;

        public MyViewHolder(View view) {
            super(view);
            ll_category_item = (LinearLayout) view.findViewById(R.id.ll_category_item);
            pb_category_item = (ProgressBar) view.findViewById(R.id.pb_category_item);
            iv_category_item = (ImageView) view.findViewById(R.id.iv_category_item);
            tv_category_item = (TextView) view.findViewById(R.id.tv_category_item);
        }
    }


    public CategoryAdapter(List<CategoryItem> categoryItems, Context context, String status_type) {
        this.categoryItems = categoryItems;
        this.context = context;
        this.status_type = status_type;
    }

    @Override
    public CategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new CategoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.MyViewHolder holder, final int position) {
        final CategoryItem categoryItem = categoryItems.get(position);
        // Html.fromHtml reads markup in the name, so tags or entities in the stored text show as
        // formatted text and not as literal characters.
        holder.tv_category_item.setText(Html.fromHtml(categoryItem.getCategory_name()));
        // The typeface is loaded on every bind from the asset path held in the R.string.fount
        // resource; createFromAsset throws if that asset is missing.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),context.getString(R.string.fount));
        holder.tv_category_item.setTypeface(tf);
        // With no image URL the local emoticon is shown, as after a failed load.
        if(!TextUtils.isEmpty(categoryItem.getCategory_img())){
            Picasso.get()
                    .load(categoryItem.getCategory_img())
                    .into(holder.iv_category_item, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_category_item.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get()
                                    .load(R.mipmap.emoticon)
                                    .into(holder.iv_category_item);
                            holder.pb_category_item.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.get().load(R.mipmap.emoticon).into(holder.iv_category_item);
            holder.pb_category_item.setVisibility(View.GONE);
        }

        holder.ll_category_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StatusActivity gets the category id, category name and status type under these
                // exact keys, so the receiving side must use the same strings.
                Intent intent = new Intent(context, StatusActivity.class);
                intent.putExtra("category_id",categoryItem.getCategory_id());
                intent.putExtra("category_name",categoryItem.getCategory_name());
                intent.putExtra("status_type",status_type);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryItems.size();
    }
}
