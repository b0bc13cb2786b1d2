package com.galrarel.galrarel.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.util.AlertBoxUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's report card: one row per subject on the exam timetable row (lefthead, leftfooter,
 * righthead, rightfooter).
 */
public class ReportCardActivity extends AppCompatActivity {

    private static final String TAG = "ReportCardActivity";

    Toolbar _mToolbar;
    ListView _listView_assignment;
    ProgressBar progressBar;
    EfficientAdapter customAdapter;
    JSONArray reportArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        _mToolbar = findViewById(R.id.toolbar);
        _listView_assignment = findViewById(R.id.listView_assignment);
        progressBar = findViewById(R.id.progressBar);

        if (Config.mode == "") {
            Config.setInformation(getApplicationContext());
        }
        Config.setGAScreenName(this, "Report Card", false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "REPORT CARD"));

        customAdapter = new EfficientAdapter(this);
        _listView_assignment.setAdapter(customAdapter);

        getReportCard(this);
    }

    private void getReportCard(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl() + "AppReportcard";
        Map<String, String> params = CreateRequestClass.CreateRequest("190", Config.studentId);
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

        JSONObject obj = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Code 0: the server's message is shown and confirming it leaves the
                            // screen.
                            if (response.getInt("code") == 0) {
                                if (!isFinishing()) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onBackPressed();
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            } else {
                                reportArray = response.getJSONArray("data");
                                customAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!isFinishing()) {
                                alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBackPressed();
                                        alertBoxUtil.release();
                                    }
                                });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            progressBar.setVisibility(View.GONE);
                            Config.showJsonError(context, error, true);
                        }
                    }
                });

        jsonObjectRequest.setTag(TAG);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    static class ViewHolder {
        TextView textview_lefthead;
        TextView textview_leftfooter;
        TextView textview_righthead;
        TextView textview_rightfooter;
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return reportArray.length();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_exam_timetable, null);
                holder = new ViewHolder();
                holder.textview_lefthead = convertView.findViewById(R.id.textView_lefthead);
                holder.textview_leftfooter = convertView.findViewById(R.id.textView_leftfooter);
                holder.textview_righthead = convertView.findViewById(R.id.textView_righthead);
                holder.textview_rightfooter = convertView.findViewById(R.id.textView_rightfooter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject row = reportArray.optJSONObject(position);
            if (row != null) {
                setOrHide(holder.textview_lefthead, row.optString("lefthead"));
                setOrHide(holder.textview_leftfooter, row.optString("leftfooter"));
                setOrHide(holder.textview_righthead, row.optString("righthead"));
                setOrHide(holder.textview_rightfooter, row.optString("rightfooter"));
            }
            return convertView;
        }

        /**
         * An empty text hides its view; a reused row shows it again when it has text.
         */
        private void setOrHide(TextView textView, String text) {
            textView.setText(text);
            textView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
