/*
 * Base activity that ties shared behaviour to matched lifecycle pairs. onCreate injects the Bus
 * and BootstrapService. The reminder receiver is registered in onStart and removed in onStop, and
 * the Bus subscription lasts from onResume to onPause. Subclasses that override these callbacks
 * must call super, or the pairs go out of balance: a missed register leaves events undelivered,
 * and a missed unregister makes the next unregister throw. The progress dialog uses the platform's
 * id-based showDialog mechanism with a single id.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import butterknife.ButterKnife;

/**
 * Base activity: injected fields, ButterKnife views bound in setContentView, the Bus registered
 * while resumed, a progress dialog, and the reminder dialogs of the bus-coming reminder for
 * whichever screen is in front.
 */
public class BootstrapActivity extends AppCompatActivity {

    /**
     * The only managed-dialog id, so onCreateDialog always builds the progress dialog whatever id
     * it receives.
     */
    private static final int PROGRESS_DIALOG_ID = 0;

    @Inject
    protected Bus bus;

    @Inject
    protected BootstrapService bootstrapService;

    /**
     * Non-null only between onStart and onStop, so onStop must not run without a matching onStart.
     */
    private BroadcastReceiver reminderReceiver;
    /**
     * Keeps its last value: showProgress("Saving") followed later by showProgress() shows "Saving"
     * again, because nothing clears it.
     */
    private String progressMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onResume, which uses the injected bus, and it runs after
        // super.onCreate, which is the usual point for injection.
        BootstrapApplication.component().inject(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Binding comes after inflation, so the annotated views exist. Layouts set through other
        // setContentView overloads are not bound.
        ButterKnife.bind(this);
    }

    /**
     * While started, the screen shows the dialogs that the reminder managers broadcast for the
     * foreground activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is created fresh on each start for this activity, so each dialog it shows
        // is attached to the screen currently in front.
        reminderReceiver = BusComingReminderManager.createBusComingAndArrivingReceiver(this);
        IntentFilter filter = new IntentFilter("com.galbevio.icity.bus_coming_reminder_show_dialog_action");
        filter.addAction("com.galbevio.icity.bus_arriving_reminder_show_dialog_action");
        registerReceiver(reminderReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering on every stop keeps a stopped screen from popping dialogs, and prevents
        // leaking the receiver.
        unregisterReceiver(reminderReceiver);
        reminderReceiver = null;
    }

    /**
     * A tap on the bus-coming notification brings the screen back with the reminded car.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with the car extra open the reminder dialog; other intents redelivered to
        // this screen are passed through untouched.
        if (intent != null && intent.hasExtra("bus_coming_reminder_car_tag")) {
            BusComingReminderManager.RemindAbleRealTimeCar car =
                    (BusComingReminderManager.RemindAbleRealTimeCar) intent.getSerializableExtra("bus_coming_reminder_car_tag");
            new BusComingReminderDialog(this, car).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while in the foreground; Bus events posted while paused are not
        // delivered to this screen.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    protected void showProgress() {
        // Reuses the last message, or the default loading text if none was ever set.
        showDialog(PROGRESS_DIALOG_ID);
    }

    protected void showProgress(String message) {
        progressMessage = message;
        showDialog(PROGRESS_DIALOG_ID);
    }

    protected void hideProgress() {
        // removeDialog, rather than dismissDialog, discards the dialog, so the next showProgress
        // calls onCreateDialog again and picks up the current message.
        removeDialog(PROGRESS_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = new ProgressDialog(this);
        // Falls back to the loading string when no message was given.
        dialog.setMessage(progressMessage != null ? progressMessage : getString(R.string.loading___));
        dialog.setIndeterminate(true);
        // The back key cannot dismiss it, so the screen stays blocked until hideProgress is
        // called.
        dialog.setCancelable(false);
        return dialog;
    }
}
