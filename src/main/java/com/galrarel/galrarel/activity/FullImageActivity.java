/*
 * Shows a swipeable, full-screen pager of images taken from a JSON array string passed in the
 * launching intent, keeps a title and an "n of total" counter in step with the visible page, and
 * saves the current image to external storage. A tap on the download icon builds a file name and,
 * once write permission is held, calls showProgress and then starts a background thread running
 * downloadFile. downloadFile streams the image to disk and posts percentages to the progress
 * dialog through runOnUiThread, while the dialog's Cancel button clears the shared running flag to
 * stop the loop. Failures go through showError, which also relies on mProgressDialog, so
 * showProgress must run before any download starts.
 */
package com.galrarel.galrarel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FullImageActivity extends AppCompatActivity {
    private static final String TAG = "FullImageActivity";

    TextView textView_title;
    TextView textView_count;
    ImageView imageView_download;
    JSONArray jsonArray = new JSONArray();
    ProgressDialog mProgressDialog;
    /**
     * Volatile because it is written on the UI thread (showProgress sets it, Cancel clears it) and
     * read by the download thread on every chunk.
     */
    private volatile boolean running = false;
    /**
     * Download percentage from 0 to 100, written by the download thread and read by runnables
     * posted to the UI thread.
     */
    int downloadedSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        textView_title = (TextView)findViewById(R.id.textView_title);
        textView_count = (TextView)findViewById(R.id.textView_count);
        imageView_download = (ImageView)findViewById(R.id.imageView_close);
        AdsClass.saveAdCount(this);
        if("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        Intent intent = getIntent();
        // If the "Array" extra fails to parse, jsonArray stays empty, so the pager gets no pages
        // and the title and counter are left unset.
        String arrayString = intent.getExtras().getString("Array");
       int position = intent.getExtras().getInt("imagePosition");
        try {
            jsonArray = new JSONArray(arrayString);

        } catch( JSONException e) {
            e.printStackTrace();
        }

        Config.setGAScreenName(FullImageActivity.this,"FullImage",false);

        // The length check keeps an out-of-range start position from being looked up; any other
        // JSON error is ignored.
        if(jsonArray.length() > position) {
            try {
                textView_title.setText(jsonArray.getJSONObject(position).optString("title"));
                // The 0-based position becomes 1-based for display, so position 2 in a 5-item
                // array shows "3 of 5".
                textView_count.setText((position+1)+" of "+jsonArray.length());
            }catch (Exception e) {}
        }

        // Instantiate a ViewPager and a PagerAdapter.
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(FullImageActivity.this, jsonArray);
        mViewPager.setAdapter(customPagerAdapter);
        mViewPager.setCurrentItem(position);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try{
                    String title = jsonArray.getJSONObject(position).optString("title");
                    if(title.length() > 0) {
                        textView_title.setVisibility(View.VISIBLE);
                        textView_title.setText(title);
                    }
                    textView_count.setText((position+1)+ " of "+jsonArray.length());
                }catch (Exception e) {}

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imageView_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Config.setGAEvent(FullImageActivity.this,"Gallery FullImage","Download FullImage",Config.studentId);

                    // The current pager index selects the item, so the saved image is the one
                    // being viewed.
                    String title = jsonArray.getJSONObject(mViewPager.getCurrentItem()).optString("title");
                    final String imageUrl = jsonArray.getJSONObject(mViewPager.getCurrentItem()).getString("image");
                    // An item with no title gets the current time in milliseconds as its name, so
                    // the file name is never empty.
                    if(title.length() == 0){
                        title = title+new Date().getTime();
                    }
                    // Colons are dropped and spaces become underscores, e.g. "Sports Day: 2"
                    // becomes "Sports_Day_2".
                    title = title.replace(":","").replace(" ","_");

                    final String fileName = title;
                    // From API 23 the permission is checked at run time. When it is missing, the
                    // request is made and no download starts, so the user has to tap again after
                    // granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(FullImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(FullImageActivity.this, "Write External Storage permission allows us to download file. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(FullImageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            // showProgress sets running to true and creates the dialog before the
                            // thread starts, because the download loop reads both.
                            showProgress(fileName);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadFile(fileName, imageUrl);
                                }
                            }).start();
                        }
                    } else {
                        showProgress(fileName);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadFile(fileName, imageUrl);
                            }
                        }).start();
                    }
                }catch (Exception e) {}


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns only the file extension taken from the URL, not a MIME type. A URL whose last path
     * segment has no extension falls back to "jpg", so "…/photo.png" gives "png" and "…/photo"
     * gives "jpg".
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty())
            extension = "jpg";
        return extension;
    }

    /**
     * Runs on a worker thread. Files go under a folder named for the app and Config.fName on
     * external storage, with the name built from the title and the URL's extension.
     */
    void downloadFile(final String title, String imageUrl) {

        try {
            String PATH = Environment.getExternalStorageDirectory()  + "/"+getString(R.string.app_name)+"/"+Config.fName;
            File folder = new File(PATH);
            if (!folder.exists()) {
                // The folder is created on first use; if it cannot be created, the download stops
                // with an error.
                if(!folder.mkdirs()){
                    showError("Download Failed", "Problem creating folder");
                    return;
                }
            }

            String extension = getMimeType(imageUrl);

            File outputFile = new File(folder, title + "." + extension);
            // The output file must resolve to a path inside the folder. A title such as "../x"
            // resolves outside it, so the download is refused.
            if (!outputFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                showError("Download Failed", "Please try again later.");
                return;
            }

            URL url = new URL(imageUrl);
            // This connection is used only to read the content length, which is -1 when the server
            // does not send one. The bytes themselves come from a second stream opened with
            // url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);

            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(outputFile);
            byte data[] = new byte[1024];
            int total = 0;
            int count;
            // running is checked before each 1024-byte read, so a cancel takes effect within one
            // chunk.
            while ((running) && ((count = input.read(data)) != -1)) {
                total += count;
                // publishing the progress, when the server gives the length....
                if (fileLength > 0)
                    downloadedSize = total * 100 / fileLength;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.setProgress(downloadedSize);
                    }
                });
                output.write(data, 0, count);
            }


            // A cancelled download leaves a partial file, which is deleted. A completed one is
            // announced to the media scanner so it shows up in gallery apps: a single-file scan on
            // KitKat and later, a mount broadcast for the whole storage root before that.
            if (!running) {
                // deleting the currupted file
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(outputFile);
                scanIntent.setData(contentUri);
                sendBroadcast(scanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            output.flush();
            output.close();
            input.close();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from dismissing the dialog is ignored.
                        mProgressDialog.dismiss();
                    }
                    catch (Exception e) {}
                }
            });


        } catch ( MalformedURLException murle) {
            // Bad URLs, I/O failures and any other exception all end with the same generic message
            // through showError.
            showError("Download Failed", "Please try again later.");
            murle.printStackTrace();
        } catch ( IOException ioe) {
            showError("Download Failed", "Please try again later.");
            ioe.printStackTrace();
        } catch ( Exception e) {
            showError("Download Failed", "Please try again later.");
        }


    }

    void showError(final String title, final String err){
        // Posted to the UI thread because downloadFile calls this from the worker thread. The
        // progress dialog is dismissed before the alert appears, and the alert's button releases
        // the alert helper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
                alertBoxUtil.confirmationAlert(FullImageActivity.this, title, err, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertBoxUtil.release();
                    }
                });
            }
        });
    }

    // show download progress dialog
    void showProgress(String title) {
        // Resets the flag on every new download, since an earlier Cancel may have left it false.
        running = true;
        mProgressDialog = new ProgressDialog(FullImageActivity.this);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage("Downloading, Please Wait!");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag is what stops downloadFile's loop and triggers deletion of the
                // partial file.
                running = false;
                mProgressDialog.cancel();
            }
        });
        // A maximum of 100 matches the 0–100 percentage computed in downloadFile.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one used by the download click, is handled. The result only
        // shows a toast and does not restart the download.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(FullImageActivity.this, "Permission Granted, Now you can download file.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FullImageActivity.this, "Permission Denied, You cannot download file.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
