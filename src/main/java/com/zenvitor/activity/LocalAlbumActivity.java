/*
 * Shows the photos and videos found in DCIM/ObreNix as a grid of thumbnails. The folder is scanned
 * into two lists on each resume, and a single adapter shows whichever list the photo/video switch
 * selects. isPhoto decides both the list in use and what a tap does. Tapping a photo opens
 * PhotoShowActivity with the whole photo list and the tapped position. Tapping a video opens
 * VideoShowActivity with that one file path.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvitor.view.PhotoVideoView;
import com.obrenix.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册显示界面
 */
public class LocalAlbumActivity extends Activity implements AdapterView.OnItemClickListener{

    private static String TAG="LocalAlbumActivity";
    private Context mContext;
    private ImageView ivBack;
    private PhotoVideoView photoVideoView;
    private GridView gridView;
    private LocalAlbumAdapter adapter;
    /**
     * These two list objects live as long as the activity. initData clears and refills them in
     * place, and the adapter holds a reference to one of them, not a copy.
     */
    private ArrayList<String> videoList = new ArrayList<>();
    private ArrayList<String> photoList = new ArrayList<>();
    /**
     * True shows photos and false shows videos. It starts in photo mode and only the switch
     * listener changes it.
     */
    private boolean isPhoto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_local_album);
        mContext = this;
        // initView creates the adapter that initData later refreshes from onResume, which runs
        // after onCreate.
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Rescans DCIM/ObreNix on every resume, so files added or removed while away show up. Both
     * lists are cleared first so repeated scans never duplicate entries. A missing or unreadable
     * folder makes listFiles return null, which leaves both lists empty. Zero-length files are
     * skipped. Extensions match only all-lowercase or all-uppercase, so ".Mp4" is ignored, as is
     * anything that is not mov, mp4, jpg or png.
     */
    private void initData() {
        String path = Environment.getExternalStorageDirectory().toString()+"/DCIM/ObreNix/";
        File dir = new File(path);
        videoList.clear();
        photoList.clear();
        File[] files = dir.listFiles();
        if(files!=null) {
            for (File file : files) {
                if (file.length() > 0) {
                    String absolutePath = file.getAbsolutePath();
                    if (absolutePath != null) {
                        if (absolutePath.endsWith(".mov") || absolutePath.endsWith(".mp4") || absolutePath.endsWith(".MOV") || absolutePath.endsWith(".MP4")) {
                            videoList.add(absolutePath);
                        } else if (absolutePath.endsWith(".jpg") || absolutePath.endsWith(".JPG") || absolutePath.endsWith(".png") || absolutePath.endsWith(".PNG")) {
                            photoList.add(absolutePath);
                        }
                    }
                }
            }
        }
        Log.e(TAG, "照片数量:" + photoList.size() + ",视频数量:" + videoList.size());
        // Points the adapter at the list for the current mode, so a rescan keeps the tab the user
        // was on.
        adapter.dataChangeRefreshUI(isPhoto?photoList:videoList);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photoVideoView.setOnCheckListener(new PhotoVideoView.OnCheckListener() {
            @Override
            public void onChecked(boolean isPhoto) {
                // The mode is stored first because getView reads isPhoto on every row to show or
                // hide the video badge.
                LocalAlbumActivity.this.isPhoto = isPhoto;
                adapter.dataChangeRefreshUI(LocalAlbumActivity.this.isPhoto?photoList:videoList);
            }
        });
        gridView.setOnItemClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.title_back);
        photoVideoView = (PhotoVideoView) findViewById(R.id.photo_video);
        gridView = (GridView) findViewById(R.id.gridview);
        // Both lists are still empty here; onResume fills them after onCreate returns.
        adapter = new LocalAlbumAdapter(isPhoto?photoList:videoList);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(isPhoto){
            Intent intent = new Intent(mContext, PhotoShowActivity.class);//跳转到照片显示界面
            // Photo mode passes the full list plus the tapped index, so the viewer can page
            // through every photo from that point.
            intent.putStringArrayListExtra("data", photoList);
            intent.putExtra("position", i);
            startActivity(intent);
        }else {
            // In video mode the grid shows videoList, so i indexes that list directly.
            String videoPath = videoList.get(i);
            Intent intent = new Intent(mContext, VideoShowActivity.class);
            // These values are handed to VideoShowActivity unchanged; how they are read is decided
            // there.
            intent.putExtra("liveStreaming", 0);
            intent.putExtra("mediaCodec", 2);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("cache", false);
            intent.putExtra("loop", true);
            intent.putExtra("video-data-callback", false);
            intent.putExtra("audio-data-callback", false);
            startActivity(intent);//跳转到视频播放界面
        }
    }

    class LocalAlbumAdapter extends BaseAdapter{

        private List<String> mDatas;

        public LocalAlbumAdapter(ArrayList<String> list) {
           // Stores the caller's list by reference. dataChangeRefreshUI swaps that reference, and
           // changes made to the list in place show after notifyDataSetChanged.
           this.mDatas = list;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder=null;
            if(view == null){
                // Recycled rows reuse the view and its ViewHolder from the tag, so inflation and
                // findViewById run only for new rows.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_local_album,null);
                holder = new ViewHolder();
                holder.ivSrc = (ImageView) view.findViewById(R.id.iv_src);
                holder.ivVideo = (ImageView) view.findViewById(R.id.iv_vidoe);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int w = displayMetrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = holder.ivSrc.getLayoutParams();
            // Each thumbnail is a square a quarter of the screen width; a 1080 px wide screen
            // gives 270×270.
            layoutParams.width = layoutParams.height = w/4;
            holder.ivSrc.setLayoutParams(layoutParams);
            // The second image is hidden for photos and shown over video thumbnails.
            holder.ivVideo.setVisibility(isPhoto?View.GONE:View.VISIBLE);
            // The same call serves photo and video paths. empty_photo is shown while loading and
            // when loading fails.
            Glide.with(mContext).load(mDatas.get(i)).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(holder.ivSrc);
            return view;
        }

        public void dataChangeRefreshUI(List<String> list){
            // Replaces the whole data reference and redraws; passing the other list switches
            // between photos and videos.
            mDatas = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder{
        /**
         * ivSrc holds the thumbnail and ivVideo the overlay that marks a video row.
         */
        ImageView ivSrc;
        ImageView ivVideo;
    }
}
