/*
 * Lays out a list of child categories as rows of three text cells, and each filled cell reports
 * its category through ChildClickListener.onChildClick. setCategories copies the list and rebuilds
 * without animation. buildGrid(true) rebuilds and also animates the height of the container given
 * by setParentView to fit the new rows. CustomAboveView puts one instance in each row's detail
 * panel and wires both the container and the click listener.
 */
package com.welravex.allnews.view.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravex.allnews.R;
import com.welravex.allnews.util.DisplayUtils;
import com.welravex.allnews.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays category children in a 3-column grid.
 */
public class CustomGridView extends LinearLayout {

    private Context context;
    private int gapSize;
    private ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Ceiling of categories.size() / 3, recomputed on each buildGrid.
     */
    private int rowCount;
    private ChildClickListener childClickListener;
    private int itemWidth;
    /**
     * Fixed 62 dp per grid row; also the unit of the animated target height.
     */
    private int rowHeight;
    /**
     * Container whose height buildGrid(true) animates; it must be set before that call.
     */
    private RelativeLayout parentView;

    public CustomGridView(Context context) {
        super(context);
        initView(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        gapSize = (int) DisplayUtils.dpToPixels(context, 1.0f);

        rowHeight = (int) DisplayUtils.dpToPixels(context, 62.0f);
        itemWidth =
                (context.getResources().getDisplayMetrics().widthPixels
                        - (int) DisplayUtils.dpToPixels(context, 2.0f)) / 3;
    }

    /**
     * Starts at once and runs 200 ms, writing each step into the view's layout height; unlike
     * RowExpander.animateHeight it makes no focus request.
     */
    public void animateHeight(final View view, int startHeight, int endHeight) {
        ValueAnimator animation = ValueAnimator.ofInt(startHeight, endHeight);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator anim) {
                int value = (Integer) anim.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
            }
        });
        animation.setDuration(200);
        animation.start();
    }

    /**
     * Copies the elements, so the caller's list can change afterwards without affecting the grid.
     */
    public void setCategories(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        buildGrid(false);
    }

    public void buildGrid(boolean animate) {
        removeAllViews();
        // 5 children give 1 + 1 = 2 rows, with the sixth cell invisible; no children give 0 rows
        // and an empty grid.
        rowCount = this.categories.size() / 3 + (this.categories.size() % 3 > 0 ? 1 : 0);
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);

        for (int row = 0; row < rowCount; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            int colCount = 3;
            for (int col = 0; col < colCount; col++) {
                LinearLayout.LayoutParams outerCellParams =
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
                outerCellParams.weight = 1.0f;
                // Row-major: row 1, column 2 is item 5.
                int index = row * 3 + col;
                boolean hasChild = index < categories.size();
                View childView = View.inflate(context, R.layout.gridview_child_layoutview, null);
                final TextView childName = childView.findViewById(R.id.gridview_child_name_tv);
                if (hasChild) {
                    final Category category = this.categories.get(index);
                    childName.setText(category.getTitle());
                    childName.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (CustomGridView.this.childClickListener != null) {
                                CustomGridView.this.childClickListener.onChildClick(category);
                            }
                        }
                    });
                }

                // Edge cells get a 2 dp outer margin, and every name except the last column's gets
                // 2 dp on its right to separate the cells.
                if (col == 0) {
                    outerCellParams.leftMargin = (int) DisplayUtils.dpToPixels(context, 2.0f);
                }
                if (col == colCount - 1) {
                    outerCellParams.rightMargin = (int) DisplayUtils.dpToPixels(context, 2.0f);
                }

                if (col != colCount - 1) {
                    ((LinearLayout.LayoutParams) childName.getLayoutParams()).rightMargin = (int) DisplayUtils.dpToPixels(context, 2.0f);
                }

                rowLayout.addView(childView, outerCellParams);

                // Empty trailing cells stay INVISIBLE to keep three equal columns.
                if (!hasChild) {
                    childView.setVisibility(View.INVISIBLE);
                }

                // Names are 56 dp tall inside 62 dp rows.
                childName.getLayoutParams().height = (int) DisplayUtils.dpToPixels(context, 56.0f);
            }
            // All rows share one params object with 8 dp side margins.
            rowParams.rightMargin = (int) DisplayUtils.dpToPixels(context, 8.0f);
            rowParams.leftMargin = (int) DisplayUtils.dpToPixels(context, 8.0f);

            addView(rowLayout, rowParams);
            // Target height is all rows plus 10 dp, starting from this grid's current height, e.g.
            // 2 rows at density 2: 2 × 124 + 20 = 268 px.
            if (animate) {
                animateHeight(parentView, getHeight(), (rowCount * rowHeight)
                        + (int) DisplayUtils.dpToPixels(context, 10.0f));
            }
        }
    }

    public ChildClickListener getChildClickListener() {
        return childClickListener;
    }

    public void setChildClickListener(ChildClickListener listener) {
        childClickListener = listener;
    }

    public void setParentView(RelativeLayout relativeLayout) {
        parentView = relativeLayout;
    }

    /**
     * Receives the category of a tapped cell; cells past the end have no listener.
     */
    public interface ChildClickListener {
        void onChildClick(Category category);
    }
}
