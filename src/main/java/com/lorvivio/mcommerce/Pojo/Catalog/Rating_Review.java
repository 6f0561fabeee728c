/*
 * Holds a product's rating summary and its customer reviews, parsed from one JSON object. build
 * copies the star buckets and averages from the nested "average" object, then turns each "review"
 * element into a Review through Review.build. Every value is kept as the String read, with no
 * numeric parsing. Summary fields start at "0" so a response without ratings still yields
 * printable values, while Review fields start null.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rating_Review {
    private String star_5="0";
    private String star_4="0";
    private String star_3="0";
    private String star_2="0";
    private String star_1="0";
    private String avg_percent="0";
    private String avg_star="0";
    private List<Review> reviews=new ArrayList<>();

    /**
     * Never returns null. A missing "average" or "review" key leaves that part at its defaults;
     * any other missing key throws, and the catch logs it and returns whatever was filled so far.
     */
    public static Rating_Review build(JSONObject item){
        Rating_Review rating=new Rating_Review();
        try {
            if(item.opt("average") instanceof JSONObject) {
                // The chained setters run left to right, and each getString is evaluated just
                // before its setter. If "3_star" is missing, star_5 and star_4 already hold the
                // read values while star_3, star_2, star_1 and both averages stay "0". An
                // exception here also skips the review loop below.
                rating.setStar_5(item.getJSONObject("average").getString("5_star")).
                        setStar_4(item.getJSONObject("average").getString("4_star")).
                        setStar_3(item.getJSONObject("average").getString("3_star")).
                        setStar_2(item.getJSONObject("average").getString("2_star")).
                        setStar_1(item.getJSONObject("average").getString("1_star")).
                        setAvg_percent(item.getJSONObject("average").getString("avg_percent")).
                        setAvg_star(item.getJSONObject("average").getString("avg_star"));
            }
            // Reviews are appended to the list returned by getReviews, so a freshly built
            // Rating_Review always has a non-null list, possibly empty.
            if(item.opt("review") instanceof JSONArray){
                JSONArray array=item.getJSONArray("review");
                for(int i=0;i<array.length();i++){
                    // Review.build catches its own errors, but getJSONObject throws on a
                    // non-object element, which ends the loop; reviews added before that index
                    // stay.
                    rating.getReviews().add(Review.build(array.getJSONObject(i)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return rating;
    }

    public String getStar_5() {
        return star_5;
    }

    public Rating_Review setStar_5(String star_5) {
        this.star_5 = star_5;
        return this;
    }

    public String getStar_4() {
        return star_4;
    }

    public Rating_Review setStar_4(String star_4) {
        this.star_4 = star_4;
        return this;
    }

    public String getStar_3() {
        return star_3;
    }

    public Rating_Review setStar_3(String star_3) {
        this.star_3 = star_3;
        return this;
    }

    public String getStar_2() {
        return star_2;
    }

    public Rating_Review setStar_2(String star_2) {
        this.star_2 = star_2;
        return this;
    }

    public String getStar_1() {
        return star_1;
    }

    public Rating_Review setStar_1(String star_1) {
        this.star_1 = star_1;
        return this;
    }

    public String getAvg_percent() {
        return avg_percent;
    }

    public Rating_Review setAvg_percent(String avg_percent) {
        this.avg_percent = avg_percent;
        return this;
    }

    public String getAvg_star() {
        return avg_star;
    }

    public Rating_Review setAvg_star(String avg_star) {
        this.avg_star = avg_star;
        return this;
    }

    /**
     * Returns the live list, not a copy; build appends to it, and callers can too.
     */
    public List<Review> getReviews() {
        return reviews;
    }

    /**
     * Replaces the list outright; a null passed here is kept and later returned by getReviews.
     */
    public Rating_Review setReviews(List<Review> reviews) {
        this.reviews = reviews;
        return this;
    }

    /**
     * One customer review; all six fields are Strings taken verbatim from the JSON and stay null
     * until set.
     */
    public static class Review{
        private String name;
        private String percent;
        private String star;
        private String title;
        private String detail;
        private String created_date;

        public static Review build(JSONObject item){
            Review review=new Review();
            try {
                // Keys are read in chain order, and the first missing one throws, leaving that
                // field and the ones after it null. For example, no "title" leaves title, detail
                // and created_date null while name, percent and star are set; the Review is
                // returned either way.
                review.setName(item.getString("name")).
                        setPercent(item.getString("percent")).
                        setStar(item.getString("star")).
                        setTitle(item.getString("title")).
                        setDetail(item.getString("detail")).
                        setCreated_date(item.getString("created_date"));
            }catch (Exception e){
                e.printStackTrace();
            }
            return review;
        }

        public String getName() {
            return name;
        }

        public Review setName(String name) {
            this.name = name;
            return this;
        }

        public String getPercent() {
            return percent;
        }

        public Review setPercent(String percent) {
            this.percent = percent;
            return this;
        }

        public String getStar() {
            return star;
        }

        public Review setStar(String star) {
            this.star = star;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Review setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDetail() {
            return detail;
        }

        public Review setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public String getCreated_date() {
            return created_date;
        }

        public Review setCreated_date(String created_date) {
            this.created_date = created_date;
            return this;
        }
    }
}
