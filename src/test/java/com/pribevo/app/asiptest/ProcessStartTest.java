/*
 * Checks what a fresh process restores from preferences and from the LitePal database, run under
 * Robolectric with TestEnv.reset() clearing shared state before each test. The first test writes
 * session, server and notice settings through SpUtils, then calls initData() and checks that they
 * reach the static fields of MyApplication and Constant. The second test saves a message and a
 * conversation, applies a partial update to the conversation by newId, and reads both back with
 * fresh queries.
 */
package com.pribevo.app.asiptest;

import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that statics such as MyApplication.access_token start unset;
        // the first assertions of the session test depend on this.
        TestEnv.reset();
    }

    @Test
    public void newProcessRestoresSessionAndSettings() {
        MyApplication app = MyApplication.instance;
        // Robolectric creates MyApplication for the test, and LitePal must have been given that
        // same instance as its context.
        assertSame(app, LitePalApplication.getContext());
        assertNull(MyApplication.access_token);
        // With no preference written, all three notice switches read as on, so the false written
        // for the voice switch below shows up as a change.
        assertTrue(MyApplication.NoticeSetNotice && MyApplication.NoticeSetVoice && MyApplication.NoticeSetVibrate);

        SpUtils.setString(app, "access_token", "tok1");
        SpUtils.setString(app, "userid", "u1");
        SpUtils.setString(app, "uname", "张三");
        // An empty orgi is expected to come back from initData as null rather than as an empty
        // string.
        SpUtils.setString(app, "orgi", "");
        SpUtils.setString(app, "service_address", "http://127.0.0.1:1/api/");
        SpUtils.setString(app, "SocketAddress", "http://127.0.0.1:1");
        SpUtils.setString(app, "fenjihao", "1001");
        SpUtils.setString(app, "freeswitch", "127.0.0.1:5060");
        SpUtils.setBoolean(app, "NoticeSetVoice", false);
        // Reserve types are stored as a JSON array string, and initData parses it into
        // reservtypeRespList, so index 0 holds the single entry written here.
        SpUtils.setString(app, "Reservtype", "[{\"id\":\"1\",\"name\":\"回访\"}]");
        // This stale voice token is set before initData, and the assertions below expect initData
        // to clear it rather than keep it.
        MyApplication.voice_access_token = "old";
        // A single initData call reads every key written above, which models a process starting
        // with these preferences.
        app.initData();

        assertEquals("tok1", MyApplication.access_token);
        assertEquals("u1", MyApplication.userid);
        assertEquals("张三", MyApplication.uname);
        assertNull(MyApplication.orgi);
        assertNull(MyApplication.voice_access_token);
        assertEquals("http://127.0.0.1:1/api/", Constant.BaseUrl);
        assertEquals("http://127.0.0.1:1", Constant.SocketAddress);
        assertEquals("1001", Constant.fenjihao);
        assertEquals("127.0.0.1:5060", Constant.freeswitch);
        assertFalse(MyApplication.NoticeSetVoice);
        assertEquals("回访", MyApplication.reservtypeRespList.get(0).getName());
    }

    @Test
    public void messagesAndConversationsSurviveRequery() {
        MessageBean msg = new MessageBean();
        msg.setNewId("m1");
        msg.setMessage("你好");
        msg.setNewType(3);
        // save() returns true only when LitePal inserts the row; newId, message and newType are
        // read back at the end of the test.
        assertTrue(msg.save());

        AgentuserResp conv = new AgentuserResp();
        conv.setNewId("c1");
        conv.setUsername("访客A");
        conv.setLastmsg("旧消息");
        conv.save();

        // As SocketTools updates a conversation: only the fields set on a fresh object change.
        AgentuserResp update = new AgentuserResp();
        update.setLastmsg("新消息");
        // updateAll returns the number of rows it changed: one for the saved c1, and zero for an
        // id that matches nothing, so a miss raises no error.
        assertEquals(1, update.updateAll("newId = ?", "c1"));
        assertEquals(0, update.updateAll("newId = ?", "nope"));

        // The re-query shows the partial update: lastmsg changed, while username, which was never
        // set on the update object, kept its saved value.
        List<AgentuserResp> found = LitePal.where("newId = ?", "c1").find(AgentuserResp.class);
        assertEquals(1, found.size());
        assertEquals("新消息", found.get(0).getLastmsg());
        assertEquals("访客A", found.get(0).getUsername());
        assertTrue(LitePal.where("newId = ?", "nope").find(AgentuserResp.class).isEmpty());

        MessageBean back = LitePal.where("newId = ?", "m1").find(MessageBean.class).get(0);
        assertEquals("你好", back.getMessage());
        // newType survives the round trip as an int: 3 was saved and 3 is read back.
        assertEquals(3, back.getNewType());
    }
}
