package com.galrarel.galrarel.activity;

import com.galrarel.galrarel.fragment.NoticeboardFragment;
import com.galrarel.galrarel.fragment.NotificationFragment;

/**
 * Noticeboard: the Circulars and News tabs (NoticeboardFragment pos 0 and 1) and the Notifications tab.
 */
public class NoticeboardFragmentActivity extends TabsActivity {

    @Override
    String screenName() {
        return "Noticeboard";
    }

    @Override
    void addTabs(TabPagerAdapter adapter) {
        adapter.addFragment(withPos(new NoticeboardFragment(), 0), "Circulars");
        adapter.addFragment(withPos(new NoticeboardFragment(), 1), "News");
        adapter.addFragment(new NotificationFragment(), "Notifications");
    }
}
