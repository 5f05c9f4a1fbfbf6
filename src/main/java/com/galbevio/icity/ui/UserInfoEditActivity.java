/*
 * Lets the user edit one text value passed in as a UserInfoItem and hands it back to the caller.
 * onCreate fills the title and field from the item. Save writes the edited text into that same
 * item and returns it as an OK result, while back finishes without setting a result.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.util.NickNameFilter;

public class UserInfoEditActivity extends GalbevioActivity {

    @Bind(R.id.title_text)
    TextView titleText;

    @Bind(R.id.valueET)
    EditText valueText;

    UserInfoItem item;
    public static final String USER_INFO_ITEM_TAG = "USER_INFO_ITEM_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_edit_activity);
        // The 18-character cap also applies to setText below, so a longer incoming value is cut to
        // 18 characters.
        valueText.setFilters(new InputFilter[]{new NickNameFilter(),
                new InputFilter.LengthFilter(18)});
        if (getIntent() != null && getIntent().hasExtra(USER_INFO_ITEM_TAG))
        {
            item = (UserInfoItem) getIntent().getSerializableExtra(USER_INFO_ITEM_TAG);
            titleText.setText(getString(R.string.edit_something, item.getItem_text_ch()));
            valueText.setText(item.getItem_value());
            // Puts the cursor after the existing text.
            valueText.setSelection(valueText.getText().length());
        }
    }

    @OnClick(R.id.back_image)
    public void onBackClick()
    {
        hideSoftKeyboard();
        finish();
    }

    @OnClick(R.id.save_text)
    public void onSaveClick()
    {
        hideSoftKeyboard();
        Intent rlt = new Intent();
        // item is only set when the intent carried USER_INFO_ITEM_TAG, so saving needs the caller
        // to pass that extra.
        item.setItem_value(valueText.getText().toString());
        rlt.putExtra(USER_INFO_ITEM_TAG, item);
        setResult(RESULT_OK, rlt);
        finish();
    }

}
