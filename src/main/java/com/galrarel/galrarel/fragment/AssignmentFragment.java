/*
 * Shows the student's assignments in a list fetched from the AppAssignment endpoint, with a
 * download button and an upload button on each row. onCreateView sets up the ad banners and the
 * adapter, then requests data only while assignmentArray is still empty; the Volley response
 * replaces the array and refreshes the adapter. The download button opens a progress dialog on the
 * UI thread, then streams the file on a worker thread into external storage and posts progress
 * back through runOnUiThread. The volatile running flag lets the dialog's Cancel button stop that
 * loop. The upload button opens AssignmentSubmit for the row's id.
 */
package com.galrarel.galrarel.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.activity.AssignmentSubmit;
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.CreateRequestClass;
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {

    ListView _listView_assignment;
    /**
     * Starts empty and is replaced whole by the server's data array in onResponse on the main
     * thread; the adapter reads it on every call, so notifyDataSetChanged must follow each
     * replacement.
     */
    JSONArray assignmentArray = new JSONArray();
    EfficientAdapter customAdapter;
    ProgressBar progressBar;
    ProgressDialog mProgressDialog;

    /**
     * Set true by showProgress and false by the dialog's Cancel button; volatile so the download
     * thread sees the change between chunk reads.
     */
    private volatile boolean running = false;
    private static final String TAG = "AssignmentActivity";

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    RelativeLayout banner_container;
    /**
     * Last percent (0 to 100) written by the download thread and read by the UI runnables it
     * posts; it is never reset, so a new download starts from the previous value.
     */
    int downloadedSize = 0;
    private AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_assignment, container, false);
        Config.setGAScreenName(getActivity(), "Assignment", false);
        _listView_assignment = (ListView) rootView.findViewById(R.id.listView_assignment);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if ("".equals(Config.mode)) {
            Config.setInformation(getActivity().getApplicationContext());
        }

        banner_container = (RelativeLayout) rootView.findViewById(R.id.banner_container);
        // The adView field holds the Facebook banner destroyed in onDestroy.
        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adview);
        // With banners off, the AdMob view is hidden and no Facebook banner is requested;
        // otherwise both load and an analytics event records the Facebook request.
        if (Config.isbanner == false) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if(getActivity()!=null)
                loadFBBannerAd(getActivity());
            Config.setGAEvent(getActivity(),"AdFB","Banner-AssignmentFragment","Request");
        }
        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);

        // A view recreated while this fragment instance survives keeps the loaded array, so only
        // the spinner is hidden and no second request is sent.
        if (assignmentArray.length() == 0) {
            getAssignmentData(getActivity());
        } else
            progressBar.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Shows the spinner and posts request code 150 with the student id. A reply code of 0 shows
     * the server's message in an alert, any other code swaps in the data array, and a JSON error
     * shows the generic server-error alert.
     */
    private void getAssignmentData(final Context activityContext) {

        progressBar.setVisibility(View.VISIBLE);
        String urlJsonObj = Config.GetUrl() + "AppAssignment";
        Map<String, String> jsonValues = CreateRequestClass.CreateRequest("150", Config.studentId);
        final AlertBoxUtil alertBoxUtil=new AlertBoxUtil();
        JSONObject jsonObj = new JSONObject(jsonValues);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jsonObj, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                progressBar.setVisibility(View.GONE);
                try {
                    int result = response.getInt("code");
                    // Any code other than 0 is taken as success and must carry a "data" array;
                    // without one, getJSONArray throws and the catch shows the server-error alert.
                    if (result == 0) {

                        if (getActivity() != null) {
                            alertBoxUtil.confirmationAlert(activityContext, "", response.getString("message"), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertBoxUtil.release();
                                }
                            });
                        }
                    } else {
                        Config.setGAEvent(activityContext, "Assignment", "Get Assignment", Config.studentId);
                        assignmentArray = response.getJSONArray("data");
                        customAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                    if (getActivity() != null) {
                        alertBoxUtil.confirmationAlert(activityContext, "", getResources().getString(R.string.server_error), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                alertBoxUtil.release();
                            }
                        });
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // UI work happens only while the fragment is attached; after detaching, the
                // failure is dropped and the spinner is left untouched.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    Config.showJsonError(activityContext, error, true);
                }
            }
        });

        // Adding request to request queue
        req.setTag(TAG);
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);


    }

    /**
     * Row views cached in each row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textview_subject;
        TextView textview_date;
        ImageButton imageButton_download_assignment;
        ImageButton imageButton_upload_assignment;
    }

    /**
     * The row count is the length of whatever assignmentArray holds at that moment; items and ids
     * are just the position.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return assignmentArray.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view without a holder tag is inflated afresh rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_assignment, null);
                holder = new ViewHolder();

                holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
                holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);
                holder.imageButton_download_assignment = (ImageButton) convertView.findViewById(R.id.imageButton_download_assignment);
                holder.imageButton_upload_assignment = (ImageButton) convertView.findViewById(R.id.imageButton_upload_assignment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Missing fields show as empty text through optString; the same two listener instances
            // serve every row and work out their row when clicked.
            try {
                holder.textview_subject.setText(assignmentArray.getJSONObject(position).optString("subject"));
                holder.textview_date.setText(assignmentArray.getJSONObject(position).optString("heading"));
                holder.imageButton_download_assignment.setOnClickListener(mOnClickListener);
                holder.imageButton_upload_assignment.setOnClickListener(uploadClickListener);
            } catch (Exception e) {
            }
            return convertView;
        }
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                // Only counts the click toward the ad rotation; the no-argument overload never
                // checks the threshold, so no ad opens from here.
                AdsClass.saveAdCount();
                // The listeners hold no position, so the row is resolved from the button's parent
                // view at click time.
                int position = _listView_assignment.getPositionForView((View) v.getParent());

                try {
                    final String fileUrl = assignmentArray.getJSONObject(position).getString("file");
                    // Colons are removed and spaces become underscores, e.g. "Math: Unit 1"
                    // becomes "Math_Unit_1".
                    final String fileName = assignmentArray.getJSONObject(position).getString("subject").replace(":", "").replace(" ", "_");

                    // From Android 6.0 the storage permission is checked first. When it is
                    // missing, the request is made and nothing downloads, so the user must tap
                    // again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getActivity(), "Write External Storage permission allows us to download file. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            // The dialog is created here on the UI thread before the worker
                            // starts, because downloadFile posts progress to it and dismisses it.
                            showProgress(fileName);
                            new Thread(new Runnable() {
                                public void run() {
                                    downloadFile(fileName, fileUrl);
                                }
                            }).start();
                        }
                    } else {
                        showProgress(fileName);
                        new Thread(new Runnable() {
                            public void run() {
                                downloadFile(fileName, fileUrl);
                            }
                        }).start();
                    }

                } catch (Exception e) {
                }
            }
        };

        private View.OnClickListener uploadClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int position = _listView_assignment.getPositionForView((View) v.getParent());

                try {
                    // The row's id travels to AssignmentSubmit as the "assignmentid" extra.
                    String assignment_id = assignmentArray.getJSONObject(position).getString("id");
                    Intent intent = new Intent(getActivity().getApplicationContext(), AssignmentSubmit.class);
                    intent.putExtra("assignmentid", assignment_id);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public String getMimeType(String url) {
        // Returns the file extension without the dot, not a MIME type, e.g. "pdf" for
        // ".../notes.pdf"; "jpg" is used when the result is null or empty.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return "jpg";
        }
        return extension;
    }

    /**
     * Runs on the worker thread. It builds external storage/app
     * name/Config.fName/fileName.extension, streams the URL in 1 KB chunks while running stays
     * true, and dismisses the dialog at the end; every failure goes through showError.
     */
    void downloadFile(String fileName, String fileUrl) {
        //Create folder
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name) + "/" + Config.fName);
            if (!folder.exists())
                if (!folder.mkdirs()) {
                    showError("Download Failed", "Problem creating folder");
                    return;
                }


            String extension = getMimeType(fileUrl);

            File outputFile = new File(folder, fileName + "." + extension);
            // Stops before any network access when the canonical path leaves the folder, e.g. a
            // subject containing "../", which the name cleanup above leaves intact.
            if (!outputFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                showError("Download Failed", "Please try again later.");
                return;
            }

            URL url = new URL(fileUrl);
            // This connection is used only to read the content length; the bytes come from a
            // second stream opened by url.openStream below.
            URLConnection conn = url.openConnection();
            conn.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = conn.getContentLength();
            // getContentLength gives -1 when the server sends no length; in that case
            // downloadedSize is never updated and the bar keeps its old value.
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lengthOfFile);
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(outputFile);

            byte byteData[] = new byte[1024];

            long total = 0;
            int count;
            while (running && (count = input.read(byteData)) != -1) {
                // Example: 51,200 of 204,800 bytes gives 51200*100/204800 = 25. total is a long,
                // so the multiplication does not overflow for large files.
                total += count;
                // publishing the progress, when the server gives the length....
                if (lengthOfFile > 0)
                    downloadedSize = (int) (total * 100 / lengthOfFile);

                // One runnable is posted per chunk; each one reads the shared field when it runs,
                // so it may show a later percent than when it was posted.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressDialog.setProgress(downloadedSize);
                    }
                });

                output.write(byteData, 0, count);
            }

            // After Cancel the partial file is deleted; the streams are still flushed and closed
            // below.
            if (!running) {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // Reached after both finished and cancelled runs; on Cancel, the button has already
            // closed the dialog.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                }
            });

        } catch (MalformedURLException e) {
            showError("Download Failed", "Please try again later.");
            e.printStackTrace();
        } catch (IOException e) {
            showError("Download Failed", "Please try again later.");
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception also ends here, e.g. getActivity or getString failing after the
            // fragment detached; showError then does nothing without an activity.
            showError("Download Failed", "Please try again later.");
        }

    }

    /**
     * Hops to the UI thread because downloadFile calls it from the worker; it closes the progress
     * dialog before showing the alert.
     */
    void showError(final String title, final String err) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                    final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
                    alertBoxUtil.confirmationAlert(getActivity(), title, err, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertBoxUtil.release();
                        }
                    });
                }
            });
        }
    }

    /**
     * Must run on the UI thread before the worker starts; it arms running and replaces
     * mProgressDialog, which the worker and showError use afterwards.
     */
    void showProgress(String title) {
        running = true;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage("Downloading, Please Wait!");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                running = false;
                mProgressDialog.cancel();
            }
        });
        // A maximum of 100 matches the percentages computed in downloadFile.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one the download button uses, is handled; a grant just shows a
        // toast, so the download starts on the next tap.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission Granted, Now you can download file.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied, You cannot download file.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Creates a 50-high Facebook banner with the placement id from resources, adds it to
     * banner_container and loads it; the listener callbacks take no action.
     */
    public void loadFBBannerAd(Context context) {

        // The banner of an earlier view of this fragment is released before it is replaced.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context, getActivity().getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };


        adView.setAdListener(adListener);

        adView.loadAd();
    }
    @Override
    public void onDestroy() {
        // Releases the Facebook banner and clears the field, so a later loadFBBannerAd does not
        // destroy the same banner again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }
}
