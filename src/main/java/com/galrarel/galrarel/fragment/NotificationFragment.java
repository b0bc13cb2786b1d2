/*
 * Shows a list of notification rows fetched from the server's AppAlert endpoint, with an optional
 * banner ad above it. onCreateView finds the views, adds a banner when Config.isbanner is set,
 * attaches the adapter, and calls getNotificationData only while assignmentArray is still empty.
 * The Volley reply either shows the server's message in an alert or replaces assignmentArray and
 * tells EfficientAdapter to redraw. The adapter reads that field on every call, so the new array
 * takes effect at once. The banner AdView field lives on the fragment instance across view
 * rebuilds and is destroyed in onDestroy.
 */
package com.galrarel.galrarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {


    RelativeLayout banner_container;
    /**
     * Created on each view build and kept on the fragment instance until onDestroy; it is null
     * before the first build and after destroy.
     */
    private AdView adView;


    ProgressBar progressBar;
    /**
     * Set as the tag of each request; TimeTableFragment uses the same string, so cancelling by
     * this tag on the queue would match the requests of both fragments.
     */
    private static final String TAG = "DailyWorkActivity";
    EfficientAdapter customAdapter;
    ListView _listView_assignment;

    /**
     * Notification objects shown as rows. It starts empty, is replaced whole by the server's
     * "data" array, and survives view rebuilds because it lives on the fragment instance.
     */
    JSONArray assignmentArray = new JSONArray();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_daily_work, container, false);
        Config.setGAScreenName(getActivity(),"Notification",false);
        _listView_assignment = rootView.findViewById(R.id.listView_assignment);

        progressBar = rootView.findViewById(R.id.progressBar);


        banner_container = rootView.findViewById(R.id.banner_container);

        // Config.setInformation is called with the application context before Config.isbanner and
        // the request fields are read below.
        if ("".equals(Config.mode)) {
            Config.setInformation(getActivity().getApplicationContext());
        }
        // The layout's other AdView is only hidden here when banners are off; when they are on,
        // the banner added to banner_container is loaded instead.
        com.google.android.gms.ads.AdView mAdView = rootView.findViewById(R.id.adview);
        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {
            loadFBBannerAd(getActivity());
            Config.setGAEvent(getActivity(), "AdFB", "Banner-AssignmentFragment", "Request");

        }

        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);

        // A view rebuilt after data has arrived reuses assignmentArray and skips the request; if
        // the server sent an empty "data" array, the next rebuild fetches again.
        if (assignmentArray.length() == 0) {
            getNotificationData(getActivity());
        } else {
            progressBar.setVisibility(View.GONE);
        }

        return rootView;
    }





    /**
     * Child views are looked up once per inflated row; the two buttons are only hidden and get no
     * listener here.
     */
    static class ViewHolder {
        TextView textview_subject;
        TextView textview_date;
        ImageButton imageButton_download_assignment;
        ImageButton imageButton_upload_assignment;
    }


    /**
     * Posts the student request to AppAlert and fills the list from the reply. A reply with code 0
     * only shows its "message"; any other code reads the "data" array. A reply missing "code",
     * "message" or "data" throws JSONException and shows the server_error alert instead. The
     * progress bar is shown here and hidden on each reply path, and on the error path only while
     * the fragment is attached.
     */
    private void getNotificationData(final Context context) {
        progressBar.setVisibility(View.VISIBLE);

        String url = Config.GetUrl() + "AppAlert";

        // CreateRequest builds the base parameter map from the given code string and
        // Config.studentId; the code string is passed as it stands.
        Map<String, String> jsonParams = CreateRequestClass.CreateRequest("32",Config.studentId);

        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

        JSONObject postParam = new JSONObject(jsonParams);

        JsonObjectRequest defaultVolleyJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postParam,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressBar.setVisibility(View.GONE);

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // Alerts need an attached activity; once the fragment is detached
                                // the reply is dropped without a dialog.
                                if (getActivity() != null) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            } else {

                                Config.setGAEvent(getActivity(), "Notification", "Click Notification", Config.studentId);

                                // Reassigning the field is enough, because getCount and getView
                                // read assignmentArray on every call.
                                assignmentArray = response.getJSONArray("data");

                                customAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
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
                // Both the progress change and Config.showJsonError are skipped when the fragment
                // is detached.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);

                    Config.showJsonError(context, error, true);
                }


            }
        });

        defaultVolleyJsonObjectRequest.setTag(TAG);

        // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry: the first
        // attempt waits 20 000 ms, and the one retry waits 40 000 ms.
        defaultVolleyJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));
        // Adding JsonObject request to request queue
        VolleySingleton.getInstance(getActivity().getApplicationContext()).
                addToRequestQueue(defaultVolleyJsonObjectRequest);
    }

    /**
     * Maps each index of assignmentArray to one row_assignment row showing its "heading" and
     * "date".
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        public int getCount() {
            return assignmentArray.length();
        }

        /**
         * Returns the index itself, not the JSON object; code that needs the data reads
         * assignmentArray directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null || convertView.getTag() == null) {
                // A view without a tag has no holder, so it is inflated fresh rather than cast.
                convertView = mInflater.inflate(R.layout.row_assignment, null);

                // Creates a ViewHolder and stores references to the row's children views.
                holder = new ViewHolder();

                holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
                holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);

                holder.imageButton_download_assignment = (ImageButton) convertView.findViewById(R.id.imageButton_download_assignment);

                // The buttons are hidden once, when the row is inflated; reused rows come from
                // this adapter, so they stay hidden.
                holder.imageButton_download_assignment.setVisibility(View.GONE);

                holder.imageButton_upload_assignment = (ImageButton) convertView.findViewById(R.id.imageButton_upload_assignment);

                holder.imageButton_upload_assignment.setVisibility(View.GONE);


                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                // A missing key throws and ends the try, so the later field of that row is left as
                // it was; the row is still returned.
                holder.textview_subject.setText(assignmentArray.getJSONObject(position).getString("heading"));
                holder.textview_date.setText(assignmentArray.getJSONObject(position).getString("date"));
            } catch (Exception e) {

            }
            return convertView;
        }

    }

    /**
     * Adds a new banner to banner_container and starts loading it. The listener callbacks are
     * empty, so load, error and click events have no effect here.
     */
    public void loadFBBannerAd(Context context) {
        // The banner of an earlier view of this fragment is released before it is replaced.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }


        });
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        // Clearing the field lets the null check in loadFBBannerAd skip destroying the same banner
        // a second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

}
