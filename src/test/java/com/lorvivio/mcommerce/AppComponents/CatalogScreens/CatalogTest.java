/*
 * Exercises the catalog screens of MainScreen end to end under Robolectric against the in-process
 * backend. It covers home sections and banners, the category drawer, listings with paging, filter
 * and sort, search, wishlist, cart, pincode checks, product detail, reviews, share, full-screen
 * image, video and brochure links, and the AR bus. Most tests begin with home, fans or detail,
 * which sign in, start the app and wait for the screen; the running activity is kept in m and the
 * customer in me. Views are found by walking the tree with all, texts and named, and the fragment
 * in content_frame counts as the screen on top. failing swaps the backend's ServiceR handler for
 * one that answers every call with an error, and restores the normal one afterwards.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvatec.arlib.ARActivity;
import com.dorvatec.arlib.BusEvents.Request;
import com.dorvatec.arlib.BusEvents.Response;
import com.dorvatec.arlib.Item;
import com.lorvivio.mcommerce.AppComponents.Cart.mCommerceCart;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail.FullScreenImageActivity;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home page, banners, category drawer, listings, filter, sort, search, wishlist, cart, pincode,
 * product detail, reviews, share, full-screen image, video and brochure. A tall phone, so that a page of
 * listing rows is drawn at once.
 */
@Config(qualifiers = "h1800dp")
public class CatalogTest extends JobTest {
    /**
     * The main activity under test. It is replaced when a test restarts the app, so the helpers
     * read it on each call.
     */
    MainScreen m;
    /**
     * The customer that home signs in; its email keys the backend's wishlist and cart maps.
     */
    BackendServer.Customer me;

    @Test
    public void homeShowsSectionsAndBannersRefreshesOnPullAndDrawsFromCacheOnNextStart() throws Exception {
        home();
        for (int i = 0; i < 3; i++)
            assertEquals(Arrays.asList("Best Sellers", "Shop by Category", "Top Picks").get(i), text(((ViewGroup) sections().getChildAt(i)).getChildAt(0)));
        assertTrue(texts(sections(), R.id.txt_product_name).containsAll(Arrays.asList("Breeze Ceiling Fan 1200mm White", "Glow LED Bulb 9W")));
        // One dot per slide, so two banners.
        assertEquals(2, dots());
        assertEquals(R.drawable.fav_off, heart(1));
        backend.wishlists.get(me.email).add("LED-9W");
        // The refresh listener is read from the layout's private field and called directly, in
        // place of a pull gesture. The LED bulb just added to the wishlist must then show its
        // heart filled.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) m.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        waitFor(() -> heart(1) == R.drawable.fav_on);
        assertEquals(2, dots());
        // Next start: the cached page shows before any answer is taken in, then the background
        // refresh replaces it.
        backend.wishlists.get(me.email).clear();
        // The launch intent starts the splash screen. Idling the main looper for three seconds
        // lets it start MainScreen, whose intent is then taken to build the next activity.
        Activity splash = start(m.getPackageManager().getLaunchIntentForPackage(m.getPackageName()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivityController<MainScreen> next = Robolectric.buildActivity(MainScreen.class, shadowOf(splash).getNextStartedActivity());
        // Created and started but not yet resumed: the three sections already show, so they come
        // from the cache.
        m = next.create().start().get();
        assertEquals(3, sections().getChildCount());
        // Resuming sets off the background refresh. The wishlist was emptied before the restart,
        // so the heart must turn back off.
        next.resume().visible();
        waitFor(() -> heart(1) == R.drawable.fav_off);
        assertEquals(2, dots());
    }

    @Test
    public void aBannerTapOpensItsLink() {
        home();
        // Each slide carries a TextView whose text ends with the image name. Tapping the LED
        // banner opens its link with ACTION_VIEW.
        tap(all(m.findViewById(R.id.slider_layout), v -> v instanceof TextView && text(v).endsWith("banner-led.png")).get(0));
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.base + "html/aboutus.html", view.getDataString());
    }

    @Test
    public void aLeafOfTheCategoryDrawerOpensItsListing() {
        home();
        click(m.getSupportActionBar().getCustomView(), R.id.menuBtn);
        // Fans is a parent row that opens to show its children; Ceiling Fans is a leaf and opens
        // the listing.
        tap(named(m.findViewById(R.id.left_drawer), "Fans"));
        tap(named(m.findViewById(R.id.left_drawer), "Ceiling Fans"));
        waitFor(() -> rows().size() == 3);
        assertEquals("Ceiling Fans", text(top(), R.id.categoryName));
        assertEquals(Arrays.asList("Breeze Ceiling Fan 1200mm White", "Breeze Ceiling Fan 1200mm Brown", "Breeze Ceiling Fan 900mm White"), rows());
    }

    @Test
    @Config(qualifiers = "h470dp") // a page runs past the screen's end
    public void aListingPagesOnScrollAndTogglesBetweenListAndGrid() {
        fans();
        // On the short screen the first page of three rows overruns the view. Scrolling far down
        // asks for the next page, which brings the count from 3 to 4.
        RecyclerView list = (RecyclerView) top().findViewById(R.id.prodListing);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Three toggles starting from the list end in a grid. The item count stays 4, and a fourth
        // toggle back to the list leaves the decoration count as it was, so toggling does not pile
        // up decorations.
        int spacing = list.getItemDecorationCount();
        click(top(), R.id.btnChangeView);
        click(top(), R.id.btnChangeView);
        click(top(), R.id.btnChangeView);
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        assertEquals(4, list.getAdapter().getItemCount());
        click(top(), R.id.btnChangeView);
        assertEquals(spacing, list.getItemDecorationCount());
    }

    @Test
    public void aFilterNarrowsTheListing() {
        fans();
        click(top(), R.id.btnFilters);
        ListView keys = (ListView) top().findViewById(R.id.keyList);
        // The Fans category offers two filter keys. The first one's values include Brown, and
        // applying it leaves a single row.
        waitFor(() -> keys.getCount() == 2);
        keys.performItemClick(null, 0, 0);
        idle();
        tap(named(top().findViewById(R.id.valueList), "Brown"));
        click(top(), R.id.btnApplyFilter);
        waitFor(() -> rows().size() == 1);
        assertEquals("Breeze Ceiling Fan 1200mm Brown", rows().get(0));
    }

    @Test
    public void aSortReordersTheListing() {
        fans();
        click(top(), R.id.btnSort);
        ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstsortby);
        // The sorted list is fetched again, so its first page can hold the table fan, which the
        // unsorted first page did not.
        sorts.performItemClick(null, 2, 2);
        waitFor(() -> rows().size() == 3 && rows().get(0).startsWith("Gust"));
        assertEquals(Arrays.asList("Gust Table Fan 400mm", "Breeze Ceiling Fan 900mm White", "Breeze Ceiling Fan 1200mm White"), rows());
    }

    @Test
    public void theSearchBoxListsMatchingProducts() {
        home();
        click(m.getSupportActionBar().getCustomView(), R.id.searchBtn);
        type(root(m), R.id.txtSearch, "glow");
        click(root(m), R.id.btnSearch);
        waitFor(() -> rows().size() == 2);
        // The header shows the query in quotes after Search.
        assertEquals("Search : 'glow'", text(top(), R.id.categoryName));
        assertEquals(Arrays.asList("Glow LED Bulb 9W", "Glow LED Bulb 12W"), rows());
    }

    @Test
    public void theHeartAddsAndRemovesWishlistItemsOnHomeListingAndDetail() {
        home();
        // The first heart on home belongs to the 1200mm white fan, the only SKU then in the
        // wishlist.
        tap(all(sections(), v -> v.getId() == R.id.img_fav).get(0));
        assertEquals(m.getString(R.string.added_wishlist), info());
        assertEquals(Arrays.asList("FAN-CL-1200-WH"), new ArrayList<>(backend.wishlists.get(me.email)));
        // The listing shows the product as wishlisted; its heart takes it out again.
        tap(named(sections(), "Fans"));
        waitFor(() -> rows().size() == 3);
        // The same fan is the first listing row and shows as wishlisted, so its heart removes it.
        tap(all(top(), v -> v.getId() == R.id.img_fav).get(0));
        assertEquals(m.getString(R.string.remove_wishlist), info());
        assertTrue(backend.wishlists.get(me.email).isEmpty());
        tap(named(top(), "Breeze Ceiling Fan 1200mm Brown"));
        waitFor(() -> text(top(), R.id.product_title).endsWith("Brown"));
        click(top(), R.id.product_isFav);
        assertEquals(m.getString(R.string.added_wishlist), info());
        assertTrue(backend.wishlists.get(me.email).contains("FAN-CL-1200-BR"));
        // Back on the listing and then home, each shows the hearts as they now are.
        m.onBackPressed();
        // The second listing row is the brown fan, just added from its detail. Its heart turns on
        // once the listing is back.
        waitFor(() -> shown(all(top(), v -> v.getId() == R.id.img_fav).get(1)) == R.drawable.fav_on);
        m.onBackPressed();
        // The home page's first heart turns off again, since the white fan was removed on the
        // listing.
        waitFor(() -> heart(0) == R.drawable.fav_off);
    }

    @Test
    public void theWishlistScreenListsTheWishlistAndTheHeartDropsARow() {
        home();
        backend.wishlists.get(me.email).addAll(Arrays.asList("LED-9W", "WH-15L"));
        click(m.getSupportActionBar().getCustomView(), R.id.accountBtn);
        tap(named(m.findViewById(R.id.rightMenuList), m.getString(R.string.menu_wishlist)));
        // Rows follow the order of the backend's wishlist.
        waitFor(() -> rows().size() == 2);
        assertEquals(m.getString(R.string.wishlist), text(top(), R.id.categoryName));
        assertEquals(Arrays.asList("Glow LED Bulb 9W", "Aqua Storage Water Heater 15L"), rows());
        tap(all(top(), v -> v.getId() == R.id.img_fav).get(0));
        assertEquals(m.getString(R.string.remove_wishlist), info());
        // The heart on the first row removes that product and drops its row, leaving only the
        // water heater.
        waitFor(() -> rows().size() == 1);
        assertEquals(Arrays.asList("WH-15L"), new ArrayList<>(backend.wishlists.get(me.email)));
    }

    @Test
    public void addToCartFromHomeListingAndDetailRefreshesTheCartBadge() {
        home();
        TextView badge = (TextView) m.getSupportActionBar().getCustomView().findViewById(R.id.cartCount);
        // The second add-to-cart button on home belongs to the LED bulb, which becomes the first
        // cart line.
        tap(all(sections(), v -> v.getId() == R.id.txt_add_to_cart).get(1));
        assertEquals(m.getString(R.string.item_added), info());
        waitFor(() -> "1".equals(text(badge)));
        tap(named(sections(), "Fans"));
        waitFor(() -> rows().size() == 3);
        tap(all(top(), v -> v.getId() == R.id.btnAddCart).get(0));
        assertEquals(m.getString(R.string.item_added), info());
        waitFor(() -> "2".equals(text(badge)));
        tap(named(top(), "Breeze Ceiling Fan 1200mm White"));
        waitFor(() -> text(top(), R.id.product_title).endsWith("1200mm White"));
        // One from the listing plus the detail's quantity of 2 (1 raised once) gives one line of
        // quantity 3 for the white fan. So the cart holds two lines.
        click(top(), R.id.btninc_qty);
        click(top(), R.id.btnAddCart);
        assertEquals(m.getString(R.string.item_added), info());
        assertEquals(View.VISIBLE, badge.getVisibility());
        List<BackendServer.CartLine> cart = backend.carts.get(me.email);
        assertEquals(2, cart.size());
        assertEquals("LED-9W", cart.get(0).product.sku);
        assertEquals(3, cart.get(1).qty);
        // Once added, the same button opens the cart instead of adding again.
        click(top(), R.id.btnAddCart);
        mCommerceCart screen = next(m);
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.cart_item_container)).getChildCount() == 2);
        assertEquals(3, cart.get(1).qty);
    }

    @Test
    public void pincodeServiceabilityOnListingAndDetail() {
        fans();
        type(top(), R.id.txtPincode, "400001");
        click(top(), R.id.btnCheckService);
        // On a listing, the pincode answer comes as an info dialog. On the detail it is written
        // into a text view.
        assertEquals("Delivery to Mumbai, Maharashtra in 3 days", info());
        tap(named(top(), "Breeze Ceiling Fan 1200mm White"));
        waitFor(() -> text(top(), R.id.product_title).endsWith("1200mm White"));
        type(top(), R.id.cart_pincode, "110001");
        click(top(), R.id.btn_pincode);
        waitFor(() -> text(top(), R.id.pincode_servicablity_availablity).equals("Delivery to New Delhi, Delhi in 2 days"));
    }

    @Test
    public void offlineTheHomePageSaysSoAndItsRetryLoadsItOnceOnline() {
        signedIn();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The default network is inactive from the start, so the home page shows the network issue
        // view. Retrying after the network is back loads the three sections and hides that view.
        network.setDefaultNetworkActive(false);
        m = startApp();
        View error = m.findViewById(R.id.view_network_issue);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(m.getString(R.string.network_issue), text(error, R.id.disconnected_text));
        network.setDefaultNetworkActive(true);
        click(error, R.id.disconnected_btn);
        waitFor(() -> sections().getChildCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void anEmptyWishlistSaysSo() {
        home();
        click(m.getSupportActionBar().getCustomView(), R.id.accountBtn);
        tap(named(m.findViewById(R.id.rightMenuList), m.getString(R.string.menu_wishlist)));
        // An empty wishlist reuses the network issue view, with the no_wishlist text.
        waitFor(() -> top().findViewById(R.id.view_network_issue).getVisibility() == View.VISIBLE);
        assertEquals(m.getString(R.string.no_wishlist), text(top(), R.id.disconnected_text));
    }

    @Test
    public void aFilterKeepsTheSortAndClearingItBringsBackTheWholeCategory() {
        fans();
        // Sort position 3 puts the brown fan first. The White filter then keeps this sort, and
        // clearing the filter returns the whole category with the brown fan first again.
        click(top(), R.id.btnSort);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstsortby)).performItemClick(null, 3, 3);
        waitFor(() -> rows().get(0).endsWith("Brown"));
        click(top(), R.id.btnFilters);
        ListView keys = (ListView) top().findViewById(R.id.keyList);
        waitFor(() -> keys.getCount() == 2);
        keys.performItemClick(null, 0, 0);
        idle();
        tap(named(top().findViewById(R.id.valueList), "White"));
        click(top(), R.id.btnApplyFilter);
        waitFor(() -> rows().size() == 3 && !rows().get(0).endsWith("Brown"));
        assertEquals(Arrays.asList("Breeze Ceiling Fan 1200mm White", "Breeze Ceiling Fan 900mm White", "Gust Table Fan 400mm"), rows());
        click(top(), R.id.btnFilters);
        click(top(), R.id.btnClearFilter);
        waitFor(() -> rows().get(0).endsWith("Brown"));
        assertEquals(Arrays.asList("Breeze Ceiling Fan 1200mm Brown", "Breeze Ceiling Fan 1200mm White", "Breeze Ceiling Fan 900mm White"), rows());
    }

    @Test
    public void emptyOrUnservedInputsAndShortStockAreRefused() {
        home();
        click(m.getSupportActionBar().getCustomView(), R.id.searchBtn);
        // An empty query only sets an error on the box; no fragment is pushed, so the back stack
        // stays empty.
        click(root(m), R.id.btnSearch);
        assertEquals(m.getString(R.string.cannot_empty), String.valueOf(((TextView) m.findViewById(R.id.txtSearch)).getError()));
        assertEquals(0, m.getSupportFragmentManager().getBackStackEntryCount());
        tap(named(sections(), "Water Heaters"));
        waitFor(() -> rows().size() == 1);
        click(top(), R.id.btnCheckService);
        // An empty pincode sets this exact error text, trailing space included.
        assertEquals("Please enter pincode!! ", String.valueOf(((TextView) top().findViewById(R.id.txtPincode)).getError()));
        type(top(), R.id.txtPincode, "700001");
        click(top(), R.id.btnCheckService);
        assertEquals("Sorry, we do not deliver to Kolkata yet", info());
        tap(named(top(), "Aqua Storage Water Heater 15L"));
        waitFor(() -> text(top(), R.id.product_title).startsWith("Aqua"));
        // Three raises take the quantity from 1 to 4, more than the 3 in stock. The pincode check
        // then refuses and leaves the availability text empty.
        for (int i = 0; i < 3; i++) click(top(), R.id.btninc_qty);
        type(top(), R.id.cart_pincode, "400001");
        click(top(), R.id.btn_pincode);
        assertEquals("Only 3 of Aqua Storage Water Heater 15L available", info());
        assertEquals("", text(top(), R.id.pincode_servicablity_availablity));
    }

    @Test
    public void productDetailShowsGalleryPropertiesVariantsManufacturerRowsAndQuantity() {
        detail("Breeze Ceiling Fan 1200mm White");
        View d = top();
        assertEquals("FAN-CL-1200-WH", text(d, R.id.product_sku));
        // Prices show the rupee sign with thousands grouping.
        assertEquals("₹2,799", text(d, R.id.product_special_price));
        assertEquals("₹3,200", text(d, R.id.prod_price));
        assertEquals("Energy efficient ceiling fan with high air delivery.", text(d, R.id.product_subtitle));
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.listImages)).getAdapter().getItemCount());
        // The section tabs show, and tapping Specifications shows that section's properties in
        // order.
        assertEquals(Arrays.asList("Quick Features", "Specifications", "Gallery"), texts(d, R.id.txtTitle));
        tap(named(d, "Specifications"));
        assertEquals(Arrays.asList("Power", "Voltage", "Blades"), texts(d.findViewById(R.id.propertyContainer), R.id.property_heading));
        assertEquals(new HashSet<>(Arrays.asList("Manufacturer", "Country of Origin", "MRP (incl. of all taxes)")), new HashSet<>(texts(d.findViewById(R.id.manufactureLay), R.id.key)));
        // Up, up, down gives 2. Two more downs give 1, not 0, so the quantity does not drop below
        // 1.
        for (int id : new int[]{R.id.btninc_qty, R.id.btninc_qty, R.id.btndec_qty}) click(d, id);
        assertEquals("2", text(d, R.id.txtQty));
        for (int id : new int[]{R.id.btndec_qty, R.id.btndec_qty}) click(d, id);
        assertEquals("1", text(d, R.id.txtQty));
        // Variants list the other SKUs, and tapping one opens its detail.
        assertEquals(Arrays.asList("FAN-CL-1200-BR", "FAN-CL-900-WH"), texts(d.findViewById(R.id.variantContainer), R.id.prodSKU));
        tap(named(d.findViewById(R.id.variantContainer), "FAN-CL-900-WH"));
        waitFor(() -> text(top(), R.id.product_title).equals("Breeze Ceiling Fan 900mm White"));
    }

    @Test
    public void theRatingOpensTheReviewsWithTheirSummary() {
        detail("Breeze Ceiling Fan 1200mm White");
        click(top(), R.id.ratingLay);
        waitFor(() -> !text(top(), R.id.txtRatings).isEmpty());
        View r = top();
        // Two reviews, one of 5 stars and one of 4, average to 4.5. One user each makes the 4-star
        // bar 50, that is 1 of 2.
        assertEquals("4.5 / 5", text(r, R.id.txtRatings));
        assertEquals("1 Users", text(r, R.id.user_5));
        assertEquals("1 Users", text(r, R.id.user_4));
        assertEquals("0 Users", text(r, R.id.user_1));
        assertEquals(50, ((ProgressBar) r.findViewById(R.id.progress_star_4)).getProgress());
        assertEquals(Arrays.asList("Easy to install.", "Good air delivery, silent at night."), texts(r, R.id.review_desp));
    }

    @Test
    public void aSignedInCustomerWritesAReview() {
        detail("Glow LED Bulb 9W");
        click(top(), R.id.ratingLay);
        waitFor(() -> !text(top(), R.id.txtRatings).isEmpty());
        click(top(), R.id.btnwrite_review);
        View form = dialog().getWindow().getDecorView();
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(5);
        type(form, R.id.title, "Very bright");
        type(form, R.id.edit_review, "Lights the whole room.");
        click(form, R.id.submit_review);
        waitFor(() -> "Review Submiited".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.Review review = backend.reviews.get(0);
        // The review's name is the signed-in customer's first and last name.
        assertEquals(Arrays.asList("LED-9W", "Very bright", "Lights the whole room.", me.firstname + " " + me.lastname),
                Arrays.asList(review.sku, review.title, review.detail, review.name));
        assertEquals(5, review.star, 0);
    }

    @Test
    public void aReviewNeedsATitleAndTextAndCountsNoStarsAsOne() {
        detail("Glow LED Bulb 9W");
        click(top(), R.id.ratingLay);
        waitFor(() -> !text(top(), R.id.txtRatings).isEmpty());
        click(top(), R.id.btnwrite_review);
        View form = dialog().getWindow().getDecorView();
        // The form checks the title first and then the text, and nothing reaches the backend while
        // either is empty.
        int before = backend.reviews.size();
        click(form, R.id.submit_review);
        assertEquals(m.getString(R.string.cannot_empty), String.valueOf(((TextView) form.findViewById(R.id.title)).getError()));
        type(form, R.id.title, "Fine");
        click(form, R.id.submit_review);
        assertEquals(m.getString(R.string.cannot_empty), String.valueOf(((TextView) form.findViewById(R.id.edit_review)).getError()));
        assertEquals(before, backend.reviews.size());
        type(form, R.id.edit_review, "Does the job.");
        click(form, R.id.submit_review);
        waitFor(() -> backend.reviews.size() == before + 1);
        // With no star picked, the backend records a rating of 1.
        assertEquals(1, backend.reviews.get(0).star, 0);
    }

    @Test
    public void shareWritesTheFirstImageAsAPngAndSharesItThroughTheFileProvider() throws Exception {
        detail("Breeze Ceiling Fan 1200mm White");
        click(top(), R.id.btnshare);
        // The test waits until the chooser has been started, then reads it.
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Energy efficient ceiling fan with high air delivery., Offer Price : ₹2,799", send.getStringExtra(Intent.EXTRA_TEXT));
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorvivio.mcommerce.provider", uri.getAuthority());
        // The content URI maps its last segment under files/shared. The same file name is found in
        // Constants.basePath, which is the app's files directory plus /shared.
        assertEquals("/files/shared/" + uri.getLastPathSegment(), uri.getPath());
        java.io.File png = new java.io.File(Constants.basePath, uri.getLastPathSegment());
        assertEquals(m.getFilesDir() + "/shared", png.getParent());
        byte[] head = new byte[4];
        try (java.io.InputStream in = new java.io.FileInputStream(png)) { in.read(head); }
        // Bytes 1 to 3 of a PNG signature spell PNG.
        assertEquals("PNG", new String(head, 1, 3));
    }

    @Test
    public void theZoomButtonShowsTheChosenGalleryImageFullScreenAndADoubleTapZooms() {
        detail("Breeze Ceiling Fan 1200mm White");
        RecyclerView thumbs = (RecyclerView) top().findViewById(R.id.listImages);
        // Picking the second thumbnail makes the zoom button open that image.
        tap(thumbs.getChildAt(1).findViewById(R.id.image));
        click(top(), R.id.zoom_image);
        FullScreenImageActivity full = next(m);
        assertEquals(backend.base + "media/fan-cl-1200-wh-2.png", full.getIntent().getStringExtra("url"));
        ImageView image = (ImageView) full.findViewById(R.id.fullscreen_image);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
        float before = scale(image);
        doubleTap(image);
        // A double tap doubles the matrix's x scale, and a second one brings it back, within 0.01.
        assertEquals(2 * before, scale(image), 0.01);
        doubleTap(image);
        assertEquals(before, scale(image), 0.01);
        click(root(full), R.id.close_activity);
        assertTrue(full.isFinishing());
    }

    @Test
    public void theVideoAndBrochureButtonsOpenTheirLinks() {
        detail("Breeze Ceiling Fan 1200mm White");
        click(top(), R.id.btnVideo);
        Intent video = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(backend.base + "html/video-breeze.html", video.getDataString());
        waitFor(() -> top().findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
        click(top(), R.id.btnDownload);
        Intent brochure = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, brochure.getAction());
        assertEquals(backend.base + "media/breeze-brochure.pdf", brochure.getDataString());
    }

    @Test
    public void aProductWithoutVideoOrBrochureShowsNeitherButton() {
        detail("Glow LED Bulb 9W");
        assertEquals(View.GONE, top().findViewById(R.id.btnVideo).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aListingPageThatFailsOfflineOrOnTheServerIsAskedForAgainOnTheNextScroll() {
        fans();
        RecyclerView list = (RecyclerView) top().findViewById(R.id.prodListing);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        list.scrollBy(0, 5000);
        // Offline, the page is not asked for and a network_issue toast shows. With every ServiceR
        // call then failing, another scroll shows a second toast. After the handler is restored, a
        // third scroll loads the fourth row, so a failed page is asked for again.
        assertEquals(m.getString(R.string.network_issue), ShadowToast.getTextOfLatestToast());
        network.setDefaultNetworkActive(true);
        failing(() -> {
            rescroll(list);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        });
        rescroll(list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void aSearchPageThatFailsIsShownAndAskedForAgainOnTheNextScroll() {
        home();
        click(m.getSupportActionBar().getCustomView(), R.id.searchBtn);
        type(root(m), R.id.txtSearch, "fan");
        click(root(m), R.id.btnSearch);
        RecyclerView list = (RecyclerView) top().findViewById(R.id.prodListing);
        // The short screen makes the first page of 3 overrun the view, so a scroll asks for a
        // second page.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        failing(() -> {
            list.scrollBy(0, 5000);
            waitFor(() -> "Server busy".equals(ShadowToast.getTextOfLatestToast()));
        });
        rescroll(list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void whileADetailHasNotLoadedOnlyTheQuantityButtonsAct() {
        home();
        failing(() -> {
            tap(named(sections(), "Glow LED Bulb 9W"));
            waitFor(() -> "Server busy".equals(text(top(), R.id.disconnected_text)));
        });
        type(top(), R.id.cart_pincode, "400001");
        // With the detail failed, only the quantity button acts: the quantity goes from 1 to 2. No
        // new screen is pushed beyond the detail, and the cart stays empty.
        for (int id : new int[]{R.id.btnAddCart, R.id.product_isFav, R.id.ratingLay, R.id.zoom_image, R.id.btn_pincode, R.id.btninc_qty}) click(top(), id);
        assertEquals("2", text(top(), R.id.txtQty));
        assertEquals(1, m.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(backend.carts.get(me.email) == null || backend.carts.get(me.email).isEmpty());
    }

    @Test
    public void aFailureThatArrivesAfterTheUserHasLeftTheReviewsOrAListingIsDropped() {
        detail("Glow LED Bulb 9W");
        failing(() -> {
            // ServiceR answers take the backend's lock, so holding it delays the failure until
            // after the user has gone back. settle then lets the answer land, and the screen that
            // was left must not change what is now shown.
            synchronized (backend) {
                click(top(), R.id.ratingLay);
                m.onBackPressed();
            }
            settle();
            assertEquals("Glow LED Bulb 9W", text(top(), R.id.product_title));
            m.onBackPressed();
            synchronized (backend) {
                tap(named(sections(), "Fans"));
                m.onBackPressed();
            }
            settle();
        });
        // After leaving the detail and the listing, nothing is left on the back stack, so no late
        // failure pushed or kept a screen.
        assertEquals(0, m.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aClosedDetailNoLongerAnswersTheArView() {
        // Camera permission is granted so that the AR button acts. The first detail then opens AR
        // and is closed before the second one opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        detail("Breeze Ceiling Fan 1200mm White");
        click(top(), R.id.btnAugReality);
        m.onBackPressed();
        tap(named(sections(), "Glow LED Bulb 9W"));
        waitFor(() -> text(top(), R.id.product_title).equals("Glow LED Bulb 9W"));
        click(top(), R.id.btnAugReality);
        List<Response> answers = new ArrayList<>();
        // An Otto subscriber collects every Response posted on the AR bus. It is unregistered in
        // finally, so later tests do not keep it.
        Object ar = new Object() {
            @Subscribe
            public void answer(Response r) {
                answers.add(r);
            }
        };
        ARActivity.bus.register(ar);
        try {
            ARActivity.bus.post(new Request(new Item("", "", "", "LED-9W")));
            waitFor(() -> !answers.isEmpty());
            settle();
            // After settling, exactly one answer has come, from the open detail; the closed one
            // stays silent.
            assertEquals(1, answers.size());
        } finally {
            ARActivity.bus.unregister(ar);
        }
    }

    // ---- helpers

    void home() {
        // Signs in, starts the app, and waits until all three home sections are drawn.
        me = signedIn();
        m = startApp();
        waitFor(() -> sections().getChildCount() == 3);
    }

    void detail(String name) {
        home();
        tap(named(sections(), name));
        waitFor(() -> text(top(), R.id.product_title).equals(name));
    }

    /**
     * The image matrix is 3 by 3; MSCALE_X is its horizontal scale entry.
     */
    static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each with a down and an up 50 ms later, at point 100,100, on the
        // uptime clock that touch events use.
        for (long at : new long[]{t, t + 100})
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                view.dispatchTouchEvent(MotionEvent.obtain(at, at + (action == MotionEvent.ACTION_UP ? 50 : 0), action, 100, 100, 0));
    }

    /** The Fans listing, opened from the home page's category tile. */
    void fans() {
        home();
        tap(named(sections(), "Fans"));
        waitFor(() -> ((RecyclerView) top().findViewById(R.id.prodListing)).getAdapter().getItemCount() == 3);
    }

    ViewGroup sections() {
        return (ViewGroup) m.findViewById(R.id.container);
    }

    View top() {
        return m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Product titles of the listing on top, as drawn. */
    List<String> rows() {
        return texts(top().findViewById(R.id.prodListing), R.id.prod_title);
    }

    /** Banner dots under the home slider: one per slide. */
    int dots() {
        return ((ViewGroup) m.findViewById(R.id.default_center_bottom_indicator)).getChildCount();
    }

    /** The picture of the n-th heart on the home page. */
    int heart(int n) {
        // Heart n is counted in depth-first order over the visible home views.
        return shown(all(sections(), v -> v.getId() == R.id.img_fav).get(n));
    }

    static int shown(View image) {
        // The shadow records the resource id the drawable was made from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The message of the info dialog now showing; the dialog is then closed. */
    static String info() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        String message = text(((ViewGroup) dialog.findViewById(R.id.dialog_body)).getChildAt(0));
        click(dialog.getWindow().getDecorView(), R.id.btnSubmit);
        return message;
    }

    static List<View> all(View root, java.util.function.Predicate<View> p) {
        List<View> out = new ArrayList<>();
        // Subtrees that are not VISIBLE, whether invisible or gone, are skipped whole. Results
        // follow depth-first child order, so index n follows the layout order.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (p.test(root)) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), p));
        return out;
    }

    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : all(root, v -> v.getId() == id)) out.add(text(v));
        return out;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static View named(View root, String text) {
        // Returns the first match in depth-first order, and fails the test when no visible
        // TextView shows exactly this text.
        List<View> found = all(root, v -> v instanceof TextView && text(v).equals(text));
        if (found.isEmpty()) fail("nothing shows " + text);
        return found.get(0);
    }

    /** Clicks the view, or the nearest parent that listens for clicks. */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Idling lets the click's effects be shown before the caller checks them.
        idle();
    }

    /** Runs the steps while every ServiceR call fails; answers hold the backend's lock, as its own do, so a test can hold them back. */
    static void failing(Runnable steps) {
        // The handler is replaced by removing the context and creating it again. Each answer says
        // status 0 with the message Server busy, which the app shows in toasts and error views.
        backend.http.removeContext("/ServiceR/");
        backend.http.createContext("/ServiceR/", ex -> {
            synchronized (backend) {
                byte[] body = "{\"status\":0,\"message\":\"Server busy\"}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        try {
            steps.run();
        } finally {
            // The backend's own handler comes back even when the steps throw, so one failed
            // assertion does not break later tests.
            backend.http.removeContext("/ServiceR/");
            backend.http.createContext("/ServiceR/", backend::handle);
        }
    }

    /** Scrolls back a little and down again, as a user does at a listing's end. */
    static void rescroll(RecyclerView list) {
        // The small upward scroll lets the next downward one reach the end again and ask for the
        // page anew.
        list.scrollBy(0, -50);
        list.scrollBy(0, 5000);
    }

    /** Runs the main looper for a second, so that answers still on their way are taken in. */
    static void settle() {
        // Waits one second of wall-clock time, as waitFor keeps running the looper until the
        // condition holds.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses;
        // setAccessible opens private fields.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
