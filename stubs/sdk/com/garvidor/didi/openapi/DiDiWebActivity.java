// Stand-in for the DiDi open SDK's DiDiWebActivity (the type its in-tree web helpers name): a plain
// Activity that shows nothing; nothing starts it.
package com.garvidor.didi.openapi;

import android.app.Activity;

public class DiDiWebActivity extends Activity {
}
