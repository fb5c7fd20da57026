/*
 * Shows the atest2 layout and does nothing else; ATestActivity0 opens it from its bt3 button.
 */
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class Atest2 extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atest2);
    }
}
