/*
 * Finds videos on shared storage through MediaStore, keeps them in static caches and groups them
 * by storage bucket. loadVideos is the entry point: on a cache miss a pool thread takes the class
 * lock, queryVideos reads the cursor and fills videoFolders and videosByFolder as it goes, the
 * labels are sorted, videoCache is filled, and the main thread then copies the result into
 * videoResults and calls the listener. clearCache takes the same lock, and the metadata helpers
 * read values the cursor lacks from the file itself.
 */
package dallavan.com.videoplayer.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import dallavan.com.videoplayer.callback.VideoInfoListener;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.model.video.VideoLabel;
import dallavan.com.videoplayer.util.FileUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoLoader {

    private static String storagePath = Environment.getExternalStorageDirectory().getPath();
    // Skips folder entries (FORMAT_ASSOCIATION) and anything under Android/ or hidden top-level folders
    private static String baseSelection = "format" + "!=" + MtpConstants.FORMAT_ASSOCIATION + "  and" + " (_data not like '" + storagePath + "/Android/%' and _data not like '" + storagePath + "/.%') and ";
    /**
     * Used only before Q, where the query runs against the Files table that holds every file type.
     */
    public static String videoSelection = baseSelection +
            "( ( mime_type like 'video/%')  or _data like '%.flv' or _data like '%.mov' )";

    /**
     * videoResults mirrors the last load, videoFolders holds one label per bucket, and
     * videosByFolder holds each bucket's videos keyed by bucket name.
     */
    public static List<VideoInfo> videoResults;
    public static List<VideoLabel> videoFolders;
    public static Map<String, List<VideoInfo>> videosByFolder;
    public static List<VideoInfo> videoCache;

    static {
        if (videoResults == null)
            videoResults = new ArrayList<VideoInfo>();

        if (videoFolders == null)
            videoFolders = new ArrayList<VideoLabel>();

        if (videosByFolder == null)
            videosByFolder = new HashMap<String, List<VideoInfo>>();

        if (videoCache == null)
            videoCache = new ArrayList<VideoInfo>();

    }

    /**
     * Returns matching videos newest first and, as a side effect, appends to videosByFolder and
     * videoFolders, so callers must hold the class lock as loadVideos does.
     */
    private static ArrayList<VideoInfo> queryVideos(Activity activity) {
        final ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();

        Uri uri;
        // From Q the video table itself limits rows to videos, so no selection is passed; earlier
        // releases use videoSelection on the Files table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        String[] columns = {MediaStore.Video.Media._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION};

        Cursor cursor = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor = activity.getContentResolver().query(
                    uri,
                    columns,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"
            );
        } else {
            cursor = activity.getContentResolver().query(
                    uri,
                    columns,
                    videoSelection,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"
            );
        }

        // A null cursor yields an empty list and leaves the folder maps as they were.
        if (cursor == null) {
            return videos;
        }

        // These two columns throw if missing; the rest are looked up with getColumnIndex on each
        // row.
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            final VideoInfo videoInfo = new VideoInfo(activity.getApplicationContext());
            String path = cursor.getString(dataColumn);
            // GIF paths are dropped even when the provider lists them.
            if (path.endsWith(".gif")) {
                continue;
            }

            // The bucket name, or Unknown when empty, is stored via setMimeType and later used as
            // the grouping key.
            if (cursor.getString(bucketColumn) != null && !cursor.getString(bucketColumn).isEmpty()) {
                videoInfo.setMimeType(cursor.getString(bucketColumn));
            } else {
                videoInfo.setMimeType("Unknown");
            }
            videoInfo.setPath(new File(path).getName());
            videoInfo.setUri(path);

            // Prefers the provider's resolution; the fallback opens the file and yields
            // WIDTHxHEIGHT.
            if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)) != null) {
                videoInfo.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
            } else {
                videoInfo.setAlbum(getVideoResolution(activity, path));
            }

            // A SIZE of 0 falls back to the retriever's duration for setDuration; otherwise
            // setDuration takes the SIZE column.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) == 0) {
                videoInfo.setDuration(getVideoDuration(activity, path));
            } else {
                videoInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
            }

            videoInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
            videoInfo.setFolder(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
            // After this call setSize holds the retriever's duration in milliseconds, or 0 when it
            // cannot be read.
            videoInfo.setSize(getVideoDuration(activity, path));
            videoInfo.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));

            File videoFile = new File(path);
            // Only files present on disk for which FileUtils.getFileExtension returns non-null are
            // kept and grouped.
            if (videoFile.exists()) {
                if (FileUtils.getFileExtension(videoFile.getName()) != null) {

                    List<VideoInfo> folderInfos = videosByFolder.get(videoInfo.getMimeType());
                    // The first video of a bucket creates its list and one VideoLabel, and later
                    // ones append, e.g. three videos in bucket Camera give one label and a
                    // three-item list.
                    if (folderInfos == null) {
                        List<VideoInfo> newFolderInfos = new ArrayList<VideoInfo>();
                        newFolderInfos.add(videoInfo);

                        videosByFolder.put(videoInfo.getMimeType(), newFolderInfos);
                        VideoLabel videoLabel = new VideoLabel();
                        videoLabel.setLabel(videoInfo.getMimeType());
                        videoFolders.add(videoLabel);
                    } else {
                        folderInfos.add(videoInfo);
                    }
                    videos.add(videoInfo);
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return videos;
    }

    /**
     * Synchronized on the class, the lock the load also uses, so it waits for a running query
     * instead of clearing mid-fill.
     */
    public static synchronized void clearCache() {
        if (videoCache != null)
            videoCache.clear();

        if (videosByFolder != null)
            videosByFolder.clear();

        if (videoResults != null)
            videoResults.clear();

        if (videoFolders != null)
            videoFolders.clear();
    }

    public static void loadVideos(final Activity activity, final VideoInfoListener listener) {
        // A hit needs at least one cached video; a load that found none leaves the cache empty, so
        // the next call queries again.
        if (videoCache.size() > 0 && !videoCache.isEmpty()) {
            if (listener != null) {
                listener.onVideoInfos(videoCache);
            }
        } else {
            new AsyncTask<Void, Void, List<VideoInfo>>() {
                @Override
                protected List<VideoInfo> doInBackground(Void... voids) {
                    // One load at a time fills the shared lists, and clearCache waits for it. A load
                    // that waited behind another finds the cache filled and adds nothing again.
                    synchronized (VideoLoader.class) {
                        if (!videoCache.isEmpty()) {
                            return new ArrayList<VideoInfo>(videoCache);
                        }
                        ArrayList<VideoInfo> videoInfos = queryVideos(activity);

                        // The US Collator orders labels by letter before case, so bluetooth sorts
                        // before Camera, while String.compareTo would put Camera first because 'C'
                        // is below 'b'.
                        final Collator collator = Collator.getInstance(Locale.US);

                        Collections.sort(videoFolders, new Comparator<VideoLabel>() {
                            @Override
                            public int compare(VideoLabel lhs, VideoLabel rhs) {
                                return collator.compare(lhs.getLabel(), rhs.getLabel());

                            }
                        });
                        videoCache.addAll(videoInfos);

                        return videoInfos;
                    }
                }

                @Override
                protected void onPostExecute(List<VideoInfo> videoInfos) {
                    super.onPostExecute(videoInfos);

                    // videoResults gets the result of this run, while the listener receives the
                    // shared videoCache.
                    videoResults.clear();
                    videoResults.addAll(videoInfos);

                    if (listener != null) {
                        listener.onVideoInfos(videoCache);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static long getVideoDuration(final Context context, final String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;

        try {
            // Any failure, including a missing file or a null duration string, leaves duration at
            // 0.
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // METADATA_KEY_DURATION is milliseconds as text, e.g. "90500" for 90.5 seconds.
            duration = Long.parseLong(time);

        } catch (Exception e) {
        }

        // Release runs on success and failure alike, and its own exception is ignored.
        try { retriever.release(); } catch (java.io.IOException e) { }
        return duration;
    }

    public static long getVideoId(final String videoPath, final ContentResolver contentResolver) {
        String[] columns = {MediaStore.Files.FileColumns._ID};

        // LIKE with the path as its argument matches that path; any % or _ inside the path acts as
        // a wildcard.
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), columns, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{videoPath}, null);

        long id = 0;

        if (cursor != null) {
            // With no matching row moveToFirst fails, getLong throws, and id stays 0.
            cursor.moveToFirst();
            try {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.close();
        }

        return id;
    }

    public static String getVideoResolution(final Context context, final String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String resolution = "";

        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
            String resW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String resH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing width or height is concatenated as null, giving nullxnull; an exception
            // leaves the empty string.
            resolution = resW + "x" + resH;
        } catch (Exception e) {
        }

        try { retriever.release(); } catch (java.io.IOException e) { }
        return resolution;
    }
}
