/*
 * Shows one day's timetable at a time, with a header holding the day name and previous and next
 * buttons, and an optional banner ad. getTimetableData fetches every day from AppTimetable into
 * allDayTimetableArray and jumps to the start index that the reply sends. getTimeTable moves
 * currentPos by a relative step, loads that day's "period" array into timetableArray and makes
 * EfficientAdapter redraw. The buttons call it with -1 or 1 after checking bounds. Data is
 * requested on every view build, while currentPos survives rebuilds because it is a field.
 */
package com.galrarel.galrarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.galrarel.galrarel.ads.AdsClass;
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

public class TimeTableFragment extends Fragment{


    RelativeLayout banner_container;
    private AdView adView;


    ProgressBar progressBar;
    private static final String TAG = "DailyWorkActivity";
    EfficientAdapter customAdapter;
    ListView _listView_assignment;
    TextView textView_date;
    /**
     * Periods of the day at currentPos; the adapter reads this field on every call, so
     * getTimeTable only reassigns it.
     */
    JSONArray timetableArray = new JSONArray();
    /**
     * Index into allDayTimetableArray of the day shown; it starts at 0 and only getTimeTable moves
     * it.
     */
    int currentPos;

    /**
     * One object per day, each read for its "Day" name and its "period" array.
     */
    JSONArray allDayTimetableArray = new JSONArray();


    LinearLayout lay_empty_work;

    TextView textView_no_work;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_timetable, container, false);

        Config.setGAScreenName(getActivity(),"Timetable",false);
        banner_container = rootView.findViewById(R.id.banner_container);

        com.google.android.gms.ads.AdView mAdView = rootView.findViewById(R.id.adview);

        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {
            loadFBBannerAd(getActivity());
            Config.setGAEvent(getActivity(), "AdFB", "Banner-AssignmentFragment", "Request");

        }

            lay_empty_work = rootView.findViewById(R.id.lay_empty_work);

        _listView_assignment = rootView.findViewById(R.id.listView_assignment);

        progressBar = rootView.findViewById(R.id.progressBar);

        textView_no_work = rootView.findViewById(R.id.textView_no_work);

        // The header is a list header, so it scrolls with the rows.
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.header_daily_work, _listView_assignment, false);
        textView_date = header.findViewById(R.id.textView_date);
        // The header is added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set. Passing false makes the header unselectable. The
        // list hands the adapter positions that exclude the header, so position 0 in getView is
        // the first period.
        _listView_assignment.addHeaderView(header, null, false);

        Button button_prev = header.findViewById(R.id.button_prev);

        Button button_next = header.findViewById(R.id.button_next);

        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no step below the first day, and AdsClass.saveAdCount runs only when a
                // step is taken.
                if (currentPos > 0) {
                    getTimeTable(-1);
                    AdsClass.saveAdCount(getActivity());

                }
            }
        });
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no step past the last day. Before data arrives the array is empty, so
                // length - 1 is -1 and the button does nothing.
                if (currentPos < (allDayTimetableArray.length() - 1)) {
                    getTimeTable(1);
                    AdsClass.saveAdCount(getActivity());
                }
            }
        });


        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);

        getTimetableData(getActivity());

        return rootView;
    }

    /**
     * add is relative to currentPos. currentPos changes before the lookup, so an index outside the
     * array throws, is caught, and leaves currentPos at the new value while the shown day and
     * periods stay unchanged. Example: with 7 days and currentPos 0, add 9 sets currentPos to 9
     * and getJSONObject fails.
     */
    public void getTimeTable(int add) {
        try {
            // The analytics event is sent on every call, including the first jump made from the
            // reply.
            Config.setGAEvent(getActivity(),"Timetable","Get Timetable",Config.studentId);

            currentPos = currentPos + add;

            JSONObject currentObject = allDayTimetableArray.getJSONObject(currentPos);

            textView_date.setText(currentObject.getString("Day"));

            timetableArray = currentObject.getJSONArray("period");

            customAdapter.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    static class ViewHolder {
        TextView textview_subject;
        TextView textview_date;
        TextView textView_footer;
    }


    /**
     * Maps each period in timetableArray to one row_timetable row.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        public int getCount() {
            return timetableArray.length();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view with no holder tag is inflated anew instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_timetable, null);
                holder = new ViewHolder();

                holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
                holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);
                holder.textView_footer = (TextView) convertView.findViewById(R.id.textView_footer);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                // Rows show "subject", then "heading" in the textview_date field, then "footer". A
                // missing key throws and ends the try, leaving the later fields of that row unset.
                holder.textview_subject.setText(timetableArray.getJSONObject(position).getString("subject"));
                holder.textview_date.setText(timetableArray.getJSONObject(position).getString("heading"));

                holder.textView_footer.setText(timetableArray.getJSONObject(position).getString("footer"));
                
            } catch (Exception e) {

            }
            return convertView;
        }

    }

    /**
     * Posts the student request, plus Config.schoolId as "schoolid", to AppTimetable. The list
     * stays hidden unless a reply with a code other than 0 arrives. On code 0 or a network error,
     * only the progress bar is cleared, and on the network path only while attached. The retry
     * policy matches the notification request: 20 000 ms, then one retry at 40 000 ms.
     */
    private void getTimetableData(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        _listView_assignment.setVisibility(View.GONE);

        String url = Config.GetUrl() + "AppTimetable";

        // The map from CreateRequest must accept put here, because a key is added before it is
        // turned into JSON.
        Map<String, String> jsonParams = CreateRequestClass.CreateRequest("180",Config.studentId);
        jsonParams.put("schoolid", Config.schoolId);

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
                                if (getActivity() != null) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            } else {

                                // The list is shown before parsing, so a reply whose "Timetable"
                                // or "message" then fails to parse leaves the list visible but
                                // empty.
                                _listView_assignment.setVisibility(View.VISIBLE);

                                allDayTimetableArray = response.getJSONArray("Timetable");

                                // "message" carries the index of the day to show first
                                int pos = response.getInt("message");

                                // Only negative indexes are clamped, to the first day; an index
                                // past the end reaches getTimeTable, where the failed lookup is
                                // caught.
                                if (pos < 0) {
                                    pos = 0;
                                }
                                // The relative step from currentPos lands on index pos, also when
                                // a rebuilt view refetches. Example: pos 3 shows the fourth day.
                                getTimeTable(pos - currentPos);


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
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);

                    Config.showJsonError(context, error, true);
                }


            }
        });

        // Same tag string as the requests of NotificationFragment.
        defaultVolleyJsonObjectRequest.setTag(TAG);

        defaultVolleyJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));
        // Adding JsonObject request to request queue
        VolleySingleton.getInstance(getActivity().getApplicationContext()).
                addToRequestQueue(defaultVolleyJsonObjectRequest);
    }

    /**
     * Adds a new banner to banner_container and starts loading it. The listener callbacks are
     * empty, so ad events have no effect here.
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
        // again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

}
