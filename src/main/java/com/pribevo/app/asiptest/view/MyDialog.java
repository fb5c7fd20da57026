/*
 * Builds a centered dialog from a caller-supplied layout that holds a message, one or two option
 * labels and a close area. The constructor finds these views by id and wires the close area to
 * dismiss the dialog. setParams then fills in the texts and click handlers. It should be called
 * after construction, because it relies on the views the constructor looked up.
 */
package com.pribevo.app.asiptest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.utils.Utils;

import org.linphone.R;

public class MyDialog extends Dialog {

    TextView tv_content, tv_option2, tv_option1;
    RelativeLayout rl_close;

    /**
     * The width and height arguments are not used here. Size comes from the layout and the style
     * theme, and only gravity is changed on the window.
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);

        try {
            tv_content = (TextView) layout.findViewById(R.id.tv_content);
            tv_option1 = (TextView) layout.findViewById(R.id.tv_option1);
            tv_option2 = (TextView) layout.findViewById(R.id.tv_option2);
            rl_close = (RelativeLayout) layout.findViewById(R.id.rl_close);

            // Tapping the close area dismisses the dialog. The option labels only act if setParams
            // gives them listeners.
            rl_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MyDialog.this != null) {
                        MyDialog.this.dismiss();
                    }
                }
            });
        } catch (Exception e) {

        }
        // Centering is applied even if the view lookup above threw. It changes only the gravity in
        // the window's current attributes.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    public void setParams(String content, String content2, String content3, View.OnClickListener click, View.OnClickListener click2) {
        try {
            tv_content.setText(content);
            tv_option1.setText(content2);
            tv_option2.setText(content3);

            // When the third text is empty, the second option is removed from layout, so the
            // dialog shows a single option.
            if (Utils.isEmpty(content3)) {
                tv_option2.setVisibility(View.GONE);
            }

            // A null listener leaves that option's existing listener, if any, in place.
            if (click != null) {
                tv_option1.setOnClickListener(click);
            }

            if (click2 != null) {
                tv_option2.setOnClickListener(click2);
            }
        } catch (Exception e) {

        }
    }
}
