/*
 * Loads the current student's stored record into the form, then sends the edited profile to
 * AppEditProfile. onCreate sets up the toolbar and fills the fields from the database before the
 * save button is wired. saveProfile demands only a first name and posts all five trimmed fields
 * for Config.studentId. On success it stores the returned record, updates Config.fName and closes
 * once the message is confirmed. A code of 0 keeps the form with the server's message; network
 * errors and unreadable answers end in alerts.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the current student's (Config.studentId) name, email, phone and address. The fields start
 * from the stored record; a saved profile is stored again and the screen closes with result code
 * 1, which tells the caller to show the new name.
 */
public class EditProfileActivity extends AppCompatActivity {

    private static final String TAG = "EditProfileActivity";

    Toolbar _mToolbar;
    EditText editText_fname, editText_lname, editText_email, editText_phone, editText_address;
    Button btn_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        _mToolbar = findViewById(R.id.toolbar);
        editText_fname = findViewById(R.id.editText_fname);
        editText_lname = findViewById(R.id.editText_lname);
        editText_email = findViewById(R.id.editText_email);
        editText_phone = findViewById(R.id.editText_phone);
        editText_address = findViewById(R.id.editText_address);
        btn_save = findViewById(R.id.btn_save);

        Config.setGAScreenName(this, "Edit Profile Activity", false);
        // An empty Config.mode is taken as unset, so Config is filled before its title text and
        // URL are used.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "EDIT PROFILE"));
        // The up arrow is always shown here, and onOptionsItemSelected turns it into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        showStoredProfile();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile(EditProfileActivity.this);
            }
        });
    }

    /**
     * Fills the fields from the stored record of the current student, if there is one.
     */
    private void showStoredProfile() {
        // The helper is opened only to read: every student is fetched at once and the database
        // closed before the loop, which then works on plain maps.
        DatabaseHelper db_helper = new DatabaseHelper(this);
        db_helper.openDataBaseForWrite();
        ArrayList<HashMap<String, String>> students = db_helper.fetchStudentData();
        db_helper.close();

        for (HashMap<String, String> student : students) {
            // Config.studentId sits on the left, so it must be set. It is compared with each
            // stored studentId, and the first match fills the form. With no match, the fields keep
            // the layout's contents.
            if (Config.studentId.equals(student.get("studentId"))) {
                editText_fname.setText(student.get("fName"));
                editText_lname.setText(student.get("lName"));
                editText_email.setText(student.get("email"));
                editText_phone.setText(student.get("phone"));
                editText_address.setText(student.get("address"));
                break;
            }
        }
    }

    private void saveProfile(final Context context) {
        // Only the first name is required. It is trimmed, so a name of only spaces counts as empty
        // and raises the alert, while the other fields may go out as empty strings.
        final String fname = editText_fname.getText().toString().trim();
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        if (fname.isEmpty()) {
            alertBoxUtil.confirmationAlert(context, "First Name field is empty", "Please enter first name.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertBoxUtil.release();
                }
            });
            return;
        }

        ProgressDialogClass.showProgressDialog(context, "Loading...");
        String url = Config.GetUrl() + "AppEditProfile";
        // The request is made for the current student, whose id comes from Config rather than from
        // the form.
        Map<String, String> params = CreateRequestClass.CreateRequest("11", Config.studentId);
        params.put("fname", fname);
        params.put("lname", editText_lname.getText().toString().trim());
        params.put("email", editText_email.getText().toString().trim());
        params.put("phone", editText_phone.getText().toString().trim());
        params.put("address", editText_address.getText().toString().trim());

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jobj = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogClass.dismissProgressDialog();
                        // A response for a screen already closing is dropped once the dialog is
                        // gone, so no alert is shown on it.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // Code 0 is a refusal: the server's message is shown and the edits
                            // stay in the form.
                            if (response.getInt("code") == 0) {
                                alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertBoxUtil.release();
                                    }
                                });
                            } else {
                                // The message is read before data, so a missing message throws
                                // before anything is stored.
                                String message = response.getString("message");
                                JSONObject student = response.getJSONArray("data").getJSONObject(0);
                                // The stored record of the current student takes the answer, and
                                // the title of the home screen the new first name.
                                Config.insertStudentData(context, student, Config.schoolId, Config.admissionNumber, false);
                                // Config keeps the trimmed first name typed here, not one read
                                // back from the answer.
                                Config.fName = fname;
                                alertBoxUtil.confirmationAlert(context, "", message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertBoxUtil.release();
                                        // Result 1 is set only after the user confirms the
                                        // message; leaving by back before that gives the caller
                                        // Activity's default canceled result.
                                        setResult(1);
                                        finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing code, message or data entry, or an empty data array, lands
                            // here with the generic server error.
                            e.printStackTrace();
                            alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertBoxUtil.release();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors for a closing screen are ignored, and so is the dialog.
                        if (!isFinishing()) {
                            ProgressDialogClass.dismissProgressDialog();
                            Config.showJsonError(context, error, false);
                        }
                    }
                });

        // The request is tagged with the screen's name, so its requests can be cancelled together
        // through the queue.
        jobj.setTag(TAG);
        // One retry with multiplier 1.0: Volley doubles the 20000 ms timeout for it, so the
        // attempts wait 20 s and then 40 s.
        jobj.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jobj);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
