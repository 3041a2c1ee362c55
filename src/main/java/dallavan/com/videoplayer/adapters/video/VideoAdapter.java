/*
 * Binds VideoInfo entries to list rows and, on every row whose position is a multiple of ten,
 * fills a native ad view from the ads that AdManager held when the adapter was built. For each
 * video it loads a Glide thumbnail, formats size and duration, tints the more icon with
 * THEME_COLOR and shows a "new" badge for videos added within the last hour whose getFolder()
 * value is not yet in the LIST_VIDEO_NEW preference list. Tapping a row notifies the listener,
 * appends that value for recent videos and hides the badge; FolderAdapter reads the same list.
 */
package dallavan.com.videoplayer.adapters.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.FileSizeFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;

import ads.AdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    public static int PAGE_SIZE = 20;
    public static int COLUMN_COUNT = 2;

    /**
     * Values returned by getItemViewType and handed back to onCreateViewHolder to choose the
     * layout; they only need to differ from each other.
     */
    private static final int VIEW_TYPE_VIDEO = 0x20;
    private static final int VIEW_TYPE_AD = 0x30;

    private Context context;
    private List<VideoInfo> videos;
    private VideoListener listener = null;
    /**
     * Fetched from AdManager only in the constructor; each ad row then picks from this list by
     * position.
     */
    private List<UnifiedNativeAd> nativeAds;

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        this.nativeAds = AdManager.getInstance().getNativeAds();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        int type = getItemViewType(position);

        // onCreateViewHolder creates ad rows as AdViewHolder, so the cast holds; when no ads are
        // loaded, the ad view is hidden instead.
        if (type == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adView.setVisibility(View.VISIBLE);
            // Ads are reused in turn: with 3 ads, rows 0, 10, 20 and 30 get ads 0, 1, 2 and 0.
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            populateAdView(nativeAd, adHolder.adView);

        } else if (type == VIEW_TYPE_AD) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adView.setVisibility(View.GONE);
        }

        // Reached for ad rows too, so an ad row also binds the video at its position and sets that
        // video's click handlers.
        final VideoInfo video = videos.get(position);

        holder.nameText.setText(video.getPath());

        // Seconds since the video was added, treating getDateAdded() as epoch seconds; the click
        // handler captures this value, so a tap uses the age at bind time rather than the current
        // age.
        long dateAgo = System.currentTimeMillis() / 1000 - video.getDateAdded();

        //Check video new
        if (dateAgo < 3600) {
            List<String> openedVideos = PrefsHelper.getStringList(context, "LIST_VIDEO_NEW");

            boolean opened = false;

            // A null list means nothing has been recorded yet, so the badge shows.
            if (openedVideos != null) {
                for (int i = 0; i < openedVideos.size(); i++) {
                    if (openedVideos.get(i).equals(video.getFolder())) {
                        opened = true;
                        break;
                    }
                }
            }

            if (!opened) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }


        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        // Glide loads asynchronously and cancels any earlier request on the same ImageView, so a
        // recycled row does not keep the previous video's image.
        Glide.with(context)
                .load(video.getUri())
                .into(holder.thumbnail);

        String size = context.getString(R.string.size) + " " + FileSizeFormatter.formatFileSize(video.getDuration());

        holder.sizeText.setText(size);
        holder.resolutionText.setText(video.getAlbum());

        holder.durationText.setText(DurationFormatter.formatDuration(video.getSize()));
        // Color.parseColor throws IllegalArgumentException if THEME_COLOR is not a color string it
        // can parse.
        holder.moreButton.setColorFilter(Color.parseColor(PrefsHelper.getString(context, "THEME_COLOR")));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener is told first; the preference write and the badge change
                    // follow.
                    listener.onVideoClick(video, position);

                    List<String> openedVideos = PrefsHelper.getStringList(context, "LIST_VIDEO_NEW");

                    // remember recently added videos once they have been opened
                    if (dateAgo < 3600) {
                        if (openedVideos == null) {
                            openedVideos = new ArrayList<>();
                        }

                        // Appended without a duplicate check, so opening the same recent video
                        // twice stores its value twice, and FolderAdapter counts it twice.
                        openedVideos.add(video.getFolder());

                        PrefsHelper.setStringList(context, "LIST_VIDEO_NEW", openedVideos);
                    }

                    // Hidden directly on this holder so the change shows without a rebind.
                    holder.newBadge.setVisibility(View.GONE);

                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onVideoLongClick(video);
                }
                // Consumed, so the row's click does not follow the long press.
                return true;
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick(video);
                }
            }
        });

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_list_video, parent, false);

        // A video layout is always inflated first and is replaced for ad rows, so only the other
        // view types return it.
        if (viewType != VIEW_TYPE_AD)
            return new VideoViewHolder(view);

        view = inflater.inflate(R.layout.item_list_video_ads, parent, false);
        return new AdViewHolder(view);
    }

    // every tenth row carries a native ad
    @Override
    public int getItemViewType(int position) {
        // Rows 0, 10, 20 and so on; getItemCount stays videos.size(), so ad rows use the same
        // positions as videos instead of adding rows.
        if ((position % 10) == 0)
            return VIEW_TYPE_AD;

        return VIEW_TYPE_VIDEO;
    }

    /**
     * A missing icon becomes INVISIBLE and keeps its space. The advertiser is shown only when
     * there is no star rating and getAdvertiser() is non-null.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        // The asset views are registered with the ad view so that getHeadlineView() and the other
        // getters below return them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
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
        // The ad is handed over only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Returns METADATA_KEY_DURATION in milliseconds, or 0 when the data source cannot be set or
     * the value does not parse; a missing key makes Long.parseLong throw NumberFormatException,
     * which is caught. The context parameter is used here, not the field.
     */
    private long getVideoDuration(Context context, String filePath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            File file = new File(filePath);
            Uri videoUri = Uri.fromFile(file);
            retriever.setDataSource(context, videoUri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);
        } catch (Exception ex) {
        }
        // Reached after any caught exception, because the catch swallows it, so the retriever is
        // released on both paths.
        retriever.release();

        return duration;
    }

    /**
     * Builds "widthxheight" from the metadata, e.g. 1920 and 1080 give "1920x1080"; any exception
     * leaves result at its initial value.
     */
    private String getVideoResolution(String filePath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String result = "";
        try {
            File file = new File(filePath);
            Uri videoUri = Uri.fromFile(file);
            retriever.setDataSource(context, videoUri);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            result = width + "x" + height;

        } catch (Exception ex) {
        }
        retriever.release();

        return result;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView sizeText;
        private TextView nameText, durationText, resolutionText;
        private ImageView thumbnail, moreButton, newBadge;

        public VideoViewHolder(View itemView) {
            super(itemView);

            sizeText = (TextView) itemView.findViewById(R.id.txt_size);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_video);
            durationText = (TextView) itemView.findViewById(R.id.txt_time_video);
            resolutionText = (TextView) itemView.findViewById(R.id.txt_screen);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thum);
            moreButton = (ImageView) itemView.findViewById(R.id.btn_more);
            newBadge = (ImageView) itemView.findViewById(R.id.ic_new);
        }
    }

    /**
     * Extends VideoViewHolder so onBindViewHolder can take any holder as a VideoViewHolder and
     * cast to this type for ad rows; it also looks up ad_view besides the video views.
     */
    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);

        }
    }

    /**
     * onVideoClick comes from a row tap with the bind-time position, onVideoLongClick from a long
     * press, which is consumed, and onMoreClick from the more icon.
     */
    public interface VideoListener {
        void onVideoClick(VideoInfo video, int position);

        void onVideoLongClick(VideoInfo video);

        void onMoreClick(VideoInfo video);
    }
}
