package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galrarel.galrarel.activity.MainActivity;
import com.galrarel.galrarel.activity.StudentList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StudentListTest extends AppTestBase {

    @Test
    public void startListsNoStudentAtFirst() {
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();
        ListView listView = list.findViewById(R.id.listView_assignment);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals("STUDENT LIST", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void openStudentShowsHomeWithFirstNameTitle() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        MainActivity main = openStudent(0);
        assertEquals("ASHA", main.getSupportActionBar().getTitle().toString());
    }
}
