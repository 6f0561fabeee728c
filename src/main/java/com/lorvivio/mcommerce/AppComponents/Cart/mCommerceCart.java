/*
 * Hosts the cart's fragment steps in one content frame and holds the cart and address list in
 * static fields that the fragments read directly. It adds the cart fragment at first launch and
 * offers replace, add and clear-then-replace moves, each of which pushes a back-stack entry. Back
 * closes the whole activity from the payment step and pops normally elsewhere.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.Cart;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

public class mCommerceCart extends BaseActivity {

    /**
     * Static, so every fragment and later instance of this activity see the same cart;
     * PaymentFragment reads its items and totals from here.
     */
    public static Cart cart = new Cart();
    public static List<Address> addresses = new ArrayList<Address>();
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        UIWidgets.changeTitleBar(this, "Cart");
        UIWidgets.setMetrics(this);
        Drawable upArrow = ContextCompat.getDrawable(this, R.mipmap.ic_action_arrow_left);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores the previous fragment into the frame, so
        // the cart fragment is added only when the frame is empty, to avoid stacking a duplicate.
        if (getCurrentFragment() == null) {
            Fragment fragment = new CartFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "Cart").commit();
        }
    }

    /**
     * Replaces whatever is in the frame and records the change, so Back restores the previous
     * fragment.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Pops every back-stack entry, then replaces the frame with the given fragment under one new
     * entry. The pop is queued before this commit, so it runs first.
     */
    public void removePrevFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragment.setArguments(bundle);
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Unlike replaceFragment, this leaves the current fragment in the frame underneath the new
     * one.
     */
    public void addFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.content_frame);
    }

    @Override
    public void getCallback(Object para) {
        if (para != null) {
            if(para.toString().equalsIgnoreCase("finish"))
            {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * While the payment step is showing, Back closes the activity instead of popping to the
     * previous step.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof PaymentFragment){
            this.finish();
        }else{
            super.onBackPressed();
        }
    }
}
