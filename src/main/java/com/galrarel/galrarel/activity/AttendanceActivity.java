package com.galrarel.galrarel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.fragment.AttendanceHolidaysFragment;

/**
 * Attendance & Holidays: the monthly attendance tab (pos 0) and the holidays tab (pos 1).
 */
public class AttendanceActivity extends AppCompatActivity {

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
        Config.setGAScreenName(this, "Attendance & Holidays", false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "ATTENDANCE & HOLIDAYS"));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(TabPagerAdapter.withPos(new AttendanceHolidaysFragment(), 0), "Attendance");
        adapter.addFragment(TabPagerAdapter.withPos(new AttendanceHolidaysFragment(), 1), "Holidays");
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
