/*
 * Binds a list of albums to RecyclerView rows and puts a native ad into every fifth row, counting
 * from position 0. The ad list is read from AdManager once, at construction. onCreateViewHolder
 * picks a layout from getItemViewType. onBindViewHolder fills the ad first when the row is an ad
 * row, then binds the album at the same position into the fields the ad holder inherits. Taps are
 * passed to an AlbumClickListener that the host sets with setListener.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;

import ads.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shoaib.video.music.videoplayer.R;

import java.util.List;

/**
 * Adapter for album recycler view
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Callbacks the host registers through setListener: a tap on a row sends onAlbumPlay with a
     * Bookmark, and the more button sends onAlbumMore with the album itself.
     */
    public interface AlbumClickListener {
        void onAlbumClick(MediaItem album);

        void onAlbumPlay(Bookmark bookmark);

        void onAlbumMore(MediaItem album);

    }

    private Context context;
    private List<MediaItem> albums;
    /**
     * Native ads held by AdManager when the adapter is built; ad rows read from this list on every
     * bind, cycling through it by position.
     */
    private List<UnifiedNativeAd> adItems;

    /**
     * Stays null until setListener is called; every click handler checks it, so taps made before
     * then do nothing.
     */
    private AlbumClickListener listener = null;

    /**
     * Row type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static final int TYPE_ITEM = 0x20;
    private static final int TYPE_AD = 0x30;

    public AlbumAdapter(Context context, List<MediaItem> albumList) {
        this.context = context;
        this.albums = albumList;
        this.adItems = AdManager.getInstance().getNativeAds();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // An ad row does not stop at the ad: after this block it falls through to the album
        // binding below.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_AD) {
            if (!adItems.isEmpty()) {
                ((AlbumAdViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                // Ads are reused in turn by position. With 3 ads, positions 0, 5 and 10 get ads 0,
                // 1 and 2.
                populateAdView(adItems.get(position / 5 % adItems.size()), ((AlbumAdViewHolder) holder).adView);
            } else {
                ((AlbumAdViewHolder) holder).adContainer.setVisibility(View.GONE);
            }
        }
        // Ad rows are not extra items, so position indexes albums directly, and the album at 0, 5,
        // 10 and so on is also bound into the ad holder's inherited fields.
        final MediaItem item = albums.get(position);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumMore(item);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The Bookmark is built at tap time from the item captured when the row was
                    // bound, with the item's size as the third argument and its path as the
                    // fourth.
                    Bookmark bookmark = new Bookmark(item.getItemId(), item.getName(), item.getSize(),
                            item.getPath());
                    listener.onAlbumPlay(bookmark);
                }
            }
        });

        holder.titleView.setText(item.getName());
        holder.subtitleView.setText(item.getPath());

        // A bitmap from loadAlbumArt is shown at once, keyed by the item's getDuration value.
        // Glide then loads the art URI for that same value into the same view, skipping both its
        // memory and disk caches, so the image is fetched again on every bind.
        holder.avatar.setImageBitmap(MusicLibrary.loadAlbumArt(context, item.getDuration()));
        Glide.with(context).load(MusicLibrary.getAlbumArtUri(item.getDuration()))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(holder.avatar);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_albums_list, parent, false);
        // The list layout is inflated first for every type; for TYPE_AD it is replaced by the ad
        // layout, whose holder still exposes the album fields.
        if (viewType != TYPE_AD) {
            return new AlbumViewHolder(itemView);
        } else {
            itemView = layoutInflater.inflate(R.layout.item_albums_list_ad, parent, false);
            return new AlbumAdViewHolder(itemView);
        }
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Every position divisible by 5 is an ad row. With 12 albums, positions 0, 5 and 10 are ad
        // rows and the other nine are plain rows.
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
        // Registers each asset view with the UnifiedNativeAdView, fills it from the ad, and hides
        // the assets the ad lacks before handing over the ad.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // media content
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // CENTER_CROP fills the media slot and crops whatever overflows, instead of letting the
        // image letterbox.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setMediaView(mediaView);

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE, not GONE, so the icon keeps its space and the text around it does not shift
        // between ads.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share one slot. The advertiser is only considered when there is no
        // rating. When a rating is present, the advertiser view is hidden.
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
        // Called last, once every asset view is registered and filled, so the view is tied to a
        // fully populated layout.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Counts albums only: ad rows replace album positions rather than adding to the total.
        return albums.size();
    }

    /**
     * Replaces any earlier listener; rows that are already bound use the new one, because their
     * handlers read the field at tap time.
     */
    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the four views once per inflated layout, so binding can reuse them without repeated
     * findViewById calls.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView moreButton;
        ImageView avatar;
        TextView titleView;
        TextView subtitleView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.btn_more);
            avatar = itemView.findViewById(R.id.avatar_albums);
            titleView = itemView.findViewById(R.id.txt_name_albums);
            subtitleView = itemView.findViewById(R.id.txt_name_artists_detail);
        }
    }

    /**
     * Extends the album holder so a single bind path fills both row kinds; adContainer is the part
     * hidden when no ads are loaded.
     */
    class AlbumAdViewHolder extends AlbumViewHolder {
        UnifiedNativeAdView adView;
        ConstraintLayout adContainer;

        AlbumAdViewHolder(View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.ad_view);
            this.adContainer = itemView.findViewById(R.id.container_ads_native);
        }
    }
}
