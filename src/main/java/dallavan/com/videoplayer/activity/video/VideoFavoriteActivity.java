/*
 * Lists the videos whose folder appears in the saved string list "LIST_FAVORITE", and lets the
 * user search, play, rename, delete, share, inspect or unfavorite them. A video is included when a
 * saved entry equals its getFolder() in the shared static VideoLoader.videoResults, so one entry
 * can add several videos. videoFavorites is the list the adapter shows, and backUpList is the full
 * match set that search filters from. Changes to storage or favorites call refreshVideos, and
 * VideoLoader reports back to onVideoInfos, which rebuilds both lists. The options and rename
 * dialogs send their buttons to onClick, which acts on the videoInfo field set by onMoreClick.
 */
package dallavan.com.videoplayer.activity.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dallavan.com.videoplayer.adapters.video.VideoAdapter;
import dallavan.com.videoplayer.callback.VideoInfoListener;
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

import com.dallavan.core.AdBannerLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFavoriteActivity extends AppCompatActivity implements VideoAdapter.VideoListener, View.OnClickListener,
        View.OnTouchListener, VideoInfoListener, DialogInterface.OnDismissListener, OnLikeListener {

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * This is the list instance handed to the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps showing the same object.
     */
    private List<VideoInfo> videoFavorites = new ArrayList<VideoInfo>();
    private Dialog dialogOption;
    private LikeButton buttonLikeFav;
    private Dialog renameDialog;
    private EditText edtName;
    /**
     * Holds the extension, dot included, that showRenameVideoDialog cut from the path. rename
     * appends it back to the typed name.
     */
    private String extension;
    /**
     * The video the option and rename dialogs act on. onMoreClick replaces it, and rename, delete,
     * share, details and unfavorite all read it.
     */
    private VideoInfo videoInfo = new VideoInfo();
    /**
     * Unfiltered copy of the current favorites. Search filters from it, so an emptied query brings
     * back every favorite.
     */
    private List<VideoInfo> backUpList;
    private SearchView searchView;
    /**
     * Saved entries compared against VideoInfo.getFolder(). Each edit is written back under
     * "LIST_FAVORITE" before a reload, because loadVideoFavorite rereads that key.
     */
    private List<String> listFavorite;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout headerLayout;

    private String query = "";

    private void findViewByid() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_favorite);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_list_video_fav);
        searchView = (SearchView) findViewById(R.id.search);
        headerLayout = (RelativeLayout) findViewById(R.id.menu_top);
    }

    private void setOnClick() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Touching the list hides the keyboard. onTouch returns false, so scrolling still works.
        findViewById(R.id.recyclerView_list_video_fav).setOnTouchListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });
    }

    private void setupSearch() {
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is hidden while the search field is open. closeSearch, onBackPressed
                // and the back button show it again.
                findViewById(R.id.title_app).setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findViewById(R.id.title_app).setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(VideoFavoriteActivity.this);

                // Returning false lets SearchView carry out its own close handling.
                return false;
            }
        });

        setupSearchListener();
    }

    private void closeSearch() {
        // Runs only when isIconified() is false. It also restores the title that the search click listener
        // hid.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            findViewById(R.id.title_app).setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    private void showDialogConfirmDelete() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.delete_video);

        // Setting OK Button
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // getUri is used as a plain file path here and in rename and share.
                File file = new File(videoInfo.getUri());

                // Gives up without deleting when the parent folder's status is
                // STATUS_NEEDS_ACCESS.
                if (StorageUtils.getAccessStatus(null, VideoFavoriteActivity.this,
                        file.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
                    return;
                }

                boolean deleted = StorageUtils.deleteFile(getApplicationContext(), file);

                if (deleted) {
                    Toast.makeText(VideoFavoriteActivity.this, R.string.delete_video_success, Toast.LENGTH_SHORT).show();

                    // Removes only the first entry equal to the deleted video's folder value. The
                    // loop breaks at once, so removing by index is safe.
                    for (int i = 0; i < listFavorite.size(); i++) {
                        if (listFavorite.get(i).equals(videoInfo.getFolder())) {
                            listFavorite.remove(i);
                            break;
                        }
                    }

                    PrefsHelper.setStringList(getApplicationContext(), "LIST_FAVORITE", listFavorite);
                    refreshVideos();
                } else {
                    Toast.makeText(VideoFavoriteActivity.this, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                }
                // closeSearch runs whether or not the delete succeeded.
                closeSearch();
                dialog.cancel();
            }
        });

        // Setting Cancel Button
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    private void removeVideoFavorite() {
        // The entry is removed only when isLiked() is true. RESULT_OK and dismissing the options dialog
        // happen in both cases.
        if (buttonLikeFav.isLiked()) {
            buttonLikeFav.setLiked(false);

            // Entries are compared by folder, so removing one takes out every favorite video that
            // has that same getFolder() value on the next reload.
            for (int i = 0; i < listFavorite.size(); i++) {
                if (listFavorite.get(i).equals(videoInfo.getFolder())) {
                    listFavorite.remove(i);
                    break;
                }
            }

            PrefsHelper.setStringList(getApplicationContext(), "LIST_FAVORITE", listFavorite);
            Toast.makeText(VideoFavoriteActivity.this, R.string.removed_favorite, Toast.LENGTH_SHORT).show();
            refreshVideos();
            videoAdapter.notifyDataSetChanged();
        }

        setResult(Activity.RESULT_OK, new Intent());
        dialogOption.dismiss();
    }

    private void setupContent() {
        findViewByid();
        setOnClick();
        loadAds();
        backUpList = new ArrayList<>();

        listFavorite = new ArrayList<>();
        // Replaces the empty list just made. If PrefsHelper returns null, no adapter is created
        // and the screen stays empty.
        listFavorite = PrefsHelper.getStringList(getApplicationContext(), "LIST_FAVORITE");

        if (listFavorite != null) {
            for (int i = 0; i < listFavorite.size(); i++) {
                // VideoLoader.videoResults must already be filled. Results are grouped by saved
                // entry: entries [A, B] give all of A's videos first, then B's, each group in
                // loader order.
                for (int j = 0; j < VideoLoader.videoResults.size(); j++) {
                    if (listFavorite.get(i).equals(VideoLoader.videoResults.get(j).getFolder())) {
                        videoFavorites.add(VideoLoader.videoResults.get(j));
                    }
                }
            }

            backUpList.addAll(videoFavorites);
            setupAdapter(videoFavorites);
        }

        setupSearch();
        applyThemeColor();
    }

    private void rename() {

        // An empty name is refused with a toast, and the rename dialog stays open.
        if (edtName.getText().toString().isEmpty()) {
            Toast.makeText(VideoFavoriteActivity.this, R.string.must_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        String parentPath = FileUtils.getParentPath(videoInfo.getUri());

        File sourceFile = new File(videoInfo.getUri());
        // extension is the one cut off in showRenameVideoDialog, so the extension never
        // changes: typing "trip" for "movie.mp4" gives "trip.mp4" in the same folder.
        String fileName = edtName.getText().toString() + extension;
        // The new file goes in the same parent folder, so a rename never moves the video.
        File newFile = new File(parentPath, fileName);

        // When folder access is still needed, the dialog closes and nothing is renamed.
        if (StorageUtils.getAccessStatus(null, VideoFavoriteActivity.this, sourceFile.getParentFile())
                == StorageUtils.STATUS_NEEDS_ACCESS) {
            renameDialog.dismiss();
            return;
        }

        boolean isDuplicate = false;

        // The duplicate check ignores case and only covers known video paths: "/x/Trip.MP4"
        // matches an existing "/x/trip.mp4".
        if (VideoLoader.videoResults != null) {
            for (int i = 0; i < VideoLoader.videoResults.size(); i++) {
                if (newFile.getAbsolutePath().toLowerCase().equals(VideoLoader.videoResults.get(i).getUri().toLowerCase())) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        if (isDuplicate) {
            // On a duplicate only a toast appears, and the dialog stays open so the name can be
            // edited.
            Toast.makeText(VideoFavoriteActivity.this, R.string.duplicate_name, Toast.LENGTH_SHORT).show();
        } else {
            boolean success = StorageUtils.renameWithMediaUpdate(getApplicationContext(), sourceFile, newFile);

            if (success) {
                Toast.makeText(VideoFavoriteActivity.this, R.string.rename_video_success, Toast.LENGTH_SHORT).show();
                refreshVideos();
            } else {
                Toast.makeText(VideoFavoriteActivity.this, R.string.rename_video_fail, Toast.LENGTH_SHORT).show();
            }

            // The dialog closes and the search collapses after both success and failure.
            renameDialog.dismiss();
            closeSearch();
        }

    }

    /**
     * The spinner is set before loading and cleared in loadVideoFavorite, which is reached through
     * onVideoInfos. While it is on, the handlers that test swipeRefreshLayout.isRefreshing() refuse to act.
     */
    private void refreshVideos() {
        swipeRefreshLayout.setRefreshing(true);
        VideoLoader.clearCache();
        // The activity is both the context and the VideoInfoListener, so the results arrive at
        // onVideoInfos.
        VideoLoader.loadVideos(this, this);
    }

    private void loadVideoFavorite() {
        // Rereads the saved list, which picks up removals that delete and unfavorite persisted
        // before refreshing.
        listFavorite = PrefsHelper.getStringList(getApplicationContext(), "LIST_FAVORITE");

        // clear
        videoFavorites.clear();

        // With no saved list, the spinner is cleared and the emptied list is left as it is,
        // without notifying the adapter.
        if (listFavorite == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        for (int i = 0; i < listFavorite.size(); i++) {
            for (int j = 0; j < VideoLoader.videoResults.size(); j++) {
                if (listFavorite.get(i).equals(VideoLoader.videoResults.get(j).getFolder())) {
                    videoFavorites.add(VideoLoader.videoResults.get(j));
                }
            }
        }

        // backUpList is reset to the new set so that later searches filter current data.
        backUpList.clear();
        backUpList.addAll(videoFavorites);

        videoAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

        // The open search is collapsed because the shown list is now unfiltered again.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            KeyboardUtils.hideKeyboard(this);
        }
    }

    private void setupSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refills videoFavorites in place from backUpList. The adapter null
                // check covers the case where setupContent found no saved list.
                videoFavorites.clear();

                videoFavorites.addAll(filterVideos(backUpList, newText));

                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default behaviour.
                return false;
            }
        });
    }

    private void applyThemeColor() {
        // THEME_COLOR must be a string Color.parseColor accepts, such as "#RRGGBB", or parseColor
        // throws IllegalArgumentException.
        String colorText = PrefsHelper.getString(getApplicationContext(), "THEME_COLOR");
        headerLayout.setBackgroundColor(Color.parseColor(colorText));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // setStatusBarColor exists only from Lollipop, API 21. The outer KitKat check is
            // already implied by this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor(colorText));
            }
        }
    }

    private void showRenameVideoDialog() {
        renameDialog = new Dialog(VideoFavoriteActivity.this);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.dialog_rename);
        // Back and outside taps do not close this dialog. Only Cancel, an access refusal or a
        // finished rename do.
        renameDialog.setCancelable(false);
        if (renameDialog.getWindow() != null) {
            renameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }

        edtName = (EditText) renameDialog.findViewById(R.id.edt_name);
        // Input passes through InputFilters.nameFilter.
        edtName.setFilters(new InputFilter[]{InputFilters.nameFilter});

        String path = videoInfo.getPath();

        if (path != null) {
            // The edit box shows the name without its extension, cut at the last dot. For
            // "movie.mp4", name is "movie" and extension is ".mp4".
            String name = path.substring(0, path.lastIndexOf("."));
            extension = path.substring(path.lastIndexOf("."), path.length());

            edtName.setText(name);

            // The soft keyboard is requested only when there is a path to edit.
            if (renameDialog.getWindow() != null) {
                renameDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        renameDialog.show();

        // The buttons are wired after show. Both route to onClick as btn_oke and btn_cancel.
        setupDialogRename(renameDialog);
    }

    public void loadAds() {
        // The banner holder is hidden when loading fails and shown once an ad loads.
        AdBannerLoader.create(this, (FrameLayout) findViewById(R.id.ad_banner_holder))
                .setAdUnitId(getString(R.string.admob_id_banner))
                .setListener(new AdBannerLoader.Listener() {
                    @Override
                    public void onAdFailedToLoad(int code) {
                        findViewById(R.id.ad_banner_holder).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        findViewById(R.id.ad_banner_holder).setVisibility(View.VISIBLE);
                    }
                })
                .load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only handle a successful result of the storage access request
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || resultCode != RESULT_OK ||
                requestCode != AppKeys.REQUEST_CODE_TREE_ACCESS || intent == null) {
            return;
        }

        // Turns the returned URI into a file path, then resolves the tree Uri for it. Without a
        // tree Uri nothing is persisted.
        String path = UriUtils.getFilePathFromUri(intent.getData(), getApplicationContext());
        Uri treeUri = StorageUtils.resolveTreeUri(intent, getApplicationContext(), path);

        if (treeUri == null) {
            return;
        }

        // Taking the Uri persistence locks to remember the granted access between file operations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Masks the flags down to those the result intent actually granted, because asking to
            // persist a permission that was not granted fails.
            takeFlags &= intent.getFlags();
            try {
                getApplicationContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            } catch (Exception e) {
                e.printStackTrace();
                // If the permission cannot be persisted, the dialog asking for access is shown for
                // that path.
                StorageUtils.showAccessNeededDialog(path, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When isIconified() is false, back only restores the title and hides the keyboard. Otherwise it
        // leaves the screen, unless the refresh is still running.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            findViewById(R.id.title_app).setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(this);
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // One gate covers every button here, including the dialog buttons, while a reload runs.
        if (swipeRefreshLayout.isRefreshing()) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_back:
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                    findViewById(R.id.title_app).setVisibility(View.VISIBLE);
                    KeyboardUtils.hideKeyboard(this);
                } else {
                    finish();
                }
                break;

            case R.id.btn_fav: // touch to button favorite
                removeVideoFavorite();
                break;
            case R.id.btn_rename: // touch button rename
                KeyboardUtils.hideKeyboard(VideoFavoriteActivity.this);
                // The options dialog closes before the rename dialog opens. videoInfo still holds
                // the chosen video.
                dialogOption.dismiss();
                showRenameVideoDialog();
                break;

            case R.id.btn_delete:
                // The confirmation is shown without waiting, so RESULT_OK is set whether or not
                // the user confirms.
                showDialogConfirmDelete();
                setResult(RESULT_OK, new Intent());
                dialogOption.dismiss();
                break;

            case R.id.btn_send_to:
                File file = new File(videoInfo.getUri());

                // A single-file list is built because FileSharer takes a list.
                List<File> fileList = new ArrayList<>();
                fileList.add(file);

                FileSharer.shareFiles(fileList, this);
                dialogOption.dismiss();
                break;

            case R.id.btn_detail:
                VideoActions.showDetails(videoInfo, this);

                dialogOption.dismiss();
                break;

            case R.id.btn_oke: // rename
                rename();
                // RESULT_OK is set even when rename refused the name.
                setResult(RESULT_OK, new Intent());
                break;
            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(VideoFavoriteActivity.this);
                // btn_cancel here belongs to the rename dialog.
                renameDialog.dismiss();
                break;
            case R.id.btn_cut:
                // cutVideo receives only a context and not the chosen video.
                VideoActions.cutVideo(getApplicationContext());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_favorite);

        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.recyclerView_list_video_fav:
                KeyboardUtils.hideKeyboard(VideoFavoriteActivity.this);
                break;
        }
        return false;
    }

    private void setupAdapter(final List<VideoInfo> videoInfoList) {
        // The adapter is given the list instance itself, which is videoFavorites from
        // setupContent, so later in-place edits show up after a notify.
        videoAdapter = new VideoAdapter(this, videoInfoList);
        videoAdapter.setListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public void onVideoClick(VideoInfo videoInfo, int position) {
        if (swipeRefreshLayout.isRefreshing()) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // position indexes the list as shown, which is the filtered one during a search. playlist
        // is set to that same list object, so the index points at the tapped video.
        intent.putExtra("VIDEO_POSITION", position);

        VideoPlayerActivity.playlist = videoFavorites;
        startActivity(intent);
    }

    @Override
    public void onVideoLongClick(VideoInfo videoInfo) {

    }

    @Override
    public void onMoreClick(VideoInfo videoInfo) {
        if (swipeRefreshLayout.isRefreshing()) {
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        dialogOption = new Dialog(this);
        // videoInfo is set before the dialog is built, so every option acts on the tapped video.
        this.videoInfo = videoInfo;

        VideoActions.setupOptionsDialog(dialogOption, this);

        setupDialogOption(dialogOption);
        // setupDialogOption must run first, because it assigns buttonLikeFav.
        VideoActions.setupLikeButton(getApplicationContext(), buttonLikeFav, videoInfo);
        dialogOption.setOnDismissListener(this);
    }

    @Override
    public void onVideoInfos(List<VideoInfo> videoInfoList) {
        // The list passed in is ignored. Favorites are rebuilt from VideoLoader.videoResults.
        loadVideoFavorite();
    }

    private List<VideoInfo> filterVideos(List<VideoInfo> list, String query) {
        // Matching is a case-insensitive substring test on the full path. "Trip" matches
        // "/Movies/my_trip.mp4", an empty query keeps every item, and items with a null path are
        // always dropped.
        query = query.toLowerCase();
        List<VideoInfo> newList = new ArrayList<>();

        for (VideoInfo videoInfo : list) {
            if (videoInfo.getPath() != null) {
                if (videoInfo.getPath().toLowerCase().contains(query)) {
                    newList.add(videoInfo);
                }
            }
        }
        return newList;
    }

    private void setupDialogOption(Dialog dialog) {
        buttonLikeFav = (LikeButton) dialog.findViewById(R.id.btn_like);
        buttonLikeFav.setOnLikeListener(this);
        dialog.findViewById(R.id.btn_fav).setOnClickListener(this);
        dialog.findViewById(R.id.btn_detail).setOnClickListener(this);
        dialog.findViewById(R.id.btn_send_to).setOnClickListener(this);
        dialog.findViewById(R.id.btn_rename).setOnClickListener(this);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cut).setOnClickListener(this);
    }

    private void setupDialogRename(Dialog dialog) {
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_oke).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        // Fired by the like button. It removes the entry, persists it, reloads and closes the
        // options dialog, as removeVideoFavorite does.
        for (int i = 0; i < listFavorite.size(); i++) {
            if (listFavorite.get(i).equals(videoInfo.getFolder())) {
                listFavorite.remove(i);
                break;
            }
        }

        PrefsHelper.setStringList(getApplicationContext(), "LIST_FAVORITE", listFavorite);
        Toast.makeText(VideoFavoriteActivity.this, R.string.removed_favorite, Toast.LENGTH_SHORT).show();
        refreshVideos();

        videoAdapter.notifyDataSetChanged();

        setResult(Activity.RESULT_OK, new Intent());
        dialogOption.dismiss();
    }

    @Override
    public void liked(LikeButton likeButton) {

    }
}
