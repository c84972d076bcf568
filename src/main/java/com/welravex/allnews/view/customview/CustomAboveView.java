/*
 * Builds a vertical stack of category rows. Each row is a horizontal strip of icon items plus a
 * hidden detail panel that holds a CustomGridView of that category's children. updateCategories
 * copies the list and calls buildRows, which inflates every row and gives all the items of a row
 * one shared RowExpander. A tap goes through the RowExpander, which asks the row's RowListener
 * first. A category with children fills the row's grid, and the panel expands under the row with a
 * marker placed under the tapped item. A category without children collapses the open row and is
 * reported through CategoryListener.onCategoryOpened. Taps inside a child grid reach
 * CategoryListener.onChildCategorySelected through childClickListener.
 */
package com.welravex.allnews.view.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welravex.allnews.R;
import com.welravex.allnews.util.DisplayUtils;
import com.welravex.allnews.util.Logger;
import com.welravex.allnews.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders category rows with collapse/expand animation.
 */
public class CustomAboveView extends LinearLayout {

    private final int minColumns = 1;
    /**
     * Assigned from outside through CustomGroup.setScrollView.
     */
    public ScrollView scrollView;

    /**
     * Created once in the constructor and handed to every row's CustomGridView in buildRows, so a
     * child tap from any row reaches the same categoryListener, read at tap time.
     */
    private CustomGridView.ChildClickListener childClickListener;
    /**
     * Reset to 2 at the start of each buildRows and raised to 3 in landscape; it sets both how
     * many items share a row and how wide the icons and open flag are.
     */
    private int columnCount = 2;
    /**
     * May be null; every call through it is null-checked. Set through setGridViewClickListener.
     */
    private CategoryListener categoryListener;
    private Context context;
    /**
     * onItemClick looks categories up by the tapped view's id, which buildRows set to the item's
     * index, so this list and the built rows must match; updateCategories keeps them together by
     * rebuilding after each change.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private CustomGroup parentGroup;

    // Row expander handles expand/collapse animation for each category row
    public class RowExpander implements OnClickListener {
        /**
         * buildRows passes the row's detailContainer as the panel that opens under the row, and
         * its openFlag as the marker shown above it.
         */
        private int targetWidth;
        private int targetX;
        private RowListener rowListener;
        private View panelView;
        private View markerView;
        private View itemView;
        /**
         * Id of the last tapped item in this row. It starts at noSelection, which no item id (a
         * list index of zero or more) can equal, so the first tap is never taken as a repeat.
         */
        private int selectedId = -1000;
        private final int noSelection = -1000;
        private int itemWidth;

        /**
         * panel is the row's detail container and marker the open flag image; listener may be
         * null, in which case taps only toggle the panel.
         */
        public RowExpander(View panel, View marker, RowListener listener) {
            panelView = panel;
            rowListener = listener;
            markerView = marker;
        }

        /**
         * Returns the marker's laid-out width, or, when that is still 0 before the first layout,
         * its natural width from an unconstrained measure.
         */
        private int measureMarkerWidth() {
            int markerWidth = markerView.getWidth();
            if (markerWidth == 0) {
                int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                markerView.measure(w, h);
                markerWidth = markerView.getMeasuredWidth();
            }
            return markerWidth;
        }

        /**
         * Builds, but does not start, an animator that writes each interpolated value into the
         * view's layout height; no duration is set, so ValueAnimator's default applies.
         */
        public ValueAnimator animateHeight(final View view, int start, int end) {
            ValueAnimator animation = ValueAnimator.ofInt(start, end);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator anim) {
                    int value = (Integer) anim.getAnimatedValue();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = value;
                    view.setLayoutParams(params);
                    // After each height step a focus request goes to the grandparent on behalf of
                    // the panel's parent, so an enclosing ScrollView, which scrolls a child that
                    // requests focus into view, follows the growing row; when the parent is not a
                    // View the request goes straight to it.
                    if (view.getParent() instanceof View) {
                        ((View) view.getParent()).getParent()
                                .requestChildFocus((View) view.getParent(), (View) view.getParent());
                    } else {
                        view.getParent().requestChildFocus(view, view);
                    }
                }
            });
            return animation;
        }

        public void collapseIfVisible() {
            if (panelView.getVisibility() == View.VISIBLE) {
                collapse(panelView);
            }
        }

        public void setItemView(View view) {
            itemView = view;
        }

        /**
         * Animates from the current height down to 0, then sets both the panel and the marker GONE
         * so the row stops taking space for them.
         */
        public void collapse(final View view) {
            ValueAnimator animator = animateHeight(view, view.getHeight(), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    markerView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        /**
         * Makes the view VISIBLE, measures it without bounds to learn its full content height,
         * then animates its height up from 0, e.g. content of 268 px grows 0 → 268.
         */
        public void expand(View view) {
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.setVisibility(View.VISIBLE);
            view.measure(w, h);
            ValueAnimator animator = animateHeight(view, 0, view.getMeasuredHeight());
            animator.start();
        }

        /**
         * lastClickTime belongs to the outer view, so the 500 ms debounce is shared by every row:
         * any tap within 500 ms of the last accepted one is dropped.
         */
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500L) {
                return;
            }
            lastClickTime = currentTime;

            int id = v.getId();

            // The listener sees the tap first; true means the category had no children and was
            // opened, so nothing here changes the marker or the panel.
            if (rowListener != null && rowListener.onItemClick(this, id)) {
                return;
            }

            boolean isSameClick = false;

            // A tap on a different item moves the marker: its left margin becomes the item's left
            // edge plus 12 dp, e.g. left 360 px at density 2 gives 360 + 24 = 384 px.
            if (selectedId == id) {
                isSameClick = true;
            } else {
                targetWidth = measureMarkerWidth();
                itemWidth = v.getWidth();
                int mid = v.getLeft() + itemWidth / 2;
                targetX = mid - (int) (targetWidth / 2.0f);
                markerView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) markerView.getLayoutParams();
                params.leftMargin =
                        v.getLeft() + (int) DisplayUtils.dpToPixels(CustomAboveView.this.context, 12.0f);
                markerView.setLayoutParams(params);
            }

            // Four cases. An open panel with the same item collapses. An open panel with another
            // item rebuilds the grid with a height animation through onItemSelected. A closed
            // panel expands, and for the same item the marker is first shown and placed again,
            // because collapse had set it GONE.
            if (panelView.getVisibility() == View.VISIBLE) {
                if (isSameClick) {
                    collapse(panelView);
                } else if (rowListener != null) {
                    rowListener.onItemSelected(id);
                }
            } else {
                if (isSameClick) {
                    markerView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) markerView.getLayoutParams();
                    params.leftMargin =
                            v.getLeft() + (int) DisplayUtils.dpToPixels(CustomAboveView.this.context, 12.0f);
                    markerView.setLayoutParams(params);
                }
                expand(panelView);
            }

            // Recorded even after a collapse, so tapping the same item again reopens it through
            // the closed-panel branch.
            selectedId = id;
        }
    }

    /**
     * Callbacks to the owner: onChildCategorySelected for a tap in a child grid, onCategoryOpened
     * for a top-level category that has no children.
     */
    public interface CategoryListener {
        void onChildCategorySelected(Category category);
        void onCategoryOpened(Category category);
    }

    /**
     * onItemClick runs before any panel change and returns true to stop the RowExpander;
     * onItemSelected runs only when the panel is already open and a different item was tapped.
     */
    public interface RowListener {
        void onItemSelected(int id);
        boolean onItemClick(RowExpander expander, int id);
    }

    /**
     * Shared by all RowExpanders of this view for the tap debounce.
     */
    private long lastClickTime = 0L;

    /**
     * Sets vertical orientation so rows stack top to bottom, and creates the child-click relay
     * before any rows are built, since buildRows hands it to each grid.
     */
    public CustomAboveView(Context context, CustomGroup group) {
        super(context, null);
        this.context = context;
        parentGroup = group;
        setOrientation(LinearLayout.VERTICAL);
        initChildClickListener();
    }

    private void initChildClickListener() {
        childClickListener = new CustomGridView.ChildClickListener() {
            @Override
            public void onChildClick(Category category) {
                if (categoryListener != null) {
                    categoryListener.onChildCategorySelected(category);
                }
            }
        };
    }

    /**
     * Discards all rows and rebuilds them from categories; the column count is read from the
     * current orientation on each call.
     */
    private void buildRows() {
        removeAllViews();
        columnCount = 2;

        // Use 3 columns in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 3;
        }

        // Ceiling division: 7 categories give 3 + 1 = 4 rows with 2 columns and 2 + 1 = 3 rows
        // with 3 columns; an empty list gives 0 rows and leaves the view empty.
        int rows = categories.size() / columnCount + (categories.size() % columnCount > 0 ? 1 : 0);
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.gridview_above_rowview, null);
            final LinearLayout rowContainer =
                    rowView.findViewById(R.id.gridview_rowcontainer_ll);
            final ImageView openFlag =
                    rowView.findViewById(R.id.gridview_rowopenflag_iv);

            int screenWidth = DisplayUtils.getScreenWidth(context);
            int openFlagSize = (int) DisplayUtils.dpToPixels(context, 24f);
            // The open flag spans one column minus 24 dp, e.g. 1080 px wide, 2 columns, density 3:
            // 540 − 72 = 468 px.
            openFlag.getLayoutParams().width = screenWidth / columnCount - openFlagSize;

            final RelativeLayout detailContainer =
                    rowView.findViewById(R.id.gridview_rowbtm_ll);
            final CustomGridView gridView =
                    rowView.findViewById(R.id.gridview_child_gridview);
            if (childClickListener != null) {
                gridView.setChildClickListener(childClickListener);
            }
            // The grid animates this container's height in buildGrid(true), so it has to be set
            // before any tap reaches onItemSelected.
            gridView.setParentView(detailContainer);

            // One expander per row, shared by all its items, holding this row's detail container
            // and open flag.
            RowExpander rowExpander = new RowExpander(detailContainer, openFlag, new RowListener() {
                @Override
                public void onItemSelected(int id) {
                    gridView.buildGrid(true);
                }

                @Override
                public boolean onItemClick(RowExpander expander, int id) {
                    boolean handled = false;

                    // Collapses the row opened by an earlier tap when it is a different row;
                    // RowExpander does not override equals, so this compares identity and only the
                    // last tapped row stays open.
                    if (CustomAboveView.this.expandedRow != null
                            && !CustomAboveView.this.expandedRow.equals(expander)) {
                        CustomAboveView.this.expandedRow.collapseIfVisible();
                    }

                    expandedRow = expander;
                    // id is the item's index set in buildRows, so it addresses categories
                    // directly.
                    Category category = categories.get(id);
                    List<Category> children = category.getChildren();

                    // With children, the grid is rebuilt without animation and false lets the
                    // RowExpander expand or re-animate the panel; without children the tap is
                    // consumed, any open row collapses and the category is reported as opened.
                    if (children != null && children.size() > 0) {
                        gridView.setCategories(children);
                    } else {
                        handled = true;
                        collapseExpandedRow();
                        if (categoryListener != null) {
                            categoryListener.onCategoryOpened(category);
                        }
                    }

                    gridView.requestFocus();
                    return handled;
                }
            });

            for (int col = 0; col < columnCount; col++) {
                // Each item gets its own params object, so its margins apply to it alone
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Equal weights split the row width evenly between the columns.
                itemLayoutParams.weight = 1.0f;

                View itemView = LayoutInflater.from(context).inflate(R.layout.gridview_above_itemview, null);
                ImageView iconImage = itemView.findViewById(R.id.icon_iv);

                // Icon height is 80% of one column minus 30 dp, e.g. 1080 px, 2 columns, density
                // 3: (540 − 90) × 0.8 = 360 px.
                int iconWidth = (int) ((float) DisplayUtils.getScreenWidth(context) / columnCount
                        - DisplayUtils.dpToPixels(context, 30.0f));
                iconImage.getLayoutParams().height = (int) (iconWidth * 0.8);

                TextView nameText = itemView.findViewById(R.id.name_tv);
                // Row-major index: with 2 columns, row 1 column 0 is item 2.
                int index = col + rowIdx * columnCount;

                // Slots past the end stay INVISIBLE rather than GONE, so they still take their
                // weighted share and the last row lines up with the others; they get no click
                // listener.
                if (index > categories.size() - 1) {
                    itemView.setVisibility(View.INVISIBLE);
                } else {
                    Category category = categories.get(index);
                    // Chooses a bundled asset icon by category id; for ids outside the listed
                    // cases no image is loaded.
                    switch (category.getCategoryId()) {
                        case 0:
                            Glide.with(context).load("file:///android_asset/image/vnexpress.png").into(iconImage);
                            break;
                        case 1:
                            Glide.with(context).load("file:///android_asset/image/tuoitre.png").into(iconImage);
                            break;
                        case 2:
                            Glide.with(context).load("file:///android_asset/image/dantri.png").into(iconImage);
                            break;
                        case 3:
                            Glide.with(context).load("file:///android_asset/image/baomoi.png").into(iconImage);
                            break;
                        case 4:
                            Glide.with(context).load("file:///android_asset/image/vietnamnet.png").into(iconImage);
                            break;
                        case 5:
                            Glide.with(context).load("file:///android_asset/image/nhandan.png").into(iconImage);
                            break;
                        case 6:
                            Glide.with(context).load("file:///android_asset/image/vov.png").into(iconImage);
                            break;
                        case 7:
                            Glide.with(context).load("file:///android_asset/image/tienphong.png").into(iconImage);
                            break;
                        case 8:
                            Glide.with(context).load("file:///android_asset/image/thanhnien.png").into(iconImage);
                            break;
                        case 9:
                            Glide.with(context).load("file:///android_asset/image/vtv.png").into(iconImage);
                            break;
                        case 10:
                            Glide.with(context).load("file:///android_asset/image/vtc.png").into(iconImage);
                            break;
                        case 11:
                            Glide.with(context).load("file:///android_asset/image/baodatviet.png").into(iconImage);
                            break;
                        case 12:
                            Glide.with(context).load("file:///android_asset/image/vietbao.png").into(iconImage);
                            break;
                        case 13:
                            Glide.with(context).load("file:///android_asset/image/dkn.png").into(iconImage);
                            break;
                        case 14:
                            Glide.with(context).load("file:///android_asset/image/laodong.png").into(iconImage);
                            break;
                        case 15:
                            Glide.with(context).load("file:///android_asset/image/nld.png").into(iconImage);
                            break;
                        case 16:
                            Glide.with(context).load("file:///android_asset/image/soha.png").into(iconImage);
                            break;
                        case 17:
                            Glide.with(context).load("file:///android_asset/image/b24h.png").into(iconImage);
                            break;
                        case 18:
                            Glide.with(context).load("file:///android_asset/image/zing.png").into(iconImage);
                            break;
                        case 19:
                            Glide.with(context).load("file:///android_asset/image/xahoi.png").into(iconImage);
                            break;
                        case 20:
                            Glide.with(context).load("file:///android_asset/image/baoduhoc.png").into(iconImage);
                            break;
                        case 21:
                            Glide.with(context).load("file:///android_asset/image/infonet.png").into(iconImage);
                            break;
                        case 22:
                            Glide.with(context).load("file:///android_asset/image/giaoducthoidai.png").into(iconImage);
                            break;
                        case 23:
                            Glide.with(context).load("file:///android_asset/image/kienthuc.png").into(iconImage);
                            break;
                        case 24:
                            Glide.with(context).load("file:///android_asset/image/nguoiduatin.png").into(iconImage);
                            break;
                        case 25:
                            Glide.with(context).load("file:///android_asset/image/ttvn.png").into(iconImage);
                            break;
                        case 26:
                            Glide.with(context).load("file:///android_asset/image/tintuc.png").into(iconImage);
                            break;
                        case 27:
                            Glide.with(context).load("file:///android_asset/image/motthegioi.png").into(iconImage);
                            break;
                        case 28:
                            Glide.with(context).load("file:///android_asset/image/sggp.png").into(iconImage);
                            break;
                        case 29:
                            Glide.with(context).load("file:///android_asset/image/ngaynay.png").into(iconImage);
                            break;
                        case 30:
                            Glide.with(context).load("file:///android_asset/image/trithucvn.png").into(iconImage);
                            break;
                        case 31:
                            Glide.with(context).load("file:///android_asset/image/vnmedia.png").into(iconImage);
                            break;
                        case 32:
                            Glide.with(context).load("file:///android_asset/image/baodansinh.png").into(iconImage);
                            break;
                        case 33:
                            Glide.with(context).load("file:///android_asset/image/tinnong.png").into(iconImage);
                            break;
                    }
                    Logger.logDebug(getClass().getSimpleName(), "Cate type -> " + category.getTitle());
                    nameText.setText(category.getTitle());

                    // Both id and tag carry the list index; RowExpander and onItemClick read the
                    // id, so setId must keep the index.
                    itemView.setId(index);
                    itemView.setTag(index);
                    rowExpander.setItemView(itemView);
                    itemView.setOnClickListener(rowExpander);
                }

                // The first column gets 6 dp on its right and every other column 6 dp on its left,
                // leaving a gap between neighbours.
                if (col == 0) {
                    itemLayoutParams.rightMargin =
                            (int) DisplayUtils.dpToPixels(context, 6f);
                } else {
                    itemLayoutParams.leftMargin =
                            (int) DisplayUtils.dpToPixels(context, 6f);
                }
                // Only the last row gets a 10 dp bottom margin.
                if (rowIdx >= rows - 1) {
                    itemLayoutParams.bottomMargin =
                            (int) DisplayUtils.dpToPixels(context, 10f);
                } else {
                    itemLayoutParams.bottomMargin =
                            (int) DisplayUtils.dpToPixels(context, 0f);
                }
                rowContainer.addView(itemView, itemLayoutParams);
            }
            addView(rowView, rowParams);
        }
    }

    /**
     * Copies the elements into the owned list before rebuilding, so later adds or removes on the
     * caller's list do not reach the rows.
     */
    public void updateCategories(ArrayList<Category> updatedCategories) {
        categories.clear();
        categories.addAll(updatedCategories);
        buildRows();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps the latest event, then dispatches it as usual.
        lastTouchEvent = ev;
        return super.dispatchTouchEvent(ev);
    }

    public CategoryListener getGridViewClickListener() {
        return categoryListener;
    }

    /**
     * Returns the owned list itself, not a copy.
     */
    public ArrayList<Category> getIconInfoList() {
        return categories;
    }

    public void setGridViewClickListener(CategoryListener listener) {
        categoryListener = listener;
    }

    /**
     * Replaces the list reference without rebuilding the rows, unlike updateCategories.
     */
    public void setIconInfoList(ArrayList<Category> list) {
        categories = list;
    }

    /**
     * Row whose expander saw the last tap; null until the first tap.
     */
    private RowExpander expandedRow;
    private MotionEvent lastTouchEvent;
    /**
     * Collapses the last tapped row if its panel is showing; does nothing before any tap.
     */
    public void collapseExpandedRow() {
        if (expandedRow != null) {
            expandedRow.collapseIfVisible();
        }
    }
}
