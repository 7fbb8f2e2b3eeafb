/*
 * Builds a horizontal row of star ImageViews from layout attributes and shows a rating by giving
 * the first n stars the filled drawable and the rest the empty one. The constructor reads size,
 * count, spacing, drawables, clickability and the initial rating, creates one child per star, then
 * applies the rating through setStar. Taps on a star and calls to setRating go through that same
 * path. The stars must remain the view's only children, in order, because setStar and the click
 * handler address them by child index.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.ratingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.lorvelio.sender.filetransfer.sharefile.R;

import ui.view.marker.Identifiable;

import java.util.Locale;

public class RatingBarView extends LinearLayout {
    public Drawable starEmptyDrawable;
    public Drawable starFillDrawable;
    public int starCount;
    public float starSpacing;
    /**
     * Taken from the default locale rather than the view's own layout direction; it decides which
     * side of each star gets the spacing margin.
     */
    public boolean isRtl = false;
    public float starImageSize;
    /**
     * Initial value comes from the rating attribute, default 0.
     */
    public int rating;

    @SuppressLint("ResourceType")
    public RatingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
        setOrientation(HORIZONTAL);

        // Get styleable attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // When the attributes are absent, the defaults are raw pixels: 20 px stars and 40 px
        // spacing.
        starImageSize = typedArray.getDimension(R.styleable.RatingBarView_starImageSize, 20.0F);
        starCount = typedArray.getInteger(R.styleable.RatingBarView_starCount, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.RatingBarView_starEmpty);
        starFillDrawable = typedArray.getDrawable(R.styleable.RatingBarView_starFill);
        starSpacing = typedArray.getDimension(R.styleable.RatingBarView_starSpacing, 40.0F);
        // Read once and captured by each star's click listener.
        boolean isClickable = typedArray.getBoolean(R.styleable.RatingBarView_clickable, true);
        rating = typedArray.getInteger(R.styleable.RatingBarView_rating, 0);

        // Built-in star drawables are used when the layout supplies none.
        if (starEmptyDrawable == null) starEmptyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_rating_star_empty);
        if (starFillDrawable == null) starFillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_rating_star_full);
        typedArray.recycle();

        // starCount is fixed here, and setStar assumes exactly this many children.
        for (int x = 0; x < starCount; x++) {
            final ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams imageParam =
                    new LinearLayout.LayoutParams(Math.round(starImageSize),
                            Math.round(starImageSize));

            // In RTL every star except the first gets a start margin; in LTR every star except the
            // last gets a right margin. Either way, 5 stars with 40 px spacing give four 40 px
            // gaps.
            if (isRtl) {
                if (x != 0) {
                    imageParam.setMargins((int)starSpacing, 0, 0, 0);
                    imageParam.setMarginStart((int)starSpacing);
                } else {
                    imageParam.setMargins(0, 0, 0, 0);
                }
            } else {
                if(x != starCount - 1){
                    imageParam.setMargins(0, 0, (int)starSpacing, 0);
                }else{
                    imageParam.setMargins(0, 0, 0, 0);
                }
            }

            imageView.setLayoutParams(imageParam);
            imageView.setImageDrawable(starEmptyDrawable);

            // indexOfChild maps the tapped view back to its position, so tapping the third star
            // sets rating 3.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap fills the stars up to the tapped one.
                    if (isClickable) setRating(indexOfChild(view) + 1);
                }
            });

            addView(imageView);
        }
        // Applies the initial rating once every star exists.
        setStar(rating);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setStar(int n) {
        // Clamping to the range 0..starCount keeps getChildAt in range: with five stars,
        // setStar(7) fills all five and setStar(-1) empties them.
        if (n > starCount) n = starCount;
        if (n < 0) n = 0;
        for (int y = 0; y < n; y += 1) {
            final ImageView icon = (ImageView) getChildAt(y);
            icon.setImageDrawable(starFillDrawable);
        }
        // Counting down from the last star empties every position at or after n, so the two loops
        // together set each star exactly once.
        for (int y = starCount - 1; y >= n; y -= 1) {
            final ImageView icon = (ImageView) getChildAt(y);
            icon.setImageDrawable(starEmptyDrawable);
        }
    }

    /**================================================
     *      All getter and setter method
     *================================================ **/

    public int getStarCount() {
        return starCount;
    }

    /**
     * A new drawable shows only after the next setStar call, such as one made through setRating.
     */
    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    @Override
    public void setClickable(boolean clickable) {
    }

    public void setOnRatingListener(Identifiable listener) {
    }

    public void setRating(int rating) {
        // The value is stored as given, while setStar clamps only what is displayed.
        this.rating = rating;
        setStar(rating);
    }
}
