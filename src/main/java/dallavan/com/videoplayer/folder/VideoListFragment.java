/*
 * Lists the scanned videos and runs the actions on each video. One list instance is shared:
 * sortVideos and updateList only change its contents, the adapter renders it, and onVideoClick
 * passes it to the player along with an index. A row's more button opens an options dialog; its
 * buttons and those of the later rename dialog all route through onClick and act on selectedVideo.
 * Rename and delete ask StorageUtils for folder access first, and an SD-card grant comes back
 * through onActivityResult. Every change to storage ends in refreshVideos, and while that rescan
 * runs, taps on rows are turned away.
 */
package dallavan.com.videoplayer.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.adapters.video.VideoAdapter;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.util.FileSharer;
import dallavan.com.videoplayer.util.FileUtils;
import dallavan.com.videoplayer.util.InputFilters;
import dallavan.com.videoplayer.util.KeyboardUtils;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.util.StorageUtils;
import dallavan.com.videoplayer.util.UriUtils;
import dallavan.com.videoplayer.video.VideoActions;
import dallavan.com.videoplayer.video.VideoLoader;
import dallavan.com.videoplayer.util.AppKeys;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video tab: every video VideoLoader found, sorted by KEY_SORT_BY, with the options dialog and
 * pull to refresh. The rescan goes through HomeActivity, whose onVideoInfos sorts this list again
 * and refreshes the folder tab too.
 */
public class VideoListFragment extends BaseFragment implements VideoAdapter.VideoListener,
        View.OnClickListener, OnLikeListener {

    private VideoAdapter videoAdapter;
    private RecyclerView videoList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Changed in place only: the adapter and VideoPlayerActivity.playlist hold this instance.
     */
    private List<VideoInfo> videos = new ArrayList<>();

    /**
     * Set afresh by each onMoreClick and read by every dialog button handler, so each action
     * applies to the video whose options were opened last.
     */
    private Dialog optionsDialog;
    private Dialog renameDialog;
    private EditText nameInput;
    private VideoInfo selectedVideo = new VideoInfo();
    private LikeButton likeButton;
    /**
     * The part of the name from the last dot on, such as ".mp4"; showRenameDialog saves it and
     * renameVideo appends it.
     */
    private String fileExtension = "";

    @Override
    protected void initContent() {
        videoList = (RecyclerView) findView(R.id.recyclerView_list_video);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides HomeActivity's floating button on a downward scroll and shows it on any
                // other scroll event; the host must be HomeActivity, or these casts throw
                // ClassCastException.
                if (dy > 0 && ((HomeActivity) getActivity()).isActionButtonShown()) {
                    ((HomeActivity) getActivity()).hideActionButton();
                } else if (dy <= 0) {
                    ((HomeActivity) getActivity()).showActionButton();
                }
            }
        });
        // The adapter holds the videos instance itself, so after an in-place change
        // notifyDataSetChanged is all it needs.
        videoAdapter = new VideoAdapter(getContext(), videos);
        videoAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(videoAdapter);
        sortVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    /**
     * False before the views exist.
     */
    public boolean isLoading() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void reloadVideos() {
        sortVideos();
    }

    /**
     * Refills the list from VideoLoader's cache, which drops a search filter, and sorts it by
     * KEY_SORT_BY.
     */
    public void sortVideos() {
        videos.clear();
        videos.addAll(VideoLoader.videoCache);
        // Collections.sort uses VideoInfo's natural order, so the order comes from
        // VideoInfo.compareTo.
        Collections.sort(videos);
        refreshView();
    }

    /**
     * Rebinds the rows, for example after a theme change.
     */
    public void refreshView() {
        // Null until initContent runs, so earlier calls redraw nothing.
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the given videos, such as a search result.
     */
    public void updateList(List<VideoInfo> videoInfos) {
        // Copied before clearing because videoInfos may be videos itself; clear followed by addAll
        // of the same list would leave it empty.
        List<VideoInfo> copy = new ArrayList<>(videoInfos);
        videos.clear();
        videos.addAll(copy);
        refreshView();
    }

    /**
     * The spinner is on until HomeActivity.onVideoInfos hides it, and the taps wait for it.
     */
    private void refreshVideos() {
        // Turned on before the load starts, so isLoading already refuses taps while it runs.
        showLoading();
        VideoLoader.clearCache();
        VideoLoader.loadVideos(getActivity(), (HomeActivity) getActivity());
    }

    @Override
    public void onVideoClick(VideoInfo video, int position) {
        // A row tapped during a rescan may name a file that was just renamed or deleted, so the
        // tap only shows a toast.
        if (isLoading()) {
            Toast.makeText(getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        // The index points into playlist, so both are set together: position 3 opens the fourth
        // entry of videos as currently shown, which may be a search result.
        intent.putExtra("VIDEO_POSITION", position);
        VideoPlayerActivity.playlist = videos;
        startActivity(intent);
    }

    /**
     * Long press has no action in this tab.
     */
    @Override
    public void onVideoLongClick(VideoInfo video) {
    }

    @Override
    public void onMoreClick(VideoInfo video) {
        if (isLoading()) {
            Toast.makeText(getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        optionsDialog = new Dialog(getContext());
        selectedVideo = video;
        // This call sets the layout and shows the dialog, so the findViewById calls below depend
        // on it running first.
        VideoActions.setupOptionsDialog(optionsDialog, getContext());
        likeButton = (LikeButton) optionsDialog.findViewById(R.id.btn_like);
        likeButton.setOnLikeListener(this);
        optionsDialog.findViewById(R.id.btn_fav).setOnClickListener(this);
        optionsDialog.findViewById(R.id.btn_detail).setOnClickListener(this);
        optionsDialog.findViewById(R.id.btn_send_to).setOnClickListener(this);
        optionsDialog.findViewById(R.id.btn_rename).setOnClickListener(this);
        optionsDialog.findViewById(R.id.btn_delete).setOnClickListener(this);
        optionsDialog.findViewById(R.id.btn_cut).setOnClickListener(this);
        VideoActions.setupLikeButton(getContext(), likeButton, selectedVideo);
    }

    @Override
    public void liked(LikeButton likeButton) {
        // Favorites are a string list saved under LIST_FAVORITE, keyed by the video's getFolder
        // value; null means nothing has been saved yet.
        List<String> favorites = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // There is no duplicate check: a second like stores the value twice, and unLiked's remove
        // drops only the first copy.
        favorites.add(selectedVideo.getFolder());
        PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", favorites);
        Toast.makeText(getContext(), R.string.added_favorite, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        List<String> favorites = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (favorites != null) {
            favorites.remove(selectedVideo.getFolder());
            PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", favorites);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fav:
                // The text button flips the heart by hand and then calls the same handler a heart
                // tap would, keeping both controls in step; this case and cut leave the dialog
                // open.
                likeButton.setLiked(!likeButton.isLiked());
                if (likeButton.isLiked()) {
                    liked(likeButton);
                } else {
                    unLiked(likeButton);
                }
                break;
            case R.id.btn_detail:
                VideoActions.showDetails(selectedVideo, getContext());
                optionsDialog.dismiss();
                break;
            case R.id.btn_send_to:
                List<File> files = new ArrayList<>();
                // getUri is used as a file-system path here; FileSharer turns the File into a URI
                // that other apps may read.
                files.add(new File(selectedVideo.getUri()));
                FileSharer.shareFiles(files, getActivity());
                optionsDialog.dismiss();
                break;
            case R.id.btn_rename:
                // Closed before the next dialog opens, so only one dialog is on screen.
                optionsDialog.dismiss();
                showRenameDialog();
                break;
            case R.id.btn_delete:
                optionsDialog.dismiss();
                showDeleteConfirm();
                break;
            case R.id.btn_cut:
                VideoActions.cutVideo(getContext());
                break;
            // The rename dialog's two buttons share this listener; their ids differ from the
            // options buttons' ids, so one switch serves both dialogs.
            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(getActivity());
                renameDialog.dismiss();
                break;
            case R.id.btn_oke:
                renameVideo();
                break;
        }
    }

    private void showDeleteConfirm() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_video)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(selectedVideo.getUri());
                        // 2: the SD-card grant dialog is showing instead.
                        if (StorageUtils.getAccessStatus(VideoListFragment.this, (AppCompatActivity) getActivity(), file.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) return;
                        // No row is removed here: the deleted video stays listed until the rescan
                        // started by refreshVideos reports back.
                        if (StorageUtils.deleteFile(getContext(), file)) {
                            Toast.makeText(getContext(), R.string.delete_video_success, Toast.LENGTH_SHORT).show();
                            refreshVideos();
                        } else {
                            Toast.makeText(getContext(), R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only the name before the last dot is edited; renameVideo appends the extension again.
     */
    private void showRenameDialog() {
        renameDialog = new Dialog(getContext());
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.dialog_rename);
        // Back presses and outside taps can't close it, so the two buttons are the only ways out.
        renameDialog.setCancelable(false);
        nameInput = (EditText) renameDialog.findViewById(R.id.edt_name);
        nameInput.setFilters(new InputFilter[]{InputFilters.nameFilter});
        // getPath is the value showDetails lists as the title: "clip.final.mp4" splits at the last
        // dot into "clip.final" and ".mp4", while "clip" or ".hidden" (dot at index 0) keep the
        // whole name and get no extension.
        String path = selectedVideo.getPath();
        int dot = path.lastIndexOf(".");
        nameInput.setText(dot > 0 ? path.substring(0, dot) : path);
        fileExtension = dot > 0 ? path.substring(dot) : "";
        if (renameDialog.getWindow() != null) {
            // Asks for the keyboard to open together with the dialog, since the name field is what
            // the user edits.
            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        renameDialog.show();
        renameDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        renameDialog.findViewById(R.id.btn_oke).setOnClickListener(this);
    }

    /**
     * Refuses an empty name and a name taken in the folder; the dialog then stays open.
     */
    private void renameVideo() {
        // Only an empty name is refused; which characters can be typed at all is limited by
        // nameFilter.
        if (nameInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.must_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File oldFile = new File(selectedVideo.getUri());
        // Typing "b" with a saved ".mp4" gives the name "b.mp4" under FileUtils.getParentPath of
        // the old location.
        File newFile = new File(FileUtils.getParentPath(selectedVideo.getUri()), nameInput.getText().toString() + fileExtension);
        // When access must be granted first, the rename is dropped and the dialog closed; nothing
        // retries it after the grant.
        if (StorageUtils.getAccessStatus(this, (AppCompatActivity) getActivity(), oldFile.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
            renameDialog.dismiss();
            return;
        }
        // Checked after the access step, so the dialog stays open for another name; an unchanged
        // name also lands here, because newFile is then the existing old file.
        if (newFile.exists()) {
            Toast.makeText(getContext(), R.string.duplicate_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StorageUtils.renameWithMediaUpdate(getContext(), oldFile, newFile)) {
            Toast.makeText(getContext(), R.string.rename_video_success, Toast.LENGTH_SHORT).show();
            refreshVideos();
        } else {
            Toast.makeText(getContext(), R.string.rename_video_fail, Toast.LENGTH_SHORT).show();
        }
        // Reached after success and failure alike; the early returns above leave the keyboard
        // open, and all of them except the access case leave the dialog open too.
        KeyboardUtils.hideKeyboard(getActivity());
        renameDialog.dismiss();
    }

    /**
     * The SD-card grant (REQUEST_CODE_TREE_ACCESS from StorageUtils' grant dialog) is kept as PREFERENCE_URI and
     * persisted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a missing result.
        if (requestCode != AppKeys.REQUEST_CODE_TREE_ACCESS || resultCode != Activity.RESULT_OK || data == null) return;
        // File-system path of the picked tree, such as "/storage/ABCD-1234" for an SD-card root;
        // it is used to resolve the URI and in the error dialog.
        String path = UriUtils.getFilePathFromUri(data.getData(), requireContext());
        Uri uri = StorageUtils.resolveTreeUri(data, getContext(), path);
        if (uri == null) return;
        try {
            // Passes on only the read and write bits the picker granted; taking them as
            // persistable keeps access after the app restarts.
            getContext().getContentResolver().takePersistableUriPermission(uri,
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        } catch (Exception e) {
            // If the grant can't be persisted, the user is sent back to the access-needed dialog
            // for the same path.
            e.printStackTrace();
            StorageUtils.showAccessNeededDialog(path, getContext());
        }
    }
}
