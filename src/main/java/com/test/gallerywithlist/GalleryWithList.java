/*
 * Shows a large image slider with a horizontal strip of thumbnails under it and keeps the two in
 * step. A thumbnail click highlights that thumbnail in the adapter and moves the slider by the
 * offset from prevPos. A slider page change highlights the matching thumbnail and updates prevPos.
 * Slides are added in list order, so slider position i and adapter position i hold the same image.
 * selectedImage follows the current position and is read through getSelectedImage.
 */
package com.test.gallerywithlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class GalleryWithList extends LinearLayout {
    private LayoutInflater mInflater;
    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private ImagesAdapter adapter;
    private SliderLayout sliderLayout;
    /**
     * Private copy of the caller's list, so later changes to the caller's list do not shift
     * positions here.
     */
    private List<ImagePojo> lsturls = new ArrayList<>();
    private ImagePojo selectedImage;
    /**
     * Thumbnails are 0.3 of this on each side, so a size of 300 gives 90-pixel squares.
     */
    private int size;
    private String urlSuffix;

    public GalleryWithList(Context context, List<ImagePojo> lsturls, final String urlSuffix,
                           int selectedColor, int unselectedColor,
                           int size, int placeholder, int errorDrawable, int horizontalSpace) {
        super(context);
        this.context = context;
        this.size = size;
        this.urlSuffix = urlSuffix;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it only joins this layout through addView at the end of the
        // constructor.
        rootView = mInflater.inflate(R.layout.gallerywithlist, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listImages);
        sliderLayout = (SliderLayout) rootView.findViewById(R.id.slider);
        this.lsturls.clear();
        this.lsturls.addAll(lsturls);
        // The first thumbnail starts highlighted, matching prevPos 0 and the initial
        // selectedImage.
        adapter = new ImagesAdapter(context, this.lsturls, urlSuffix, (float) (size * 0.3))
                .setSelected(0).setSelectedColor(selectedColor).setUnselectedColor(unselectedColor)
                .setPlaceholder(placeholder)
                .setErrorDrawable(errorDrawable);
        adapter.setOnItemClickListener(new OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(View view, int pos) {
                adapter.setSelected(pos);
                adapter.notifyDataSetChanged();
                selectedImage = GalleryWithList.this.lsturls.get(pos);
                // The slider moves relative to its own current position rather than jumping to
                // pos.
                int diff = pos - prevPos;
                // A negative diff wraps by the list size, so with 5 images, prevPos 3 and a click
                // on 1, diff is -2 and the slider moves on to position (3 + 3) % 5 = 1.
                sliderLayout.setCurrentPosition((sliderLayout.getCurrentPosition() +
                        (diff < 0 ? diff + GalleryWithList.this.lsturls.size() : diff)) % GalleryWithList.this.lsturls.size(), true);
                // Recorded so the next click's offset is measured from this thumbnail.
                prevPos = pos;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalSpceItemDecorator(horizontalSpace));
        // With an empty list, selectedImage stays null.
        if (this.lsturls.size() > 0)
            selectedImage = this.lsturls.get(0);
        // initSlider reads lsturls, urlSuffix and adapter, so it must run after they are set.
        initSlider();
        addView(rootView);
    }

    /**
     * Last position seen by either a thumbnail click or a slider page change.
     */
    private int prevPos = 0;

    /**
     * Adds one slide per image, then makes slider page changes update the thumbnail highlight and
     * selectedImage.
     */
    private void initSlider() {
        for (ImagePojo image :
                lsturls) {
            TextSliderView textSliderView = new TextSliderView(context);
            textSliderView
                    .image(image.getImage() +
                            urlSuffix)
                    .description("")
                    .setScaleType(BaseSliderView.ScaleType.CenterInside);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The slider position indexes lsturls directly because slides were added in list
                // order.
                selectedImage = GalleryWithList.this.lsturls.get(position);
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
                prevPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns null when the gallery was built from an empty list.
     */
    public ImagePojo getSelectedImage() {
        return selectedImage;
    }
}
