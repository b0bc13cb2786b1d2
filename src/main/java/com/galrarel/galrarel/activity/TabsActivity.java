package com.galrarel.galrarel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A home tile's screen of tabs: the toolbar, then one fragment a tab with its title in a strip.
 * WorkActivity, AttendanceActivity, TimeTableActivity and NoticeboardFragmentActivity name the
 * screen and add their tabs.
 */
public abstract class TabsActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ViewPager _mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        _mToolbar = findViewById(R.id.toolbar);
        _mViewPager = findViewById(R.id.viewpager);

        // Config is refilled before the tabs' fragments build their requests from it.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        Config.setGAScreenName(this, screenName(), false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), screenName().toUpperCase()));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        addTabs(adapter);
        _mViewPager.setAdapter(adapter);
    }

    /** The screen's name, for analytics and, in capitals, the title. */
    abstract String screenName();

    abstract void addTabs(TabPagerAdapter adapter);

    /**
     * Gives the fragment the "pos" argument that picks what it shows.
     */
    static Fragment withPos(Fragment fragment, int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
