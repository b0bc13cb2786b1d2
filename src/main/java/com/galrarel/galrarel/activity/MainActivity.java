/*
 * Hosts the navigation drawer and puts HomeFragment in the body, titling the toolbar with the
 * first name passed in the launch intent. On start it posts request code "10" to the backend's
 * AppLogin endpoint and, when the reply code is non-zero, stores the first record of its data
 * array through Config.insertStudentData. Drawer positions open profile editing, password change,
 * feedback, the store page or an event URL. A profile edit that returns result 1 updates the title
 * and is passed back to this activity's caller when the user presses back.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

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

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    private static String TAG = MainActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    /**
     * Result sent back by onBackPressed: 0 by default, 1 once EditProfileActivity has returned
     * result code 1.
     */
    int profileResultCode=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Config.setGAScreenName(this, "Main Activity", false);
        // Config is filled in when its mode is still empty, before Config values such as studentId
        // are read below.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        HomeFragment homeFragment = new HomeFragment();
        // Assigns the extra to Config.fName and the local variable at once; the launch intent must
        // carry extras with "fname", since toUpperCase below is called on the result.
        String fname = Config.fName = getIntent().getExtras().getString("fname");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, homeFragment);
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), fname.toUpperCase()));

        // Runs after the fragment transaction is committed; the refresh is asynchronous and does
        // not change the title or the fragment.
        refreshStudent(MainActivity.this);

    }


    /**
     * Re-fetches the current student with request code "10"; a reply whose code is 0 changes
     * nothing, and network errors are ignored.
     */
    private void refreshStudent(final Context context) {

        String url = Config.GetUrl() + "AppLogin";
        Map<String, String> params = CreateRequestClass.CreateRequest("10", Config.studentId);
        AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("code") != 0) {

                        JSONArray jsonData = response.getJSONArray("data");
                        // Only the first element of data is stored; the false flag and the current
                        // school id and admission number are passed through unchanged.
                        JSONObject jsonObject = jsonData.getJSONObject(0);

                        Config.insertStudentData(context, jsonObject, Config.schoolId, Config.admissionNumber, false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        jsonObjReq.setTag(TAG);

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1,
                1));
        // Same retry rule as HomeFragment: 20000 ms timeout and one retry at 40000 ms; the
        // application context is used for the queue.
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_search) {
            Toast.makeText(getApplicationContext(), "Search action is selected!", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);

    }

    /**
     * Drawer positions 0 to 4 each start one target, and every start is wrapped so a failure to
     * launch, such as no app handling the store link, is swallowed.
     */
    private void displayView(int position) {

        switch (position) {
            case 0:
                try {
                    Intent intent = new Intent(this, EditProfileActivity.class);

                    // Request code 100 is the one onActivityResult checks.
                    startActivityForResult(intent, 100);

                } catch (Exception e) {

                }
                break;

            case 1:
                try {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intent);

                } catch (Exception e) {

                }

                break;


            case 2:
                try {
                    Intent intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);

                } catch (Exception e) {

                }


                break;

            case 3:
                try {
                    // Opens this app's own store page through the market scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {

                }

                break;
            case 4:
                try {
                    // The event URL is the configured prefix with the student id appended, e.g.
                    // prefix "…?id=" and id 42 give "…?id=42".
                    String url = Config.buttonEventUrl + Config.studentId;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                } catch (Exception e) {

                }
                break;


            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {

        // The result is set before super finishes the activity, so the caller learns whether the
        // profile was edited.
        setResult(profileResultCode);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {
            if (resultCode == 1) {

                profileResultCode = 1;
                // Rebuilds the title from Config.fName rather than the fname captured in onCreate,
                // so a value changed in Config while editing shows up.
                getSupportActionBar().setTitle(Config.titleText(getApplicationContext(),Config.fName.toUpperCase()));

            }
        }
    }
}
