/*
 * Drives the login, home and settings screens under Robolectric against the server held in
 * TestEnv.server, which the tests read and edit to check what the app sent. Each test builds an
 * activity, clicks views by id, then polls with TestEnv.waitFor, because replies are handled
 * asynchronously. Robolectric does not launch a started activity, so a test takes the next started
 * Intent from the shadow and builds that activity itself. Session state passes between screens
 * through MyApplication statics and SpUtils preferences, and calling
 * MyApplication.instance.initData() makes later screens see stored values as a new process would.
 */
package com.pribevo.app.asiptest;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.LoginActivity;
import com.pribevo.app.asiptest.activity.SetActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.fragment.ImZuoXiFragment;
import com.pribevo.app.asiptest.fragment.JianKongFragment;
import com.pribevo.app.asiptest.fragment.WoDeFragment;
import com.pribevo.app.asiptest.fragment.YuYinGongZuoTaiFragment;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends StubServerTest {

    /**
     * Returns the short class name of the activity this one last asked to start, or null when none
     * was started. Reading it removes that intent from the shadow's queue, so a second call
     * returns the one before it or null.
     */
    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void launcherLogsInOrGoesStraightHome() throws Exception {
        // The first attempt fills only the account and leaves the password empty, so the server
        // rejects it. The login screen must stay open and show the wrong account or password
        // toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("agent01");
        login.findViewById(R.id.tv_login).performClick();
        // Waits for any toast first, since the reply arrives later, and only then compares its
        // text.
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // With the password filled the login succeeds, and the screen finishing is the sign that
        // the reply was handled before the started intent is read.
        login.findViewById(R.id.tv_login).performClick();
        TestEnv.waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A new process with the saved session skips the form.
        MyApplication.instance.initData();
        // After initData, this second login screen finds the session the first login saved. It
        // must finish during setup and forward to home without any input.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndTheVersionWindowOffersTheNewerVersion() throws Exception {
        // The version window becomes visible only once the version check answers, and the server
        // offers V1.0.1.
        HomeActivity home = TestEnv.home().get();
        TestEnv.waitFor(() -> home.findViewById(R.id.rl_version_window).getVisibility() == View.VISIBLE);
        assertEquals("当前最新版本V1.0.1", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());
        // Closing must set GONE, not INVISIBLE, because the assertion compares that exact value.
        home.findViewById(R.id.rl_close_version_window).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_version_window).getVisibility());

        // Fragment commits are queued, so pending transactions run before the test checks which
        // fragment is visible.
        home.findViewById(R.id.rl_option2).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(YuYinGongZuoTaiFragment.class.getName()).isVisible());
        assertFalse(home.getImZuoXiFragment().isVisible());
        // The chosen tab is kept under homeIndex, and the second tab stores 1.
        assertEquals(1, SpUtils.getInt(home, "homeIndex"));
        // The third tab shows WoDeFragment, and rl_option_jk then replaces it with
        // JianKongFragment as the visible one.
        home.findViewById(R.id.rl_option3).performClick();
        home.findViewById(R.id.rl_option_jk).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(JianKongFragment.class.getName()).isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(WoDeFragment.class.getName()).isVisible());
        home.findViewById(R.id.rl_option1).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(ImZuoXiFragment.class.getName()).isVisible());

        // Settings: the notice switches are stored, 检查更新 asks again and the stub has nothing newer now.
        home.findViewById(R.id.rl_set).performClick();
        // SetActivity is built from the intent home started, so any extras that home put on it
        // reach the settings screen.
        Intent set = shadowOf(home).getNextStartedActivity();
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, set).setup().get();
        // Unchecking the voice box must update both the stored preference and the MyApplication
        // static. The read default of true makes a missing key fail the check.
        settings.findViewById(R.id.cb_voice).performClick();
        assertFalse(SpUtils.getBoolean(settings, "NoticeSetVoice", true));
        assertFalse(MyApplication.NoticeSetVoice);
        // Lowering the first versions record on the server to 1.0.0 makes the next check find
        // nothing newer, so the already-latest toast is expected.
        TestEnv.server.list("versions").getJSONObject(0).put("version", "1.0.0");
        settings.findViewById(R.id.rl_version).performClick();
        TestEnv.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imStatusOverlayAndLogout() throws Exception {
        HomeActivity home = TestEnv.home().get();
        // The seat starts as notready on the server and the second online option stays hidden. The
        // test waits for both before opening the status overlay.
        TestEnv.waitFor(() -> "notready".equals(TestEnv.server.find("agents", "id", "u1001").getString("imStatus"))
                && home.findViewById(R.id.tv_online_type2).getVisibility() == View.GONE);
        home.getImZuoXiFragment().getView().findViewById(R.id.rl_online).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_online_window).getVisibility());
        // Choosing the first option must set the seat to ready on the server, show the online
        // status in the fragment, and make the third option visible.
        home.findViewById(R.id.tv_online_type1).performClick();
        TestEnv.waitFor(() -> "在线".equals(((TextView) home.getImZuoXiFragment().getView().findViewById(R.id.tv_online_status)).getText().toString()));
        assertEquals("ready", TestEnv.server.find("agents", "id", "u1001").getString("imStatus"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_online_type3).getVisibility());

        // The mine tab's 退出登录 opens the exit window; confirming ends the session on the stub and
        // here, and logs the seats out.
        TestEnv.phoneLogin(home);
        // Running pending transactions gives WoDeFragment a view before its exit row is clicked.
        home.findViewById(R.id.rl_option3).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().findFragmentByTag(WoDeFragment.class.getName()).getView().findViewById(R.id.rl_exit).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_exit_window).getVisibility());
        // The token is read before confirming because confirming ends the session here, and the
        // server check below needs the old value.
        String token = MyApplication.access_token;
        home.findViewById(R.id.tv_exit_queren).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The login screen built from the logout intent must stay open, since the stored token is
        // now empty and there is no session to skip to.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse(login.isFinishing());
        assertEquals("", SpUtils.getString(login, "access_token"));
        // Cleanup on the server is asynchronous: the token is removed, imStatus goes back to
        // notready and seatStatus becomes 2.
        TestEnv.waitFor(() -> !TestEnv.server.tokens.containsKey(token)
                && "notready".equals(TestEnv.server.find("agents", "id", "u1001").getString("imStatus"))
                && "2".equals(TestEnv.server.find("agents", "id", "u1001").getString("seatStatus")));
    }

    @Test
    public void anUnansweredSocketShowsItsAddress() throws Exception {
        // Binds a local socket on a free port (port 0) with a backlog of 50. The socket accepts
        // connections but never reads or writes, so the app's socket client gets no answer.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            String address = "http://127.0.0.1:" + silent.getLocalPort();
            // Stores this address as the socket address and reloads data so the app uses it. The
            // connect-timeout field is zeroed and socketSta is reset, so the wait below sees only
            // the new attempt.
            SpUtils.setString(MyApplication.instance, "SocketAddress", address);
            MyApplication.instance.initData();
            com.pribevo.app.asiptest.utils.SocketTools.time_ACTION_EVENT_CONNECT_TIMEOUT = 0;
            com.pribevo.app.asiptest.utils.Constant.socketSta = 0;
            HomeActivity home = TestEnv.home().get();
            // socketSta becoming -1 marks the failed attempt. The short sleep and idling the main
            // looper for up to four seconds let the posted dialog appear before it is read.
            TestEnv.waitFor(() -> com.pribevo.app.asiptest.utils.Constant.socketSta == -1);
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The dialog message must include the configured address.
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(address));
        }
    }

    @Test
    public void aDeadTokenSendsTheAgentBackToLogin() throws Exception {
        // Logging in saves a valid session, and clearing the server's token map then makes that
        // token unknown. The first request from home is therefore rejected.
        TestEnv.login("agent01", "123456");
        TestEnv.server.tokens.clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.waitFor(home::isFinishing);
        // next() gives the short class name, which may be relative to the package, so only the
        // suffix is compared.
        assertTrue(next(home).endsWith("LoginActivity"));
        // Both the in-memory token and the stored one must be cleared.
        assertNull(MyApplication.access_token);
        assertEquals("", SpUtils.getString(home, "access_token"));
    }
}
