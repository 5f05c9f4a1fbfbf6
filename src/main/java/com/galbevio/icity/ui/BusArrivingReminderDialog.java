/*
 * Shows a bus-arrival message in a dialog that does not close on an outside touch; confirming
 * dismisses it and cancels the notification whose id is the message's hashCode. The constructor
 * sets the layout before binding views, and it injects the NotificationManager before the click
 * listener can use it.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;

import javax.inject.Inject;

public class BusArrivingReminderDialog extends Dialog {

    @Inject
    NotificationManager notificationManager;

    @Bind(R.id.message_text)
    TextView message_text;

    @Bind(R.id.confirm_btn)
    Button confirm_text;

    public BusArrivingReminderDialog(Context context, final String popMessage) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_arriving_reminder);
        ButterKnife.bind(this);
        BootstrapApplication.component().inject(this);
        setCanceledOnTouchOutside(false);
        message_text.setText(popMessage);
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The notification must have been posted with popMessage.hashCode() as its id, so
                // the same string on both sides; otherwise this cancels nothing.
                notificationManager.cancel(popMessage.hashCode());
            }
        });
    }
}
