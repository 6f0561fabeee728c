/*
 * Builds the home screen: a banner slider plus one horizontal section for each entry in the
 * home-page JSON, and it also fills the host MainScreen's category drawer. On view creation it
 * renders cached home-page and category JSON from SharedPreferences if both are present, then
 * refreshes both in the background. Otherwise it fetches them directly and shows a network or
 * service error view on failure. designHomePage and designCats render each successful response and
 * write the raw JSON back to preferences, which seeds the cache for the next launch.
 * Pull-to-refresh and the error view's Callback (result) run the fetches again, and all requests
 * share the Context saved in onAttach.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.Adapter.RecycleViewAdapter;
import com.lorvivio.mcommerce.AppComponents.OnItemClickListener;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.Category;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.Pojo.SliderImage;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the swipe layout's refresh listener and as the Callback handed to the network error
 * view.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback {

    private LayoutInflater inflater;
    private LinearLayout parentContainer;
    private LinearLayout networkView;
    private SliderLayout sliderLayout;
    /**
     * Banner entries from the last parsed home page; they are cleared and refilled before the
     * slider is rebuilt.
     */
    private List<SliderImage> sliderImages = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefresh;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The container is used only for layout params; attachToRoot is false, so the returned
        // view is attached by the fragment framework.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_home, container, false);
        parentContainer = (LinearLayout) view.findViewById(R.id.container);
        networkView = (LinearLayout) view.findViewById(R.id.view_network_issue);
        sliderLayout = (SliderLayout) view.findViewById(R.id.slider_layout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        sharedPreferences = getActivity().getSharedPreferences(Constants.SHARED_PREFERNCE_NAME, Context.MODE_PRIVATE);
        // Both cached strings default to empty, so if either is missing the code takes the
        // network-only path.
        String HP = sharedPreferences.getString(Constants.SHARED_PREFERNCE_HP, "");
        String CAT = sharedPreferences.getString(Constants.SHARED_PREFERNCE_CATS, "");
        if (!HP.isEmpty() && !CAT.isEmpty()) {
            // Renders from cache with isFromAsync false, so an unparsable cached page shows the
            // data-not-found view; getData then refreshes both sources.
            designHomePage(HP, false);
            designCats(CAT);
            getData();
        } else {
            // With no cache, the home page comes through the connectivity-checked fetch, which
            // shows error views on failure.
            getHomeCategories();
            getAllCategories();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Expects response.category to be an array of sections, each with type, data and
     * category_name. A missing key throws, and designHomePage catches the exception, so the
     * sections already added stay on screen.
     */
    private void buildView(final JSONObject response) throws Exception {
        // A fresh inflater from the attached context, shadowing the field of the same name.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONArray array = response.getJSONArray("category");
        for (int i = 0; i < array.length(); i++) {
            // Each section gets its own block, which is added to parentContainer only after it is
            // filled.
            LinearLayout homeFragment = (LinearLayout) inflater.inflate(R.layout.home_fragment, parentContainer, false);
            final RecyclerView recyclerView = (RecyclerView) homeFragment.findViewById(R.id.recycler_main);
            final RecyclerView recyclerViewsub = (RecyclerView) homeFragment.findViewById(R.id.recycler_sub);
            TextView catName = (TextView) homeFragment.findViewById(R.id.txt_category_name);
            recyclerView.setHasFixedSize(true);
            // Decorations stack, so each branch below adds a second decoration on top of this
            // zero-spacing one.
            recyclerView.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(0));

            // For product data
            if (array.getJSONObject(i).getString("type").equalsIgnoreCase("product")) {
                List<ProductMini> productMiniList = new ArrayList<>();
                JSONArray dataArray = array.getJSONObject(i).getJSONArray("data");
                if (dataArray.length() > 0) {
                    for (int j = 0; j < dataArray.length(); j++) {
                        productMiniList.add(ProductMini.buildHomeProducts(new ProductMini(), dataArray.getJSONObject(j)));
                    }
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(5));
                recyclerView.setAdapter(new RecycleViewAdapter<ProductMini>(context, productMiniList, "product"));
            } else if (array.getJSONObject(i).getString("type").equalsIgnoreCase("category")) {
                List<Category> categoryList = new ArrayList<>();
                JSONArray dataArray = array.getJSONObject(i).getJSONArray("data");
                if (dataArray.length() > 0) {
                    for (int j = 0; j < dataArray.length(); j++) {
                        categoryList.add(Category.build(new Category(),dataArray.getJSONObject(j)));
                    }
                }
                // With horizontal orientation a span count of 2 means two rows scrolling sideways;
                // for example, six categories fill three columns.
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(0));
                recyclerView.setAdapter(new RecycleViewAdapter<Category>(context, categoryList, "category"));
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(0));
                // The sub list is made visible only in this branch.
                recyclerViewsub.setVisibility(View.VISIBLE);
                final List<Category> categories = new ArrayList<>();
                JSONArray dataArray = array.getJSONObject(i).getJSONArray("data");
                if (dataArray.length() > 0) {
                    for (int j = 0; j < dataArray.length(); j++) {
                        categories.add(Category.buildWithProducts(new Category(), dataArray.getJSONObject(j)));
                    }
                }
                LinearLayoutManager layoutManagersub = new LinearLayoutManager(context);
                layoutManagersub.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerViewsub.setLayoutManager(layoutManagersub);
                recyclerViewsub.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(5));
                if (categories.size() > 0) {
                    // The first category's products are shown at first; with no categories the sub
                    // list gets no adapter.
                    recyclerViewsub.setAdapter(new RecycleViewAdapter<ProductMini>(context, categories.get(0).getProductMinis(), "product"));
                }

                final RecycleViewAdapter adapter = new RecycleViewAdapter<Category>(context, categories, "category_product");
                // Stable ids let findViewHolderForItemId find holders by id when rows are
                // highlighted.
                adapter.setHasStableIds(true);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView parent, int position, View v) {

                    }

                    @Override
                    public boolean onItemClicked(int position, Object object) {
                        // Clicking a category installs a new adapter holding that category's
                        // products instead of updating the existing one.
                        RecycleViewAdapter adapterSub = new RecycleViewAdapter<ProductMini>(context, categories.get(position).getProductMinis(), "product");
                        recyclerViewsub.setAdapter(adapterSub);
                        // Highlight the selected category and reset the others
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            long id = adapter.getItemId(i);
                            RecycleViewAdapter.CategoryViewHolder holder = (RecycleViewAdapter.CategoryViewHolder) recyclerView.findViewHolderForItemId(id);
                            if (holder != null) {
                                if (i != position) {
                                    holder.page_bg.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.page_bg));
                                } else {
                                    holder.page_bg.setBackgroundColor(Color.WHITE);
                                }
                            }
                        }
                        return false;
                    }
                });
                recyclerView.setAdapter(adapter);

                // Highlights the first category right after the adapter is set. If no holder is
                // laid out yet for that id, nothing is colored.
                long firstId = adapter.getItemId(0);
                RecycleViewAdapter.CategoryViewHolder firstHolder = (RecycleViewAdapter.CategoryViewHolder) recyclerView.findViewHolderForItemId(firstId);
                if (firstHolder != null) {
                    firstHolder.page_bg.setBackgroundColor(Color.WHITE);
                }
            }
            // The title is set last, so a section without category_name throws after its lists are
            // built and is never added.
            catName.setText(array.getJSONObject(i).getString("category_name"));
            parentContainer.addView(homeFragment);
        }
    }

    //For slider view
    private void SliderLayoutImages() {
        // One listener serves every slide. It reads the link stored in the slide's bundle and
        // opens it with an ACTION_VIEW intent, swallowing any exception such as a missing link or
        // no app to handle it.
        BaseSliderView.OnSliderClickListener onClickListener = new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView sliderView) {
                if (sliderView != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sliderView.getBundle().getString("link")));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        };
        for (int index = 0; index < sliderImages.size(); index++) {
            SliderImage sliderImage = sliderImages.get(index);
            // Spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg"; the same string also
            // serves as the slide's description.
            String imagePath = sliderImages.get(index).getImageUrl().replaceAll(" ", "%20");
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(imagePath)
                    .image(imagePath)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .bundle(new Bundle())
                    .setOnSliderClickListener(onClickListener);
            textSliderView.getBundle().putString("link", sliderImage.getLink());
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(2000);
        // After a 1000 ms delay the slides change every 2000 ms; the true flag lets cycling resume
        // after the user touches the slider.
        sliderLayout.startAutoCycle(1000, 2000, true);
    }

    //For home page data
    private void getHomeCategories() {
        // Offline, the network error view is shown and no request is made.
        if (DeviceInfo.isInternetAvailable(getActivity())) {
            try {
                new Services().getHomeCategories(context, new ResultCallback() {
                    @Override
                    public void success(Object object) {
                        designHomePage(object, false);
                    }

                    @Override
                    public void fail(ErrorCodes errorCodes, String message) {
                        swipeRefresh.setRefreshing(false);
                        // The fragment is passed as the Callback, and its result method fetches
                        // both sources again.
                        UIWidgets.showNetworkView(networkView, true, R.drawable.service_error, message, HomeFragment.this);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            UIWidgets.showNetworkView(networkView, true, R.drawable.network_error, getString(R.string.network_issue), this);
        }
    }

    /**
     * Background refresh: successes render with isFromAsync true, so parse failures stay silent,
     * and failures only stop the spinner, leaving the current content.
     */
    private void getAsyncHomeCategories() {
        try {
            new Services().getAsyncHomeCategories(context, new ResultCallback() {
                @Override
                public void success(Object object) {
                    designHomePage(object, true);
                }

                @Override
                public void fail(ErrorCodes errorCodes, String message) {
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // for left side drawer data
    private void getAllCategories() {
        try {
            // Failures are ignored, so the drawer keeps whatever categories it already has.
            new Services().getCategories(context, new ResultCallback() {
                @Override
                public void success(Object object) {
                    designCats(object);
                }

                @Override
                public void fail(ErrorCodes errorCodes, String message) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void designHomePage(Object object, boolean isFromAsync) {
        // Old sections are removed before parsing, so a failed parse leaves only the sections
        // built before the error.
        parentContainer.removeAllViews();
        try {
            JSONObject response = new JSONObject(object.toString());
            buildView(response);
            // Banners are replaced only when the new array is non-empty; an empty bannerimage
            // array keeps the previous slides.
            JSONArray slideImages = response.getJSONArray("bannerimage");
            if (slideImages.length() > 0) {
                sliderImages.clear();
                sliderLayout.removeAllSliders();
                for (int index = 0; index < slideImages.length(); index++) {
                    sliderImages.add(SliderImage.build(new SliderImage(), slideImages.getJSONObject(index)));
                }
                SliderLayoutImages();
            }
            // The raw response is cached only after the sections and banners parse, and that cache
            // is what onCreateView reads on the next launch.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(Constants.SHARED_PREFERNCE_HP, object.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isFromAsync) {
                UIWidgets.showNetworkView(networkView, true, R.drawable.service_error, getString(R.string.data_not_found), HomeFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromAsync) {
                UIWidgets.showNetworkView(networkView, true, R.drawable.service_error, getString(R.string.data_not_found), HomeFragment.this);
            }
        }
        // Reached after success and after a caught failure, so the refresh spinner is turned off
        // either way.
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Parses a top-level JSON array of categories into the host activity's list. A parse error
     * keeps the categories read before it, and the raw string is still cached.
     */
    public void designCats(Object object) {
        List<Category> categories = new ArrayList<>();
        try {
            JSONArray catArray = new JSONArray(object.toString());
            for (int i = 0; i < catArray.length(); i++) {
                JSONObject subCatObj = catArray.getJSONObject(i);
                categories.add(new Category().setCatId(subCatObj.getString("id")).setCatTitle(subCatObj.getString("name"))
                        .setCategoryImage(subCatObj.getString("image")).setChildCategories(getTree(subCatObj)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The host must be a MainScreen or the cast throws. Its list is replaced in place, and
        // then the drawer is notified with the "drawer" key.
        MainScreen mainActivity = (MainScreen) getActivity();
        mainActivity.categories.clear();
        mainActivity.categories.addAll(categories);
        ((BaseActivity) getActivity()).getCallback("drawer");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.SHARED_PREFERNCE_CATS, object.toString());
        editor.commit();
    }

    /**
     * Builds children recursively from each object's optional categories array; a node without
     * that array becomes a leaf. For example, A whose array holds B, with B having none, gives
     * A→[B→[]].
     */
    private List<Category> getTree(JSONObject objJson) throws JSONException {
        List<Category> catTree = new ArrayList<>();
        JSONArray SUBCAT = objJson.optJSONArray("categories");
        if (SUBCAT != null) {
            for (int j = 0; j < SUBCAT.length(); j++) {
                JSONObject subCatObj = SUBCAT.getJSONObject(j);
                catTree.add(new Category().setCatId(subCatObj.getString("id")).setCatTitle(subCatObj.getString("name")).setCategoryImage(subCatObj.getString("image")).setChildCategories(getTree(subCatObj)));
            }
        }
        return catTree;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the background fetches, which keep the current content if they
        // fail.
        getData();
    }

    /**
     * Refreshes only the home page and leaves the category drawer as it is.
     */
    public void refreshAsync() {
        getAsyncHomeCategories();
    }

    public void getData() {
        getAsyncHomeCategories();
        getAllCategories();
    }

    @Override
    public void result(Object object) {
        getHomeCategories();
        getAllCategories();
    }
}
