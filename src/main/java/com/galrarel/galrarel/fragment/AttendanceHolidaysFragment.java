/*
 * Shows either a student's attendance list or a holiday list in one ListView, chosen by the "pos"
 * argument: 0 selects attendance and any other value selects holidays. onCreateView sets up the
 * banner, binds the matching adapter to attendanceArray and calls loadAttendance or loadHolidays,
 * which both go through getAttendanceData to post one JSON request. A successful reply replaces
 * attendanceArray and is also assigned to the adapter's own array field before
 * notifyDataSetChanged. If the AdMob banner fails to load, loadFBBannerAd puts a Facebook banner
 * into banner_container, and onDestroy releases it.
 */
package com.galrarel.galrarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.activity.AttendanceAdapter;
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.CreateRequestClass;
import com.galrarel.galrarel.activity.HolidaysCustomList;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHolidaysFragment extends Fragment {
    private static final String TAG = "AttendanceHolidaysFragment";
    /**
     * Shared by both modes; it starts empty, which is the condition loadAttendance and
     * loadHolidays test, and a successful reply replaces it with a new array rather than filling
     * it in place.
     */
    JSONArray attendanceArray = new JSONArray();
    ListView _listView_assignment;
    /**
     * Only one of attendanceAdapter and customAdapter is created per view, matching pos; the
     * response handler picks which one to update from the same isAttendance flag.
     */
    AttendanceAdapter attendanceAdapter;
    HolidaysCustomList customAdapter;
    ProgressBar progressBar;
    RelativeLayout banner_container;
    /**
     * Facebook banner, set only by loadFBBannerAd; the AdMob banner is a local view found in
     * onCreateView.
     */
    private AdView adView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_attendance_holidays, container, false);
        Bundle bundle = this.getArguments();
        // Bundle.getInt returns 0 when the key is absent, which selects the attendance list.
        int pos = bundle.getInt("pos");
        Config.setGAScreenName(getActivity(), "Attendance", false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        banner_container = (RelativeLayout) v.findViewById(R.id.banner_container);
        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) v.findViewById(R.id.adview);
        // When Config.isbanner is false, the AdMob view is hidden and no ad of either kind is
        // requested, because the Facebook fallback is only reached from onAdFailedToLoad.
        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (getActivity() != null) {
                Config.setGAEvent(getActivity(), "AdMob", "Banner-AttendanceHolidaysFragment", "Request");
            }
            // Each callback checks getActivity() because it may run when the fragment is no longer
            // attached and there is no activity to pass to the analytics call.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (getActivity() != null) {
                        Config.setGAEvent(getActivity(), "AdMob", "Banner-AttendanceHolidaysFragment", "onAdClicked");
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (getActivity() != null) {
                        Config.setGAEvent(getActivity(), "AdMob", "Banner-AttendanceHolidaysFragment", "onAdLoaded");
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (getActivity() != null) {
                        // Fall back to a Facebook banner when AdMob has nothing to show
                        mAdView.setVisibility(View.GONE);
                        loadFBBannerAd(getActivity());
                        Config.setGAEvent(getActivity(), "AdMob", "Banner-AttendanceHolidaysFragment", "onAdFailedToLoad");
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (getActivity() != null) {
                        Config.setGAEvent(getActivity(), "AdMob", "Banner-AttendanceHolidaysFragment", "onAdImpression");
                    }
                }
            });
        }

        // Only one list view gets an adapter and only the matching request is sent; the other list
        // id is not used in this view.
        if (pos == 0) {
            _listView_assignment = (ListView) v.findViewById(R.id.listView_assignment);
            attendanceAdapter = new AttendanceAdapter(getActivity(), attendanceArray);
            _listView_assignment.setAdapter(attendanceAdapter);
            loadAttendance();
        } else {
            _listView_assignment = (ListView) v.findViewById(R.id.listView_holiday);
            customAdapter = new HolidaysCustomList(getActivity(), attendanceArray);
            _listView_assignment.setAdapter(customAdapter);
            loadHolidays();
        }

        _listView_assignment.setSelection(0);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches only while attendanceArray is empty, so a repeat call after a reply with rows sends
     * nothing, while a reply with an empty data array leaves it empty and a later call requests
     * again.
     */
    public void loadAttendance() {
        if (attendanceArray.length() == 0) {
            getAttendanceData(getActivity(), true, "60");
        }
    }

    public void loadHolidays() {
        if (attendanceArray.length() == 0) {
            getAttendanceData(getActivity(), false, "70");
        }
    }

    /**
     * Posts a body built from requestType, Config.studentId and schoolid to AppAttendance or
     * AppHolidays under Config.GetUrl(). The progress bar shown here is hidden by the response
     * handler, and by the error handler only while the fragment is attached.
     */
    private void getAttendanceData(final Context context, final boolean isAttendance, final String requestType) {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        String url_get = Config.GetUrl();
        if (isAttendance) {
            url = url_get + "AppAttendance";
        } else {
            url = url_get + "AppHolidays";
        }
        Map<String, String> postParam = CreateRequestClass.CreateRequest(requestType, Config.studentId);
        postParam.put("schoolid", Config.schoolId);

        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject jsonObject = new JSONObject(postParam);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST
                , url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                int code = 0;
                try {
                    code = response.getInt("code");
                    // A code of 0 is a failure: the server's message is shown in a dialog and the
                    // list keeps its rows. Any other code is treated as success.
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

                        if (isAttendance) {
                            // getJSONArray throws when data is missing, which goes to the catch
                            // below with attendanceArray and the adapter unchanged.
                            attendanceArray = response.getJSONArray("data");
                            attendanceAdapter.attendanceArray = attendanceArray;
                            attendanceAdapter.notifyDataSetChanged();
                            Config.setGAEvent(context, "Attendance", "Get Assignment", Config.studentId);
                        } else {
                            attendanceArray = response.getJSONArray("data");
                            customAdapter.holidayArray = attendanceArray;
                            customAdapter.notifyDataSetChanged();
                            Config.setGAEvent(context, "Attendance", "Get Holiday", Config.studentId);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing code, message or data field ends here and shows the generic
                    // server_error string.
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
                    Config.showJsonError(context, error, false);
                }
            }
        });
        // Tagging with the class name lets requests from this fragment be picked out of the shared
        // queue by tag.
        stringRequest.setTag(TAG);
        // Volley adds timeout times multiplier on each retry, so the first try waits 20000 ms and
        // the single retry waits 20000 + 20000 × 1.0 = 40000 ms before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Each call replaces the banner view in banner_container; only the latest one is kept in adView
     * and released in onDestroy. The empty callbacks mean load results are not acted on.
     */
    public void loadFBBannerAd(Context context) {
        // The banner of an earlier call is released before it is replaced.
        if (adView != null) {
            banner_container.removeView(adView);
            adView.destroy();
        }
        // The placement id comes from the FB_Banner string resource, and BANNER_HEIGHT_50 requests
        // a 50dp-high banner.
        adView = new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        // set the listener
        adView.setAdListener(new com.facebook.ads.AdListener() {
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
        });

        // request to load an ad
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy, so the release in loadFBBannerAd is not repeated on
        // a banner that has already been destroyed.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
