/*
 * Hosts a single CustomAboveView and feeds it categories. bindCategories installs a
 * CategoryListener that routes child-grid taps to the onCategorySelected hook and childless
 * top-level taps to openCategory. It then copies the source list into visibleCategories and hands
 * that to the above view, which builds its rows. Measuring and layout pass straight through to the
 * above view, so the group takes exactly its size. setEditModel empties the shown rows and
 * notifies an EditModelListener.
 */
package com.welravex.allnews.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.welravex.allnews.model.Category;
import com.welravex.allnews.view.ListingActivity;
import com.welravex.allnews.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper composite view for the category list.
 */
public class CustomGroup extends ViewGroup {

    private EditModelListener editModelListener;
    private CustomAboveView aboveView;
    private Context context;
    /**
     * Copy of the bound list; visibleCategories is filled from it.
     */
    private ArrayList<Category> sourceCategories = new ArrayList<Category>();
    private ArrayList<Category> visibleCategories = new ArrayList<Category>();
    private ArrayList<Category> remainingCategories = new ArrayList<Category>();

    public CustomGroup(Context context) {
        this(context, null);
    }

    public CustomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The only child; onMeasure and onLayout work on it alone.
        aboveView = new CustomAboveView(context, this);
        addView(aboveView, params);
    }

    private ArrayList<Category> filterByType(ArrayList<Category> source, int type) {
        ArrayList<Category> result = new ArrayList<Category>();
        for (Category category : source) {
            if (100 == type) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * Copies source and drops every element equal to one in toRemove, leaving both inputs
     * unchanged.
     */
    private ArrayList<Category> subtractCategories(
            ArrayList<Category> source, ArrayList<Category> toRemove) {
        ArrayList<Category> result = new ArrayList<Category>();
        result.addAll(source);
        result.removeAll(toRemove);
        return result;
    }

    /**
     * Recomputes remainingCategories from the source and visible lists, then rebuilds the above
     * view from visibleCategories.
     */
    private void refreshRemaining() {
        remainingCategories = subtractCategories(sourceCategories, visibleCategories);
        remainingCategories = filterByType(remainingCategories, 100);
        setIconInfoList(visibleCategories);
    }

    /**
     * Order matters: visibleCategories is filled from the new source before refreshRemaining
     * rebuilds the rows.
     */
    private void setSourceCategories(List<Category> categories) {
        sourceCategories.clear();
        sourceCategories.addAll(prepareCategories(categories));
        fillVisibleCategories();
        refreshRemaining();
    }

    private List<Category> prepareCategories(List<Category> categories) {
        return categories;
    }

    /**
     * Every source category is shown, in source order.
     */
    private void fillVisibleCategories() {
        visibleCategories.clear();
        for (Category category : sourceCategories) {
            visibleCategories.add(category);
        }
    }

    /**
     * Empty hook for subclasses; called when a cell in a child grid is tapped.
     */
    protected void onCategorySelected(Category category) {
    }

    /**
     * Replaces any listener set earlier through setCustomViewClickListener, then binds the
     * categories.
     */
    public void bindCategories(List<Category> categories) {
        setCustomViewClickListener(new CustomAboveView.CategoryListener() {
            @Override
            public void onChildCategorySelected(Category category) {
                CustomGroup.this.onCategorySelected(category);
            }

            @Override
            public void onCategoryOpened(Category category) {
                CustomGroup.this.openCategory(category);
            }
        });
        this.setSourceCategories(categories);
    }

    /**
     * Opens the listing screen only when the view's context is a MainActivity; a null category or
     * any other context does nothing.
     */
    public void openCategory(Category category) {
        if (category != null && this.getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).navigateTo(ListingActivity.class, category);
        }
    }

    public EditModelListener getEditModelListener() {
        return editModelListener;
    }

    /**
     * Places the above view at the top-left, as wide as this group and as tall as its own measured
     * height.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = aboveView.getMeasuredHeight();
        aboveView.layout(0, 0, r - l, height);
    }

    /**
     * Passes the parent's specs unchanged to the above view and takes its measured size as this
     * group's size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        aboveView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(aboveView.getMeasuredWidth(), aboveView.getMeasuredHeight());
    }

    public void setCustomViewClickListener(CustomAboveView.CategoryListener listener) {
        aboveView.setGridViewClickListener(listener);
    }

    /**
     * Clears visibleCategories and rebuilds the above view with no rows, keeps it visible, then
     * reports editMode to the listener if one is set.
     */
    public void setEditModel(boolean editMode, int i2) {
        visibleCategories.clear();
        aboveView.updateCategories(visibleCategories);
        aboveView.setVisibility(VISIBLE);

        if (editModelListener != null) {
            editModelListener.onEditModeChanged(editMode);
        }
    }

    public void setEditModelListener(EditModelListener listener) {
        editModelListener = listener;
    }

    /**
     * Goes through updateCategories, so the above view keeps its own copy.
     */
    public void setIconInfoList(ArrayList<Category> categories) {
        aboveView.updateCategories(categories);
    }

    /**
     * Writes the above view's public scrollView field.
     */
    public void setScrollView(ScrollView scrollView) {
        aboveView.scrollView = scrollView;
    }

    public interface EditModelListener {
        void onEditModeChanged(boolean editModelOpen);
    }
}
