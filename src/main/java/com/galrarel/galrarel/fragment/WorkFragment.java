/*
 * Shows one day's classwork or homework entries at a time in a list, with the category chosen by
 * the "pos" argument. On first creation getWorkData posts to the server and stores the returned
 * date-keyed object in workArray, then changeDate(0) selects the entries for the date in the
 * header. The previous and next buttons shift that date, and getWork picks the matching entries
 * out of workArray without another request. EfficientAdapter reads assignmentArray directly, so
 * every replacement of that array must be followed by notifyDataSetChanged, which getWork does.
 * Row images open either an image screen or a video screen, depending on whether
 * Config.getYoutubeId finds an id in the entry's heading.
 */
package com.galrarel.galrarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.galrarel.galrarel.activity.VideoDetailActivity;
import com.galrarel.galrarel.activity.WorkImageActivity;
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFragment extends Fragment {
    private static final String TAG = "DailyWorkActivity";


    /**
     * Holds the entries for the day being shown; getCount, getView and both click listeners all
     * read it, and getWork replaces it as a whole.
     */
    JSONArray assignmentArray = new JSONArray();
    ListView _listView_assignment;
    /**
     * Holds the first object of the server's "classwork" or "homework" array, keyed by date
     * string. It stays empty until a successful response, and onCreateView fetches only while both
     * arrays are empty.
     */
    JSONObject workArray = new JSONObject();
    TextView textView_date;
    /**
     * A value of 0 selects classwork and any other value selects homework. It is taken from the
     * "pos" argument.
     */
    int homeWorkType = 0;
    ProgressBar progressBar;
    LinearLayout lay_empty_work;
    TextView textView_no_work;
    /**
     * The last date string set by changeDate. onCreateView uses it to restore the header when the
     * view is rebuilt while the data fields are kept.
     */
    String currentDate;
    EfficientAdapter customAdapter;
    DisplayImageOptions options;
    private AdView adView;
    RelativeLayout banner_container;
    /**
     * Shared scratch values. getView overwrites them for every row it binds, and
     * youtubeClickListener overwrites them again on a click.
     */
    String _youtubeId = "", _youtubeThumbnail = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_daily_work, container, false);
        // Bundle.getInt returns 0 when "pos" is missing, so a missing key shows classwork.
        homeWorkType = getArguments().getInt("pos");


        Config.setGAScreenName(getActivity(), "Work", false);
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory used by cached
        // thumbnails.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .build();
        // The ImageLoader singleton must be initialized before getView calls displayImage, so this
        // runs before the adapter is set.
        ImageLoader.getInstance().init(config);

        banner_container = (RelativeLayout) v.findViewById(R.id.banner_container);
        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) v.findViewById(R.id.adview);

        // When banners are off only the Google view is hidden; the Facebook banner is requested
        // only when they are on.
        if (Config.isbanner == false)
            mAdView.setVisibility(View.GONE);
        else {

            loadFBBannerAd(getActivity());
            Config.setGAEvent(getActivity(), "AdFB", "Banner-AssignmentFragment", "Request");
        }

        lay_empty_work = (LinearLayout) v.findViewById(R.id.lay_empty_work);
        _listView_assignment = (ListView) v.findViewById(R.id.listView_assignment);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        textView_no_work = (TextView) v.findViewById(R.id.textView_no_work);
        // The header occupies list position 0 and is not selectable. Data rows therefore start at
        // position 1, which is why the click listeners subtract 1.
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.header_daily_work, _listView_assignment, false);
        textView_date = (TextView) header.findViewById(R.id.textView_date);
        _listView_assignment.addHeaderView(header, null, false);

        // The header text is the only record of the selected date; changeDate parses it back on
        // every step.
        Date date = new Date();
        textView_date.setText(getDateString(date));
        Button button_prev = (Button) header.findViewById(R.id.button_prev);
        Button button_next = (Button) header.findViewById(R.id.button_next);

        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad count is recorded on every date step before the date changes.
                AdsClass.saveAdCount(getActivity());
                changeDate(-1);
            }
        });

        button_next.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                AdsClass.saveAdCount(getActivity());
                changeDate(1);

            }
        });

        customAdapter = new EfficientAdapter(getActivity());
        _listView_assignment.setAdapter(customAdapter);
        // Both arrays are still filled when the fragment instance survives but its view is
        // recreated. In that case the stored data is reused and the header is restored from
        // currentDate instead of fetching again.
        if (workArray.length() == 0 && assignmentArray.length() == 0) {
            getWorkData(getActivity());
        } else {
            textView_date.setText(currentDate);
            progressBar.setVisibility(View.GONE);
            getWork(currentDate);
        }

        return v;
    }

    /**
     * Moves the header date by value days and shows that day's entries; changeDate(0) re-shows the
     * current day. Calendar.add carries across months and years, so adding 1 to the last day of a
     * month gives the first day of the next month.
     */
    public void changeDate(int value) {

        // Parsed with the same pattern getDateString writes, so the round trip keeps the text
        // stable.
        Date date = stringToDate(textView_date.getText().toString(), "dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, value);
        Date newDate = cal.getTime();
        textView_date.setText(getDateString(newDate));

        currentDate = textView_date.getText().toString();
        getWork(textView_date.getText().toString());
    }

    /**
     * Parsing through a ParsePosition returns null instead of throwing when the text does not
     * match the format.
     */
    private Date stringToDate(String aDate, String aFormat) {

        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);

    }

    /**
     * The output is always zero-padded, for example day 5 of month 3 becomes "05/03/…", and
     * workArray keys must use the same form.
     */
    public String getDateString(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public void getWork(String date) {

        try {
            // Sets the empty-state message for the category, whether or not the day turns out to
            // be empty.
            if (homeWorkType == 0) {
                textView_no_work.setText("No Classwork!");

            } else {

                textView_no_work.setText("No Homework!");
            }
            // workArray maps each "dd/MM/yyyy" string to that day's entries, so the key must match
            // getDateString's format exactly. A day that it does not hold has no work.
            assignmentArray = workArray.has(date) ? workArray.getJSONArray(date) : new JSONArray();
            // A day holding a single entry whose id equals the string "0" counts as no work. A
            // numeric 0 in the JSON would not match equals("0").
            if (assignmentArray.length() == 1 && assignmentArray.getJSONObject(0).get("id").equals("0")) {
                assignmentArray = new JSONArray();
            }

            Config.setGAEvent(getActivity(), "Work", "Change Date", Config.studentId);
            // The adapter reads assignmentArray live, so it only redraws after this notification;
            // the list then scrolls back to the header.
            customAdapter.notifyDataSetChanged();
            _listView_assignment.setSelection(0);

            // The empty layout is shown exactly when the chosen day has no entries.
            if (assignmentArray.length() == 0) {

                lay_empty_work.setVisibility(View.VISIBLE);
            } else {
                lay_empty_work.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Hides the list and shows the progress bar, then posts the request parameters from
     * CreateRequestClass plus "schoolid" as a JSON body. The response fills workArray, and the
     * list reappears only on a non-zero code.
     */
    private void getWorkData(final Context context) {

        progressBar.setVisibility(View.VISIBLE);
        _listView_assignment.setVisibility(View.GONE);

        String url = Config.GetUrl() + "AppDailywork";

        Map<String, String> params = CreateRequestClass.CreateRequest("40", Config.studentId);
        params.put("schoolid", Config.schoolId);
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressBar.setVisibility(View.GONE);
                        try {


                            // A code of 0 means the server refused, and its message is shown while
                            // the list stays hidden. Any other code is treated as success.
                            if (response.getInt("code") == 0) {
                                // The response can arrive after the fragment has left its
                                // activity, so no dialog is shown then.
                                if (getActivity() != null)
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertBoxUtil.release();

                                        }
                                    });

                            } else {
                                _listView_assignment.setVisibility(View.VISIBLE);
                                if (homeWorkType == 0) {
                                    workArray = response.getJSONArray("classwork").getJSONObject(0);
                                    Config.setGAEvent(getActivity(), "Work", "Get Classwork", Config.studentId);

                                } else {
                                    workArray = response.getJSONArray("homework").getJSONObject(0);
                                    Config.setGAEvent(getActivity(), "Work", "Get Homework", Config.studentId);

                                }

                                // Re-reads whatever date the header holds, either today or a date
                                // reached with the buttons during loading, and shows that day's
                                // entries.
                                changeDate(0);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                            // This branch is reached when "code", "classwork" or "homework" is
                            // missing or has the wrong type.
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
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            progressBar.setVisibility(View.GONE);

                            Config.showJsonError(context, error, false);
                        }
                    }
                });

        // The tag lets queued requests from this screen be cancelled together through the queue.
        jsObjRequest.setTag(TAG);
        //Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // add it to the RequestQueue
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);


    }

    /**
     * The clicked view is the row's image, so its parent is the row. getPositionForView counts the
     * header, so subtracting 1 gives the assignmentArray index. The full "file" URL is passed, not
     * the thumbnail.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            int position = _listView_assignment.getPositionForView((View) v.getParent());

            try {
                Intent intent = new Intent(getActivity(), WorkImageActivity.class);
                intent.putExtra("ImageUrl", assignmentArray.getJSONObject(position - 1).getString("file"));
                intent.putExtra("workTitle", assignmentArray.getJSONObject(position - 1).getString("heading"));
                startActivity(intent);

            } catch (JSONException e) {

            }


        }
    };
    /**
     * Only images bound with a video id get this listener, because getView makes the same check.
     */
    private View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Perform action on click
            try {

                int position = _listView_assignment.getPositionForView((View) v.getParent());
                // The video id is read again from this row's heading, as getView found it, rather
                // than taken from _youtubeId, because that field holds whatever row getView bound
                // last.
                String msg = assignmentArray.getJSONObject(position - 1).getString("heading");
                _youtubeId = Config.getYoutubeId(msg);
                // Uses the same length above 4 that getView uses to decide whether a row shows a
                // video.
                if (_youtubeId.length() > 4) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), VideoDetailActivity.class);
                    intent.putExtra("description", assignmentArray.getJSONObject(position - 1).getString("description"));
                    intent.putExtra("youtubeid", _youtubeId);
                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Caches the row's child views in the row's tag, so a reused row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView textview_subject, textview_date;
        ImageView imageView_work;
    }


/**
 * Creates a 50dp-high banner using the placement id from resources, adds it to banner_container
 * and starts loading it.
 */
public void loadFBBannerAd(Context context) {


    // The banner of an earlier view of this fragment is released before it is replaced.
    if (adView != null) {
        adView.destroy();
    }
    adView = new com.facebook.ads.AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
    // Add the ad to its container
    banner_container.addView(adView);


    // Set the listeners
    AdListener adListener = new AdListener() {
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
    // Initiate a request to load an ad.
    adView.loadAd();

}

    @Override
    public void onDestroy() {
        // Releases the banner and clears the field, so a later loadFBBannerAd does not destroy it
        // a second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();

    }

    /**
     * A list adapter whose rows come straight from assignmentArray, not from a copy, so it always
     * shows the array's current contents.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return assignmentArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the JSON entry; rows are bound by index in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is not reused; a fresh row is inflated
            // instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_work, null);
                holder = new ViewHolder();
                holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
                holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);
                holder.imageView_work = (ImageView) convertView.findViewById(R.id.imageview_work);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            try {
                holder.textview_subject.setText(assignmentArray.getJSONObject(position).getString("subject"));
                holder.textview_date.setText(assignmentArray.getJSONObject(position).getString("heading"));

                String url = assignmentArray.getJSONObject(position).getString("thumbimage");
                String original = assignmentArray.getJSONObject(position).getString("file");
                // Reset for each row because the fields are shared, so an earlier row's video id
                // cannot carry over to this one.
                _youtubeId = "";
                _youtubeThumbnail = "";

                // Only headings longer than 15 characters are searched for a video id. When an id
                // is found, its thumbnail replaces both the thumbnail and file URLs.
                if (assignmentArray.getJSONObject(position).getString("heading").length() > 15)
                    _youtubeId = Config.getYoutubeId(assignmentArray.getJSONObject(position).getString("heading"));
                if (_youtubeId.length() > 4) {
                    _youtubeThumbnail = Config.getYoutubeThumbnail(_youtubeId);
                    url = _youtubeThumbnail;
                    original = _youtubeThumbnail;
                }
                // The image is hidden only when both URLs are empty.
                if (url.length() == 0 && original.length() == 0)
                    holder.imageView_work.setVisibility(View.GONE);
                else {
                    // The placeholder is set first so a recycled row does not show the previous
                    // row's image while the new one loads.
                    holder.imageView_work.setImageResource(R.drawable.placeholder_img);
                    holder.imageView_work.setVisibility(View.VISIBLE);
                    // Falls back to the full file when there is no thumbnail.
                    if (url.length() == 0)
                        url = original;

                    ImageLoader.getInstance().displayImage(url, holder.imageView_work, options);


                    // The listener is set on every bind because a recycled row may still carry the
                    // other listener from its previous entry.
                    if (_youtubeId.length() > 4)
                        holder.imageView_work.setOnClickListener(youtubeClickListener);
                    else
                        holder.imageView_work.setOnClickListener(mOnClickListener);

                }

            } catch (Exception e) {

            }



            return convertView;
        }


    }
}
