/*
 * Shows a three-page tabbed file browser once the storage write permission is granted, and a
 * permission panel with a continue button until then. onCreateView checks the permission and
 * either sets up the pages or shows the panel. The button either sets up the pages or requests the
 * permission with code 10. A granted result creates the app folders and sets up the pages.
 * setupPages reuses page fragments already held by the child fragment manager, builds the pager
 * adapter and tab strip, and hands bodyListener to the two album pages.
 */
package app.camera.ui;

import app.crash.Logger;
import app.media.scan.FileUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PermissionActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.uitab.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class FileSystemFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreate and used to inflate the view, so it is null before
     * onCreate runs.
     */
    public Context context;

    public View rootView;
    public LinearLayout permissionLayout;
    public Button continueButton;
    public ViewPager viewPager;
    public NavigationTabStrip tabStrip;

    public AlbumFragment fileListFragment;
    public AlbumFragment otherListFragment;
    public FileInfoFragment categoryFragment;

    public Fragment currentFragment;
    public String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Copied into the album pages only when setupPages runs; a later change does not reach pages
     * already set up.
     */
    public TabMainActivity.BodyListener bodyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Logger.warn("FragmentFileSystem", "onCreate");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.warn("FragmentFileSystem", "onCreateView");
        // With a null parent the layout_ attributes of the layout's root element are ignored, and
        // the fragment manager attaches the returned view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.tab_fragment_filesystem, null);
        permissionLayout = rootView.findViewById(R.id.permis_lay);
        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        String label = "   " + getString(R.string.grant_wento) + "   ";
        continueButton.setText(label);

        if(PermissionActivity.hasPermission(permission)) {
            setupPages();
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.warn("FragmentFileSystem", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.warn("FragmentFileSystem", "onPause");
    }

    @Override
    public void onDestroy() {
        Logger.warn("FragmentFileSystem", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; each granted entry runs folder creation and page setup,
        // so a result granting the one requested permission sets up the pages once.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.createAppFolders();
                setupPages();
            }
        }
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.btn_continue){
            if(PermissionActivity.hasPermission(permission)) {
                setupPages();
            } else {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(permission);
                // Code 10 comes back in onRequestPermissionsResult, which does not look at it.
                requestPermissions(arrayList.toArray(new String[0]), 10);
            }
        }
    }

    /**
     * Can run more than once, from the grant result and from the button. Each call creates a new
     * adapter, and new page fragments where the child manager holds none.
     */
    public final void setupPages() {
        permissionLayout.setVisibility(View.GONE);
        viewPager = rootView.findViewById(R.id.vp);
        tabStrip = rootView.findViewById(R.id.nts_center);

        // Instantiate the pages and their adapter. Once the view is made again (after a restore)
        // the child manager still holds the pages under the pager's tags and the pager shows
        // those, so they are kept.
        FragmentManager pages = getChildFragmentManager();
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the item
        // id, and item ids here are the positions 0 to 2.
        fileListFragment = (AlbumFragment) pages.findFragmentByTag("android:switcher:" + R.id.vp + ":0");
        otherListFragment = (AlbumFragment) pages.findFragmentByTag("android:switcher:" + R.id.vp + ":1");
        categoryFragment = (FileInfoFragment) pages.findFragmentByTag("android:switcher:" + R.id.vp + ":2");
        if (fileListFragment == null)
            fileListFragment = new AlbumFragment(2);
        if (otherListFragment == null)
            otherListFragment = new AlbumFragment(1);
        if (categoryFragment == null)
            categoryFragment = new FileInfoFragment(4);
        // Starts on the first page; getItem overwrites it each time the adapter creates a page.
        currentFragment = fileListFragment;

        final String[] titles = getResources().getStringArray(R.array.files_nav_titles);
        // The adapter uses the child manager, so its pages are the ones the lookups above find;
        // the title count sets the page count.
        viewPager.setAdapter(new FilesPagerAdapter(getChildFragmentManager(), titles));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to four pages on each side of the current one, so all three pages stay alive
        // while swiping.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);
        // select the first tab
        tabStrip.tabIndex = 0;
        if(tabStrip.hasViewPager) {
            tabStrip.viewPager.setCurrentItem(0, true);
        }
        // postInvalidate queues a redraw on the UI thread so the strip shows the selected tab.
        tabStrip.postInvalidate();

        // Only the two album pages get the callback. bodyListener must be set before this runs to
        // reach them.
        if(fileListFragment != null && otherListFragment != null) {
            fileListFragment.bodyListener = bodyListener;
            otherListFragment.bodyListener = bodyListener;
            Logger.debug("FragmentFileSystem", "setCallBack:" + bodyListener);
        }
    }

    /**
     * Inner rather than static, so getItem reads the outer fragment's page fields at the moment it
     * is called.
     */
    public class FilesPagerAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public FilesPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is held under the page's
            // tag, so currentFragment ends up as the last page created, not the page on screen. A
            // position past 2 returns whatever currentFragment held before.
            switch (position) {
                case 0:
                    currentFragment = fileListFragment;
                    break;
                case 1:
                    currentFragment = otherListFragment;
                    break;
                case 2:
                    currentFragment = categoryFragment;
                    break;
            }

            return currentFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }
}
