/*
 * Binds Playlist entries to rows that show the name and a song count, with the more icon tinted by
 * the THEME_COLOR preference. A row tap gives the listener a new Bookmark made from the playlist's
 * id, name and count, while the more icon passes the Playlist itself.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    private PlaylistListener listener = null;

    public PlaylistAdapter(Context context, List<Playlist> playlists) {
        this.context = context;
        // Kept by reference, not copied; the caller must call the notify methods after changing
        // it, and a null list fails in getItemCount.
        this.playlists = playlists;
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaylistMoreClick(playlist);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {

                    // A new Bookmark is built on each tap from the values the playlist returns at
                    // that moment.
                    Bookmark bookmark = new Bookmark(playlist.getItemId(), playlist.getName(), playlist.getCount(), "");

                    listener.onPlaylistClick(bookmark);
                }
            }
        });

        holder.nameText.setText(playlist.getName());

        // The count and the R.string.song text joined by a space, e.g. a count of 5 gives "5 "
        // followed by that text.
        holder.countText.setText(playlist.getCount() + " " + context.getString(R.string.song));
        // Color.parseColor throws IllegalArgumentException when the stored THEME_COLOR is not a
        // color string it accepts, such as #RRGGBB or #AARRGGBB.
        holder.moreButton.setColorFilter(Color.parseColor(PrefsHelper.getString(context, "THEME_COLOR")));
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlists_list, parent, false);

        return new PlaylistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }


    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView countText;
        ImageView moreButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            moreButton = (ImageView) itemView.findViewById(R.id.btn_more_song);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_playlist);
            countText = (TextView) itemView.findViewById(R.id.txt_number_song);
        }
    }

    /**
     * onPlaylistClick receives the Bookmark from a row tap and onPlaylistMoreClick the Playlist
     * from the more icon.
     */
    public interface PlaylistListener {
        void onSongClick(VideoItem video);

        void onPlaylistClick(Bookmark playlist);

        void onPlaylistMoreClick(Playlist playlist);
    }
}
