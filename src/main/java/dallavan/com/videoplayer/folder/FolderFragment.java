/*
 * Shows the device's video folders and, after a folder is tapped, that folder's videos, using the
 * static caches that VideoLoader fills (videoFolders, videosByFolder, videoResults). Opening a
 * folder copies its cached entries into folderVideos and allVideos and swaps which RecyclerView is
 * visible; showFolders swaps back. A per-video options dialog records the chosen entry in
 * selectedVideo, which the favourite, details, share, rename, delete and cut handlers then read.
 * Rename and delete first ask StorageUtils about write access, then reload through refreshVideos,
 * whose VideoLoader callback lands in onVideoInfos and rebuilds the lists in place.
 */
package dallavan.com.videoplayer.folder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import dallavan.com.videoplayer.adapters.video.FolderAdapter;
import dallavan.com.videoplayer.adapters.video.VideoAdapter;
import dallavan.com.videoplayer.callback.VideoInfoListener;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.model.video.VideoLabel;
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

import com.dallavan.core.AdsManager;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own listener for both adapters, the loader callback, list touches, every
 * dialog button and the like button, so all events arrive at methods of this class.
 */
public class FolderFragment extends BaseFragment implements FolderAdapter.FolderListener,
        VideoAdapter.VideoListener,VideoInfoListener,
        View.OnTouchListener,View.OnClickListener,OnLikeListener {

    /**
     * videoAdapter stays null until the first folder is opened, which is why the refresh helpers
     * test it before notifying.
     */
    private VideoAdapter videoAdapter;
    private FolderAdapter folderAdapter;

    private RecyclerView folderList;
    private RecyclerView videoList;
    /**
     * setupFolderList hands this same list object to FolderAdapter, so every clear/addAll followed
     * by a notify updates the visible rows without building a new adapter.
     */
    private List<VideoLabel> folders = new ArrayList<>();
    /**
     * Backs the VideoAdapter and is also handed to VideoPlayerActivity as its playlist, so later
     * changes here also change that playlist.
     */
    private List<VideoInfo> folderVideos = new ArrayList<>();
    /**
     * Holds the same entries as folderVideos but is a separate list; it is what getVideoList
     * returns.
     */
    private List<VideoInfo> allVideos = new ArrayList<>();

    private Dialog optionsDialog;
    private Dialog renameDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static, so the value is shared by every instance; onFolderClick copies it into savedSortMode
     * and showFolders resets savedSortMode to 0.
     */
    public static int sortMode = 1;
    public static int savedSortMode = 0;
    private EditText nameInput;

    /**
     * Set by onMoreClick and read by every options and rename handler, so those handlers act on
     * the video whose menu was opened most recently.
     */
    private VideoInfo selectedVideo = new VideoInfo();
    private VideoLabel selectedFolder;
    private LikeButton likeButton;
    /**
     * Filled by showRenameDialog and appended to the typed name by renameVideo.
     */
    private String fileExtension = "";

    private AdsManager adHelper;

    @Override
    protected void initContent() {
        // Views must be bound first: setListeners and setupFolderList both use refreshLayout or
        // folderList.
        initViews();
        setListeners();
        folders.addAll(VideoLoader.videoFolders);
        setupFolderList(folders);
        loadAd();
    }

    public boolean isRefreshing() {
        // Reports false before initViews has run.
        return refreshLayout != null ? refreshLayout.isRefreshing() : false;
    }

    public List<VideoInfo> getVideoList() {
        return allVideos;
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void startRefresh() {
        // Unlike stopRefresh there is no null check, so initViews must have run before this is
        // called.
        refreshLayout.setRefreshing(true);
    }


    public void notifyAdapters() {
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void reloadFolders() {
        // Refills the existing list object rather than replacing it, so the adapter keeps seeing
        // the same data.
        folders.clear();
        folders.addAll(VideoLoader.videoFolders);
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void sortLists() {
        // Both lists are sorted by VideoInfo's natural ordering; the folder list is left in its
        // order.
        Collections.sort(folderVideos);
        Collections.sort(allVideos);

        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void showFolders() {
        findView(R.id.recyclerView_list_video).setVisibility(View.GONE);
        findView(R.id.recyclerView_list_folder).setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).closeSearch();
        // -1 tells onVideoInfos that no folder is open, so a reload then touches only the folder
        // list.
        selectedFolderIndex = -1;
        savedSortMode = 0;
    }

    /**
     * Adapter position of the open folder, or -1 while the folder list is showing.
     */
    private int selectedFolderIndex = -1;

    private String suffix = "";

    @Override
    public void onFolderClick(VideoLabel label, int position) {
        // While a refresh runs, refreshVideos has cleared the VideoLoader cache and the reload is
        // still pending, so opening a folder is refused with a toast.
        if (refreshLayout.isRefreshing()) {
            Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {

            if (adHelper != null) {
                adHelper.show();
            }

            selectedFolderIndex = position;
            selectedFolder = label;
            findView(R.id.recyclerView_list_video).setVisibility(View.VISIBLE);
            findView(R.id.recyclerView_list_folder).setVisibility(View.GONE);
            savedSortMode = sortMode;

            folderVideos.clear();
            // A label with no map entry leaves both lists empty and shows an empty video list.
            if (VideoLoader.videosByFolder.get(label.getLabel()) != null) {
                folderVideos.addAll(VideoLoader.videosByFolder.get(label.getLabel()));
            }

            allVideos.clear();
            if (VideoLoader.videosByFolder.get(label.getLabel()) != null) {
                allVideos.addAll(VideoLoader.videosByFolder.get(label.getLabel()));
            }

            Collections.sort(folderVideos);
            Collections.sort(allVideos);

            // A new VideoAdapter is built on each folder open, bound to folderVideos.
            setupVideoList(folderVideos);

            ((HomeActivity) getActivity()).closeSearch();

            KeyboardUtils.hideKeyboard(getActivity());

            // The folder list is refreshed even though it is hidden, so it is current when
            // showFolders brings it back.
            folders.clear();
            folders.addAll(VideoLoader.videoFolders);
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void loadAd() {
        // Auto-load is off, so the interstitial is loaded only once, here; onFolderClick calls
        // show on each open.
        adHelper = AdsManager.getInstance(getContext())
                             .setAutoLoad(false)
                             .setAdUnitId(getString(R.string.admob_full_id));
        adHelper.load();
    }

    @Override
    public void onMoreClick(VideoInfo videoInfo) {
        if (refreshLayout.isRefreshing()) {
            Toast.makeText(getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            // A fresh dialog per tap; bindDialogButtons must run before setupLikeButton because it
            // is what assigns likeButton.
            optionsDialog = new Dialog(getContext());
            selectedVideo = videoInfo;
            VideoActions.setupOptionsDialog(optionsDialog, getContext());
            bindDialogButtons(optionsDialog);
            VideoActions.setupLikeButton(getContext(), likeButton, selectedVideo);
        }
    }

    private void bindDialogButtons(Dialog dialog) {
        // Only the like button goes through liked/unLiked; the other option buttons are routed to
        // onClick by id.
        likeButton = (LikeButton) dialog.findViewById(R.id.btn_like);
        likeButton.setOnLikeListener(this);
        dialog.findViewById(R.id.btn_fav).setOnClickListener(this);
        dialog.findViewById(R.id.btn_detail).setOnClickListener(this);
        dialog.findViewById(R.id.btn_send_to).setOnClickListener(this);
        dialog.findViewById(R.id.btn_rename).setOnClickListener(this);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cut).setOnClickListener(this);
    }

    @Override
    public void onVideoClick(VideoInfo video, int position) {
        // position indexes folderVideos, the list the player receives as its playlist.
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        intent.putExtra("VIDEO_POSITION", position);
        VideoPlayerActivity.playlist = folderVideos;
        startActivity(intent);
        // Redraws the open folder's row; in folder view the index is -1.
        folderAdapter.notifyItemChanged(selectedFolderIndex);
    }

    @Override
    public void onFolderLongClick(int position) {

    }

    @Override
    public void onVideoLongClick(VideoInfo video) {

    }

    @Override
    public void liked(LikeButton likeButton) {
        addToFavorites();
    }

    private void addToFavorites() {
        // The stored list holds selectedVideo.getFolder() strings; a new value is appended even
        // when an equal one is present, and a missing list starts empty.
        likeButton.setLiked(true);
        List<String> favList = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (favList == null) {
            favList = new ArrayList<>();
        }
        favList.add(selectedVideo.getFolder());
        PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", favList);
        Toast.makeText(context, R.string.added_favorite, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        removeFromFavorites();
    }

    private void removeFromFavorites() {
        // Removes only the first matching entry, e.g. [a, b, a] minus a gives [b, a]; the list is
        // written back even without a match, and nothing happens if no list is stored.
        List<String> favList = PrefsHelper.getStringList(getContext(), "LIST_FAVORITE");
        if (favList != null) {
            for (int i = 0; i < favList.size(); i++) {
                if (favList.get(i).equals(selectedVideo.getFolder())) {
                    favList.remove(i);
                    break;
                }
            }
            PrefsHelper.setStringList(getContext(), "LIST_FAVORITE", favList);
        }
    }


    @Override
    public void onVideoInfos(List<VideoInfo> videoInfos) {
        if (folders != null) {
            folders.clear();
            folders.addAll(VideoLoader.videoFolders);
            folderAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
        // Video rows are rebuilt only when a folder is open and its adapter exists; allVideos is
        // copied from the refilled folderVideos, not from the map.
        if (selectedFolderIndex != -1 && videoAdapter != null) {
            if (selectedFolder != null) {
                folderVideos.clear();
                if (VideoLoader.videosByFolder.get(selectedFolder.getLabel()) != null) {
                    folderVideos.addAll(VideoLoader.videosByFolder.get(selectedFolder.getLabel()));
                }
                videoAdapter.notifyDataSetChanged();

                allVideos.clear();
                allVideos.addAll(folderVideos);
            }
            ((HomeActivity) getActivity()).refreshVideoLists();
        }
    }

    /**
     * Replaces the shown folders with the given labels while keeping the list object the adapter
     * holds.
     */
    public void updateFolders(List<VideoLabel> folderLabels) {
        if (folders != null) {
            folders.clear();
            folders.addAll(folderLabels);
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same in-place replacement for the open folder's videos; the caller's list is copied, not
     * kept.
     */
    public void updateVideos(List<VideoInfo> videoInfos) {
        if (folderVideos != null) {
            folderVideos.clear();
            folderVideos.addAll(videoInfos);
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void showDeleteConfirm() {
        // Deletion runs only after the user confirms with the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_video);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                File file = new File(selectedVideo.getUri());
                // getUri is used as a filesystem path; if StorageUtils reports that access must be
                // granted first, the handler returns without deleting.
                if (StorageUtils.getAccessStatus(FolderFragment.this, (AppCompatActivity) getActivity(), file.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) return;
                if (StorageUtils.deleteFile(getContext(), file)) {
                    Toast.makeText(context, R.string.delete_video_success, Toast.LENGTH_SHORT).show();
                    // A successful delete triggers a full reload, whose results reach
                    // onVideoInfos.
                    refreshVideos();
                } else {
                    Toast.makeText(context, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                }
                ((HomeActivity) getActivity()).closeSearch();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    private void setupFolderList(List<VideoLabel> folderLabels) {
        // Both lists use a vertical LinearLayoutManager and route item events back to this
        // fragment.
        folderAdapter = new FolderAdapter(getContext(), folderLabels);
        folderAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        folderList.setLayoutManager(layoutManager);
        folderList.setAdapter(folderAdapter);

    }

    private void setupVideoList(List<VideoInfo> videos) {
        videoAdapter = new VideoAdapter(getContext(), videos);
        videoAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(videoAdapter);
    }


    private void initViews() {
        // These ids belong to fragment_folder, the layout inflated in onCreateView.
        folderList = (RecyclerView) findView(R.id.recyclerView_list_folder);
        videoList = (RecyclerView) findView(R.id.recyclerView_list_video);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swiperefreshFolder);

        // A downward scroll hides the action button and leaves it hidden; an upward scroll, or a
        // layout pass (dy 0), shows it.
        folderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && ((HomeActivity) getActivity()).isActionButtonShown()) {
                    ((HomeActivity) getActivity()).hideActionButton();
                } else if (dy <= 0) {
                    ((HomeActivity) getActivity()).showActionButton();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Same hide/show rule as the folder list above.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && ((HomeActivity) getActivity()).isActionButtonShown()) {
                    ((HomeActivity) getActivity()).hideActionButton();
                } else if (dy <= 0) {
                    ((HomeActivity) getActivity()).showActionButton();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void setListeners() {
        // Touching either list hides the keyboard; a pull gesture starts a reload.
        findView(R.id.recyclerView_list_video).setOnTouchListener(this);
        findView(R.id.recyclerView_list_folder).setOnTouchListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });
    }

    private void refreshVideos() {
        // Order: the spinner goes on, the cache is cleared, then loading starts with this fragment
        // as VideoInfoListener, so the result arrives in onVideoInfos.
        startRefresh();
        VideoLoader.clearCache();
        VideoLoader.loadVideos(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder,container,false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.recyclerView_list_folder:
                KeyboardUtils.hideKeyboard(getActivity());
                break;
            case R.id.recyclerView_list_video:
                KeyboardUtils.hideKeyboard(getActivity());
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so the lists still scroll and take clicks.
        return false;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the options dialog ids and the rename dialog ids (btn_cancel,
        // btn_oke).
        switch (v.getId()) {
            case R.id.btn_fav:
                // The fav button toggles on likeButton's current state, so repeated taps alternate
                // between adding and removing.
                if (likeButton.isLiked()) {
                    likeButton.setLiked(false);
                    removeFromFavorites();
                } else {
                    likeButton.setLiked(true);
                    addToFavorites();
                }
                break;
            case R.id.btn_detail:
                VideoActions.showDetails(selectedVideo, getContext());
                optionsDialog.dismiss();
                break;
            case R.id.btn_send_to:
                // The video's uri is shared as a file path, as a one-item list.
                File file = new File(selectedVideo.getUri());
                List<File> files = new ArrayList<>();
                files.add(file);
                FileSharer.shareFiles(files, getActivity());
                optionsDialog.dismiss();
                break;
            case R.id.btn_rename:
                KeyboardUtils.hideKeyboard(getActivity());
                optionsDialog.dismiss();
                showRenameDialog();
                break;
            case R.id.btn_delete:
                KeyboardUtils.hideKeyboard(getActivity());
                optionsDialog.dismiss();
                showDeleteConfirm();
                break;
            case R.id.btn_cut:
                // Unlike the other actions, cut leaves the options dialog open.
                VideoActions.cutVideo(getContext());
                break;
            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(getActivity());
                renameDialog.dismiss();
                break;
            case R.id.btn_oke:
                renameVideo();
                break;
        }
    }

    private void showRenameDialog() {
        renameDialog = new Dialog(getContext());
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through the
        // cancel, OK or access paths.
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.dialog_rename);
        renameDialog.setCancelable(false);
        if (renameDialog.getWindow() != null) {
            renameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        nameInput = (EditText) renameDialog.findViewById(R.id.edt_name);
        nameInput.setFilters(new InputFilter[]{InputFilters.nameFilter});
        String path = selectedVideo.getPath();
        if (path != null) {
            // Splits at the last dot, e.g. "a.b.mp4" gives the name "a.b" and the extension
            // ".mp4", so the user edits only the name part.
            String name = path.substring(0, path.lastIndexOf("."));
            fileExtension = path.substring(path.lastIndexOf("."), path.length());
            nameInput.setText(name);
            if (renameDialog.getWindow() != null) {
                renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        renameDialog.show();
        // The buttons are looked up after show, once the content view is attached.
        bindRenameButtons(renameDialog);
    }

    private void bindRenameButtons(Dialog dialog) {
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_oke).setOnClickListener(this);
    }

    private void renameVideo() {
        // An empty name is refused with a toast and the dialog stays open.
        if (nameInput.getText().toString().isEmpty()) {
            Toast.makeText(context, R.string.must_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            String dirPath = FileUtils.getParentPath(selectedVideo.getUri());
            File oldFile = new File(selectedVideo.getUri());
            // The new file sits in the same directory as the old one, with the saved extension
            // appended, e.g. "clip" plus ".mp4".
            String newFileName = nameInput.getText().toString() + fileExtension;
            File newFile = new File(dirPath, newFileName);

            // When write access must first be granted, the dialog closes without renaming.
            if (StorageUtils.getAccessStatus(this, (AppCompatActivity) getActivity(), oldFile.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
                renameDialog.dismiss();
                return;
            }

            boolean isExistedVideo = false;

            // The new path is compared to every cached uri ignoring case, so "/x/Clip.MP4" counts
            // as a duplicate of "/x/clip.mp4"; on a duplicate the dialog stays open.
            if (VideoLoader.videoResults != null) {
                for (int i = 0; i < VideoLoader.videoResults.size(); i++) {
                    VideoInfo videoInfo = VideoLoader.videoResults.get(i);
                    if (newFile.getAbsolutePath().toLowerCase().equals(videoInfo.getUri().toLowerCase())) {
                        isExistedVideo = true;
                        break;
                    }
                }
            }

            if (isExistedVideo) {
                Toast.makeText(context, R.string.duplicate_name, Toast.LENGTH_SHORT).show();
            } else {
                // A successful rename reloads the lists through refreshVideos.
                if (StorageUtils.renameWithMediaUpdate(getContext(), oldFile, newFile)) {
                    Toast.makeText(context, R.string.rename_video_success, Toast.LENGTH_SHORT).show();
                    refreshVideos();
                } else {
                    Toast.makeText(context, R.string.rename_video_fail, Toast.LENGTH_SHORT).show();
                }
                renameDialog.dismiss();
                ((HomeActivity) getActivity()).closeSearch();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The tree-access result is handled only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleAndroid5Sd(requestCode, resultCode, intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleAndroid5Sd(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_TREE_ACCESS with RESULT_OK is handled; other results are ignored.
        if (requestCode == AppKeys.REQUEST_CODE_TREE_ACCESS && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // The picked uri is turned into a file path, which is passed to resolveTreeUri and to
            // the access dialog shown on failure.
            String path = UriUtils.getFilePathFromUri(data.getData(), requireContext());
            Uri treeUri = StorageUtils.resolveTreeUri(data, getContext(), path);
            // A null tree uri ends handling without storing a permission.
            if (treeUri == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // keep the granted read/write access to the picked tree across restarts
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // takeFlags keeps only the read/write bits the result actually carries, e.g. read
                // alone if write was not granted; if taking the permission throws, the
                // access-needed dialog is shown.
                try {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                } catch (Exception e) {
                    e.printStackTrace();
                    StorageUtils.showAccessNeededDialog(path, getContext());
                }
            }
        }
    }

}
