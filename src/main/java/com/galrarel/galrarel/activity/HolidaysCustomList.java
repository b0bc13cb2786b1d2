/*
 * Adapts a JSON array of holidays into list rows showing an optional duration, a description and a
 * date. Rows are recycled through a ViewHolder kept in each view's tag, so every field is set or
 * hidden on each call.
 */
package com.galrarel.galrarel.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.galrarel.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidaysCustomList extends BaseAdapter {

    public JSONArray holidayArray = new JSONArray();
    private LayoutInflater mInflater;
    private Context mContext;

    public HolidaysCustomList(Context context, JSONArray results) {

        holidayArray = results;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return holidayArray.length();
    }

    public Object getItem(int position) {
        // Both item and id are just the position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // check the tag is matched with the inflated layout
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.row_holidays, null);
            holder = new ViewHolder();
            holder.textView_duration = (TextView) convertView.findViewById(R.id.textView_duration);
            holder.textview_subject = (TextView) convertView.findViewById(R.id.textView_subject);
            holder.textview_date = (TextView) convertView.findViewById(R.id.textView_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = holidayArray.getJSONObject(position);
            // The duration is hidden when the key is absent, which also clears a value left over
            // from a recycled row.
            if(jsonObject.has("duration")) {
                holder.textView_duration.setText(jsonObject.getString("duration"));
                holder.textView_duration.setVisibility(View.VISIBLE);
            }else {
                holder.textView_duration.setVisibility(View.GONE);
            }

            // A missing "description" or "date" shows as empty.
            holder.textview_subject.setText(jsonObject.optString("description"));
            holder.textview_date.setText(jsonObject.optString("date"));

        } catch (Exception e) {}

        return convertView;
    }
}
