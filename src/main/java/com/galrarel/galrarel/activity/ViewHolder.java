/*
 * Holds three text views of one list row for reuse.
 */
package com.galrarel.galrarel.activity;

import android.widget.TextView;

class ViewHolder {
    TextView textview_subject;
    TextView textView_duration;
    TextView textview_date;
}
