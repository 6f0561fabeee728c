/*
 * Fragment showing the ratings and reviews of one product, identified by the "sku" argument, with
 * the title and price shown as passed in. onCreateView binds the views and calls callService. On a
 * connected device, callService asks Services.getProductReview for the data; on success it stores
 * the Rating_Review and calls designLay to fill in the average, the per-star counts and bars, and
 * the review list. A failed request or no connection shows a network view whose callback retries
 * callService. Write review opens a review dialog for a customer with an email, and the login
 * dialog otherwise.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.Rating_Review;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class Rating_ReviewFragment extends Fragment {


    private String price, title, sku;
    private TextView product_title, product_special_price, txtRatings, user_5, user_4, user_3, user_2, user_1;

    private RatingBar product_ratings;
    private ProgressBar progress_star_5, progress_star_4, progress_star_3, progress_star_2, progress_star_1;

    private Button btnWriteReview;

    private ImageButton btnClose;

    private Rating_Review rating_review;

    private LinearLayout review_container, view_network_issue;


    private LayoutInflater inflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "sku", "title" and "price".
        // getArguments() is used without a null check.
        sku = getArguments().getString("sku");
        title = getArguments().getString("title");
        price = getArguments().getString("price");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_rating_review, null);

        // Saved for getReviewView and WriteReviewDialog, which inflate views later, after this
        // method returns.
        this.inflater = inflater;

        btnClose = (ImageButton) view.findViewById(R.id.btnClose);

        product_title = (TextView) view.findViewById(R.id.product_title);
        product_special_price = (TextView) view.findViewById(R.id.product_special_price);

        txtRatings = (TextView) view.findViewById(R.id.txtRatings);

        user_5 = (TextView) view.findViewById(R.id.user_5);
        user_4 = (TextView) view.findViewById(R.id.user_4);
        user_3 = (TextView) view.findViewById(R.id.user_3);
        user_2 = (TextView) view.findViewById(R.id.user_2);
        user_1 = (TextView) view.findViewById(R.id.user_1);


        product_ratings = (RatingBar) view.findViewById(R.id.product_ratings);

        progress_star_5 = (ProgressBar) view.findViewById(R.id.progress_star_5);
        progress_star_4 = (ProgressBar) view.findViewById(R.id.progress_star_4);
        progress_star_3 = (ProgressBar) view.findViewById(R.id.progress_star_3);
        progress_star_2 = (ProgressBar) view.findViewById(R.id.progress_star_2);
        progress_star_1 = (ProgressBar) view.findViewById(R.id.progress_star_1);

        btnWriteReview = (Button) view.findViewById(R.id.btnwrite_review);

        btnWriteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeReview();
            }
        });

        review_container = (LinearLayout) view.findViewById(R.id.review_container);

        view_network_issue = (LinearLayout) view.findViewById(R.id.view_network_issue);

        // A new request starts each time the view is created.
        callService();

        return view;
    }


    /**
     * Runs both from onCreateView and from the retry callbacks. Each call checks connectivity
     * again and makes a fresh request.
     */
    private void callService() {
        if (DeviceInfo.isInternetAvailable(getActivity())) {
            try {
                new Services().getProductReview(getActivity(), sku, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        // A result of any other type is ignored, and the screen stays unfilled.
                        if (result instanceof Rating_Review) {
                            rating_review = (Rating_Review) result;
                            designLay();
                        }
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        // A screen the user has already left has no resources to show it with.
                        if (!isAdded()) return;
                        UIWidgets.showNetworkView(view_network_issue,
                                true,
                                R.drawable.internet_disconnect_icon,
                                getString(R.string.network_issue),
                                new Callback() {
                                    @Override
                                    public void result(Object result) {
                                        callService();
                                    }
                                }
                        );
                    }
                });
            } catch (JSONException e) {
                // A JSONException raised while building the request is only logged. No network
                // view is shown in that case.
                e.printStackTrace();
            }
        } else {
            // Offline, no request is made. Tapping retry calls callService again, which checks
            // connectivity once more.
            UIWidgets.showNetworkView(view_network_issue,
                    true,
                    R.drawable.internet_disconnect_icon,
                    getString(R.string.network_issue),
                    new Callback() {
                        @Override
                        public void result(Object result) {
                            callService();
                        }
                    }
            );
        }

    }

    private void designLay() {
        if (rating_review != null) {
            // The close button gets its listener only here, so it does nothing until review data
            // has arrived.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            product_title.setText(title);
            product_special_price.setText(price);
            try {
                // The average may be fractional, such as "4.5". A value that does not parse
                // shows 0 / 5.
                float rating =Float.parseFloat(rating_review.getAvg_star());
                txtRatings.setText(rating + " / 5");
                product_ratings.setRating(rating);
            } catch (Exception e) {
                e.printStackTrace();
                txtRatings.setText("0 / 5");
                product_ratings.setRating(0);
            }

            // Each review is inflated into its own row and appended to review_container in list
            // order.
            for (Rating_Review.Review review : rating_review.getReviews()) {
                View reviewView = getReviewView(review);
                review_container.addView(reviewView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                );
            }

            user_5.setText(rating_review.getStar_5() + " Users");
            user_4.setText(rating_review.getStar_4() + " Users");
            user_3.setText(rating_review.getStar_3() + " Users");
            user_2.setText(rating_review.getStar_2() + " Users");
            user_1.setText(rating_review.getStar_1() + " Users");
            // max is the total number of ratings, and each bar shows its star's share of it as a
            // percentage. Counts of 6, 3, 1, 0, 0 for five down to one star give a max of 10 and
            // ratios of 60, 30, 10, 0 and 0. Every count must parse as an integer, because
            // parseInt here has no catch. With a total of zero, 0/0f is NaN, and (int) NaN is 0,
            // so every bar shows 0.
            float max = Integer.parseInt(rating_review.getStar_5()) +
                    Integer.parseInt(rating_review.getStar_4()) +
                    Integer.parseInt(rating_review.getStar_3()) +
                    Integer.parseInt(rating_review.getStar_2()) +
                    Integer.parseInt(rating_review.getStar_1());
            float ratio_5 = ((float) Integer.parseInt(rating_review.getStar_5())) / max * 100;
            float ratio_4 = ((float) Integer.parseInt(rating_review.getStar_4())) / max * 100;
            float ratio_3 = ((float) Integer.parseInt(rating_review.getStar_3())) / max * 100;
            float ratio_2 = ((float) Integer.parseInt(rating_review.getStar_2())) / max * 100;
            float ratio_1 = ((float) Integer.parseInt(rating_review.getStar_1())) / max * 100;

            // The cast truncates toward zero, so a share of 66.6 sets a progress of 66.
            progress_star_5.setProgress((int) ratio_5);
            progress_star_4.setProgress((int) ratio_4);
            progress_star_3.setProgress((int) ratio_3);
            progress_star_2.setProgress((int) ratio_2);
            progress_star_1.setProgress((int) ratio_1);

        }
    }

    private View getReviewView(Rating_Review.Review review) {
        View view = inflater.inflate(R.layout.view_review, null);

        TextView review_date = (TextView) view.findViewById(R.id.review_date);
        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        TextView review_desp = (TextView) view.findViewById(R.id.review_desp);

        RatingBar product_ratings = (RatingBar) view.findViewById(R.id.product_ratings);

        // The creation date is passed through UIWidgets.DateFormatter before it is shown.
        review_date.setText(UIWidgets.DateFormatter(review.getCreated_date()));
        user_name.setText("by " + review.getName());
        review_desp.setText(review.getDetail());

        try {
            // The star value is parsed as an integer. A value like "4.5" throws, so that review
            // shows zero stars.
            product_ratings.setRating(Integer.parseInt(review.getStar()));
        } catch (Exception e) {
            e.printStackTrace();
            product_ratings.setRating(0);
        }
        return view;
    }

    private void writeReview() {
        // A customer counts as logged in when Constants.customer is set and its email is
        // non-empty. getEmail() must not be null.
        if(Constants.customer!=null && !Constants.customer.getEmail().isEmpty()) {
            new WriteReviewDialog(getActivity()).show();
        }
        else UIWidgets.ShowLoginDialog(getActivity());
    }

    /**
     * An inner, non-static class, so it can use the fragment's inflater, sku, getActivity() and
     * getString().
     */
    class WriteReviewDialog extends Dialog {
        public WriteReviewDialog(Context context) {
            super(context);

            // Android requires window features to be requested before content is added. The
            // transparent background leaves only the inflated layout visible.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = inflater.inflate(R.layout.write_review_view, null);

            ImageButton close = (ImageButton) view.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
            final EditText edit_title = (EditText)view.findViewById(R.id.title);
            final EditText edit_review = (EditText)view.findViewById(R.id.edit_review);

            Button submit_review = (Button)view.findViewById(R.id.submit_review);
            submit_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = edit_title.getText().toString();
                    // The title is checked before the review, so one tap marks only the first
                    // empty field. Whitespace-only text passes, since isEmpty checks only the
                    // length.
                    if(title.isEmpty())
                    {
                        edit_title.setError(getString(R.string.cannot_empty));
                        return;
                    }


                    String review = edit_review.getText().toString();
                    if(review.isEmpty())
                    {
                        edit_review.setError(getString(R.string.cannot_empty));
                        return;
                    }

                    try {
                        new Services().addReview(getActivity(),
                                sku,
                                title,
                                review,
                                ratingBar.getRating()==0.0f?"1":""+ratingBar.getRating(),
                                new ResultCallback() {
                                    @Override
                                    public void success(Object result) {
                                        // The dialog closes only on success. On failure it stays
                                        // open and a toast shows the server's message, so the user
                                        // can try again.
                                        Toast.makeText(getActivity(), "Review Submiited", Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }

                                    @Override
                                    public void fail(ErrorCodes errorCode, String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            // The content fills the width and has a fixed height of 400dp, converted to pixels.
            addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UIWidgets.dpToPx(getActivity(), 400)));
        }
    }
}
