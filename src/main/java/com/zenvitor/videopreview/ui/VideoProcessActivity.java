/*
 * Lets the user pick a trim range and a colour filter for one video, then saves that range as a
 * new filtered file. onCreate reads the source path from the launching intent and passes it to
 * ConfigUtils, whose parsed MediaFormat sets the frame interval. setUpLayout then wires the
 * preview, the play toggles, the range seek bar and the filter list. Saving is a two-stage
 * pipeline: Mp4ParseUtil cuts the range into a timestamped "_cut" file, then MediaTranscoder
 * re-encodes it with the current filter into a "_complie" file and deletes the cut. The trim
 * points are held in seconds, while the player, the cutter and timeHandler work in milliseconds.
 */
package com.zenvitor.videopreview.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.transcode.MediaTranscoder;
import com.zenvitor.transcode.filters.helper.MagicFilterFactory;
import com.zenvitor.transcode.filters.helper.MagicFilterType;
import com.zenvitor.transcode.filters.utils.MagicParams;
import com.zenvitor.transcode.format.MediaFormatStrategyPresets;
import com.zenvitor.videocut.Mp4ParseUtil;
import com.zenvitor.videocut.PDUtils;
import com.zenvitor.videocut.RangeSeekBar;
import com.zenvitor.videopreview.utils.ConfigUtils;
import com.tortetec.util.ToastManager;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.MyResources;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Lets the user trim a video with a range seek bar, preview it with a chosen filter, then cut and
 * re-encode the selection into a new file under DCIM/ObreNix.
 */
public class VideoProcessActivity extends BaseActivity {
    private String TAG = "VideoProcessActivity";
    private VideoFilterView mVideoFilterView;
    private String videoPath="";
    /**
     * Scale of the transcode progress bar; fractional progress from 0 to 1 is multiplied by this,
     * so 0.25 shows as 250.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private Context mContext;
    private TextView tvSave;
    private RecyclerView mRecyclerView;
    private FilterAdapter mAdapter;
    private RelativeLayout rlPlay;
    private ImageView ivPlay;
    /**
     * Trim start in seconds. The range listener keeps it in step with the seek bar, and saveVideo
     * converts it to milliseconds for the cutter.
     */
    public double m_trimIn;
    /**
     * Trim end in seconds; timeHandler compares playback position against it times 1000 to stop
     * preview playback at the cut-out point.
     */
    public double m_trimOut;
    /**
     * Source length in milliseconds as read from the file's duration metadata; setUpLayout divides
     * it by 1000 to set the seek bar's upper bound.
     */
    private double durationMs;
    public RangeSeekBar<Double> rangeSeekBar;
    /**
     * Replaced by each showProgressDialog call, so the transcode listener and onStop act on the
     * most recently shown dialog.
     */
    private ProgressDialog progressDialog;
    private Dialog shareDialog;
    private Snackbar snackbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_process);
        mContext = this;
        // Publishes this activity in the filter library's static context field before setUpLayout
        // builds any view that uses the library.
        MagicParams.context = this;

        videoPath = getIntent().getStringExtra("path");
        //视屏文件加载
        loadVideoFile();
    }

    private void loadVideoFile() {
        // The path must be set on the shared ConfigUtils instance first, because getMediaFormat
        // below is read from it.
        ConfigUtils.getInstance().setVideoPath(videoPath);

        MediaFormat format = ConfigUtils.getInstance().getMediaFormat();
        if (format == null) {//视屏解析错误
            Toast.makeText(this, "Video Parsing Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // Derives the per-frame interval in milliseconds by integer division, e.g. 1000 / 30 =
            // 33. A missing frame-rate key, or a rate of 0, throws and falls back to 33.
            ConfigUtils.getInstance().setFrameInterval(1000 / format.getInteger(MediaFormat.KEY_FRAME_RATE));  // 设置帧间隔
        } catch (Exception e) {
            ConfigUtils.getInstance().setFrameInterval(33);  // 设置帧间隔
        }
        setUpLayout();
    }

    /**
     * Builds a fresh horizontal, non-cancelable dialog on each call rather than reusing the old
     * one. The dialog has a range of 0 to PROGRESS_BAR_MAX.
     */
    public void showProgressDialog(String title) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);   // 设置进度条的初始进度为 0
        progressDialog.setMax(PROGRESS_BAR_MAX);  // 设置进度条的总进度为 1000
        progressDialog.show();  // 显示进度条
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview player and dismisses the share dialog and snackbar, so none of them
        // outlive the activity.
        if(mVideoFilterView!=null&&mVideoFilterView.getMovieRender().getMediaPlayer()!=null){
            mVideoFilterView.getMovieRender().getMediaPlayer().stop();
        }

        if(shareDialog!=null){
            shareDialog.dismiss();
        }
        if (snackbar!=null){
            snackbar.dismiss();
        }
    }

    /**
     * Pausing the preview first keeps it from playing under the progress dialogs. Every output
     * name shares one millisecond timestamp, so the cut file and the re-encoded file of one save
     * can be matched.
     */
    private void saveVideo(){
        PDUtils.showProgressDialog(mContext,getString(R.string.cropping));
        mVideoFilterView.getMovieRender().getMediaPlayer().pause();
        final long currentTimeMillis = System.currentTimeMillis();
        // Trim points go from seconds to milliseconds by multiplying and truncating, e.g. 2.5678 s
        // becomes 2567 ms.
        Mp4ParseUtil.cutMp4((long)(m_trimIn*1000),(long)(m_trimOut*1000),videoPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix/",currentTimeMillis+"_cut.MP4");
        // A worker thread waits, then posts back to the UI thread, because the dialogs and the
        // transcoder are started from UI code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed three-second wait between starting the cut and opening the cut file.
                    // Nothing here checks whether the cut has actually finished.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PDUtils.closeProgressDialog();
                        showProgressDialog(getString(R.string.complie_progress));
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix//" + currentTimeMillis + "_cut.MP4";
                        FileDescriptor fileDescriptor;
                        try {
                            // The transcoder reads from a file descriptor, so the cut file is
                            // opened here. If it cannot be opened, any partial cut is deleted, the
                            // dialog is closed, a message is shown and the activity finishes.
                            fileDescriptor = new FileInputStream(path).getFD();
                        } catch (IOException e) {
                            Log.e(TAG, "文件描述符生成失败");
                            File file = new File(path);
                            if(file.exists()){
                                file.delete();
                            }
                            progressDialog.dismiss();
                            ToastManager.showText(mContext,getString(R.string.not_support_version));
                            finish();
                            return;
                        }
                        final MediaTranscoder.Listener listener = new MediaTranscoder.Listener() {

                            @Override
                            public void onTranscodeProgress(double progress) {
                                //处理进度
                                if (progress < 0) {
                                    progressDialog.setIndeterminate(true);
                                } else {
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setProgress((int) Math.round(progress * PROGRESS_BAR_MAX));
                                }
                                Log.e(TAG,"生成进度:" + progress * PROGRESS_BAR_MAX);
                            }

                            @Override
                            public void onTranscodeCompleted() {
                                Log.e(TAG,"生成成功");
                                // After a successful encode, the intermediate cut file is removed
                                // so only the filtered result remains.
                                File file = new File(path);
                                if(file.exists()){
                                    file.delete();
                                }
                                final String compliePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix//"+currentTimeMillis+"_complie.MP4";

                                if(progressDialog!=null&&progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                File result = new File(compliePath);
                                // A missing or zero-length output is treated as unsupported input:
                                // it is deleted and the activity ends instead of offering to
                                // share.
                                if(result.exists()&&result.length()>0){
                                    showShareDialog(compliePath);
                                }else{
                                    result.delete();
                                    ToastManager.showText(mContext,getString(R.string.not_support_format));
                                    finish();
                                }


                            }

                            @Override
                            public void onTranscodeCanceled() {
                                Log.e(TAG,"取消生成");
                            }

                            @Override
                            public void onTranscodeFailed(Exception exception) {
                                Log.e(TAG,"生成错误");
                                // On failure, both the cut file and any partial filtered output
                                // are deleted before the activity finishes.
                                File file = new File(path);
                                if(file.exists()){
                                    file.delete();
                                }
                                File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix//" + currentTimeMillis + "_complie.MP4");
                                if(file2.exists()){
                                    file2.delete();
                                }
                                ToastManager.showText(mContext,getString(R.string.not_support_format));
                                finish();

                            }
                        };
                        File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix//"+currentTimeMillis+"_complie.MP4");
                        Log.d(TAG, "transcoding into " + outputFile);
                        // Encodes with the filter type currently held by MagicFilterFactory, an
                        // empty string map and the 720p format preset, reporting through the
                        // listener above.
                        MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, outputFile.getAbsolutePath(),
                                MagicFilterFactory.getCurrentFilterType(), new HashMap <String, String> (), MediaFormatStrategyPresets.createAndroid720pStrategy(), listener);
                    }
                });
            }
        }).start();
    }

    /**
     * Non-cancelable, so the user must choose. OK opens the system share chooser for the result.
     * Cancel shows an indefinite snackbar naming the output folder, whose OK action has an empty
     * handler and only closes it.
     */
    private void showShareDialog(final String compliePath){
        shareDialog = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(getString(R.string.share_whether)).setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showShare(compliePath);
            }
        }).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                snackbar = Snackbar.make(tvSave, getString(R.string.complie_path) + Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix/", Snackbar.LENGTH_INDEFINITE).
                        setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                snackbar.show();
            }
        }).create();
        shareDialog.show();
    }


    /**
     * The URI is served through a FileProvider whose authority is the package name plus
     * ".fileprovider", which must match the manifest's provider entry. The read-permission flag
     * lets the receiving app open the file.
     */
    private void showShare(String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 185 is only the request code for the chooser; no result handling appears in this
        // activity.
        startActivityForResult(Intent.createChooser(intent, "分享"), 185);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a showing progress dialog when the activity leaves the screen.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    @Override
    protected void setDataInViewObjects() {

    }

    @Override
    protected void setUpLayout() {
        mVideoFilterView = (VideoFilterView) findViewById(R.id.video_filter_view);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVideo();
            }
        });
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        rlPlay = (RelativeLayout) findViewById(R.id.rl_video);
        // The play icon starts hidden and is shown only while the preview is paused.
        ivPlay.setVisibility(View.GONE);
        // Tapping the icon toggles playback but does not start or stop the timeHandler polling.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoFilterView.getMovieRender().getMediaPlayer().isPlaying()) {
                    mVideoFilterView.getMovieRender().getMediaPlayer().pause();
                    ivPlay.setVisibility(View.VISIBLE);
                }else{
                    mVideoFilterView.getMovieRender().getMediaPlayer().start();
                    ivPlay.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the video area toggles playback and also starts or stops the timeHandler check,
        // so preview playback stops at the trim end.
        rlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoFilterView.getMovieRender().getMediaPlayer().isPlaying()) {
                    mVideoFilterView.getMovieRender().getMediaPlayer().pause();
                    ivPlay.setVisibility(View.VISIBLE);
                    timeHandler.removeMessages(FLAG_HANDLER);
                }else{
                    mVideoFilterView.getMovieRender().getMediaPlayer().start();
                    ivPlay.setVisibility(View.GONE);
                    timeHandler.sendEmptyMessage(FLAG_HANDLER);

                }
            }
        });

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Assumes the file has duration metadata, returned as a millisecond string. For example,
        // "12345" gives durationMs 12345 and a trim end of 12.345 s.
        retr.setDataSource(videoPath);
        String videoTime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        durationMs = Double.parseDouble(videoTime);
        Log.e(TAG,videoTime);
        m_trimIn = 0;
        m_trimOut = durationMs / 1000.0d;
        rangeSeekBar = (RangeSeekBar) this.findViewById(R.id.range_seekbar);
        // The bar spans the whole video, and both thumbs start at its ends, so the default
        // selection is the full length.
        rangeSeekBar.setRangeValues(m_trimIn, m_trimOut);
        rangeSeekBar.setSelectedMinValue(m_trimIn);
        rangeSeekBar.setSelectedMaxValue(m_trimOut);
        rangeSeekBar.setSelectedLockValue(3.0d);
        rangeSeekBar.setTextAboveThumbsColorResource(android.R.color.white);

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener <Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar <Double> rangeSeekBar, final Double minValue, final Double maxValue) {

                //设置播放位置
                if (m_trimIn != minValue) {
                    m_trimIn = minValue;
                    mVideoFilterView.getMovieRender().getMediaPlayer().seekTo((int)(m_trimIn*1000));
                    int position= mVideoFilterView.getMovieRender().getMediaPlayer().getCurrentPosition();
                    Log.e(TAG,"移动后的位置:" + position);
                }

                if (m_trimOut != maxValue) {
                    m_trimOut = maxValue;
                }

                Log.e(TAG, "视频剪切入点:" + m_trimIn + ",视频剪切出点:" + m_trimOut);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter lists the filters in the order of the types array.
        mAdapter = new FilterAdapter(mContext, types);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnFilterChangeListener(new FilterAdapter.OnFilterChangeListener() {

            @Override
            public void onFilterChanged(MagicFilterType filterType) {
                // A new filter changes only the preview renderer; saveVideo reads its filter type
                // from MagicFilterFactory.
                mVideoFilterView.getMovieRender().setFilter(filterType);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips work when loadVideoFile finished early and never ran setUpLayout.
        // Resuming hides the play icon.
        if (mVideoFilterView != null) {
            mVideoFilterView.onResume();
            ivPlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoFilterView != null) {
            // Pausing shows the play icon and stops the trim-end polling.
            mVideoFilterView.onPause();
           ivPlay.setVisibility(View.VISIBLE);
           timeHandler.removeMessages(FLAG_HANDLER);
        }
    }


    /**
     * Filter choices in display order; index 0 is NONE, which leaves the preview unfiltered.
     */
    private final MagicFilterType[] types = new MagicFilterType[]{
            MagicFilterType.NONE,
            MagicFilterType.FAIRYTALE,
            MagicFilterType.SUNRISE,
            MagicFilterType.SUNSET,
            MagicFilterType.WHITECAT,
            MagicFilterType.BLACKCAT,
            MagicFilterType.SKINWHITEN,
            MagicFilterType.HEALTHY,
            MagicFilterType.SWEETS,
            MagicFilterType.ROMANCE,
            MagicFilterType.SAKURA,
            MagicFilterType.WARM,
            MagicFilterType.ANTIQUE,
            MagicFilterType.NOSTALGIA,
            MagicFilterType.CALM,
            MagicFilterType.LATTE,
            MagicFilterType.TENDER,
            MagicFilterType.COOL,
            MagicFilterType.EMERALD,
            MagicFilterType.EVERGREEN,
            MagicFilterType.CRAYON,
            MagicFilterType.AMARO,
            MagicFilterType.BRANNAN,
            MagicFilterType.BROOKLYN,
            MagicFilterType.EARLYBIRD,
            MagicFilterType.FREUD,
            MagicFilterType.HEFE,
            MagicFilterType.HUDSON,
            MagicFilterType.INKWELL,
            MagicFilterType.KEVIN,
            MagicFilterType.N1977,
            MagicFilterType.NASHVILLE,
            MagicFilterType.PIXAR,
            MagicFilterType.RISE,
            MagicFilterType.SIERRA,
            MagicFilterType.SUTRO,
            MagicFilterType.TOASTER2,
            MagicFilterType.VALENCIA,
            MagicFilterType.WALDEN,
            MagicFilterType.XPROII
    };

    /**
     * The only message type timeHandler handles.
     */
    private int FLAG_HANDLER = 100;

    /**
     * 播放进度监测，到达剪切出点时暂停
     */
    private Handler timeHandler = new Handler() {
        // Polls every 500 ms while messages keep arriving. Playback position in milliseconds is
        // compared with the trim end in seconds times 1000: with a trim end of 12.345 s, a
        // position of 12400 pauses the player and shows the play icon.
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == FLAG_HANDLER) {
                Log.e(TAG,"当前播放进度"+mVideoFilterView.getMovieRender().getMediaPlayer().getCurrentPosition());
                if(mVideoFilterView.getMovieRender().getMediaPlayer().getCurrentPosition()>=m_trimOut*1000){
                    mVideoFilterView.getMovieRender().getMediaPlayer().pause();
                    timeHandler.removeMessages(FLAG_HANDLER);
                    ivPlay.setVisibility(View.VISIBLE);
                 }

                timeHandler.sendEmptyMessageDelayed(FLAG_HANDLER,500);
            }
        }
    };


}
