/*
 * Builds a competition sign-up form from the sections of UserInfoItem passed in the "items"
 * argument, giving each section its own container of text rows and image rows, followed by an
 * apply button. Text rows that may be modified open CompetitionInfoEditActivity, and the edited
 * value comes back through onActivityResult, which finds the row again by item key in
 * dataEditTextMap. Tapping an image row takes a photo; onPhotoFinishToken keeps its Uri in
 * imageUri and shows it. The apply button needs that photo, then validates every text row and
 * passes the values and the photo to the host EventCompetitionActivity.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.model.GalbevioImageLoader;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CompetitionApplyFragment extends BootstrapImageFragment {

  /**
   * Request code for the text edit screen; results with any other code go to the superclass.
   */
  private static final int REQUEST_FOR_EDIT = 1000;

  LayoutInflater layoutInflater;

  /**
   * Initial value of each item that had one, keyed by item key; it is only written here, never
   * compared.
   */
  HashMap<String, String> last_user_info = new HashMap<>();
  /**
   * LinkedHashMap keeps rows in display order, so validation reports the topmost bad field first.
   */
  HashMap<String, UserInfoActivity.TextViewHolder> dataEditTextMap = new LinkedHashMap<>();
  HashMap<String, UserInfoActivity.RoundImageViewHolder> dataImageMap = new LinkedHashMap<>();
  private String imageKey;
  private ImageView lastImageView;
  private Uri imageUri;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle arguments = getArguments();

    // Kept in a field because buildUserInfoUI inflates sections and the button with it.
    layoutInflater = getLayoutInflater(savedInstanceState);
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.user_info_section_container, container, false);
    if (arguments != null) {
      if(arguments.containsKey("items")){
        // The argument is expected to be a serialized list of sections, each a list of items; a
        // different type fails at this cast.
        ArrayList<ArrayList<UserInfoItem>> competitionitems = (ArrayList<ArrayList<UserInfoItem>>) arguments.getSerializable("items");
        buildUserInfoUI(competitionitems, view);
      }
    }
    return view;
  }

  /**
   * 初始化用户信息界面
   * @param userInfoSections 后端返回的用户信息数据
   * @param sectionContainer 放置各分组和报名按钮的容器
   */
  private void buildUserInfoUI(ArrayList<ArrayList<UserInfoItem>> userInfoSections, ViewGroup sectionContainer) {

    // A null or empty section list leaves the inflated container as it is, without an apply
    // button.
    if(GalbevioUtils.isEmpty(userInfoSections)){
      return;
    }
    // Cleared so that a rebuild does not stack a second set of sections and buttons.
    sectionContainer.removeAllViews();

    for (ArrayList<UserInfoItem> items : userInfoSections) {

      if(items.isEmpty()) {
        continue;
      }

      ViewGroup section = (ViewGroup) layoutInflater.inflate(R.layout.user_info_section, sectionContainer, false);

      for (UserInfoItem item : items) {
        // Items without a type are skipped; unknown types are logged below and also add no row.
        if(item == null
                || GalbevioUtils.isEmpty(item.getItem_type())) {
          continue;
        }

        String itemType = item.getItem_type();
        View contentView = null;
        switch (itemType) {
          case "textfield":
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.user_info_text_line, section, false);
            UserInfoActivity.TextViewHolder tvh = new UserInfoActivity.TextViewHolder();
            ButterKnife.bind(tvh, inflate);
            tvh.valueText.setEnabled(true);
            ViewUtils.setInvisible(tvh.forward_image, false);
            // bindView may override the enabled state set just above, depending on whether the
            // item can be modified.
            bindView(tvh, item, item.getItem_key());
            contentView = inflate;
            section.addView(contentView);
            break;
          case "image":
            ViewGroup inflate2 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.user_info_image_line, section, false);
            UserInfoActivity.RoundImageViewHolder ivh = new UserInfoActivity.RoundImageViewHolder();
            ButterKnife.bind(ivh, inflate2);
            ivh.imageView.setEnabled(true);
            ViewUtils.setInvisible(ivh.forward_image, false);
            // The holder keeps its whole row view as well as the bound children.
            ivh.inflatedView = inflate2;
            bindView(ivh, item, item.getItem_key());
            contentView = inflate2;
            section.addView(contentView);
            break;
          default:
            Timber.e("unknow item type " + itemType);
            break;
        }
      }

      sectionContainer.addView(section);
    }

    ViewGroup competitionLayout = (ViewGroup) layoutInflater.inflate(R.layout.competition_apply_button, sectionContainer, false);
    competitionLayout.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() instanceof EventCompetitionActivity) {
          // The photo is checked before any text field, so a missing photo is reported first even
          // if fields are also invalid.
          if(imageUri == null) {
            Toaster.showShort(getActivity(), "请拍一张合照");
          } else {
            EventCompetitionActivity activity = (EventCompetitionActivity) getActivity();
            // Null means a field failed and a toast was already shown, so nothing is submitted.
            HashMap<String , String> allChangedText = checkAllInput();
            if(allChangedText != null) {
              activity.applyCompetition(allChangedText, imageUri);
            }
          }
        }
      }
    });

    sectionContainer.addView(competitionLayout);
  }

          /**
           * 检查报名信息的所有输入
           * @return 各字段的输入值；有字段为空或格式不正确时返回 null
           */
          @NonNull private HashMap<String, String> checkAllInput() {
            HashMap<String, String> changedTextValues = new HashMap<>();
            if (!GalbevioUtils.isEmpty(dataEditTextMap)) {
              String key;
              UserInfoActivity.TextViewHolder viewHolder;
              for (Map.Entry<String, UserInfoActivity.TextViewHolder> entry : dataEditTextMap.entrySet()) {
                key = entry.getKey();
                viewHolder = entry.getValue();
                String value = viewHolder.valueText.getText().toString();
                //emptyCheck
                if (GalbevioUtils.isEmpty(value)) {
                  Toaster.showShort(getActivity(), String.format(getString(R.string.plz_input_something), viewHolder.data.getItem_text_ch()));
                  return null;
                }
                if(hasError(viewHolder)) {
                  return null;
                }
                changedTextValues.put(key, value);
              }
            }
            return changedTextValues;
          }

          /**
           * Returns true, after a toast, if the text breaks the item's limit. The length limit is
           * "min,max": with "2,4", "abc" (3) passes and "a" fails with the range message, while
           * "5,5" uses the single-length message. A length value without a comma, or with
           * non-integer parts, skips the length check. If parsing still throws
           * NumberFormatException, the exception is swallowed and the value counts as valid.
           */
          private boolean hasError(UserInfoActivity.TextViewHolder viewHolder) {
            if (viewHolder != null && viewHolder.data != null && viewHolder.data.getLimit() != null) {
              try {
                //内容校验
                String value = viewHolder.valueText.getText().toString();
                UserInfoItem.ItemLimit limit = viewHolder.data.getLimit();
                if (limit != null) {
                  if (limit.getLength() != null && limit.getLength().contains(",")) {
                    String[] lengths = limit.getLength().split(",");
                    if (lengths != null && lengths.length == 2) {
                      String min = lengths[0];
                      String max = lengths[1];
                      if (ValidationUtils.isInteger(min) && ValidationUtils.isInteger(max)) {
                        int minInt = Integer.valueOf(min);
                        int maxInt = Integer.valueOf(max);
                        if (value.length() < minInt || value.length() > maxInt) {
                          String msg;
                          if (minInt == maxInt) {
                            msg = String.format(getString(R.string.competition_len_invalid1), viewHolder.data.getItem_text_ch(), min);
                            Toaster.showShort(getActivity(), msg);
                          } else {
                            msg = String.format(getString(R.string.competition_len_invalid), viewHolder.data.getItem_text_ch(), min, max);
                            Toaster.showShort(getActivity(), msg);
                          }
                          Timber.e(msg);
                          return true;
                        }else {
                          Timber.e("length validation is ok" + viewHolder.data.getItem_text_ch());
                        }
                      }
                    }
                  }
                  // The regex check runs even when the length check was skipped; matches()
                  // requires the whole value to match, not just a part of it.
                  String reg = limit.getRegular();
                  if(reg != null) {
                    Pattern pattern = Pattern.compile(formatReg(reg));
                    if(!pattern.matcher(value).matches()) {
                      Toaster.showShort(getActivity(), String.format(getString(R.string.competition_reg_invalid), viewHolder.data.getItem_text_ch()));
                      Timber.e("reg validation is failed" + viewHolder.data.getItem_text_ch());
                      return true;
                    } else {
                      Timber.e("reg validation is ok" + viewHolder.data.getItem_text_ch());
                    }
                  }
                }
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
            }
            return false;
          }

          /**
           * Collapses each doubled backslash in the pattern text into a single one, so a pattern
           * that arrives as \\d+ compiles as \d+.
           */
          private String formatReg(String reg) {
            if(reg == null) {
              return null;
            }
            Timber.e("ready to format reg " + reg);
            // In Java source the pattern is regex \\\\ (two literal backslashes), and the
            // replacement string yields one literal backslash.
            reg = reg.replaceAll("\\\\\\\\", "\\\\");
            Timber.e("after format reg " + reg);
            return reg;
          }

          private void bindView(final UserInfoActivity.RoundImageViewHolder holder, UserInfoItem item, String key) {
    if (item != null) {
      // Read-only items disable the image and hide the forward arrow; item_modified must not be
      // null, or intValue throws.
      if (item.getItem_modified().intValue() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
        holder.imageView.setEnabled(true);
        ViewUtils.setInvisible(holder.forward_image, false);
      } else {
        holder.imageView.setEnabled(false);
        ViewUtils.setInvisible(holder.forward_image, true);
      }

      if (!GalbevioUtils.isEmpty(item.getItem_text_ch())) {
        String labelStr = item.getItem_text_ch();
        holder.label.setText(labelStr);
      }

      if (!GalbevioUtils.isEmpty(item.getItem_value())) {
        String valueStr = item.getItem_value();
        GalbevioImageLoader.with(getContext())
                .load(valueStr)
                .into(holder.imageView);
        // Set only for items that already have an image value; with several such items, the last
        // one bound wins.
        imageKey = key;
        last_user_info.put(key, valueStr);
      }

      holder.data = item;
      // The holder is stored under its key even when the item has no value.
      dataImageMap.put(key, holder);

      //图片点击事件，启动切换图片的操作
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            // Remembered so onPhotoFinishToken knows which view to show the photo in.
            lastImageView = iv;
            takePhoto(iv, 61872);
          }

        }
      });
    }
  }

  /**
   * Fills a text row from the item and registers it in dataEditTextMap under its key. The
   * TextView's tag is the same item object, which the click handler updates and sends to the edit
   * screen.
   */
  private void bindView(final UserInfoActivity.TextViewHolder holder, UserInfoItem item, String key) {
    if (item != null) {

      if (item.getItem_modified().intValue() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
        holder.valueText.setEnabled(true);
        ViewUtils.setInvisible(holder.forward_image, false);
      } else {
        holder.valueText.setEnabled(false);
        ViewUtils.setInvisible(holder.forward_image, true);
      }

      if (!GalbevioUtils.isEmpty(item.getItem_text_ch())) {
        String labelStr = item.getItem_text_ch();
        holder.labelText.setText(labelStr);
      }

      if (!GalbevioUtils.isEmpty(item.getItem_value())) {
        String valueStr = item.getItem_value();
        holder.valueText.setText(valueStr);
        last_user_info.put(key, valueStr);
      }

      holder.data = item;

      holder.valueText.setTag(item);
      holder.valueText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The tag set in bindView gives back the item, so the handler needs nothing from the
          // enclosing call.
          UserInfoItem infoItem = (UserInfoItem) v.getTag();
          String value = ((TextView)v).getText().toString();
          // The current on-screen text is written into the item first, so the edit screen starts
          // from what the user sees, including earlier edits.
          infoItem.setItem_value(value);
          // Checked again at click time because the tagged item decides, not the enabled state set
          // earlier.
          if (infoItem.getItem_modified().intValue() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
            Intent intent = new Intent(getContext(), CompetitionInfoEditActivity.class);
            intent.putExtra("USER_INFO_ITEM_TAG", infoItem);
            startActivityForResult(intent, REQUEST_FOR_EDIT);
          }

        }
      });
      // Registered after the listener, so every text row, editable or not, is included in
      // checkAllInput.
      dataEditTextMap.put(key, holder);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {

      case REQUEST_FOR_EDIT:
        if (resultCode == Activity.RESULT_OK) {

          // The returned item is matched to its row by item_key; a key with no row changes
          // nothing.
          if (data.hasExtra("USER_INFO_ITEM_TAG")) {
            UserInfoItem item = (UserInfoItem) data.getSerializableExtra("USER_INFO_ITEM_TAG");
            String key = item.getItem_key();
            UserInfoActivity.TextViewHolder textViewHolder = dataEditTextMap.get(key);
            if (textViewHolder != null) {
              textViewHolder.valueText.setText(item.getItem_value());
            }
          }
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Runs only when a photo Uri arrived and an image row was tapped before, so imageUri stays null
   * until then and the apply button keeps asking for a photo.
   */
  @Override protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
    super.onPhotoFinishToken(imageFile, requestCode);

    if (imageFile != null && lastImageView != null) {
      imageUri = imageFile;
      // The Uri is turned into a file path for Picasso; if no path is found, imageUri is still
      // stored but no preview is shown.
      String path = TypedFileUtils.getPath(getContext(), imageFile);
      if(path != null) {
        Picasso.with(getContext())
                .load(new File(path))
                .fit()
                .centerCrop()
                .into(lastImageView);
      }

    }

  }

}
