/*
 * Filter-and-crop editor for one image whose file path arrives as the "path" intent extra. The
 * image is previewed through a GPUImage bound to a GLSurfaceView. Two parallel lists hold ten
 * filters and their labels; each filter is applied to a downsampled copy and saved under
 * /DCIM/ObreNix/THUMB, so a horizontal RecyclerView can show one thumbnail per filter. Tapping a
 * thumbnail sets that filter on the preview, and the crop button saves the filtered preview and
 * opens UCrop, whose result becomes the new preview and triggers fresh thumbnails. Save writes the
 * preview to /DCIM/ObreNix/ and offers to share it.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvitor.videocut.PDUtils;
import com.tortetec.util.ToastManager;
import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.MyResources;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

public class PhotoEditActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    private String TAG = "PhotoShowActivity";
    private ArrayList<String> list;
    private RadioButton rbFilter;
    private RadioGroup rgFunction;
    private int position;
    private Context mContext;
    private TextView tvSave;
    private RecyclerView recyclerView;
    /**
     * Created only after the last thumbnail callback fires, so it stays null until then.
     */
    private FilterAdapter adapter;
    /**
     * Holds the absolute paths of the saved thumbnails, in the order their save callbacks arrive.
     * The adapter shares this same list object.
     */
    private List<String> thumbnails;
    private GLSurfaceView glSurfaceView;
    /**
     * The preview instance: its filter and image are what crop and save write out. Thumbnail
     * generation uses separate temporary instances.
     */
    private GPUImage gpuImage;
    private String path;
    private String fileName;
    /**
     * Parallel to filters, so index i in one matches index i in the other. The adapter uses that
     * index for the label, the thumbnail and the filter applied on tap.
     */
    private List<GPUImageFilter> gpuImageFilters;
    private List<String> filters ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_edit);
        // Order matters: init sets mContext, path, fileName and gpuImage, which initView and
        // initThumbnails both read.
        init();
        initView();
        initThumbnails();
    }

    private void initThumbnails() {
        // The dialog stays up until the callback for the last filter index closes it.
        PDUtils.showProgressDialog(mContext,getString(R.string.init));
        gpuImageFilters = new ArrayList<>();
        // A plain GPUImageFilter applies no effect and pairs with the filter_none label at the
        // same index.
        gpuImageFilters.add(new GPUImageFilter());
        gpuImageFilters.add(new GPUImageGrayscaleFilter());
        gpuImageFilters.add(new GPUImageEmbossFilter());
        gpuImageFilters.add(new GPUImageSketchFilter());
        gpuImageFilters.add(new GPUImageSwirlFilter());
        gpuImageFilters.add(new GPUImageCGAColorspaceFilter());
        gpuImageFilters.add(new GPUImageSoftLightBlendFilter());
        gpuImageFilters.add(new GPUImageHazeFilter());
        gpuImageFilters.add(new GPUImageSphereRefractionFilter());
        gpuImageFilters.add(new GPUImageGlassSphereFilter());
        filters = new ArrayList<>();
        filters.add(getString(R.string.filter_none));
        filters.add(getString(R.string.black_white));
        filters.add(getString(R.string.fudiao));
        filters.add(getString(R.string.sumiao));
        filters.add(getString(R.string.xuanwo));
        filters.add(getString(R.string.cgacolorspace));
        filters.add(getString(R.string.softlightblend));
        filters.add(getString(R.string.haze));
        filters.add(getString(R.string.sphererefraction));
        filters.add(getString(R.string.glasssphere));
        thumbnails = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder rounds this down to a power of two, 8, so a 4000×3000 photo decodes to
        // 500×375. That is large enough for thumbnails and far lighter to filter ten times.
        options.inSampleSize = 10;
        Bitmap bitmap = BitmapFactory.decodeFile(path,options);
        for(int i=0;i<gpuImageFilters.size();i++){
            // A fresh GPUImage per filter leaves the preview instance's filter untouched.
            GPUImage gpuImage = new GPUImage(mContext);
            gpuImage.setFilter(gpuImageFilters.get(i));
            gpuImage.setImage(bitmap);
            // Captured so each callback knows which filter it belongs to after the loop has moved
            // on.
            final int index = i;
            // Saved as "<index>_<fileName>" under /DCIM/ObreNix/THUMB, relative to the external
            // storage root because init blanks DIRECTORY_PICTURES. The path added in the callback
            // must name the same folder and file.
            gpuImage.saveToPictures("/DCIM/ObreNix/THUMB", i+"_"+fileName,new GPUImage.OnPictureSavedListener(){
                @Override
                public void onPictureSaved(final Uri uri) {
                    thumbnails.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/THUMB/"+index+"_"+fileName);
                    // The RecyclerView is built only when the callback for index 9, the last of
                    // ten, arrives.
                    if(index==gpuImageFilters.size()-1){
                        PDUtils.closeProgressDialog();
                        initRecyclerView();
                    }
                }

            });
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Lays the items out as a horizontal strip; each item's width is set in
        // onCreateViewHolder.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FilterAdapter(thumbnails);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the filter button on every resume, including the return from UCrop. A
        // RadioGroup reports only changes, so the crop button must be unchecked again for a later
        // tap on it to fire onCheckedChanged.
        rbFilter.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the crop button has an action; checking the filter button does nothing here.
        switch (checkedId){
            case R.id.rb_crop:
                PDUtils.showProgressDialog(mContext,getString(R.string.please_wait));
                // The crop starts from a saved copy with the current filter baked in, so the
                // cropped result keeps that filter.
                gpuImage.saveToPictures("/DCIM/ObreNix/THUMB", "filter_" + fileName,new GPUImage.OnPictureSavedListener(){
                    @Override
                    public void onPictureSaved(final Uri uri) {
                        // UCrop writes its output to CropImage.png in the cache directory,
                        // overwriting it on each crop.
                        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "CropImage.png")));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                        options.setFreeStyleCropEnabled(true);
                        uCrop.withOptions(options);
                        // The result comes back to onActivityResult with UCrop.REQUEST_CROP.
                        uCrop.start(PhotoEditActivity.this);
                        PDUtils.closeProgressDialog();
                    }

                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // Crop errors are handled whatever the request code. Results from the share chooser,
        // request 185, match neither branch and are ignored.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The cropped image replaces the preview source, and the preview keeps its current
            // filter.
            gpuImage.setImage(resultUri);
            PDUtils.showProgressDialog(mContext,getString(R.string.init));
            // Clearing also empties the adapter's data until refreshUI runs, since both refer to
            // this list.
            thumbnails.clear();
            final long currentTimeMillis = System.currentTimeMillis();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded at full size here, unlike the first thumbnail pass, which used inSampleSize
            // 10.
            Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath(),options);
            for(int i=0;i<gpuImageFilters.size();i++){
                GPUImage gpuImage = new GPUImage(mContext);
                gpuImage.setFilter(gpuImageFilters.get(i));
                gpuImage.setImage(bitmap);
                final int index = i;
                // Combines the filter index with the current time, so this crop's thumbnails get
                // file names apart from the first pass's "<index>_" names.
                final int prefix = (int)(i+currentTimeMillis);
                gpuImage.saveToPictures("/DCIM/ObreNix/THUMB", prefix+"_"+fileName,new GPUImage.OnPictureSavedListener(){
                    @Override
                    public void onPictureSaved(final Uri uri) {
                        thumbnails.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/THUMB/"+prefix+"_"+fileName);
                        if(index==gpuImageFilters.size()-1){
                            PDUtils.closeProgressDialog();
                            // Passes the same list object back, so the call mainly triggers a
                            // redraw.
                            adapter.refreshUI(thumbnails);
                        }
                    }

                });
            }
        } else {
            ToastManager.showText(mContext,getString(R.string.toast_cannot_retrieve_cropped_image));
        }
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // UCrop.getError can return null, in which case a generic message is shown instead.
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            ToastManager.showText(mContext,cropError.getMessage());
        } else {
            ToastManager.showText(mContext,getString(R.string.toast_unexpected_error));
        }
    }

    class FilterAdapter extends RecyclerView.Adapter{

        private List<String> icons;
        /**
         * The row whose label is shown green. It starts at 0, the no-filter entry, which matches
         * the preview's initial state.
         */
        private int curIndex = 0;


        public FilterAdapter(List<String> icons) {
            this.icons = icons;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sizes are set right after inflation; a 1080 px wide screen gives 216×216 thumbnails.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_filter,null);
            ViewHolder viewHolder = new ViewHolder(v);
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.ivSrc = (ImageView) v.findViewById(R.id.iv_src);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = viewHolder.ivSrc.getLayoutParams();
            layoutParams.width = layoutParams.height = width/5;
            viewHolder.ivSrc.setLayoutParams(layoutParams);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder)holder;
            // Both branches set a colour because recycled holders keep the colour from their last
            // binding.
            if(position==curIndex){
                viewHolder.tvTitle.setTextColor(Color.parseColor("#00ff00"));
            }else {
                viewHolder.tvTitle.setTextColor(Color.WHITE);
            }
            // The label comes from filters and the image from icons at the same position, which
            // relies on the parallel index.
            viewHolder.tvTitle.setText(filters.get(position));
            Log.e(TAG,icons.get(position));
            Glide.with(mContext).load(icons.get(position)).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(viewHolder.ivSrc);
        }

        @Override
        public int getItemCount() {
            // The count follows the label list of ten entries, so icons must also hold ten paths
            // before the list is bound.
            return filters.size();
        }

        public void refreshUI(List<String> icons) {
            this.icons = icons;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView ivSrc ;
            TextView tvTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rebinds every row so only the new selection is green, then applies the
                        // chosen filter.
                        curIndex = getPosition();
                        notifyDataSetChanged();
                        // Sets the filter on the activity's preview instance, so a later crop or
                        // save uses it.
                        gpuImage.setFilter(gpuImageFilters.get(getPosition()));
                    }
                });
            }

        }

    }


    private void init() {
        mContext = this;
        path = getIntent().getStringExtra("path");
        // The file name is the part after the last slash, so "/sdcard/DCIM/ObreNix/a.jpg" gives
        // "a.jpg"; it names every thumbnail and saved copy. A missing extra leaves path null, and
        // split then throws.
        String[] split = path.split("/");
        fileName = split[split.length - 1];
        gpuImage = new GPUImage(mContext);
        // 使saveToPictures的目录直接相对于外部存储根目录
        Environment.DIRECTORY_PICTURES = "";
    }

    private void initView() {
        rbFilter = (RadioButton) findViewById(R.id.rb_filter);
        rgFunction = (RadioGroup) findViewById(R.id.rg_function);
        tvSave = (TextView) findViewById(R.id.tv_save);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        // The preview starts from the original file; handleCropResult replaces it later.
        gpuImage.setImage(new File(path));
        gpuImage.setGLSurfaceView(glSurfaceView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });
        // Only this RadioGroup listener starts cropping; the save text view opens the confirm
        // dialog.
        rgFunction.setOnCheckedChangeListener(this);
    }

    /**
     * After confirmation, saves the current preview, with filter and crop, as
     * "complie_<millis>_<fileName>" in /DCIM/ObreNix/, then offers to share it.
     */
    private void showSaveDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.define_complie))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final long currentTimeMillis = System.currentTimeMillis();
                        gpuImage.saveToPictures("/DCIM/ObreNix/", "complie_" + currentTimeMillis + "_" + fileName, new GPUImage.OnPictureSavedListener() {
                            @Override
                            public void onPictureSaved(Uri uri) {
                                // Rebuilds the path the save wrote to, since sharing needs a File
                                // rather than the callback's Uri.
                                String compliePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/"+"/complie_" + currentTimeMillis + "_" + fileName;
                                showShareDialog(compliePath);
                            }
                        });
                    }
                })
                .setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        // Cancelling just dismisses the dialog, and nothing is written.
        dialog.show();

    }

    private void showShareDialog(final String compliePath) {
        // The dialog cannot be cancelled, so the user must choose between sharing and the folder
        // hint.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mContext).setCancelable(false)
                .setMessage(getString(R.string.share_whether))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showShare(compliePath);
                    }
                })
                .setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Shows the output folder until dismissed; the empty action still closes
                        // the bar.
                        Snackbar.make(recyclerView, getString(R.string.complie_path) + Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/ObreNix/", Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).show();
                    }
                }).create();
        dialog.show();
    }

    private void showShare(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The authority is the package name plus ".fileprovider". It must match a provider
        // declared for the app, with a path that covers DCIM/ObreNix.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath)));
        // Lets the receiving app read the content URI through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 185 gets no handling in onActivityResult.
        startActivityForResult(Intent.createChooser(intent,"分享"),185);
    }



}
