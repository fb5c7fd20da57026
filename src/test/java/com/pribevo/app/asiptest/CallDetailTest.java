/*
 * Drives the call-record detail screen under Robolectric against records held by TestEnv.server.
 * It covers showing a call with its contact and history, playing a recording from the history
 * list, choosing a three-level service type, submitting a summary, booking an appointment, and
 * creating, linking and editing a contact. Most tests build the screen from a stored record
 * through detail(), then click views, run the main looper and poll with TestEnv.waitFor until the
 * server's replies reach the views. Results are checked on screen and in the server's collections:
 * callrecords, contacts, summaries and tasks.
 */
package com.pribevo.app.asiptest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.activity.ContactEditActivity;
import com.pribevo.app.asiptest.activity.ContactsActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallDetailTest extends StubServerTest {

    /**
     * Runs before every test, so each one starts logged in; the recording URLs the tests build
     * themselves read MyApplication.access_token after this call.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.login("agent01", "123456");
    }

    /** The detail screen of a stored record, opened as the record list opens it. */
    private CallRecordDetailActivity detail(String callid) {
        // The stored JSON is turned into the same bean type the screen reads from its
        // "CallRecordListBean" extra, so the screen starts from the fields the server holds.
        JSONObject rec = TestEnv.server.find("callrecords", "callid", callid);
        CallRecordListBean bean = JSON.parseObject(rec.toJSONString(), CallRecordListBean.class);
        Intent intent = new Intent(MyApplication.instance, CallRecordDetailActivity.class).putExtra("CallRecordListBean", bean);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns, though replies to its requests may still be on the way.
        return Robolectric.buildActivity(CallRecordDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Answers the latest dialog as an AlertDialog: it clicks row item, then the positive button,
     * and then drains the main looper so the screen is updated before the caller asserts.
     */
    private static void pick(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getListView().performItemClick(null, item, item);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the service-type dialog once its categories are in and picks 咨询, 产品咨询, 功能. */
    private static void pickServiceType(Activity d) throws Exception {
        // The click sits inside the polled condition because the dialog can only open once the
        // categories have arrived, so each check taps again until an AlertDialog is the latest
        // dialog.
        TestEnv.waitFor(() -> {
            d.findViewById(R.id.tv_fuwuleixing).performClick();
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
        });
        // Each pick confirms one level and leads to the next: row 0, row 0, then row 1 of the last
        // level, and the field joins the three names with commas.
        pick(0);
        pick(0);
        pick(1);
        assertEquals("咨询,产品咨询,功能", text(d, R.id.tv_fuwuleixing));
    }

    private static void date(int year, int month, int day) {
        // Fails with ClassCastException unless the latest dialog is a DatePickerDialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, as in DatePicker, so a saved date string shows a month one
        // higher than the value passed in.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRecordShowsItsCallContactAndHistoryAndPlaysItsRecording() throws Exception {
        CallRecordDetailActivity d = detail("c1");
        // Just after setup the number comes from the bean alone; later text may be appended to it,
        // so only the prefix is checked.
        assertTrue(text(d, R.id.tv_zhujiaohaoma).startsWith("13800000001"));
        assertEquals("已接", text(d, R.id.tv_jietingqingkuang));
        assertEquals("5分0秒", text(d, R.id.tv_tonghuashichang));
        // Moves the main looper's clock forward 1100 ms, so any work the screen delays by up to
        // that long runs before the contact is awaited.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Once the contact loads, tv_jietingqingkuang changes from "已接" to "接听", so the earlier
        // assertion only holds before this wait.
        TestEnv.waitFor(() -> "张先生".equals(text(d, R.id.tv_mingcheng)) && "普通客户".equals(text(d, R.id.tv_type))
                && "男".equals(text(d, R.id.tv_sex)) && "接听".equals(text(d, R.id.tv_jietingqingkuang)));
        // After loading, the number carries a place name in brackets.
        assertEquals("13800000001(深圳)", text(d, R.id.tv_zhujiaohaoma));
        assertEquals("未认证", text(d, R.id.tv_shengwen));

        // Opens the second option and then the right-hand history pane; the tab's text colour is
        // compared with a fixed ARGB value.
        d.findViewById(R.id.rl_option2).performClick();
        d.findViewById(R.id.rl_history_right).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_history_right_content).getVisibility());
        assertEquals(0xFFDAF4FF, ((TextView) d.findViewById(R.id.tv_option2)).getCurrentTextColor());
        ListView history = d.findViewById(R.id.lv_history);
        // The adapter is null until the first history reply arrives, and c1's history holds two
        // records.
        TestEnv.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);

        // Fetches the recording with the URL the screen's player is later given, and checks that
        // its first four bytes read "RIFF" in ISO-8859-1.
        String url = Constant.BaseUrl + Constant.recordfile + "?id=r1&authorization=" + MyApplication.access_token;
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "ISO-8859-1"));
        }
        // ShadowMediaPlayer only plays data sources it was told about; this one has a 2000 ms
        // duration and no preparation delay, so it prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Layout gives the ListView child views, which getChildAt needs.
        TestEnv.layout(d);
        // The row of r1 is found by id rather than assumed; if r1 is missing, row stays -1,
        // getChildAt returns null and the next line fails.
        int row = -1;
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            if ("r1".equals(((CallRecordListBean) history.getAdapter().getItem(i)).getId())) {
                row = i;
            }
        }
        View luyin = history.getChildAt(row).findViewById(R.id.tv_luyin);
        assertEquals(View.VISIBLE, luyin.getVisibility());
        luyin.performClick();
        // The window only shows after the player is prepared, so it is polled for rather than
        // asserted right after the tap.
        TestEnv.waitFor(() -> d.findViewById(R.id.rl_media_window).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.rl_media_play).performClick();
        // The drawable is matched by the resource it was created from: after play, the button
        // shows R.mipmap.pause.
        assertEquals(R.mipmap.pause, shadowOf(((android.widget.ImageView) d.findViewById(R.id.im_media_play)).getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.rl_media_close).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.rl_media_window).getVisibility());
    }

    @Test
    public void aRecordingIsPreparedOffTheScreenThreadAndLetGoWithTheScreen() throws Exception {
        // The controller is kept, unlike in detail(), because this test pauses, stops and destroys
        // the activity itself.
        org.robolectric.android.controller.ActivityController<CallRecordDetailActivity> c = Robolectric.buildActivity(CallRecordDetailActivity.class,
                new Intent(MyApplication.instance, CallRecordDetailActivity.class).putExtra("CallRecordListBean",
                        JSON.parseObject(TestEnv.server.find("callrecords", "callid", "c1").toJSONString(), CallRecordListBean.class))).setup();
        CallRecordDetailActivity d = c.get();
        d.findViewById(R.id.rl_option2).performClick();
        d.findViewById(R.id.rl_history_right).performClick();
        ListView history = d.findViewById(R.id.lv_history);
        TestEnv.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // Both history records get a 500 ms preparation delay, so each tap returns before its
        // stream is ready.
        for (int i = 0; i < 2; i++) {
            String id = ((CallRecordListBean) history.getAdapter().getItem(i)).getId();
            String url = Constant.BaseUrl + Constant.recordfile + "?id=" + id + "&authorization=" + MyApplication.access_token;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 500));
        }
        // The private fields mediaPlayer and timer are read by reflection; renaming either in
        // CallRecordDetailActivity makes this test throw NoSuchFieldException.
        java.lang.reflect.Field player = CallRecordDetailActivity.class.getDeclaredField("mediaPlayer");
        java.lang.reflect.Field timer = CallRecordDetailActivity.class.getDeclaredField("timer");
        player.setAccessible(true);
        timer.setAccessible(true);
        TestEnv.layout(d);
        history.getChildAt(0).findViewById(R.id.tv_luyin).performClick();
        // The stream takes 500 ms to get ready; the tap returns at once, with the window still shut.
        assertEquals(View.GONE, d.findViewById(R.id.rl_media_window).getVisibility());
        // Advancing the clock 600 ms passes the 500 ms preparation delay, so the prepared callback
        // can run and open the window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestEnv.waitFor(() -> d.findViewById(R.id.rl_media_window).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.rl_media_play).performClick();
        // Pressing play starts the timer that moves the seekbar.
        assertTrue(timer.get(d) != null);
        // Closing the window while it plays stops the seekbar's timer.
        d.findViewById(R.id.rl_media_close).performClick();
        assertEquals(null, timer.get(d));

        // The second recording is then loaded; the player held once its window shows is the one
        // checked after the screen is destroyed.
        history.getChildAt(1).findViewById(R.id.tv_luyin).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestEnv.waitFor(() -> d.findViewById(R.id.rl_media_window).getVisibility() == View.VISIBLE);
        MediaPlayer loaded = (MediaPlayer) player.get(d);
        // Destroying the screen must release that player, which puts its shadow in the END state.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loaded).getState());
    }

    @Test
    public void aServiceTypeDialogOpenedAgainStartsFromItsFirstRow() throws Exception {
        CallRecordDetailActivity d = detail("c1");
        pickServiceType(d);
        // Reopens the dialog and confirms without picking a row, so the field falls back to the
        // first row of the first level, not the earlier three-level path.
        d.findViewById(R.id.tv_fuwuleixing).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("咨询", text(d, R.id.tv_fuwuleixing));
    }

    @Test
    public void aContactMovedToAnotherProvinceLosesItsOldCity() throws Exception {
        CallRecordDetailActivity d = detail("c1");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // c1 has a linked contact, so the window's second option reads "编辑联系人" once the contact
        // has loaded.
        TestEnv.waitFor(() -> "编辑联系人".equals(text(d, R.id.tv_contactswindow_option2)));
        d.findViewById(R.id.tv_edit).performClick();
        d.findViewById(R.id.tv_contactswindow_option2).performClick();
        // TestEnv.started returns the intent d used for ContactEditActivity, so the edit screen
        // gets the same extras.
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, TestEnv.started(d, ContactEditActivity.class)).setup().get();
        // The stored city arrives asynchronously; waiting for it makes sure the province change
        // below replaces a city that was really shown.
        TestEnv.waitFor(() -> "深圳市".equals(text(edit, R.id.tv_city)));
        edit.findViewById(R.id.tv_province).performClick();
        pick(0);
        assertEquals("北京", text(edit, R.id.tv_province));
        edit.findViewById(R.id.rl_top_right).performClick();
        TestEnv.waitFor(edit::isFinishing);
        // Saving after the province changed stores province p11 and an empty city, not the old
        // one.
        JSONObject saved = TestEnv.server.find("contacts", "id", "ct1");
        assertEquals("p11", saved.getString("province"));
        assertEquals("", saved.getString("city"));
    }

    @Test
    public void aSummaryIsSubmittedAndItsRefusals() throws Exception {
        CallRecordDetailActivity d = detail("c1");
        // Refusals come in a fixed order: the service type is checked before the summary text.
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        pickServiceType(d);
        StringBuilder tooLong = new StringBuilder();
        // 201 characters, one over the 200-character limit named in the toast.
        for (int i = 0; i < 201; i++) {
            tooLong.append('字');
        }
        ((EditText) d.findViewById(R.id.et_fuwuxiaojie)).setText(tooLong);
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals("请将输入内容控制在200字符以内", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_fuwuxiaojie)).setText("客户咨询功能，已解答");
        d.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the server has accepted the summary, and the toast comes
        // from that success.
        TestEnv.waitFor(d::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The newest summary is the last in the list; its categoryIds "1,11,112" are the ids of
        // the three picks in level order.
        JSONObject saved = TestEnv.server.list("summaries").getJSONObject(TestEnv.server.list("summaries").size() - 1);
        assertEquals("c1", saved.getString("statuseventid"));
        assertEquals("1,11,112", JSON.parseArray(saved.getString("categoryJson")).getJSONObject(0).getString("categoryIds"));
    }

    @Test
    public void anAppointmentIsMade() throws Exception {
        CallRecordDetailActivity d = detail("c2");
        d.findViewById(R.id.rl_optionyuyue).performClick();
        // Submitting before a time is chosen is refused with a toast.
        d.findViewById(R.id.yuyue_submit).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.yuyue_shijian).performClick();
        date(2027, 0, 8);
        ((EditText) d.findViewById(R.id.et_yuyueshuoming)).setText("下周回访");
        d.findViewById(R.id.yuyue_submit).performClick();
        TestEnv.waitFor(d::isFinishing);
        // The task is the first one stored for the caller's number; only its first ten characters,
        // the date part, are compared.
        JSONObject task = TestEnv.server.findAll("tasks", "tel", "13900000002").get(0);
        assertEquals("2027-01-08", task.getString("appointment_date").substring(0, 10));
        assertEquals("下周回访", task.getString("appointData"));
    }

    @Test
    public void contactsAreCreatedLinkedAndEdited() throws Exception {
        CallRecordDetailActivity d = detail("c2");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // c2 has no linked contact, so the window offers "新建联系人" instead.
        TestEnv.waitFor(() -> "新建联系人".equals(text(d, R.id.tv_contactswindow_option2)));
        d.findViewById(R.id.tv_edit).performClick();
        d.findViewById(R.id.tv_contactswindow_option2).performClick();
        Intent create = TestEnv.started(d, ContactEditActivity.class);
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, create).setup().get();
        assertEquals("新增联系人", text(edit, R.id.tv_title));
        edit.findViewById(R.id.rl_top_right).performClick();
        // The edit screen refuses to save in order: a missing name first, then a missing
        // acquisition date.
        assertEquals("请输入联系人名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_name)).setText("赵先生");
        edit.findViewById(R.id.rl_top_right).performClick();
        assertEquals("请选择获得时间", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.tv_getdate).performClick();
        date(2026, 11, 1);
        ((EditText) edit.findViewById(R.id.et_mobileno)).setText("13900000002");
        // Polled with a click on each check, because the province dialog only opens once its list
        // has loaded.
        TestEnv.waitFor(() -> {
            edit.findViewById(R.id.tv_province).performClick();
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        pick(0);
        edit.findViewById(R.id.rl_top_right).performClick();
        TestEnv.waitFor(edit::isFinishing);
        JSONObject created = TestEnv.server.find("contacts", "name", "赵先生");
        assertEquals("p11", created.getString("province"));

        // The new contact is linked to the call in the contact list that opens next.
        shadowOf(d).receiveResult(create, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Intent pickIntent = TestEnv.started(d, ContactsActivity.class);
        assertEquals("c2", pickIntent.getStringExtra("callid"));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pickIntent).setup().get();
        ListView lv = contacts.findViewById(R.id.listview);
        // More than one contact must be listed first, so the search below visibly narrows the list
        // to one.
        TestEnv.waitFor(() -> lv.getAdapter().getCount() > 1);
        ((EditText) contacts.findViewById(R.id.et_sousuo)).setText("赵");
        contacts.findViewById(R.id.rl_sousuo).performClick();
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        TestEnv.waitFor(contacts::isFinishing);
        // The contact picker finishes without data; RESULT_OK alone must lead the detail screen to
        // show the new contact and switch the option to editing.
        shadowOf(d).receiveResult(pickIntent, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> "赵先生".equals(text(d, R.id.tv_mingcheng)) && "编辑联系人".equals(text(d, R.id.tv_contactswindow_option2)));

        // Editing the linked contact.
        d.findViewById(R.id.tv_edit).performClick();
        d.findViewById(R.id.tv_contactswindow_option2).performClick();
        Intent editIntent = TestEnv.started(d, ContactEditActivity.class);
        ContactEditActivity edit2 = Robolectric.buildActivity(ContactEditActivity.class, editIntent).setup().get();
        // The same edit screen opened for a linked contact shows its editing title and is filled
        // from the stored contact.
        assertEquals("编辑联系人", text(edit2, R.id.tv_title));
        assertEquals("赵先生", text(edit2, R.id.et_name));
        ((EditText) edit2.findViewById(R.id.et_name)).setText("赵总");
        edit2.findViewById(R.id.rl_top_right).performClick();
        TestEnv.waitFor(edit2::isFinishing);
        assertEquals("赵总", TestEnv.server.find("contacts", "id", created.getString("id")).getString("name"));
        // Besides saving, the edit must broadcast ACTION_CALLLIST through the application context;
        // the flag ORs over every broadcast sent so far in the test.
        boolean refreshed = false;
        for (Intent i : shadowOf(MyApplication.instance).getBroadcastIntents()) {
            refreshed |= "ACTION_CALLLIST".equals(i.getAction());
        }
        assertTrue(refreshed);
    }
}
