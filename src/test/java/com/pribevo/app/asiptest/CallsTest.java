/*
 * Exercises the in-call screen reached from the home screen: incoming calls shown, answered and
 * hung up, the speaker toggle, the SMS composer, a verification step that sends a chat message to
 * a second SIP core, the floating button shown when the call is minimised, and call-backs started
 * from the voice tab and from a call task. Calls begin and end by posting to the server's
 * call/incoming and call/hangup through TestEnv.stub, after which the home activity starts
 * InCallScreenActivity, and callScreen builds it from that intent. Outcomes are checked on screen,
 * in the server's callrecords and tasks, and in the broadcasts sent through
 * MyApplication.instance.
 */
package com.pribevo.app.asiptest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.InCallScreenActivity;
import com.pribevo.app.asiptest.activity.SetActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.CallTaskBean;
import com.pribevo.app.asiptest.fragment.YuYinGongZuoTaiFragment;
import com.pribevo.app.asiptest.utils.SocketTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.linphone.core.AccountCreator;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest extends StubServerTest {

    /**
     * Built fresh for each test in setUp, and the activity whose starts callScreen waits for.
     */
    HomeActivity home;
    /**
     * Set by callScreen and kept so a test can take the call screen through pause, stop and
     * destroy itself.
     */
    org.robolectric.android.controller.ActivityController<InCallScreenActivity> callController;

    @Before
    public void setUp() throws Exception {
        home = TestEnv.home().get();
    }

    /** Waits for the home screen to open the call screen, and opens it. */
    private InCallScreenActivity callScreen() throws Exception {
        // Waits until home has started InCallScreenActivity, then builds it with that same intent,
        // so the caller's details in its extras reach the screen.
        callController = Robolectric.buildActivity(InCallScreenActivity.class, TestEnv.awaitStarted(home, InCallScreenActivity.class)).setup();
        return callController.get();
    }

    private static void choose(int item) {
        // Fails with ClassCastException unless the latest dialog is an AlertDialog; after the
        // positive button it drains the looper so the chosen row is on screen.
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getListView().performItemClick(null, item, item);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anIncomingCallIsShownAnsweredAndHungUp() throws Exception {
        // The agent's phone must be logged in before the server can ring it.
        TestEnv.phoneLogin(home);
        // The "value" field of the reply is the new call's id, used below to find its record.
        String callid = TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13800000001").getString("value");
        InCallScreenActivity call = callScreen();
        assertEquals("13800000001", ((TextView) call.findViewById(R.id.tv_phone_num)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_answer).getVisibility());
        // The contact's name and email come from a later lookup, so they are awaited after the
        // number is already shown.
        TestEnv.waitFor(() -> "张先生".equals(((TextView) call.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("zhang@example.com", ((TextView) call.findViewById(R.id.tv_email)).getText().toString());

        call.findViewById(R.id.rl_answer).performClick();
        // Answering is recorded on the server, where answerstatus becomes "1".
        TestEnv.waitFor(() -> "1".equals(TestEnv.server.find("callrecords", "callid", callid).getString("answerstatus")));
        // Each check moves the looper clock 50 ms, so delayed screen updates run until the answer
        // button hides and the speaker button stays.
        TestEnv.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return call.findViewById(R.id.rl_answer).getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_kuoyin).getVisibility());

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // Each tap flips the speakerphone on the AudioManager, first on and then off again.
        call.findViewById(R.id.rl_kuoyin).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.rl_kuoyin).performClick();
        assertTrue(!audio.isSpeakerphoneOn());

        call.findViewById(R.id.tv_fuwuxiaojie).performClick();
        // The summary button opens the detail screen with a bean holding this call's id and caller
        // number.
        Intent summary = shadowOf(call).getNextStartedActivity();
        assertEquals(CallRecordDetailActivity.class.getName(), summary.getComponent().getClassName());
        CallRecordListBean bean = (CallRecordListBean) summary.getSerializableExtra("CallRecordListBean");
        assertEquals(callid, bean.getCallid());
        assertEquals("13800000001", bean.getCallernumber());

        // Hanging up from the agent's side must both close the screen and make the server record
        // an end time.
        call.findViewById(R.id.rl_hangup).performClick();
        TestEnv.waitFor(call::isFinishing);
        TestEnv.waitFor(() -> TestEnv.server.find("callrecords", "callid", callid).getString("endtime") != null);
    }

    @Test
    public void theSmsComposerPicksATemplateAndSends() throws Exception {
        TestEnv.phoneLogin(home);
        // This test doesn't need the new call's id, so the reply is not kept.
        TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13900000002");
        InCallScreenActivity call = callScreen();
        call.findViewById(R.id.rl_duanxin).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_text_message_all).getVisibility());
        // Sending before a type is chosen is refused with a toast.
        call.findViewById(R.id.tv_text_message_queding).performClick();
        assertEquals("请选择短信类型", ShadowToast.getTextOfLatestToast());

        // Polled with a click each time, as the type dialog only opens once the types have loaded.
        TestEnv.waitFor(() -> {
            call.findViewById(R.id.rl_text_message_type).performClick();
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        choose(0);
        assertEquals("业务通知", ((TextView) call.findViewById(R.id.tv_text_message_type)).getText().toString());
        TestEnv.waitFor(() -> {
            call.findViewById(R.id.rl_text_message_model).performClick();
            return ShadowDialog.getLatestDialog().isShowing();
        });
        // Row 1 of the template dialog fills the content box with that template's text; the server
        // then stores its template id, mm2, with the sent message.
        choose(1);
        assertEquals("【智能客服】感谢您的来电，我们将在24小时内回访。",
                ((TextView) call.findViewById(R.id.et_text_meaasge_content)).getText().toString());
        call.findViewById(R.id.tv_text_message_queding).performClick();
        TestEnv.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sms = TestEnv.server.list("sms").getJSONObject(TestEnv.server.list("sms").size() - 1);
        assertEquals("13900000002", sms.getString("tel"));
        assertEquals("mm2", sms.getString("smsTemplateId"));
        // After a successful send the type field is cleared back to empty.
        assertEquals("", ((TextView) call.findViewById(R.id.tv_text_message_type)).getText().toString());
    }

    @Test
    public void aVerificationStepTellsExtension1305AndTheFloatingViewLeadsBack() throws Exception {
        TestEnv.phoneLogin(home);
        // Filled by the listener below; iterate() runs the supervising core's pending work on this
        // thread, so received holds the message before the assertion reads it.
        final List<String> received = new ArrayList<>();
        Core supervisor = Factory.instance().createCore(null, null, home);
        supervisor.addListener(new CoreListenerStub() {
            @Override
            public void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {
                received.add(message.getFromUser() + ":" + message.getTextContent());
            }
        });
        AccountCreator creator = supervisor.createAccountCreator(null);
        creator.setUsername("1305");
        creator.setDomain("127.0.0.1:5060");
        supervisor.setDefaultProxyConfig(creator.createProxyConfig());

        String callid = TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13800000001").getString("value");
        InCallScreenActivity call = callScreen();
        call.findViewById(R.id.ll_video_test).performClick();
        // Advances the clock 600 ms before the user-info panel is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_include_user_info).getVisibility());
        call.findViewById(R.id.tv_include_user_info_submit).performClick();
        supervisor.iterate();
        // The listener formats each message as sender, a colon, then text; the first one must come
        // from user 1001 and carry the confirmation text.
        assertEquals("1001:提示##个人资料确认完成", received.get(0));

        // Minimised, the call shows as a floating button on the agent's other screens.
        SetActivity other = Robolectric.buildActivity(SetActivity.class).setup().get();
        FrameLayout content = other.findViewById(android.R.id.content);
        // Child count before minimising; the floating view is expected at exactly this index, and
        // the count must return to it at the end.
        int before = content.getChildCount();
        call.findViewById(R.id.im_video_suofang).performClick();
        ShadowLooper.idleMainLooper();
        TextView floating = (TextView) content.getChildAt(before);
        floating.performClick();
        assertEquals(InCallScreenActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // The customer ends the call through the server, not through the screen.
        TestEnv.stub("call/hangup", "callid", callid);
        TestEnv.waitFor(call::isFinishing);
        // Destroying the call screen must also take the floating view off the other screen.
        callController.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(before, content.getChildCount());
    }

    /** Calls back the customer of the newest record on the voice tab's list. */
    private static void callBack(View tab) throws Exception {
        // Waits for the list, then lays out its activity so row 0 has a child view with a
        // call-back button.
        ListView all = tab.findViewById(R.id.lv_all);
        TestEnv.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
        TestEnv.layout((android.app.Activity) all.getContext());
        all.getChildAt(0).findViewById(R.id.rl_callback).performClick();
    }

    private static boolean sent(String action) {
        // Scans every broadcast sent through the application context so far and returns true on
        // the first one with this action.
        for (Intent i : shadowOf(MyApplication.instance).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRefusedCallBackLeavesTheNextCallIncomingAndTheCustomerMayHangUpFirst() throws Exception {
        // The agent record loses its seatStatus and the phone is not logged in yet; the call-back
        // below must then be refused with the toast.
        TestEnv.server.find("agents", "id", "u1001").remove("seatStatus");
        home.findViewById(R.id.rl_option2).performClick();
        // Runs the pending transaction so the voice tab's fragment and its view exist before they
        // are looked up by tag.
        home.getSupportFragmentManager().executePendingTransactions();
        callBack(home.getSupportFragmentManager().findFragmentByTag(YuYinGongZuoTaiFragment.class.getName()).getView());
        TestEnv.waitFor(() -> "请先登录电话坐席".equals(ShadowToast.getTextOfLatestToast()));

        TestEnv.phoneLogin(home);
        String callid = TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13900000002").getString("value");
        InCallScreenActivity call = callScreen();
        assertEquals("13900000002", ((TextView) call.findViewById(R.id.tv_phone_num)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.rl_answer).getVisibility());
        // After 600 ms of looper time, an incoming call the agent never answered must still be "0"
        // on the server.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("0", TestEnv.server.find("callrecords", "callid", callid).getString("answerstatus"));

        // The customer hangs up first; the screen must close, broadcast ACTION_CALL_END, record an
        // end time and clear the agent's callState.
        TestEnv.stub("call/hangup", "callid", callid);
        TestEnv.waitFor(call::isFinishing);
        TestEnv.waitFor(() -> sent("ACTION_CALL_END"));
        assertTrue(TestEnv.server.find("callrecords", "callid", callid).getString("endtime") != null);
        assertEquals(null, TestEnv.server.find("agents", "id", "u1001").getString("callState"));
    }

    @Test
    public void aConnectedCallBackThatTheCustomerEndsOpensTheDetail() throws Exception {
        // phoneLogin returns the voice tab's view, which callBack uses directly.
        callBack(TestEnv.phoneLogin(home));
        InCallScreenActivity call = callScreen();
        // The call-back's record is the newest, last one in callrecords.
        JSONObject rec = TestEnv.server.list("callrecords").getJSONObject(TestEnv.server.list("callrecords").size() - 1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestEnv.waitFor(() -> "1".equals(rec.getString("answerstatus")));

        TestEnv.stub("call/hangup", "callid", rec.getString("callid"));
        TestEnv.waitFor(call::isFinishing);
        // The detail screen is started through the application context and marked with isEndCall,
        // since the call screen itself has finished.
        Intent detail = TestEnv.awaitStarted(MyApplication.instance, CallRecordDetailActivity.class);
        assertTrue(detail.getBooleanExtra("isEndCall", false));
        assertEquals(rec.getString("callid"), ((CallRecordListBean) detail.getSerializableExtra("CallRecordListBean")).getCallid());
        assertTrue(rec.getString("endtime") != null);
    }

    @Test
    public void anOutboundCallFromATaskAnswersItselfAndOpensTheDetailAfterwards() throws Exception {
        // Task t2 from the server becomes the bean the detail screen reads from its "CallTaskBean"
        // extra.
        CallTaskBean task = com.alibaba.fastjson.JSON.parseObject(TestEnv.server.find("tasks", "id", "t2").toJSONString(), CallTaskBean.class);
        Intent open = new Intent(home, CallRecordDetailActivity.class).putExtra("isCallTask", true)
                .putExtra("CallTaskBean", task).putExtra("TagStr", (String) null);
        // With the socket's PhoneStatus set to "logout", the first tap is refused with a dialog
        // rather than a toast.
        SocketTools.PhoneStatus = "logout";
        CallRecordDetailActivity detail = Robolectric.buildActivity(CallRecordDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.rl_top_right).performClick();
        assertEquals("请先登录电话坐席", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        TestEnv.phoneLogin(home);
        detail.findViewById(R.id.rl_top_right).performClick();
        InCallScreenActivity call = callScreen();
        // Once the task's call starts, the server marks t2 done.
        TestEnv.waitFor(() -> TestEnv.server.find("tasks", "id", "t2").getBooleanValue("done"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The outbound call is answered without any tap on the answer button; its record is found
        // by callee number.
        TestEnv.waitFor(() -> {
            JSONObject rec = TestEnv.server.findAll("callrecords", "orgcalleenumber", "13600000006").get(0);
            return "1".equals(rec.getString("answerstatus"));
        });
        // The task list must be told to drop t2 through an ACTION_UPDATE_TASKLIST broadcast whose
        // id extra is t2.
        List<Intent> sent = shadowOf(MyApplication.instance).getBroadcastIntents();
        boolean removed = false;
        for (Intent i : sent) {
            removed |= "ACTION_UPDATE_TASKLIST".equals(i.getAction()) && "t2".equals(i.getStringExtra("id"));
        }
        assertTrue(removed);

        call.findViewById(R.id.rl_hangup).performClick();
        // A one-element array lets the lambda pass out the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] found = new Intent[1];
        TestEnv.waitFor(() -> (found[0] = TestEnv.started(MyApplication.instance, CallRecordDetailActivity.class)) != null);
        Intent after = found[0];
        assertTrue(after.getBooleanExtra("isEndCall", false));
        // The detail opened after hang-up is for this call, so its bean holds the task's number as
        // callee.
        assertEquals("13600000006", ((CallRecordListBean) after.getSerializableExtra("CallRecordListBean")).getCalleenumber());
    }
}
