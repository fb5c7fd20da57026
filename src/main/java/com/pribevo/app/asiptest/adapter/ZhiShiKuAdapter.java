/*
 * Turns KnowledgeResp items into rows that show a question and its first answer, both rendered as
 * rich text into TextViews. When the answer contains video, audio or image tags, it is shown in an
 * embedded WebView instead, prepared by initWeb with a base URL taken from Constant.BaseUrl.
 * getView reuses each row's Holder through the view tag, and bindData refreshes the row for each
 * position. All tappable parts of a row carry the answer text under the R.id.rl_all tag key and
 * report to one shared listener.
 */
package com.pribevo.app.asiptest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.AnswerBean;
import com.pribevo.app.asiptest.bean.resp.KnowledgeResp;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.im.richtext.RichText;

import java.util.List;

import org.linphone.R;

public class ZhiShiKuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<KnowledgeResp> list;
	private View.OnClickListener clickListener;

	public ZhiShiKuAdapter(Context context,List<KnowledgeResp> list,
			View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.clickListener=clickListener;
	}


	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder(context);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.bindData(position);
		return holder.view;
	}

	public class Holder {
		View view;
		Context activity;
		RelativeLayout rl_all;
		TextView tv1,tv2;
		RelativeLayout rl_line,rl_web;
		WebView webview;
		RelativeLayout rl_web_click;
		public Holder(Context activity) {
			this.activity = activity;
			this.view = LayoutInflater.from(context).inflate(R.layout.item_zhishiku, null, false);
			view.setTag(this);
			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			tv1=(TextView)view.findViewById(R.id.tv1);
			tv2=(TextView)view.findViewById(R.id.tv2);
			rl_line=(RelativeLayout)view.findViewById(R.id.rl_line);
			rl_web=(RelativeLayout)view.findViewById(R.id.rl_web);
			webview=(WebView)view.findViewById(R.id.webview);
			rl_web_click=(RelativeLayout)view.findViewById(R.id.rl_web_click);
		}

		public void bindData(int position) {
			// Any failure while binding, including a bad position or a rendering error, is
			// swallowed and leaves the row as it was.
			try {
				 final KnowledgeResp bean = list.get(position);
					// Rendering is synchronous, so the text is in place when bindData returns. The
					// empty base URL means relative links in the question have no base to resolve
					// against.
					RichText.with(context)
					.baseUrl("")
					.load(bean.getQuestion())
					.async(false)
					.tryRemoveAloneP()
					.into(tv1);
		
					// With no answers the answer stays empty, so the plain-text branch below
					// renders an empty answer.
					String answer="";
					List<AnswerBean> answerBeanList=bean.getAnswers();
					if(answerBeanList!=null&&answerBeanList.size()>0){
						// Only the first answer is ever shown, however many the bean carries.
						answer=answerBeanList.get(0).getAnswer();
					}
					
					// 含音视频或图片的答案用 WebView 展示
					if(answer!=null&&(answer.contains("<video")||answer.contains("<audio")||answer.contains("<img"))){
						rl_web.setVisibility(View.VISIBLE);
						// tv2 is cleared so a recycled row does not show an old plain-text answer
						// next to the web view.
						tv2.setText("");
						initWeb(webview, answer);
					}else{
						// Hiding the container is enough for text answers. The WebView inside
						// keeps whatever it last loaded, but it is not visible.
						rl_web.setVisibility(View.GONE);
						RichText.with(context)
						.baseUrl("")
						.load(answer)
						.async(false)
						.tryRemoveAloneP()
						.into(tv2);
					}
					
					// All four views carry the same answer string, so the listener gets the answer
					// whichever part was tapped. The tag holds the answer, not the bean.
					tv1.setTag(R.id.rl_all, answer);
					tv2.setTag(R.id.rl_all,answer);
					rl_all.setTag(R.id.rl_all,answer);
					rl_web_click.setTag(R.id.rl_all,answer);
					tv1.setOnClickListener(clickListener);
					tv2.setOnClickListener(clickListener);
					rl_all.setOnClickListener(clickListener);
					rl_web_click.setOnClickListener(clickListener);
			
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Prepares a WebView to show an HTML fragment: the url parameter holds markup, not an address.
	 * It sets fit-to-width viewing, keeps link taps inside the same view, refuses every
	 * geolocation request, and loads the markup against a base URL derived from Constant.BaseUrl.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void initWeb(WebView webview, String url){
		  WebSettings webSettings = webview.getSettings();  
	        // Answers are shown for their media tags, which need no script or storage.
	        webSettings.setJavaScriptEnabled(false);
	        // A wide viewport together with overview mode lets wide media scale down to the row's
	        // width.
	        webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true);  //设置适应窗口大小
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
	        webSettings.setDomStorageEnabled(false);
	        webview.setWebChromeClient(new  WebChromeClient());  
	        // Link navigation is handled inside this WebView, and returning true stops the system
	        // from handing the URL to another app.
	        webview.setWebViewClient(new  WebViewClient(){
	            @Override
	            public  boolean  shouldOverrideUrlLoading(WebView view, String url) {
	                Log.i("tag", "【shouldOverrideUrlLoading】=" + url);
	                view.loadUrl(url);
	                return  true;
	            }      
	        });
	        WebChromeClient wvcc = new WebChromeClient(){
	            @Override
	            public void onReceivedTitle(WebView view, String title) {
	                super.onReceivedTitle(view, title);
	            }
	            @Override
	            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	                // Location access is denied for every origin, and the denial is not
	                // remembered, so each request is refused again.
	                callback.invoke(origin, false, false);
	                super.onGeolocationPermissionsShowPrompt(origin, callback);
	            }
	            
	        };  
	        // This client replaces the one set earlier, so only its title and geolocation handling
	        // apply.
	        webview.setWebChromeClient(wvcc);  
	        // The base URL drops the last five characters of Constant.BaseUrl. It therefore needs
	        // at least five characters or substring throws, and relative src paths in the answer
	        // resolve against the shortened address.
	        String BEGIN=Constant.BaseUrl.substring(0, Constant.BaseUrl.length()-5);
	      // The markup is loaded as UTF-8 HTML with no history URL.
	      webview.loadDataWithBaseURL(BEGIN, url, "text/html", "utf-8", null);
	}
	
}
