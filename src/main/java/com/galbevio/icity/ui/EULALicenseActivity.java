/*
 * Shows the end user license agreement. onCreate reads eula.html from the app's assets into a
 * string and renders it in the web view. It also gives the toolbar a back icon that closes the
 * screen.
 */
package com.galbevio.icity.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.util.Strings;

public class EULALicenseActivity extends GalbevioActivity {


  @Bind(R.id.navigation_title)
  TextView titleText;

  @Bind(R.id.main_webview)
  WebView webView;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.eula_user_license_activity);
    titleText.setText(R.string.user_register_license);
    String total = Strings.readFromAssert(this,"eula.html");
    // With a null base URL the string is rendered as inline HTML, decoded as UTF-8.
    webView.loadDataWithBaseURL(null, total, "text/html", "UTF-8", null);
    // toolbar can be null here, so the back button is set up only when a toolbar exists.
    if (toolbar != null) {
      toolbar.setNavigationIcon(R.drawable.icon_fallback_white);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

  }

}
