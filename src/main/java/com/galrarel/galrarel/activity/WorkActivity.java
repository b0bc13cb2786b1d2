package com.galrarel.galrarel.activity;

import com.galrarel.galrarel.fragment.AssignmentFragment;
import com.galrarel.galrarel.fragment.WorkFragment;

/**
 * Daily Work: the Classwork and Homework tabs (WorkFragment pos 0 and 1) and the Assignment tab.
 */
public class WorkActivity extends TabsActivity {

    @Override
    String screenName() {
        return "Daily Work";
    }

    @Override
    void addTabs(TabPagerAdapter adapter) {
        adapter.addFragment(withPos(new WorkFragment(), 0), "Classwork");
        adapter.addFragment(withPos(new WorkFragment(), 1), "Homework");
        adapter.addFragment(new AssignmentFragment(), "Assignment");
    }
}
