/*
 * Reads a UserInfoItem from the launching intent, puts item_text_ch into the title and the item's
 * value into an EditText. Save writes the edited text back into that same item and returns it
 * under USER_INFO_ITEM_TAG with RESULT_OK. Back finishes without setting a result.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.UserInfoItem;

/**
 * Edits the value of a single UserInfoItem and returns it as the activity result.
 */
public class CompetitionInfoEditActivity extends GalbevioActivity {

    /**
     * Key used both for the incoming extra and for the returned result.
     */
    public static final String USER_INFO_ITEM_TAG = "USER_INFO_ITEM_TAG";

    @Bind(R.id.title_text)
    TextView titleText;

    @Bind(R.id.valueET)
    EditText valueText;

    UserInfoItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_edit_activity);

        if (getIntent() != null && getIntent().hasExtra(USER_INFO_ITEM_TAG)) {
            item = (UserInfoItem) getIntent().getSerializableExtra(USER_INFO_ITEM_TAG);
            titleText.setText(getString(R.string.edit_something, item.getItem_text_ch()));
            valueText.setText(item.getItem_value());
            // Puts the cursor after the existing text.
            valueText.setSelection(valueText.getText().length());
        }
    }

    @OnClick(R.id.back_image)
    public void onBackClick() {
        hideSoftKeyboard();
        finish();
    }

    @OnClick(R.id.save_text)
    public void onSaveClick() {
        hideSoftKeyboard();

        Intent intent = new Intent();
        // Relies on item having been read in onCreate.
        item.setItem_value(valueText.getText().toString());
        intent.putExtra(USER_INFO_ITEM_TAG, item);
        setResult(RESULT_OK, intent);
        finish();
    }
}
