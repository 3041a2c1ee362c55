/*
 * Searches the full song library from MusicLibrary.getSongs. allSongs holds every song, and
 * filteredSongs, the list the adapter shows, is rebuilt from it by filterSongs on each text
 * change. A tap opens MoreSongDialogFragment. Play hides the keyboard and, after a short delay,
 * plays only the tapped song through HomeActivity. resetSearch reloads the library and clears the
 * query, and a Callback given to setCallback hears of resets through notifyCallback and of
 * destruction through onDestroy.
 */
package dallavan.com.videoplayer.list;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.SongAdapter;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.util.KeyboardUtils;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment
	implements View.OnClickListener, SongAdapter.SongClickListener {
	
	/**
	 * onReset is sent only from notifyCallback, and onDestroyed only from onDestroy. Either is
	 * skipped while no callback is set.
	 */
	public interface Callback {
		void onReset();
		void onDestroyed();
	}
	
	private Callback callback;
	private RecyclerView recyclerView;
	private EditText searchInput;
	private SongAdapter searchAdapter;
	private List<VideoItem> allSongs = new ArrayList<>();
	/**
	 * The adapter's list. It is cleared and refilled in place, never reassigned, so the adapter
	 * keeps seeing it.
	 */
	private List<VideoItem> filteredSongs = new ArrayList<>();
	private RelativeLayout headerLayout;

	private void setupAdapter(final List<VideoItem> songs) {
		searchAdapter = new SongAdapter(getContext(), songs);
		searchAdapter.setListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(searchAdapter);
	}

	private void bindViews() {
		recyclerView = findView(R.id.list_music_search);
		searchInput = findView(R.id.edt_search);
		headerLayout = findView(R.id.menu_top);
    // Asks for the keyboard to show while the screen opens; onResume later sets the mode to always
    // hidden.
    if (getActivity() != null)
      getActivity().getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

	private void bindListeners() {
		View backButton = findView(R.id.btn_back);
		backButton.setOnClickListener(this);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		   @Override
		   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		       // Returning true consumes the search action after the keyboard is hidden. Other
		       // actions return false and keep their default handling.
		       if(actionId == EditorInfo.IME_ACTION_SEARCH) {
		           KeyboardUtils.hideKeyboard(requireActivity());
		           return true;
		       }
		       return false;
		   }
		});
	}

	private void addSearchWatcher() {
		searchInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every edit. An empty query matches every song, because any string
					// contains the empty string, so clearing the text brings back the full list.
					filteredSongs.clear();
					filteredSongs.addAll(filterSongs(allSongs, s.toString()));
					searchAdapter.notifyDataSetChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
	}

	@Override
	protected void initContent() {
		bindViews();
		bindListeners();
		// filteredSongs starts as a full copy, so all songs show before any text is typed. The view
		// can be built again for the same fragment, so both lists are emptied first.
		allSongs.clear();
		allSongs.addAll(MusicLibrary.getSongs(getContext(), null));
		filteredSongs.clear();
		filteredSongs.addAll(allSongs);
		// The watcher is added only after this line, because onTextChanged calls
		// notifyDataSetChanged on searchAdapter.
		setupAdapter(filteredSongs);
		String themeColor = PrefsHelper.getString(getContext(), "THEME_COLOR");
		// Color.parseColor throws IllegalArgumentException when the stored string is not a colour
		// it can parse.
		headerLayout.setBackgroundColor(Color.parseColor(themeColor));
		addSearchWatcher();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (getActivity() != null) {
				// Pops the top entry of the activity's back stack; the keyboard is hidden after
				// that.
				getActivity().getSupportFragmentManager().popBackStack();
			}
			KeyboardUtils.hideKeyboard(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_music, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callback != null) {
			callback.onDestroyed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    searchInput.requestFocus();
		// Any exception from this call, such as when no activity is attached, is caught and
		// ignored.
		try{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch (Exception e){
		}
	}
	
	public void refreshAdapter() {
		if(searchAdapter!=null)
		{
			searchAdapter.notifyDataSetChanged();
		}
	}
	
	public void resetSearch() {
		if (allSongs == null || filteredSongs == null) return;

		allSongs.clear();
		allSongs.addAll(MusicLibrary.getSongs(getContext(), null));
		filteredSongs.clear();
		filteredSongs.addAll(allSongs);
		// Before the adapter exists, only the lists are refilled; the input text and focus stay as
		// they are.
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
			searchInput.setText("");
	    searchInput.clearFocus();
		}
	}

	public void notifyCallback() {
		if (callback != null) {
			callback.onReset();
		}
	}

	@Override
	public void onListItemSelected(VideoInfo item) {

	}

	@Override
	public void onSongClick(VideoItem song) {
		FragmentManager fragmentManager = getChildFragmentManager();
		MoreSongDialogFragment fragment = new MoreSongDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_PUT_SONG_MORE", song);
		fragment.setArguments(bundle);
		fragment.show(fragmentManager, "DialogMoreItemSongFragment");
	}

	@Override
	public void onSongPlay(final VideoItem song) {
	  
	  KeyboardUtils.hideKeyboard(getActivity());

      // A Handler built with no argument posts to the looper of the thread that creates it, so run
      // executes there 200 ms later.
      Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	          public void run() {

	            // The queue is only the tapped song. queue is created here, so it is never the same
	            // object as HomeActivity.songQueue, and shuffle is always true.
	            List<VideoItem> queue = new ArrayList<>();
	          	queue.add(song);
	
	        	// The fragment can be detached during the delay, so the activity is checked inside
	        	// run.
	        	if (getActivity() != null) {
	  	      boolean shuffle = queue != HomeActivity.songQueue;
	  		    ((HomeActivity) getActivity()).playSongAt(song, queue, true, 4);
	  		    ((HomeActivity) getActivity()).setServiceShuffle(shuffle);
	  		  }
            }
         }, 200);  
		
	}

	private List<VideoItem> filterSongs(List<VideoItem> songs, String filter) {
		// The query and each field are both lowercased, so matching ignores case. Example: the
		// query Rock becomes rock and matches a song named Hard Rock Hits.
		filter = filter.toLowerCase();
		// This local list shadows the filteredSongs field. The field is not touched here; the
		// caller copies the result into it.
		List<VideoItem> filteredSongs = new ArrayList<>();
		for (VideoItem song : songs) {
			String title = song.getName().toLowerCase();
			String artist = song.getThumbnail().toLowerCase();
			// A song is kept when the query appears in its name or in its getThumbnail string.
			if (title.contains(filter) || artist.contains(filter)) {
				filteredSongs.add(song);
			}
		}
		return filteredSongs;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
