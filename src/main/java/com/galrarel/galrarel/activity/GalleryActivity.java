/*
 * Shows the school's photo albums in a two-column grid and opens DayOutingActivity for a tapped
 * album. onCreate sets up the toolbar, an optional banner ad, the tile width and the click
 * listener, then calls getGalleryData. That method posts a JSON request through the shared Volley
 * queue. On success, the response's "data" array replaces galleryArray and is wrapped in a new
 * GalleryImageAdapter. A code of 0 or an unreadable response instead shows an alert whose button
 * leaves the screen. galleryArray is shared state: the response handler sets it and the click
 * listener indexes into it.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
    private static final String TAG = "GalleryActivity";
    Toolbar _mToolbar;
    GridView gridView;
    /**
     * Starts empty, so taps before the first successful response find no item and are ignored by
     * the catch.
     */
    JSONArray galleryArray = new JSONArray();
    ProgressBar progressBar;
    /**
     * Side length in pixels of each square grid tile, computed in onCreate and handed to the
     * adapter.
     */
    int width;

    private AdView adView;
    RelativeLayout banner_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        _mToolbar =(Toolbar) findViewById(R.id.toolbar);
        gridView = (GridView) findViewById(R.id.grid_view);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        AdsClass.saveAdCount(this);

        if("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        banner_container = (RelativeLayout) findViewById(R.id.banner_container);

        Config.setGAScreenName(this,"Gallery", false);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(),"GALLERY"));

        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adview);

        // Load ads
        if(Config.isbanner==false){
            mAdView.setVisibility(View.GONE);
        }else{
            loadFBBannerAd(this);
            Config.setGAEvent(this,"AdFB","Banner-AssignmentFragment","Request");
        }

        gridView=(GridView)findViewById(R.id.grid_view);

        // for get width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        float gridPadding = 4f;
        float density = getResources().getDisplayMetrics().density;
        // Two columns share the screen width minus 4dp of padding, e.g. a 1080px screen at density
        // 3 gives (1080 − 12) / 2 = 534px per tile.
        width = (int)((screenWidth - (density * gridPadding)) / 2);

        // Index i maps directly into galleryArray, which holds the albums from the last successful
        // response; that album's "Id" and "title" (empty when it has none) are passed on.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                try {
                    Intent intent = new Intent(getApplicationContext(), DayOutingActivity.class);
                    intent.putExtra("albumId",galleryArray.getJSONObject(i).getString("Id"));
                    intent.putExtra("albumName",galleryArray.getJSONObject(i).optString("title"));
                    startActivity(intent);
                    Config.setGAEvent(GalleryActivity.this,"Gallery","Click DayOutActivity",Config.studentId);
                }catch (Exception e){}

            }
        });

        // Called last so the grid view, the width and the click listener are all ready before a
        // response can arrive.
        getGalleryData(this);

    }

    /**
     * The progress bar stays visible until a response or error arrives. The body is the common
     * request map plus the school id and a gallery id of "0", sent as JSON to the "AppGallery"
     * method.
     */
    private void getGalleryData(final Context context){

        progressBar.setVisibility(View.VISIBLE);

        String method = "AppGallery";
        String url = Config.GetUrl()+method;

        Map<String, String> map = CreateRequestClass.CreateRequest("130", Config.studentId);
        map.put("schoolid",Config.schoolId);
        map.put("galleryid", "0");

        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

        JSONObject jsonObject=new JSONObject(map);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A missing "code" throws JSONException and falls into the
                            // server-error alert below.
                            int code = response.getInt("code");

                            // A code of 0 means the server reported a problem. Its message is
                            // shown, and OK leaves the screen. Any other code is treated as
                            // success.
                            if(code == 0) {
                                // Alerts are skipped when the activity is finishing, since a
                                // dialog cannot be shown on a closing window.
                                if(!GalleryActivity.this.isFinishing()) {
                                    alertBoxUtil.confirmationAlert(context, "", response.getString("message"), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onBackPressed();
                                            alertBoxUtil.release();
                                        }
                                    });
                                }

                            }else {

                                Config.setGAEvent(GalleryActivity.this,"Gallery","Get Gallery data",Config.studentId);

                                // A missing "data" array also throws JSONException, giving the
                                // server-error alert instead of an empty grid.
                                galleryArray = response.getJSONArray("data");
                                GalleryImageAdapter adapter = new GalleryImageAdapter(context, width, galleryArray);
                                gridView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(!GalleryActivity.this.isFinishing()) {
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are handed to Config.showJsonError, but only while the
                // activity is not finishing.
                if(!GalleryActivity.this.isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    Config.showJsonError(context, error, true);
                }
            }
        });

        // Adding request to request queue
        jsonObjReq.setTag(TAG);
        // A 20-second timeout with one retry and a backoff multiplier of 1, so the retry also
        // waits 20 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a 50dp-high banner from the placement id in the string resources and adds it to the
     * container before loading. The listener callbacks are empty, so a failed load just leaves the
     * container blank.
     */
    public void loadFBBannerAd(Context context){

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
        // Destroys the banner when the screen goes away; the null check covers the case where
        // banners were off and none was created.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
