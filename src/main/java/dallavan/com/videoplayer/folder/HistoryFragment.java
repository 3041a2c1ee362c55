/*
 * Lists the videos whose folder appears in the stored "LIST_VIDEO_HISTORY" folder list, drawn from
 * VideoLoader.videoResults, in a vertical list with swipe-to-refresh. initContent builds the
 * views, fills items and binds the adapter. A long click or more click saves the video in
 * selectedItem and opens an options dialog; that dialog's buttons and the rename dialog's buttons
 * all go through onClick, which favorites, shows details, shares, cuts, renames or deletes. After
 * a successful rename or delete, and on swipe, refreshHistory reloads videos, and the onVideoInfos
 * callback rebuilds items in place and redraws the list.
 */
package dallavan.com.videoplayer.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.adapters.video.VideoAdapter;
import dallavan.com.videoplayer.adapters.video.VideoAdapter.VideoListener;
import dallavan.com.videoplayer.callback.VideoInfoListener;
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
import java.util.List;

public class HistoryFragment extends BaseFragment implements VideoListener, OnLikeListener, View.OnClickListener, VideoInfoListener {
    private VideoAdapter adapter;
    private RecyclerView historyView;
    /**
     * Created once in initContent and then only cleared and refilled, so the adapter and
     * VideoPlayerActivity.playlist keep pointing at this same list object.
     */
    private List<VideoInfo> items;
    private Dialog itemDialog;
    private LikeButton likeButton;
    private Dialog renameDialog;
    private EditText nameInput;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    /**
     * Holds an empty VideoInfo until the first long click, and after that the video last chosen
     * for the options dialog, which every dialog action works on.
     */
    private VideoInfo selectedItem = new VideoInfo();
    /**
     * Set by showRenameDialog from the current file name and appended to the typed name in
     * renameVideo.
     */
    private String extension = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    private void setupAdapter(List<VideoInfo> videos) {
        this.adapter = new VideoAdapter(getContext(), videos);
        // Registering this fragment routes row clicks to onVideoClick, onVideoLongClick and
        // onMoreClick.
        this.adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.historyView.setLayoutManager(layoutManager);
        this.historyView.setAdapter(this.adapter);
    }

    private void initViews() {
        this.historyView = (RecyclerView) findView(R.id.recyclerView_history);
        this.refreshLayout = (SwipeRefreshLayout) findView(R.id.swiperefresh);
        this.historyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Casts assume the host activity is HomeActivity. A downward scroll while the
                // button is shown hides it, and further downward scrolls leave it hidden; an
                // upward scroll, or a layout pass (dy 0), calls showActionButton.
                if (dy > 0 && ((HomeActivity) getActivity()).isActionButtonShown()) {
                    ((HomeActivity) getActivity()).hideActionButton();
                } else if (dy <= 0) {
                    ((HomeActivity) getActivity()).showActionButton();
                }
            }
        });
        this.emptyText = (TextView) findView(R.id.txt_content_history);
    }

    private void initListeners() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner shown here is turned off in onVideoInfos once loading finishes.
                refreshHistory();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the file at selectedItem's uri.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_video);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(selectedItem.getUri());
                // When the status is STATUS_NEEDS_ACCESS nothing is deleted and this button does
                // not cancel the dialog.
                if (StorageUtils.getAccessStatus(HistoryFragment.this, (AppCompatActivity) getActivity(), file.getParentFile()) != StorageUtils.STATUS_NEEDS_ACCESS) {
                    deleteVideo(file);
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Favorites are stored per folder, not per video, so liking one video marks its whole folder.
     */
    private void addToFavorites() {
        List<String> folders = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (folders == null) {
            folders = new ArrayList<>();
        }
        // There is no duplicate check, so liking the same folder twice stores it twice, and
        // removeFromFavorites takes out only one entry per call.
        folders.add(this.selectedItem.getFolder());
        PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", folders);
        Toast.makeText(this.context, R.string.added_favorite, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the typed name, storage access and name clashes, then renames on disk and refreshes
     * the list.
     */
    private void renameVideo() {
        if (this.nameInput.getText().toString().isEmpty()) {
            Toast.makeText(this.context, R.string.must_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String parentPath = FileUtils.getParentPath(this.selectedItem.getUri());
        File oldFile = new File(this.selectedItem.getUri());
        // The typed name plus the saved extension gives the target, e.g. "trip" and ".mp4" in
        // folder /a give /a/trip.mp4.
        File newFile = new File(parentPath, this.nameInput.getText().toString() + this.extension);
        if (StorageUtils.getAccessStatus(this, (AppCompatActivity) getActivity(), oldFile.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
            // Without access the dialog closes and no rename is tried.
            this.renameDialog.dismiss();
            return;
        }
        boolean isExisted = newFile.exists();
        for (int i = 0; i < this.items.size(); i++) {
            // Compared case-insensitively, so "Clip.mp4" counts as a clash with "clip.mp4"; any
            // file of that name in the folder is a clash too.
            if (newFile.getAbsolutePath().toLowerCase().equals(this.items.get(i).getUri().toLowerCase())) {
                isExisted = true;
                break;
            }
        }
        // An empty name or a clash returns without dismissing the dialog, so the user can edit the
        // name and retry.
        if (isExisted) {
            Toast.makeText(this.context, R.string.duplicate_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StorageUtils.renameWithMediaUpdate(getContext(), oldFile, newFile)) {
            Toast.makeText(this.context, R.string.rename_video_success, Toast.LENGTH_SHORT).show();
            refreshHistory();
        } else {
            Toast.makeText(this.context, R.string.rename_video_fail, Toast.LENGTH_SHORT).show();
        }
        // Reached after both success and failure of the rename itself.
        this.renameDialog.dismiss();
        ((HomeActivity) getActivity()).closeSearch();
    }

    /**
     * Rebuilds items in place, for each history folder in stored order adding every loaded video
     * in that folder, in loader order. A folder stored twice puts its videos in the list twice.
     */
    private void reloadHistory() {
        if (this.items != null) {
            this.items.clear();
        }
        List<String> folders = PrefsHelper.getStringList(getContext(), "LIST_VIDEO_HISTORY");
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                // A plain string comparison, so a folder path must match exactly as stored to be
                // included.
                for (int j = 0; j < VideoLoader.videoResults.size(); j++) {
                    if (folders.get(i).equals(VideoLoader.videoResults.get(j).getFolder())) {
                        this.items.add(VideoLoader.videoResults.get(j));
                    }
                }
            }
        }
        if (this.items.size() <= 0) {
            // The empty message shows only when no history video matched.
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh rename dialog each time, prefilled with the file name minus its extension.
     */
    private void showRenameDialog() {
        this.renameDialog = new Dialog(getContext());
        // FEATURE_NO_TITLE has to be requested before setContentView, or Android throws.
        this.renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.renameDialog.setContentView(R.layout.dialog_rename);
        if (this.renameDialog.getWindow() != null) {
            this.renameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        this.nameInput = (EditText) this.renameDialog.findViewById(R.id.edt_name);
        // Typed names pass through InputFilters.nameFilter before they reach nameInput.
        this.nameInput.setFilters(new InputFilter[]{InputFilters.nameFilter});
        String path = this.selectedItem.getPath();
        // When path is null the input starts empty and extension keeps the value from the previous
        // rename.
        if (path != null) {
            // Splits at the last dot, so "a.b.mp4" gives name "a.b" and extension ".mp4".
            String name = path.substring(0, path.lastIndexOf("."));
            this.extension = path.substring(path.lastIndexOf("."), path.length());
            this.nameInput.setText(name);
            if (this.renameDialog.getWindow() != null) {
                // Asks for the soft keyboard to show when the dialog gets focus.
                this.renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        this.renameDialog.show();
        initRenameDialogButtons(this.renameDialog);
    }

    private void initRenameDialogButtons(Dialog dialog) {
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_oke).setOnClickListener(this);
    }

    /**
     * Removes only the first entry equal to the selected folder, and writes the list back even
     * when nothing matched.
     */
    private void removeFromFavorites() {
        List<String> folders = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).equals(this.selectedItem.getFolder())) {
                    folders.remove(i);
                    break;
                }
            }
            PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", folders);
        }
    }

    private void initOptionsDialogButtons(Dialog dialog) {
        this.likeButton = (LikeButton) dialog.findViewById(R.id.btn_like);
        // Taps on the heart reach liked and unLiked, which update the favorites list.
        this.likeButton.setOnLikeListener(this);
        dialog.findViewById(R.id.btn_fav).setOnClickListener(this);
        dialog.findViewById(R.id.btn_detail).setOnClickListener(this);
        dialog.findViewById(R.id.btn_send_to).setOnClickListener(this);
        dialog.findViewById(R.id.btn_rename).setOnClickListener(this);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cut).setOnClickListener(this);
    }

    @Override // dallavan.com.videoplayer.fragment.BaseFragment
    protected void initContent() {
        initViews();
        initListeners();
        this.items = new ArrayList<>();
        List<String> folders = PrefsHelper.getStringList(getContext(), "LIST_VIDEO_HISTORY");
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                for (int j = 0; j < VideoLoader.videoResults.size(); j++) {
                    if (folders.get(i).equals(VideoLoader.videoResults.get(j).getFolder())) {
                        this.items.add(VideoLoader.videoResults.get(j));
                    }
                }
            }
        }
        if (this.items.size() <= 0) {
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
        setupAdapter(this.items);
    }

    @Override
    public void onClick(View view) {
        // One handler serves both dialogs: btn_cancel and btn_oke come from the rename dialog, the
        // rest from the options dialog.
        switch (view.getId()) {
            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(getActivity());
                this.renameDialog.dismiss();
                return;
            case R.id.btn_cut:
                VideoActions.cutVideo(getContext());
                return;
            case R.id.btn_delete:
                KeyboardUtils.hideKeyboard(getActivity());
                this.itemDialog.dismiss();
                showDeleteDialog();
                return;
            case R.id.btn_detail:
                VideoActions.showDetails(this.selectedItem, getContext());
                this.itemDialog.dismiss();
                return;
            case R.id.btn_fav:
                // Flips the heart by hand and updates favorites to match its new state.
                if (this.likeButton.isLiked()) {
                    this.likeButton.setLiked(false);
                    removeFromFavorites();
                    return;
                }
                this.likeButton.setLiked(true);
                addToFavorites();
                return;
            case R.id.btn_oke:
                renameVideo();
                return;
            case R.id.btn_rename:
                KeyboardUtils.hideKeyboard(getActivity());
                this.itemDialog.dismiss();
                showRenameDialog();
                return;
            case R.id.btn_send_to:
                // Shares the selected video as a one-item file list.
                File file = new File(this.selectedItem.getUri());
                List<File> files = new ArrayList<>();
                files.add(file);
                FileSharer.shareFiles(files, getActivity());
                this.itemDialog.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only a successful result for REQUEST_CODE_TREE_ACCESS is handled. Other results fall through
        // silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == Activity.RESULT_OK && requestCode == AppKeys.REQUEST_CODE_TREE_ACCESS) {
            if (resultIntent != null) {
                // The folder path derived from the returned uri is used both to resolve the tree
                // uri and in the error dialog.
                String sdRoot = UriUtils.getFilePathFromUri(resultIntent.getData(), requireContext());
                Uri treeUri = StorageUtils.resolveTreeUri(resultIntent, getContext(), sdRoot);
                // A null tree uri ends handling without persisting any permission.
                if (treeUri == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Keeps only the read and write grant bits, which are the only flags
                    // takePersistableUriPermission accepts. The grant then survives app restarts.
                    int takeFlags = resultIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        getContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the grant cannot be made persistent, the user is shown the
                        // access-needed dialog for that folder.
                        StorageUtils.showAccessNeededDialog(sdRoot, getContext());
                    }
                }
            }
        }
    }

    @Override
    public void onVideoClick(VideoInfo item, int index) {
        // Taps are ignored while a refresh runs, since onVideoInfos is about to rebuild items.
        if (!this.refreshLayout.isRefreshing()) {
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).syncPlayback();
            }
            reloadHistory();
            this.adapter.notifyDataSetChanged();
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            intent.putExtra("VIDEO_POSITION", index);
            // Java assigns the reference, so the player's playlist is this fragment's items list,
            // and later reloads change what it holds.
            VideoPlayerActivity.playlist = this.items;
            startActivity(intent);
        }
    }

    @Override
    public void onVideoLongClick(VideoInfo video) {
        this.itemDialog = new Dialog(getContext());
        // Set before the buttons are wired, so every action in the dialog targets this video.
        this.selectedItem = video;
        VideoActions.setupOptionsDialog(this.itemDialog, getContext());
        initOptionsDialogButtons(this.itemDialog);
        // Has to follow initOptionsDialogButtons, which assigns likeButton from the dialog.
        VideoActions.setupLikeButton(getContext(), this.likeButton, this.selectedItem);
    }

    /**
     * Called back by VideoLoader.loadVideos after a refresh. It rebuilds the list, stops the
     * spinner and asks the home screen to refresh its video and folder lists.
     */
    @Override
    public void onVideoInfos(List<VideoInfo> videoInfos) {
        // Items are rebuilt from VideoLoader.videoResults; the videoInfos argument is only passed
        // on to the home screen.
        reloadHistory();
        this.adapter.notifyDataSetChanged();
        this.refreshLayout.setRefreshing(false);
        ((HomeActivity) requireActivity()).onVideoInfos(videoInfos);
    }

    /**
     * Turns the spinner on, clears the loader cache and starts a load with this fragment as the
     * callback; onVideoInfos then turns the spinner off.
     */
    public void refreshHistory() {
        this.refreshLayout.setRefreshing(true);
        VideoLoader.clearCache();
        VideoLoader.loadVideos(getActivity(), this);
    }

    public void updateList() {
        // Guarded against null so it does nothing to the list if called before initContent has
        // created the adapter.
        if (this.adapter != null) {
            reloadHistory();
            this.adapter.notifyDataSetChanged();
        }

        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void liked(LikeButton likeButton) {
        addToFavorites();
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        removeFromFavorites();
    }

    /**
     * Shows a success or failure toast. Only a successful delete triggers a refresh, but
     * closeSearch runs in both cases.
     */
    private void deleteVideo(File file) {
        if (StorageUtils.deleteFile(getContext(), file)) {
            Toast.makeText(this.context, R.string.delete_video_success, Toast.LENGTH_SHORT).show();
            refreshHistory();
        } else {
            Toast.makeText(this.context, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
        }
        ((HomeActivity) getActivity()).closeSearch();
    }

    @Override
    public void onMoreClick(VideoInfo video) {
        onVideoLongClick(video);
    }

}
