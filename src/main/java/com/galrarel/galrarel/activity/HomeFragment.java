/*
 * Builds the home screen as three rows, each pairing a square banner image with a column of three
 * tappable feature tiles, and sends each tile tap either through an interstitial ad or straight to
 * that feature's activity. Banner image URLs and their click targets come from the hosting
 * activity's intent extras, with bundled drawables as fallbacks. A tile tap stores its index in
 * selectedPos, and when an ad is shown instead, the ad's close or dismiss callback later reads
 * that field to open the feature. Loading the Facebook ads interstitial also posts an ad-tracking
 * request to the backend.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.util.ProgressDialogClass;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Google Mobile Ads interstitial, created lazily by loadInterstitial and set back to null
     * after each close so a fresh one is loaded.
     */
    InterstitialAd interstitialAd;
    /**
     * Facebook ads interstitial, created lazily by loadInterstitialFB, destroyed and nulled after
     * dismiss, click or onDestroy.
     */
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    /**
     * Index of the last tapped tile, kept as a field because the ad listeners open the feature
     * only after the ad closes, long after the click handler returned.
     */
    int selectedPos = 0;

    private final String TAG = "InterstitialAdActivity";

    /**
     * Nine entries, three per row; the row count in onCreateView is derived from this length
     * divided by 3, and the index doubles as the case number in openFeatureActivity.
     */
    String[] featureArray = {"Daily Work", "Attendance & Holidays", "Timetable", "Calendar", "Transport",
                             "Report Card", "Noticeboard", "Directory", "Gallery"};

    /**
     * Icons in the same order as featureArray, indexed by the same tile position.
     */
    int[] iconArray = {R.drawable.icon_dailywork, R.drawable.icon_attendance, R.drawable.icon_assignment,
                       R.drawable.icon_school_calendar, R.drawable.icontranspoart, R.drawable.icon_report_card,
                       R.drawable.icon_noticeboard, R.drawable.icon_directory, R.drawable.icon_gallery};

    /**
     * One fallback banner per row, used when the remote banner image fails or returns no bitmap.
     */
    int[] imageArray = {R.drawable.img1, R.drawable.img2, R.drawable.img3};

    /**
     * Tile background colours in featureArray order, parsed with Color.parseColor, so each entry
     * must be a valid #RRGGBB string.
     */
    String[] colorArray = {"#C4ECF5", "#FFF691", "#EFD7C6", "#B7C5CF", "#E3E0CF",
                           "#EAEFF5", "#FDDCDC", "#FEEA96", "#D6FF7B"};


    DisplayImageOptions options;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Caches images in memory and on disk, honours EXIF orientation and decodes as RGB_565 (2
        // bytes per pixel instead of 4), then makes these the loader's defaults.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        // Config is filled in before the code below reads Config values such as
        // screenDisplayHeight and studentId.
        if ("".equals(Config.mode)) {
            Config.setInformation(getActivity().getApplicationContext());
        }


        // Starts loading the Facebook interstitial as soon as the view is built, so it may be
        // ready by the time a tile is tapped.
        loadInterstitialFB(getActivity());

        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);



        // Screen width in pixels; each tile column gets width minus the banner size, so banner
        // plus column span the full width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Banner side length: with 9 features there are 9 / 3 = 3 rows, so a 1800 px
        // screenDisplayHeight gives 600 px square banners and 600 px tall rows.
        int height = Config.screenDisplayHeight / (featureArray.length / 3);

        // Extras of the hosting activity, expected to hold "image1".."image3" and
        // "imageClickUrl1".."imageClickUrl3".
        final Bundle bundle = getActivity().getIntent().getExtras();

        for (int i = 0; i < featureArray.length / 3; i++) {


            final LinearLayout linearRowLayout = new LinearLayout(getActivity());
            linearRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            linearRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(linearRowLayout);

            // Square height-by-height size for the banner image.
            android.widget.LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(height, height);

            final ImageView iv = new ImageView(getActivity());
            iv.setPadding(1, 1, 1, 1);
            // Tag is the 1-based row number, matching the numbering of the imageClickUrl and image
            // extras.
            iv.setTag(i + 1);
            iv.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            iv.setLayoutParams(layoutParams1);
            iv.setImageResource(imageArray[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);


            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the 1-based row back from the tag; for the first row this looks up
                    // "imageClickUrl1".
                    int selectedPosition = Integer.parseInt(view.getTag().toString());
                    // Only a URL longer than two characters opens WebActivity, so a blank or very
                    // short value makes the banner inert.
                    if (bundle.getString("imageClickUrl" + (selectedPosition)).length() > 2) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("Url", bundle.getString("imageClickUrl" + (selectedPosition)));
                        startActivity(intent);
                    }
                }
            });

            // Captured copy of the 1-based row for the anonymous listener, since the loop variable
            // i is not effectively final.
            final int finalI = i + 1;
            // Loads the remote banner asynchronously; the local drawable set above stays visible
            // until a bitmap arrives.
            ImageLoader.getInstance().loadImage(bundle.getString("image" + (i + 1)), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // On failure the row keeps its bundled banner; finalI - 1 turns the 1-based
                    // row back into an imageArray index.
                    iv.setImageResource(imageArray[finalI - 1]);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A completed load can still deliver no bitmap, in which case the bundled
                    // banner is used instead.
                    if (bitmap != null)
                        iv.setImageBitmap(bitmap);
                    else
                        iv.setImageResource(imageArray[finalI - 1]);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });


            // Column for the three tiles, as tall as the banner so the row stays square on the
            // image side.
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            final LinearLayout linearColumnLayout = new LinearLayout(getActivity());
            linearColumnLayout.setLayoutParams(layoutParams);
            linearColumnLayout.setPadding(1, 1, 1, 1);
            linearColumnLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            linearColumnLayout.setOrientation(LinearLayout.VERTICAL);

            // Rows 0 and 2 put the banner left of the tiles and row 1 puts it right, giving a
            // zigzag layout.
            if (i == 0 || i == 2) {
                linearRowLayout.addView(iv);
                linearRowLayout.addView(linearColumnLayout);
            } else {
                linearRowLayout.addView(linearColumnLayout);
                linearRowLayout.addView(iv);
            }


            for (int j = 0; j < 3; j++) {

                // Flat feature index: row 1, column 2 gives 1 * 3 + 2 = 5, which is "Report Card".
                final int pos = (i * 3) + j;
                View viewChild = inflater.inflate(R.layout.home_item, linearColumnLayout, false);

                // Each tile takes the leftover width beside the banner, and weight 1 shares the
                // column height equally among the three tiles.
                LinearLayout.LayoutParams layoutViewParams = new LinearLayout.LayoutParams(width - height, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutViewParams.weight = 1;
                viewChild.setLayoutParams(layoutViewParams);
                viewChild.setBackgroundColor(Color.parseColor(colorArray[pos]));
                viewChild.setTag(pos);
                viewChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saved in the field so whichever ad callback fires later opens the tapped
                        // feature.
                        selectedPos = Integer.parseInt(view.getTag().toString());
                        // The Google ad is shown only when it is loaded, Config.intads is not -1
                        // and Config.AdMobEventCount has reached intads; showing resets the count
                        // to 0 and defers opening the feature to onAdClosed.
                        if (interstitialAd != null && interstitialAd.isLoaded() && Config.intads != -1 && Config.AdMobEventCount >= Config.intads) {
                            interstitialAd.show();
                            Config.AdMobEventCount = 0;

                        } else {
                            // Otherwise the Facebook interstitial is tried under the same count
                            // rule, and its onInterstitialDismissed opens the feature.
                            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && Config.intads != -1 && Config.AdMobEventCount >= Config.intads) {
                                interstitialAdFB.show();
                                Config.AdMobEventCount = 0;
                            } else {
                                // With no ad shown, the feature opens immediately.
                                openFeatureActivity(selectedPos);
                            }

                        }
                    }
                });

                TextView textView = (TextView) viewChild.findViewById(R.id.textView_feature_name);
                textView.setText(featureArray[pos]);

                ImageView imageView = (ImageView) viewChild.findViewById(R.id.imageView_icon);
                imageView.setImageResource(iconArray[pos]);

                // The middle tile gets a 1 px white line above and below it, so the column reads
                // tile, line, tile, line, tile.
                if (j == 1) {
                    android.widget.LinearLayout.LayoutParams layoutParams2

                            = new LinearLayout.LayoutParams(width - height, 1);
                    ImageView lineImageView = new ImageView(getActivity());
                    lineImageView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    lineImageView.setLayoutParams(layoutParams2);
                    linearColumnLayout.addView(lineImageView);
                }
                linearColumnLayout.addView(viewChild);
                if (j == 1) {
                    android.widget.LinearLayout.LayoutParams layoutParams2
                            = new LinearLayout.LayoutParams(width - height, 1);
                    ImageView lineImageView = new ImageView(getActivity());
                    lineImageView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    lineImageView.setLayoutParams(layoutParams2);
                    linearColumnLayout.addView(lineImageView);
                }

            }

        }


        return view;
    }



    /**
     * Maps a tile index 0 to 8 to its activity in featureArray order, logs a HomeScreen analytics
     * event with the student id, then starts it; indices outside 0 to 8 leave intent null.
     */
    public void openFeatureActivity(int selectedPos) {
        Intent intent = null;
        switch (selectedPos) {
            case 0:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "WorkActivity", Config.studentId);
                intent = new Intent(getActivity(), WorkActivity.class);
                break;

            case 1:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "AttendanceActivity", Config.studentId);
                intent = new Intent(getActivity(), AttendanceActivity.class);
                break;

            case 2:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "TimeTableActivity", Config.studentId);
                intent = new Intent(getActivity(), TimeTableActivity.class);
                break;

            case 3:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "CalendarActivity", Config.studentId);
                intent = new Intent(getActivity(), CalendarActivity.class);
                break;

            case 4:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "TransportActivity", Config.studentId);
                intent = new Intent(getActivity(), TransportActivity.class);
                break;

            case 5:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "ReportCardActivity", Config.studentId);
                intent = new Intent(getActivity(), ReportCardActivity.class);
                break;

            case 6:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "NoticeboardActivity", Config.studentId);
                intent = new Intent(getActivity(), NoticeboardFragmentActivity.class);
                break;

            case 7:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "DirectoryActivity", Config.studentId);
                intent = new Intent(getActivity(), DirectoryActivity.class);
                break;

            case 8:
                Config.setGAEvent(getActivity(), "HomeScreen", "Click " + "GalleryActivity", Config.studentId);
                intent = new Intent(getActivity(), GalleryActivity.class);
                break;

        }

        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Creates and starts loading a Google interstitial only when none exists; calling it again
     * while one is held does nothing.
     */
    public void loadInterstitial(final Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.AD_UNIT_ID_Interstitial));
            // Load ads into Interstitial Ads
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdClosed");
                    // The feature is opened here instead of in the click handler because the ad
                    // covered the tap.
                    openFeatureActivity(selectedPos);
                    // Nulling before the recursive call is what lets loadInterstitial pass its
                    // null check and build the next ad.
                    interstitialAd = null;
                    loadInterstitial(context);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdFailedToLoad");
                    // A failed Google ad falls back to the Facebook interstitial, which
                    // loadInterstitialFB reloads even if it already exists.
                    loadInterstitialFB(context);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdLoaded");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Config.setGAEvent(getActivity(), "AdMob", "interstitial", "onAdClicked");
                }
            });
        }

    }


    /**
     * Creates the Facebook interstitial and its listener only when none exists, but calls loadAd
     * on every call, so an existing ad is asked to load again.
     */
    public void loadInterstitialFB(final Context context) {

        if (interstitialAdFB == null) {
            interstitialAdFB = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.FB_Interstitial));
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    if (ad == interstitialAdFB) {
                        // The identity check ignores callbacks for an ad object that has since
                        // been replaced; each successful load posts one tracking request.
                        adtrack(context);

                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    openFeatureActivity(selectedPos);
                    // After a dismiss the feature opens, and the ad is destroyed and nulled so the
                    // reload below builds a new instance.
                    interstitialAdFB.destroy();
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    interstitialAdFB.destroy();
                    // A click also discards this instance and starts loading a fresh one.
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "onLoggingImpression");
                }
            });
        }
        interstitialAdFB.loadAd();
    }

    /**
     * Posts request code "12" with the student id to the backend's AppAdtrack endpoint, showing a
     * progress dialog that is dismissed on either response or error.
     */
    private void adtrack(final Context context) {
        ProgressDialogClass.showProgressDialog(context, "Loading...");
        String url = Config.GetUrl() + "AppAdtrack";
        // The response body is not read; only the dismissal of the dialog depends on the reply.
        Map<String, String> params = CreateRequestClass.CreateRequest("12", Config.studentId);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                ProgressDialogClass.dismissProgressDialog();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressDialogClass.dismissProgressDialog();
            }
        });

        jsonObjReq.setTag(TAG);

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1,
                1));
        // Timeout 20000 ms with one retry and backoff multiplier 1, so the retry waits 20000 +
        // 20000 * 1 = 40000 ms.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onDestroy() {
        // Releases the Facebook ad when the fragment goes away and nulls it so the listeners'
        // null-based logic does not see a destroyed instance.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
            interstitialAdFB = null;
        }
        super.onDestroy();

    }

}
