/*
 * Lists the school's directory entries fetched from the "AppDirectory" endpoint and narrows them
 * by name as the user types in the SearchView. onCreate attaches an EfficientAdapter over an empty
 * array and then calls getDirectoryData. On success the response's "data" array becomes the
 * adapter's full list (arraylist), and filter rebuilds the shown rows (directorylist) from the
 * current query. Each row shows a name, its phone numbers and an email, and its button opens the
 * system show-or-create contact screen filled from that entry. When Config.isbanner is set, a
 * Facebook banner is loaded into banner_container and destroyed in onDestroy.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryActivity extends AppCompatActivity {
    ProgressBar progressBar;

    SearchView searchView;

    Toolbar _mToolbar;

    ListView _listView_assignment;
    EfficientAdapter customAdapter;
    /**
     * Starts empty so the adapter has a list to count before the response arrives.
     */
    JSONArray directoryArray = new JSONArray();

    RelativeLayout banner_container;
    private AdView adView;

    private static final String TAG = "TransportActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        _mToolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.searchView);
        _listView_assignment = findViewById(R.id.listView_assignment);
        progressBar = findViewById(R.id.progressBar);
        AdsClass.saveAdCount(this);

        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        banner_container=findViewById(R.id.banner_container);

        Config.setGAScreenName(this, "Directory", false);
        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(),"DIRECTORY"));

        final com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adview);
        // When the flag is set this screen goes straight to the Facebook banner; the AdMob view
        // gets no request here.
        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {

            loadFBBannerAd(this);
            Config.setGAEvent(this, "AdFB", "Banner-AssignmentFragment", "Request");

        }

        // The adapter is attached once; the response later updates it in place through arraylist
        // and filter rather than replacing it.
        customAdapter = new EfficientAdapter(this, directoryArray);
        _listView_assignment.setAdapter(customAdapter);

        getDirectoryData(this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the default handling; filtering has already
                // happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // filter lowercases again with the same locale, so a query typed or taken from the
                // SearchView matches in the same way.
                s = s.toLowerCase(Locale.getDefault());
                customAdapter.filter(s);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void getDirectoryData(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl() + "AppDirectory";

        // The body is the map from CreateRequestClass for "100" and the student id, plus the
        // school id, sent as a JSON object.
        Map<String, String> params = CreateRequestClass.CreateRequest("100", Config.studentId);
        params.put("schoolid", Config.schoolId);

        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject object = new JSONObject(params);

        JsonObjectRequest jsonObjectRequestDirectory = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    int code = response.getInt("code");
                    // Code 0 is the server's failure reply: its "message" is shown and the button
                    // goes back. Any other code is handled as success.
                    if (code == 0) {
                        if (!isFinishing()) {
                            alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackPressed();
                                    alertBoxUtil.release();
                                }
                            });
                        }
                    } else {
                        Config.setGAEvent(DirectoryActivity.this, "Directory", "Get Directory Data", Config.studentId);
                        // The field keeps the new full list, but the adapter sees it only through
                        // the arraylist assignment that follows.
                        directoryArray = response.getJSONArray("data");
                        // The query already typed, if any, is applied to the new array.
                        customAdapter.arraylist = directoryArray;
                        customAdapter.filter(searchView.getQuery().toString());
                    }
                } catch (JSONException e) {
                    // A missing or mistyped "code", "message" or "data" shows a generic server
                    // error dialog.
                    e.printStackTrace();
                    if (!isFinishing()) {

                        alertBoxUtil.confirmationAlert(context, "", getResources().getString(R.string.server_error), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                                alertBoxUtil.release();
                            }
                        });
                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);

                    Config.showJsonError(context, error, true);
                }

            }
        });

        jsonObjectRequestDirectory.setTag(TAG);
        // 20-second initial timeout, one retry, backoff multiplier 1.0.
        jsonObjectRequestDirectory.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequestDirectory);
    }

    /**
     * Called only from onCreate. Its listener callbacks are empty, and the view kept in adView is
     * the one onDestroy releases.
     */
    public void loadFBBannerAd(Context context) {
        adView = new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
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
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Caches the four row views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView textView_department_name;
        TextView textView_department_phone_number;
        TextView textView_email;
        Button button_add_to_contacts;
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * directorylist holds the rows shown and arraylist the full list. Both start as the same
         * array; filter reassigns directorylist and only reads arraylist.
         */
        private JSONArray directorylist = null;
        private JSONArray arraylist;

        public EfficientAdapter(Context context, JSONArray directoryArray) {
            mInflater = LayoutInflater.from(context);
            this.directorylist = directoryArray;
            this.arraylist = directoryArray;
        }

        public int getCount() {
            // Counts the filtered rows, so every position in getView and in the click listener
            // indexes directorylist.
            return directorylist.length();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the JSON entry.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Matches a lowercase substring of "name". For example, names "Accounts" and "Library"
         * with query "AC" become "ac", and only "Accounts" is kept. An empty query makes
         * directorylist the full list again by reference.
         */
        public void filter(String charText) {
            try {
                charText = charText.toLowerCase(Locale.getDefault());
                // Starts from a new array so earlier matches are not carried into this result.
                directorylist = new JSONArray();
                if (charText.length() == 0) {
                    directorylist = arraylist;
                } else {
                    // An entry without "name" matches no query.
                    for (int i = 0; i < arraylist.length(); i++) {
                        JSONObject object = arraylist.getJSONObject(i);
                        String content = object.optString("name");
                        if (content.toLowerCase(Locale.getDefault()).contains(charText)) {
                            directorylist.put(object);
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }


        //  Make a view to hold each row.
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A view is inflated when none is offered for recycling or when the offered one has no
            // holder tag. The shared click listener is attached once per inflated row and looks up
            // the row's position only when clicked.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_directory, null);
                holder = new ViewHolder();
                holder.textView_department_name = convertView.findViewById(R.id.textView_department_name);
                holder.textView_department_phone_number = convertView.findViewById(R.id.textView_department_phone_number);
                holder.textView_email = convertView.findViewById(R.id.textView_email);
                holder.button_add_to_contacts = convertView.findViewById(R.id.button_add_number);
                holder.button_add_to_contacts.setOnClickListener(mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.textView_department_name.setText(directorylist.getJSONObject(position).optString("name"));
                // Joins the two numbers: phone "123" and phone2 "456" show "123, 456"; only phone2
                // shows "456"; neither shows an empty line.
                String phone = "";
                if (directorylist.getJSONObject(position).has("phone")) {
                    phone = directorylist.getJSONObject(position).getString("phone");
                }

                if (directorylist.getJSONObject(position).has("phone2")) {
                    if (!phone.equals("")) {
                        phone = phone + ", ";
                    }
                    phone = phone + directorylist.getJSONObject(position).getString("phone2");
                }
                holder.textView_department_phone_number.setText(phone);
                // An absent "email" shows as empty.
                holder.textView_email.setText(directorylist.getJSONObject(position).optString("email"));
            } catch (Exception e) {
            }

            return convertView;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared listener does not know its row, so the button's parent is resolved to
                // the row's index in directorylist.
                final int position = _listView_assignment.getPositionForView((View) view.getParent());

                try {
                    // An entry with neither phone key gets a toast instead of the contact screen.
                    if (directorylist.getJSONObject(position).has("phone")
                            || directorylist.getJSONObject(position).has("phone2")) {
                        Config.setGAEvent(DirectoryActivity.this, "Directory", "Add Directory Detail", Config.studentId);
                        AdsClass.saveAdCount();
                        String phoneNumber = "";

                        // "phone" is chosen over "phone2" as the main number whenever both are
                        // present.
                        if (directorylist.getJSONObject(position).has("phone")) {
                            phoneNumber = directorylist.getJSONObject(position).getString("phone");
                        } else {
                            phoneNumber = directorylist.getJSONObject(position).getString("phone2");
                        }


                        // The number goes in as tel: data, so the contacts app either shows a
                        // matching contact or offers to create one with these extras.
                        Intent contactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                                ContactsContract.Contacts.CONTENT_URI);
                        contactIntent.setData(Uri.parse("tel:" + phoneNumber));

                        if (directorylist.getJSONObject(position).has("name")) {
                            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, directorylist.getJSONObject(position).getString("name"));
                        }
                        if (directorylist.getJSONObject(position).has("email")) {
                            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, directorylist.getJSONObject(position).getString("email"));
                        }

                        // phone2 becomes the secondary number only when it differs from the chosen
                        // one. With phone "123" and phone2 "456" both are set; with only phone2
                        // "456" it is already the main number and is not added twice.
                        if (directorylist.getJSONObject(position).has("phone2")) {
                            if (!phoneNumber.equals(directorylist.getJSONObject(position).getString("phone2"))) {
                                contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, directorylist.getJSONObject(position).getString("phone2"));
                            }
                        }

                        startActivity(contactIntent);

                    } else {
                        Toast.makeText(DirectoryActivity.this, "Phone number is not available", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // Any JSON failure, or any failure to start the contact screen, is printed and
                    // the click does nothing more.
                    e.printStackTrace();
                }

            }
        };
    }

}
