/*
 * Shows a product list that comes from one of three sources, chosen by the "from" argument: the
 * wishlist, a keyword search, or a category listing that can be sorted and filtered. onCreate
 * reads the arguments, and onCreateView builds the views, wires the drawer, buttons and scroll
 * paging, then starts the first load through getProducts. getProducts checks connectivity and
 * hands off to getProductsData, which calls the matching Services method; its callbacks fill the
 * shared lstProducts and update page, totalPages and loading. The filter drawer, the sort dialog
 * and the inner list adapters all read and write the fragment's filters, selectedFilter,
 * selectedValues and sorts fields. The inflater is saved in onCreateView, so the adapters and the
 * dialog only work once the view exists.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.Adapter.RecycleViewAdapter;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.OnItemClickListener;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.Category;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.Pojo.Filter;
import com.lorvivio.mcommerce.Pojo.ProductListing;
import com.lorvivio.mcommerce.Pojo.Sort;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen, and as a Callback whose result()
 * brings loaded items into line with wishlist changes.
 */
public class ProductListingFrag extends Fragment implements View.OnClickListener, Callback {

    /**
     * Set in onAttach and used for the connectivity check, the search request and the
     * serviceability request.
     */
    Context context;
    /**
     * Saved in onCreateView; the filter and sort adapters and SortbyDialog inflate their rows with
     * it, so none of them can draw before the view exists.
     */
    LayoutInflater inflater = null;
    /**
     * Replaced each time changeProductView runs. The network callbacks notify whichever adapter
     * this field holds at the time they finish.
     */
    private RecycleViewAdapter<ProductMini> recycleViewAdapter;
    /**
     * Swapped together with the adapter. The scroll listener reads it to find how far down the
     * list the user is.
     */
    private RecyclerView.LayoutManager layoutManager;


    private DrawerLayout drawerLayout;
    private LinearLayout btnSort, btnFilters, layout_header;
    private ImageButton btnChangeView;
    private RecyclerView prodListing;
    private TextView categoryName;

    Category category;
    /**
     * The filter whose values the right-hand list shows. It starts as an empty Filter until a row
     * in the key list is tapped, and both filter adapters read it.
     */
    private Filter selectedFilter = new Filter();
    /**
     * Maps each filter code to its comma-joined selected values and goes with every category
     * request. An empty object means no filtering.
     */
    private JSONObject selectedFilterStr = new JSONObject();

    LinearLayout networkView;
    ListView lstKeyView, lstValueView;
    private FilterValueadapter valueadapter = new FilterValueadapter();
    private FilterKeyAdapter keyAdapter = new FilterKeyAdapter();
    private Button btnCheckService, btnClearFilter, btnApplyFilter;
    private EditText txtPincode;

    /**
     * Loaded once by intFilters. Later taps on the filter button reuse this list.
     */
    private List<Filter> filters = new ArrayList<>();
    /**
     * Holds the filter selections at the time of the last successful category load. Opening the
     * drawer copies them back into the filters, so checkbox changes that were never loaded are
     * dropped when the drawer reopens.
     */
    private HashMap<String, ArrayList<String>> selectedValues = new HashMap<>();
    private RelativeLayout filterView;
    private List<Sort> sorts = new ArrayList<>();
    private SortAdapter sortAdapter = new SortAdapter();
    /**
     * sortby and order stay null until a sort option is picked. from, catId and searchKeyWord come
     * from the arguments and default to "".
     */
    private String sortby, order, from, catId, searchKeyWord;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        category = getArguments().getParcelable("category");
        from = getArguments().getString("from", "");
        catId = getArguments().getString("catId", "");
        searchKeyWord = getArguments().getString("key", "");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        return initLayout();
    }

    /**
     * Builds the view tree, wires every listener, seeds the sort options and starts loading page
     * 0. Runs once per onCreateView.
     */
    private View initLayout() {
        View view = inflater.inflate(R.layout.frag_prod_listing, null);

        networkView = (LinearLayout) view.findViewById(R.id.view_network_issue);


        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        filterView = (RelativeLayout) view.findViewById(R.id.filterView);

        lstKeyView = view.findViewById(R.id.keyList);
        lstValueView = view.findViewById(R.id.valueList);

        lstValueView.setAdapter(valueadapter);
        lstKeyView.setAdapter(keyAdapter);

        btnClearFilter = view.findViewById(R.id.btnClearFilter);
        btnApplyFilter = view.findViewById(R.id.btnApplyFilter);
        btnClearFilter.setOnClickListener(this);
        btnApplyFilter.setOnClickListener(this);

        // Locked closed so the filter panel can't be swiped open. Only intFilters unlocks it, and
        // closeDrawer and onDrawerClosed lock it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // Each filter gets a fresh list copied from the snapshot, or an empty one if it
                // has no entry. Because the list is a copy, ticking boxes in the drawer leaves the
                // snapshot untouched until a category load succeeds.
                for (Filter filter : filters) {
                    ArrayList<String> selected = new ArrayList<String>();
                    if (selectedValues.containsKey(filter.getCode())) {
                        selected.addAll(selectedValues.get(filter.getCode()));
                    }
                    filter.setSelectedKey(selected);
                }
                // Redraws the value checkboxes so they match the restored selections.
                valueadapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        txtPincode = view.findViewById(R.id.txtPincode);
        categoryName = view.findViewById(R.id.categoryName);
        layout_header = view.findViewById(R.id.layout_header);
        btnSort = view.findViewById(R.id.btnSort);
        btnFilters = view.findViewById(R.id.btnFilters);
        btnChangeView = view.findViewById(R.id.btnChangeView);
        btnCheckService = view.findViewById(R.id.btnCheckService);
        prodListing = view.findViewById(R.id.prodListing);

        // The wishlist and search modes hide layout_header. Only the category mode shows it, and
        // its title comes from the category when one was passed.
        if (from.equalsIgnoreCase("wishList")) {
            categoryName.setText(getString(R.string.wishlist));
            layout_header.setVisibility(View.GONE);
        } else if (from.equalsIgnoreCase("search")) {
            categoryName.setText("Search : '" + searchKeyWord + "'");
            layout_header.setVisibility(View.GONE);
        } else {

            if (category != null)
                categoryName.setText(category.getCatTitle());
            layout_header.setVisibility(View.VISIBLE);
        }

        // Builds the adapter before the first request, so the load callbacks always have an
        // adapter to notify.
        changeProductView();

        prodListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    if (layoutManager instanceof LinearLayoutManager) {
                        pastVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else {
                        pastVisibleItems = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }

                    // The bottom counts as reached when the first visible position plus the number
                    // of visible rows covers every item. Example: first visible 30, 10 visible, 40
                    // in total gives 40 >= 40, so the next page is asked for.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                        // Pages are zero-based, so another page exists while totalPages > page +
                        // 1. Example: with 3 pages, loading stops after page 2. The loading flag
                        // blocks repeat requests while scroll events keep arriving. A search or
                        // category response clears it; a failed one also gives the page back.
                        if (totalPages > (page + 1) && !loading) {
                            loading = true;
                            page++;
                            getProducts();

                        }
                    }
                }
            }
        });


        btnSort.setOnClickListener(this);
        btnFilters.setOnClickListener(this);
        btnChangeView.setOnClickListener(this);
        btnCheckService.setOnClickListener(this);

        // Each option pairs a label with the field and the order that the category request sends
        // as sortby and order.
        sorts.add(new Sort("Name -- A-Z", "name", "asc"));
        sorts.add(new Sort("Name -- Z-A", "name", "desc"));
        sorts.add(new Sort("Price -- Low to High", "price", "asc"));
        sorts.add(new Sort("Price -- High to Low", "price", "desc"));

        sortAdapter.notifyDataSetChanged();

        // First load. page is 0 here, so the response replaces the list instead of adding to it.
        getProducts();
        return view;
    }

    /**
     * Switches between list and grid by building a new adapter and layout manager around the same
     * lstProducts, so items already loaded stay. Old decorations are removed first so that spacing
     * doesn't pile up on each toggle.
     */
    private void changeProductView() {
        while (prodListing.getItemDecorationCount() > 0) prodListing.removeItemDecorationAt(0);
        // changeView false means a single vertical column with zero horizontal spacing.
        if (!changeView) {

            recycleViewAdapter = new RecycleViewAdapter<ProductMini>(getActivity(), lstProducts, "productListingList");
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            prodListing.addItemDecoration(new UIWidgets.HorizontalSpaceItemDecoration(0));

        } else {
            recycleViewAdapter = new RecycleViewAdapter<ProductMini>(getActivity(), lstProducts, "productListingGrid");
            // The grid uses 3 columns on large and xlarge screens and 2 columns otherwise, with 10
            // spacing in both directions.
            if (DeviceInfo.getScreenSize(getActivity()).equalsIgnoreCase("large") || DeviceInfo.getScreenSize(getActivity()).equalsIgnoreCase("xlarge")) {
                layoutManager = new GridLayoutManager(getActivity(), 3);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }

            prodListing.addItemDecoration(new UIWidgets.HorizontalSpaceItemDecoration(10));
            prodListing.addItemDecoration(new UIWidgets.VerticalSpaceItemDecoration(10));

        }

        // The boolean overload does nothing and returns false. The view overload removes the
        // tapped item, but only in wishlist mode and only when pos is inside the list.
        recycleViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemClicked(int pos, Object data) {
                return false;
            }

            @Override
            public void onItemClicked(RecyclerView rv, int pos, View v) {
                if (from.equalsIgnoreCase("wishList")) {
                    if (pos > -1 && pos < lstProducts.size()) {

                        lstProducts.remove(pos);
                        recycleViewAdapter.notifyDataSetChanged();

                    }
                }
            }
        });
        // The adapter is set first and the layout manager second, so the recycler picks up both
        // new objects on each toggle.
        prodListing.setAdapter(recycleViewAdapter);
        prodListing.setLayoutManager(layoutManager);

    }

    /**
     * Entry point for every load, including the first one, scroll paging and the retry button on
     * the network view.
     */
    private void getProducts() {

        if (DeviceInfo.isInternetAvailable(context)) {
            getProductsData(false);
        } else {
            // page <= 0 means the first load. It gets the full-screen network view with a retry. A
            // failure on a later page only shows a toast, so the items already loaded stay
            // visible, and gives the page back so that the next scroll asks for it again.
            if (page <= 0) {

                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, getString(R.string.network_issue), new Callback() {
                    @Override
                    public void result(Object object) {
                        getProducts();
                    }
                });
            } else {
                page--;
                loading = false;
                Toast.makeText(getActivity(), getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Picks the data source from "from". isfilter is true when a sort, filter or clear action
     * wants a fresh result instead of another page added to the current one.
     */
    private void getProductsData(boolean isfilter) {
        try {
            if (from.equalsIgnoreCase("wishList")) {
                // The wishlist isn't paged: each success replaces the whole list. totalPages stays
                // 0, so the scroll listener never asks for more.
                new Services().getWishlist(getActivity(), new ResultCallback() {
                    @Override
                    public void success(Object data) {

                        // Data that isn't a List leaves the items as they were, but the adapter is
                        // still notified.
                        if (data instanceof List) {
                            lstProducts.clear();
                            lstProducts.addAll((Collection<? extends ProductMini>) data);
                        }
                        recycleViewAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        // A failure that arrives after the user has left the screen is dropped.
                        if (!isAdded()) return;

                        UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, getString(R.string.no_wishlist), new Callback() {
                            @Override
                            public void result(Object object) {
                                getProducts();
                            }
                        });


                    }
                });
            } else if (from.equalsIgnoreCase("search")) {
                // The search request sends the keyword, the catId argument and the current page.
                // Filters and sort are not part of it.
                new Services().getSearchProducts(context, searchKeyWord, catId, String.valueOf(page), new ResultCallback() {
                    @Override
                    public void success(Object data) {

                        if (data instanceof ProductListing) {

                            // totalPages from this response controls further paging. Page 0
                            // replaces the list, later pages add to it; for example, page 1's
                            // items go after page 0's.
                            totalPages = ((ProductListing) data).getTotal_pages();

                            if (page <= 0) {
                                lstProducts.clear();
                                lstProducts.addAll(((ProductListing) data).getProduct());
                            } else {
                                lstProducts.addAll(((ProductListing) data).getProduct());
                            }

                            recycleViewAdapter.notifyDataSetChanged();

                            loading = false;
                        }

                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        // As for a category below: dropped once the user has left, else a later page is
                        // given back and the error shown.
                        if (!isAdded()) return;
                        if (page <= 0) {
                            UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, message, new Callback() {
                                @Override
                                public void result(Object object) {
                                    getProducts();
                                }
                            });
                        } else {
                            page--;
                            loading = false;
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (category != null) {

                // Sends the current page, the filter JSON and the sort. sortby and order are still
                // null when no sort has been chosen.
                new Services().getProductListing(getActivity(), category.getCatId(), String.valueOf(page), selectedFilterStr, sortby, order, new ResultCallback() {
                    @Override
                    public void success(Object data) {
                        if (data instanceof ProductListing) {

                            totalPages = ((ProductListing) data).getTotal_pages();
                            // Every caller that reaches this branch with isfilter true has set
                            // page to 0 first, so the list is rebuilt from this response alone.
                            if (isfilter)
                                lstProducts.clear();

                            if (page <= 0) {
                                lstProducts.clear();
                                lstProducts.addAll(((ProductListing) data).getProduct());
                            } else {
                                lstProducts.addAll(((ProductListing) data).getProduct());
                            }

                            recycleViewAdapter.notifyDataSetChanged();

                            loading = false;

                            // A successful load makes the current selections the committed
                            // snapshot that onDrawerOpened restores from.
                            selectedValues.clear();
                            for (Filter filter : filters) {
                                ArrayList<String> selected = new ArrayList<String>();
                                selected.addAll(filter.getSelectedKey());
                                selectedValues.put(filter.getCode(), selected);
                            }
                        }
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        if (!isAdded()) return;

                        if (page <= 0) {
                            UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, getString(R.string.network_issue), new Callback() {
                                @Override
                                public void result(Object object) {
                                    getProducts();
                                }
                            });
                        } else {
                            page--;
                            loading = false;
                            Toast.makeText(getActivity(), getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //screen orientations start

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Updates the shared orientation and metrics in UIWidgets. The list itself is not rebuilt
        // here.
        super.onConfigurationChanged(newConfig);
        UIWidgets.orientation = newConfig.orientation;
        UIWidgets.setMetrics(getActivity());
    }


    // Variable param--------------------------------------
    private int visibleItemCount, totalItemCount, pastVisibleItems, totalPages = 0, page = 0;
    /**
     * changeView true means grid mode. loading is true while a next-page request is in flight.
     */
    private boolean changeView = false, loading = false;
    /**
     * One list shared by every adapter that changeProductView creates. It is always changed in
     * place so the current adapter sees each change.
     */
    private List<ProductMini> lstProducts = new ArrayList<>();

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.btnSort:
                // A new dialog is built on each tap, but it shares sorts and sortAdapter, so the
                // last choice stays ticked.
                SortbyDialog sortbyDialog = new SortbyDialog(getActivity());
                sortbyDialog.show();
                break;
            case R.id.btnChangeView:
                // The icon shows the mode the next tap will switch to: in grid mode it shows the
                // list icon.
                changeView = !changeView;
                if (changeView)
                    btnChangeView.setImageResource(R.drawable.list);
                else
                    btnChangeView.setImageResource(R.drawable.grid);
                changeProductView();
                break;
            case R.id.btnFilters:

                intFilters();
                break;
            case R.id.btnClearFilter:
                // Clearing closes the panel, goes back to page 0, empties every filter's
                // selection, redraws the key list, drops the filter JSON and reloads. The snapshot
                // updates once that load succeeds.
                closeDrawer();
                page = 0;
                for (Filter filter : filters) {
                    filter.getSelectedKey().clear();
                }
                initDrawerLayout();
                selectedFilterStr = new JSONObject();
                getProductsData(true);
                break;
            case R.id.btnApplyFilter:
                closeDrawer();

                page = 0;


                // Each filter code maps to its selected values joined with commas, and a filter
                // with nothing ticked maps to "". Example: a code with "red" and "blue" ticked
                // becomes "red,blue".
                JSONObject jsonObject = new JSONObject();
                try {
                    for (Filter filter : filters) {

                        jsonObject.put(filter.getCode(), TextUtils.join(",", filter.getSelectedKey()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selectedFilterStr = jsonObject;

                getProductsData(true);

                break;
            case R.id.btnCheckService:

                // The pincode only has to be non-blank after trimming; the untrimmed text is what
                // gets sent.
                if (!txtPincode.getText().toString().trim().isEmpty()) {
                    CheckServiceability();
                } else {
                    txtPincode.setError("Please enter pincode!! ");
                }
                break;
        }

    }

    /**
     * Filters need a category. They are fetched at most once; later taps just unlock and reopen
     * the drawer with the cached list.
     */
    private void intFilters() {
        if (category != null) {
            if (filters.isEmpty()) {
                try {
                    new Services().getFilters(getActivity(), category.getCatId(), new ResultCallback() {
                        @Override
                        public void success(Object data) {

                            // On success the list is replaced, the key list is redrawn and wired,
                            // and then the drawer is unlocked and opened.
                            filters.clear();
                            filters.addAll((Collection<? extends Filter>) data);
                            initDrawerLayout();

                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                            drawerLayout.openDrawer(filterView);

                        }

                        @Override
                        public void fail(ErrorCodes errorCode, String message) {
                            // A failed filter request only shows a toast, and the drawer stays
                            // locked.
                            Toast.makeText(getActivity(), getString(R.string.no_filters), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.no_filters), Toast.LENGTH_SHORT).show();
                }
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerLayout.openDrawer(filterView);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_filters), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(filterView);
    }

    /**
     * Locks the drawer again after closing it, so it can't be swiped back open. The clear and
     * apply buttons both go through here.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(filterView);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Redraws the key list and sets its tap handler. Tapping a key makes that filter current and
     * redraws both lists, so the key is highlighted and its values appear on the right.
     */
    private void initDrawerLayout() {

        keyAdapter.notifyDataSetChanged();

        lstKeyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFilter = filters.get(position);

                keyAdapter.notifyDataSetChanged();
                valueadapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void result(Object object) {

        if (from.equalsIgnoreCase("wishList")) {
            getProductsData(true);
        } else {
            for (ProductMini mini : lstProducts) {
                if (Constants.favouriteProducts.containsKey(mini.getId())) {
                    mini.setInwishlist(Constants.favouriteProducts.get(mini.getId()) ? "1" : "0");
                }
            }
            Constants.favouriteProducts.clear();
            recycleViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Draws one checkbox per value of selectedFilter. The check state is read from and written to
     * that filter's selected keys, so the changes stay on the Filter objects until Apply turns
     * them into JSON.
     */
    class FilterValueadapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedFilter.getValues().size();
        }

        @Override
        public Object getItem(int position) {
            return selectedFilter.getValues().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Filter.Value value = selectedFilter.getValues().get(position);
            // A new row is inflated on every call and convertView is not reused, so each checkbox
            // starts with no listener.
            View view = inflater.inflate(R.layout.filter_value_item, null);
            CheckBox valueName = view.findViewById(R.id.valueName);

            // The initial state is set before the listener is attached, so setting it doesn't add
            // or remove any keys.
            if (selectedFilter.getSelectedKey().contains(value.getValue())) {
                valueName.setChecked(true);
            } else {
                valueName.setChecked(false);
            }
            valueName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        // The contains check keeps a value from being added twice when a box is
                        // checked again.
                        if (!selectedFilter.getSelectedKey().contains(value.getValue())) {
                            selectedFilter.addToSelectedKey(value.getValue());
                        }
                    } else {
                        selectedFilter.removeFromSelectedKey(value.getValue());
                    }
                }
            });
            valueName.setText(value.getLabel());

            return view;
        }
    }

    /**
     * Lists the filter names. The row whose code matches selectedFilter, compared without case,
     * gets the page_bg background and textcolor text; the other rows use a textcolor background
     * with white text.
     */
    class FilterKeyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            return filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Filter filter = filters.get(position);
            View view = inflater.inflate(R.layout.filter_key_item, null);
            TextView keyName = view.findViewById(R.id.keyname);
            keyName.setText(filter.getName());
            if (selectedFilter != null && selectedFilter.getCode().equalsIgnoreCase(filter.getCode())) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.page_bg));
                keyName.setTextColor(ContextCompat.getColor(getActivity(), R.color.textcolor));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textcolor));
                keyName.setTextColor(Color.WHITE);
            }
            return view;
        }
    }

    /**
     * A list dialog of the sort options. Picking one sets the sort and reloads the category list
     * from page 0.
     */
    public class SortbyDialog extends Dialog {


        TextView dialog_title;
        View view;
        ListView lstSortby;

        public SortbyDialog(Context context) {
            super(context);
            // The no-title feature is requested before any content is added; addContentView runs
            // at the end of the constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(true);
            view = inflater.inflate(R.layout.sortby_dialog, null);
            dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            lstSortby = view.findViewById(R.id.lstsortby);
            lstSortby.setAdapter(sortAdapter);
            lstSortby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Sort sort = sorts.get(position);

                    // Exactly the options whose name matches the tapped one, compared without
                    // case, end up marked as selected; the rest are unmarked.
                    for (Sort option : sorts) {
                        if (option.getName().equalsIgnoreCase(sort.getName()))
                            option.setSelected(true);
                        else
                            option.setSelected(false);
                    }
                    // The filter JSON is left as it is, so the new sort applies on top of any
                    // active filters. Page 0 and isfilter true make the response replace the list.
                    sortby = sort.getValue();
                    order = sort.getOrder();
                    page = 0;
                    getProductsData(true);
                    dismiss();
                }
            });

            // The content is given a fixed size of 300 by 250 dp.
            addContentView(view, new LinearLayout.LayoutParams(UIWidgets.dpToPx(context, 300), UIWidgets.dpToPx(context, 250)));

        }

    }

    /**
     * Draws each sort label with the item_selected image when that option is marked, and a
     * transparent drawable otherwise.
     */
    class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sorts.size();
        }

        @Override
        public Object getItem(int position) {
            return sorts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Sort sort = sorts.get(position);
            View view = inflater.inflate(R.layout.sortby_item, null);
            TextView name = view.findViewById(R.id.name);
            name.setText(sort.getName());
            if (sort.isSelected()) {
                ((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.item_selected);
            } else {
                ((ImageView) view.findViewById(R.id.image)).setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return view;
        }
    }

    // API's Section --------------------------------------

    private void CheckServiceability() {
        try {
            // The pincode text goes to the service. Both the success data and the failure message
            // are shown in an InfoDialog whose callback does nothing.
            new Services().check_products_servicability(context, txtPincode.getText().toString(), new ResultCallback() {
                @Override
                public void success(Object data) {

                    new InfoDialog(getActivity(), "Info", data.toString(), true, new Callback() {
                        @Override
                        public void result(Object object) {

                        }
                    }).show();

                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {

                    new InfoDialog(getActivity(), "Info", message, true, new Callback() {
                        @Override
                        public void result(Object object) {

                        }
                    }).show();
                }
            });
        } catch (JSONException e) {
            // As with the other requests, a JSONException is only logged, and no dialog is shown.
            e.printStackTrace();
        }
    }

}
