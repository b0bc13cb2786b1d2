/*
 * Shows an exam timetable as a list, with a spinner of exams that chooses which timetable to load.
 * onCreateView resets examArray and isFirstTime and requests examId "0"; parseJson fills
 * reportArray and, from the first reply with code 1, builds the spinner and preselects the entry
 * whose id equals selectedid. Each later spinner choice clears the list and requests that exam's
 * id, going through getExamData and parseJson again. EfficientAdapter reads reportArray directly,
 * so each change to that field is followed by notifyDataSetChanged. When Config.isbanner is set, a
 * Facebook banner is added to banner_container and released in onDestroy.
 */
package com.galrarel.galrarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamTimetableFragment extends Fragment {
    private static final String TAG = "ExamTimetableFragment";
    ListView _listView_assignment;
    Spinner _examSpinner;
    /**
     * Exams shown in the spinner, at the same indexes as the spinner positions; empty until the
     * first reply with code 1, and parseJson fills it only while it is empty.
     */
    JSONArray examArray = new JSONArray();
    ProgressBar progressBar;
    /**
     * Rows of the timetable on screen; EfficientAdapter reads its count and cell texts from this
     * field, so replacing the field and calling notifyDataSetChanged is enough to redraw the list.
     */
    JSONArray reportArray = new JSONArray();
    EfficientAdapter customAdapter;
    /**
     * True until the spinner's first onItemSelected callback, which follows the selection set in
     * parseJson rather than a choice by the user.
     */
    boolean isFirstTime = true;
    RelativeLayout banner_container;
    private AdView adView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_exam_timetable, container, false);
        Config.setGAScreenName(getActivity(), "Exam", false);
        _listView_assignment = (ListView) v.findViewById(R.id.listView_assignment);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        _examSpinner = (Spinner) v.findViewById(R.id.spinner_exam);
        banner_container = (RelativeLayout) v.findViewById(R.id.banner_container);
        // The adapter is attached before any data arrives and shows zero rows until reportArray is
        // filled.
        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);
        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) v.findViewById(R.id.adview);
        // The AdMob view is only hidden here and never loaded; when banners are on, the Facebook
        // banner is the only ad requested.
        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {
            loadFBBannerAd(getActivity());

            Config.setGAEvent(getActivity(), "AdFB", "Banner-AssignmentFragment", "Request");
        }
        _examSpinner.setVisibility(View.VISIBLE);
        // The spinner of this view is filled from the first response it gets, and its first
        // selection is skipped.
        examArray = new JSONArray();
        isFirstTime = true;
        // examId "0" is sent before any exam is known; the selectedid in the reply decides which
        // spinner entry is preselected.
        getExamData(getActivity(), "0");

        return v;
    }

    /**
     * Posts request type "181" with Config.studentId and examId to AppTimetableExam. The reply
     * goes through parseJson, which updates the list and returns the code that decides whether a
     * message dialog is shown.
     */
    private void getExamData(final Context context, final String examId) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl();
        url = url + "AppTimetableExam";
        Map<String, String> postParam = CreateRequestClass.CreateRequest("181", Config.studentId);

        postParam.put("examId", examId);
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject jsonObject = new JSONObject(postParam);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST
                , url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the spinner stays usable even when the reply cannot be
                // parsed.
                progressBar.setVisibility(View.GONE);
                try {
                    int code = parseJson(response, context);
                    // parseJson has already cleared the list for any code other than 1, so a code
                    // of 0 only adds the server's message; other codes besides 0 and 1 clear the
                    // list silently.
                    if (code == 0) {
                        if (getActivity() != null) {
                            alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertBoxUtil.release();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Reached when code is missing, or when message is missing on a code 0 reply;
                    // failures inside the code 1 branch are caught in parseJson and never reach
                    // this catch.
                    if (getActivity() != null) {
                        alertBoxUtil.confirmationAlert(context,
                                "",
                                getResources().getString(R.string.server_error),
                                new View.OnClickListener() {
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
                    // Every Volley error, including a timeout or an HTTP error status, is shown
                    // with the no-network title and message.
                    alertBoxUtil.confirmationAlert(context,
                            getResources().getString(R.string.no_network_title),
                            getResources().getString(R.string.no_network_msg),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertBoxUtil.release();
                                }
                            });
                }
            }
        });
        stringRequest.setTag(TAG);
        // With a multiplier of 1.0 the timeout doubles on retry: 20000 ms for the first try, then
        // 40000 ms for the only retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Applies a timetable response and returns its code. The spinner is built only from the first
     * successful response of each view.
     */
    private int parseJson(JSONObject response, Context context) throws JSONException {
        int code = response.getInt("code");
        if (code == 1) {
            try {
                Config.setGAEvent(context, "Exam", "Get Exam", Config.studentId);
                // selectedid is read first, so a code 1 reply without it leaves reportArray and
                // the spinner unchanged, because the catch below ignores the exception.
                String selectedId = response.getString("selectedid");
                reportArray = response.getJSONArray("data");
                customAdapter.notifyDataSetChanged();
                // The exam list is filled only once a view, from its first response
                if (examArray.length() == 0) {
                    examArray = response.getJSONArray("exam");
                    // Stays 0 when no id matches selectedid, so the first exam is preselected; for
                    // ids "3", "7", "9" and selectedid "7", the loop sets it to 1.
                    int select_exam = 0;
                    ArrayList<String> exams = new ArrayList<String>();
                    for (int i = 0; i < examArray.length(); i++) {
                        // Name and id are read from the same index, which keeps spinner position i
                        // matched to examArray entry i; the selection listener looks up the id by
                        // that position.
                        String exam = examArray.getJSONObject(i).getString("exam");
                        String id = examArray.getJSONObject(i).getString("id");
                        exams.add(exam);
                        if (selectedId.equals(id)) {
                            select_exam = i;
                        }
                    }
                    ArrayAdapter<String> examAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, exams);
                    examAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    _examSpinner.setAdapter(examAdapter);
                    _examSpinner.setSelection(select_exam);
                    // Attached only here, so each view gets one listener, set after setSelection.
                    _examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The first callback comes from the initial selection and is skipped
                                if (!isFirstTime) {
                                    // The old rows are cleared before the new request, so the list
                                    // is empty while it loads.
                                    reportArray = new JSONArray();
                                    customAdapter.notifyDataSetChanged();
                                    AdsClass.saveAdCount(getActivity());
                                    getExamData(context, examArray.getJSONObject(position).getString("id"));
                                }
                                // Set after the check, so exactly the first callback is skipped
                                // and every later one sends a request.
                                isFirstTime = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            } catch (Exception ex) {

            }
        } else {
            // Any code other than 1 clears the list, including codes for which no dialog is shown.
            reportArray = new JSONArray();
            customAdapter.notifyDataSetChanged();
        }
        return code;
    }


    /**
     * Binds each reportArray entry to a row of four texts. The count comes from
     * reportArray.length(), so it follows whichever array the field holds when
     * notifyDataSetChanged runs.
     */
    private class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return reportArray.length();
        }

        /**
         * Returns the position itself, not the JSON row; getView reads rows from reportArray by
         * position instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_exam_timetable, null);
                holder = new ViewHolder();
                holder.textview_lefthead = (TextView) convertView.findViewById(R.id.textView_lefthead);
                holder.textview_leftfooter = (TextView) convertView.findViewById(R.id.textView_leftfooter);
                holder.textview_righthead = (TextView) convertView.findViewById(R.id.textView_righthead);
                holder.textview_rightfooter = (TextView) convertView.findViewById(R.id.textView_rightfooter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // All four fields are read before any view is changed, so a missing field leaves that
            // row's views as they were.
            try {

                String lefthead = reportArray.getJSONObject(position).getString("lefthead");
                String leftfooter = reportArray.getJSONObject(position).getString("leftfooter");
                String righthead = reportArray.getJSONObject(position).getString("righthead");
                String rightfooter = reportArray.getJSONObject(position).getString("rightfooter");

                holder.textview_lefthead.setText(lefthead);
                holder.textview_leftfooter.setText(leftfooter);
                holder.textview_righthead.setText(righthead);
                holder.textview_rightfooter.setText(rightfooter);

                // An empty string hides its text view, so a row with only the two heads shows two
                // lines. Each view is set visible again when it has text, because a recycled row
                // may have been hidden for an earlier position.
                if (lefthead.length() == 0) {
                    holder.textview_lefthead.setVisibility(View.GONE);
                } else {
                    holder.textview_lefthead.setVisibility(View.VISIBLE);
                }
                if (leftfooter.length() == 0) {
                    holder.textview_leftfooter.setVisibility(View.GONE);
                } else {
                    holder.textview_leftfooter.setVisibility(View.VISIBLE);
                }
                if (righthead.length() == 0) {
                    holder.textview_righthead.setVisibility(View.GONE);
                } else {
                    holder.textview_righthead.setVisibility(View.VISIBLE);
                }
                if (rightfooter.length() == 0) {
                    holder.textview_rightfooter.setVisibility(View.GONE);
                } else {
                    holder.textview_rightfooter.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            }

            return convertView;
        }
    }

    /**
     * Holds the four text views of a row, so a reused row does not look them up again.
     */
    static class ViewHolder {
        TextView textview_lefthead;
        TextView textview_leftfooter;
        TextView textview_righthead;
        TextView textview_rightfooter;
    }

    /**
     * Each call adds a new banner view to banner_container and releases the one before it; the
     * latest one is kept in adView for onDestroy.
     */
    public void loadFBBannerAd(Context context) {
        // The banner of an earlier view of this fragment is released before it is replaced.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        // set the listener
        adView.setAdListener(new AdListener() {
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
        // Clearing the field after destroy stops loadFBBannerAd from destroying the same banner a
        // second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
