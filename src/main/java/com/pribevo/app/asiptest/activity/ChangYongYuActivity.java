/*
 * Shows a searchable, paged list of quick replies and returns the one the user taps to the calling
 * screen as the "word" extra of an OK result. At start-up the categories of the public group are
 * fetched; the first category becomes cate, and quickreply loads page 0 with 20 rows. quickreply
 * is the only loader. Refresh, search and category picks reset to page 0 and replace list and
 * adapter, while the scroll listener appends further pages until list holds totalElement rows. Two
 * single-choice dialogs drive the filters: the group dialog refetches categories through
 * quicktype, and the category dialog sets cate and reloads. cate, nowWord, nowPage, loadingMore
 * and totalElement are shared state that each request reads and its callback updates.
 */
package com.pribevo.app.asiptest.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.asiptest.adapter.ChangYongYuAdapter;
import com.pribevo.app.asiptest.bean.QuickTypeBean;
import com.pribevo.app.asiptest.bean.TopicBean;
import com.pribevo.app.asiptest.bean.req.QuickReplyReq;
import com.pribevo.app.asiptest.bean.resp.QuickReplyResp;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

public class ChangYongYuActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_back;
    TextView tv_title;
    EditText et_sousuo;
    RelativeLayout rl_sousuo;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listview;
    TextView tv_option1;
    TextView tv_option2;
    /**
     * Search text sent as q with every request. Only the search button sets it, so it stays in
     * force across refreshes, load-mores and category changes.
     */
    String nowWord = "";
    ChangYongYuAdapter adapter;
    /**
     * Rows shown. A refresh response replaces this object and a load-more response grows it in
     * place; the adapter is built on whichever object was current at the last refresh.
     */
    List<TopicBean> list = new ArrayList<>();
    private InputMethodManager mInputService;
    List<QuickTypeBean> quickTypeBeans;
    /**
     * Group labels for the first dialog; index 0 loads categories with "pub" and index 1 with
     * "pri".
     */
    String[] Types = {"公共分类", "个人分类"};
    /**
     * Asks for the next page when scrolling stops with the last row visible and no load-more is
     * out. With totalElement 45, a list of 40 rows sends one more request, and at 45 rows nothing
     * is sent.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
                //加载更多功能的代码
                if (list == null || list.size() < totalElement) {
                    quickreply(loadmore);
                } else {
                    //数据已加载完毕
                    Log.i("tag","【测试】无更多数据");
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    int nowPage = 0;
    /**
     * True while a load-more request is out, so the next page is asked for only once.
     */
    boolean loadingMore;
    int totalElement;//总数量
    /**
     * The two type codes quickreply takes; any value other than loadmore is handled like refresh.
     */
    int loadmore = 1;
    int refresh = 0;
    /**
     * Handed to each adapter. It reads the String stored under the R.id.rl_all tag of the tapped
     * view and returns it as the "word" extra. A tag that is not a String throws
     * ClassCastException, which is swallowed, so the screen stays open.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Utils.hiddenKeybord(ChangYongYuActivity.this, et_sousuo);
                String word = (String) v.getTag(R.id.rl_all);

                Intent intent = new Intent();
                intent.putExtra("word", word);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception e) {

            }
        }
    };
    /**
     * Labels of the dialog on screen, kept as a field so its OK handler can read the chosen one.
     */
    String[] items;
    /**
     * Last chosen index in the group dialog and in the category dialog; -1 means none yet, and the
     * dialog then preselects row 0.
     */
    int checkIndex1 = -1;
    int checkIndex2 = -1;
    /**
     * Category id sent with each request. It is null until categories arrive, and null again when
     * the current group has none.
     */
    String cate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views.
        setContentView(R.layout.activity_changyongyu);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        initView();
        // Starts with the public group, matching index 0 of Types; the first list load follows
        // from the categories callback.
        quicktype("pub");
    }

    public void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_sousuo = (EditText) findViewById(R.id.et_sousuo);
        rl_sousuo = (RelativeLayout) findViewById(R.id.rl_sousuo);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        listview = (ListView) findViewById(R.id.listview);
        tv_option1 = (TextView) findViewById(R.id.tv_option1);
        tv_option2 = (TextView) findViewById(R.id.tv_option2);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        rl_sousuo.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                quickreply(refresh);
                // The spinner is hidden at once, not when the response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        mInputService = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenKeybord();
                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                return false;
            }
        });
        listview.setOnScrollListener(mOnScrollListener);

        tv_option1.setOnClickListener(this);
        tv_option2.setOnClickListener(this);

    }

    public void quicktype(String quicktype) {
        NetWorkTools.quicktype(quicktype, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success) {
                    try {
                        quickTypeBeans = JSON.parseArray((String) o, QuickTypeBean.class);
                        // A null parse result becomes an empty list, so the size check below and
                        // the category-dialog guard in onClick both work.
                        if (quickTypeBeans == null) {
                            quickTypeBeans = new ArrayList<>();
                        }
                        // The first category becomes the current one and the list reloads. With no
                        // categories, cate is cleared and the list is not reloaded.
                        if(quickTypeBeans.size()>0){
                            tv_option2.setText(quickTypeBeans.get(0).getName());
                            cate = quickTypeBeans.get(0).getId();
                            quickreply(refresh);
                        }else {
                            tv_option2.setText("请选择");
                            cate = null;
                        }

                    } catch (Exception e) {
                        // A parse failure is only logged; cate and the shown rows keep their
                        // previous values.
                        String err = e.getMessage();
                        Log.i("tag", "【测试】获取分类 出现异常" + err);
                    }
                }
            }
        });
    }

    public void quickreply(int type) {
        QuickReplyReq req = new QuickReplyReq();
        req.cate = cate;
        // Pages are zero-based. A refresh resets to page 0, and each load-more asks for the next
        // one. With ps "20", two load-mores after a refresh send p=2, which is rows 40–59. A
        // load-more that fails steps back, so the same page is asked for again.
        if (type == loadmore) {
            nowPage = nowPage + 1;
            loadingMore = true;
        } else {
            nowPage = 0;
        }
        // The page this call asked for, compared in the callback to spot answers that a later
        // request overtook.
        final int page = nowPage;
        req.p = "" + nowPage;
        req.ps = "20";
        req.q = nowWord;
        NetWorkTools.quickreply(req, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (type == loadmore) {
                    // Cleared even for an outdated answer, so scrolling can ask again.
                    loadingMore = false;
                    // A refresh, search or category change sent since then reset the page.
                    if (nowPage != page) {
                        return;
                    }
                    if (!success) {
                        nowPage = page - 1;
                    }
                }
                if (success) {
                    try {
                        QuickReplyResp resp = JSON.parseObject((String) o, QuickReplyResp.class);
                        List<TopicBean> templist = resp.getTopicList();
                        // Feeds the scroll listener's check of whether more pages exist.
                        totalElement = resp.getTotalElements();

                        if (templist == null) {
                            templist = new ArrayList<>();
                        }

                        if (type == loadmore) {
                            // Appends into the same list object the current adapter was built
                            // with, then notifies it.
                            list.addAll(templist);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A refresh drops earlier rows and installs a new adapter on the new
                            // list.
                            list = templist;
                            adapter = new ChangYongYuAdapter(ChangYongYuActivity.this, list, clickListener);
                            listview.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        String err = e.getMessage();
                        Log.i("tag", "【测试】查询快捷回复 出现异常" + err);
                        // A parsing error counts as a failed load-more; a failed refresh leaves
                        // the shown rows as they were.
                        if (type == loadmore) {
                            nowPage = page - 1;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            Utils.hiddenKeybord(this, et_sousuo);
            finish();
        } else if (id == R.id.rl_sousuo) {
            String str = et_sousuo.getText().toString();
            // Kept in nowWord, so later refreshes and load-mores filter by it too; an empty box
            // sends an empty q.
            nowWord = str;
            quickreply(refresh);
        } else if (id == R.id.tv_option1) {
            showSingleAlertDialog(0);
        } else if (id == R.id.tv_option2) {
            // This guard also keeps showSingleAlertDialog(1) from reading a null quickTypeBeans.
            if (quickTypeBeans == null || quickTypeBeans.size() == 0) {
                Utils.showToast(this, "暂无数据");
            } else {
                showSingleAlertDialog(1);
            }
        }
    }

    public void hiddenKeybord() {
        mInputService.hideSoftInputFromWindow(et_sousuo.getWindowToken(), 0);
    }

    /**
     * Kept so the button handlers can dismiss the dialog they belong to.
     */
    private AlertDialog alertDialog2; // 单选框

    /**
     * 单选框
     */
    public void showSingleAlertDialog(final int type) {
        // Type 0 opens the group dialog over Types and type 1 the category dialog over
        // quickTypeBeans; any other value gives an empty dialog.
        try {
            int length = 0;
            int checkItem = 0;
            if (type == 0) {
                length = Types.length;
                if (checkIndex1 != -1) {
                    checkItem = checkIndex1;
                }
            } else if (type == 1) {
                length = quickTypeBeans.size();
                if (checkIndex2 != -1) {
                    checkItem = checkIndex2;
                }
            }

            items = new String[length];
            for (int i = 0; i < length; i++) {
                if (type == 0) {
                    items[i] = Types[i];
                } else if (type == 1) {
                    items[i] = quickTypeBeans.get(i).getName();
                }
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ChangYongYuActivity.this);
            alertBuilder.setTitle(type == 0 ? "分类" : "请选择"); // 设置标题
            alertBuilder.setSingleChoiceItems(items, checkItem,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stores the tapped row at once, before OK. Cancel does not undo it,
                            // so the next dialog preselects that row.
                            if (type == 0) {
                                checkIndex1 = i;
                            } else if (type == 1) {
                                checkIndex2 = i;
                            }
                        }
                    });
            alertBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (type == 0) {
                                // If OK is pressed without a tap, no index was stored, yet row 0
                                // was shown checked; taking 0 matches what the user saw.
                                if (checkIndex1 == -1) {
                                    checkIndex1 = 0;
                                }
                                tv_option1.setText(items[checkIndex1]);



                                // Old replies are cleared at once. If the new group has no
                                // categories, the list stays empty because no reload follows.
                                list = new ArrayList<>();
                                adapter = new ChangYongYuAdapter(ChangYongYuActivity.this, list, clickListener);
                                listview.setAdapter(adapter);


                                if (checkIndex1 == 0) {
                                    quicktype("pub");
                                } else {
                                    quicktype("pri");
                                }


                                // The category choice belonged to the old group, so the next
                                // category dialog starts at row 0 again.
                                checkIndex2 = -1;
                            } else if (type == 1) {
                                if (checkIndex2 == -1) {
                                    checkIndex2 = 0;
                                }
                                tv_option2.setText(items[checkIndex2]);
                                // The index points into quickTypeBeans, the same list the labels
                                // were built from when the dialog opened.
                                cate = quickTypeBeans.get(checkIndex2).getId();
                                quickreply(refresh);
                            }



                            alertDialog2.dismiss();
                        }
                    });
            alertBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            alertDialog2.dismiss();
                        }
                    });
            alertDialog2 = alertBuilder.create();
            alertDialog2.show();
        } catch (Exception e) {
            // Any failure while building the dialog is printed, and no dialog appears.
            e.printStackTrace();
        }
    }
}
