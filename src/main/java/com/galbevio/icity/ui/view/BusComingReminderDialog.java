package com.galbevio.icity.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.model.BusComingReminderManager;

import javax.inject.Inject;

/**
 * Dialog shown when a bus-coming reminder fires while a screen is in the foreground. It tells which
 * line's bus is coming and, when confirmed, clears the matching notification.
 */
public class BusComingReminderDialog extends Dialog {

    @Inject
    NotificationManager notificationManager;

    public BusComingReminderDialog(Activity activity, BusComingReminderManager.RemindAbleRealTimeCar car) {
        super(activity, R.style.WinDialog);
        setContentView(R.layout.bus_arriving_reminder);
        // Must run before the confirm button can be pressed, since the click reads
        // notificationManager.
        BootstrapApplication.component().inject(this);
        // Touching outside does nothing, but back still cancels the dialog without running the
        // click, so the notification stays.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.bus_coming_reminder);
        // The notification id is the line name's hash, as BusComingReminderManager posts it.
        final String lineName = car.getRealTimeBus().getLine().getName();
        ((TextView) findViewById(R.id.message_text)).setText(activity.getString(R.string.bus_coming_reminder) + lineName);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                notificationManager.cancel(lineName.hashCode());
            }
        });
    }
}
