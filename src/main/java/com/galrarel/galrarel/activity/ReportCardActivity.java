/*
 * Lists the student's report card on top of RequestListActivity. The request goes to the
 * AppReportcard service with CreateRequest("190", Config.studentId). Each object in the answer's
 * "data" array fills one row_exam_timetable row. Rows are inflated once and reused through a
 * ViewHolder tag, and each of the four texts is hidden when it is empty.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.galrarel.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The student's report card: one row per subject on the exam timetable row (lefthead, leftfooter,
 * righthead, rightfooter).
 */
public class ReportCardActivity extends RequestListActivity {

    @Override
    String screenName() {
        return "Report Card";
    }

    @Override
    String title() {
        return "REPORT CARD";
    }

    @Override
    String service() {
        return "AppReportcard";
    }

    @Override
    Map<String, String> requestParams() {
        // Built when onCreate starts the request, after Config has been filled, so it uses the
        // current studentId.
        return CreateRequestClass.CreateRequest("190", Config.studentId);
    }

    @Override
    BaseAdapter listAdapter(JSONArray data) {
        // Called only when the answer's code is not 0 and it has a "data" array; the adapter keeps
        // that array as given.
        return new EfficientAdapter(this, data);
    }

    /**
     * Caches a row's four text views so that a reused row skips findViewById.
     */
    static class ViewHolder {
        TextView textview_lefthead;
        TextView textview_leftfooter;
        TextView textview_righthead;
        TextView textview_rightfooter;
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private JSONArray reportArray;

        public EfficientAdapter(Context context, JSONArray reportArray) {
            mInflater = LayoutInflater.from(context);
            this.reportArray = reportArray;
        }

        public int getCount() {
            return reportArray.length();
        }

        public Object getItem(int position) {
            // Returns the position, not the JSON object; getView reads reportArray itself.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is inflated afresh instead of being cast,
            // so only rows made here are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.row_exam_timetable, null);
                holder = new ViewHolder();
                holder.textview_lefthead = convertView.findViewById(R.id.textView_lefthead);
                holder.textview_leftfooter = convertView.findViewById(R.id.textView_leftfooter);
                holder.textview_righthead = convertView.findViewById(R.id.textView_righthead);
                holder.textview_rightfooter = convertView.findViewById(R.id.textView_rightfooter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // optJSONObject gives null for an entry that is not an object; such a row keeps
            // whatever texts its reused view last showed.
            JSONObject row = reportArray.optJSONObject(position);
            if (row != null) {
                // optString gives "" for a missing key, so that field is hidden. For example,
                // {"lefthead":"Maths","righthead":"A"} shows two texts and hides both footers.
                setOrHide(holder.textview_lefthead, row.optString("lefthead"));
                setOrHide(holder.textview_leftfooter, row.optString("leftfooter"));
                setOrHide(holder.textview_righthead, row.optString("righthead"));
                setOrHide(holder.textview_rightfooter, row.optString("rightfooter"));
            }
            return convertView;
        }

        /**
         * An empty text hides its view; a reused row shows it again when it has text.
         */
        private void setOrHide(TextView textView, String text) {
            textView.setText(text);
            textView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
