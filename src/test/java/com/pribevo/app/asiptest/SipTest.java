/*
 * Drives SIP registration and calls under Robolectric through three entry points: HomeTest's
 * button, which asks for LinphoneService; the ATestActivity0 screen; and ATestLinphoneService with
 * its AccountCreator. Extensions plays the far side of each call. isRegistered reports whether an
 * extension is registered, and ring places a call from a number and returns a Remote that can hang
 * up. The Peer passed to ring records in the peer array whether the call was answered or ended.
 * Services built in a test are kept in services so that tearDown destroys them.
 */
package com.pribevo.app.asiptest;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pribevo.app.asiptest.activity.HomeTest;
import com.pribevo.app.asiptest.utils.atest.ATestLinphoneService;
import com.pribevo.app.asiptest.utils.atest.LinphonePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.ATestActivity0;
import org.linphone.Atest2;
import org.linphone.CallIncomingActivity;
import org.linphone.CallActivity;
import org.linphone.LinphoneService;
import org.linphone.R;
import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Extensions;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SipTest {

    /**
     * Collects every service created in a test so that tearDown can destroy it and none outlives
     * its test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * peer[0] is set when the far side sees the call answered, and peer[1] when it sees the call
     * ended; JUnit builds a new test instance for each test, so both start false.
     */
    private final boolean[] peer = new boolean[2];

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        for (ServiceController<?> s : services) {
            s.destroy();
        }
    }

    private void startLinphoneService() {
        services.add(Robolectric.buildService(LinphoneService.class).create());
    }

    /**
     * Scans every message captured by ShadowLog for a substring; it is used where a log line is
     * the only sign of success.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private final Extensions.Peer caller = new Extensions.Peer() {
        @Override
        public void answered() {
            peer[0] = true;
        }

        @Override
        public void ended() {
            peer[1] = true;
        }
    };

    @Test
    public void homeTestRegistersExtension1703() throws Exception {
        HomeTest home = Robolectric.buildActivity(HomeTest.class).setup().get();
        home.findViewById(R.id.bt01).performClick();
        // Clicking bt01 only requests LinphoneService; Robolectric does not run it, so the test
        // checks the intent and then creates the service itself.
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        startLinphoneService();
        // Registration is confirmed twice: first by the app's extension-login success log line,
        // then by the far side reporting 1703 as registered.
        TestEnv.waitFor(() -> logged("【分机】登陆成功"));
        assertTrue(Extensions.isRegistered("1703"));
    }

    @Test
    public void registeringAgainKeepsOneListenerUntilTheScreenGoes() throws Exception {
        org.robolectric.android.controller.ActivityController<HomeTest> c = Robolectric.buildActivity(HomeTest.class).setup();
        HomeTest home = c.get();
        home.findViewById(R.id.bt01).performClick();
        startLinphoneService();
        TestEnv.waitFor(() -> Extensions.isRegistered("1703"));
        // A second click on a screen that is already registered; the rings below check that this
        // does not leave a second listener reacting to the same call.
        home.findViewById(R.id.bt01).performClick();
        TestEnv.waitFor(() -> Extensions.isRegistered("1703"));
        Extensions.Remote call = Extensions.ring("1703", "13800000000", caller);
        // After one CallIncomingActivity start, no second one follows, so one ring opens the
        // incoming screen only once.
        TestEnv.awaitStarted(home, CallIncomingActivity.class);
        assertNull(TestEnv.started(home, CallIncomingActivity.class));
        call.hangup();
        // After HomeTest is destroyed, a ring still reaches the core, as the raw listener shows,
        // but no incoming screen starts.
        c.pause().stop().destroy();
        boolean[] rang = new boolean[1];
        org.linphone.LinphoneManager.getLc().addListener(new org.linphone.core.LinphoneCoreListenerBase() {
            @Override
            public void callState(org.linphone.core.LinphoneCore lc, org.linphone.core.LinphoneCall call,
                                  org.linphone.core.LinphoneCall.State state, String message) {
                // Records that the core did see the incoming call, so the null check below cannot
                // pass merely because nothing rang.
                rang[0] |= state == org.linphone.core.LinphoneCall.State.IncomingReceived;
            }
        });
        Extensions.ring("1703", "13800000000", caller).hangup();
        TestEnv.waitFor(() -> rang[0]);
        assertNull(TestEnv.started(home, CallIncomingActivity.class));

        ATestActivity0 screen = Robolectric.buildActivity(ATestActivity0.class).setup().get();
        ((EditText) screen.findViewById(R.id.et1)).setText("8001");
        // The first bt1 click registers 8001 and shows the checkbox row; the second click must
        // register again without breaking the incoming and answer flow that follows.
        screen.findViewById(R.id.bt1).performClick();
        TestEnv.waitFor(() -> screen.findViewById(R.id.ll_checkbox).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt1).performClick();
        TestEnv.waitFor(() -> Extensions.isRegistered("8001"));
        Extensions.ring("8001", "13900000000", caller);
        TestEnv.waitFor(() -> screen.findViewById(R.id.rl_incall).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt_answer).performClick();
        // Answering from this screen starts CallActivity exactly once.
        TestEnv.awaitStarted(screen, CallActivity.class);
        assertNull(TestEnv.started(screen, CallActivity.class));
    }

    @Test
    public void aTestScreenRegistersDialsAnswersAndDeclines() throws Exception {
        ATestActivity0 screen = Robolectric.buildActivity(ATestActivity0.class).setup().get();
        screen.findViewById(R.id.bt1).performClick();
        // With both fields empty, bt1 and bt2 refuse with a toast instead of registering or
        // dialling.
        assertEquals("请输入分机号", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt2).performClick();
        assertEquals("请输入要拨打的号码", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et1)).setText("8001");
        screen.findViewById(R.id.bt1).performClick();
        // The service is created after the click, so registration can only complete once it
        // exists; waitFor covers that gap.
        startLinphoneService();
        TestEnv.waitFor(() -> screen.findViewById(R.id.ll_checkbox).getVisibility() == View.VISIBLE);
        assertTrue(Extensions.isRegistered("8001"));

        ((EditText) screen.findViewById(R.id.et2)).setText("8002");
        screen.findViewById(R.id.bt2).performClick();
        // Dialling 8002 is confirmed here only by the toast; no outgoing call state is checked.
        assertEquals("正在拨打", ShadowToast.getTextOfLatestToast());

        assertNotNull(Extensions.ring("8001", "13800000000", caller));
        TestEnv.waitFor(() -> screen.findViewById(R.id.rl_incall).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt_answer).performClick();
        // The far side already knows the call was answered when performClick returns.
        assertTrue(peer[0]);
        TestEnv.waitFor(() -> screen.findViewById(R.id.rl_incall).getVisibility() == View.GONE);
        assertEquals(CallActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Reset so that the decline below can show that no answer took place.
        peer[0] = false;
        Extensions.ring("8001", "13900000000", caller);
        TestEnv.waitFor(() -> screen.findViewById(R.id.rl_incall).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bt_decline).performClick();
        // Declining ends the call without answering it, so peer[1] is set and peer[0] stays false.
        assertTrue(peer[1]);
        assertFalse(peer[0]);
        TestEnv.waitFor(() -> screen.findViewById(R.id.rl_incall).getVisibility() == View.GONE);

        screen.findViewById(R.id.bt3).performClick();
        // bt3 leads to Atest2.
        assertEquals(Atest2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appServiceRegistersThroughTheAccountCreator() throws Exception {
        // The service reports ready as soon as create() returns, so its core is taken without
        // waiting.
        services.add(Robolectric.buildService(ATestLinphoneService.class).create());
        assertTrue(ATestLinphoneService.isReady());
        final List<RegistrationState> states = new ArrayList<>();
        final List<Call.State> calls = new ArrayList<>();
        Core core = ATestLinphoneService.getCore();
        core.addListener(new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
                states.add(state);
            }

            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                calls.add(state);
            }
        });
        // Echo cancellation is set through LinphonePreferences before any account exists.
        LinphonePreferences.instance().setEchoCancellation(true);
        // Two proxy configs are set in turn: the bare domain pbx is expected to fail registration
        // and the host-and-port domain to succeed, so exactly two states arrive in that order.
        AccountCreator creator = core.createAccountCreator(null);
        creator.setUsername("1001");
        creator.setDomain("pbx");
        core.setDefaultProxyConfig(creator.createProxyConfig());
        creator.setDomain("127.0.0.1:5060");
        core.setDefaultProxyConfig(creator.createProxyConfig());
        TestEnv.waitFor(() -> states.size() == 2);
        assertEquals(RegistrationState.Failed, states.get(0));
        assertEquals(RegistrationState.Ok, states.get(1));

        Extensions.Remote remote = Extensions.ring("1001", "13800000000", caller);
        TestEnv.waitFor(() -> calls.contains(Call.State.IncomingReceived));
        // Accepting with params built from the current call is enough for the far side to see the
        // answer at once.
        core.getCurrentCall().acceptWithParams(core.createCallParams(core.getCurrentCall()));
        assertTrue(peer[0]);
        remote.hangup();
        // Released is the call's last state, after which the core holds no calls; because the
        // hangup came from the far side, its ended flag stays false.
        TestEnv.waitFor(() -> calls.contains(Call.State.Released));
        assertEquals(0, core.getCallsNb());
        assertFalse(peer[1]);
    }
}
