/*
 * Screen that takes the current, new and confirmation passwords and sends a password-change
 * request to the server. onCreate wires up the toolbar and the submit button, and the button hands
 * the three typed values to changePassword. changePassword checks them locally and, only when
 * every check passes, sends a Volley JSON POST built on CreateRequestClass's shared device and
 * student parameters. The response callbacks run later and check isFinishing before showing a
 * dialog; a successful reply closes the screen once its dialog is dismissed. The request reads
 * Config's static fields, so onCreate loads them first when they are still empty.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.galrarel.galrarel.util.ProgressDialogClass;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private final static String TAG = "ChangePasswordActivity";

    Toolbar _mToolbar;
    EditText input_current_password, input_new_password, input_confirm_password;
    Button btn_submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set View to the Screen
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        _mToolbar = findViewById(R.id.toolbar);

        input_current_password = findViewById(R.id.input_current_password);
        input_new_password = findViewById(R.id.input_new_password);
        input_confirm_password = findViewById(R.id.input_confirm_password);

        btn_submit = findViewById(R.id.btn_submit);

        /*Data for Google Analytics*/
        Config.setGAScreenName(ChangePasswordActivity.this, "Change Password Activity", false);

        // Config.mode stays empty until Config.setInformation sets it to "1", so an empty value
        // means the statics were never loaded in this process and the request parameters would
        // otherwise be blank.
        if("".equals(Config.mode))
        {
            Config.setInformation(getApplicationContext());
        }

        /*Set up the action bar with a custom title*/
        setSupportActionBar(_mToolbar);
        // titleText returns the title wrapped in a span that uses the app's custom font.
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "CHANGE PASSWORD"));

        /* It is use for back button*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        // Replaces the default up arrow; a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the text sent is whatever is typed when
                // the button is pressed.
                changePassword(ChangePasswordActivity.this, input_current_password.getText().toString(), input_new_password.getText().toString(), input_confirm_password.getText().toString());
            }
        });
    }

    // Update Password web service
    private void changePassword(final Context context, String current, String newPassword, String confirm)
    {
        // Checks run in this order: empty current password, then new and confirm must match, then
        // empty new password. With new "a" and confirm "", the user sees the mismatch message, not
        // the empty-field message.
        if (current.isEmpty()){
            final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
            alertBoxUtil.confirmationAlert(context, "Current Password field is empty", "Please enter current password.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertBoxUtil.release();
                }
            });
        }
        else{
            // Example: new "" and confirm "" are equal, so they pass here and are caught by the
            // empty check just below.
            if(newPassword.equals(confirm)){

                if (newPassword.isEmpty()){

                    final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
                    alertBoxUtil.confirmationAlert(context, "New Password field is empty.", "Please enter new password", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertBoxUtil.release();
                        }
                    });
                }
                else{
                    // On success and on unreadable JSON, onResponse dismisses this dialog.
                    // onErrorResponse dismisses it only while the activity is not finishing.
                    ProgressDialogClass.showProgressDialog(context, "Loading...");
                    String url = Config.GetUrl() + "AppChangepass";
                    Map<String, String> params;

                    // The common map already holds device, location, school and registration
                    // fields; the two password keys are added on top of it.
                    params = CreateRequestClass.CreateRequest("13", Config.studentId);

                    params.put("oldpass", current);
                    params.put("newpass", newPassword);

                    // One AlertBoxUtil serves every response branch, and each dialog's button
                    // calls release on it.
                    final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

                    JSONObject jsonObject = new JSONObject(params);
                    JsonObjectRequest jobj = new JsonObjectRequest(
                            Request.Method.POST, url,
                            jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            ProgressDialogClass.dismissProgressDialog();
                            try {

                                // A "code" of 0 is treated as failure and keeps the screen open;
                                // any other value is treated as success. A reply with no "code" or
                                // "message" throws JSONException and ends in the server-error
                                // dialog.
                                int errorCode = response.getInt("code");

                                // The reply can arrive after the user has left the screen, so no
                                // dialog is shown on an activity that is closing.
                                if(!isFinishing()){
                                    if (errorCode == 0){
                                        //Failed case
                                        alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertBoxUtil.release();
                                            }
                                        });
                                    }else{
                                        //PASS case
                                        alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Once the success message is dismissed, the screen
                                                // goes back to the previous one.
                                                onBackPressed();
                                                alertBoxUtil.release();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if(!isFinishing()){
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

                            if(!isFinishing()){
                                ProgressDialogClass.dismissProgressDialog();
                                // The passed false means dismissing the error dialog keeps the
                                // user on this screen.
                                Config.showJsonError(context, error, false);
                            }
                        }
                    });
                    // The tag lets requests from this screen be found in the shared queue by TAG,
                    // for example to cancel them.
                    jobj.setTag(TAG);

                    int socketTimeout = 20000; // 20 seconds
                    // The first attempt times out after 20000 ms. With a multiplier of 1, Volley
                    // adds the current timeout to itself on each retry, so a retry waits 40
                    // seconds.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f);

                    jobj.setRetryPolicy(policy);
                    // The request goes on the singleton queue, which is built from the application
                    // context and does not depend on this activity.
                    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jobj);
                }



            }else{
                final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
                alertBoxUtil.confirmationAlert(context, "", "Your passwords do not match, please re-enter.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertBoxUtil.release();

                        //Clear input bar
                        input_new_password.setText("");
                        input_confirm_password.setText("");
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Treats the toolbar arrow the same as the system back action.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
