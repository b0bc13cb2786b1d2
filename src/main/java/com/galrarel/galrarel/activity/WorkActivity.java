package com.galrarel.galrarel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.fragment.AssignmentFragment;
import com.galrarel.galrarel.fragment.WorkFragment;

/**
 * Daily Work: the Classwork and Homework tabs (WorkFragment pos 0 and 1) and the Assignment tab.
 */
public class WorkActivity extends AppCompatActivity {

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
        Config.setGAScreenName(this, "Daily Work", false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "DAILY WORK"));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(TabPagerAdapter.withPos(new WorkFragment(), 0), "Classwork");
        adapter.addFragment(TabPagerAdapter.withPos(new WorkFragment(), 1), "Homework");
        adapter.addFragment(new AssignmentFragment(), "Assignment");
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
