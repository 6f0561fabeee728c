/*
 * Displays a small loading box that cannot be dismissed, whose text cycles through the strings in
 * the loading_msgs array resource. The constructor adds one AnimatedTextView slide per string to a
 * SliderLayout and starts auto-cycling. Each slide renders its description as a centered TextView
 * using the context stored on the outer dialog. Since back presses and outside touches are
 * disabled, whoever shows it must also dismiss it.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class LoadingDialog extends Dialog {

    View v;
    Context context;
    SliderLayout sliderLayout;

    public LoadingDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        //Create the root views
        v = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        sliderLayout = (SliderLayout) v.findViewById(R.id.slider);

        // Each array entry becomes one slide; with three messages the slider shows three slides in
        // turn.
        String[] msgs = context.getResources().getStringArray(R.array.loading_msgs);
        for (int i = 0; i < msgs.length; i++) {
            AnimatedTextView animatedTextView = new AnimatedTextView(context);
            animatedTextView.description(msgs[i]);
            sliderLayout.addSlider(animatedTextView);
        }
        // Each slide stays for 2000 ms, so three messages repeat every six seconds.
        sliderLayout.setDuration(2000);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
        sliderLayout.startAutoCycle();

        //Add views to the dialog window
        ViewGroup.LayoutParams alp = new LinearLayout.LayoutParams(UIWidgets.dpToPx(context, 200), UIWidgets.dpToPx(context, 150));
        this.addContentView(v, alp);
    }

    class AnimatedTextView extends BaseSliderView {

        protected AnimatedTextView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            // Uses the outer dialog's context field, which the constructor sets before any slide
            // is created.
            TextView textView = new TextView(context);
            textView.setText(getDescription());
            textView.setPadding(5, 5, 5, 5);
            textView.setTextColor(context.getResources().getColor(R.color.heading_textcolor));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }
}
