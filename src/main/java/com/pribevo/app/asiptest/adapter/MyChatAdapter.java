/*
 * Renders a chat conversation as list rows, choosing an incoming or outgoing layout per message
 * and then, from markers in the message text, an image, a downloadable file link, embedded media
 * in a WebView, or rich text. Holder.bindData inflates a fresh layout on every bind and tags it
 * with the holder, which getView reads back from a recycled row before binding again. File rows
 * open a copy whose path is remembered through SpUtils under "FILE_PATH_" plus the message text,
 * or call downloadFile, which saves into an "AiAgentDownload" folder on external storage and
 * records the path on success. setUsername should be called before rows are bound, because
 * getMsgType compares each message against that value.
 */
package com.pribevo.app.asiptest.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribevo.app.asiptest.activity.KeHuXinXiActivity;
import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;
import com.pribevo.app.asiptest.activity.PicActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.OpenFileUtils;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.im.richtext.RichText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.linphone.R;
import org.litepal.LitePalApplication;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The message list is held by reference, not copied, so getCount and bindData always see the
 * caller's current contents.
 */
public class MyChatAdapter extends BaseAdapter {
    String TAG = "MyChatAdapter";
    private Context context;
    private LayoutInflater layoutInflater;
    private List<MessageBean> list;
    private OnlineHelpChatActivity mActivity;
    private View.OnClickListener clickListener;

    /**
     * username decides message direction in getMsgType; the three ids are read only when an avatar
     * is tapped and are passed to KeHuXinXiActivity as extras.
     */
    private String userid;
    private String agentserviceid;
    private String agentuserid;
    private String username;

    public String getAgentuserid() {
        return agentuserid;
    }

    public void setAgentuserid(String agentuserid) {
        this.agentuserid = agentuserid;
    }

    public MyChatAdapter(Context activity, List<MessageBean> list, OnlineHelpChatActivity mActivity) {
        this.context = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.list = list;
        this.mActivity = mActivity;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAgentserviceid() {
        return agentserviceid;
    }

    public void setAgentserviceid(String agentserviceid) {
        this.agentserviceid = agentserviceid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list never asks getItem for a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row carries its Holder in its tag (set in bindData). Either way bindData
        // inflates a new layout, and the view returned is holder.view, not the recycled view
        // passed in.
        Holder holder;
        if (view == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bindData(i);
        return holder.view;
    }

    /**
     * Every field is reassigned on each bind to the views of the layout that bind inflated, so
     * nothing carries over from the previous message.
     */
    public class Holder {
        View view;
        TextView item_chat_text;
        ImageView im_pic, item_chat_avatar;
        Context activity;
        WebView webview;
        RelativeLayout rl_web;

        public Holder(final Context activity) {
            this.activity = activity;
        }

        @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
        public void bindData(final int position) {
            try {
                MessageBean bean = list.get(position);
                // Type 0 selects the item_chat_received_* layouts; any other value selects
                // item_chat_sent_*.
                if (getMsgType(bean) == 0) {
                    // Either marker selects the image layout. A null message skips this branch and
                    // every later test, ending in the rich-text branch.
                    if (bean.getMessage()!=null && (bean.getMessage().contains("image.html") || bean.getMessage().contains("emoticons/images"))) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_chat_received_image, null, false);
                        view.setTag(this);
                        im_pic = (ImageView) view.findViewById(R.id.im_pic);
                        // The token is joined with '&', so the message is expected to carry its
                        // own query string; for example "image.html?id=3" becomes BaseUrl +
                        // "image.html?id=3&authorization=" + token.
                        String url = Constant.BaseUrl + bean.getMessage() + "&authorization=" + MyApplication.access_token;
                        if (bean.getMessage().contains("emoticons/images")) {
                            // Emoticons are shrunk to 50x50 layout pixels and loaded as GIFs from
                            // the source Utils.getImgSrc extracts, replacing the token URL. The
                            // layout params belong to the view inflated just now, so other rows
                            // are unaffected.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) im_pic.getLayoutParams();
                            layoutParams.width = 50;
                            layoutParams.height = 50;
                            url = Utils.getImgSrc(bean.getMessage());
                            Log.i("tag", "【测试】表情图标地址url=" + url);
                            Glide.with(context).asGif().load(url).into(im_pic);
                        } else {
                            Glide.with(context).load(url).into(im_pic);
                        }
                        // The final URL is stored on the view under the im_pic id key so the click
                        // handler reads the URL that was actually loaded.
                        im_pic.setTag(R.id.im_pic, url);
                        im_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag(R.id.im_pic);
                                // Tapping an emoticon does nothing; only ordinary pictures open
                                // PicActivity.
                                if (!bean.getMessage().contains("emoticons/images")) {
                                    Intent intent = new Intent(context, PicActivity.class);
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        item_chat_avatar=(ImageView) view.findViewById(R.id.item_chat_avatar);
                        item_chat_avatar.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // The getters are called at click time, so the ids set most
                                // recently are the ones sent, not the ones current at bind time.
                                Intent intent = new Intent(Holder.this.activity, KeHuXinXiActivity.class);
                                intent.putExtra("agentuserid", getAgentuserid());
                                intent.putExtra("userid", getUserid());
                                intent.putExtra("agentserviceid", getAgentserviceid());
                                Holder.this.activity.startActivity(intent);
                            }
                        });
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_chat_received_text, null, false);
                        view.setTag(this);
                        rl_web = (RelativeLayout) view.findViewById(R.id.rl_web);
                        webview = (WebView) view.findViewById(R.id.webview);
                        item_chat_text = (TextView) view.findViewById(R.id.item_chat_text);
                        item_chat_avatar=(ImageView) view.findViewById(R.id.item_chat_avatar);


                        item_chat_avatar.setVisibility(View.VISIBLE);
                        item_chat_text.setVisibility(View.VISIBLE);
                        item_chat_avatar.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Holder.this.activity, KeHuXinXiActivity.class);
                                intent.putExtra("agentuserid", getAgentuserid());
                                intent.putExtra("userid", getUserid());
                                intent.putExtra("agentserviceid", getAgentserviceid());
                                Holder.this.activity.startActivity(intent);
                            }
                        });

                        // A file message shows only its file name. A tap downloads the file when
                        // no path is saved, otherwise it goes to openFile, which downloads again
                        // if the saved file has gone.
                        if (bean.getMessage()!=null && bean.getMessage().contains("file.html")) {
                            item_chat_text.setText(bean.getFilename());
                            item_chat_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = Constant.BaseUrl + bean.getMessage() + "&authorization=" + MyApplication.access_token;
                                    // The key is built from the full message text, so the same
                                    // file message maps to the same saved path on every bind.
                                    String saveKey = "FILE_PATH_" + bean.getMessage();
                                    String filePath = SpUtils.getString(context, saveKey);
                                    if (Utils.isEmpty(filePath)) {
                                        downloadFile(url, saveKey, bean.getFilename());
                                    } else {
                                        openFile(url, filePath, saveKey, bean.getFilename());
                                    }
                                }
                            });
                        } else if (bean.getMessage()!=null && (bean.getMessage().contains("<video")||bean.getMessage().contains("<audio")||bean.getMessage().contains("<img"))) {
                            rl_web.setVisibility(View.VISIBLE);
                            initWeb(webview, bean.getMessage());
                        } else {
                            rl_web.setVisibility(View.GONE);
                            String html = bean.getMessage();
                            // The text is rendered synchronously (async(false)), so item_chat_text
                            // holds its final content before getView returns.
                            RichText.with(context)
                                    .baseUrl("")
                                    .load(html)
                                    .async(false)
                                    .tryRemoveAloneP()
                                    .into(item_chat_text);
                            // The copied text is the rendered text, not the raw HTML. Returning
                            // false leaves the long click unconsumed.
                            item_chat_text.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    //获取剪贴板管理器：
                                    ClipboardManager cm = (ClipboardManager) LitePalApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(item_chat_text.getText().toString());
                                    Utils.showToast(LitePalApplication.getContext(), "已复制");
                                    return false;
                                }
                            });
                        }
                    }
                } else {
                    // The outgoing branch follows the incoming one, except that image rows have no
                    // avatar listener and no avatar click is set on text rows.
                    if (bean.getMessage()!=null && (bean.getMessage().contains("image.html") || bean.getMessage().contains("emoticons/images"))) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_chat_sent_image, null, false);
                        view.setTag(this);
                        im_pic = (ImageView) view.findViewById(R.id.im_pic);
                        String url = Constant.BaseUrl + bean.getMessage() + "&authorization=" + MyApplication.access_token;
                        if (bean.getMessage().contains("emoticons/images")) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) im_pic.getLayoutParams();
                            layoutParams.width = 50;
                            layoutParams.height = 50;
                            url = Utils.getImgSrc(bean.getMessage());
                            Log.i("tag", "【测试】表情图标地址url=" + url);
                            Glide.with(context).asGif().load(url).into(im_pic);
                        } else {
                            Glide.with(context).load(url).into(im_pic);
                        }
                        im_pic.setTag(R.id.im_pic, url);
                        im_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag(R.id.im_pic);
                                if (!bean.getMessage().contains("emoticons/images")) {
                                    Intent intent = new Intent(context, PicActivity.class);
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_chat_sent_text, null, false);
                        view.setTag(this);
                        rl_web = (RelativeLayout) view.findViewById(R.id.rl_web);
                        webview = (WebView) view.findViewById(R.id.webview);
                        item_chat_text = (TextView) view.findViewById(R.id.item_chat_text);
                        item_chat_avatar=(ImageView) view.findViewById(R.id.item_chat_avatar);
                        item_chat_avatar.setVisibility(View.VISIBLE);
                        item_chat_text.setVisibility(View.VISIBLE);

                        if (bean.getMessage()!=null && bean.getMessage().contains("file.html")) {
                            item_chat_text.setText(bean.getFilename());
                            item_chat_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = Constant.BaseUrl + bean.getMessage() + "&authorization=" + MyApplication.access_token;
                                    String saveKey = "FILE_PATH_" + bean.getMessage();
                                    String filePath = SpUtils.getString(context, saveKey);
                                    if (Utils.isEmpty(filePath)) {
                                        downloadFile(url, saveKey, bean.getFilename());
                                    } else {
                                        openFile(url, filePath, saveKey, bean.getFilename());
                                    }
                                }
                            });
                        } else if (bean.getMessage()!=null && (bean.getMessage().contains("<video")||bean.getMessage().contains("<audio")||bean.getMessage().contains("<img"))) {
                            rl_web.setVisibility(View.VISIBLE);
                            initWeb(webview, bean.getMessage());
                        } else {
                            rl_web.setVisibility(View.GONE);
                            String html = bean.getMessage();
                            RichText.with(context)
                                    .baseUrl("")
                                    .load(html)
                                    .async(false)
                                    .tryRemoveAloneP()
                                    .into(item_chat_text);
                            item_chat_text.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    //获取剪贴板管理器：
                                    ClipboardManager cm = (ClipboardManager) LitePalApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(item_chat_text.getText().toString());
                                    Utils.showToast(LitePalApplication.getContext(), "已复制");
                                    return false;
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while binding is only logged, so the row may be left partly set up,
                // and holder.view keeps whatever was last assigned to it.
                e.printStackTrace();
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        public void initWeb(WebView webview, String content) {
            WebSettings settings = webview.getSettings();
            // The content is the other party's HTML: media tags need no script or storage.
            settings.setJavaScriptEnabled(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setDomStorageEnabled(false);
            webview.setWebChromeClient(new WebChromeClient());
            // Returning true after view.loadUrl keeps every navigated link inside this WebView
            // instead of handing it to another app.
            webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("tag","【shouldOverrideUrlLoading】="+url);
                    view.loadUrl(url);
                    return true;
                }
            });
            WebChromeClient wvcc = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // allow=false refuses the request, and retain=false keeps the refusal from
                    // being remembered, so a later request is refused the same way.
                    callback.invoke(origin, false, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            };
            // This replaces the client set earlier; a WebView keeps only the last WebChromeClient
            // it was given.
            webview.setWebChromeClient(wvcc);
            // The base URL is BaseUrl with its last five characters removed, so relative src paths
            // in the media tags resolve against the server. BaseUrl must be at least five
            // characters long or substring throws.
            String begin = Constant.BaseUrl.substring(0, Constant.BaseUrl.length() - 5);
            webview.loadDataWithBaseURL(begin, content, "text/html", "utf-8", null);
        }

        //判断是接收还是发送
        public int getMsgType(MessageBean bean) {
            int type;
            if (bean.getUsername() != null && getUsername() != null && bean.getUsername().equals(getUsername())) {
                type = 0;
            } else if (bean.getTouser() != null && MyApplication.userid != null && bean.getTouser().equals(MyApplication.userid)) {
                type = 0;
            } else {
                type = 1;
            }
            return type;
        }
    }

    /**
     * filepath comes from the saved entry under saveKey. If the file no longer exists, the
     * download runs again under the same key, and a failure while opening shows a toast instead of
     * propagating.
     */
    public void openFile(String url, String filepath, String saveKey, String filename) {
        //根据文件路径建立与源文件对应的"文件"对象，判断源文件是否存在
        File file = new File(filepath);
        //根据该"文件"对象，调用包中类，开启对应文件操作
        try {
            if (!file.exists()) {
                Log.i(TAG, "【测试】文件不存在 ");
                downloadFile(url, saveKey, filename);
            } else {
                OpenFileUtils.openFile(context, file);
            }
        } catch (Exception e) {
            Utils.showToast(context, "打开文件失败");
            Log.i(TAG, "【测试】打开文件出现异常 " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The download callbacks read this field when they run, so they act on the dialog created by
     * the most recent downloadFile call.
     */
    ProgressDialog mProgressDialog;

    public void downloadFile(String mDownloadUrl, final String saveKey, String filename) {
        // A dialog is created on every call but shown only once onLoading reports progress.
        mProgressDialog = new ProgressDialog(context);
        // mkdir creates only the last folder level, so the external storage root must already
        // exist.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AiAgentDownload" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // The file name from the message is resolved against the folder before anything is
        // requested; for example "a.pdf" stays inside and passes, while "../a.pdf" resolves
        // outside, fails, and only a toast is shown.
        if (!isInsideFolder(file, new File(path + filename))) {
            Log.i(TAG, "【测试下载】下载失败 " + filename);
            Utils.showToast(context, "下载失败");
            return;
        }
        // The request saves its body to path + filename and sends the token as a header as well as
        // in the URL.
        final RequestParams requestParams = new RequestParams(mDownloadUrl);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");//设置日期格式
        requestParams.setSaveFilePath(path + filename);
        requestParams.addHeader("authorization", MyApplication.access_token);
        requestParams.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Each end state (success, error, cancel, finish) dismisses the dialog, so whichever of
        // them runs first closes it.
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                //下载成功后回调到这里
                Log.i(TAG, "【测试下载】下载成功 " + result.getAbsolutePath());
                mProgressDialog.dismiss();
                // Saving the absolute path makes the next tap on this message go to openFile
                // instead of downloading again.
                SpUtils.setString(context, saveKey, result.getAbsolutePath());
                Utils.showToast(context, "下载成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "【测试下载】下载失败 " + ex.getMessage());
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, "【测试下载】取消下载 " + cex.getMessage());
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "【测试下载】结束下载");
                mProgressDialog.dismiss();
            }

            @Override
            public void onWaiting() {
                Log.i(TAG, "【测试下载】等待下载");
            }

            @Override
            public void onStarted() {
                Log.i(TAG, "【测试下载】开始下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.i(TAG, "【测试下载】正在下载中......");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("正在下载中......");
                mProgressDialog.show();
                mProgressDialog.setMax((int) total);
                mProgressDialog.setProgress((int) current);
            }
        });
    }

    /**
     * The separator appended to the base keeps a sibling folder that shares the prefix, such as
     * "AiAgentDownloadX", from passing. If either path cannot be resolved, the target counts as
     * outside.
     */
    private boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
