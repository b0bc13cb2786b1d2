/*
 * Shows the locally stored student records in a list and sends the user from a chosen student to
 * the app's other screens. onCreate loads rows from DatabaseHelper into studentArray, which the
 * adapter, its click listeners, openHomeActivity and deleteStudent all index by list position.
 * Choosing a student copies its ids into Config's static fields and the "Settings" preferences,
 * then opens a screen with request code 100; a result code of 1 reloads the rows. A
 * push-notification launch picks a matching student and forwards to a browser or to a named
 * activity. Deletion first deregisters the student on the server, then removes the local row.
 */
package com.galrarel.galrarel.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.galrarel.galrarel.util.ProgressDialogClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentList extends AppCompatActivity {

    Toolbar _mToolbar;
    ListView _listView_assignment;
    ImageView imageView_add_student;
    private static final String TAG = "StudentList";
    /**
     * Started in onCreate and stopped in onDestroy.
     */
    GPSTracker mGPS;
    DisplayImageOptions options;
    /**
     * Endpoint, key name and key value are filled by ParseConnectionString; generateSasToken reads
     * the key name and value.
     */
    private String HubEndpoint = null;
    private String HubSasKeyName = null;
    private String HubSasKeyValue = null;
    /**
     * One map per student row from fetchStudentData, keyed by column names such as "studentId",
     * "schoolId", "fName" and "alert". List positions shown by the adapter index straight into
     * this list, so it must be replaced or edited before notifyDataSetChanged is called.
     */
    ArrayList<HashMap<String, String>> studentArray;
    EfficientAdapter customAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        _mToolbar = (Toolbar) findViewById(R.id.toolbar);
        _listView_assignment = (ListView) findViewById(R.id.listView_assignment);
        imageView_add_student = (ImageView) findViewById(R.id.imageView_add_student);

        Config.setGAScreenName(this, "Student List", false);

        try
        {
            // Location is requested only when the tracker reports it can get one; the tracker is
            // kept so onDestroy can stop it.
            mGPS = new GPSTracker(this);
            if(mGPS.canGetLocation){
                mGPS.getLocation();
            }

            // An empty Config.mode is taken to mean the shared configuration is not loaded yet, so
            // it is loaded from the application context.
            if("".equals(Config.mode)){
                Config.setInformation(getApplicationContext());
            }

            // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
            // instead of four for ARGB_8888, which lowers the memory each row picture needs.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    this).defaultDisplayImageOptions(options)
                    .build();

            // The singleton must be initialised before getView calls displayImage for the first
            // row.
            ImageLoader.getInstance().init(config);

            setSupportActionBar(_mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "STUDENT LIST"));

            // The database is opened, read and closed on the main thread before the adapter is
            // created, so studentArray is filled when the list first asks for getCount.
            DatabaseHelper db_helper = new DatabaseHelper(this);
            db_helper.openDataBaseForWrite();
            studentArray = db_helper.fetchStudentData();
            db_helper.close();

            customAdapter = new StudentList.EfficientAdapter(this);
            _listView_assignment.setAdapter(customAdapter);

            imageView_add_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addStudent();
                }
            });


            //Notification

            Intent intent = this.getIntent();

            // check for push notification
            if (intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    // getBoolean returns false when the key is absent, so ordinary launches skip
                    // this whole block.
                    boolean isNotification = extras.getBoolean("isNotification");
                    if (isNotification) {

                        // getString yields null for a missing key; the length calls below then
                        // throw, and the outer catch finishes the activity.
                        String schoolId = extras.getString("schoolId");
                        String studentId = extras.getString("studentId");
                        String sectionId = extras.getString("sectionId");
                        String classId = extras.getString("classId");
                        String componentName = extras.getString("activityName");

                        int index = -1;

                        // Finds the first student the notification targets, using the most
                        // specific id given: studentId alone, else class and section together,
                        // else class, else section, else school. For example, studentId "" with
                        // classId "5" and sectionId "A" matches the first row whose classId is "5"
                        // and sectionId is "A". If all ids are empty, nothing matches.
                        for(int location = 0; location<studentArray.size(); location++){
                            HashMap<String, String> temp = studentArray.get(location);
                            boolean isSuccess = false;
                            if(studentId.length()!=0){
                                if(temp.get("studentId").equals(studentId))
                                    isSuccess = true;
                            }else if(classId.length()!=0 && sectionId.length()!=0){
                                if(temp.get("sectionId").equals(sectionId) && temp.get("classId").equals(classId))
                                    isSuccess = true;
                            }else if(classId.length()!=0){
                                if(temp.get("classId").equals(classId))
                                    isSuccess = true;
                            }else if(sectionId.length()!=0){
                                if(temp.get("sectionId").equals(sectionId))
                                    isSuccess = true;
                            }else if(schoolId.length()!=0){
                                if(temp.get("schoolId").equals(schoolId))
                                    isSuccess = true;
                            }

                            if(isSuccess){
                                index = location;
                                break;
                            }
                        }

                        // With no matching student, for instance when the list is empty, the
                        // notification opens nothing and the list stays on screen.
                        if (index != -1) {

                            // activityName picks the target: "ExternalBrowser" and
                            // "InternalBrowser", in any letter case, open the url extra; any other
                            // value names an activity in the app package.
                            if (componentName.equalsIgnoreCase("ExternalBrowser")) {

                                String url = extras.getString("url");

                                if(url != null && url.length() > 0 ) {
                                    // The url goes to whichever app handles ACTION_VIEW; no
                                    // student is made current in Config on this path.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(browserIntent);
                                    Config.setGAEvent(this, "PushNotification", "Click Notification", "ExternalBrowser");
                                }

                            }else if (componentName.equalsIgnoreCase("InternalBrowser")) {

                                String url = extras.getString("url");

                                if(url != null && url.length() > 0 ) {

                                    // WebActivity receives the address under the extra key "Url".
                                    Intent webIntent = new Intent(this, WebActivity.class);
                                    webIntent.putExtra("Url", url);
                                    startActivity(webIntent);
                                    Config.setGAEvent(this, "PushNotification", "Click Notification", "InternalBrowser");
                                }

                            } else {
                                try {

                                    Intent componentIntent = new Intent();
                                    // All notification extras are passed on, so the target
                                    // activity can read them next to the student fields that
                                    // openHomeActivity adds.
                                    componentIntent.putExtras(extras);
                                    // The name is concatenated directly, so activityName must
                                    // start with '.'. For example, ".MainActivity" gives
                                    // "com.galrarel.galrarel.MainActivity".
                                    String ac_name = "com.galrarel.galrarel" + componentName;
                                    componentIntent.setComponent(new ComponentName("com.galrarel.galrarel", ac_name));
                                    // Sent through openHomeActivity so the matched student becomes
                                    // current in Config and preferences before the target starts.
                                    openHomeActivity(index, componentIntent);
                                    Config.setGAEvent(this, "PushNotification", "Click Notification", componentName);

                                } catch (ActivityNotFoundException e) {
                                    // A bad activity name or a failed launch is only logged, and
                                    // the list stays open.
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }catch (NullPointerException ex){
            // Any failure during setup, including a missing notification extra, closes the
            // activity.
            finish();
        } catch(Exception ex){
            finish();
        }
    }

    /**
     * Opens AddStudentActivity with the boolean extra "IsStudent" set to true. It is started
     * without a request code, so the list is not reloaded when that screen returns.
     */
    public void addStudent(){
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("IsStudent",true);
        startActivity(intent);
        Config.setGAEvent(this, "StudentList", "Click Add Student", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The home item only triggers back navigation; the event still goes to the superclass, and
        // its return value is passed back.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Makes the student at position current: Config gets its studentId, schoolId, scid and
     * admission number, and three of these are also stored in "Settings" preferences. position
     * must be a valid index into studentArray, or get throws.
     */
    public void openHomeActivity(int position, Intent intent){
        Config.studentId = studentArray.get(position).get("studentId");
        Config.schoolId = studentArray.get(position).get("schoolId");
        Config.scid = studentArray.get(position).get("scid");
        Config.admissionNumber = studentArray.get(position).get("adminssionNo");

        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Only studentId, schoolId and admission number are saved; scid lives only in Config. The
        // preference key keeps the spelling "adminssionNo" that the row maps use.
        editor.putString("studentId", Config.studentId);
        editor.putString("schoolId", Config.schoolId);
        editor.putString("adminssionNo", Config.admissionNumber);

        // commit writes synchronously, so the values are stored before the next activity starts
        // and reads them.
        editor.commit();

        // Banner images, their click targets and the first name travel as extras; a missing map
        // key puts a null extra.
        intent.putExtra("image1", studentArray.get(position).get("image1"));
        intent.putExtra("image2", studentArray.get(position).get("image2"));
        intent.putExtra("image3", studentArray.get(position).get("image3"));
        intent.putExtra("imageClickUrl1", studentArray.get(position).get("imageClickUrl1"));
        intent.putExtra("imageClickUrl2", studentArray.get(position).get("imageClickUrl2"));
        intent.putExtra("imageClickUrl3", studentArray.get(position).get("imageClickUrl3"));
        intent.putExtra("fname", studentArray.get(position).get("fName"));
        // Request code 100 leads back to onActivityResult, which reloads the list when the result
        // code is 1.
        startActivityForResult(intent, 100);
        Config.setGAEvent(this, "StudentList", "Select Student", Config.studentId);
    }

    /**
     * Deregisters the student at position with the server and removes it locally only after the
     * server answers. Both callbacks dismiss the progress dialog shown here. position was taken
     * when the user confirmed, so it indexes studentArray as it was at that moment.
     */
    private void deleteStudent(final Context context, final int position){
        ProgressDialogClass.showProgressDialog(context, "Loading...");

        String url = Config.GetUrl() + "AppDeregister";

        String studentId = studentArray.get(position).get("studentId");
        String schoolId = studentArray.get(position).get("schoolId");

        // The request body is the common map that CreateRequestClass builds for request type "12"
        // and the student id, with schoolId added, sent as a JSON object.
        Map<String, String> params = CreateRequestClass.CreateRequest("12", studentId);
        params.put("schoolId", schoolId);

        final AlertBoxUtil builder = new AlertBoxUtil();

        JSONObject jsonObj = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        ProgressDialogClass.dismissProgressDialog();

                        try {

                            // A response without an integer "code" throws JSONException and leads
                            // to the generic server-error alert below.
                            int error_code = response.getInt("code");

                            // A callback can arrive after the user has left the screen; then the
                            // result is ignored, apart from the progress dialog already being
                            // dismissed.
                            if (!StudentList.this.isFinishing()) {

                                // Code 0 shows the server's message and leaves the student in
                                // place; any other code is treated as a successful deregistration.
                                if (error_code == 0) {

                                    String message = response.getString("message");

                                    builder.confirmationAlert(context, "", message, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            builder.release();
                                        }
                                    });

                                }else{

                                    Config.setGAEvent(StudentList.this, "StudentList", "Delete Student", studentArray.get(position).get("studentId"));

                                    DatabaseHelper db_helper = new DatabaseHelper(StudentList.this);
                                    db_helper.openDataBaseForWrite();
                                    String deleteId = studentArray.get(position).get("studentId");
                                    // escape quotes so the id cannot break out of the SQL literal
                                    db_helper.executeQuery("Delete from StudentTable where studentId = '" + (deleteId == null ? null : deleteId.replace("'", "''")) + "'");
                                    db_helper.close();

                                    // The map is removed from the list the adapter reads, and
                                    // notifyDataSetChanged redraws the rows, which moves every
                                    // later position down by one.
                                    studentArray.remove(position);
                                    customAdapter.notifyDataSetChanged();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (!StudentList.this.isFinishing()) {

                                String alertMessage = getResources().getString(R.string.server_error);

                                builder.confirmationAlert(context, "", alertMessage, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        builder.release();
                                    }
                                });

                            }

                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Unlike the success path, this path dismisses the progress dialog only
                        // while the activity is not finishing.
                        if (!StudentList.this.isFinishing()) {
                            ProgressDialogClass.dismissProgressDialog();
                            Config.showJsonError(context, error, false);
                        }

                    }
                });

        // The tag "StudentList" lets queued requests from this screen be cancelled together
        // through Volley's cancelAll.
        jsonObjectRequest.setTag("StudentList");
        // 20000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onDestroy()
    {   super.onDestroy();
        // Releases the location updates the tracker started in onCreate.
        mGPS.stopUsingGPS();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from screens opened with request code 100 are handled, and the rows are
        // reloaded only when the result code is 1; any other result keeps the current rows.
        if (requestCode == 100) {
            if (resultCode == 1) {
                DatabaseHelper db_helper = new DatabaseHelper(this);
                db_helper.openDataBaseForWrite();
                studentArray = db_helper.fetchStudentData();
                db_helper.close();
                // The adapter reads the studentArray field on every call, so replacing the field
                // and then notifying is enough to show the new rows.
                customAdapter.notifyDataSetChanged();
            }
        }
    }

    private void ParseConnectionString(String connectionString) {
        String[] parts = connectionString.split(";");
        if (parts.length != 3)
            throw new RuntimeException("Error parsing connection string: "
                    + connectionString);

        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("Endpoint")) {
                this.HubEndpoint = "https" + parts[i].substring(11);


            } else if (parts[i].startsWith("SharedAccessKeyName")) {
                // SharedAccessKeyName must be tested before SharedAccessKey, which is a prefix of
                // it. substring(20) drops "SharedAccessKeyName=", and substring(16) below drops
                // "SharedAccessKey=".
                this.HubSasKeyName = parts[i].substring(20);
            } else if (parts[i].startsWith("SharedAccessKey")) {
                this.HubSasKeyValue = parts[i].substring(16);
            }
        }
    }

    /**
     * Builds a shared access signature header value for uri that expires 60 minutes from now. The
     * lowercased, URL-encoded uri and the expiry in epoch seconds, joined by a newline, are signed
     * with HMAC-SHA256 using HubSasKeyValue as the key. The Base64 signature is URL-encoded and
     * joined with the key name. Any exception returns null, including a null key value before
     * ParseConnectionString has run.
     */
    private String generateSasToken(String uri) {
        String targetUri;
        String token;
        String expiresInMins ="60";
        try {
            targetUri = URLEncoder
                    .encode(uri.toLowerCase(), "UTF-8")
                    .toLowerCase();

            // Set expiration in seconds
            long expireOnDate = System.currentTimeMillis();
            int expiresInMinsInt = Integer.parseInt(expiresInMins);
            // 60 * 60 * 1000 = 3,600,000 ms is added before converting to seconds; for example,
            // now = 1,000,000,000,000 ms gives an expiry of 1,000,003,600 s.
            expireOnDate += expiresInMinsInt * 60 * 1000;
            Long expires = expireOnDate / 1000;
            String toSign = targetUri + "\n" + expires;


            // using HMAC SHA256 to sign
            byte[] keyBytes = HubSasKeyValue.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // generate a sign
            byte[] rawHmac = mac.doFinal(toSign.getBytes("UTF-8"));
            // Base64 encode the result
            String signature = Base64.encodeToString(rawHmac,
                    Base64.NO_WRAP);
            // NO_WRAP keeps the Base64 text on one line. URL encoding then escapes '+', '/' and
            // '=', so the signature stays intact inside the token's parameters.
            String encodedSignature = URLEncoder.encode(signature, "UTF-8");

            // construct authorization string
            token = "SharedAccessSignature sr=" + targetUri
                    + "&sig="
                    + encodedSignature
                    + "&se=" + expires.toString()
                    + "&skn=" + HubSasKeyName;
        } catch (Exception e) {
            token=null;
        }
        return token;
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView textView_student_name;
        TextView textView_class;
        TextView textView_adm_no;
        Button button_notification;
        ImageView imageView_pic;
        ImageView button_delete;
        RelativeLayout main_lay;
    }

    /**
     * Maps studentArray to rows of row_student and keeps no copy of the data. getItem and
     * getItemId both return the position itself, not the student map.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return studentArray.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StudentList.ViewHolder holder;
            // A recycled view without a ViewHolder tag is treated like no view, and a new row is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {

                // Inflated without a parent, so the layout_ attributes on the row's root are not
                // resolved against the list.
                convertView = mInflater.inflate(R.layout.row_student, null);
                holder = new StudentList.ViewHolder();
                holder.textView_student_name = (TextView) convertView.findViewById(R.id.textView_student_name);
                holder.textView_class = (TextView) convertView.findViewById(R.id.textView_class);
                holder.textView_adm_no = (TextView) convertView.findViewById(R.id.textView_adm_no);
                holder.imageView_pic = (ImageView) convertView.findViewById(R.id.imageView_pic);
                holder.button_delete = (ImageView) convertView.findViewById(R.id.button_delete);
                holder.main_lay = (RelativeLayout) convertView.findViewById(R.id.main_lay);
                holder.button_notification = (Button) convertView.findViewById(R.id.button_notification);
                convertView.setTag(holder);
            } else {
                holder = (StudentList.ViewHolder) convertView.getTag();
            }

            try {

                HashMap<String, String> temp = studentArray.get(position);

                // Missing map values print as "null" in the joined text; for example, a row with
                // fName "A" and no lName shows "A null".
                holder.textView_student_name.setText(temp.get("fName") + " " + temp.get("lName"));
                holder.textView_class.setText(temp.get("className") + " " + temp.get("sectionName"));
                holder.textView_adm_no.setText(temp.get("adminssionNo"));

                String alertValue = temp.get("alert");

                // A non-"0" alert value becomes the badge text, and "0" hides the badge. A null
                // alert throws here, and the empty catch below leaves the rest of the row unbound.
                if (!alertValue.equals("0")) {
                    holder.button_notification.setVisibility(RelativeLayout.VISIBLE);
                    holder.button_notification.setText(alertValue);
                } else {
                    holder.button_notification.setVisibility(RelativeLayout.GONE);
                }

                String imageUrl = temp.get("profileImage");

                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView_pic, options);

                // The same three listener objects serve every row. Each one finds its row from the
                // clicked view's parent at click time, so nothing row-specific is captured here.
                // The picture and the badge share alertListener.
                holder.button_notification.setOnClickListener(alertListener);
                holder.button_delete.setOnClickListener(mOnClickListener);
                holder.main_lay.setOnClickListener(itemListener);
                holder.imageView_pic.setOnClickListener(alertListener);

            } catch (Exception e) {}


            return convertView;
        }

        /**
         * Delete button handler: asks for confirmation and, on Yes, calls deleteStudent with the
         * row position found at click time; No only dismisses the dialog.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getPositionForView accepts any view inside a list item, so the button's parent
                // finds the row. This depends on the clicked view being nested inside that row.
                final int position = _listView_assignment.getPositionForView((View) v.getParent());

                // Button labels for decisionAlert, with the positive choice first.
                String[] alertArray = new String[2];
                alertArray[0] = "Yes";
                alertArray[1] = "No";

                final AlertBoxUtil builder = new AlertBoxUtil();

                builder.decisionAlert(
                        StudentList.this,
                        "",
                        "Do you want to delete?",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builder.release();
                                deleteStudent(StudentList.this, position);
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builder.release();
                            }
                        },
                        alertArray);

            }
        };

        /**
         * Tapping the row's main layout opens MainActivity for that student through
         * openHomeActivity, which records the choice and waits for a result.
         */
        private View.OnClickListener itemListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = _listView_assignment.getPositionForView((View) v.getParent());
                Intent intent = new Intent(StudentList.this, MainActivity.class);
                openHomeActivity(position, intent);

            }
        };

        /**
         * Opens EditProfileActivity for the student whose picture or badge was tapped. Config
         * fields are set as in openHomeActivity, but nothing is written to preferences and no
         * extras are sent. Request code 100 still triggers a reload when the result is 1.
         */
        private View.OnClickListener alertListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = _listView_assignment.getPositionForView((View) v.getParent());

                Config.studentId = studentArray.get(position).get("studentId");
                Config.schoolId = studentArray.get(position).get("schoolId");
                Config.scid = studentArray.get(position).get("scid");
                Config.admissionNumber = studentArray.get(position).get("adminssionNo");

                Intent intent = new Intent(StudentList.this, EditProfileActivity.class);
                startActivityForResult(intent, 100);
                Config.setGAEvent(StudentList.this, "StudentList", "Select Edit Profile", studentArray.get(position).get("studentId"));
            }
        };
    }
}
