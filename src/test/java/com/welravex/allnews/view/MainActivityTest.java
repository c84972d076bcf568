/*
 * Drives the real start screen under Robolectric. launch builds MainActivity and picks out the
 * ScrollView, the CustomGroup and the group's first child, whose children are the rows and whose
 * item views carry the source index as view id. Tests press items through tap, which waits real
 * time past the 500 ms tap gate and then runs the main looper so animations finish. They read
 * state back through the row, item, panel and marker helpers, and read started activities from the
 * activity's shadow.
 */
package com.welravex.allnews.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welravex.allnews.R;
import com.welravex.allnews.model.Category;
import com.welravex.allnews.view.customview.CustomAboveView;
import com.welravex.allnews.view.customview.CustomGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The start screen as the app launches it. Item ids are the sources' indices in categories.json:
 * 0 VnExpress and 1 Tuổi Trẻ (row 0) and 2 Dân Trí (row 1) have sections, 3 Báo Mới has none.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ScrollView scrollView;
    private CustomGroup group;
    private CustomAboveView aboveView;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's first child is the ScrollView set in MainActivity.onCreate; the casts
        // here follow that nesting.
        scrollView = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        group = (CustomGroup) scrollView.getChildAt(0);
        aboveView = (CustomAboveView) group.getChildAt(0);
    }

    @Test
    public void showsEverySourceWithIconInRowsOfTwo() throws InterruptedException {
        // 34 sources in rows of two give 17 rows.
        assertEquals(17, aboveView.getChildCount());
        assertEquals(2, row(0).<ViewGroup>findViewById(R.id.gridview_rowcontainer_ll).getChildCount());
        for (int id = 0; id < 34; id++) {
            assertTrue(title(id).length() > 0);
        }
        // No view carries id 34, so ids stop at the source count.
        assertNull(aboveView.findViewById(34));
        assertEquals("VnExpress", title(0));
        assertEquals("Tin Nóng", title(33));

        ImageView icon = item(0).findViewById(R.id.icon_iv);
        // The icon arrives later; this polls up to 200 times 25 ms, about 5 s, idling the looper
        // each round.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // The rows keep their place and height when the group does not sit at its parent's origin.
        scrollView.setPadding(16, 16, 0, 0);
        // A second of looper time lets layout run after the padding change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, aboveView.getLeft());
        assertEquals(group.getHeight(), aboveView.getHeight());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsRowsOfThreeInLandscape() {
        // 34 sources in rows of three give 12 rows; the last, row 11, holds only id 33 (34 = 11 ×
        // 3 + 1), yet its container still has three children.
        assertEquals(12, aboveView.getChildCount());
        assertEquals(3, row(11).<ViewGroup>findViewById(R.id.gridview_rowcontainer_ll).getChildCount());
        assertEquals("Tin Nóng", title(33));
    }

    @Test
    public void sameItemTogglesItsPanelAndMarker() throws InterruptedException {
        tap(item(0));
        // The first tap opens row 0's panel with VnExpress's sections and shows the row's marker.
        assertEquals(View.VISIBLE, panel(0).getVisibility());
        assertEquals(View.VISIBLE, marker(0).getVisibility());
        assertNotNull(findText(panel(0), "Công nghệ"));

        // A second tap on the same item closes both, and a third opens them again.
        tap(item(0));
        assertEquals(View.GONE, panel(0).getVisibility());
        assertEquals(View.GONE, marker(0).getVisibility());

        tap(item(0));
        assertEquals(View.VISIBLE, panel(0).getVisibility());
        assertEquals(View.VISIBLE, marker(0).getVisibility());
    }

    @Test
    public void otherItemOfTheRowRefillsTheOpenPanel() throws InterruptedException {
        tap(item(0));
        // Item 1 sits in row 0 too, so the open panel stays and swaps VnExpress's sections for
        // Tuổi Trẻ's.
        tap(item(1));
        assertEquals(View.VISIBLE, panel(0).getVisibility());
        assertNull(findText(panel(0), "Công nghệ"));
        assertNotNull(findText(panel(0), "Kinh doanh"));
    }

    @Test
    public void itemOfAnotherRowClosesTheFirstRowsPanel() throws InterruptedException {
        tap(item(0));
        // Item 2 starts row 1, so row 0's panel closes as row 1's opens.
        tap(item(2));
        assertEquals(View.GONE, panel(0).getVisibility());
        assertEquals(View.VISIBLE, panel(1).getVisibility());
        assertNotNull(findText(panel(1), "Sức khỏe"));
    }

    @Test
    public void tapWithin500msIsDropped() throws InterruptedException {
        tap(item(0));
        // No sleep comes before this click, so it falls within 500 ms of the last accepted tap and
        // leaves the panel open.
        item(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel(0).getVisibility());
    }

    @Test
    public void sourceWithoutSectionsClosesThePanelAndOpensTheListing() throws InterruptedException {
        tap(item(2));
        // Item 3 shares row 1 with item 2 but has no sections, so the tap closes that panel and
        // starts the listing instead.
        tap(item(3));
        assertEquals(View.GONE, panel(1).getVisibility());
        assertEquals("Báo Mới", startedCategory().getTitle());
    }

    @Test
    public void openCategoryNeedsACategoryAndMainActivity() {
        // A null category starts nothing.
        group.openCategory(null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A group built on the Application context, not a MainActivity, also starts nothing.
        new CustomGroup(RuntimeEnvironment.getApplication())
                .openCategory(new Category(3, "Báo Mới", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pickingASectionOpensItsListing() throws InterruptedException {
        tap(item(0));
        // The Category of section Thế giới itself, id 101, is what the listing receives.
        findText(panel(0), "Thế giới").performClick();
        Category section = startedCategory();
        assertEquals("Thế giới", section.getTitle());
        assertEquals(101, section.getCategoryId());
    }

    @Test
    public void editModeEmptiesTheRowsAndTellsTheListener() {
        final ArrayList<Boolean> heard = new ArrayList<Boolean>();
        group.setEditModelListener(new CustomGroup.EditModelListener() {
            @Override
            public void onEditModeChanged(boolean editModelOpen) {
                heard.add(editModelOpen);
            }
        });
        // Turning edit mode on removes every row and calls the listener once with true.
        group.setEditModel(true, 0);
        assertEquals(0, aboveView.getChildCount());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
    }

    @Test
    public void openingPanelOfTheLastRowScrollsItIntoView() throws InterruptedException {
        // Item 32 is in row 16, the last of 17 in portrait; after opening, that row's bottom lies
        // within the scrolled window.
        tap(item(32));
        assertEquals(View.VISIBLE, panel(16).getVisibility());
        assertTrue(row(16).getBottom() <= scrollView.getScrollY() + scrollView.getHeight());
    }

    @Test
    public void listingShowsItsCategoryTitle() {
        // The intent is built directly, so this checks ListingActivity apart from MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingActivity.class)
                .putExtra(MainActivity.EXTRA_CATEGORY, new Category(0, "VnExpress", null));
        ListingActivity listing = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        ViewGroup content = listing.findViewById(android.R.id.content);
        assertEquals("VnExpress", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** Waits out the 500 ms between accepted taps, taps, then lets the animations end. */
    private static void tap(View view) throws InterruptedException {
        // This is a real sleep: tapWithin500msIsDropped shows that the looper's idleFor does not
        // count toward the 500 ms gate.
        Thread.sleep(510);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int index) {
        return aboveView.getChildAt(index);
    }

    private View item(int id) {
        // Item views carry the source index as view id, so findViewById(id) finds them anywhere
        // under aboveView.
        return aboveView.findViewById(id);
    }

    private String title(int id) {
        return item(id).<TextView>findViewById(R.id.name_tv).getText().toString();
    }

    private View panel(int row) {
        // Each row has its own panel and marker, so both are looked up within the row.
        return row(row).findViewById(R.id.gridview_rowbtm_ll);
    }

    private View marker(int row) {
        return row(row).findViewById(R.id.gridview_rowopenflag_iv);
    }

    private Category startedCategory() {
        // Takes the next started intent off the shadow, so each call consumes one start, and
        // checks that it targets ListingActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListingActivity.class.getName(), intent.getComponent().getClassName());
        return (Category) intent.getSerializableExtra(MainActivity.EXTRA_CATEGORY);
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares with the CharSequence text; the search is depth first and returns
        // the first match, or null when none is found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
