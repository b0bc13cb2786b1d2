package com.galrarel.galrarel.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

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
 * The school's calendar: one row per event, on the holiday rows. AttendanceDetailActivity shows a
 * month's days the same way, from its own request.
 */
public class CalendarActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ListView _listView_assignment;
    ProgressBar progressBar;
    HolidaysCustomList customAdapter;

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
        Config.setGAScreenName(this, screenName(), false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), title()));

        customAdapter = new HolidaysCustomList(this, new JSONArray());
        _listView_assignment.setAdapter(customAdapter);

        getListData(this);
    }

    String screenName() {
        return "Calendar";
    }

    String title() {
        return "CALENDAR";
    }

    /** The service whose answer's "data" the list shows. */
    String service() {
        return "AppCalendar";
    }

    Map<String, String> requestParams() {
        return CreateRequestClass.CreateRequest("110", Config.studentId);
    }

    private void getListData(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl() + service();
        Map<String, String> params = requestParams();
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
                                customAdapter.holidayArray = response.getJSONArray("data");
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

        jsonObjectRequest.setTag(screenName());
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
}
