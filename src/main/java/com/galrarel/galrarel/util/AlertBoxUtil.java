package com.galrarel.galrarel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.galrarel.R;

/**
 * Message dialogs built from the dialog_alert layout. A button only runs its listener; the
 * dialog stays up until that listener calls release().
 */
public class AlertBoxUtil {

    private AlertDialog alertDialog;

    /**
     * Shows the message with one OK button. An empty title hides the title line.
     */
    public void confirmationAlert(Context context, String title, String message, View.OnClickListener okListener) {
        View view = createView(context, title, message);

        Button okButton = (Button) view.findViewById(R.id.button_alert_first);
        okButton.setText("OK");
        okButton.setOnClickListener(okListener);

        show(context, view);
    }

    /**
     * Shows the message with two buttons: labels[0] runs firstListener, labels[1] runs
     * secondListener.
     */
    public void decisionAlert(Context context, String title, String message, View.OnClickListener firstListener,
                              View.OnClickListener secondListener, String[] labels) {
        View view = createView(context, title, message);

        Button firstButton = (Button) view.findViewById(R.id.button_alert_first);
        firstButton.setText(labels[0]);
        firstButton.setOnClickListener(firstListener);

        Button secondButton = (Button) view.findViewById(R.id.button_alert_second);
        secondButton.setText(labels[1]);
        secondButton.setOnClickListener(secondListener);
        secondButton.setVisibility(View.VISIBLE);

        show(context, view);
    }

    /**
     * Dismisses the dialog this object showed last.
     */
    public void release() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private View createView(Context context, String title, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);

        TextView titleView = (TextView) view.findViewById(R.id.textView_alert_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        TextView messageView = (TextView) view.findViewById(R.id.textView_alert_message);
        messageView.setText(message);
        return view;
    }

    private void show(Context context, View view) {
        alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }
}
