/*
 * Robolectric tests drive the work screens: the daily Classwork and Homework tabs with their date
 * paging, the Assignment tab's upload and download buttons, and the submit screen that picks a PDF
 * or a camera photo and sends it. Each test first stores a student through the base class, then
 * opens a screen and checks views, started intents, toasts and the submissions recorded in
 * server.data(). Helpers find a tab's fragment once its view exists, wait for a list to fill, lay
 * out its rows, and read the date header and the subject rows. startSubmit, choose and send then
 * step through the submit screen in the order it needs: open it, pick a file, send.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.activity.AssignmentSubmit;
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.VideoDetailActivity;
import com.galrarel.galrarel.activity.WorkActivity;
import com.galrarel.galrarel.activity.WorkImageActivity;
import com.galrarel.galrarel.fragment.AssignmentFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WorkTest extends AppTestBase {

    @Test
    public void dailyWorkShowsTodaysWorkStepsDaysAndOpensPictureAndVideo() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        WorkActivity work = openTile(0, WorkActivity.class);
        ViewPager pager = work.findViewById(R.id.viewpager);
        assertEquals("Classwork", pager.getAdapter().getPageTitle(0));
        assertEquals("Homework", pager.getAdapter().getPageTitle(1));
        assertEquals("Assignment", pager.getAdapter().getPageTitle(2));

        // The tab's root view is kept because the prev and next buttons and the empty-work layout
        // sit in the tab, outside the list.
        View classTab = fragment(work, 0).getView();
        ListView classwork = workList(classTab);
        ListView homework = workList(fragment(work, 1).getView());
        // day(0) uses the same dd/MM/yyyy form as the header row, so the two strings can be
        // compared directly.
        String today = day(0);
        // Row 0 of a work list is the date header, so entries start at row 1: row 1 is Science and
        // row 2 is English.
        assertEquals(today, date(classwork));
        assertEquals("Science|English|Mathematics", subjects(classwork));
        assertEquals("Mathematics|English", subjects(homework));

        // the picture opens the image screen; the heading's YouTube link opens the video screen
        row(classwork, 1).findViewById(R.id.imageview_work).performClick();
        Intent image = shadowOf(work).peekNextStartedActivity();
        // Only the file name at the end is checked, so the test does not depend on the rest of the
        // URL.
        assertTrue(image.getStringExtra("ImageUrl").endsWith("/work_flower.png"));
        WorkImageActivity imageScreen = startNext(work, WorkImageActivity.class);
        assertEquals("PARTS OF A FLOWER", imageScreen.getSupportActionBar().getTitle().toString());

        row(classwork, 2).findViewById(R.id.imageview_work).performClick();
        Intent video = shadowOf(work).peekNextStartedActivity();
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("youtubeid"));
        VideoDetailActivity videoScreen = startNext(work, VideoDetailActivity.class);
        assertEquals("Watch the recitation before practising at home.", text(videoScreen, R.id.textView_description));
        // started without extras, the video screen shows no text
        videoScreen = Robolectric.buildActivity(VideoDetailActivity.class).setup().get();
        assertEquals("", text(videoScreen, R.id.textView_description));

        // yesterday's only entry has id "0": no work; next comes back to today
        classTab.findViewById(R.id.button_prev).performClick();
        assertEquals(day(-1), date(classwork));
        assertTrue(shown(classTab.findViewById(R.id.lay_empty_work)));
        assertEquals("No Classwork!", ((TextView) classTab.findViewById(R.id.textView_no_work)).getText());
        // Only the header row is left, so subjects loops over nothing and returns "".
        assertEquals("", subjects(classwork));
        classTab.findViewById(R.id.button_next).performClick();
        assertEquals(today, date(classwork));
        assertFalse(shown(classTab.findViewById(R.id.lay_empty_work)));
        assertEquals("Science|English|Mathematics", subjects(classwork));
        // the server sends no day after today: tomorrow shows no work
        classTab.findViewById(R.id.button_next).performClick();
        assertEquals(day(1), date(classwork));
        assertTrue(shown(classTab.findViewById(R.id.lay_empty_work)));
        assertEquals("", subjects(classwork));
    }

    @Test
    public void assignmentTabUploadsOpenSubmitAndDownloadSavesTheFile() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        WorkActivity work = openTile(0, WorkActivity.class);
        ViewPager pager = work.findViewById(R.id.viewpager);
        // Selecting page 2 lets the pager create the Assignment fragment that fragment(work, 2)
        // then waits for.
        pager.setCurrentItem(2);
        AssignmentFragment tab = (AssignmentFragment) fragment(work, 2);
        ListView list = tab.getView().findViewById(R.id.listView_assignment);
        // The assignments arrive asynchronously, so the test waits until both rows are in the
        // adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Unlike the work lists, this list has no date header, so row 0 is the first assignment.
        assertEquals("Science", ((TextView) row(list, 0).findViewById(R.id.textView_subject)).getText());

        row(list, 1).findViewById(R.id.imageButton_upload_assignment).performClick();
        assertEquals("402", startNext(work, AssignmentSubmit.class).getIntent().getStringExtra("assignmentid"));

        // The expected file is named after row 0's subject and sits under the app name and
        // Config.fName in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(),
                work.getString(R.string.app_name) + "/" + Config.fName + "/Science.pdf");
        // without the storage permission it is asked for, and nothing is downloaded
        row(list, 0).findViewById(R.id.imageButton_download_assignment).performClick();
        // The request code and permissions the activity asked with are passed back unchanged in
        // the result below.
        ShadowActivity.PermissionsRequest asked = shadowOf(work).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertFalse(saved.exists());

        // the user allows it: the tab hears the answer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        work.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted, Now you can download file.", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.imageButton_download_assignment).performClick();
        byte[] expected = Files.readAllBytes(new File("stubs/server/files/assignment_science_vii.pdf").toPath());
        // Waiting for the full length as well as existence keeps the test from reading a file that
        // is still being written.
        waitFor(() -> saved.exists() && saved.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void submitPdfWithRemark() throws Exception {
        AssignmentSubmit submit = startSubmit("401");
        // Sending before any file is chosen must stop at a toast and send nothing.
        submit.findViewById(R.id.btn_update).performClick();
        assertEquals("Please select a file.", ShadowToast.getTextOfLatestToast());

        // without the storage permission it is asked for before the picker opens
        submit.findViewById(R.id.selectFile).performClick();
        assertEquals(112, shadowOf(submit).getLastRequestedPermission().requestCode);
        // Granted only now, so the click inside choose opens the picker instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent pick = choose(submit, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // the picker answers with a provider's content: Uri that has no data column
        File pdf = new File(submit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "my_answer.pdf");
        byte[] bytes = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes("UTF-8");
        Files.write(pdf.toPath(), bytes);
        Uri picked = FileProvider.getUriForFile(submit, "com.galrarel.galrarel.provider", pdf);
        // Robolectric matches pick to the request it was started with, so the screen gets that
        // request code back.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("my_answer.pdf", text(submit, R.id.selectedFile));

        ((EditText) submit.findViewById(R.id.editText_remark)).setText("Done in class");
        JsonObject sent = send(submit);
        assertEquals("401", sent.get("assignmentId").getAsString());
        assertEquals("my_answer.pdf", sent.get("fileName").getAsString());
        // The server recorded a path to the uploaded copy; equal bytes show the content was copied
        // whole.
        assertArrayEquals(bytes, Files.readAllBytes(new File(sent.get("path").getAsString()).toPath()));
        assertEquals("Done in class", sent.get("remark").getAsString());
    }

    @Test
    public void submitPhotoSendsTheCroppedCompressedJpeg() throws Exception {
        AssignmentSubmit submit = startSubmit("402");
        // Both permissions are granted up front, so choosing Camera starts the capture intent at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent capture = choose(submit, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galrarel.galrarel.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/image.png"));
        // the camera writes the photo where it was told to
        File photo = new File(submit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With EXTRA_OUTPUT set the camera returns no data, so the screen has to read the photo
        // from the file it named.
        shadowOf(submit).receiveResult(capture, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(submit).getNextStartedActivityForResult();
        // 203 is CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, the code the cropper is started with.
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Running the crop screen through setup makes it finish with its result code and intent,
        // which are fed back to the submit screen next.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        shadowOf(submit).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), cropped);
        assertEquals(new File(cropped.getData().getPath()).getName(), text(submit, R.id.selectedFile));

        JsonObject sent = send(submit);
        assertTrue(sent.get("fileName").getAsString().endsWith(".jpg"));
        byte[] uploaded = Files.readAllBytes(new File(sent.get("path").getAsString()).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG photo was re-encoded as JPEG
        // before upload.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
    }

    /**
     * Offsets count days from now, and Calendar.add rolls over month and year, so -1 on the first
     * of a month gives the last day of the month before.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    /**
     * The adapter may hand back a fragment whose view does not exist yet, so waitFor asks again
     * until the view is there; the one-element array carries the fragment out of the lambda.
     */
    private static Fragment fragment(WorkActivity work, int position) throws Exception {
        ViewPager pager = work.findViewById(R.id.viewpager);
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            found[0] = (Fragment) pager.getAdapter().instantiateItem(pager, position);
            return found[0].getView() != null;
        });
        return found[0];
    }

    /** The list of a work tab, once its entries have arrived. */
    private static ListView workList(View tab) throws Exception {
        ListView list = tab.findViewById(R.id.listView_assignment);
        waitFor(() -> shown(list) && list.getAdapter().getCount() > 1);
        return list;
    }

    /** The list's row at position, laid out. */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The date in the list's header. */
    private static String date(ListView list) {
        shadowOf(list).populateItems();
        return ((TextView) row(list, 0).findViewById(R.id.textView_date)).getText().toString();
    }

    /** The subjects of the list's rows (after the date header), '|'-joined. */
    private static String subjects(ListView list) {
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < list.getChildCount(); i++) {
            out.append(i > 1 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.textView_subject)).getText());
        }
        return out.toString();
    }

    /** Opens the student (as the app does before any screen), then AssignmentSubmit as the Assignment tab does. */
    private AssignmentSubmit startSubmit(String assignmentId) throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        openStudent(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssignmentSubmit.class);
        intent.putExtra("assignmentid", assignmentId);
        return Robolectric.buildActivity(AssignmentSubmit.class, intent).setup().get();
    }

    /** Opens the picker dialog, taps its item (0 Camera, 1 File) and returns the intent started for a result. */
    private static Intent choose(AssignmentSubmit submit, int item) {
        submit.findViewById(R.id.selectFile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        shadowOf(items).populateItems();
        shadowOf(items).performItemClick(item);
        return shadowOf(submit).getNextStartedActivityForResult().intent;
    }

    /** Taps send, waits for the success message and returns the submission the server stored. */
    private JsonObject send(AssignmentSubmit submit) throws Exception {
        submit.findViewById(R.id.btn_update).performClick();
        assertEquals("Assignment submitted successfully.", awaitAlert());
        JsonArray submissions = server.data().getAsJsonArray("submissions");
        assertEquals(1, submissions.size());
        return submissions.get(0).getAsJsonObject();
    }
}
