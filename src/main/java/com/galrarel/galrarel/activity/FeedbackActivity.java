/*
 * Sends the trimmed text of the feedback field to AppFeedback for Config.studentId and shows the
 * server's answer. An empty field stops at an alert before any request is made; otherwise a
 * progress dialog shows until one of the two Volley listeners runs. A code other than 0 closes the
 * screen once its message is confirmed, while code 0 leaves the text for another try.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.galrarel.galrarel.util.ProgressDialogClass;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the student's feedback to the school (AppFeedback) and shows the server's message.
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String TAG = "FeedbackActivity";

    Toolbar _mToolbar;
    EditText editText_feedback;
    Button btn_send;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        _mToolbar = findViewById(R.id.toolbar);
        editText_feedback = findViewById(R.id.editText_feedback);
        btn_send = findViewById(R.id.btn_send);

        Config.setGAScreenName(this, "Feedback Activity", false);
        // Config is filled first when Config.mode is still empty, because the title and the
        // request URL below come from it.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "FEEDBACK"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed here, so feedback of only spaces or newlines reaches
                // sendFeedback as an empty string.
                sendFeedback(FeedbackActivity.this, editText_feedback.getText().toString().trim());
            }
        });
    }

    private void sendFeedback(final Context context, String feedback) {
        // One AlertBoxUtil serves whichever single alert this call ends up showing, and each
        // alert's button releases it.
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        if (feedback.isEmpty()) {
            alertBoxUtil.confirmationAlert(context, "Feedback field is empty", "Please enter your feedback.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertBoxUtil.release();
                }
            });
            return;
        }

        ProgressDialogClass.showProgressDialog(context, "Loading...");
        String url = Config.GetUrl() + "AppFeedback";
        // The body is the map CreateRequest builds for the current student, plus the single
        // feedback key.
        Map<String, String> params = CreateRequestClass.CreateRequest("14", Config.studentId);
        params.put("feedback", feedback);

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jobj = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog goes before the closing check here, so it is dismissed even
                        // for a screen that is finishing.
                        ProgressDialogClass.dismissProgressDialog();
                        try {
                            // Any code other than 0 counts as sent: 1 gives sent true and the
                            // screen closes on confirmation, while 0 gives false and it stays. The
                            // value is final so the click listener below can read it.
                            final boolean sent = response.getInt("code") != 0;
                            String message = response.getString("message");
                            if (!isFinishing()) {
                                // On success the screen closes once the message is confirmed; a
                                // refusal leaves the feedback in the field.
                                alertBoxUtil.confirmationAlert(context, "", message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertBoxUtil.release();
                                        if (sent) {
                                            finish();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing code or message lands here; the dialog is already gone,
                            // and an open screen shows the generic server error.
                            e.printStackTrace();
                            if (!isFinishing()) {
                                alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
                        // For a screen already closing, the error and the dialog are both left
                        // alone.
                        if (!isFinishing()) {
                            ProgressDialogClass.dismissProgressDialog();
                            Config.showJsonError(context, error, false);
                        }
                    }
                });

        jobj.setTag(TAG);
        // Timeout of 20000 ms, one retry and multiplier 1.0, which Volley uses to double the
        // timeout for the retry: 20 s, then 40 s.
        jobj.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jobj);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
