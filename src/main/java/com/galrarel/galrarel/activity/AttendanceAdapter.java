/*
 * Fills a list where each row shows two consecutive monthly attendance records from a JSON array,
 * one in a left cell and one in a right cell. Tapping a cell stores its array index in
 * selectedPos. If a loaded interstitial is ready and the shared Config event counter has reached
 * Config.intads, the ad is shown; otherwise the attendance detail screen opens directly. When an
 * ad is shown, its dismiss callback opens the detail screen afterwards using the same selectedPos.
 * The Facebook interstitial is loaded in the constructor, while the AdMob one loads only through
 * loadInterstitial.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.galrarel.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Array index of the last tapped cell. It is shared between the click listener and the ad
     * dismiss callbacks, which open the detail screen later.
     */
    int selectedPos = 0;
    private LayoutInflater mInflater;
    public JSONArray attendanceArray;
    /**
     * Number of records per list row; getCount and getView both rely on it.
     */
    int colCount = 2;
    InterstitialAd interstitialAd;
    private Handler mHandler = new Handler();
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    public AttendanceAdapter(Context context, JSONArray leaveArray) {
        mInflater = LayoutInflater.from(context);
        this.attendanceArray = leaveArray;
        this.mContext = context;

        loadInterstitialFB(mContext);

    }

    @Override
    public int getCount() {
        // Rows equal length divided by two, rounded up. For example, 5 records give 5%2=1, so
        // 5/2+1=3 rows, with the last row holding only a left cell; 4 records give 2 rows.
        return attendanceArray.length()%colCount != 0 ? attendanceArray.length()/colCount+1 : attendanceArray.length()/colCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the row position itself, not a JSON record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    private final String TAG = "InterstitialAdActivity";
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the absolute array index that getView set on the tapped cell.
            selectedPos = Integer.parseInt(v.getTag().toString());

            // AdMob is tried before Facebook. An ad shows only when it is loaded, intads is not -1
            // and the counter has reached the threshold. The counter then resets to 0, and the
            // detail screen waits for the ad's dismiss callback.
            if (interstitialAd != null && interstitialAd.isLoaded() && Config.intads != -1 && Config.AdMobEventCount >= Config.intads) {
                interstitialAd.show();
                Config.AdMobEventCount = 0;
            } else{
                if(interstitialAdFB!=null && interstitialAdFB.isAdLoaded() && Config.intads != -1 && Config.AdMobEventCount>=Config.intads) {
                    interstitialAdFB.show();
                    Config.AdMobEventCount = 0;
                }
                else {
                    openFeatureActivity(selectedPos);
                }
            }



        }
    };

    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A recycled view without a holder tag is inflated again instead of being reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.row_attendance, null);

            holder = new ViewHolder();
            holder.txt_month1 = (TextView) convertView.findViewById(R.id.textView_month);
            holder.txt_month2 = (TextView) convertView.findViewById(R.id.textView_month2);

            holder.textView_total_days1 = (TextView) convertView.findViewById(R.id.textView_total_days);
            holder.textView_total_days2 = (TextView) convertView.findViewById(R.id.textView_total_days2);

            holder.textView_present1 = (TextView) convertView.findViewById(R.id.textView_present);
            holder.textView_present2 = (TextView) convertView.findViewById(R.id.textView_present2);

            holder.textView_absent1 = (TextView) convertView.findViewById(R.id.textView_absent);
            holder.textView_absent2 = (TextView) convertView.findViewById(R.id.textView_absent2);

            holder.layout_left = (LinearLayout) convertView.findViewById(R.id.layout_left);
            holder.layout_right = (LinearLayout) convertView.findViewById(R.id.layout_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject leaveDic;

            // Row p covers record indices 2p and 2p+1; for example, row 2 shows records 4 and 5.
            if (attendanceArray.length() > colCount * position) {
                int posLeft = colCount * position;
                holder.layout_left.setTag(posLeft);
                holder.layout_left.setOnClickListener(mOnClickListener);
                leaveDic = attendanceArray.getJSONObject(posLeft);

                holder.txt_month1.setText(leaveDic.getString("month")+" "+leaveDic.getString("year"));
                holder.textView_total_days1.setText(leaveDic.getString("workday"));

                holder.textView_present1.setText("Present "+leaveDic.getString("present"));
                holder.textView_absent1.setText("Absent "+leaveDic.getString("absent"));
            }
            if (attendanceArray.length() > colCount * position + 1) {
                int posRight = colCount * position + 1;
                leaveDic = attendanceArray.getJSONObject(posRight);
                holder.layout_right.setVisibility(View.VISIBLE);
                holder.layout_right.setOnClickListener(mOnClickListener);
                holder.layout_right.setTag(posRight);
                holder.txt_month2.setText(leaveDic.getString("month")+" "+leaveDic.getString("year"));
                holder.textView_total_days2.setText(leaveDic.getString("workday"));

                holder.textView_present2.setText("Present "+leaveDic.getString("present"));
                holder.textView_absent2.setText("Absent "+leaveDic.getString("absent"));

            } else {
                // INVISIBLE keeps the cell's space in the row. Setting it in every pass also hides
                // stale data left in a recycled row's right cell.
                holder.layout_right.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex){

        }

        return convertView;
    }

    /**
     * Passes the month and year strings of the record at the given index. A bad index or missing
     * key is swallowed, and no screen opens.
     */
    private void openFeatureActivity(int selectedPos) {
        try {
            Intent in = new Intent(mContext, AttendanceDetailActivity.class);
            in.putExtra("month", attendanceArray.getJSONObject(selectedPos).getString("month"));
            in.putExtra("year", attendanceArray.getJSONObject(selectedPos).getString("year"));

            mContext.startActivity(in);

        } catch (Exception ex){

        }
    }

    /**
     * Creates the AdMob interstitial only if none exists. Closing it opens the pending detail
     * screen, then drops the instance and loads a fresh one.
     */
    public void loadInterstitial(final Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);

            interstitialAd.setAdUnitId(context.getString(R.string.AD_UNIT_ID_Interstitial));

            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {

                public void onAdClosed() {
                    super.onAdClosed();

                    Config.setGAEvent(context, "AdMob", "interstitial", "onAdClosed");

                    openFeatureActivity(selectedPos);
                    interstitialAd = null;
                    loadInterstitial(context);
                }

                // If AdMob fails to load, a Facebook interstitial is requested as the fallback.
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Config.setGAEvent(context, "AdMob", "interstitial", "onAdFailedToLoad");
                    loadInterstitialFB(context);
                }

                public void onAdImpression() {
                    super.onAdImpression();
                    Config.setGAEvent(context, "AdMob", "interstitial", "onAdImpression");
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                    Config.setGAEvent(context, "AdMob", "interstitial", "onAdLoaded");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Config.setGAEvent(context, "AdMob", "interstitial", "onAdClicked");

                }
            });
        }
    }

    /**
     * Creates and loads the Facebook interstitial only when none exists. A click or a dismissal
     * destroys it and loads a new one, and a dismissal first opens the detail screen for
     * selectedPos.
     */
    public void loadInterstitialFB(final Context context){

        if( interstitialAdFB == null ) {
            interstitialAdFB = new com.facebook.ads.InterstitialAd(context, mContext.getString(R.string.FB_Interstitial));
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    interstitialAdFB.destroy();
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openFeatureActivity(selectedPos);
                    interstitialAdFB.destroy();
                    interstitialAdFB = null;
                    loadInterstitialFB(context);
                }
            };

            interstitialAdFB.setAdListener(listener);
            interstitialAdFB.loadAd();
        }

    }

    /**
     * Caches a row's cell views as the convertView tag, so getView avoids repeated findViewById
     * calls.
     */
    static class ViewHolder {
        TextView txt_month1;
        TextView txt_month2;

        TextView textView_total_days1;
        TextView textView_total_days2;

        TextView textView_present1;
        TextView textView_present2;

        TextView textView_absent1;
        TextView textView_absent2;

        LinearLayout layout_left;
        LinearLayout layout_right;
    }
}
