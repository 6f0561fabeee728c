/*
 * A collapsible section widget: a LinearLayout that inflates a header layout containing a content
 * container, then shows or hides that container with slide animations. The constructors that take
 * a title store colors, drawables and the position, load animations and build the header through
 * designLayout(). The XML constructor only reads styled attributes. Taps on the title or the
 * toggle button go to toggle(). When a Callback is set, toggle() collapses open content, or
 * reports the position instead of opening closed content. expand() and collapse() act only from
 * GONE or VISIBLE respectively, and swap the toggle icon to match.
 */
package com.test.callapsablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header row (title, toggle button, separator line) over a content container that slides open and
 * closed. The header is built by the constructors that call designLayout(), or by setTitle() for a
 * view inflated from XML.
 */
public class CollapsableView extends LinearLayout {

    /**
     * Obtained from the context's system service in every constructor; designLayout() relies on it
     * to inflate the header.
     */
    private LayoutInflater mInflater;
    private String title;
    /**
     * Applied as the separator line's background in designLayout(); when read from XML it defaults
     * to black.
     */
    private int seperator_line_color;
    /**
     * Used as the title text color; when read from XML it defaults to black.
     */
    private int theme_color;

    private boolean toggle = false;
    /**
     * Content area found inside the inflated header layout. It stays null until designLayout()
     * runs, and setTitle() uses that null to decide whether the layout still has to be built.
     */
    private LinearLayout containerLay;
    /**
     * Icon set by expand() and by the opening branch of toggle(), so it marks the open state.
     */
    private Drawable toggle_up;
    /**
     * Icon set by designLayout() and collapse(), so it marks the collapsed state.
     */
    private Drawable toggle_down;
    private ImageButton btnToggle;
    /**
     * Used to load the slide animations in toggle(), expand() and collapse(); only the
     * constructors that take a title assign it.
     */
    private Context context;
    /**
     * Value handed back through Callback.result; it keeps the int default 0 when the constructor
     * without pos is used.
     */
    private int pos;
    /**
     * When non-null, toggle() no longer opens the container itself but passes the request to this
     * listener.
     */
    private Callback callback;
    Animation expandableAnim;
    Animation collapseAnim;

    /**
     * Reads the title, both colors and the two toggle drawables from the collapsableview
     * styleable, with black as the color default. No layout is inflated here, so containerLay
     * stays null until setTitle() builds the header.
     */
    public CollapsableView(Context context, AttributeSet attrs) {
        super(context, attrs); // Call parent constructor
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.collapsableview, 0, 0);
        this.title = ta.getString(R.styleable.collapsableview_mytitle);
        this.seperator_line_color = ta.getColor(R.styleable.collapsableview_seperator_color, Color.BLACK);
        this.theme_color = ta.getColor(R.styleable.collapsableview_theme_color, Color.BLACK);
        this.toggle_up = ta.getDrawable(R.styleable.collapsableview_toggle_collapse_drawable);
        this.toggle_down = ta.getDrawable(R.styleable.collapsableview_toggle_exapand_drawable);
    }

    /**
     * Builds the full widget at once; pos is the number this view reports to its Callback.
     */
    public CollapsableView(Context context, String txtTitle, int pos, int seperator_line_color, int theme_color, Drawable toggle_up, Drawable toggle_down) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.title = txtTitle;
        this.seperator_line_color = seperator_line_color;
        this.theme_color = theme_color;
        this.toggle_up = toggle_up;
        this.toggle_down = toggle_down;
        this.context = context;
        this.pos = pos;
        expandableAnim = AnimationUtils.loadAnimation(context,R.anim.expand);
        collapseAnim = AnimationUtils.loadAnimation(context,R.anim.collapse);

        designLayout();
    }

    /**
     * Same as the constructor above, except that pos is left at 0.
     */
    public CollapsableView(Context context, String txtTitle, int seperator_line_color, int theme_color, Drawable toggle_up, Drawable toggle_down) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.title = txtTitle;
        this.seperator_line_color = seperator_line_color;
        this.theme_color = theme_color;
        this.toggle_up = toggle_up;
        this.toggle_down = toggle_down;
        this.context = context;

        expandableAnim = AnimationUtils.loadAnimation(context,R.anim.expand);
        collapseAnim = AnimationUtils.loadAnimation(context,R.anim.collapse);

        designLayout();
    }
    /**
     * Once a listener is set, a tap on collapsed content reports to it rather than animating open.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the stored pos when the user taps a collapsed section; opening is then up to the
     * receiver, for example through expand().
     */
    public interface Callback {
        void result(int pos);
    }

    /**
     * Inflates refrencelay without a parent, fills and colors the title, wires the title and the
     * button to toggle(), and starts with the collapsed icon. The result is appended as a
     * full-width, wrap-height child. A second call would append another header, which setTitle()
     * avoids by checking containerLay first.
     */
    private void designLayout() {
        View view = mInflater.inflate(R.layout.refrencelay, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        View lineSeperator = view.findViewById(R.id.view_seperatorLine);
        containerLay = (LinearLayout) view.findViewById(R.id.contentContainer);
        btnToggle = (ImageButton) view.findViewById(R.id.btnToggle);
        txtTitle.setText(title);
        txtTitle.setTextColor(theme_color);
        txtTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        btnToggle.setImageDrawable(toggle_down);
        btnToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        lineSeperator.setBackgroundColor(seperator_line_color);

        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, mParam);
    }

    /**
     * Example: with a callback set and the container GONE, a tap calls callback.result(pos) and
     * the container stays hidden; with the container VISIBLE, the tap runs collapse(). Without a
     * callback, both directions are animated here.
     */
    private void toggle() {
        if(callback != null) {
            if (containerLay.getVisibility() == View.VISIBLE) {
                collapse();
            } else {
                callback.result(pos);
            }
        } else {
            if (containerLay.getVisibility() == View.VISIBLE) {
                // Visibility becomes GONE only when slide_in ends, so the content stays drawn
                // while it slides out.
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
                btnToggle.setImageDrawable(toggle_down);
            } else {

                // Visibility is set right after the animation starts, so the slide_down has
                // visible content to play on.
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
                btnToggle.setImageDrawable(toggle_up);

            }
        }
    }


    /**
     * Returns null until designLayout() has run; callers place their own views in this container.
     */
    public LinearLayout getContainerLay() {
        return containerLay;
    }

    /**
     * Does nothing unless the container is GONE, so repeated calls do not replay the animation,
     * and an INVISIBLE container is left as it is.
     */
    public void expand() {

        if(containerLay.getVisibility() == View.GONE) {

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
            btnToggle.setImageDrawable(toggle_up);
        }
    }

    /**
     * Acts only on a VISIBLE container. The icon switches at once, while visibility turns GONE at
     * the end of the animation.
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
            btnToggle.setImageDrawable(toggle_down);
        }
    }

    /**
     * On a view inflated from XML, the first call builds the whole header; later calls only
     * replace the text, found by searching this view's children for txtTitle.
     */
    public void setTitle(String title) {
        this.title = title;
        if (containerLay == null) {
            designLayout();
        } else {
            ((TextView) findViewById(R.id.txtTitle)).setText(title);
        }
    }

}
