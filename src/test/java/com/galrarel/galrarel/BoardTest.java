/*
 * Drives the noticeboard, directory, gallery and house-ad screens, and the alerts shown when the
 * server refuses or cannot be reached. Each feature test first stores the student, so that
 * openTile can open list row 0, and then taps the home tile by position: 6 for the noticeboard, 7
 * for the directory and 8 for the gallery. Lists are filled only after the server answers, so the
 * helpers wait until an adapter holds the expected count and then lay out its rows. A download is
 * counted as done when the saved file has the same length as the file the server sends.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.DayOutingActivity;
import com.galrarel.galrarel.activity.DirectoryActivity;
import com.galrarel.galrarel.activity.FullImageActivity;
import com.galrarel.galrarel.activity.GalleryActivity;
import com.galrarel.galrarel.activity.NoticeBoardDetailActivity;
import com.galrarel.galrarel.activity.NoticeboardFragmentActivity;
import com.galrarel.galrarel.activity.WebActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15–19: noticeboard, directory, gallery, house ads, and the error alerts. */
public class BoardTest extends AppTestBase {

    /** The list of the noticeboard tab at pos, once it holds rows; its rows laid out. */
    private static ListView tabList(NoticeboardFragmentActivity board, int pos, int rows) throws Exception {
        // The tab's fragment is created only once its page is selected, so the page is switched
        // before the lookup.
        ViewPager pager = board.findViewById(R.id.viewpager);
        pager.setCurrentItem(pos);
        // FragmentPagerAdapter tags the fragment of each page in this format, which lets a tab's
        // fragment be found by its position.
        String tag = "android:switcher:" + R.id.viewpager + ":" + pos;
        // The wait needs the fragment, its view and exactly rows entries in the adapter. A
        // different count keeps it waiting until the ten-second limit.
        waitFor(() -> {
            Fragment f = board.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.listView_assignment)).getAdapter().getCount() == rows;
        });
        // The fragment is looked up again here because the lambda keeps no reference to the one it
        // found.
        ListView list = board.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView_assignment);
        // Rows are laid out so that rowText and getChildAt can reach them by index.
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Also used after a search to wait for the filtered count: six entries with no query, two for
     * "OFFICE".
     */
    private static ListView directoryList(DirectoryActivity directory, int rows) throws Exception {
        ListView list = directory.findViewById(R.id.listView_assignment);
        waitFor(() -> list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The path is built from Config.fName as it stands when called, inside a folder named after
     * the app on external storage.
     */
    private static File saved(Activity activity, String name) {
        return new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name) + "/" + Config.fName + "/" + name);
    }

    /**
     * The path is relative to the working directory, where the server reads its files from.
     */
    private static long served(String name) {
        return new File("stubs/server/files/" + name).length();
    }

    @Test
    public void noticeboardCircularOpensItsFileNewsAndNotificationsList() throws Exception {
        // The student must be stored before openTile, which opens row 0 of the student list.
        storeStudent(ASHA, ASHA_PASSWORD);
        NoticeboardFragmentActivity board = openTile(6, NoticeboardFragmentActivity.class);

        // Each of the three tabs (circulars, news, notifications) is expected to hold three rows.
        ListView circulars = tabList(board, 0, 3);
        assertEquals("Winter break", rowText(circulars, 0, R.id.textView_subject));
        assertTrue(shown(circulars.getChildAt(0).findViewById(R.id.imageButton_download_assignment)));
        circulars.performItemClick(circulars.getChildAt(0), 0, 0);
        NoticeBoardDetailActivity detail = startNext(board, NoticeBoardDetailActivity.class);
        String url = detail.getIntent().getStringExtra("Url");
        assertEquals("WINTER BREAK", detail.getIntent().getStringExtra("Title"));
        // The server listens on a random local port, so only the URL's start and its file name are
        // checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/circular_winter_break.pdf"));
        // The detail screen loads the same URL it received into its WebView.
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

        ListView news = tabList(board, 1, 3);
        assertEquals("Science Olympiad results", rowText(news, 0, R.id.textView_subject));
        // A news row hides the download button that a circular with a file shows.
        assertFalse(shown(news.getChildAt(0).findViewById(R.id.imageButton_download_assignment)));

        ListView alerts = tabList(board, 2, 3);
        assertEquals("Unit Test 3 begins on 18/12/2026. The timetable is in the app.", rowText(alerts, 0, R.id.textView_subject));
        // A notification's text goes into the subject view and its date into the date view.
        assertEquals("16/12/2026", rowText(alerts, 0, R.id.textView_date));
    }

    @Test
    public void circularWithoutFileOpensNothingAndDownloadSavesTheFile() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        NoticeboardFragmentActivity board = openTile(6, NoticeboardFragmentActivity.class);
        ListView circulars = tabList(board, 0, 3);

        // The third circular has no file, so its button is hidden and tapping the row starts
        // nothing.
        assertEquals("Winter uniform", rowText(circulars, 2, R.id.textView_subject));
        assertFalse(shown(circulars.getChildAt(2).findViewById(R.id.imageButton_download_assignment)));
        circulars.performItemClick(circulars.getChildAt(2), 2, 2);
        assertNull(shadowOf(board).getNextStartedActivity());

        // The permission is granted first, so the tap downloads at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = saved(board, "Annual_Sports_Day.pdf");
        // The old copy is deleted, so the length check cannot pass on a file left by an earlier
        // run.
        file.delete();
        circulars.getChildAt(1).findViewById(R.id.imageButton_download_assignment).performClick();
        long size = served("circular_sports_day.pdf");
        // The file is written off the main thread, so the looper is idled until its length equals
        // the served file's length, meaning it was written in full.
        waitFor(() -> file.length() == size);
    }

    @Test
    public void directoryListsAndAddsAContact() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        DirectoryActivity directory = openTile(7, DirectoryActivity.class);
        // Six entries, and the second row shows both of its phone numbers joined by a comma and a
        // space.
        ListView list = directoryList(directory, 6);
        assertEquals("Accounts Office", rowText(list, 1, R.id.textView_department_name));
        assertEquals("011-2654 1102, 98110 22334", rowText(list, 1, R.id.textView_department_phone_number));
        assertEquals("accounts@greenvalley.example", rowText(list, 1, R.id.textView_email));

        // Adding a contact puts the first phone in the tel: data and the second in
        // SECONDARY_PHONE, along with the name and email as extras.
        list.getChildAt(1).findViewById(R.id.button_add_number).performClick();
        Intent contact = shadowOf(directory).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("tel:011-2654 1102", contact.getDataString());
        assertEquals("Accounts Office", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("accounts@greenvalley.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("98110 22334", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
    }

    @Test
    public void directorySearchFiltersByNameAndAnEntryWithoutPhoneToasts() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        DirectoryActivity directory = openTile(7, DirectoryActivity.class);
        directoryList(directory, 6);
        SearchView search = directory.findViewById(R.id.searchView);

        // An upper-case query matches names containing "Office", so the name filter ignores case;
        // two of the six rows remain.
        search.setQuery("OFFICE", false);
        ListView list = directoryList(directory, 2);
        assertEquals("Principal's Office", rowText(list, 0, R.id.textView_department_name));
        assertEquals("Accounts Office", rowText(list, 1, R.id.textView_department_name));

        // only phone2: it becomes the contact's number, not a second one too
        search.setQuery("desk", false);
        // The filtered count is waited on again because the adapter is refilled after each query.
        list = directoryList(directory, 1);
        list.getChildAt(0).findViewById(R.id.button_add_number).performClick();
        Intent contact = shadowOf(directory).getNextStartedActivity();
        assertEquals("tel:98110 45566", contact.getDataString());
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

        // This entry has neither phone, so the tap only toasts and starts no intent.
        search.setQuery("libr", false);
        list = directoryList(directory, 1);
        list.getChildAt(0).findViewById(R.id.button_add_number).performClick();
        assertEquals("Phone number is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(directory).getNextStartedActivity());

        // an entry without a name matches no query; a row without an email shows none
        search.setQuery("nurse", false);
        list = directoryList(directory, 1);
        assertEquals("", rowText(list, 0, R.id.textView_email));
        // Clearing the query brings back all six rows.
        search.setQuery("", false);
        directoryList(directory, 6);
    }

    @Test
    public void galleryAlbumShowsItsPicturesFullSizeSwipedAndSaved() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        GalleryActivity gallery = openTile(8, GalleryActivity.class);
        GridView albums = gallery.findViewById(R.id.grid_view);
        // The grid's adapter is set only after the server answers, so the wait checks for null
        // before counting.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        // The tile is built straight from the adapter, so the album name and photo count can be
        // read without laying out the grid.
        View tile = albums.getAdapter().getView(0, null, albums);
        assertEquals("Annual Day 2026", ((TextView) tile.findViewById(R.id.textView_album_name)).getText().toString());
        assertEquals("3 Photos", ((TextView) tile.findViewById(R.id.textView_total_image)).getText().toString());

        albums.performItemClick(tile, 0, 0);
        DayOutingActivity album = startNext(gallery, DayOutingActivity.class);
        // The album id travels as a string extra, and the album name appears upper-cased in the
        // action bar.
        assertEquals("1", album.getIntent().getStringExtra("albumId"));
        assertEquals("ANNUAL DAY 2026", album.getSupportActionBar().getTitle().toString());
        GridView pictures = album.findViewById(R.id.grid_view);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 3);

        // Position 1 is the second picture: the counter is 1-based, so it reads "2 of 3".
        pictures.performItemClick(null, 1, 0);
        FullImageActivity full = startNext(album, FullImageActivity.class);
        assertEquals("2 of 3", text(full, R.id.textView_count));
        assertEquals("Folk dance", text(full, R.id.textView_title));

        ViewPager pager = full.findViewById(R.id.pager);
        // The pager is waited on until it has been laid out before its page is changed.
        waitFor(() -> pager.getWidth() > 0);
        // With smoothScroll false the page change is immediate, and the counter and title follow
        // it without further idling.
        pager.setCurrentItem(2, false);
        assertEquals("3 of 3", text(full, R.id.textView_count));
        assertEquals("Prize giving", text(full, R.id.textView_title));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the picture's URL has no extension: it is saved as a jpg
        File file = saved(full, "Prize_giving.jpg");
        file.delete();
        // A click on the imageView_close view is what starts the save of the current picture.
        full.findViewById(R.id.imageView_close).performClick();
        long size = served("annual_day_prizes");
        waitFor(() -> file.length() == size);
    }

    @Test
    public void houseAdsShowTheStudentsNextAdEveryFewScreens() throws Exception {
        JSONObject student = storeStudent(ASHA, ASHA_PASSWORD);
        // Opening the student loads the student's ads from the login answer.
        openStudent(0);
        String first = student.getJSONArray("adv").getJSONObject(0).getString("url");
        String second = student.getJSONArray("adv").getJSONObject(1).getString("url");
        // the 5th screen, then "next"+1 further screens: 301 has next 3, 302 has next 4
        for (int screen = 1; screen <= 14; screen++) {
            DirectoryActivity directory = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
            // getNextStartedActivity consumes the intent, so each pass sees only what its own
            // screen started.
            Intent next = shadowOf(directory).getNextStartedActivity();
            // Worked through: the first ad shows on screen 5. Ad 301 has next 3, so 3+1 screens
            // later, on screen 9, ad 302 shows. Ad 302 has next 4, so 4+1 screens later, on screen
            // 14, ad 301 shows again.
            String ad = screen == 5 || screen == 14 ? first : screen == 9 ? second : null;
            if (ad == null) {
                assertNull("screen " + screen, next);
            } else {
                assertEquals("screen " + screen, WebActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(ad, next.getStringExtra("Url"));
            }
            if (screen == 5) {
                // Only the first ad screen is built, to check that WebActivity loads the ad's URL.
                WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
                assertEquals(ad, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
        JsonObject counts = server.data().getAsJsonObject("adtracker");
        // Each showing is reported to the server asynchronously: 301 was shown twice and 302 once.
        waitFor(() -> counts.has("301") && counts.get("301").getAsInt() == 2
                && counts.has("302") && counts.get("302").getAsInt() == 1);
    }

    @Test
    public void serverRefusalShowsItsMessageAndOkLeaves() throws Exception {
        // The settings are loaded first, then the school and student are overridden with a student
        // the server does not know, so its refusal text becomes the alert's message.
        Config.setInformation(RuntimeEnvironment.getApplication());
        Config.schoolId = SCHOOL;
        Config.studentId = "9999";
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals("Student 9999 is not registered with this school.", awaitAlert());
        clickAlert(true);
        // OK on an error alert closes the screen.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noServerShowsTheNoNetworkAlertAndOkLeaves() throws Exception {
        int closed;
        // A port is bound and then released, so it had no listener a moment ago, and the
        // connection is refused instead of answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // This overrides the address set by startServer for this test only, since stopServer
        // clears the property.
        System.setProperty("school.api", "http://127.0.0.1:" + closed + "/api/");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(gallery.getString(R.string.no_network_msg), awaitAlert());
        assertEquals(gallery.getString(R.string.no_network_title), alertText(R.id.textView_alert_title));
        clickAlert(true);
        assertTrue(gallery.isFinishing());
    }
}
