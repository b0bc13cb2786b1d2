/*
 * Shows the images of one album as a grid of square tiles and opens the tapped image in
 * FullImageActivity. onCreate reads the "albumName" and "albumId" intent extras, sets up the
 * toolbar and banner ad, works out the tile size, then calls getGalleryData to post the album id
 * to the "AppGallery" endpoint. The response's "data" array is stored in galleryArray, which both
 * the grid adapter and the item click listener read. An AdMob banner that fails to load is hidden
 * and replaced by a Facebook banner kept in adView, which onDestroy releases. A reply with code 0,
 * or one that cannot be parsed, is shown in a dialog whose button leaves the screen.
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
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayOutingActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    RelativeLayout banner_container;
    private AdView adView;

    GridView gridView;
    ProgressBar progressBar;
    /**
     * Tile side in pixels, handed to the grid adapter when the response arrives.
     */
    int width;


    /**
     * Starts empty, so nothing can be clicked before the response; later each entry must carry
     * "image" and "title" strings for a tap to open it.
     */
    JSONArray galleryArray = new JSONArray();

    private static final String TAG = "GalleryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_outing);
        _mToolbar = findViewById(R.id.toolbar);
        gridView = findViewById(R.id.grid_view);
        progressBar = findViewById(R.id.progressBar);
        banner_container = findViewById(R.id.banner_container);

        AdsClass.saveAdCount(this);

        // Config.setInformation runs only while Config.mode is still empty, so values already set
        // are not loaded again.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }

        Config.setGAScreenName(this, "DayOutActivity", false);


        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Needs the launching intent to carry an "albumName" string extra; with no extras, or no
        // such key, the chained calls throw before the screen is built.
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(),getIntent().getExtras().getString("albumName").toUpperCase()));

        final com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adview);
        // When Config.isbanner is false the AdMob view is hidden and no ad of either kind is
        // requested.
        if (!Config.isbanner) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Each analytics call here and in the listener is sent only while the activity is not
            // finishing.
            if (!isFinishing()) {
                Config.setGAEvent(this, "AdMob", "Banner-DayOutingActivity", "Request");
            }
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (!isFinishing()) {
                        Config.setGAEvent(DayOutingActivity.this, "AdMob", "Banner-DayOutingActivity", "onAdClicked");
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!isFinishing()) {
                        Config.setGAEvent(DayOutingActivity.this, "AdMob", "Banner-DayOutingActivity", "onAdLoaded");
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (!isFinishing()) {
                        // A failed AdMob load collapses its view and loads a Facebook banner into
                        // banner_container in its place.
                        mAdView.setVisibility(View.GONE);
                        loadFBBannerAd(DayOutingActivity.this);
                        Config.setGAEvent(DayOutingActivity.this, "AdMob", "Banner-DayOutingActivity", "onAdFailedToLoad");
                    }

                }


                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (!isFinishing()) {
                        Config.setGAEvent(DayOutingActivity.this, "AdMob", "Banner-DayOutingActivity", "onAdImpression");
                    }

                }
            });
        }

        // Sent to the server as "galleryid"; read from the same extras bundle as the title.
        String galleryID = getIntent().getExtras().getString("albumId");
        gridView = findViewById(R.id.grid_view);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width field only gets the result at the assignment just before getGalleryData.
        float tileWidth = size.x;
        float density = getResources().getDisplayMetrics().density;


        // The 8 dp gap is subtracted once for the whole row before dividing by three. For example,
        // a 1080 px wide screen at density 3.0 gives (1080 − 24) / 3 = 352 px per tile.
        tileWidth = (tileWidth - (8 * density)) / 3;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions index galleryArray directly, which matches the adapter built from the
                // same array. If an entry lacks "image" or "title", the JSONException is caught
                // here and the tap starts nothing and logs nothing.
                try {

                    Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
                    intent.putExtra("imageUrl", galleryArray.getJSONObject(position).getString("image"));
                    // The count goes out as a String, the position as an int, and the whole array
                    // as its JSON text under "Array".
                    intent.putExtra("imageCount", "" + galleryArray.length());
                    intent.putExtra("imagePosition", position);
                    intent.putExtra("imageTitle", galleryArray.getJSONObject(position).getString("title"));
                    intent.putExtra("Array", galleryArray.toString());
                    startActivity(intent);
                    Config.setGAEvent(DayOutingActivity.this, "DayOutActivity", "Click FullImage", Config.studentId);
                } catch (Exception e) {

                }

            }
        });


        // Must be set before getGalleryData, because the response listener builds the adapter from
        // this field.
        width = (int) tileWidth;
        getGalleryData(this, galleryID);
    }


    /**
     * Loads the image list of the given gallery album into the grid.
     *
     * @param galleryID
     */

    private void getGalleryData(final Context context, String galleryID) {

        // The success listener hides the bar first thing; the error listener hides it only while
        // the activity is not finishing.
        progressBar.setVisibility(View.VISIBLE);
        String url = Config.GetUrl() + "AppGallery";

        // The body is the map from CreateRequestClass for "130" and the student id, plus the
        // school and gallery ids, sent as a JSON object.
        Map<String, String> params = CreateRequestClass.CreateRequest("130", Config.studentId);
        params.put("schoolid", Config.schoolId);
        params.put("galleryid", galleryID);

        // One dialog helper per request, shared by both dialog paths and released when its button
        // is pressed.
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();
        JSONObject object = new JSONObject(params);

        JsonObjectRequest jsonObjectRequestGalleryList = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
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

                        // The field is replaced so that the click listener indexes the same array
                        // the new adapter shows.
                        galleryArray = response.getJSONArray("data");
                        gridView.setAdapter(new GalleryImageAdapter(context, width, galleryArray));
                    }
                } catch (JSONException e) {
                    // Reached when "code", "message" or "data" is missing or has the wrong type; a
                    // generic server error dialog is shown instead.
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

        jsonObjectRequestGalleryList.setTag(TAG);
        // 20-second initial timeout, one retry, backoff multiplier 1.0.
        jsonObjectRequestGalleryList.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequestGalleryList);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call replaces the AdView in banner_container. Only the latest is kept in the field and
     * destroyed in onDestroy.
     */
    public void loadFBBannerAd(Context context) {
        // The banner of an earlier call is released before it is replaced.
        if (adView != null) {
            banner_container.removeView(adView);
            adView.destroy();
        }
        adView = new AdView(context, getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        banner_container.addView(adView);
        // Every callback is empty, so the Facebook banner loads without any logging or fallback.
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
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
            // Clearing the field stops a later loadFBBannerAd call from removing or destroying
            // this view again.
            adView = null;
        }
        super.onDestroy();
    }

}
