/*
 * setUp waits until the server has an IM client for agent u1001 and the home screen's IM fragment
 * lists a visitor, then opens OnlineHelpChatActivity for the first visitor and waits for its
 * stored lines to show. In most tests a tool is tapped, the screen the chat started is built by
 * open() and driven, and back() feeds that screen's result code and data into the chat through
 * receiveResult. The outcome is then checked as a line stored on the server, found by sent() or
 * line(), and as the chat's last row. Other tests push visitor lines through im/say, check that
 * markup renders in a WebView without script, storage or location, and cover uploads, downloads,
 * paging and voice input.
 */
package com.pribevo.app.asiptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.ChangYongYuActivity;
import com.pribevo.app.asiptest.activity.ContactEditActivity;
import com.pribevo.app.asiptest.activity.ContactsActivity;
import com.pribevo.app.asiptest.activity.FileSelectActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.ImSummaryActivity;
import com.pribevo.app.asiptest.activity.KeHuXinXiActivity;
import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;
import com.pribevo.app.asiptest.activity.PicActivity;
import com.pribevo.app.asiptest.activity.ZhiShiKuActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's panel: each tool opened from its button, its result brought back into the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest extends StubServerTest {

    /**
     * Rebuilt for each test by openChat from the intent kept in open.
     */
    OnlineHelpChatActivity chat;
    Intent open;

    @Before
    public void setUp() throws Exception {
        HomeActivity home = TestEnv.home().get();
        // Both conditions must hold: the server must have the agent's IM client and the fragment
        // must list a visitor before row 0 can be read.
        TestEnv.waitFor(() -> !TestEnv.server.clients(TestEnv.server.imAgent, "u1001").isEmpty()
                && home.getImZuoXiFragment().getDataList().size() > 0);
        AgentuserResp bean = home.getImZuoXiFragment().getDataList().get(0);
        assertEquals("访客A", bean.getUsername());
        open = new Intent(home, OnlineHelpChatActivity.class).putExtra("AgentuserResp", bean);
        openChat();
    }

    /** Opens the conversation with 访客A and waits for its stored lines. */
    private void openChat() throws Exception {
        chat = Robolectric.buildActivity(OnlineHelpChatActivity.class, open).setup().get();
        // The chat first shows at most 20 stored lines, so the expected count is the stored count
        // capped at 20.
        int stored = Math.min(20, TestEnv.server.findAll("chatmessages", "agentuser", "au1").size());
        TestEnv.waitFor(() -> lines() == stored);
    }

    @After
    public void tearDown() {
        // Resets ShadowAudioRecord's source after every test, so audio set up by one test cannot
        // reach another.
        ShadowAudioRecord.clearSource();
    }

    private int lines() {
        ListView lv = chat.findViewById(R.id.lv_msg);
        // Zero while the adapter is unset, so waitFor can poll before the first reply arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private MessageBean last() {
        ListView lv = chat.findViewById(R.id.lv_msg);
        // Throws IndexOutOfBoundsException when the list is empty, since lines() - 1 is then -1.
        return (MessageBean) lv.getAdapter().getItem(lines() - 1);
    }

    private View lastRow() {
        TestEnv.layout(chat);
        ListView lv = chat.findViewById(R.id.lv_msg);
        // A ListView only has child views for visible rows, so the last row's child index is its
        // position minus the first visible position.
        return lv.getChildAt(lines() - 1 - lv.getFirstVisiblePosition());
    }

    /** Waits until the server holds a line the agent sent to the visitor with this text. */
    private JSONObject sent(String text) throws Exception {
        TestEnv.waitFor(() -> line(text) != null);
        JSONObject line = line(text);
        // Every line sent in this conversation must be addressed to visitor v1.
        assertEquals("v1", line.getString("touser"));
        return line;
    }

    /** The latest line the agent wrote with this text. */
    private static JSONObject line(String text) {
        // Scans from the end so the newest matching line wins; the match uses contains, so a
        // prefix such as "im/image.html?id=" finds a message carrying the full URL, and only lines
        // whose userid is u1001 count.
        List<JSONObject> lines = TestEnv.server.findAll("chatmessages", "agentuser", "au1");
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).getString("message").contains(text) && "u1001".equals(lines.get(i).getString("userid"))) {
                return lines.get(i);
            }
        }
        return null;
    }

    /** Starts the screen the chat asked for, runs it to its end and hands its result back. */
    private <T extends Activity> T open(Class<T> c) {
        Intent intent = TestEnv.started(chat, c);
        // The class name is the failure message, so a missing start reports which screen was
        // expected.
        assertNotNull(c.getSimpleName(), intent);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private void back(Activity from, Class<?> c) throws Exception {
        // Waits for the tool to finish, then delivers its result code and data to the chat as the
        // answer to a request for class c.
        TestEnv.waitFor(from::isFinishing);
        Intent request = new Intent(chat, c);
        shadowOf(chat).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aQuickReplyIsSent() throws Exception {
        chat.findViewById(R.id.rl_changyongyu).performClick();
        ChangYongYuActivity replies = open(ChangYongYuActivity.class);
        ListView lv = replies.findViewById(R.id.listview);
        // Two quick replies are listed; row 1's text is the one expected in the chat afterwards.
        TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        TestEnv.layout(replies);
        lv.getChildAt(1).findViewById(R.id.rl_all).performClick();
        back(replies, ChangYongYuActivity.class);
        sent("请问有什么可以帮您？");
        assertEquals("请问有什么可以帮您？", last().getMessage());
    }

    /** Media markup runs without script or storage, and its page gets no location. */
    private static void assertLocked(WebView web) {
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getDomStorageEnabled());
        // Starts as true, so the assertion fails unless the callback really answers with allow
        // false.
        boolean[] allowed = {true};
        // Asks the WebView's chrome client for location as a page from the server's host would.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }

    @Test
    public void aVisitorsMediaLineIsShownWithoutScript() throws Exception {
        int before = lines();
        // A visitor line mixing an image with a script tag arrives through im/say.
        TestEnv.stub("im/say", "id", "au1", "message", "<img src=\"media/a.png\"><script>alert(1)</script>");
        TestEnv.waitFor(() -> lines() == before + 1);
        WebView web = lastRow().findViewById(R.id.webview);
        assertLocked(web);
        // A followed link is loaded once, by the client itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestEnv.server.baseUrl + "media/b.png"));
    }

    @Test
    public void aQuickReplyPageThatFailedIsAskedForAgain() throws Exception {
        // 24 more replies of category q2, together with the one q2 already holds, make 25, more
        // than the first page of 20.
        for (int i = 0; i < 24; i++) {
            TestEnv.server.list("quickReplies").add(new JSONObject().fluentPut("id", "qp" + i).fluentPut("cate", "q2").fluentPut("content", "结束语" + i));
        }
        chat.findViewById(R.id.rl_changyongyu).performClick();
        ChangYongYuActivity replies = open(ChangYongYuActivity.class);
        ListView lv = replies.findViewById(R.id.listview);
        TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        replies.findViewById(R.id.tv_option2).performClick();
        // Row 1 of the category dialog switches the list to q2, whose first page fills 20 rows.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 20);

        // The next page fails once (the session is refused), then is fetched when the list is
        // scrolled to its end again.
        String token = MyApplication.access_token;
        // With a refused token the next page's request fails; the real token is restored at once
        // so a later scroll can succeed.
        MyApplication.access_token = "expired";
        TestEnv.scrollToEnd(lv);
        MyApplication.access_token = token;
        // Scrolling again on each check, because a page is only asked for when the list reaches
        // its end; all 25 rows must then be there.
        TestEnv.waitFor(() -> {
            TestEnv.scrollToEnd(lv);
            return lv.getAdapter().getCount() == 25;
        });
    }

    @Test
    public void aKnowledgeAnswerIsSent() throws Exception {
        chat.findViewById(R.id.ll_zhishiku).performClick();
        ZhiShiKuActivity knowledge = open(ZhiShiKuActivity.class);
        ListView lv = knowledge.findViewById(R.id.listview);
        // Three answers are listed before the search.
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 3);
        // A row showing a plain answer, reused for the video answer, shows only the video.
        View row = lv.getAdapter().getView(0, null, lv);
        row = lv.getAdapter().getView(2, row, lv);
        assertEquals("", ((TextView) row.findViewById(R.id.tv2)).getText().toString());
        assertLocked(row.findViewById(R.id.webview));
        ((EditText) knowledge.findViewById(R.id.et_sousuo)).setText("发票");
        knowledge.findViewById(R.id.rl_sousuo).performClick();
        // Searching for "发票" leaves one answer, whose text must be the line sent to the visitor.
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1);
        TestEnv.layout(knowledge);
        lv.getChildAt(0).findViewById(R.id.rl_all).performClick();
        back(knowledge, ZhiShiKuActivity.class);
        sent("订单完成后，在订单详情页申请开具电子发票。");
    }

    @Test
    public void aPictureAndAFileAreUploadedAndShown() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File png = new File(pictures, "shot.png");
        // A few bytes written to a file in the public pictures folder; the upload must later
        // return exactly these bytes.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        chat.findViewById(R.id.rl_tupian).performClick();
        // mView is the private sheet view the tap attaches; reflection reads it so the test can
        // check it is attached and then detached once a choice is made.
        java.lang.reflect.Field overlay = OnlineHelpChatActivity.class.getDeclaredField("mView");
        overlay.setAccessible(true);
        View sheet = (View) overlay.get(chat);
        assertNotNull(sheet.getParent());
        sheet.findViewById(R.id.photo).performClick();
        assertEquals(null, sheet.getParent());
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Answers the gallery request with the file's Uri, which starts the upload.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The uploaded line's message carries an image URL, which sent() matches by its prefix.
        JSONObject image = sent("im/image.html?id=");
        TestEnv.waitFor(() -> last().getMessage().equals(image.getString("message")));
        View pic = lastRow().findViewById(R.id.im_pic);
        pic.performClick();
        Intent show = TestEnv.started(chat, PicActivity.class);
        String url = show.getStringExtra("url");
        assertTrue(url, url.startsWith(TestEnv.server.baseUrl + "im/image.html?id="));
        // The URL handed to PicActivity is fetched again and must return the same bytes as the
        // file.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), TestEnv.readAll(in));
        }

        // A folder named docs on external storage holds one text file to pick.
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "报价单.txt").toPath(), "报价".getBytes("UTF-8"));
        chat.findViewById(R.id.rl_wenjian).performClick();
        FileSelectActivity select = open(FileSelectActivity.class);
        ListView files = select.findViewById(R.id.listview);
        TestEnv.layout(select);
        // The folder row is found by its name instead of by position, and tapping it opens the
        // folder.
        for (int i = 0; i < files.getChildCount(); i++) {
            if ("docs".equals(((TextView) files.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString())) {
                files.getChildAt(i).findViewById(R.id.rl_all).performClick();
            }
        }
        assertEquals("docs", ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
        TestEnv.layout(select);
        // Inside a folder, row 0 leads back up, so the file is row 1.
        assertEquals("返回上级", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        files.getChildAt(1).findViewById(R.id.rl_all).performClick();
        back(select, FileSelectActivity.class);
        JSONObject file = sent("im/file.html?id=");
        // The server stores the picked file's name with the line.
        assertEquals("报价单.txt", file.getString("filename"));
        TestEnv.waitFor(() -> "报价单.txt".equals(last().getFilename()));
    }

    @Test
    public void aReceivedFileIsDownloadedThenOpened() throws Exception {
        // The file's body is placed in the server's files folder under id f1, so
        // im/file.html?id=f1 can serve it.
        Files.write(new File(TestEnv.server.files, "f1").toPath(), "合同正文".getBytes("UTF-8"));
        int before = lines();
        TestEnv.stub("im/say", "id", "au1", "message", "im/file.html?id=f1", "filename", "合同.txt");
        TestEnv.waitFor(() -> lines() == before + 1);
        TextView text = lastRow().findViewById(R.id.item_chat_text);
        assertEquals("合同.txt", text.getText().toString());
        // The first tap downloads the file into AiAgentDownload on external storage.
        text.performClick();
        TestEnv.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "AiAgentDownload/合同.txt");
        assertEquals("合同正文", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Once downloaded, a second tap opens the saved file with ACTION_VIEW and the text/plain
        // type.
        lastRow().findViewById(R.id.item_chat_text).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The Uri holds the file name as percent-encoded UTF-8, so the encoded form is compared.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("AiAgentDownload/%E5%90%88%E5%90%8C.txt"));
    }

    @Test
    public void customerInfoIsShownAndAContactAdded() throws Exception {
        chat.findViewById(R.id.ll_kehuziliao).performClick();
        KeHuXinXiActivity info = open(KeHuXinXiActivity.class);
        TestEnv.waitFor(() -> "访客A".equals(((TextView) info.findViewById(R.id.tv_username)).getText().toString()));
        assertEquals("va@example.com", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
        // The login date must be formatted as year-month-day and hours:minutes:seconds.
        assertTrue(((TextView) info.findViewById(R.id.tv_logindate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Name and number are joined by two spaces.
        assertEquals("张先生  13800000001", ((TextView) info.findViewById(R.id.tv_contact)).getText().toString());

        info.findViewById(R.id.tv_add).performClick();
        Intent create = TestEnv.started(info, ContactEditActivity.class);
        assertEquals(2, create.getIntExtra("type", 0));
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, create).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText("访客甲");
        ((EditText) edit.findViewById(R.id.et_mobileno)).setText("13700000009");
        edit.findViewById(R.id.tv_getdate).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.rl_top_right).performClick();
        TestEnv.waitFor(edit::isFinishing);
        // Handing the edit screen's result back must make the info screen open the contact picker
        // for visitor v1.
        shadowOf(info).receiveResult(create, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        Intent pick = TestEnv.started(info, ContactsActivity.class);
        assertEquals("v1", pick.getStringExtra("userid"));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        ListView lv = contacts.findViewById(R.id.listview);
        TestEnv.waitFor(() -> lv.getAdapter().getCount() > 1);
        ((EditText) contacts.findViewById(R.id.et_sousuo)).setText("访客甲");
        contacts.findViewById(R.id.rl_sousuo).performClick();
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        TestEnv.waitFor(contacts::isFinishing);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
        // After the pick the info screen shows the new contact in the same two-space form.
        TestEnv.waitFor(() -> "访客甲  13700000009".equals(((TextView) info.findViewById(R.id.tv_contact)).getText().toString()));
    }

    @Test
    public void aSummaryIsSavedAndAnEmptyOneRefused() throws Exception {
        chat.findViewById(R.id.rl_top_right_add).performClick();
        ImSummaryActivity summary = open(ImSummaryActivity.class);
        assertEquals("访客A", ((TextView) summary.findViewById(R.id.tv_username)).getText().toString());
        summary.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(() -> {
            summary.findViewById(R.id.tv_fuwuleixing).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        // Each tap on row 0 moves the dialog to its next level without a positive button, and
        // three taps give the joined path.
        for (int level = 0; level < 3; level++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("咨询,产品咨询,价格", ((TextView) summary.findViewById(R.id.tv_fuwuleixing)).getText().toString());
        summary.findViewById(R.id.tv_submit).performClick();
        // With a type chosen, an empty summary text is refused next.
        assertEquals("请输入服务小结内容", ShadowToast.getTextOfLatestToast());
        ((EditText) summary.findViewById(R.id.et_fuwuxiaojie)).setText("已解答价格问题");
        summary.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(summary::isFinishing);
        // The chat summary is stored with kind im, the visitor's userid and agentserviceid as1.
        JSONObject saved = TestEnv.server.find("summaries", "kind", "im");
        assertEquals("v1", saved.getString("userid"));
        assertEquals("as1", saved.getString("agentserviceid"));
        assertTrue(saved.getString("categoryJson"), saved.getString("categoryJson").contains("1,11,111")
                && saved.getString("categoryJson").contains("已解答价格问题"));
    }

    @Test
    public void voiceInputFillsTheBox() throws Exception {
        // Switches the input from typing to the hold-to-speak button.
        chat.findViewById(R.id.chat_input_type).performClick();
        View speak = chat.findViewById(R.id.press2speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // The text expected in the box below is "2580", the string passed to Audio.keyed.
        Audio.play(Audio.keyed("2580", 0));
        long now = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Keeps the press held for 900 ms of real time between the down and up events, which reuse
        // the same event timestamps.
        Thread.sleep(900);
        speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        EditText input = chat.findViewById(R.id.online_chat_input);
        // After release the recognised text fills the box, which is shown again while the speak
        // button is hidden.
        TestEnv.waitFor(() -> "2580".equals(input.getText().toString()));
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, speak.getVisibility());
    }
}
