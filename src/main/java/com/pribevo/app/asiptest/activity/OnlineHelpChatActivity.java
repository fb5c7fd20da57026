/*
 * Runs one chat session between the logged-in agent and a visitor. Session identifiers come from
 * the "AgentuserResp" intent extra, and message history is fetched page by page into msgList,
 * which backs a MyChatAdapter on lv_msg. Live messages arrive through a broadcast receiver.
 * Outgoing text goes through SocketTools and is appended locally at once; pictures and files are
 * uploaded first and appended as the returned URL. The isHistory and isLeave flags block every
 * send path. nowPage and totalElements are shared by loadMessage and the two add methods so that
 * paging stays consistent with locally added rows.
 */
package com.pribevo.app.asiptest.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.adapter.MyChatAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.FileBean;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.req.ChatMessageHistoryReq;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.bean.resp.ChatHistoryResp;
import com.pribevo.app.asiptest.utils.DialogUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.view.Press2SpeakView;
import com.pribevo.speechrecgonition.AsrListener;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.linphone.R;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_online_help_chat)
@TargetApi(Build.VERSION_CODES.O)
public class OnlineHelpChatActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Set in onCreate and cleared in onPause only when the activity is finishing, so it stays
     * non-null while the screen is merely covered.
     */
    public static OnlineHelpChatActivity instance;
    /**
     * touser is the visitor's id taken from the session bean, while userid is the agent's id taken
     * from MyApplication rather than from the bean.
     */
    String appid, userid, touser, username, orgi, agentserviceid, agentno;
    /**
     * agentuser and agentuserid both receive bean.getNewId(); agentuserid keys the history request
     * and agentuser is passed to the socket send.
     */
    String channel, logindate, email, phonenumber, snsuser, agentuser, agentuserid;
    @ViewInject(R.id.ll_panel)
    LinearLayout ll_panel;
    /**
     * Compared with the "id" extra of ACTION_USER_LEAVE, so only the leave of this session marks
     * it offline.
     */
    String newId;
    /**
     * isHistory starts from the intent extra and isLeave from the leave broadcast. A new message
     * or new-visitor broadcast for this session clears both, and either flag being true stops all
     * sending.
     */
    boolean isHistory, isLeave;
    /**
     * The window manager, layout params and mView make up the picture-source popup, built once in
     * initPopupWindow and added on demand.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Path of the photo the camera is asked to write. It is set before the camera starts and read
     * back when the REQUEST_CAMERA result arrives.
     */
    private String mPicPath;
    View mView;
    final String TAG = "OnlineHelpChatActivity";
    /**
     * Values of mInputMethod; the field defaults to 0, so the screen opens in keyboard mode.
     */
    private static final int INPUT_TYPE_KEYBOARD = 0;
    private static final int INPUT_TYPE_VOICE = 1;
    @ViewInject(R.id.online_chat_input)
    private EditText mInput;
    @ViewInject(R.id.online_chat_send_btn)
    private Button mButtonSend;
    private InputMethodManager mInputService;
    @ViewInject(R.id.ll_zhishiku)
    LinearLayout ll_zhishiku;
    @ViewInject(R.id.ll_kehuziliao)
    LinearLayout ll_kehuziliao;
    @ViewInject(R.id.rl_changyongyu)
    RelativeLayout rl_changyongyu;
    @ViewInject(R.id.rl_tupian)
    RelativeLayout rl_tupian;
    @ViewInject(R.id.rl_wenjian)
    RelativeLayout rl_wenjian;
    @ViewInject(R.id.rl_back)
    RelativeLayout rl_back;
    RelativeLayout rl_top_right_add;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.im_add)
    ImageView im_add;
    private int mInputMethod;
    @ViewInject(R.id.chat_input_type)
    private ImageView mInputType;
    /**
     * Voice input button; its recognition results come back through MyAsrListener.
     */
    private Press2SpeakView mPress2SpeakBtn;

    @ViewInject(R.id.lv_msg)
    ListView lv_msg;
    /**
     * Replaced with a new adapter whenever page 1 loads or an empty page arrives, so code holding
     * an older adapter reference would update a list no longer shown.
     */
    MyChatAdapter myChatAdapter;
    @ViewInject(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Fetches one page of history and merges it into msgList. While msgList is null or empty, the
     * current nowPage is requested, which is 1 at start. When some rows are already held and fewer
     * than totalElements, nowPage is advanced first. For example, with 20 of 45 held, page 2 is
     * requested. Once held rows reach totalElements, no request is sent at all.
     */
    public void loadMessage() {
        try {
            if (msgList != null && msgList.size() > 0 && msgList.size() < totalElements) {
                nowPage++;
            } else if (msgList != null && msgList.size() > 0 && msgList.size() >= totalElements) {
                Log.i("OnlineHelpChatActivity", "【测试】消息历史暂无更多数据");
                return;
            }
            // Page number and page size travel as strings in the request.
            ChatMessageHistoryReq req = new ChatMessageHistoryReq();
            req.setAgentUserId(agentuserid);
            req.setPage("" + nowPage);
            req.setPageSize("" + pageSize);
            NetWorkTools.chatmessageHistory(req, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    try {
                        if (success) {
                            // The response body arrives as a JSON string. Any parse failure lands
                            // in the catch, after which the null check below still installs an
                            // empty list on a first load.
                            ChatHistoryResp data = JSON.parseObject((String) o, ChatHistoryResp.class);
                            // Overwritten with the server's count on every response; addMessage
                            // and addMyMessage then raise it for each local row.
                            totalElements = data.getTotalElements();
                            List<MessageBean> historyList = data.getData();
                            if (historyList == null) {
                                // A null page is treated as an empty one, so the empty branch
                                // below always gets a list to install.
                                historyList = new ArrayList<MessageBean>();
                            }
                            if (historyList != null && historyList.size() > 0) {
                                // Reverses the page in place before it is shown or prepended, so
                                // its last element ends up nearest the newer rows.
                                Collections.reverse(historyList);
                                for (int i = 0; i < historyList.size(); i++) {
                                    MessageBean bean = historyList.get(i);

                                }
                                // The first page replaces msgList entirely and gets a fresh
                                // adapter. Both the adapter's agentuserid and its userid are given
                                // the visitor's id, and the list then jumps to the last row.
                                if (nowPage == 1) {
                                    msgList = historyList;
                                    if (msgList == null) {
                                        msgList = new ArrayList<>();
                                    }
                                    myChatAdapter = new MyChatAdapter(OnlineHelpChatActivity.this, msgList, OnlineHelpChatActivity.this);
                                    myChatAdapter.setAgentuserid(touser);
                                    myChatAdapter.setUserid(touser);
                                    myChatAdapter.setUsername(username);
                                    myChatAdapter.setAgentserviceid(agentserviceid);
                                    lv_msg.setAdapter(myChatAdapter);
                                    lv_msg.setSelection(msgList.size() - 1);

                                } else {
                                    if (msgList == null) {
                                        msgList = new ArrayList<>();
                                    }
                                    // An older page is inserted at index 0, above the rows already
                                    // shown, and the existing adapter is notified rather than
                                    // replaced.
                                    msgList.addAll(0, historyList);
                                    if (myChatAdapter != null) {
                                        myChatAdapter.notifyDataSetChanged();
                                        try {
                                            // The expression reduces to historyList.size(). For
                                            // example, 20 shown plus 20 loaded gives 40 - (40 -
                                            // 20) = 20, which selects the first of the previously
                                            // shown rows so the view stays where the user was.
                                            lv_msg.setSelection(msgList.size() - (msgList.size() - historyList.size()));
                                        } catch (Exception e) {

                                        }
                                    }
                                }


                            } else {
                                // An empty page installs the empty list with a new adapter, so
                                // later addMessage calls have a list and adapter to update.
                                msgList = historyList;
                                myChatAdapter = new MyChatAdapter(OnlineHelpChatActivity.this, msgList, OnlineHelpChatActivity.this);
                                myChatAdapter.setAgentuserid(touser);
                                myChatAdapter.setUserid(touser);
                                myChatAdapter.setAgentserviceid(agentserviceid);
                                lv_msg.setAdapter(myChatAdapter);
                                lv_msg.setSelection(msgList.size() - 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed first page still installs an empty list, so live and sent
                    // messages are shown.
                    if (msgList == null) {
                        Utils.showToast(OnlineHelpChatActivity.this, "消息记录加载失败");
                        msgList = new ArrayList<>();
                        myChatAdapter = new MyChatAdapter(OnlineHelpChatActivity.this, msgList, OnlineHelpChatActivity.this);
                        myChatAdapter.setAgentuserid(touser);
                        myChatAdapter.setUserid(touser);
                        myChatAdapter.setAgentserviceid(agentserviceid);
                        lv_msg.setAdapter(myChatAdapter);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total message count for the session. loadMessage compares msgList.size() against it to
     * decide whether older pages remain.
     */
    int totalElements;

    /**
     * Session bean from the intent. It is read again in onResume, in onDestroy for the unread key,
     * and when matching ACTION_NEW_FANGKE.
     */
    AgentuserResp bean;
    /**
     * Null until the first history response arrives; addMessage and addMyMessage do nothing while
     * it is null.
     */
    List<MessageBean> msgList;

    /**
     * Order matters here. Injection runs before any view is touched, and the session fields are
     * copied before loadMessage so that agentuserid is set in the request. The receiver is
     * registered after that, and the popup is built last, before any tap on rl_tupian can add it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        dealFloaingView();
        instance = this;
        // If the extra is missing, every session field stays null, and the title, requests and
        // broadcast matching all see nulls.
        bean = (AgentuserResp) getIntent().getSerializableExtra("AgentuserResp");
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        if (bean != null) {
            Log.i("OnlineHelpChatActivity", "【测试】【会话页面】AgentuserResp = " + JSON.toJSONString(bean));
            newId = bean.getNewId();


            appid = bean.getAppid();
            userid = MyApplication.userid;
            username = bean.getUsername();
            touser = bean.getUserid();
            orgi = bean.getOrgi();
            agentserviceid = bean.getAgentserviceid();
            agentuser = bean.getNewId();
            // Marks this session as the current one application-wide; onResume sets it again when
            // the screen returns to the front.
            MyApplication.agentuser = agentuser;

            agentuserid = bean.getNewId();

            agentno = bean.getAgentno();

            channel = bean.getChannel();
            logindate = bean.getLogindate();

            email = bean.getEmail();
            phonenumber = bean.getPhone();
            snsuser = bean.getSnsuser();

        }

        // Not covered by injection, so it is looked up directly before its listener is attached.
        mPress2SpeakBtn = (Press2SpeakView) findViewById(R.id.press2speak);
        mPress2SpeakBtn.setAsrListener(new MyAsrListener());

        rl_top_right_add = (RelativeLayout) findViewById(R.id.rl_top_right_add);
        ll_zhishiku.setOnClickListener(this);
        ll_kehuziliao.setOnClickListener(this);
        rl_changyongyu.setOnClickListener(this);
        rl_tupian.setOnClickListener(this);
        rl_wenjian.setOnClickListener(this);

        rl_top_right_add.setVisibility(View.VISIBLE);

        rl_top_right_add.setOnClickListener(this);

        mButtonSend.setOnClickListener(this);

        mInput.setOnClickListener(this);
        mInput.requestFocus();
        mInput.setOnEditorActionListener(this);
        // Send starts disabled; MyTextWatcher enables it once the input holds any text.
        mButtonSend.setEnabled(false);
        mInput.addTextChangedListener(new MyTextWatcher());
        mInputService = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        tv_title.setText(username);
        im_add.setOnClickListener(this);
        mInputType.setOnClickListener(this);

        // Touching the message list hides the soft keyboard and the extra-actions panel. Returning
        // false lets the list still scroll on the same touch.
        lv_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                ll_panel.setVisibility(View.GONE);
                return false;
            }
        });


        // Any layout change, such as the window resizing for the keyboard, jumps to the newest
        // row; an empty list is scrolled to the top instead.
        lv_msg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

                if (msgList != null && msgList.size() > 0)
                    lv_msg.setSelection(msgList.size() - 1);
                else
                    lv_msg.scrollTo(0, 0);


            }
        });


        // Starts loading page 1; the receiver is registered right after, so messages that arrive
        // before the response are skipped by the add methods while msgList is still null.
        loadMessage();

        initReceiver();

        // Both requests are fired with empty listeners, so their results are not used by this
        // screen.
        NetWorkTools.getTagsSummary(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
            }
        });
        NetWorkTools.getReservtype(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.BLUE);
        // Pulling down loads the next older page. The spinner is stopped immediately because
        // loadMessage only starts an asynchronous request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessage();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        initPopupWindow();
    }


    /**
     * Clears the static reference only when leaving for good, so a pause caused by another screen
     * keeps it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this != null && isFinishing()) {
            instance = null;
        }
    }

    /**
     * Restores this session as the application-wide current one after another screen may have
     * changed it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (bean != null)
                MyApplication.agentuser = bean.getNewId();
        } catch (Exception e) {

        }
    }

    /**
     * Waits 500 ms before asking the input method to show, giving the input field time to become
     * visible after changeInputType switches modes.
     */
    private void showKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OnlineHelpChatActivity.this != null) {
                    OnlineHelpChatActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mInput, 0);
                        }
                    });
                }
            }
        }, 500);
    }


    BroadcastReceiver mReceiver;
    /**
     * Highest history page requested so far, starting at 1. Both loadMessage and the add methods
     * advance it.
     */
    int nowPage = 1;
    /**
     * Rows per history page. It also sets the threshold at which the add methods advance nowPage.
     */
    int pageSize = 20;


    /**
     * Listens for three app broadcasts. From API 33 the receiver is registered as not exported, so
     * other apps cannot deliver to it. It is unregistered in onDestroy.
     */
    public void initReceiver() {
        try {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context != null && intent != null && intent.getAction() != null) {
                        if (intent.getAction().equals("ACTION_NEW_MESSAGE")) {
                            try {
                                final MessageBean messageBean = (MessageBean) intent.getSerializableExtra("MessageBean");
                                Log.i("OnlineHelpChatActivity", "【测试】【NEW新消息】" + messageBean.getUsession() + " , " + snsuser);
                                // A new message belongs to this chat only when its usession equals
                                // the session's snsuser; all others are ignored.
                                if (messageBean.getUsession() != null && snsuser != null && messageBean.getUsession().equals(snsuser)) {
                                    isLeave = false;
                                    isHistory = false;
                                    // A message whose username equals the visitor's name is added
                                    // with its own ids and file name. Any other matching message
                                    // is added as the agent's own through addMyMessage.
                                    if (messageBean.getUsername() != null && messageBean.getUsername().equals(username))
                                        addMessage(messageBean.getUserid(), messageBean.getTouser(), messageBean.getMessage(), 0, messageBean.getFilename(), messageBean.getUsername());
                                    else
                                        addMyMessage(messageBean.getMessage());
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (intent.getAction().equals("ACTION_USER_LEAVE")) {
                            try {
                                String id = intent.getStringExtra("id");
                                // Only a leave for this session's newId marks it offline and shows
                                // the notice dialog, and only while the activity is not finishing.
                                if (id != null && newId != null && id.equals(newId)) {
                                    isLeave = true;
                                    if (OnlineHelpChatActivity.this != null && !OnlineHelpChatActivity.this.isFinishing())
                                        DialogUtil.showWindow(OnlineHelpChatActivity.this, "当前访客已离线", null);
                                }
                            } catch (Exception e) {

                            }
                        } else if (intent.getAction().equals("ACTION_NEW_FANGKE")) {
                            // A new visitor broadcast reopens the session for sending when its
                            // userid matches the visitor's id in bean.
                            MessageBean messageBean = (MessageBean) intent.getSerializableExtra("MessageBean");
                            if (messageBean.getUserid() != null && bean.getUserid() != null && messageBean.getUserid().equals(bean.getUserid())) {
                                isLeave = false;
                                isHistory = false;
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_NEW_MESSAGE");
            filter.addAction("ACTION_USER_LEAVE");
            filter.addAction("ACTION_NEW_FANGKE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row to msgList and scrolls to the end. type is accepted but not read here, and
     * fileName is stored only when it is non-empty. Nothing happens before the first history
     * response has created msgList.
     */
    public void addMessage(String userid, String thetoUser, String content, int type, String fileName, String username) {
        try {
            MessageBean bean = new MessageBean();
            bean.setUserid(userid);
            bean.setMessage(content);
            bean.setTouser(thetoUser);
            bean.setUsername(username);
            if (!Utils.isEmpty(fileName)) {
                bean.setFilename(fileName);
            }
            if (msgList != null) {
                msgList.add(bean);
                myChatAdapter.notifyDataSetChanged();
                lv_msg.setSelection(msgList.size());
                // Keeps totalElements in step with local rows so loadMessage's "no more data"
                // check still holds. For example, 20 of 20 held plus one sent gives 21 of 21.
                totalElements++;
                // Keeps nowPage, the last page held, in line with the local count. With pageSize
                // 20 on page 1, the 40th message moves nowPage to 2.
                if (msgList.size() >= pageSize * (nowPage + 1)) {
                    nowPage++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as addMessage, but the row always uses the agent's userid, the visitor's id as
     * recipient and the application's uname as the sender name.
     */
    public void addMyMessage(String content) {
        try {
            MessageBean bean = new MessageBean();
            bean.setUserid(userid);
            bean.setMessage(content);
            bean.setTouser(touser);
            bean.setUsername(MyApplication.uname);
            if (msgList != null) {
                msgList.add(bean);
                myChatAdapter.notifyDataSetChanged();
                lv_msg.setSelection(msgList.size());
                totalElements++;
                if (msgList.size() >= pageSize * (nowPage + 1)) {
                    nowPage++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the input's window token is still valid.
        mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);

        super.finish();
    }

    private void sendTextMessage(String message) {
        sendTextMessage(message, 0);
    }

    /**
     * Sending is refused with a toast for a history session or an offline visitor. Otherwise the
     * text is sent over the socket, appended locally at once, and the input is cleared. Clearing
     * the input makes MyTextWatcher disable the send button again.
     */
    private void sendTextMessage(String message, int type) {

        if (isHistory) {
            Utils.showToast(OnlineHelpChatActivity.this, "历史会话无法发送消息");
        } else if (isLeave) {
            Utils.showToast(OnlineHelpChatActivity.this, "当前访客已离线无法发送消息");
        } else {
            SocketTools.sendTextMsg(message, appid, userid, touser, username, orgi, agentuser);
            addMessage(MyApplication.userid, touser, message, 0, null, MyApplication.uname);
            mInput.setText("");
        }

    }

    /**
     * One listener serves every clickable view. Each branch that opens a screen or the popup first
     * closes the extra-actions panel or keyboard where needed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_chat_send_btn:
                sendTextMessage((mInput.getText().toString()));
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_fuwuxiaojie:
            case R.id.rl_top_right_add:
                // The summary screen receives the session's identifying fields as extras.
                Intent intent = new Intent(this, ImSummaryActivity.class);
                intent.putExtra("touser", touser);
                intent.putExtra("agentserviceid", agentserviceid);
                intent.putExtra("agentuserid", agentuserid);
                intent.putExtra("agentno", agentno);
                intent.putExtra("username", username);
                intent.putExtra("channel", channel);
                intent.putExtra("logindate", logindate);
                intent.putExtra("email", email);
                intent.putExtra("phonenumber", phonenumber);

                startActivity(intent);
                break;
            case R.id.im_add:
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                // im_add toggles the extra-actions panel after hiding the keyboard, so the two
                // never overlap.
                if (ll_panel.getVisibility() == View.VISIBLE)
                    ll_panel.setVisibility(View.GONE);
                else
                    ll_panel.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_zhishiku:
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                ll_panel.setVisibility(View.GONE);
                Intent intent1 = new Intent(this, ZhiShiKuActivity.class);
                // The chosen entry comes back as the "answer" extra and is sent in
                // onActivityResult through the same gated send path.
                startActivityForResult(intent1, REQUEST_ZHISHIKU);
                break;
            case R.id.ll_kehuziliao:
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                ll_panel.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, KeHuXinXiActivity.class);
                // Both the agentuserid and userid extras carry the visitor's id.
                intent2.putExtra("agentuserid", touser);
                intent2.putExtra("userid", touser);
                intent2.putExtra("agentserviceid", agentserviceid);
                startActivity(intent2);
                break;
            case R.id.online_chat_input:
                ll_panel.setVisibility(View.GONE);
                // Tapping the text field always returns to keyboard mode and closes the panel.
                changeInputType(INPUT_TYPE_KEYBOARD);
                break;
            case R.id.chat_input_type:
                if (mInputMethod == INPUT_TYPE_KEYBOARD) {
                    changeInputType(INPUT_TYPE_VOICE);
                } else {
                    changeInputType(INPUT_TYPE_KEYBOARD);
                }
                break;
            case R.id.rl_changyongyu:
                // The same history/offline gate as sendTextMessage is applied before opening the
                // picker, so no result is collected that could not be sent.
                if (isHistory) {
                    Utils.showToast(OnlineHelpChatActivity.this, "历史会话无法发送消息");
                } else if (isLeave) {
                    Utils.showToast(OnlineHelpChatActivity.this, "当前访客已离线无法发送消息");
                } else {
                    Intent intent3 = new Intent(this, ChangYongYuActivity.class);
                    startActivityForResult(intent3, REQUEST_CHANGYONGYU);
                }
                break;
            case R.id.rl_tupian:
                if (isHistory) {
                    Utils.showToast(OnlineHelpChatActivity.this, "历史会话无法发送消息");
                } else if (isLeave) {
                    Utils.showToast(OnlineHelpChatActivity.this, "当前访客已离线无法发送消息");
                } else {
                    // Shows the picture-source popup as a separate window; each of its buttons
                    // removes it again with removeViewImmediate.
                    mWindowManager.addView(mView, mLayoutParams);
                    ll_panel.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_wenjian:
                if (isHistory) {
                    Utils.showToast(OnlineHelpChatActivity.this, "历史会话无法发送消息");
                } else if (isLeave) {
                    Utils.showToast(OnlineHelpChatActivity.this, "当前访客已离线无法发送消息");
                } else {
                    Intent intent4 = new Intent(this, FileSelectActivity.class);
                    startActivityForResult(intent4, REQUEST_FILE);
                }
                break;
        }
    }

    /**
     * The type icon always shows the mode the user can switch to. Keyboard mode shows the text
     * field and opens the keyboard after a delay. Voice mode shows the press-to-speak button,
     * hides the keyboard and jumps to the newest row.
     */
    private void changeInputType(int type) {
        if (type == INPUT_TYPE_KEYBOARD) {
            mInputMethod = INPUT_TYPE_KEYBOARD;
            mInputType.setImageResource(R.drawable.chat_inputtype_voice);
            mPress2SpeakBtn.setVisibility(View.GONE);
            mInput.setVisibility(View.VISIBLE);
            showKeyboard();
        } else {
            mPress2SpeakBtn.setVisibility(View.VISIBLE);
            mInput.setVisibility(View.GONE);
            mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            mInputMethod = INPUT_TYPE_VOICE;
            mInputType.setImageResource(R.drawable.chat_inputtype_keyboard);
            if (msgList != null && msgList.size() > 0) {
                lv_msg.setSelection(msgList.size() - 1);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action sends, and only when the input is non-empty; whitespace-only
        // text still counts as text.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String s = mInput.getText().toString();
            if (!"".equals(s)) {
                // sendTextMessage clears the input once the message is sent.
                sendTextMessage(mInput.getText().toString());
            }
        }
        // Returning false leaves the editor action to its default handling as well.
        return false;
    }


    // 获取本机IP地址
    public String getLocalHostIp() {
        // Walks every network interface and returns the first non-loopback IPv4 address it finds,
        // prefixed with a label. It returns an empty string when none is found or when listing the
        // interfaces throws SocketException.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        ipaddress = "本机的ip是：" + ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipaddress;

    }


    /**
     * Unregisters the receiver and resets this visitor's unread counter for the agent. The counter
     * key is "UnReadNum_" + visitor id + "_" + agent id. It then broadcasts
     * ACTION_UPDATE_UNREADNUM so that listeners refresh their counts. A null bean makes the key
     * building throw, and the catch then skips both the reset and the broadcast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            SpUtils.setInt(MyApplication.instance, "UnReadNum_" + bean.getUserid() + "_" + MyApplication.userid, 0);
            Intent intent1 = new Intent();
            intent1.setAction("ACTION_UPDATE_UNREADNUM");
            MyApplication.instance.sendBroadcast(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only onResult acts. Recognized text is appended to whatever is already typed, the cursor
     * moves to the end, and the screen returns to keyboard mode so the agent can review the text
     * before sending.
     */
    private class MyAsrListener implements AsrListener {
        @Override
        public void onStartRecording() {
        }

        @Override
        public void onStartRecognizing() {
        }

        @Override
        public void onResult(String result) {
            Editable text = mInput.getText();
            text.append(result);
            // Setting the text fires MyTextWatcher, which enables the send button for the
            // recognized text.
            mInput.setText(text);
            mInput.requestFocus();
            mInput.setSelection(text.length());
            changeInputType(INPUT_TYPE_KEYBOARD);
        }

        @Override
        public void onError(int errCode, String error) {
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    }


    /**
     * Enables the send button whenever the input is non-empty and disables it when the input is
     * empty.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            showSendButton(!"".equals(mInput.getText().toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private void showSendButton(boolean bool) {
            if (bool) {
                mButtonSend.setEnabled(true);
            } else {
                mButtonSend.setEnabled(false);
            }
        }
    }


    /**
     * Request codes that route results in onActivityResult; the camera permission request uses 222
     * separately.
     */
    int REQUEST_PICTURE = 10;
    int REQUEST_CAMERA = 20;
    int REQUEST_ZHISHIKU = 200;
    int REQUEST_CHANGYONGYU = 300;
    int REQUEST_FILE = 400;

    /**
     * Builds the picture popup once: a bottom-anchored, full-width window that dims what is behind
     * it. The camera, gallery, cancel and outside-space buttons each remove the popup again after
     * acting.
     */
    private void initPopupWindow() {
        mView = getLayoutInflater().inflate(R.layout.popupwindow_picture, null);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.dimAmount = 0.2f;
        // FLAG_DIM_BEHIND applies dimAmount 0.2 behind the popup. FLAG_ALT_FOCUSABLE_IM is
        // combined with it in the same flags value.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;

        TextView takePhoto = (TextView) mView.findViewById(R.id.take_photo);
        TextView photo = (TextView) mView.findViewById(R.id.photo);
        TextView pw_cancel = (TextView) mView.findViewById(R.id.cancel);
        View space = mView.findViewById(R.id.personal_gender_popup_space);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo file is named from the current time in the pattern yyyyMMdd_hhmmss and
                // placed in the public Pictures directory.
                String photoName = DateFormat.format("yyyyMMdd_hhmmss",
                        Calendar.getInstance(Locale.CHINA))
                        + ".jpg";
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoName);
                // Stored so the REQUEST_CAMERA result can locate the photo, because the camera
                // result itself carries no path here.
                mPicPath = file.getAbsolutePath();

                Uri uri;
                // From Android N on, a FileProvider content URI with read permission is passed
                // instead of a raw file URI; older versions get Uri.fromFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(MyApplication.instance, "com.pribevo.app.AiAgentprovider", new File(mPicPath));
                    camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(mPicPath));
                }
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(OnlineHelpChatActivity.this, Manifest.permission.CAMERA);
                    // Without camera permission, the request is made and the method returns before
                    // starting the camera. The popup is left on screen, so the user can tap again
                    // after granting.
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(OnlineHelpChatActivity.this, new String[]{Manifest.permission.CAMERA}, 222);
                        return;
                    } else {
                        startActivityForResult(camera, REQUEST_CAMERA);
                    }
                } else {
                    startActivityForResult(camera, REQUEST_CAMERA);
                }
                // Runs only after the camera has been started, because the permission branch above
                // returns early.
                mWindowManager.removeViewImmediate(mView);
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setType("image/*");
                startActivityForResult(gallery, REQUEST_PICTURE);
                // The gallery picker replaces the popup; its chosen URI is handled under
                // REQUEST_PICTURE.
                mWindowManager.removeViewImmediate(mView);
            }
        });
        pw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mView);
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mView);
            }
        });
    }

    /**
     * Routes each returned result by request code. Knowledge-base answers and common phrases go
     * through the gated sendTextMessage. Camera and gallery images go to setPic for upload, and
     * picked files are uploaded directly. Errors in each branch are caught and ignored, so a bad
     * result adds nothing to the chat.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ZHISHIKU && resultCode == RESULT_OK) {
            try {
                String answer = data.getStringExtra("answer");
                sendTextMessage(answer, 1);
            } catch (Exception e) {

            }
        }
        if (requestCode == REQUEST_CHANGYONGYU && resultCode == RESULT_OK) {
            try {
                String word = data.getStringExtra("word");
                sendTextMessage(word, 1);
            } catch (Exception e) {

            }
        }
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap;
                if (mPicPath != null) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, which is one
                    // sixteenth of the pixels.
                    opt.inSampleSize = 4;
                    opt.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeFile(mPicPath, opt);
                    setPic(bitmap, mPicPath);
                }
            } catch (Exception e) {

            }
        }
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            try {
                String path = "";
                Bitmap bitmap;
                Uri uri = data.getData();
                String scheme = uri.getScheme();
                // A content URI is resolved to a file path through the MediaStore DATA column, and
                // a file URI uses its path directly. Any other scheme leaves path empty, so setPic
                // uploads nothing.
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor mcursor = managedQuery(uri, filePathColumn, null, null,
                            null);
                    int column_index = mcursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    mcursor.moveToFirst();
                    path = mcursor.getString(column_index);
                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    path = uri.getPath();
                }

                String finalPath = path;


                bitmap = BitmapFactory.decodeFile(finalPath);
                setPic(bitmap, path);
            } catch (Exception e) {

            }

        }
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            // The picker returns a FileBean. Its path is uploaded, and its name is stored on the
            // added row alongside the returned URL.
            final FileBean bean = (FileBean) data.getSerializableExtra("result");
            //上传文件

            NetWorkTools.agentUploadFile(new File(bean.getPath()), touser, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if (success) {
                        try {
                            String url = (String) o;
                            addMessage(MyApplication.userid, touser, url, 0, bean.getName(), MyApplication.uname);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Uploads the file at path only when path is non-empty and the file exists; the bitmap
     * argument is not read here. On success, the returned URL is appended as an agent message with
     * no file name. A failed upload adds nothing and shows nothing.
     */
    public void setPic(Bitmap bitmap, String path) {
        if (!Utils.isEmpty(path) && new File(path).exists()) {

            NetWorkTools.agentUploadFile(new File(path), touser, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if (success) {
                        try {
                            String url = (String) o;
                            addMessage(MyApplication.userid, touser, url, 0, null, MyApplication.uname);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }


}
