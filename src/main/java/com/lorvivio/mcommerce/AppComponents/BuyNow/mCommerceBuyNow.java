/*
 * Hosts the buy-now flow for one product. It turns the product and quantity from the launching
 * intent into a one-item Cart held in static fields that the flow's fragments read. It then shows
 * AddressFragmentBuyNow in content_frame. Fragments move forward through replaceFragment or
 * addFragment, and removePrevFragment clears the back stack before showing a final screen.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.BuyNow;
import com.lorvivio.mcommerce.Pojo.Cart.Cart;
import com.lorvivio.mcommerce.Pojo.Cart.CartItem;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

public class mCommerceBuyNow extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * Static state shared with the buy-now fragments. PaymentFragmentBuynow reads buyNow for the
     * order id and totals; cart and product are replaced on each onCreate.
     */
    public static BuyNow buyNow = new BuyNow();
    public static Cart cart;
    public static ProductMini  product;

    public static List<Address> addresses = new ArrayList<>();

    private String qty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        product = getIntent().getParcelableExtra("product");
        // Quantity defaults to "1" when the extra is absent. It must be an integer string, since
        // it is parsed below to compute the subtotal.
        qty = getIntent().getExtras().getString("qty","1");

        UIWidgets.changeTitleBar(mCommerceBuyNow.this, "Buy Now");
        UIWidgets.setMetrics(mCommerceBuyNow.this);


        cart = new Cart();

        CartItem item = new CartItem();

        item.setName(product.getName());
        item.setPaybleprice(Float.parseFloat(product.getPrice_pay()));
        item.setSku(product.getSku());
        item.setPrd_id(product.getId());
        item.setPrice(product.getPrice_pay());
        item.setQty(qty);


        cart.getCartItems().add(item);
        // Subtotal is the unit payable price times the quantity, e.g. 250.0 with qty "2" gives
        // "500.0". The grand total starts equal to the subtotal.
        cart.setSubTotal(String.valueOf(item.getPaybleprice() * Integer.parseInt(qty))).setGrandTotal(cart.getSubTotal());

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_left);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.heading_textcolor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();
        // Adds the address fragment only when the container is empty, so a recreated activity
        // keeps its restored fragment.
        if (getCurrentFragment() == null) {
            Fragment currentFragment = new AddressFragmentBuyNow();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, currentFragment, "Address");
            transaction.commit();
        }
    }

    public void replaceFragment(Fragment fragmentToReplace, Bundle bundles) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentToReplace.setArguments(bundles);
        transaction.replace(R.id.content_frame, fragmentToReplace);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Pops every back-stack entry, then replaces the container with the given fragment on a fresh
     * stack entry. After a successful payment, back therefore does not return to the earlier
     * checkout screens.
     */
    public void removePrevFragment(Fragment fragmentToReplace, Bundle bundles) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentToReplace.setArguments(bundles);
        transaction.replace(R.id.content_frame, fragmentToReplace);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void addFragment(Fragment nextFrag, Bundle bundles) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        nextFrag.setArguments(bundles);
        transaction.add(R.id.content_frame, nextFrag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.content_frame);
    }



    /**
     * Finishes the activity when a callback passes an object whose string form is "finish",
     * ignoring case; null and other values do nothing.
     */
    @Override
    public void getCallback(Object object) {
        if (object != null) {
            if (object.toString().equalsIgnoreCase("finish")) {
                finish();
            }
        }
    }
    /**
     * The toolbar up arrow acts like back, so it pops one fragment or closes the activity when
     * none are stacked.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
