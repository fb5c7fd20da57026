/*
 * Robolectric tests of the phone seat on the YuYinGongZuoTaiFragment tab, run against the stub
 * server: SIP registration, every seat status reaching the stub, taking a seat over from a PC
 * login, login error dialogs and ringing. setUp resets the stub agent u1001 to no PC login and
 * extension 1001. Tests change that record through agent() before opening the tab and read back
 * what the app wrote. Dialog and toast text is read through Robolectric shadows, and
 * TestEnv.waitFor polls until asynchronous replies arrive.
 */
package com.pribevo.app.asiptest;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.PhoneTypeBean;
import com.pribevo.app.asiptest.fragment.YuYinGongZuoTaiFragment;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.linphone.core.Extensions;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneSeatTest extends StubServerTest {

    /**
     * Set by openVoiceTab, which each test must call before using home or tab.
     */
    HomeActivity home;
    View tab;

    @Before
    public void setUp() throws Exception {
        // JUnit runs the superclass's @Before methods first, so these changes land on the record
        // StubServerTest has just prepared.
        JSONObject agent = TestEnv.server.find("agents", "id", "u1001");
        agent.put("pcLogin", false);
        agent.put("extension", "1001");
    }

    static JSONObject agent() {
        return TestEnv.server.find("agents", "id", "u1001");
    }

    private void openVoiceTab() throws Exception {
        home = TestEnv.home().get();
        home.findViewById(R.id.rl_option2).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        tab = home.getSupportFragmentManager().findFragmentByTag(YuYinGongZuoTaiFragment.class.getName()).getView();
    }

    /**
     * Prefers the custom layout's tv_content and falls back to the standard dialog message. It
     * returns "" when neither exists, so the startsWith checks fail instead of throwing.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d.findViewById(R.id.tv_content);
        t = t != null ? t : (TextView) d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** A domain the SIP layer cannot register with brings the white-list dialog. */
    private void refusedRegistration() throws Exception {
        // Loads the agent info and waits until Constant.fenjihao holds extension 1001 before
        // pointing Constant.freeswitch at "pbx", where registration is refused.
        home.getCCAGentInfo();
        TestEnv.waitFor(() -> "1001".equals(com.pribevo.app.asiptest.utils.Constant.fenjihao));
        com.pribevo.app.asiptest.utils.Constant.freeswitch = "pbx";
        tab.findViewById(R.id.rl_phone_login).performClick();
        TestEnv.waitFor(() -> {
            // Services started by the login click are run on every poll until the failure dialog
            // with the extension appears.
            TestEnv.startServices();
            return ShadowDialog.getLatestDialog() != null && dialogText().startsWith("分机登陆失败，当前分机号：1001");
        });
    }

    private void phoneLogin() throws Exception {
        TestEnv.phoneLogin(home);
    }

    @Test
    public void phoneSeatLogsInAndEachStatusReachesTheStub() throws Exception {
        openVoiceTab();
        phoneLogin();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_online_type).getVisibility());
        assertTrue(Extensions.isRegistered("1001"));
        // After a successful login the stub records sipcontact "user/1001" and seatStatus "4".
        TestEnv.waitFor(() -> "user/1001".equals(agent().getString("sipcontact")) && "4".equals(agent().getString("seatStatus")));
        assertEquals("cc1001", agent().getJSONObject("ccagent").getString("id"));

        tab.findViewById(R.id.rl_online_type).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_callonline_window).getVisibility());
        ListView types = home.findViewById(R.id.lv_phone_online_type);
        TestEnv.waitFor(() -> types.getAdapter().getCount() == 9);
        TestEnv.layout(home);
        String[] names = {"在线", "示忙", "小结", "休息", "午休", "就餐", "会议", "培训", "离线"};
        // codes runs parallel to names: clicking item i must store codes[i] as seatStatus, for
        // example "休息" stores "9".
        String[] codes = {"3", "4", "8", "9", "13", "10", "11", "12", "2"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((PhoneTypeBean) types.getAdapter().getItem(i)).getName());
        }
        for (int i = 0; i < names.length; i++) {
            // Picking an item closes the window, so it is reopened and laid out again before the
            // next pick.
            if (home.findViewById(R.id.rl_callonline_window).getVisibility() != View.VISIBLE) {
                tab.findViewById(R.id.rl_online_type).performClick();
                TestEnv.layout(home);
            }
            types.getChildAt(i).findViewById(R.id.rl_phone_online_type).performClick();
            final String code = codes[i];
            TestEnv.waitFor(() -> code.equals(agent().getString("seatStatus")));
        }
        // 离线 quits SIP and shows 登录 again.
        assertEquals("logout", SocketTools.PhoneStatus);
        // The last pick, "离线" with code "2", ends the session and the login button shows again.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_phone_login).getVisibility());
        assertEquals("com.pribevo.app.asiptest.utils.atest.ATestLinphoneService",
                shadowOf(MyApplication.instance).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void loggedInOnAPcTheAgentTakesTheSeatOver() throws Exception {
        // With pcLogin true, a login asks for confirmation first; tv_option1 confirms, and after
        // that the stub's pcLogin is false.
        agent().put("pcLogin", true);
        openVoiceTab();
        tab.findViewById(R.id.rl_phone_login).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("APP移动端登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option1).performClick();
        TestEnv.waitFor(() -> {
            TestEnv.startServices();
            return "分机登录成功".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(agent().getBooleanValue("pcLogin"));

        // The supervisor sets the seat ready, then the PC takes it back.
        TestEnv.waitFor(() -> "4".equals(agent().getString("seatStatus")));
        // A pushed status "3" makes SocketTools.PhoneStatus "ready", and a pushed seat/force then
        // brings up the PC-login dialog and the login button again.
        TestEnv.stub("seat/status", "agent", "u1001", "status", "3");
        TestEnv.waitFor(() -> "ready".equals(SocketTools.PhoneStatus));
        TestEnv.stub("seat/force", "agent", "u1001");
        TestEnv.waitFor(() -> dialogText().startsWith("坐席已在电脑端登录"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_phone_login).getVisibility());
    }

    @Test
    public void loginFailuresShowTheirCodes() throws Exception {
        // An empty extension makes the login fail with error code 4008.
        agent().put("extension", "");
        openVoiceTab();
        tab.findViewById(R.id.rl_phone_login).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("错误码"));
        assertEquals("错误码：4008 坐席信息不全", dialogText());

        agent().put("extension", "1001");
        // With the extension restored, the refused registration path shows a dialog that includes
        // the freeswitch address.
        refusedRegistration();
        assertTrue(dialogText().contains("freeswitch地址：pbx"));
    }

    @Test
    public void aLoginRetriedAfterARefusedRegistrationRingsOnce() throws Exception {
        openVoiceTab();
        refusedRegistration();
        // A working address replaces "pbx" before logging in again. awaitStarted consumes the
        // single start of InCallScreenActivity, so a second start must not exist.
        com.pribevo.app.asiptest.utils.Constant.freeswitch = "127.0.0.1:5060";
        phoneLogin();
        TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13900000002");
        TestEnv.awaitStarted(home, com.pribevo.app.asiptest.activity.InCallScreenActivity.class);
        assertEquals(null, TestEnv.started(home, com.pribevo.app.asiptest.activity.InCallScreenActivity.class));
    }

    @Test
    public void aRingingCallThatEndsUnansweredStopsVibrating() throws Exception {
        openVoiceTab();
        phoneLogin();
        // The stub returns the new call's id under "value".
        String callid = TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13900000002").getString("value");
        Vibrator vibrator = (Vibrator) home.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        TestEnv.waitFor(() -> shadowOf(vibrator).isVibrating());
        TestEnv.stub("call/hangup", "callid", callid);
        TestEnv.waitFor(() -> !shadowOf(vibrator).isVibrating());
        // Hanging up before the call is answered leaves answerstatus "0" on the stub's call
        // record.
        assertEquals("0", TestEnv.server.find("callrecords", "callid", callid).getString("answerstatus"));
        assertTrue(SpUtils.getBoolean(home, "callcenter"));
    }
}
