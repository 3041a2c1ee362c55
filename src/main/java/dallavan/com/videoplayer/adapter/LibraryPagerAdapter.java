/*
 * Supplies three pager tabs, each with a title from string resources and a new fragment per
 * position. The TAB_ constants are the positions, and TAB_COUNT must match how many of them
 * getItem and getPageTitle handle.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dallavan.com.videoplayer.list.SongPlayingHomeFragment;
import dallavan.com.videoplayer.list.SongPlayingListFragment;
import dallavan.com.videoplayer.list.SongPlayingWaveFragment;

import com.shoaib.video.music.videoplayer.R;

/**
 * Tab order is fixed by the TAB_ constants; adding a tab means a new constant, a case in both
 * switches and a larger TAB_COUNT.
 */
public class LibraryPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_ALL_MUSIC = 0;
    public static final int TAB_ALBUMS = 1;
    public static final int TAB_ARTISTS = 2;

    /**
     * Returned by getCount, so the pager only asks for positions 0 to 2.
     */
    public static final int TAB_COUNT = 3;

    private Context context;
    private static final String TAG = "g";
    private FragmentManager fragmentManager = null;

    public LibraryPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only delegates; FragmentPagerAdapter reuses a fragment it already holds for the position
        // and calls getItem only when it has none.
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case TAB_ALL_MUSIC:
                return context.getString(R.string.all_music);
            case TAB_ALBUMS:
                return context.getString(R.string.albums);
            case TAB_ARTISTS:
                return context.getString(R.string.artists);
            default:
                // Not reached by the pager, because getCount keeps positions within the three
                // cases.
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the base adapter caches it, so this runs once per
        // position while that fragment is kept.
        switch (position) {
            case TAB_ALL_MUSIC:
                return new SongPlayingWaveFragment(); //0
            case TAB_ALBUMS:
                return new SongPlayingHomeFragment(); //1
            case TAB_ARTISTS:
                return new SongPlayingListFragment(); //2

            default:
                // Out-of-range positions yield null, which the pager never requests while getCount
                // is 3.
                return null;
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }
}
