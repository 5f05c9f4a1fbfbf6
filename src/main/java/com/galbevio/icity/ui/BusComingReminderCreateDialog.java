/*
 * Shows a dialog where the user picks a number of minutes and, on confirm, hands the picked value
 * to a callback supplied by the caller. The constructor inflates the layout, binds the widgets,
 * sets the picker's range from the first and last entries of the given list, and attaches dismiss
 * handlers to both buttons.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.util.GalbevioCallBack;

import java.util.List;

public class BusComingReminderCreateDialog extends Dialog {

    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.minute_spn)
    NumberPicker minuteSpn;
    @Bind(R.id.cancel_btn)
    Button close_image;
    ArrayAdapter<Integer> spinnerArrayAdapter;
    private final List<Integer> spnData;

    public BusComingReminderCreateDialog(Context context, final GalbevioCallBack callBack, List<Integer> spnData) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_coming_create_reminder);

        // Binding has to come after setContentView so the ids resolve in the inflated layout;
        // until then the widget fields are null.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);//设置触摸对话框意外是否关闭

        this.spnData = spnData;

        // The first entry becomes the minimum and the last the maximum, so [2, 5, 10] gives a
        // picker from 2 to 10 with 2 preselected. Every integer in that range can be picked, not
        // only the listed ones. An empty list leaves the picker's own default range unchanged.
        if (spnData.size() > 0) {
            minuteSpn.setMinValue(spnData.get(0));
            minuteSpn.setMaxValue(spnData.get(spnData.size() - 1));
            minuteSpn.setValue(spnData.get(0));
        }

        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusComingReminderCreateDialog.this.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and the picker value is read
                // only after that.
                BusComingReminderCreateDialog.this.dismiss();
                callBack.callBack(minuteSpn.getValue());
            }
        });
    }
}
