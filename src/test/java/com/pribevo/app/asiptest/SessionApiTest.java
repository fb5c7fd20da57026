/*
 * Exercises the NetWorkTools session calls against the server that StubServerTest provides. Each
 * reply is caught in a TestEnv.Reply, whose await() blocks until the callback fires and then
 * exposes success, the payload o and the calling thread. TestEnv.login performs a full login,
 * which is expected to fill userid, uname and access_token in MyApplication and to copy the token
 * and organisation into SpUtils preferences. Call order matters: user info, seat info, phone
 * types, version and IM status all run on a logged-in token, and a logout invalidates that token
 * for the next call.
 */
package com.pribevo.app.asiptest;

import android.os.Looper;

import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.PhoneTypeBean;
import com.pribevo.app.asiptest.bean.req.LoginReq;
import com.pribevo.app.asiptest.bean.resp.GetVersionResp;
import com.pribevo.app.asiptest.bean.resp.UserInfoResp;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SpUtils;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionApiTest extends StubServerTest {

    @Test
    public void loginStoresTheSessionAndRefusesAWrongPassword() throws Exception {
        LoginReq req = new LoginReq();
        req.username = "agent01";
        req.password = "wrong";
        TestEnv.Reply refused = new TestEnv.Reply();
        NetWorkTools.login(req, refused);
        // A wrong password must fail, return the server's message as the payload and leave
        // access_token unset, so a failed attempt never leaves a half-stored session.
        assertFalse(refused.await().success);
        assertEquals("账号或密码错误", refused.o);
        assertNull(MyApplication.access_token);

        TestEnv.login("agent01", "123456");
        assertEquals("u1001", MyApplication.userid);
        assertEquals("王小明", MyApplication.uname);
        // The token in memory and the token in preferences must match, because a new process
        // restores it from preferences.
        assertEquals(MyApplication.access_token, SpUtils.getString(MyApplication.instance, "access_token"));
        assertEquals("客服一部", SpUtils.getString(MyApplication.instance, "organ"));
    }

    @Test
    public void userInfoSetsRightsOnTheMainThreadAndADeadTokenGives1001() throws Exception {
        TestEnv.login("agent01", "123456");
        TestEnv.Reply info = new TestEnv.Reply();
        NetWorkTools.getUserInfo(info);
        assertTrue(info.await().success);
        // The callback is delivered on the main looper's thread, not on the thread that made the
        // request.
        assertSame(Looper.getMainLooper().getThread(), info.thread);
        assertEquals("王小明", ((UserInfoResp) info.o).getUname());
        // A successful user-info call stores the agent and callcenter rights as preference
        // booleans.
        assertTrue(SpUtils.getBoolean(MyApplication.instance, "agent"));
        assertTrue(SpUtils.getBoolean(MyApplication.instance, "callcenter"));

        TestEnv.Reply out = new TestEnv.Reply();
        NetWorkTools.logout(out);
        assertTrue(out.await().success);
        TestEnv.Reply dead = new TestEnv.Reply();
        NetWorkTools.getUserInfo(dead);
        assertFalse(dead.await().success);
        // After logout the old token is rejected, and the failure payload is a UserInfoResp
        // carrying error code 1001 rather than a plain string.
        assertEquals(1001, ((UserInfoResp) dead.o).getErrCode());

        // A null listener is accepted.
        NetWorkTools.getUserInfo(null);
        // With a null listener there is no reply to await, so the test polls preferences for
        // agent02's callcenter right to turn off; the default of true keeps the loop waiting while
        // the key is still missing.
        TestEnv.login("agent02", "654321");
        NetWorkTools.getUserInfo(null);
        TestEnv.waitFor(() -> !SpUtils.getBoolean(MyApplication.instance, "callcenter", true));
    }

    @Test
    public void seatSettingsComeBackInTheCallersTypes() throws Exception {
        TestEnv.login("agent01", "123456");
        TestEnv.Reply cc = new TestEnv.Reply();
        NetWorkTools.ccagentinfo(cc);
        // ccagentinfo returns the seat's reserve2 value as its payload and also fills ccagentid,
        // ccname and the raw ccagentObj.
        assertEquals("1001", cc.await().o);
        assertEquals("cc1001", MyApplication.ccagentid);
        assertEquals("王小明", MyApplication.ccname);
        assertEquals("1001", MyApplication.ccagentObj.getString("reserve2"));

        TestEnv.Reply types = new TestEnv.Reply();
        NetWorkTools.getPhoneType(types);
        // Phone types arrive as a raw JSON string that the caller parses itself; the entry at
        // index 1 is expected to carry the rest code.
        assertEquals("rest", JSON.parseArray((String) types.await().o, PhoneTypeBean.class).get(1).getCode());

        TestEnv.Reply version = new TestEnv.Reply();
        NetWorkTools.getVersion(version);
        assertEquals("1.0.1", ((GetVersionResp) version.await().o).getVersion());

        TestEnv.Reply im = new TestEnv.Reply();
        NetWorkTools.imLogin("ready", im);
        assertTrue(im.await().success);
        // imLogin is checked on the server side: the agent record for u1001 now holds the status
        // that was sent.
        assertEquals("ready", TestEnv.server.find("agents", "id", "u1001").getString("imStatus"));
        TestEnv.Reply bad = new TestEnv.Reply();
        NetWorkTools.imLogin("sleep", bad);
        // An unsupported status gives a status-code string as the payload, not a success.
        assertEquals("400", bad.await().o);

        // The cached lists are what a new process reads back.
        TestEnv.Reply tags = new TestEnv.Reply();
        NetWorkTools.getTagsSummary(tags);
        tags.await();
        TestEnv.Reply reserv = new TestEnv.Reply();
        NetWorkTools.getReservtype(reserv);
        reserv.await();
        // Both lists are cleared before initData to prove that they come from what the two calls
        // above cached in preferences, not from memory.
        MyApplication.tagsSummaryRespList = null;
        MyApplication.reservtypeRespList = null;
        MyApplication.instance.initData();
        assertEquals("投诉", MyApplication.tagsSummaryRespList.get(1).getName());
        assertEquals("上门服务", MyApplication.reservtypeRespList.get(1).getName());
        // BaseUrl points at the local server, whatever port that server was given.
        assertTrue(Constant.BaseUrl.startsWith("http://127.0.0.1:"));
    }
}
