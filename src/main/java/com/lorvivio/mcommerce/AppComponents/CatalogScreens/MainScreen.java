/*
 * Routes every request for a screen change through a few entry points: toolbar clicks and account
 * menu rows both end in open(id), while "operation" strings from the launching intent, later
 * intents and local broadcasts end in doOperation. Screens are fragments stacked in content_frame
 * with back-stack entries, over a HomeFragment that has none, so going home means popping the
 * whole stack. State is shared with other screens through Constants: the customer, the badge
 * counts and isAppRunning. The broadcast receiver lives from onCreate to onDestroy, and the badge
 * counts are fetched again on each resume.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.Cart.mCommerceCart;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.CusTreeView.IconTreeItemHolder;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.RightMenu.DividerItemDecoration;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.RightMenu.EditProfileFragment;
import com.lorvivio.mcommerce.AppComponents.Dialogs.ChangePasswordDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.LogOutDialog;
import com.lorvivio.mcommerce.AppComponents.Notification.NotificationFrag;
import com.lorvivio.mcommerce.AppComponents.OrderHistory.OrderDetailsFrag;
import com.lorvivio.mcommerce.AppComponents.Signup_Login.LoginLaunchActivity;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.Category;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.Pojo.PopupItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalog's host: HomeFragment first, the category tree in the left drawer, the account menu in
 * the right drawer, and search, notification and cart icons with badges on the action bar.
 */
public class MainScreen extends BaseActivity implements View.OnClickListener {

    /**
     * Read only when getCallback("drawer") builds the tree, so changes made later show in the
     * drawer only after another "drawer" callback.
     */
    public List<Category> categories = new ArrayList<>();
    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private FrameLayout leftDrawer;
    private View searchLay;
    private EditText txtSearch;
    private TextView txtCartCount, txtNotificationCount, txtCustomerName;
    /**
     * Backs PopupAdapter; showRightMenu clears and refills it each time the account menu opens.
     */
    private List<PopupItem> popupItems = new ArrayList<>();
    private PopupAdapter popupAdapter = new PopupAdapter();
    /**
     * Kept as a field because the dialog's own callback must dismiss it, and an anonymous class
     * cannot read a local that is still being assigned.
     */
    private LogOutDialog logOutDialog;

    // Other screens ask for a counter refresh or the order list with Constants.MAINSCREEN_CALLBACK.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which doOperation ignores.
            doOperation(intent.getStringExtra("operation"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        UIWidgets.changeTitleBar(this, "Home");
        UIWidgets.setMetrics(this);
        // A guest who skipped sign-in gets a blank customer, since every Services call reads it.
        if (Constants.customer == null) {
            Constants.customer = new Customer();
        }
        // Shared product images are written here; the FileProvider's files-path covers it.
        Constants.basePath = getFilesDir().getAbsolutePath() + "/shared/";
        fragmentManager = getSupportFragmentManager();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
        searchLay = findViewById(R.id.searchLay);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        // Any editor action, including the Enter key, runs the search; returning true consumes it
        // so the keyboard's default action does not also run.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });

        // The custom bar view was added without layout params; it spans the bar so the icons sit at
        // its right end.
        View bar = getSupportActionBar().getCustomView();
        bar.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.findViewById(R.id.menuBtn).setVisibility(View.VISIBLE);
        bar.findViewById(R.id.mainIcons).setVisibility(View.VISIBLE);
        // All five share this activity's onClick, which hands the view id to open.
        for (int id : new int[]{R.id.menuBtn, R.id.searchBtn, R.id.notificationBtn, R.id.cartBtn, R.id.accountBtn}) {
            bar.findViewById(id).setOnClickListener(this);
        }
        // These badges live in the bar view, not the activity layout, so they are looked up there
        // and updated by showBadge.
        txtCartCount = (TextView) bar.findViewById(R.id.cartCount);
        txtNotificationCount = (TextView) bar.findViewById(R.id.notificationCount);

        RecyclerView rightMenu = (RecyclerView) findViewById(R.id.rightMenuList);
        rightMenu.setLayoutManager(new LinearLayoutManager(this));
        rightMenu.addItemDecoration(new DividerItemDecoration(this));
        // The list is empty until showRightMenu fills popupItems.
        rightMenu.setAdapter(popupAdapter);

        // After a recreation the fragment manager restores the content fragment itself; adding
        // HomeFragment again would put a second copy under the restored screen.
        if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, new HomeFragment(), "Home").commit();
        }
        // Registered here and removed in onDestroy, so operations are received even while the
        // activity is stopped behind another screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Constants.MAINSCREEN_CALLBACK));
        // A launch can ask for an operation at once; for example, "show_orders" in the starting
        // intent opens the order list over home.
        doOperation(getIntent().getStringExtra("operation"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent later returns this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        doOperation(intent.getStringExtra("operation"));
    }

    /**
     * rightpopup opens the account menu, refresh returns home, open_orders and show_orders show the
     * order list over home, refresh_counter reloads the badges.
     */
    private void doOperation(String operation) {
        // Matching ignores case, and an unknown operation does nothing.
        if (operation == null) {
            return;
        }
        if (operation.equalsIgnoreCase("rightpopup")) {
            showRightMenu();
        } else if (operation.equalsIgnoreCase("refresh")) {
            getCallback("home");
        } else if (operation.equalsIgnoreCase("open_orders") || operation.equalsIgnoreCase("show_orders")) {
            // The pop and the add are queued transactions that run in order, so the order list
            // ends up directly above HomeFragment rather than over whatever was open.
            getCallback("home");
            addFragment(new OrderDetailsFrag(), null);
        } else if (operation.equalsIgnoreCase("refresh_counter")) {
            getCounters();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is true from onStart to onStop, that is, while this screen is visible.
        Constants.isAppRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, for example after the cart activity closes, so the
        // badges follow changes made there.
        getCounters();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constants.isAppRunning = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * add keeps the current fragment beneath the new one, and the back-stack entry lets Back
     * remove it again; a null bundle leaves the fragment without arguments.
     */
    public void addFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void replaceFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        // replace removes every fragment now in content_frame, HomeFragment included, and the
        // back-stack entry puts them back on Back.
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * "home" closes the drawers and pops every fragment above HomeFragment; "drawer" rebuilds the
     * category tree from categories.
     */
    @Override
    public void getCallback(Object value) {
        if (value == null) {
            return;
        }
        if (value.toString().equalsIgnoreCase("home")) {
            closeDrawers();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; HomeFragment was added
            // in onCreate without an entry, so it is what remains.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (value.toString().equalsIgnoreCase("drawer")) {
            TreeNode root = TreeNode.root();
            for (Category category : categories) {
                // Only the top level is typed "header"; buildNode gives every descendant an empty
                // type.
                root.addChild(buildNode(category, "header"));
            }
            AndroidTreeView treeView = new AndroidTreeView(this, root);
            treeView.setDefaultViewHolder(IconTreeItemHolder.class);
            // A parent node only expands; a leaf opens its category's listing.
            treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
                    // hasChildren was set in buildNode from a non-empty child list.
                    if (!item.hasChildren) {
                        closeDrawers();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("category", item.category);
                        bundle.putString("from", "catalog");
                        addFragment(new ProductListingFrag(), bundle);
                    }
                }
            });
            // Clearing first keeps repeated "drawer" callbacks from stacking trees in the drawer.
            leftDrawer.removeAllViews();
            leftDrawer.addView(treeView.getView());
        }
    }

    // The drawers open and close at once, without the slide.
    private void closeDrawers() {
        drawerLayout.closeDrawer(GravityCompat.START, false);
        drawerLayout.closeDrawer(GravityCompat.END, false);
    }

    private TreeNode buildNode(Category category, String type) {
        // Recursion follows the category nesting: for Men > Shirts > Formal, Men is a header node,
        // Shirts a child with hasChildren true, and Formal a leaf that opens a listing.
        TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, category.getCatTitle(), type, category, !category.getChildCategories().isEmpty()));
        for (Category child : category.getChildCategories()) {
            node.addChild(buildNode(child, ""));
        }
        return node;
    }

    /**
     * The backend answers {"cart_count": "n", "notification_count": "n"}; a zero count hides its
     * badge.
     */
    public void getCounters() {
        try {
            new Services().getCounters(this, new ResultCallback() {
                @Override
                public void success(Object data) {
                    try {
                        // A missing key throws before the rest is read: with cart_count present
                        // but notification_count absent, the cart count updates and the
                        // notification count keeps its previous value.
                        JSONObject counters = new JSONObject(data.toString());
                        Constants.CART_COUNT = counters.getString("cart_count");
                        Constants.NOTIFICATION_COUNT = counters.getString("notification_count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse failure, showing whatever Constants held before.
                    showBadge(txtCartCount, Constants.CART_COUNT);
                    showBadge(txtNotificationCount, Constants.NOTIFICATION_COUNT);
                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showBadge(TextView badge, String count) {
        badge.setText(count);
        // For example "0" or "" hides the badge, while "3" shows it.
        badge.setVisibility(count.isEmpty() || count.equals("0") ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the account menu for the current customer and opens it. A guest (no customer id) gets
     * Sign In and the cart only.
     */
    private void showRightMenu() {
        // A customer counts as a guest whenever the id is empty.
        boolean guest = Constants.customer.getCustomer_id().isEmpty();
        txtCustomerName.setText(guest ? "Guest" : Constants.customer.getFirstname() + " " + Constants.customer.getLastname());
        // Each row is identified by its string resource id, which also gives its label and is the
        // value open switches on.
        int[] rows = guest ? new int[]{R.string.menu_sign_in, R.string.menu_cart}
                : new int[]{R.string.menu_profile, R.string.menu_orders, R.string.menu_notifications, R.string.menu_wishlist,
                R.string.menu_cart, R.string.menu_change_password, R.string.menu_logout};
        // Cleared first so opening the menu again does not append a second set of rows.
        popupItems.clear();
        for (int row : rows) {
            popupItems.add(new PopupItem().setRes_id(row).setRes_name(getString(row)));
        }
        popupAdapter.notifyDataSetChanged();
        drawerLayout.openDrawer(GravityCompat.END, false);
    }

    /**
     * Runs a toolbar icon (by view id) or an account menu row (by its string id).
     */
    private void open(int id) {
        // Every action first shuts both drawers, so a row or icon never leaves a drawer over the
        // new screen; menuBtn and accountBtn then open the drawer they need.
        closeDrawers();
        switch (id) {
            case R.id.menuBtn:
                drawerLayout.openDrawer(GravityCompat.START, false);
                break;
            case R.id.searchBtn:
                // The search icon toggles the search bar between shown and hidden.
                searchLay.setVisibility(searchLay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnSearch:
                search();
                break;
            case R.id.accountBtn:
                showRightMenu();
                break;
            case R.string.menu_profile:
                addFragment(new EditProfileFragment(), null);
                break;
            case R.string.menu_orders:
                addFragment(new OrderDetailsFrag(), null);
                break;
            // Case labels mix view ids and string ids, which works because resource ids of
            // different types never share a value; a clash would be a duplicate-case compile
            // error. The icon and the menu row share a case here, as they do for the cart.
            case R.id.notificationBtn:
            case R.string.menu_notifications:
                addFragment(new NotificationFrag(), null);
                break;
            case R.string.menu_wishlist: {
                Bundle bundle = new Bundle();
                // The "from" value selects what ProductListingFrag lists: "wishList" here,
                // "catalog" with a category from the drawer, "search" with a key from search.
                bundle.putString("from", "wishList");
                addFragment(new ProductListingFrag(), bundle);
                break;
            }
            case R.id.cartBtn:
            case R.string.menu_cart:
                startActivity(new Intent(this, mCommerceCart.class));
                break;
            case R.string.menu_change_password:
                new ChangePasswordDialog(this).show();
                break;
            case R.string.menu_logout:
                logOutDialog = new LogOutDialog(this, new Callback() {
                    @Override
                    public void result(Object data) {
                        // Signed out: the saved customer is gone, so the app starts over at login.
                        logOutDialog.dismiss();
                        UIWidgets.LogoutCustomer(MainScreen.this);
                        Constants.customer = null;
                        Intent intent = new Intent(MainScreen.this, LoginLaunchActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the task before login starts, so Back
                        // from the login screen cannot return to the catalog.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                logOutDialog.show();
                break;
            case R.string.menu_sign_in:
                UIWidgets.ShowLoginDialog(this);
                break;
        }
    }

    private void search() {
        // Trimming makes an input of only spaces count as empty, which shows the error instead of
        // searching.
        String key = txtSearch.getText().toString().trim();
        if (key.isEmpty()) {
            txtSearch.setError(getString(R.string.cannot_empty));
            return;
        }
        // The search bar is hidden before the results open over the current screen.
        searchLay.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("from", "search");
        bundle.putString("key", key);
        bundle.putString("catId", "");
        addFragment(new ProductListingFrag(), bundle);
    }

    @Override
    public void onClick(View v) {
        open(v.getId());
    }

    /**
     * Results of requests a fragment started through the activity (no fragment index in the upper
     * bits) go on to the fragment on top; the rest are routed by the fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back shuts an open drawer first and only goes back a screen once both drawers are
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeDrawers();
        } else {
            // FragmentActivity pops the back stack immediately here, so the lookup below already
            // sees the fragment that was beneath.
            super.onBackPressed();
            // The screen back on top catches up with wishlist changes made above it.
            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
            if (fragment instanceof ProductListingFrag) {
                ((ProductListingFrag) fragment).result(null);
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshAsync();
            }
        }
    }

    private class PopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; the
            // root of simple_list_item_1 is a single TextView, which onBindViewHolder casts.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the listener can read it; the listener is set on every bind, so a recycled
            // row opens its current item.
            final PopupItem item = popupItems.get(position);
            ((TextView) holder.itemView).setText(item.getRes_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Menu rows go through the same switch as toolbar icons, with a string id in
                    // place of a view id.
                    open(item.getRes_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows popupItems, so the notifyDataSetChanged after each refill redraws
            // the menu.
            return popupItems.size();
        }
    }
}
