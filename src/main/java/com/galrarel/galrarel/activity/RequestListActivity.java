/*
 * Base for screens that show one server list. onCreate sets up the toolbar and list, fills Config
 * if it is needed, then getListData posts requestParams() as JSON to Config.GetUrl() + service().
 * A code of 0 shows the server's message and leaves the screen on OK. Any other code passes "data"
 * to listAdapter, and the ListView shows that adapter. A malformed answer shows the server_error
 * text the same way, and a network failure goes to Config.showJsonError.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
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
 * A screen that lists the "data" of one request, behind the toolbar, with a progress bar while
 * the answer comes. CalendarActivity, AttendanceDetailActivity and ReportCardActivity name the
 * request and the rows.
 */
public abstract class RequestListActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ListView _listView_assignment;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        _mToolbar = findViewById(R.id.toolbar);
        _listView_assignment = findViewById(R.id.listView_assignment);
        progressBar = findViewById(R.id.progressBar);

        // setInformation is called only when Config.mode is empty, so the title and the subclass's
        // requestParams read a filled Config.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        // screenName() also tags the request in getListData.
        Config.setGAScreenName(this, screenName(), false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), title()));

        // The request is sent on every onCreate, so a recreated activity asks again.
        getListData(this);
    }

    /**
     * Used for analytics and as the request's tag.
     */
    abstract String screenName();

    abstract String title();

    /** The service whose answer's "data" the list shows. */
    abstract String service();

    /**
     * Each entry becomes one string field of the POST's JSON body.
     */
    abstract Map<String, String> requestParams();

    /** The rows of the answer's "data". */
    abstract BaseAdapter listAdapter(JSONArray data);

    private void getListData(final Context context) {
        // The success listener always hides the bar first; the error listener hides it only when
        // the activity is not finishing.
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
                                // No dialog is built for a closing activity, because showing one
                                // on a finishing window can fail.
                                if (!isFinishing()) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Leaving comes first, then release dismisses the
                                            // dialog, which cannot be cancelled and would
                                            // otherwise stay up.
                                            onBackPressed();
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            } else {
                                // getJSONArray throws when "data" is missing or is not an array,
                                // which lands in the catch with the server_error message.
                                _listView_assignment.setAdapter(listAdapter(response.getJSONArray("data")));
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

        // Tags the request with the screen name, which is what Volley's cancel-by-tag matches on.
        jsonObjectRequest.setTag(screenName());
        // A 20000 ms timeout with one retry and multiplier 1.0: the retry waits 20000 + 20000 ×
        // 1.0 = 40000 ms, so a silent server reaches the error listener after about 60 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
