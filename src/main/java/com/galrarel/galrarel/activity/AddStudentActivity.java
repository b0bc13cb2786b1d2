/*
 * Checks a student's login with the server and stores the student it returns. A tap on the add
 * button trims the school id and admission number, stops at the first empty field with an alert,
 * then posts the three values to AppLogin through the shared Volley queue while a progress dialog
 * shows. A code of 0 in the answer shows the server's message and keeps the form. Any other code
 * takes the first entry of data, stores it through Config.insertStudentData and replaces this
 * screen with a new student list. A network error or an unreadable answer ends in an alert
 * instead.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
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
 * Adds a student to the phone: the school id, admission number and password are checked by
 * AppLogin, the student it answers with is stored, and the student list is shown anew.
 */
public class AddStudentActivity extends AppCompatActivity {

    private static final String TAG = "AddStudentActivity";

    Toolbar _mToolbar;
    EditText editText_school_id, editText_admission_no, editText_password;
    Button btn_add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        _mToolbar = findViewById(R.id.toolbar);
        editText_school_id = findViewById(R.id.editText_school_id);
        editText_admission_no = findViewById(R.id.editText_admission_no);
        editText_password = findViewById(R.id.editText_password);
        btn_add = findViewById(R.id.btn_add);

        Config.setGAScreenName(this, "Add Student", false);
        // An empty Config.mode is taken as unset, so Config.setInformation runs before
        // Config.titleText and Config.GetUrl are used below; otherwise it is skipped.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "ADD STUDENT"));
        // The up arrow shows only when the student list opened this screen.
        if (getIntent().getBooleanExtra("IsStudent", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is passed untrimmed. addStudent trims it only to test for
                // emptiness, so a password of spaces alone is refused, while spaces around a real
                // one are sent as typed.
                addStudent(AddStudentActivity.this,
                        editText_school_id.getText().toString().trim(),
                        editText_admission_no.getText().toString().trim(),
                        editText_password.getText().toString());
            }
        });
    }

    private void addStudent(final Context context, final String schoolId, final String admissionNo, String password) {
        // The fields are checked in screen order; the first empty one is named in the alert.
        if (schoolId.isEmpty()) {
            showAlert(context, "School Id field is empty", "Please enter school id.");
            return;
        }
        if (admissionNo.isEmpty()) {
            showAlert(context, "Admission Number field is empty", "Please enter admission number.");
            return;
        }
        if (password.trim().isEmpty()) {
            showAlert(context, "Password field is empty", "Please enter password.");
            return;
        }

        // The dialog stays up until one of the listeners below dismisses it; each early return
        // above happens before it is shown.
        ProgressDialogClass.showProgressDialog(context, "Loading...");
        String url = Config.GetUrl() + "AppLogin";
        // No student is chosen yet: the student comes from the admission number and password, in
        // the school that was typed.
        Map<String, String> params = CreateRequestClass.CreateRequest("10", "0");
        params.put("schoolid", schoolId);
        params.put("admissionno", admissionNo);
        params.put("password", password);

        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jobj = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogClass.dismissProgressDialog();
                        // Once the screen is closing, neither an alert nor a new screen follows;
                        // the dialog was already dismissed just above, so it is not left showing.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // Code 0 is a refusal: the server's message is shown over the form,
                            // which keeps what was typed. Any other code is taken as success.
                            if (response.getInt("code") == 0) {
                                alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertBoxUtil.release();
                                    }
                                });
                            } else {
                                // Only the first student of data is used. A missing key or an
                                // empty array throws JSONException and ends in the server error
                                // alert below.
                                JSONObject student = response.getJSONArray("data").getJSONObject(0);
                                // The school id and admission number stored are the typed ones,
                                // not values read from the answer.
                                Config.insertStudentData(context, student, schoolId, admissionNo, true);
                                // A fresh student list reads the stored students again.
                                Intent intent = new Intent(context, StudentList.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // finish removes the form from the back stack, so back from the
                                // new list does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlert(context, "", getResources().getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed and the error shown only while the screen is
                        // still open.
                        if (!isFinishing()) {
                            ProgressDialogClass.dismissProgressDialog();
                            Config.showJsonError(context, error, false);
                        }
                    }
                });

        // The tag is the screen's name, so this screen's requests can be cancelled together
        // through the queue.
        jobj.setTag(TAG);
        // The timeout is 20000 ms with one retry. Volley grows the timeout by the multiplier 1.0
        // for the retry, so the attempts wait 20 s and then 40 s, about a minute at most before
        // the error listener runs.
        jobj.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jobj);
    }

    /**
     * Each alert gets its own AlertBoxUtil, released when its button is tapped.
     */
    private void showAlert(Context context, String title, String message) {
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        alertBoxUtil.confirmationAlert(context, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBoxUtil.release();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; the item still goes on to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
