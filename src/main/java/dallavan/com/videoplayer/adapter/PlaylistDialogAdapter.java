/*
 * Lists Playlist entries, each with its name and song count. Tapping a row builds a Bookmark from
 * the playlist's id, name and count and passes it to the listener's onPlaylistSelected. Rows have
 * no other controls and no theme tint.
 */
package dallavan.com.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.video.VideoInfo;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class PlaylistDialogAdapter extends RecyclerView.Adapter<PlaylistDialogAdapter.PlaylistDialogViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    private PlaylistDialogListener listener = null;

    public PlaylistDialogAdapter(Context context, List<Playlist> playlists) {
        this.context = context;
        // Kept by reference, not copied; a null list makes getItemCount throw.
        this.playlists = playlists;
    }

    @Override
    public void onBindViewHolder(final PlaylistDialogViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    Bookmark bookmark = new Bookmark(playlist.getItemId(), playlist.getName(), playlist.getCount(), "");

                    listener.onPlaylistSelected(bookmark);
                }
            }
        });

        holder.nameText.setText(playlist.getName());

        // Shows the count, a space and the R.string.song text, e.g. a count of 3 gives "3 "
        // followed by that text.
        holder.countText.setText(playlist.getCount() + " " + context.getString(R.string.song));
    }

    @Override
    public PlaylistDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist_dialog_create, parent, false);

        return new PlaylistDialogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public void setListener(PlaylistDialogListener listener) {
        this.listener = listener;
    }


    public class PlaylistDialogViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView countText;

        public PlaylistDialogViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_playlist);
            countText = (TextView) itemView.findViewById(R.id.txt_number_song);
        }
    }

    /**
     * onPlaylistSelected receives the Bookmark built when a row is tapped.
     */
    public interface PlaylistDialogListener {
        void onPlaylistSelected(Bookmark playlist);
        void onVideoSelected(VideoInfo video);

    }
}
