/*
 * Builds the start screen as a ScrollView holding a CustomGroup. The group gets the scroll view
 * first, then the source tree read from assets/categories.json, which loadCategories reads whole
 * and parseCategories turns recursively into Category nodes. A chosen category comes back through
 * onCategorySelected and goes to the group's openCategory, and navigateTo starts any activity with
 * a category under EXTRA_CATEGORY.
 */
package com.welravex.allnews.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.welravex.allnews.model.Category;
import com.welravex.allnews.view.customview.CustomGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The start screen: every news source of assets/categories.json in the category group.
 */
public class MainActivity extends Activity {

    public static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        // A section picked in an open panel opens like a source without sections.
        CustomGroup group = new CustomGroup(this) {
            @Override
            protected void onCategorySelected(Category category) {
                openCategory(category);
            }
        };
        scrollView.addView(group);
        group.setScrollView(scrollView);
        setContentView(scrollView);
        group.bindCategories(loadCategories());
    }

    private ArrayList<Category> loadCategories() {
        try (InputStream in = getAssets().open("categories.json")) {
            // The \A delimiter matches only the start of input, so next() returns the whole file;
            // an empty file makes next() throw NoSuchElementException, which this catch does not
            // cover.
            return parseCategories(new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            // Any read or parse failure ends onCreate with this exception.
            throw new IllegalStateException("Cannot read categories.json", e);
        }
    }

    private ArrayList<Category> parseCategories(JSONArray array) throws JSONException {
        ArrayList<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray children = item.optJSONArray("children");
            // id and title are required, since getInt and getString throw if they are absent; an
            // item with children [{"id":101,"title":"Thế giới"}] yields a source whose one section
            // has null children.
            categories.add(new Category(item.getInt("id"), item.getString("title"),
                    children == null ? null : parseCategories(children)));
        }
        return categories;
    }

    public void navigateTo(Class<?> target, Category category) {
        Intent intent = new Intent(this, target);
        intent.putExtra(EXTRA_CATEGORY, category);
        startActivity(intent);
    }
}
