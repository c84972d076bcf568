/*
 * Shows the title of the Category passed in the intent as a single full-screen TextView.
 */
package com.welravex.allnews.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welravex.allnews.model.Category;

/**
 * The listing screen of one category. It shows the category's title; fetching news is not part
 * of this code.
 */
public class ListingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a Category under MainActivity.EXTRA_CATEGORY; without it category is null and
        // getTitle below throws.
        Category category = (Category) getIntent().getSerializableExtra(MainActivity.EXTRA_CATEGORY);
        TextView titleText = new TextView(this);
        titleText.setText(category.getTitle());
        setContentView(titleText);
    }
}
