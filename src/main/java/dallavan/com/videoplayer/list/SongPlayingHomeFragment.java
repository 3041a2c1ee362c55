/*
 * Drives the main now-playing page. It shows a spinning circular cover and a like toggle that is
 * kept in sync with a list of favourite ids in preferences, plus buttons for the system equalizer,
 * sharing, a volume slider, an interstitial ad and adding to a playlist. initContent wires
 * everything once the view exists, and the hosting HomeActivity then pushes state in through
 * loadCover, setLiked and setSpinning. Each action that needs a song reads the shared static
 * HomeActivity.currentSong and shows a toast when it is null. Liking and unliking write the
 * updated id list back and ask the activity to refresh its favourites.
 */
package dallavan.com.videoplayer.list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.dialog.AddToPlaylistDialog;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicDialogs;
import dallavan.com.videoplayer.util.CircleCropTransform;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.dallavan.core.AdsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongPlayingHomeFragment extends BaseFragment implements View.OnClickListener, OnLikeListener {
    private ImageView logoImage;
    private RotateAnimation rotateAnimation;
    private LikeButton likeButton;
    private ImageView addToPlaylistButton, shareButton, volumeButton, adsButton;
    /**
     * Rebuilt on every volume-button press; the previous instance is replaced, not reused.
     */
    private Dialog volumeDialog;
    private AdsManager adsManager;
    private AudioManager audioManager;
    /**
     * Seek-bar units, four per stream step; both are filled in by showVolumeDialog.
     */
    private int volume = 0, maxVolume;

    /**
     * Caches view references; it must run before setListeners, which uses likeButton, and before
     * setSpinning or loadCover can reach logoImage.
     */
    private void bindViews() {
        logoImage = (ImageView) findView(R.id.ic_logo_music);
        addToPlaylistButton = (ImageView) findView(R.id.btn_add_to_playlist);
        shareButton = (ImageView) findView(R.id.btn_share);
        volumeButton = (ImageView) findView(R.id.btn_volume);
        adsButton = (ImageView) findView(R.id.btn_ads);
        likeButton = (LikeButton) findView(R.id.btn_like);
    }

    private void setListeners() {
        findView(R.id.btn_equa).setOnClickListener(this);
        findView(R.id.btn_share).setOnClickListener(this);
        findView(R.id.btn_volume).setOnClickListener(this);
        findView(R.id.btn_ads).setOnClickListener(this);
        findView(R.id.btn_add_to_playlist).setOnClickListener(this);
        likeButton.setOnLikeListener(this);
    }

    /**
     * Asks the system for an audio-effect control panel. If no activity can handle the intent, a
     * toast says so instead. Any exception is only printed, so a failure leaves the screen
     * unchanged.
     */
    private void openEqualizer() {
        try {
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivityForResult(intent, 666);
            } else {
                Toast.makeText(context, R.string.no_equalizer, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAds() {
        // Auto-show is off, so load only fetches the ad; it appears when the ads button calls
        // show.
        adsManager = AdsManager.getInstance(getContext()).setAutoShow(false).setAdUnitId(getString(R.string.admob_full_id));
        adsManager.load();
    }

    /**
     * Opens a title-less, cancelable dialog whose seek bar mirrors the music stream volume. If
     * getSystemService returns null, the bar keeps its layout defaults and dragging it changes
     * nothing.
     */
    private void showVolumeDialog() {
        volumeDialog = new Dialog(getContext());
        volumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        volumeDialog.setContentView(R.layout.dialog_volume);
        volumeDialog.setCancelable(true);
        volumeDialog.show();

        SeekBar seekBar = volumeDialog.findViewById(R.id.seek_bar_volume);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The seek bar runs at four steps per stream volume step
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 4;
            // Example: a stream maximum of 15 and a current level of 6 give a bar from 0 to 60
            // with the thumb at 24.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4;
            seekBar.setMax(maxVolume);
            seekBar.setProgress(volume);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume; the setProgress call above also fires this
                // callback, with fromUser false, and is ignored.
                if (fromUser) {
                    if (audioManager != null) {
                        // Integer division maps each four bar positions to one stream step, so
                        // progress 37 sets volume 9. Flag 0 shows no system volume UI and plays no
                        // sound.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 4, 0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initContent() {
        // The ad starts loading before the rest of the page is wired. resetAnimation prepares the
        // rotation that setSpinning(true) will start.
        initAds();
        bindViews();
        resetAnimation();
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_playing_home, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_equa:
                openEqualizer();
                break;
            case R.id.btn_share:
                VideoItem songItem = HomeActivity.currentSong;
                if (songItem != null) {
                    MusicDialogs.shareFile(songItem.getResolution(), getActivity());
                } else {
                    Toast.makeText(getContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_volume:
                showVolumeDialog();
                break;
            case R.id.btn_ads:
                // Waits 300 ms on the current thread's looper before showing the preloaded
                // interstitial. adsManager is set in initContent, so this relies on that having
                // run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.show();
                    }
                }, 300);
                break;
            case R.id.btn_add_to_playlist:
                VideoItem song = HomeActivity.currentSong;
                if (song == null) {
                    Toast.makeText(getContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
                    return;
                }
                FragmentManager fragmentManager = getFragmentManager();
                // Uses the manager this fragment belongs to rather than its child manager, so the
                // dialog is not nested under this page.
                AddToPlaylistDialog.newInstance(song).show(fragmentManager, "DialogAddPlaylistSongFragment");
                break;
        }
    }

    /**
     * Clears any running rotation on the cover and builds a fresh one, but does not start it;
     * setSpinning(true) does. The rotation pivots on the image centre, takes 30 s per full turn at
     * constant speed, and repeats forever.
     */
    public void resetAnimation() {
        if (logoImage != null && logoImage.getAnimation() != null) {
            logoImage.clearAnimation();
        }
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Does nothing when the fragment is detached. Both caches are skipped, so a new image at the
     * same Uri is fetched again. The music logo shows until the image loads, and the result is
     * cropped to a circle.
     */
    public void loadCover(Uri bitmapUri) {
        if (getActivity() != null) {
            Glide.with(getActivity())
                    .load(bitmapUri)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music_logo)).apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).transform(new CircleCropTransform()))
                    .into(logoImage);
        }
    }

    /**
     * Does nothing until bindViews has set likeButton.
     */
    public void setLiked(boolean like) {
        if (likeButton != null) {
            likeButton.setLiked(like);
        }
    }

    /**
     * Stopping clears the animation from the view, so the next start begins again from 0 degrees.
     */
    public void setSpinning(boolean active) {
        if (active) {
            if (logoImage != null && rotateAnimation != null) {
                logoImage.startAnimation(rotateAnimation);
            }
        } else {
            if (logoImage != null) {
                logoImage.clearAnimation();
            }
        }
    }

    @Override
    public void liked(LikeButton likeButton) {
        if (HomeActivity.currentSong == null) {
            Toast.makeText(getContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
            // Turns the button back off so it does not show a like that was never saved.
            setLiked(false);
            return;
        }
        // Favourites are stored as song ids converted to strings, and a missing list starts empty.
        // Example: item id 42 is appended as "42".
        List<String> list = PrefsHelper.getStringList(getContext(), "PREF_LIST_FAVORITES");
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add("" + HomeActivity.currentSong.getItemId());
        PrefsHelper.setStringList(getContext(), "PREF_LIST_FAVORITES", list);
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).refreshFavorites();
        }
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        if (HomeActivity.currentSong == null) {
            Toast.makeText(getContext(), R.string.not_selected_song, Toast.LENGTH_SHORT).show();
            // Turns the button back on to undo the toggle, since there is no song to unlike.
            setLiked(true);
            return;
        }
        List<String> list = PrefsHelper.getStringList(getContext(), "PREF_LIST_FAVORITES");
        if (list == null) {
            list = new ArrayList<>();
        }
        String id = "" + HomeActivity.currentSong.getItemId();
        // Removes only the first entry equal to the id, then stops scanning.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(id)) {
                list.remove(i);
                break;
            }
        }
        // The list is saved and the activity refreshed even when no entry matched.
        PrefsHelper.setStringList(getContext(), "PREF_LIST_FAVORITES", list);
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).refreshFavorites();
        }
    }
}
