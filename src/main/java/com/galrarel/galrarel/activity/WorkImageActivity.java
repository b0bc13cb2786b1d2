/*
 * Shows a daily work picture. The "ImageUrl" extra is loaded into a zoomable view by the shared
 * ImageLoader, and the "workTitle" extra in capitals becomes the toolbar title. Config is filled
 * first when its mode is empty, and the up arrow goes back like the back button.
 */
package com.galrarel.galrarel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.util.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A daily work entry's picture (extra "ImageUrl"), zoomable, under the entry's heading (extra
 * "workTitle").
 */
public class WorkImageActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ZoomImageView imageView_work;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_image);
        _mToolbar = findViewById(R.id.toolbar);
        imageView_work = findViewById(R.id.imageView_work);

        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        Config.setGAScreenName(this, "Work Image", false);

        String title = getIntent().getStringExtra("workTitle");
        String imageUrl = getIntent().getStringExtra("ImageUrl");

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The starting intent must carry "workTitle": a missing extra is null here, and
        // toUpperCase would throw.
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), title.toUpperCase()));

        // Loads the picture asynchronously, so the shared ImageLoader must already be initialised
        // when this screen opens.
        ImageLoader.getInstance().displayImage(imageUrl, imageView_work);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
