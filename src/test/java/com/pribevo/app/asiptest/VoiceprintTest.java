package com.pribevo.app.asiptest;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.InCallScreenActivity;
import com.pribevo.app.asiptest.activity.LoginActivity;
import com.pribevo.app.asiptest.activity.ShengWenLoginActivity;
import com.pribevo.app.asiptest.activity.ShengWenRenZhengActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.fragment.WoDeFragment;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Voiceprints: the agent's binding and voice login, and a customer's voiceprint during a call. */
@RunWith(RobolectricTestRunner.class)
public class VoiceprintTest {

    /**
     * A fresh server each time: the tests bind voiceprints to the same agent. Storage is a short
     * path as on a device: xUtils tells parallel downloads apart by a hash of their paths that
     * loses a late difference in a path as long as Robolectric's own folder.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sd"));
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        TestEnv.stopServer();
    }

    /** Holds the voice button while the audio plays. */
    private static void speak(View button, short[] pcm) throws Exception {
        speak(button, pcm, MotionEvent.ACTION_UP);
    }

    /** Holds the voice button while the audio plays, the hold ending with the given action. */
    private static void speak(View button, short[] pcm, int end) throws Exception {
        ShadowToast.reset();
        Audio.play(pcm);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(pcm.length * 1000L / Audio.RATE / 4 + 400);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, end, 1, 1, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject agent(String id) {
        return TestEnv.server.find("agents", "id", id);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option1).performClick();
    }

    private static void toast(String text) throws Exception {
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the voiceprint screen from the mine tab, once the user info is in. */
    private static ShengWenRenZhengActivity voiceprintScreen(HomeActivity home) throws Exception {
        TestEnv.waitFor(() -> SpUtils.getBoolean(home, "agent", false));
        home.findViewById(R.id.rl_option3).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().findFragmentByTag(WoDeFragment.class.getName()).getView()
                .findViewById(R.id.rl_shengwen).performClick();
        ShengWenRenZhengActivity sw = Robolectric.buildActivity(ShengWenRenZhengActivity.class,
                TestEnv.started(home, ShengWenRenZhengActivity.class)).setup().get();
        TestEnv.waitFor(() -> MyApplication.voice_access_token != null);
        return sw;
    }

    @Test
    public void anAgentBindsRebindsAndUnbindsAVoiceprint() throws Exception {
        ShengWenRenZhengActivity sw = voiceprintScreen(TestEnv.home().get());
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_weirenzheng).getVisibility());
        View button = sw.findViewById(R.id.rl_voice);

        speak(button, Audio.keyed("123456", 200));
        toast("操作成功");
        String first = agent("u1001").getString("vocalprint");
        assertNotNull(TestEnv.server.find("vocalprints", "uid", first));
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_yirenzheng).getVisibility());
        assertEquals("识别内容：123456", text(sw, R.id.tv_result));

        // 更换认证: another voice replaces the binding.
        sw.findViewById(R.id.tv_action1).performClick();
        confirm();
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_weirenzheng).getVisibility());
        speak(button, Audio.keyed("654321", 320));
        toast("操作成功");
        String second = agent("u1001").getString("vocalprint");
        assertTrue(!first.equals(second));

        // 注销: the binding and the voiceprint are removed.
        sw.findViewById(R.id.tv_action2).performClick();
        confirm();
        toast("注销成功");
        assertNull(agent("u1001").getString("vocalprint"));
        TestEnv.waitFor(() -> TestEnv.server.find("vocalprints", "uid", second) == null);
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_weirenzheng).getVisibility());

        // A voice another agent holds is refused.
        agent("u1002").put("vocalprint", first);
        speak(button, Audio.keyed("111111", 200));
        TestEnv.waitFor(() -> sw.findViewById(R.id.ll_voice_error).getVisibility() == View.VISIBLE);
        assertEquals("此声纹已被其它用户认证\n请解绑后再次尝试", text(sw, R.id.tv_voice_error));
        assertNull(agent("u1001").getString("vocalprint"));
        agent("u1002").remove("vocalprint");
    }

    @Test
    public void aCancelledHoldStillEndsTheRecording() throws Exception {
        ShengWenRenZhengActivity sw = voiceprintScreen(TestEnv.home().get());
        speak(sw.findViewById(R.id.rl_voice), Audio.keyed("123456", 200), MotionEvent.ACTION_CANCEL);
        toast("操作成功");
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_yirenzheng).getVisibility());
        assertNotNull(agent("u1001").getString("vocalprint"));
    }

    @Test
    public void thePanelFollowsTheAccountNotTheDevice() throws Exception {
        // agent01 bound a voice on this device; agent02 logs in on it.
        agent("u1001").put("vocalprint", "vp-a");
        SpUtils.setBoolean(MyApplication.instance, "bindVocalPrint", true);
        TestEnv.login("agent02", "654321");
        ShengWenRenZhengActivity sw = voiceprintScreen(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(View.VISIBLE, sw.findViewById(R.id.rl_weirenzheng).getVisibility());
        speak(sw.findViewById(R.id.rl_voice), Audio.keyed("123456", 200));
        toast("操作成功");
        assertNotNull(agent("u1002").getString("vocalprint"));
        assertEquals("vp-a", agent("u1001").getString("vocalprint"));
    }

    @Test
    public void anAgentLogsInByVoice() throws Exception {
        TestEnv.server.list("vocalprints").add(new JSONObject().fluentPut("uid", "vp-login").fluentPut("pitch", 240.0));
        agent("u1001").put("vocalprint", "vp-login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_shengwen_login).performClick();
        ShengWenLoginActivity sw = Robolectric.buildActivity(ShengWenLoginActivity.class,
                TestEnv.started(login, ShengWenLoginActivity.class)).setup().get();
        TestEnv.waitFor(() -> MyApplication.voice_access_token != null);
        View button = sw.findViewById(R.id.rl_voice);
        String code = text(sw, R.id.tv_code);
        View error = sw.findViewById(R.id.ll_voice_error);

        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        speak(button, Audio.keyed(wrong, 240));
        TestEnv.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(sw, R.id.tv_voice_error));
        assertEquals("识别内容：" + wrong, text(sw, R.id.tv_result));

        // 播放录音 plays the last recording.
        Uri recording = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/record/aicc_swlogin.wav"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sw, recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        sw.findViewById(R.id.tv_play).performClick();
        Field player = ShengWenLoginActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(sw)).isPlaying());
        sw.findViewById(R.id.tv_play).performClick();
        assertNull(player.get(sw));

        speak(button, Audio.keyed(code, 400));
        TestEnv.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("声纹未录入", text(sw, R.id.tv_voice_error));
        assertNull(MyApplication.access_token);

        speak(button, Audio.keyed(code, 240));
        toast("声纹登录成功");
        assertNotNull(TestEnv.started(sw, HomeActivity.class));
        assertTrue(sw.isFinishing());
        assertEquals("u1001", MyApplication.userid);
        assertTrue(TestEnv.server.tokens.containsKey(MyApplication.access_token));
    }

    @Test
    public void aCustomersVoiceprintIsRegisteredVerifiedAndRemoved() throws Exception {
        HomeActivity home = TestEnv.home().get();
        TestEnv.phoneLogin(home);
        TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13800000001");
        InCallScreenActivity call = Robolectric.buildActivity(InCallScreenActivity.class,
                TestEnv.awaitStarted(home, InCallScreenActivity.class)).setup().get();
        TestEnv.waitFor(() -> "声纹：未注册".equals(text(call, R.id.tv_voice_status)));

        call.findViewById(R.id.tv_voice_register).performClick();
        toast("注册成功");
        TestEnv.waitFor(() -> "声纹：已注册".equals(text(call, R.id.tv_voice_status)));
        String uid = TestEnv.server.data.getJSONObject("customerVoice").getString("13800000001");
        assertNotNull(TestEnv.server.find("vocalprints", "uid", uid));
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_voice_verify).getVisibility());

        // Resetting the password waits for a verified voice.
        call.findViewById(R.id.tv_re_pwd).performClick();
        assertEquals("请先验证声纹", ShadowToast.getTextOfLatestToast());
        call.findViewById(R.id.tv_voice_verify).performClick();
        toast("验证通过");
        call.findViewById(R.id.tv_re_pwd).performClick();
        assertEquals("确认重置密码吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        call.findViewById(R.id.tv_voice_cancel).performClick();
        confirm();
        toast("注销成功");
        TestEnv.waitFor(() -> "声纹：未注册".equals(text(call, R.id.tv_voice_status)));
        assertNull(TestEnv.server.data.getJSONObject("customerVoice").getString("13800000001"));
        TestEnv.waitFor(() -> TestEnv.server.find("vocalprints", "uid", uid) == null);
    }
}
