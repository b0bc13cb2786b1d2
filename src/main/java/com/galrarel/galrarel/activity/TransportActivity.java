/*
 * Shows a student's transport details: a POST to the AppTransport endpoint returns a route name,
 * bus number, driver, driver contact and a list of stops with timings. onCreate sets up the
 * toolbar, an optional banner ad and the list, then starts the request. The success listener
 * writes the route name into the header and appends rows to transportArray, which the inner
 * adapter reads directly. The three fixed rows go in first, so the driver's number lands at
 * position 2, where the adapter shows a call button that opens the dialer. A refusal from the
 * server or a parse failure shows an alert whose button leaves the screen.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.galrarel.galrarel.ads.AdsClass;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.galrarel.galrarel.util.ProgressDialogClass;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    ListView _listView_assignment;
    private static final String TAG = "TransportActivity";
    /**
     * Rows shared between the request callback, which writes them, and EfficientAdapter, which
     * reads them; each map has a "field" label and a "value" text. It starts empty and is only
     * appended to.
     */
    ArrayList<HashMap<String,String>> transportArray= new ArrayList<HashMap<String,String>>();
    ProgressBar progressBar;
    /**
     * Bound to the list in onCreate while transportArray is still empty; the success callback
     * calls notifyDataSetChanged on it once the rows are in.
     */
    EfficientAdapter customAdapter;
    /**
     * Header text, filled from the response's "routename".
     */
    TextView textView_bus_route_number;
    /**
     * Kept so onDestroy can release the banner; it stays null unless loadFBBannerAd ran.
     */
    private AdView adView;
    RelativeLayout banner_container;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        _mToolbar = findViewById(R.id.toolbar);
        _listView_assignment = findViewById(R.id.listView_assignment);
        progressBar = findViewById(R.id.progressBar);
        AdsClass.saveAdCount(this);
        // Fills Config from the application context while Config.mode is still empty, so the later
        // reads of the URL, title and banner flag have values.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        banner_container = findViewById(R.id.banner_container);
        //Setting screen name for Google Analytics
        Config.setGAScreenName(this,"Transport",false);
        setSupportActionBar(_mToolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(),"TRANSPORT"));
        //Admob Banner Ad Set
        com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adview);
        // When banners are off, the AdMob view is hidden and no banner is requested. When they are
        // on, a banner is loaded into banner_container instead.
        if(!Config.isbanner)
        {
            mAdView.setVisibility(View.GONE);
        }
        else
        {
            // banner_container was looked up above, and loadFBBannerAd depends on it being set
            // first.
            loadFBBannerAd(this);
            Config.setGAEvent(this,"AdFB","Banner-AssignmentFragment","Request");
        }
        // The shared layout keeps this header hidden by default, so it is made visible only on
        // this screen.
        View _viewHeader = findViewById(R.id.header_transport);
        _viewHeader.setVisibility(View.VISIBLE);
        textView_bus_route_number = _viewHeader.findViewById(R.id.textView_bus_route_number);
        customAdapter = new EfficientAdapter(this);
        _listView_assignment.setAdapter(customAdapter);
        //Function For Getting Transport Data
        getTransportData(this);
    }

    /**
     * Shows the spinner and posts this screen's request, then returns; all results arrive later on
     * the listeners below.
     */
    private void getTransportData(Context context) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl() +"AppTransport";
        Map<String, String> params = CreateRequestClass.CreateRequest("140",Config.studentId);
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

        // Initialize a new JsonObjectRequest instance
        JSONObject obj = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,url,obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden before parsing so it clears on every outcome of a
                        // successful HTTP response.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A code of 0 means the server refused; only its message is shown, and
                            // the alert's button closes the screen.
                            if (response.getInt("code") == 0) {
                                // Showing a dialog on an activity that is already finishing fails,
                                // so the alert is skipped in that case.
                                if (!TransportActivity.this.isFinishing()) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // onBackPressed leaves this screen, then the helper's
                                            // dialog is released.
                                            onBackPressed();
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            }
                            else {
                                Config.setGAEvent(TransportActivity.this,"Transport","Get Transport",Config.studentId);//For Google Analytics
                                // Any missing key makes getString throw JSONException, which jumps
                                // to the catch below and skips notifyDataSetChanged.
                                textView_bus_route_number.setText(response.getString("routename"));
                                //Saving Response in JsonArray
                                JSONArray jsonArray=response.getJSONArray("data");
                                // The fixed rows go in at positions 0 (bus), 1 (driver) and 2
                                // (driver's number), and the adapter relies on position 2.
                                HashMap<String, String> busNumbermap = new HashMap<>();
                                busNumbermap.put("field", "Bus No.");
                                busNumbermap.put("value", response.getString("busnumber"));
                                transportArray.add(busNumbermap);
                                HashMap<String, String> driver = new HashMap<>();
                                driver.put("field", "Driver");
                                driver.put("value", response.getString("driver"));
                                transportArray.add(driver);
                                HashMap<String, String> contact = new HashMap<>();
                                contact.put("field", "Driver No.");
                                contact.put("value", response.getString("contact"));
                                transportArray.add(contact);
                                // Stops follow the fixed rows. With two stops the list holds five
                                // rows, and the stops sit at positions 3 and 4.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("field", jsonArray.getJSONObject(i).getString("stoppage"));
                                    map.put("value", jsonArray.getJSONObject(i).getString("timing"));
                                    transportArray.add(map);
                                }
                                //Reload Adapter
                                customAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed response gets the generic server-error text and the same
                            // leave-on-tap alert.
                            e.printStackTrace();
                            if (!TransportActivity.this.isFinishing()) {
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
                        // On a network or HTTP failure the spinner is hidden and the error is
                        // shown only while the activity is still alive.
                        if (!TransportActivity.this.isFinishing()) {
                            progressBar.setVisibility(View.GONE);
                            Config.showJsonError(context, error, true);
                        }
                    }
                });

        // Adding request to request queue
        jsonObjectRequest.setTag(TAG);
        // The timeout is 20000 ms with one retry, and the 1.0 backoff multiplier keeps the retry
        // at the same 20 s timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts the AppAdtrack request behind a modal progress dialog. The response body is ignored,
     * and the dialog is dismissed on success, or on error if the activity is not finishing.
     */
    private void adtrack(Context context)
    {

        String url = Config.GetUrl() +"AppAdtrack";
        ProgressDialogClass.showProgressDialog(context, "Loading...");
        Map<String, String> params = CreateRequestClass.CreateRequest("12",Config.studentId);

        // Initialize a new JsonObjectRequest instance
        JSONObject obj = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,url,obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogClass.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!TransportActivity.this.isFinishing()) {
                            ProgressDialogClass.dismissProgressDialog();
                        }
                    }
                });

        // Adding request to request queue
        jsonObjectRequest.setTag(TAG);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).
                addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The toolbar's up arrow acts like Back; the item still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a 50dp-high banner with the placement id from resources, adds it to banner_container
     * and starts loading. All listener callbacks are left empty.
     */
    public void loadFBBannerAd(Context context)
    {
        adView =new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);

        banner_container.addView(adView);

        adView.setAdListener(new AdListener() {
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
        });

        // Request an ad
        adView.loadAd();
    }

    /**
     * The banner is destroyed and the field cleared before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the children of one row_transport row. As a nested type it shadows the package-level
     * ViewHolder, so getView uses this one.
     */
    static class ViewHolder {
        TextView textview_subject;
        TextView textview_date;
        ImageButton imageButton_download_assignment;
    }

    /**
     * Reads rows straight from transportArray instead of holding its own copy, so its count
     * changes as soon as rows are appended.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return transportArray.size();
        }

        /**
         * Returns the position rather than the row map; row data is read straight from
         * transportArray.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Rows have no ids of their own, so the position serves as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            // A recycled convertView that already carries a ViewHolder is reused directly;
            // otherwise a new row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_transport, null);
                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.textview_subject = convertView.findViewById(R.id.textView_subject);
                holder.textview_date = convertView.findViewById(R.id.textView_date);
                holder.imageButton_download_assignment = convertView.findViewById(R.id.imageButton_download_assignment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Only the driver's number row, position 2, shows the call icon; every other row
                // hides the button.
                if(position==2)
                {
                    holder.imageButton_download_assignment.setVisibility(View.VISIBLE);
                    holder.imageButton_download_assignment.setImageResource(R.drawable.icon_call);
                }
                else
                {
                    holder.imageButton_download_assignment.setVisibility(View.GONE);
                }
                // The same listener is attached to every row, but its button can only be tapped
                // where it is visible.
                holder.imageButton_download_assignment.setOnClickListener(mOnClickListener);
                holder.textview_subject.setText(transportArray.get(position).get("field"));
                holder.textview_date.setText(transportArray.get(position).get("value"));
            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Maps the tapped button back to a list position through its parent view, then opens the
         * dialer with that row's value.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Config.setGAEvent(TransportActivity.this, "Transport", "Calling", Config.studentId);
                    AdsClass.saveAdCount();
                    // Uses getPositionForView on the button's parent view to get the list
                    // position, which works even with recycled rows.
                    final int position = _listView_assignment.getPositionForView((View) v.getParent());
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed. For
                    // example, a value of 12345 becomes the URI "tel:12345".
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String number = transportArray.get(position).get("value");
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        };
    }
}
