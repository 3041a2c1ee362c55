/*
 * Binds songs (VideoItem) to RecyclerView rows and marks the song being played with an animated
 * WaveBar in place of its track number. The playing song is found by comparing each item id with
 * the ID_SONG_PLAYING preference, and playingPosition remembers its row so a tap can refresh it. A
 * tap stores the new id and the CHECK_SONG_PLAYING flag in PrefsHelper and notifies the listener.
 * Every tenth position from 0 also shows a native ad, cycled from AdManager's list, above that
 * position's song data.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.custtom_view.WaveBar;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;

import ads.AdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for song recycler view
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    /**
     * Callbacks set through setListener: the more button sends onSongClick and a row tap sends
     * onSongPlay.
     */
    public interface SongClickListener {

        void onListItemSelected(VideoInfo videoInfo);

        void onSongClick(VideoItem video);

        void onSongPlay(VideoItem video);
    }

    private Context context;
    private List<VideoItem> songs = new ArrayList<>();
    private List<UnifiedNativeAd> adItems;

    private SongClickListener listener = null;

    /**
     * Adapter position of the row last seen or tapped as playing; a tap refreshes that row so its
     * wave indicator can be cleared. It starts at 0 until a bind or tap sets it.
     */
    private int playingPosition = 0;

    private static final int TYPE_ITEM = 0x20;
    private static final int TYPE_AD = 0x30;

    public SongAdapter(Context context, List<VideoItem> songList) {
        this.context = context;
        this.songs = songList;
        this.adItems = AdManager.getInstance().getNativeAds();
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == TYPE_AD) {
            if (!adItems.isEmpty()) {
                ((SongAdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                // Ads cycle every ten rows: with 3 ads, position 40 gives 40 / 10 = 4 and 4 % 3 =
                // 1, so the second ad.
                populateAdView(adItems.get(position / 10 % adItems.size()), ((SongAdViewHolder) holder).adView);
            } else {
                ((SongAdViewHolder) holder).adView.setVisibility(View.GONE);
            }
        }

        // Ad rows do not shift indexes, so the song at 0, 10, 20 and so on is also bound into the
        // ad holder.
        final VideoItem song = songs.get(position);
        // Read on every bind, so a new id set elsewhere shows once rows are rebound.
        final long idSongPlaying = PrefsHelper.getLong(context, "ID_SONG_PLAYING");
        if (song.getItemId() == idSongPlaying) {
            holder.waveBar.setVisibility(View.VISIBLE);
            holder.trackNumber.setVisibility(View.GONE);
            holder.waveBar.setPlaying(true);
            // Bound rows update playingPosition, so the last bound row whose id matches is the one
            // a tap refreshes.
            playingPosition = position;
        } else {
            holder.waveBar.setVisibility(View.GONE);
            holder.trackNumber.setVisibility(View.VISIBLE);
            holder.waveBar.setPlaying(false);
        }

        holder.moreButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSongClick(song);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            // Runs even without a listener. The rebind is queued for a later layout pass, by which
            // time the preference below holds the new id, so the old row loses its wave.
            notifyItemChanged(playingPosition);
            if (listener != null) {
                // The bind-time position is captured by the lambda and becomes the row refreshed
                // on the next tap.
                playingPosition = position;
                holder.waveBar.setVisibility(View.VISIBLE);
                holder.trackNumber.setVisibility(View.GONE);
                holder.waveBar.setPlaying(true);
                listener.onSongPlay(song);
                // Stored after onSongPlay, so the listener runs before the preference changes.
                PrefsHelper.setLong(context, "ID_SONG_PLAYING", song.getItemId());
                PrefsHelper.setBoolean(context, "CHECK_SONG_PLAYING", true);
            }
        });

        holder.title.setText(song.getName());
        // The artist line shows getThumbnail and the duration shows getPosition passed through
        // DurationFormatter.
        holder.artistName.setText(song.getThumbnail());
        holder.duration.setText(DurationFormatter.formatDuration(song.getPosition()));
        // Numbers follow adapter positions, so position 0 shows "1." and ad positions keep their
        // numbers.
        holder.trackNumber.setText((position + 1) + ".");

        // This overrides the setPlaying calls above on every row: when the flag reads true, even
        // rows whose WaveBar is GONE are set to playing.
        if (PrefsHelper.getBooleanDefaultTrue(context, "CHECK_SONG_PLAYING")) {
            holder.waveBar.setPlaying(true);
        } else {
            holder.waveBar.setPlaying(false);
        }

        // Color.parseColor throws IllegalArgumentException if THEME_COLOR is not a format it
        // accepts, such as #RRGGBB.
        holder.moreButton.setColorFilter(Color.parseColor(PrefsHelper.getString(context, "THEME_COLOR")));
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The song layout is inflated for every type and replaced by the ad layout only for
        // TYPE_AD.
        View itemView = layoutInflater.inflate(R.layout.item_all_music, parent, false);
        if (viewType != TYPE_AD) {
            return new SongViewHolder(itemView);
        } else {
            itemView = layoutInflater.inflate(R.layout.item_all_music_ads, parent, false);
            return new SongAdViewHolder(itemView);
        }

    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 10, 20 and so on are ad rows. With 25 songs, rows 0, 10 and 20 show ads.
        return position % 10 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Registers each asset view on the ad view, fills it, handles the optional assets, then
        // attaches the ad.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE keeps the icon's space so the text does not move.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A rating takes the shared slot and hides the advertiser.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                // Here the advertiser is GONE, not INVISIBLE, so its space collapses when the ad
                // has neither rating nor advertiser.
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Attached only after every asset view is registered and set.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Only songs are counted; ads sit on song positions instead of adding rows.
        return songs.size();
    }

    public void setListener(SongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Static holder; its private views are still reachable from the enclosing adapter, as Java
     * allows.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        private ImageView moreButton;
        private TextView title;
        private TextView artistName;
        private TextView duration;
        private TextView trackNumber;
        private WaveBar waveBar;

        private SongViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.btn_more_song);
            title = itemView.findViewById(R.id.txt_name_song);
            artistName = itemView.findViewById(R.id.txt_name_artists_detail);
            duration = itemView.findViewById(R.id.txt_time_song);
            trackNumber = itemView.findViewById(R.id.txt_number_song);
            waveBar = itemView.findViewById(R.id.img_wave_bar);
        }
    }

    /**
     * Ad view holder for ad rows
     */
    class SongAdViewHolder extends SongViewHolder {
        private UnifiedNativeAdView adView;

        /**
         * Inherits the song view lookups, so the same binding code fills the song fields of an ad
         * row.
         */
        SongAdViewHolder(View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.ad_view);
        }
    }
}
