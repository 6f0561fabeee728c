/*
 * Binds a list of Item objects to RecyclerView rows that show a name and an image loaded with
 * Glide, and highlights the selected ones. Although the adapter is generic in T, onBindViewHolder
 * casts each element to Item, so the list must hold Item instances. Row clicks go to the listener
 * given to addItemClickListener, which has to be set before any row is tapped. Each row's width is
 * a fraction of the screen width, read from ARActivity's static displayMetrics.
 */
package com.dorvatec.arlib;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items;
    private Context mContext;
    private OnItemClick onItemClick;
    /**
     * Keeps the most recently created view holder and is overwritten on every onCreateViewHolder
     * call.
     */
    private RecyclerView.ViewHolder holder;

    public RecyclerAdapter(Context mContext, List<T> items) {
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Item item = ((Item) items.get(position));
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.prodName.setText(item.getName());
        // A null or empty image string loads the grey drawable directly instead of asking Glide
        // for a URL.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            // Loads the image as a bitmap resized to a 100dp square in pixels, showing the same
            // grey drawable while loading and on error.
            Glide.with(mContext)
                    .load(item.getImage()).asBitmap().asIs()
                    .override(ARActivity.dpToPx(mContext, 100), ARActivity.dpToPx(mContext, 100))
                    .placeholder(R.drawable.a_gry).error(R.drawable.a_gry)
                    .into(viewHolder.imageView);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.a_gry).placeholder(R.drawable.a_gry).error(R.drawable.a_gry)
                    .into(viewHolder.imageView);
        }
        // Both branches set the backgrounds, so a recycled row never keeps the highlight of the
        // item it showed before.
        if (item.isSelected()) {
            viewHolder.prodName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_bg_selected));
            viewHolder.imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_selected));
        } else {
            viewHolder.prodName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_bg));
            viewHolder.imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_));
        }
        // A new listener is made on each bind and captures this bind's position. It calls
        // onItemClick without a null check.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onClick(position, view);
            }
        });
        // In landscape, five rows fit across the screen (1920 px wide gives 384 px each); in
        // portrait, three fit (1080 px gives 360 px). Rows always fill the parent's height.
        if (ARActivity.displayMetrics.widthPixels > ARActivity.displayMetrics.heightPixels) {
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ARActivity.displayMetrics.widthPixels / 5,
                    RecyclerView.LayoutParams.MATCH_PARENT));
        } else {
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ARActivity.displayMetrics.widthPixels / 3,
                    RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItemClickListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * inner class to hold a reference to each item view of RecyclerView
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView prodName;
        public View mItemView;

        public ViewHolder(View view) {
            super(view);
            // The image and name views are looked up once per holder from recycler_item, so
            // binding does not search the layout again.
            imageView = (ImageView) view.findViewById(R.id.prod_image);
            prodName = (TextView) view.findViewById(R.id.prod_name);
            mItemView = view;
        }
    }
}
