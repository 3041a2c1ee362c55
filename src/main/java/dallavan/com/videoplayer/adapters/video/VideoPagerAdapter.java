/*
 * Supplies the three tabs of a FragmentPagerAdapter (videos, folders and history), creating a new
 * fragment for each position and giving each tab an uppercase title. FragmentPagerAdapter calls
 * getItem only when the FragmentManager holds no fragment for that position, so a tab's fragment
 * is reused rather than rebuilt while the manager keeps it.
 */
package dallavan.com.videoplayer.adapters.video;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dallavan.com.videoplayer.folder.FolderFragment;
import dallavan.com.videoplayer.folder.HistoryFragment;
import dallavan.com.videoplayer.folder.VideoListFragment;

public class VideoPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_VIDEO = 0;
    public static final int TAB_FOLDER = 1;
    public static final int TAB_HISTORY = 2;
    /**
     * Returned by getCount, so only positions 0 to 2 reach getItem and getPageTitle.
     */
    public static final int TAB_COUNT = 3;

    private static final String TAG = "b";

    private FragmentManager fragmentManager = null;

    public VideoPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position that matches none of the three tab constants.
        Fragment fragment = null;
        switch (position) {
            case TAB_VIDEO:
                fragment = new VideoListFragment();
                break;
            case TAB_FOLDER:
                fragment = new FolderFragment();
                break;
            case TAB_HISTORY:
                fragment = new HistoryFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case TAB_VIDEO:
                return "VIDEO";
            case TAB_FOLDER:
                return "FOLDER";
            case TAB_HISTORY:
                return "HISTORY";
        }
        // Title for any position that matches none of the tab constants.
        return "";
    }

}
