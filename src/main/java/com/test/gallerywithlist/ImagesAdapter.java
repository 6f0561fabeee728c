/*
 * Binds the thumbnail strip. Each item is a square CardView of side size that loads thumb plus
 * urlSuffix through Picasso. Its background takes the selected or unselected colour depending on
 * selectedPos, and taps go to the listener with the item's position. The setters return this so
 * they can be chained after construction.
 */
package com.test.gallerywithlist;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    /**
     * Copied from the list given to the constructor, so later changes to that list are not seen.
     */
    private ArrayList<ImagePojo> urls = new ArrayList<>();
    private Context mcontext;
    private int selectedPos;
    /**
     * Filled in the constructor. mcontext must be an Activity, or the cast there throws
     * ClassCastException.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Side length in pixels, truncated to int when used, so 90.6f becomes 90.
     */
    private float size;
    private OnRecyclerViewItemClick itemClickListener;
    private int selectedColor, unselectedColor;
    private int placeholder, errorDrawable;
    private String urlSuffix;

    public ImagesAdapter(Context mcontext, List<ImagePojo> urls, String urlSuffix, float size) {
        this.mcontext = mcontext;
        this.size = size;
        this.urlSuffix = urlSuffix;
        this.urls.clear();
        this.urls.addAll(urls);
        ((Activity) mcontext).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
    }

    public ImagesAdapter setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImagesAdapter setErrorDrawable(int errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    public ImagesAdapter setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        return this;
    }

    public ImagesAdapter setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    /**
     * Stores the index only. The highlight redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public ImagesAdapter setSelected(int pos) {
        this.selectedPos = pos;
        return this;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the square layout params are set explicitly on the next
        // line.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_lay, null);
        view.setLayoutParams(new LinearLayout.LayoutParams((int) size, (int) size));
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // resize fits the thumbnail to size by size, and centerInside keeps its aspect ratio
        // within that square.
        Picasso.with(mcontext)
                .load(urls.get(position).getThumb() +
                        urlSuffix)
                .placeholder(placeholder)
                .error(errorDrawable)
                .centerInside().resize((int) size, (int) size).into(holder.image);
        // The root of image_lay must be a CardView for this cast to hold.
        if (position == selectedPos)
            ((CardView) holder.rootView).setCardBackgroundColor(selectedColor);
        else
            ((CardView) holder.rootView).setCardBackgroundColor(unselectedColor);
        // Replaces the empty listener set in the holder and captures this bind's position.
        // setOnItemClickListener must be called before any thumbnail is tapped, since
        // itemClickListener is used without a check.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * Keeps the card root, used to recolour it, and the ImageView that receives taps.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        private View rootView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            image = (ImageView) itemView.findViewById(R.id.image);
            // Does nothing; onBindViewHolder installs the real listener on every bind.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

}
