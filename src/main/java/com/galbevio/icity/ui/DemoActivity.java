/*
 * Demo screen with a list of the numbers 0 to 99 and two views that open HomePageActivity and
 * UserInfoActivity. It also has an image whose tint switches between two colours on each click.
 * The click methods are reached through the listeners set by the generated view binder.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.icity.R;

public class DemoActivity extends GalbevioActivity {

  @Bind(R.id.station_iv)
  public ImageView stationIv;

  @Bind(R.id.listview)
  public ListView listView;

  /**
   * Counts clicks on the station image, and its parity picks the tint.
   */
  int i = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.demo_activity);

    String[] s = new String[100];
    // This loop's i is a local that hides the click counter field, so filling the list does not
    // change the counter.
    for (int i = 0; i < 100; i++) {
      s[i] = String.valueOf(i);
    }
    ArrayAdapter itemsAdapter =
      new ArrayAdapter(this, android.R.layout.simple_list_item_1, s);
    listView.setAdapter(itemsAdapter);
  }

  @OnClick(R.id.homepage_text) public void homepage() {
    Intent i = new Intent(this, HomePageActivity.class);
    startActivity(i);
  }

  @OnClick(R.id.demo) public void demo() {
    Intent i = new Intent(this, UserInfoActivity.class);
    startActivity(i);
  }

  @OnClick(R.id.station_iv) public void stationIv(View view) {
    // The first click (i = 0) tints the image green, the second (i = 1) grey, and the colours keep
    // alternating.
    if (i % 2 == 0) {
      stationIv.setColorFilter(getResources().getColor(R.color.drawer_green));

    } else {
      stationIv.setColorFilter(getResources().getColor(R.color.hezai_grey));
    }
    i++;
  }
}
