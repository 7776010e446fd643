/*
 * Shows the photos and videos stored on a device reached over HTTP, in a grid with a photo tab and
 * a video tab. Each onResume sends two commands to the device on a worker thread, sorts the reply
 * into photo and video lists, and refills the adapter's lists on the UI thread. A tap opens the
 * gallery or the video player in playback mode, or toggles the file's selection in operation mode.
 * A long press or the edit toggle enters operation mode. The selection can then be downloaded
 * through FileDownLoadActivity, or deleted by one command per file after a confirmation dialog.
 * The static pbMode, selectAllChoose and listSelect hold the shared edit state that every listener
 * reads and resets.
 */
package com.tortetec.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.filedownload.FileDownLoadActivity;
import com.tortetec.util.FileEntity;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.PhotoVideoView;
import com.tortetec.util.SendCmdParseEntity;
import com.tortetec.util.ToastManager;
import com.tortetec.util.Util;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.edit.util.Log;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.obrenix.hd.app.v5.util.MyResources;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通过获取设备SD卡中图片和视频适配相应视图进行显示
 */
public class FileListActivity extends Activity {
    private static final String TAG = "FileListActivity";
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;
    /**
     * Static, so it is shared by every instance of this activity. It decides whether a grid tap
     * opens a file or toggles its selection, and it is reset to MODE_PLAYBACK by onResume,
     * clearSelect and the third state of the edit toggle.
     */
    public static int pbMode = MODE_PLAYBACK;
    public static boolean isFileList;
    /**
     * Holds this activity so the anonymous listeners below can use it as a Context.
     */
    private FileListActivity mContext;
    /**
     * After each load it holds all photos followed by all videos. The delete button uses it for
     * the empty check, and cancelMarkView uses it for index lookups.
     */
    private List<FileEntity> listAll;
    private List<FileEntity> listPhoto;
    private List<FileEntity> listVideo;
    /**
     * Entities selected in the current tab. The same list is handed to the adapter, sent to the
     * download screen and walked by the delete thread, so it is cleared in place and never
     * replaced.
     */
    private List<FileEntity> listSelect;

    private TextView totalNumText;
    private ImageView downPhotoBtn;
    private ImageView deletePhotoBtn;
    private ImageView editToggle;
    private PhotoVideoView pv;
    private GridView photoWall;
    private MovieListAdapter adapter;
    private Resources res;
    /**
     * Long press moves the value to 1. The edit toggle cycles it 0 to 1, 1 to 2 and 2 to 0.
     */
    int selectAllChoose = 0; // 0 : 未编辑， 1 ： 编辑但未选中， 2: 编辑并全选

    // true: 图片, false: 视频
    private boolean isPhoto = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_movie_list_ntk);
        Log.e(TAG, "进入清单界面之后的类型是：" + getIntent().getIntExtra("mode", 0));
        mContext = this;
        // Registers this activity with the app-wide GlobalApp instance.
        GlobalApp.getInstance().addActivity(this);
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.app_bg);
        bg.setBackgroundDrawable(getResources().getDrawable(GlobalApp.BgColor));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The lists are created once and only cleared and refilled later, so the references passed
        // to the adapter below stay valid.
        listAll = new ArrayList<FileEntity>();
        listPhoto = new ArrayList<FileEntity>();
        listVideo = new ArrayList<FileEntity>();
        listSelect = new ArrayList<FileEntity>();
        res = getResources();

        totalNumText = (TextView) findViewById(R.id.totalNumText);
        downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
        deletePhotoBtn = (ImageView) findViewById(R.id.editToggle);
        editToggle = (ImageView) findViewById(R.id.select_all);
        pv = (PhotoVideoView) findViewById(R.id.photo_video);
        photoWall = (GridView) findViewById(R.id.photo_wall);
        // The adapter starts on the photo list, matching the initial isPhoto value of true.
        adapter = new MovieListAdapter(mContext, listPhoto, listSelect);
        photoWall.setAdapter(adapter);
        // Only listeners are wired here. The file list is first loaded by onResume, which runs
        // after onCreate.
        initSetup();
    }
    private void initSetup() {
        // Switching tabs first leaves edit mode and empties the selection, so listSelect only ever
        // holds entries of the tab being shown.
        pv.setOnCheckListener(new PhotoVideoView.OnCheckListener() {
            @Override
            public void onChecked(boolean isPhotoChecked) {
                isPhoto = isPhotoChecked;
                clearSelect();
                adapter.dataChangeRefreshUI(isPhotoChecked ? listPhoto : listVideo);
            }
        });
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // In operation mode a tap only toggles the selection. Otherwise the file type is
                // picked from the entry's name, and an entry matching none of the words below does
                // nothing.
                if (pbMode == MODE_OPERATION) {
                    markView(view, pos);
                } else {
                    FileEntity fileEntity = (isPhoto ? listPhoto : listVideo).get(pos);
                    if (Util.isContainExactWord(fileEntity.getName(), "JPG") || Util.isContainExactWord(fileEntity.getName(), "jpg")) {
                        Intent intent = new Intent(FileListActivity.this, GalleryUrlActivity.class);
                        Bundle data = new Bundle();
                        // The whole photo list and the tapped position go to the gallery. The cast
                        // works because listPhoto is an ArrayList, which is Serializable.
                        data.putSerializable("listData", ((Serializable) listPhoto));
                        data.putString("name", fileEntity.getName());
                        data.putString("url", fileEntity.getUrl());
                        data.putInt("position", pos);
                        intent.putExtras(data);
                        startActivity(intent);
                    } else if (Util.isContainExactWord(fileEntity.getName(), "MP4") || Util.isContainExactWord(fileEntity.getName(), "mp4") || Util.isContainExactWord(fileEntity.getName(), "MOV")) {
                        // The file URL is passed both as videoUrl and as videoPath, together with
                        // fixed player options.
                        Intent intent = new Intent(mContext, PLVideoViewAmbaActivity.class);
                        String videoPath = fileEntity.getUrl();
                        String videoName = fileEntity.getName();
                        intent.putExtra("videoUrl", videoPath);
                        intent.putExtra("videoName", videoName);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("mediaCodec", 2);
                        intent.putExtra("liveStreaming", 0);
                        intent.putExtra("cache", false);
                        intent.putExtra("loop", false);
                        intent.putExtra("video-data-callback", false);
                        intent.putExtra("audio-data-callback", false);
                        startActivity(intent);
                    }
                }
            }
        });
        photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Enters operation mode and shows an unchecked mark on each cell, then marks the
                // pressed item so it becomes the first selection. Returning true consumes the
                // press, so the click listener does not also fire.
                pbMode = MODE_OPERATION;
                // getTouchables only returns views that currently exist in the grid, so only the
                // cells on screen are restyled here.
                ArrayList<View> allchildren = photoWall.getTouchables();
                editToggle.setImageResource(R.drawable.select_all);
                for (int i = 0; i < allchildren.size(); i++) {
                    allchildren.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                    allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                    allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
                selectAllChoose = 1;
                totalNumText.setVisibility(View.VISIBLE);
                totalNumText.setText(getTotalNumText());
                markView(view, pos);
                return true;
            }
        });
        editToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pbMode = MODE_OPERATION;
                ArrayList<View> allchildren = photoWall.getTouchables();
                // Every press starts from an empty selection. State 1 therefore begins with
                // nothing selected, and state 2 refills the selection with the whole tab.
                listSelect.clear();
                switch (selectAllChoose) {
                    case 0:
                        editToggle.setImageResource(R.drawable.select_all);
                        for (int i = 0; i < allchildren.size(); i++) {
                            allchildren.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                            allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 1;
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(getTotalNumText());
                        break;
                    case 1:
                        // Select all: every visible cell shows the confirmed mark, and the whole
                        // current tab list is copied into listSelect. With 5 photos, listSelect
                        // holds 5 and the counter shows 5 of 5.
                        editToggle.setImageResource(R.drawable.select_cancle);
                        for (int i = 0; i < allchildren.size(); i++) {
                            allchildren.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
                            allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                        }
                        if (isPhoto) {
                            listSelect.addAll(listPhoto);
                        } else {
                            listSelect.addAll(listVideo);
                        }
                        selectAllChoose = 2;
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(getTotalNumText());
                        break;
                    case 2:
                        // The third press leaves edit mode and hides all marks and the counter.
                        pbMode = MODE_PLAYBACK;
                        editToggle.setImageResource(R.drawable.ic_select);
                        for (int i = 0; i < allchildren.size(); i++) {
                            allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
                            allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 0;
                        totalNumText.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Lets the adapter redraw cells, including those not on screen, from the new
                // state.
                adapter.notifyDataSetChanged();
            }
        });
        downPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one file must be selected. The selection list itself is put into the
                // intent.
                if (listSelect.isEmpty()) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                } else {
                    Intent intent = new Intent(mContext, FileDownLoadActivity.class);
                    intent.putExtra("download", (Serializable) listSelect);
                    startActivity(intent);
                }
            }
        });
        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In playback mode this button never deletes. It only shows a toast: no images
                // when listAll is empty, otherwise no file selected if the selection is empty.
                // Deletion needs operation mode and a non-empty selection.
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_image));
                        return;
                    }
                    if (listSelect.isEmpty()) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                    }
                    return;
                } else {
                    if (listSelect == null || listSelect.isEmpty()) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                        return;
                    }
                }
                showDeleteDialog();
            }
        });
    }


    /**
     * Asks for confirmation. On yes, it sends one delete command per selected file on a worker
     * thread while the loading panel is shown. The negative button only closes the dialog.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLoading(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Files are deleted one at a time in selection order, each with a
                                // blocking request.
                                for (int i = 0; i < listSelect.size(); i++) {
                                    final FileEntity entity = listSelect.get(i);
                                    String encodedPath = null;
                                    try {
                                        // ISO-8859-1 is a charset every Java platform supports, so
                                        // the catch is not reached in practice.
                                        encodedPath = URLEncoder.encode(entity.getPath(), "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Command 4003 carries the encoded device path. The reply
                                    // status is only logged, and the entity is removed from the
                                    // lists whatever the status.
                                    ParseResult result = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=4003&str=" + encodedPath, 4003));
                                    String ack = null;
                                    if (result != null) {
                                        ack = result.getStatus();
                                    }
                                    Log.e(TAG, "delFileFromUrl ack = " + ack);
                                    // The lists back the adapter, so they are changed only on the
                                    // UI thread. The path decides which tab list the entity
                                    // leaves.
                                    FileListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (entity.getPath().contains("JPG") || entity.getPath().contains("jpg")) {
                                                listPhoto.remove(entity);
                                            } else {
                                                listVideo.remove(entity);
                                            }
                                            listAll.remove(entity);
                                        }
                                    });
                                }
                                // Posted after all the per-file removals, so it runs after them on
                                // the UI thread. cancelMarkView runs before listSelect.clear
                                // because it walks the selection. clearSelect, called last, leaves
                                // state 0 and playback mode.
                                FileListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.deleted));
                                        cancelMarkView();
                                        listSelect.clear();
                                        editToggle.setImageResource(R.drawable.select_all);
                                        selectAllChoose = 1;
                                        clearSelect();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    /**
     * Leaves edit mode: it empties the selection, restores the toggle icon, hides the marks on the
     * visible cells and hides the counter.
     */
    private void clearSelect() {
        ArrayList<View> allchildren = photoWall.getTouchables();
        listSelect.clear();
        pbMode = MODE_PLAYBACK;
        editToggle.setImageResource(R.drawable.ic_select);
        for (int i = 0; i < allchildren.size(); i++) {
            allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
            allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
        }
        selectAllChoose = 0;
        totalNumText.setVisibility(View.GONE);
    }

    /**
     * Each time the screen comes to the front, for example back from the viewer or the download
     * screen, the edit state is reset and the whole list is fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFileList = true;
        pbMode = MODE_PLAYBACK;
        editToggle.setImageResource(R.drawable.ic_select);
        ArrayList<View> allchildren = photoWall.getTouchables();
        for (int i = 0; i < allchildren.size(); i++) {
            allchildren.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
            allchildren.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
        }
        selectAllChoose = 0;
        totalNumText.setVisibility(View.GONE);
        listSelect.clear();
        initAllList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Edit mode and the selection are not kept while the activity is in the background.
        clearSelect();
    }

    /**
     * 获取文件列表，包括图片和视频
     */
    private void initAllList() {
        // The panel stays visible until the UI runnable at the end of the load hides it.
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Command 3001 with par=2 is sent first and its reply is ignored. The reply to
                // command 3015 is then parsed into the file list.
                SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3001&par=2", 3001);
                ParseResult result = SendCmdParseEntity.qryFileListResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3015", 3015));
                // The reply is read into new lists here; the adapter's lists change only on the UI
                // thread below.
                final List<FileEntity> photos = new ArrayList<FileEntity>();
                final List<FileEntity> videos = new ArrayList<FileEntity>();
                // A null result or a null item list leaves both lists empty, so the screen is
                // cleared once the UI runnable runs.
                if (result != null && result.getFileItemList() != null) {
                    for (int i = 0; i < result.getFileItemList().size(); i++) {
                        FileEntity fEntity = new FileEntity();
                        // The name must both end with the extension and pass isContainExactWord.
                        // Only the listed spellings are accepted; for example ".mov" in lower case
                        // is not, and such entries are skipped.
                        if (result.getFileItemList().get(i).NAME.endsWith("JPG") || result.getFileItemList().get(i).NAME.endsWith("jpg")) {
                            if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG") || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "jpg")) {
                                String path = result.getFileItemList().get(i).FPATH;
                                String url = path.replace("A:", "http://" + Util.getDeviceIP()).replace("\\", "/");
                                fEntity.setBytes(Long.valueOf(result.getFileItemList().get(i).SIZE));
                                fEntity.setUrl(url);
                                fEntity.setName(result.getFileItemList().get(i).NAME);
                                fEntity.setPath(result.getFileItemList().get(i).FPATH);
                                fEntity.setTime(result.getFileItemList().get(i).TIME);
                                photos.add(fEntity);
                            }
                        } else if (result.getFileItemList().get(i).NAME.endsWith("MP4") || result.getFileItemList().get(i).NAME.endsWith("mp4") || result.getFileItemList().get(i).NAME.endsWith("MOV")) {
                            // Same checks as for photos, using the video extensions.
                            if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MP4") || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "mp4") || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MOV")) {
                                String path = result.getFileItemList().get(i).FPATH;
                                String url = path.replace("A:", "http://" + Util.getDeviceIP()).replace("\\", "/");
                                // Video entities carry the same fields as photos. The raw FPATH is
                                // kept as the path because the delete command uses it.
                                fEntity.setBytes(Long.valueOf(result.getFileItemList().get(i).SIZE));
                                fEntity.setUrl(url);
                                fEntity.setName(result.getFileItemList().get(i).NAME);
                                fEntity.setPath(result.getFileItemList().get(i).FPATH);
                                fEntity.setTime(result.getFileItemList().get(i).TIME);
                                videos.add(fEntity);
                            }
                        }
                    }
                    // Each list is reversed from the device's order.
                    Collections.reverse(photos);
                    Collections.reverse(videos);
                }
                FileListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lists are cleared only after the device has answered. The previous
                        // contents stay on screen while the request is pending. listAll then holds
                        // all photos followed by all videos.
                        listPhoto.clear();
                        listVideo.clear();
                        listAll.clear();
                        listSelect.clear();
                        listPhoto.addAll(photos);
                        listVideo.addAll(videos);
                        listAll.addAll(listPhoto);
                        listAll.addAll(listVideo);
                        setLoading(false);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Toggles the entity at pos in the current tab list. contains and remove go through
     * FileEntity.equals. After an unselect the mark stays visible with the unchecked icon, and the
     * counter is hidden once the selection reaches 0.
     */
    private void markView(View view, int pos) {
        FileEntity fileEntity = (isPhoto ? listPhoto : listVideo).get(pos);
        if (listSelect.contains(fileEntity)) {
            view.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
            view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            listSelect.remove((isPhoto ? listPhoto : listVideo).get(pos));
        } else {
            view.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
            view.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
            listSelect.add((isPhoto ? listPhoto : listVideo).get(pos));
        }
        totalNumText.setText(getTotalNumText());
        totalNumText.setVisibility(View.VISIBLE);
        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the selection-count string: $1$ becomes the selection size and $2$ the size of the
     * current tab list. With 3 of 12 photos selected, the values are 3 and 12.
     */
    private CharSequence getTotalNumText() {
        return isPhoto ? res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", String.valueOf(listPhoto.size())) :
                res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", String.valueOf(listVideo.size()));
    }

    /**
     * For each selected entity it looks for a grid view whose tag equals the entity's index in
     * listAll. It hides the marks on that view's parent cell. When indexOf gives -1 or no view has
     * that tag, the entity is skipped.
     */
    private void cancelMarkView() {
        for (int i = 0; i < listSelect.size(); i++) {
            int pos = listAll.indexOf(listSelect.get(i));
            Log.e("", "cancelMarkView pos = " + pos);
            ImageView iv = (ImageView) photoWall.findViewWithTag(pos);
            if (iv != null) {
                View view = (View) iv.getParent();
                if (view != null) {
                    view.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                    view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Touches views, so callers run it on the UI thread. Both load and delete call it before
     * starting their worker thread and again from runOnUiThread.
     */
    private void setLoading(boolean flag) {
        if (flag) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }
}
