/*
 * Shows a list of photo paths from the intent in a full-screen pager, starting at the given index.
 * The pager's adapter reports each page change, which updates currentPosition and the "n/total"
 * counter. The edit button reads that same currentPosition to choose which path goes to
 * PhotoEditActivity.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrenix.app.R;
import com.tortetec.touchgallery.GalleryWidget.BasePagerAdapter;
import com.tortetec.touchgallery.GalleryWidget.FilePagerAdapter;
import com.tortetec.touchgallery.GalleryWidget.GalleryViewPager;

import java.util.ArrayList;

/**
 * Shows the local album's photos (extra "data", the paths) full-screen from the one at extra
 * "position"; swipe to the others, zoom with two fingers. Edit opens the shown photo in the photo
 * editor.
 */
public class PhotoShowActivity extends Activity {

    private ArrayList<String> photos;
    private int currentPosition;
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_show);
        photos = getIntent().getStringArrayListExtra("data");
        // A missing "data" extra becomes an empty list, so the adapter, the edit handler and
        // showCount() never get null.
        if (photos == null) {
            photos = new ArrayList<String>();
        }
        currentPosition = getIntent().getIntExtra("position", 0);
        tvCount = (TextView) findViewById(R.id.tv_count);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an index beyond the list, such as position 0 with an empty list,
                // where get() would throw.
                if (currentPosition < photos.size()) {
                    Intent intent = new Intent(PhotoShowActivity.this, PhotoEditActivity.class);
                    intent.putExtra("path", photos.get(currentPosition));
                    startActivity(intent);
                }
            }
        });
        FilePagerAdapter adapter = new FilePagerAdapter(this, photos);
        adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int position) {
                // After start, this callback is the only place currentPosition changes, which
                // keeps it in step with the page shown.
                currentPosition = position;
                showCount();
            }
        });
        GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
        pager.setOffscreenPageLimit(1);
        showCount();
    }

    private void showCount() {
        // Shows a 1-based position: index 2 of 5 photos reads "3/5". An empty list reads "0/0"
        // instead of "1/0".
        tvCount.setText(photos.isEmpty() ? "0/0" : (currentPosition + 1) + "/" + photos.size());
    }
}
