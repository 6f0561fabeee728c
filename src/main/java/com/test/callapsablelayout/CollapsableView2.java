/*
 * A collapsible order-summary row: a LinearLayout that inflates refrencelay2 with a title, a date
 * line, a sub-order count, a total price, a colored status, an optional track button and a content
 * container that slides open and shut. The full constructor stores these values, the colors and
 * the two right-button drawables, then calls designLayout(). designLayout() fills the header and
 * sends taps on the right button, the click area and the title to toggle(). With a Callback set,
 * toggle() collapses open content or reports result(pos, 0) for closed content, and the track
 * button reports result(pos, 1); opening is then left to expand(Callback). Without a Callback,
 * toggle() animates the container itself.
 */
package com.test.callapsablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header texts are fixed once designLayout() has run; only the title can be changed
 * afterwards, through setTitle().
 */
public class CollapsableView2 extends LinearLayout {

    private LayoutInflater mInflater;
    private String title;
    /**
     * Rendered as HTML into the txtDate view.
     */
    private String sub_heading;
    private int seperator_line_color;
    private int theme_color;
    private int title_bg;
    /**
     * Used as the text color of the date, sub-order and price lines.
     */
    private int subHeading_bg;
    private Button btnTrack;
    /**
     * The track button is shown only when this equals "1", ignoring case; null hides it.
     */
    private String isShipment;
    /**
     * Shown as plain text and also chooses the status color in designLayout(); equalsIgnoreCase is
     * called on it, so it has to be non-null there.
     */
    private String status;
    private String totalPrice;
    private String suborders;
    /**
     * Extra tap target in the header that also runs toggle().
     */
    private LinearLayout clickArea;

    private boolean toggle = false;
    private LinearLayout containerLay;
    /**
     * Icon set by designLayout() and collapse(), so it marks the collapsed state.
     */
    private Drawable rightbuttonToggleUp;
    /**
     * Icon set only by expand(Callback), so it marks the open state.
     */
    private Drawable rightbuttonToggleDown;
    private ImageButton btnToggle;
    private ImageButton btnRightButton;
    private Context context;
    /**
     * Echoed as the first argument of Callback.result for both the open request and the track tap.
     */
    private int pos;
    /**
     * Caller-supplied identifier that is only returned by getViewId().
     */
    private String view_id;
    /**
     * When non-null, toggle() passes open requests to it, and track taps reach it.
     */
    private Callback callback;
    Animation expandableAnim;
    Animation collapseAnim;

    /**
     * Reads only the title and the two colors from the collapsableview styleable; no layout is
     * inflated here, and the other header fields stay null.
     */
    public CollapsableView2(Context context, AttributeSet attrs) {
        super(context, attrs); // Call parent constructor
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.collapsableview, 0, 0);
        this.title = ta.getString(R.styleable.collapsableview_mytitle);
        this.seperator_line_color = ta.getColor(R.styleable.collapsableview_seperator_color, Color.BLACK);
        this.theme_color = ta.getColor(R.styleable.collapsableview_theme_color, Color.BLACK);
    }

    /**
     * pos is echoed in Callback results; right_btn_up is shown while collapsed and right_btn_down
     * after expand(Callback).
     */
    public CollapsableView2(Context context,String view_id, String txtTitle, String sub_heading, String suborders, String total_price,
                            String status, String isShipment,   int pos, int seperator_line_color, int theme_color,
                            int title_bg, int subHeading_bg, Drawable right_btn_up, Drawable right_btn_down) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view_id = view_id;
        this.title = txtTitle;
        this.seperator_line_color = seperator_line_color;
        this.theme_color = theme_color;
        this.title_bg = title_bg;
        this.context = context;
        this.pos = pos;
        this.suborders = suborders;
        this.totalPrice = total_price;
        this.status = status;
        this.isShipment = isShipment;
        this.subHeading_bg = subHeading_bg;
        this.sub_heading = sub_heading;
        this.rightbuttonToggleUp = right_btn_up;
        this.rightbuttonToggleDown = right_btn_down;

        expandableAnim = AnimationUtils.loadAnimation(context,R.anim.expand);
        collapseAnim = AnimationUtils.loadAnimation(context,R.anim.collapse);

        designLayout();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * action is 0 when a collapsed section is tapped to open and 1 when the track button is
     * pressed.
     */
    public interface Callback {
        void result(int pos,int action);
    }


    public String getViewId() {
        return this.view_id;
    }
    /**
     * Inflates refrencelay2 without a parent and attaches it as a full-width, wrap-height child.
     * The title, date, sub-order and price strings go through Html.fromHtml, so markup in them is
     * rendered, while the status is set as plain text.
     */
    private void designLayout() {
        View view = mInflater.inflate(R.layout.refrencelay2, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtSubOrders = (TextView) view.findViewById(R.id.txtTotalSub);
        TextView txtTotalPrice = (TextView) view.findViewById(R.id.txtTotalPrice);
        TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        btnTrack = (Button) view.findViewById(R.id.track);
        View lineSeperator = view.findViewById(R.id.view_seperatorLine);
        LinearLayout main_lay = (LinearLayout) view.findViewById(R.id.parentLay);
        containerLay = (LinearLayout) view.findViewById(R.id.contentContainer);
        btnToggle = (ImageButton) view.findViewById(R.id.btnToggle);
        btnRightButton = (ImageButton) view.findViewById(R.id.rightButton);
        clickArea = (LinearLayout) view.findViewById(R.id.clickArea);

        // The collapsed-state icon is shown first, matching the GONE or initial state of the
        // content.
        btnRightButton.setImageDrawable(rightbuttonToggleUp);
        btnRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        clickArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Track taps do nothing while no callback is set.
        btnTrack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.result(pos, 1);
                }
            }
        });
        txtTitle.setText(Html.fromHtml(title));
        txtTitle.setTextColor(theme_color);
        txtDate.setText(Html.fromHtml(sub_heading));
        txtDate.setTextColor(subHeading_bg);
        txtSubOrders.setText(Html.fromHtml(suborders));
        txtSubOrders.setTextColor(subHeading_bg);
        txtTotalPrice.setText(Html.fromHtml(totalPrice));
        txtTotalPrice.setTextColor(subHeading_bg);
        txtStatus.setText(status);
        // Example: "Complete" matches the first branch and turns green, "CANCELED" turns red, and
        // any other status such as "pending" gets the fixed parsed color.
        if(status.equalsIgnoreCase("complete")) {
            txtStatus.setTextColor(ContextCompat.getColor(context,android.R.color.holo_green_dark));
        } else if(status.equalsIgnoreCase("canceled")){
            txtStatus.setTextColor(Color.RED);
        } else {
            txtStatus.setTextColor(Color.parseColor("#FE9A2E"));
        }
        // Example: "1" shows the button; "0", null or any other value removes it from the layout
        // with GONE.
        if(isShipment != null && isShipment.equalsIgnoreCase("1")) {
            btnTrack.setVisibility(View.VISIBLE);
        } else {
            btnTrack.setVisibility(View.GONE);
        }
        main_lay.setBackgroundColor(Color.WHITE);
        txtTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        lineSeperator.setBackgroundColor(seperator_line_color);

        LayoutParams mParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, mParam);
    }

    /**
     * This path never changes the right-button icon; only expand(Callback) and collapse() swap it.
     */
    private void toggle() {
        if(callback != null) {
            if (containerLay.getVisibility() == View.VISIBLE) {
                collapse();
            } else {
                callback.result(pos, 0);
            }
        } else {
            if (containerLay.getVisibility() == View.VISIBLE) {
                // Visibility turns GONE only once slide_in ends, so the content stays drawn while
                // it slides out.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in );
                containerLay.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        containerLay.setVisibility(View.GONE);
                        containerLay.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {

                // Visibility is set right after the animation starts, so slide_down plays on
                // visible content.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                containerLay.startAnimation(anim);
                containerLay.setVisibility(View.VISIBLE);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        containerLay.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }
    }


    /**
     * Returns null until designLayout() has run; callers place the row's detail views in this
     * container.
     */
    public LinearLayout getContainerLay() {
        return containerLay;
    }

    /**
     * Has no visibility check, so calling it on open content replays the slide-down. onExpanded
     * must be non-null. It is called with (0, 0), not pos, after the animation ends.
     */
    public void expand(final Callback onExpanded ) {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            containerLay.startAnimation(anim);
            containerLay.setVisibility(View.VISIBLE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    containerLay.clearAnimation();
                    // Runs after clearAnimation(), so the listener sees the container VISIBLE and
                    // no longer animating.
                    onExpanded.result(0,0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The icon switches as soon as the animation starts, before onExpanded is called.
            btnRightButton.setImageDrawable(rightbuttonToggleDown);

    }

    /**
     * Acts only on a VISIBLE container. It restores the collapsed icon at once and hides the
     * content at the end of the animation.
     */
    public void collapse() {
        if(containerLay.getVisibility() == View.VISIBLE) {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in);
            containerLay.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    containerLay.setVisibility(View.GONE);
                    containerLay.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            btnRightButton.setImageDrawable(rightbuttonToggleUp);
        }
    }

    /**
     * On a view inflated from XML, the first call builds the whole header; later calls re-render
     * the HTML title in the existing txtTitle view.
     */
    public void setTitle(String title) {
        this.title = title;
        if (containerLay == null) {
            designLayout();
        } else {
            ((TextView) findViewById(R.id.txtTitle)).setText(Html.fromHtml(title));
        }
    }

}
