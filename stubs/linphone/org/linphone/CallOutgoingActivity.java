/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain screen that only says what it is.
 */
public class CallOutgoingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Just a label; the app's screen has a hang-up button.
        TextView text = new TextView(this);
        text.setText("正在呼出");
        setContentView(text);
    }
}
