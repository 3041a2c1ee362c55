/*
 * Keeps four music lists in static fields that live for the whole process and are shared by
 * reference with listeners, so a listener's list can be the very object a later load clears and
 * refills. clearCache empties all four, and the next load of each kind goes back to MusicLibrary.
 * The four loaders follow one pattern, differing only in the MusicLibrary query and the listener
 * method.
 */
package dallavan.com.videoplayer.ultility.music;

import android.content.Context;
import android.os.AsyncTask;

import dallavan.com.videoplayer.callback.FolderListener;
import dallavan.com.videoplayer.callback.MediaItemListener;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.callback.VideoItemListener;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Static caches for songs, playlists, albums and artists. Each load returns the cached list at once
 * when it is non-empty. Otherwise it loads on the AsyncTask thread pool, then refills the cache and
 * calls the listener on the main thread.
 */
public class MusicLoader {

    /**
     * Never reassigned after class setup, so held references stay valid; contents change only
     * through clear and addAll.
     */
    public static List<VideoItem> songs;
    public static List<Playlist> playlists;
    public static List<MediaItem> albums;
    public static List<MediaFolder> artists;

    static {
        // The fields have no initializers, so each null check is true here and every list starts
        // empty.
        if (songs == null)
            songs = new ArrayList<VideoItem>();

        if (playlists == null)
            playlists = new ArrayList<Playlist>();

        if (albums == null)
            albums = new ArrayList<MediaItem>();

        if (artists == null)
            artists = new ArrayList<MediaFolder>();
    }


    /**
     * Does not stop a load already running; its onPostExecute refills the list afterwards.
     */
    public static void clearCache(){
        if(songs != null)
            songs.clear();
        if(playlists != null)
            playlists.clear();
        if(artists != null)
            artists.clear();
        if(albums != null)
            albums.clear();
    }

    public static void loadSongs(final Context context, final VideoItemListener listener) {
        // A hit needs at least one element; an empty result from MusicLibrary leaves the cache
        // empty, so the next call queries again.
        if(songs.size() > 0 && !songs.isEmpty()) {
            if (listener != null)
                listener.onVideoItems(songs);
        } else {
            new AsyncTask<Void, Void, List<VideoItem>>() {
                @Override
                protected List<VideoItem> doInBackground(Void... voids) {
                    // The shared list is left alone here, off the main thread; onPostExecute fills it.
                    return MusicLibrary.getSongs(context, MusicLibrary.audioSelection);
                }

                @Override
                protected void onPostExecute(List<VideoItem> songItems) {
                    super.onPostExecute(songItems);
                    // Clearing before addAll keeps a second load that ran alongside from adding its
                    // songs twice.
                    songs.clear();
                    songs.addAll(songItems);
                    // The listener gets the shared list itself, not a copy.
                    if (listener != null)
                        listener.onVideoItems(songs);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void loadAlbums(final Context context, final MediaItemListener listener) {
        // Same cache test as loadSongs; when the query finds no albums, each call queries again.
        if(albums.size() > 0 && !albums.isEmpty()) {
            if (listener != null)
                listener.onMediaItems(albums);
        } else {
            new AsyncTask<Void, Void, List<MediaItem>>() {
                @Override
                protected List<MediaItem> doInBackground(Void... voids) {
                    // Holds the caller's Context until the background query ends.
                    return MusicLibrary.getAlbums(context);
                }

                @Override
                protected void onPostExecute(List<MediaItem> albumItems) {
                    super.onPostExecute(albumItems);
                    albums.clear();
                    // Clear then addAll replaces the contents in place, so lists held by earlier
                    // listeners see the new albums too.
                    albums.addAll(albumItems);
                    if (listener != null)
                        listener.onMediaItems(albums);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The playlists cache is filled from MusicLibrary.getPlaylists.
     */
    public static void loadPlaylists(final Context context, final PlaylistListener listener) {
        if(playlists.size() > 0 && !playlists.isEmpty()) {
            if (listener != null)
                listener.onPlaylists(playlists);
        } else {
            new AsyncTask<Void, Void, List<Playlist>>() {
                @Override
                protected List<Playlist> doInBackground(Void... voids) {
                    return MusicLibrary.getPlaylists(context);
                }

                @Override
                protected void onPostExecute(List<Playlist> playlistItems) {
                    super.onPostExecute(playlistItems);
                    // Playlists from the background query replace the cached ones in place; the
                    // listener then receives the shared list.
                    playlists.clear();
                    playlists.addAll(playlistItems);
                    if (listener != null)
                        listener.onPlaylists(playlists);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Filled from MusicLibrary.getArtists. The listener gets the freshly loaded list rather than the
     * shared one.
     */
    public static void loadArtists(final Context context, final FolderListener listener) {
        // An empty artists list always triggers a new background query.
        if(artists.size() > 0 && !artists.isEmpty()) {
            if (listener != null)
                listener.onFolders(artists);
        } else {
            new AsyncTask<Void, Void, List<MediaFolder>>() {
                @Override
                protected List<MediaFolder> doInBackground(Void... voids) {
                    return MusicLibrary.getArtists(context);
                }

                @Override
                protected void onPostExecute(List<MediaFolder> mediaFolders) {
                    super.onPostExecute(mediaFolders);
                    artists.clear();
                    artists.addAll(mediaFolders);
                    // clearCache and later refills of artists leave the list given to this
                    // listener untouched.
                    if (listener != null)
                        listener.onFolders(mediaFolders);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
