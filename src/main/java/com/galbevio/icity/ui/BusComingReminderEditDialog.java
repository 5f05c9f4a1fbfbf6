/*
 * Lets the user change the minute value stored on an existing reminder car object. The constructor
 * seeds a number picker from the object's limits. Confirm writes the picked value back onto that
 * same object before handing it to the confirm callback, while cancel passes it unchanged to the
 * cancel callback. setAvailableMinute can later replace the picker's range and current value.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.util.GalbevioCallBack;

public class BusComingReminderEditDialog extends Dialog {

    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.minute_spn)
    NumberPicker minuteSpn;
    private final BusComingReminderManager.RemindAbleRealTimeCar remindcar;
    ArrayAdapter<Integer> spinnerArrayAdapter;
    private int minValue;
    private int maxValue;
    private int defaultValue;


    public BusComingReminderEditDialog(Activity mActivity, final GalbevioCallBack confirmCB, final GalbevioCallBack cancelCB, BusComingReminderManager.RemindAbleRealTimeCar remindcar) {
        super(mActivity, R.style.WinDialog);
        setContentView(R.layout.bus_coming_edit_reminder);

        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);//设置触摸对话框意外是否关闭

        // The lower bound is fixed at 2 minutes, and the upper bound and preselected value come
        // from the car. For example, a max of 15 and a chosen time of 5 give a picker from 2 to 15
        // showing 5.
        minValue = 2;
        maxValue = remindcar.getUserMaxTime();
        defaultValue = remindcar.getUserChosenTime();

        this.remindcar = remindcar;

        minuteSpn.setMinValue(minValue);
        minuteSpn.setMaxValue(maxValue);
        // Min and max are set before the value so the value is checked against the final range;
        // NumberPicker moves an out-of-range value back into the range.
        minuteSpn.setValue(defaultValue);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusComingReminderEditDialog.this.dismiss();
                // The car object is changed in place, so the caller's own reference also sees the
                // new time. This happens after dismiss but before the confirm callback.
                BusComingReminderEditDialog.this.remindcar.setUserChosenTime(minuteSpn.getValue());
                confirmCB.callBack(BusComingReminderEditDialog.this.remindcar);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusComingReminderEditDialog.this.dismiss();
                cancelCB.callBack(BusComingReminderEditDialog.this.remindcar);
            }
        });
    }

    /**
     * Replaces the picker's bounds and current value at any time after construction; the three
     * fields only mirror what the picker was last given.
     */
    public void setAvailableMinute(int minValue, int maxValue, int defaultValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        minuteSpn.setMinValue(minValue);
        minuteSpn.setMaxValue(maxValue);
        minuteSpn.setValue(defaultValue);
    }
}
