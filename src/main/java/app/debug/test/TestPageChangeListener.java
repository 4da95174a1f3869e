/*
 * A ViewPager page change listener whose constructor and three callbacks have empty bodies, so
 * registering it leaves paging unchanged.
 */
package app.debug.test;

import androidx.viewpager.widget.ViewPager;

import com.lantevan.paipai.test.TestMainActivity;

public class TestPageChangeListener implements ViewPager.OnPageChangeListener {

    public TestPageChangeListener(final TestMainActivity activity){

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
