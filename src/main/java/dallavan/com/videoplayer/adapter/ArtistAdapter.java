/*
 * Binds a list of artists (MediaFolder items) to RecyclerView rows, each showing a name, a song
 * count and art, and places a native ad at every fifth position from 0. Ads come from AdManager at
 * construction and cycle by position. The artist for the same position is bound after the ad, into
 * the fields the ad holder inherits. The more button tints itself with the THEME_COLOR preference
 * on each bind, and taps go to an ArtistClickListener set with setListener.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;

import ads.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shoaib.video.music.videoplayer.R;

import java.util.List;

/**
 * Adapter for artist recycler view
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    /**
     * Callbacks set through setListener: the more button sends onArtistClick with the artist, and
     * a row tap sends onCollectionClick with a Bookmark.
     */
    public interface ArtistClickListener {
        void onArtistClick(MediaFolder artist);

        void onCollectionClick(Bookmark bookmark);

        void onVideoInfoClick(VideoInfo videoInfo);
    }

    private Context context;
    private List<MediaFolder> artists;
    /**
     * Native ads taken from AdManager when the adapter is built; ad rows cycle through them by
     * position.
     */
    private List<UnifiedNativeAd> adItems;

    /**
     * Null until setListener is called; the click handlers check it, so early taps are ignored.
     */
    private ArtistClickListener listener = null;

    private static final int TYPE_ITEM = 0x20;
    private static final int TYPE_AD = 0x30;

    public ArtistAdapter(Context context, List<MediaFolder> artistList) {
        this.context = context;
        this.artists = artistList;
        this.adItems = AdManager.getInstance().getNativeAds();
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // After the ad is filled, control continues to the artist binding below, so ad rows also
        // carry artist data and click handlers.
        if (viewType == TYPE_AD) {
            if (!adItems.isEmpty()) {
                ((ArtistAdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                // With 3 ads, positions 0, 5 and 10 get ads 0, 1 and 2.
                populateAdView(adItems.get(position / 5 % adItems.size()), ((ArtistAdViewHolder) holder).adView);
            } else {
                ((ArtistAdViewHolder) holder).adView.setVisibility(View.GONE);
            }
        }
        // Position indexes artists directly, because ad rows take the place of artist positions
        // and are not added to them.
        final MediaFolder artist = artists.get(position);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArtistClick(artist);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The artist's item count fills the Bookmark's third slot, and an empty string
                    // fills the fourth, which AlbumAdapter fills with a path.
                    Bookmark bookmark = new Bookmark(artist.getItemId(), artist.getName(), artist.getItemCount(), "");
                    listener.onCollectionClick(bookmark);
                }
            }
        });

        holder.nameView.setText(artist.getName());
        // Plain concatenation: 12 items give "12 " followed by the song string resource.
        holder.songCountView.setText(artist.getItemCount() + " " + context.getString(R.string.song));

        // Art is loaded only when artistIds has an entry for this artist name. Otherwise the
        // avatar shows the plain artist icon, not what a recycled row held.
        Uri artistArtUri = null;
        // The artistIds map is looked up twice with the same name: once to test for an entry and
        // once to read it.
        if (MusicLibrary.artistIds.get(artist.getName()) != null) {
            artistArtUri = MusicLibrary.getAlbumArtUri(MusicLibrary.artistIds.get(artist.getName()));
        }
        if (artistArtUri != null) {
            Glide.with(context).load(artistArtUri)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(holder.avatar);
        } else {
            // Clearing cancels any Glide request still pending for this recycled view, so an
            // earlier artist's art cannot land after the placeholder is set.
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_art);
        }
        // Color.parseColor throws IllegalArgumentException if the stored THEME_COLOR string is not
        // a form it accepts, such as #RRGGBB.
        holder.moreButton.setColorFilter(Color.parseColor(PrefsHelper.getString(context, "THEME_COLOR")));
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every row first gets the artist layout; ad rows then swap it for the ad layout.
        View itemView = layoutInflater.inflate(R.layout.item_artists_list, parent, false);
        if (viewType != TYPE_AD) {
            return new ArtistViewHolder(itemView);
        } else {
            itemView = layoutInflater.inflate(R.layout.item_artists_ads, parent, false);
            return new ArtistAdViewHolder(itemView);
        }
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 5, 10 and so on are ad rows. With 7 artists, positions 0 and 5 show ads.
        return position % 5 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Binds each asset view, fills headline and button, then shows or hides the optional icon,
        // rating and advertiser before attaching the ad.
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

        // The icon stays INVISIBLE rather than GONE, so the row layout keeps the same shape with
        // or without it.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share one slot: a rating hides the advertiser, and the advertiser
        // only shows when there is no rating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Attached after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Only artists are counted; ads never add rows.
        return artists.size();
    }

    public void setListener(ArtistClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views once per inflated layout.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView moreButton;
        ImageView avatar;
        TextView nameView;
        TextView songCountView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.btn_more_song);
            avatar = itemView.findViewById(R.id.avatar_artists);
            nameView = itemView.findViewById(R.id.txt_name_artists_detail);
            songCountView = itemView.findViewById(R.id.txt_number_song);
        }
    }

    /**
     * Ad view holder for ad rows
     */
    class ArtistAdViewHolder extends ArtistViewHolder {
        /**
         * Visibility is toggled on this view directly, since this holder has no separate
         * container.
         */
        UnifiedNativeAdView adView;

        ArtistAdViewHolder(View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.ad_view);
        }
    }
}
