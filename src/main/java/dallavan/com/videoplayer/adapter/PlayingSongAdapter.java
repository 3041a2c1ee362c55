/*
 * Shows a list of VideoItem entries as song rows and marks the one whose item id equals the long
 * stored under ID_SONG_PLAYING in PrefsHelper, replacing its number label with an animated
 * WaveBar. Which row is marked comes from preferences, not from adapter state, so every bind reads
 * them again. Tapping a row rebinds the previously marked row, marks the tapped row at once, tells
 * the listener to play it and stores its id and the CHECK_SONG_PLAYING flag. The more button only
 * passes the song to the listener.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.custtom_view.WaveBar;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlayingSongAdapter extends RecyclerView.Adapter<PlayingSongAdapter.PlayingSongViewHolder> {
    private Context context;
    private List<VideoItem> songs = new ArrayList<>();
    private PlayingSongListener listener = null;
    /**
     * Adapter position of the marked row, updated whenever that row is bound or tapped; it starts
     * at 0, so a tap before any row has matched refreshes row 0.
     */
    private int playingPosition = 0;

    public PlayingSongAdapter(Context context, List<VideoItem> songs) {
        this.context = context;
        // A null list is replaced by an empty one so getItemCount returns 0 instead of failing; a
        // non-null list is kept by reference, not copied.
        this.songs = songs != null ? songs : new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(final PlayingSongViewHolder holder, final int position) {
        final VideoItem song = songs.get(position);

        // Read on every bind so a row that is recycled or refreshed after a tap sees the newest
        // stored id.
        long idSongPlaying = PrefsHelper.getLong(context, "ID_SONG_PLAYING");

        if (song.getItemId() == idSongPlaying) {
            holder.waveBar.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
            holder.waveBar.setPlaying(true);
            // Remembered so a later tap can refresh this row through notifyItemChanged.
            playingPosition = position;
        } else {
            holder.waveBar.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.waveBar.setPlaying(false);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSongClick(song);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refresh the row that was playing before
                notifyItemChanged(playingPosition);

                // The marking and the preference writes run only when a listener is set; without
                // one, a tap just rebinds the old row.
                if (listener != null) {
                    playingPosition = position;
                    holder.waveBar.setVisibility(View.VISIBLE);
                    holder.numberText.setVisibility(View.GONE);
                    holder.waveBar.setPlaying(true);

                    listener.onSongPlay(song);

                    // Written after notifyItemChanged is requested; the rebind it asks for runs on
                    // a later layout pass, reads this new id and shows the old row's number again.
                    PrefsHelper.setLong(context, "ID_SONG_PLAYING", song.getItemId());
                    PrefsHelper.setBoolean(context, "CHECK_SONG_PLAYING", true);
                }
            }
        });

        holder.titleText.setText(song.getName());
        holder.artistText.setText(song.getThumbnail());
        holder.durationText.setText(DurationFormatter.formatDuration(song.getPosition()));

        // Numbers are 1-based, so position 0 shows "1.".
        holder.numberText.setText((position + 1) + ".");

        // Runs after the id match above and overrides its setPlaying call for every row, so the
        // wave animation follows the CHECK_SONG_PLAYING flag while visibility still follows the id
        // match.
        if (PrefsHelper.getBooleanDefaultTrue(context, "CHECK_SONG_PLAYING")) {
            holder.waveBar.setPlaying(true);
        } else {
            holder.waveBar.setPlaying(false);
        }

    }

    @Override
    public PlayingSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_list_playing, parent, false);

        return new PlayingSongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void setListener(PlayingSongListener listener) {
        this.listener = listener;
    }

    public class PlayingSongViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, artistText, durationText, numberText;
        ImageView moreButton;
        WaveBar waveBar;

        public PlayingSongViewHolder(View itemView) {
            super(itemView);
            moreButton = (ImageView) itemView.findViewById(R.id.btn_more_song);
            titleText = (TextView) itemView.findViewById(R.id.txt_name_song);
            artistText = (TextView) itemView.findViewById(R.id.txt_name_artists_detail);
            durationText = (TextView) itemView.findViewById(R.id.txt_time_song);
            numberText = (TextView) itemView.findViewById(R.id.txt_number_song);
            waveBar = (WaveBar) itemView.findViewById(R.id.img_wave_bar);
        }
    }

    /**
     * onSongClick is called from the more button and onSongPlay from a row tap.
     */
    public interface PlayingSongListener {
        void onSongClick(VideoItem song);

        void onSongPlay(VideoItem song);

        void onSongSelected(VideoItem song);
    }
}
