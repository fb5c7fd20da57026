/*
 * The helpers do the capturing: shot lays the window out at exactly 480 by 800, draws it into a
 * bitmap, saves it as a PNG and prints every visible text that the recursive collect finds. The
 * walk depends on order, since each later screen is built from the intent the previous one fired.
 * The server is started before reset and stopped in a finally block.
 */
package com.pribevo.app.asiptest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.LoginActivity;
import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stub server, points the settings at it, opens the
 * launcher, logs in as agent01 and walks the home screen, writing a screenshot of each screen
 * under target/screens/ and printing its texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.startServer();
        try {
            TestEnv.reset();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_account)).setText("agent01");
            ((EditText) login.findViewById(R.id.et_password)).setText("123456");
            shot(login, "01_login");
            login.findViewById(R.id.tv_login).performClick();
            // Login finishes its activity once the credentials are accepted; the home screen is
            // then built from the intent it fired, because Robolectric does not launch it.
            TestEnv.waitFor(login::isFinishing);

            Intent next = shadowOf(login).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // A fixed sleep followed by polling: the IM conversation list must have at least one
            // row before the first shot.
            Thread.sleep(1500);
            TestEnv.waitFor(() -> home.getImZuoXiFragment().getDataList().size() > 0);
            // The version window is closed before the shot.
            home.findViewById(R.id.rl_close_version_window).performClick();
            shot(home, "02_home_im");

            home.findViewById(R.id.rl_option2).performClick();
            Thread.sleep(1000);
            TestEnv.waitFor(() -> true);
            shot(home, "03_home_voice");
            home.findViewById(R.id.rl_option_jk).performClick();
            // Runs the monitor fragment's pending transaction now, so that its listview exists for
            // the poll below.
            home.getSupportFragmentManager().executePendingTransactions();
            TestEnv.waitFor(() -> ((android.widget.ListView) home.findViewById(R.id.listview)).getCount() > 0);
            shot(home, "04_home_monitor");
            home.findViewById(R.id.rl_option3).performClick();
            TestEnv.waitFor(() -> true);
            shot(home, "05_home_mine");

            home.findViewById(R.id.rl_option1).performClick();
            // Laid out first because a ListView has no child rows until layout; the first row's
            // rl_all then opens the chat.
            TestEnv.layout(home);
            ((ViewGroup) home.findViewById(R.id.lv_conversation)).getChildAt(0).findViewById(R.id.rl_all).performClick();
            OnlineHelpChatActivity chat = Robolectric.buildActivity(OnlineHelpChatActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            Thread.sleep(1000);
            TestEnv.waitFor(() -> true);
            shot(chat, "06_chat");
        } finally {
            // Runs even when a step fails, so the server is always stopped.
            TestEnv.stopServer();
        }
    }

    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        // Exact 480 by 800 specs match the bitmap below and the mdpi screen qualifier, so the
        // image covers the whole window.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        // mkdirs changes nothing when the folder already exists; the path is relative to the
        // working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(v, texts);
        System.out.println("[" + name + "] " + a.getClass().getSimpleName() + ":" + texts);
    }

    static void collect(View v, StringBuilder texts) {
        // Views that are not visible are skipped together with their subtrees, so the printed
        // texts match what the screenshot shows.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each text gets a leading separator, so a line reads as the
        // name, then a colon, then | a | b.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
