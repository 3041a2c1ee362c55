/*
 * Provides the six main pager tabs, mapping each TAB_ position to a string-resource title and a
 * newly built list fragment. FragmentPagerAdapter calls getItem only for positions it does not yet
 * hold, and getCount bounds the positions it asks for. The constants, both switch statements and
 * TAB_COUNT must stay in step when tabs change.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dallavan.com.videoplayer.list.AlbumsFragment;
import dallavan.com.videoplayer.list.AllMusicFragment;
import dallavan.com.videoplayer.list.ArtistsFragment;
import dallavan.com.videoplayer.list.FavoritesFragment;
import dallavan.com.videoplayer.list.HistoryFragment;
import dallavan.com.videoplayer.list.PlaylistsFragment;

import com.shoaib.video.music.videoplayer.R;

/**
 * Positions are the TAB_ constants 0 to 5, in the order the tabs appear.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_ALL_MUSIC = 0;
    public static final int TAB_ALBUMS = 1;
    public static final int TAB_ARTISTS = 2;
    public static final int TAB_PLAYLIST = 3;
    public static final int TAB_FAVORITES = 4;
    public static final int TAB_HISTORY = 5;

    /**
     * Must equal the number of cases in getItem and getPageTitle; a larger value would reach the
     * null and empty-string defaults.
     */
    public static final int TAB_COUNT = 6;

    private Context context;
    private static final String TAG = "f";
    private FragmentManager fragmentManager = null;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Plain delegation, kept as an override point; the base class returns an existing fragment
        // for the position if it has one.
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The first three titles go through getResources().getString and the rest through
        // getString; both return the same resource text.
        switch (position) {
            case TAB_ALL_MUSIC:
                return context.getResources().getString(R.string.all_music);
            case TAB_ALBUMS:
                return context.getResources().getString(R.string.albums);
            case TAB_ARTISTS:
                return context.getResources().getString(R.string.artists);
            case TAB_PLAYLIST:
                return context.getString(R.string.play_list);
            case TAB_FAVORITES:
                return context.getString(R.string.favorites);
            case TAB_HISTORY:
                return context.getString(R.string.history);
            default:
                // Only reached if a position outside 0 to 5 is asked for.
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the base adapter only when no fragment exists yet for the position, so each
        // case returns a new instance.
        switch (position) {
            case TAB_ALL_MUSIC:
                return new AllMusicFragment(); //0
            case TAB_ALBUMS:
                return new AlbumsFragment(); //1
            case TAB_ARTISTS:
                return new ArtistsFragment(); //2
            case TAB_PLAYLIST:
                return new PlaylistsFragment(); //3
            case TAB_FAVORITES:
                return new FavoritesFragment();
            case TAB_HISTORY:
                return new HistoryFragment();

            default:
                // Never requested while getCount returns 6.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at six; the tab set never changes at runtime.
        return TAB_COUNT;
    }
}
