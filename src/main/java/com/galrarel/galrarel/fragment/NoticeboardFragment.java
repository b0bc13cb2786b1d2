/*
 * Shows a server-fetched list of notices, with the kind chosen by the "pos" argument: 0 gives
 * circulars, 1 gives news. getNewsData posts a request and replaces adapterArray, which the
 * adapter, the row tap handler, openActivity and the download listener all read by position.
 * Tapping a circular row may first show an interstitial ad. In that case the detail screen opens
 * later from the ad's close or dismiss callback, which reads the position saved in selectedPos.
 * The download icon starts a background thread that streams the file to external storage behind a
 * progress dialog; its Cancel button stops the loop through the shared volatile flag running.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.CreateRequestClass;
import com.galrarel.galrarel.activity.NoticeBoardDetailActivity;
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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

public class NoticeboardFragment extends Fragment {

    /**
     * Caches a row's views in the row's tag, so getView looks them up once per inflated row and
     * not on each reuse.
     */
    static class ViewHolder {
        TextView textView_count;
        TextView textview_subject;
        TextView textview_date;
        ImageView imageButton_download_assignment;
    }

    /**
     * Kept in a field because the detail screen may open later, from an ad callback, which has no
     * other way to know which row was tapped.
     */
    int selectedPos;
    InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAdFB;
    ListView _listView_assignment;
    /**
     * Starts empty and is replaced as a whole by each successful response. getCount reads its
     * length on each call, so the list always reflects the current array.
     */
    JSONArray adapterArray = new JSONArray();
    private static final String TAG = "DailyWorkActivity";
    ProgressBar progressBar;
    private final String TAG1 = "InterstitialAdActivity";
    //Banner
    private AdView adView;
    RelativeLayout banner_container;
    /**
     * Read from the "pos" argument. Only the value 0 turns on row taps and download icons.
     */
    int type;
    EfficientAdapter customAdapter;

    public NoticeboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_daily_work, container, false);
        // The fragment must be created with an arguments bundle. A missing "pos" key reads as 0,
        // which is the circular list.
        type = getArguments().getInt("pos");

        Config.setGAScreenName(getActivity(), "Noticeboard",false);

        // The Facebook interstitial is requested while the view is built, so it may already be
        // loaded by the time a row is tapped.
        loadInterstitialFB(getActivity());

        banner_container = (RelativeLayout) view.findViewById(R.id.banner_container);

        _listView_assignment = (ListView) view.findViewById(R.id.listView_assignment);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The AdMob view is only hidden or left as is. The field adView holds the Facebook
        // banner, which is created in loadFBBannerAd.
        final com.google.android.gms.ads.AdView mAdView = view.findViewById(R.id.adview);
        if (!Config.isbanner)
            mAdView.setVisibility(View.GONE);
        else {
            loadFBBannerAd(getActivity());
            // The event is logged as a request, whether or not the banner later loads.
            Config.setGAEvent(getActivity(),"AdFB", "Banner-AssignmentFragment", "Request");
        }

        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);

        // "80" is used for type 0 and for any type other than 1; "90" is used only for type 1.
        String serviceId = "80";
        if (type == 0)
            serviceId = "80";
        else if (type == 1)
            serviceId = "90";

        // adapterArray is a field, so it outlives a recreated view on the same fragment instance.
        // Data is fetched only when nothing is held yet; otherwise the spinner is hidden and the
        // kept rows show at once.
        if (adapterArray.length() == 0)
            getNewsData(getActivity(), type, serviceId);
        else
            progressBar.setVisibility(View.GONE);

        _listView_assignment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Only circular rows respond to taps; a tap on a news row does nothing.
                if (type == 0){
                    selectedPos =  position;
                    // An ad is shown only when it is loaded, Config.intads is not -1 and
                    // Config.AdMobEventCount has reached intads. For example, with intads 3 and a
                    // count of 3 the ad shows and the count resets to 0. AdMob is tried first and
                    // Facebook second. When an ad shows, the detail screen opens from the ad's
                    // close callback instead of here.
                    if (interstitialAd != null && interstitialAd.isLoaded() && Config.intads!=-1 && Config.AdMobEventCount >= Config.intads) {
                        interstitialAd.show();
                        Config.AdMobEventCount = 0;
                    } else if(interstitialAdFB!=null && interstitialAdFB.isAdLoaded() && Config.intads!=-1 && Config.AdMobEventCount >= Config.intads){
                        interstitialAdFB.show();
                        Config.AdMobEventCount = 0;
                    }else{
                        openActivity(selectedPos);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Opens the detail screen only when the row's "file" is non-empty. It passes the heading
     * upper-cased as "Title" and the file as "Url". A missing key or an out-of-range position
     * throws, the catch swallows it, and nothing opens.
     */
    private void openActivity(int position) {
        try {
            String file = adapterArray.getJSONObject(position).getString("file");

            if (file.length() > 0) {
                Intent intent = new Intent(getActivity(), NoticeBoardDetailActivity.class);
                intent.putExtra("Title", adapterArray.getJSONObject(position).getString("heading").toUpperCase());
                intent.putExtra("Url", file);
                startActivity(intent);
                Config.setGAEvent(getActivity(), "Noticeboard", "Click Noticeboard Detail", Config.studentId);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Shows the spinner and hides the list until the reply arrives, then posts the parameters as
     * JSON. The reply either shows the server's message or swaps in new rows.
     */
    private void getNewsData(final Context context, int type, String serviceId) {

        progressBar.setVisibility(View.VISIBLE);
        _listView_assignment.setVisibility(View.GONE);

        String url = Config.GetUrl();
        // "AppCircular" is used for type 0 and for any unknown type; "AppNews" is used only for
        // type 1. Each branch logs its own event.
        if (type == 0) {
            url += "AppCircular";
            Config.setGAEvent(context, "Noticeboard", "Get Circular", Config.studentId);
        } else if (type == 1) {
            url += "AppNews";
            Config.setGAEvent(context, "Noticeboard", "Get News", Config.studentId);
        } else {
            url += "AppCircular";
            Config.setGAEvent(context, "Noticeboard", "Get Circular", Config.studentId);
        }

        // The body is the map from CreateRequestClass plus "schoolid", turned into a JSONObject.
        Map<String, String> params = CreateRequestClass.CreateRequest(serviceId, Config.studentId);
        params.put("schoolid", Config.schoolId);
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,  new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A "code" of 0 is treated as failure: the server's "message" is shown
                            // and the list stays hidden. Any other code reads "data" as the new
                            // rows.
                            if (response.getInt("code") == 0) {

                                // The alert is shown only while the fragment is attached; once it
                                // is detached, the message is dropped.
                                if (getActivity() != null)
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertBoxUtil.release();
                                        }
                                    });

                            } else {
                                _listView_assignment.setVisibility(View.VISIBLE);
                                // The array is replaced, not appended to. notifyDataSetChanged
                                // makes the list call getCount and getView again, and both read
                                // the new array.
                                adapterArray = response.getJSONArray("data");
                                customAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getActivity() != null)
                                alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertBoxUtil.release();
                                    }
                                });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                // When the fragment is detached, the error is ignored and the views are not
                // touched.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    Config.showJsonError(context, err, true);
                }
            }
        });

        // The tag lets the Volley queue cancel requests from this screen by TAG.
        req.setTag(TAG);
        // Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // getActivity() must be non-null here, so the request has to be made while the fragment is
        // attached.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
    }


    /**
     * Reads adapterArray directly on each call and keeps no copy of the data. getItem and
     * getItemId both return the position itself.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return adapterArray.length();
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
            // A recycled row without a tag is inflated again, so any row that reaches the else
            // branch is known to carry a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_notice_board, null);
                holder = new ViewHolder();
                holder.textView_count = (TextView) convertView.findViewById(R.id.textView_count);
                holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
                holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);
                holder.imageButton_download_assignment = (ImageView) convertView.findViewById(R.id.imageButton_download_assignment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Each row sets the icon's visibility explicitly, because a recycled row keeps
                // whatever state its previous item left. The icon shows only for type 0 rows with
                // a non-empty "file".
                if (type == 0) {
                    String file = adapterArray.getJSONObject(position).optString("file");

                    if (file.length() > 0) {
                        holder.imageButton_download_assignment.setVisibility(View.VISIBLE);

                        // One shared listener serves every row; it finds the row from the clicked
                        // view's parent, not from this position.
                        holder.imageButton_download_assignment.setOnClickListener(mOnClickListener);
                    } else {
                        holder.imageButton_download_assignment.setVisibility(View.GONE);
                    }
                } else {
                    holder.imageButton_download_assignment.setVisibility(View.GONE);
                }

                // The count is 1-based, so position 0 shows "1". optString returns "" for a
                // missing key, so such rows show blank text instead of throwing.
                holder.textView_count.setText("" + (position + 1));
                holder.textview_subject.setText(adapterArray.getJSONObject(position).optString("heading"));
                holder.textview_date.setText(adapterArray.getJSONObject(position).optString("description"));
            } catch (Exception e) {
            }


            return convertView;
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The icon's direct parent must be a view the list can place. Its position then
            // indexes adapterArray.
            int pos = _listView_assignment.getPositionForView((View) (v.getParent()));
            try {
                final String file = adapterArray.getJSONObject(pos).getString("file");
                // Removes colons and turns spaces into underscores; for example "Exam: Term 1"
                // becomes "Exam_Term_1".
                final String fileName = adapterArray.getJSONObject(pos).getString("heading").replace(":", "").replace(" ", "_");

                // On API 23 and up, write permission is checked at run time. When it is missing,
                // both storage permissions are requested with code 1 and this tap downloads
                // nothing; the user must tap again after granting. Below 23, the download starts
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marshmallow+
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Write External Storage permission allows us to download file. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        // showProgress runs on the UI thread first, so mProgressDialog exists and
                        // running is true before the worker thread reads them.
                        showProgress(fileName);
                        // Network and file work block, so they run on a new thread. UI updates are
                        // posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadFile(fileName, file);
                            }
                        }).start();
                    }
                } else {
                    showProgress(fileName);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile(fileName, file);
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * This returns the URL's extension, not a MIME type: "pdf" for ".../notice.pdf". "pdf" is used
     * when the lookup finds none.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return "pdf";
        }
        return extension;
    }

    /**
     * The dialog is shared by the UI and the download thread. running is volatile, so the Cancel
     * button's write is seen by the loop. downloadedSize holds the last percent posted.
     */
    ProgressDialog mProgressDialog;
    private volatile boolean running = false;
    int downloadedSize = 0;

    /**
     * Runs off the UI thread. It saves to <external
     * storage>/<app_name>/<Config.fName>/<fileName>.<extension>, creating the folders when they
     * are absent.
     */
    void downloadFile(String fileName, String fileUrl) {

        try {
            File rootFile = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name) + "/" + Config.fName);

            if (!rootFile.exists()) {
                if (!rootFile.mkdirs()) {
                    showError("Download Failed", "Problem creating folder");
                    return;
                }
            }
            String extension = getMimeType(fileUrl);

            File outFile = new File(rootFile, fileName + "." + extension);
            // Resolves both paths and rejects any name that lands outside rootFile, such as a
            // heading holding "../" segments. In that case it shows the generic failure and writes
            // nothing.
            if (!outFile.getCanonicalPath().startsWith(rootFile.getCanonicalPath() + File.separator)) {
                showError("Download Failed", "Please try again later.");
                return;
            }

            URL url = new URL(fileUrl);
            /*create the new connection*/

            URLConnection urlConnection = url.openConnection();

            // This connection only supplies the content length; the bytes come from
            // url.openStream, which opens a second connection. getContentLength gives -1 when the
            // size is unknown, and then the percent is not updated.
            urlConnection.connect();

            /*bind the file size*/

            final int fileSize = urlConnection.getContentLength();

            Log.d("ANDRO_ASYNC", "Lenght of file: " + fileSize); /*make a new input stream*/

            InputStream inputStream = new BufferedInputStream(url.openStream());

            /* make a new file*/

            OutputStream outputStream = new FileOutputStream(outFile);

            byte[] data = new byte[1024];
            int total = 0;

            // Each pass reads up to 1024 bytes and posts a progress update before writing them.
            // The loop ends at end of stream (-1), or once Cancel has cleared running.
            while (running) {
                int count = inputStream.read(data);
                if (count != -1) {
                    total += count;
                    // Whole percent for the 0–100 dialog range, when the server gives the size;
                    // e.g. 512000 of 1024000 bytes gives 50.
                    if (fileSize > 0)
                        downloadedSize = (total * 100 / fileSize);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setProgress(downloadedSize);
                        }
                    });
                    outputStream.write(data, 0, count);
                } else {
                    break;
                }
            }

            // When running is false the download was cancelled, so the partial file is deleted.
            // After a normal end running is still true and the file is kept.
            if (!running) {
                if (outFile.exists()) {
                    outFile.delete();
                }
            }

            outputStream.flush();

            /*close the output stream when complete */

            outputStream.close();

            inputStream.close();

            // The dialog is dismissed on the UI thread once the streams are closed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });

        } catch (final MalformedURLException e) {
            // Every failure shows the same generic message; showError also dismisses the progress
            // dialog.
            showError("Download Failed", "Please try again later.");
            e.printStackTrace();
        } catch (final IOException e) {
            showError("Download Failed", "Please try again later.");
            e.printStackTrace();
        } catch (final Exception e) {
            showError("Download Failed", "Please try again later.");
        }
    }

    /**
     * Posts to the UI thread, and only while the fragment is attached. It dismisses
     * mProgressDialog first, so that dialog must already exist, as it does after showProgress.
     */
    void showError(final String title, final String err) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
                    alertBoxUtil.confirmationAlert(getActivity(), title, err, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertBoxUtil.release();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets running to true before the worker starts. Cancel sets it to false, which the loop
     * checks between reads, so the thread stops after the current read returns. The 0–100 range
     * matches the percent that downloadFile computes.
     */
    void showProgress(String title) {
        AdsClass.saveAdCount();
        running = true;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage("Downloading, Please Wait!");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        running = false;
                        mProgressDialog.cancel();
                    }
                });
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }


    /**
     * Code 1 matches the request made in the click listener. Only the first result, the write
     * permission, is checked, and the download is not restarted from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission Granted, Now you can download file.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Permission Denied, You cannot download file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates and requests an AdMob interstitial only when none is held. On close, it opens the
     * detail for selectedPos, drops the ad and requests a new one. On a failed load, it requests
     * the Facebook interstitial instead.
     */
    public void loadInterstitial(final Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.AD_UNIT_ID_Interstitial));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (getActivity() != null)
                        Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdClosed");
                    openActivity(selectedPos);
                    interstitialAd = null;
                    // The field is nulled first because loadInterstitial returns at once while it
                    // is set.
                    loadInterstitial(context);

                }

                /**
                 * Called when an ad request failed.
                 */
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (getActivity() != null)
                        Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdFailedToLoad");
                    loadInterstitialFB(context);
                }

                /**
                 * Called when an impression is recorded for an ad.
                 */
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (getActivity() != null)
                        Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdImpression");
                }

                /**
                 * Called when an ad is loaded.
                 */
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (getActivity() != null)
                        Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdLoaded");
                }


                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (getActivity() != null)
                        Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdClicked");
                }
            });
        }
    }

    //Facebook code

    public void loadInterstitialFB(final Context context) {
        // Requests a Facebook interstitial only when none is held, so repeated calls don't stack
        // requests. A click or a dismiss destroys the ad and requests a new one; a dismiss also
        // opens the detail for selectedPos, which completes the tap that showed the ad.
        if (interstitialAdFB == null) {
            // The ad unit id is read through getActivity(), so the fragment must be attached even
            // though a context is passed in.
            interstitialAdFB = new com.facebook.ads.InterstitialAd(context, getActivity().getString(R.string.FB_Interstitial));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    interstitialAdFB.destroy();
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openActivity(selectedPos);
                    interstitialAdFB.destroy();
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }
            };
            interstitialAdFB.setAdListener(interstitialAdListener);
            // Request an ad
            interstitialAdFB.loadAd();
        }
    }

    /**
     * Destroys and nulls the Facebook interstitial and banner held in fields before the fragment
     * goes.
     */
    @Override
    public void onDestroy() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
            interstitialAdFB = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * The banner is kept in the field adView so onDestroy can destroy it. Each call adds another
     * banner to the container and releases the one before it.
     */
    public void loadFBBannerAd(final Context context) {
        // The banner of an earlier view of this fragment is released before it is replaced.
        if (adView != null) {
            adView.destroy();
        }
        // The banner has a fixed 50 dp height. It is added to the container before loadAd, so its
        // space is already laid out.
        adView =
                new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        // Set an ad listener
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        adView.setAdListener(adListener);

        // Request an ad
        adView.loadAd();
    }
}
