package com.galrarel.galrarel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.fragment.NoticeboardFragment;
import com.galrarel.galrarel.fragment.NotificationFragment;

/**
 * Noticeboard: the Circulars and News tabs (NoticeboardFragment pos 0 and 1) and the Notifications tab.
 */
public class NoticeboardFragmentActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ViewPager _mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        _mToolbar = findViewById(R.id.toolbar);
        _mViewPager = findViewById(R.id.viewpager);

        // Config is refilled before the tabs' fragments build their requests from it.
        if (Config.mode == "") {
            Config.setInformation(getApplicationContext());
        }
        Config.setGAScreenName(this, "Noticeboard", false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "NOTICEBOARD"));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(TabPagerAdapter.withPos(new NoticeboardFragment(), 0), "Circulars");
        adapter.addFragment(TabPagerAdapter.withPos(new NoticeboardFragment(), 1), "News");
        adapter.addFragment(new NotificationFragment(), "Notifications");
        _mViewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
