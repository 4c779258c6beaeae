/*
 * Checks that the home screen opens with three tabs labelled in order and that the pager's first
 * page is the feed fragment.
 */
package bdi.ryarenga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import bdi.ryarenga.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithTheThreeTabsAndTheFeedFirst() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Posts", tabs.getTabAt(0).getText().toString());
        assertEquals("Membres", tabs.getTabAt(1).getText().toString());
        assertEquals("Messages", tabs.getTabAt(2).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment the pager holds for a position, so position 0 must
        // be the feed's fragment class.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof HomeFragment);
    }
}
