/*
 * Shows one web page inside the app, taking its address and heading from the launching Intent's
 * "url" and "title" extras. onCreate first inflates the layout and wires the back button, then
 * checks connectivity through NetType.goodNetMini. Only when that check passes does loadPage
 * configure the WebView and load the address. Otherwise a dialog offers only to leave. While a
 * page is shown, the hardware back key walks the WebView's own history before closing the
 * activity.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class InsunWebView extends Activity{
	private  WebView webView; //声明一个WebView
	private TextView titleText;
	String url;
	String webtitle;
	/**
	 * Handles the on-screen back button registered in onCreate; clicks from any other view id fall
	 * through the switch and do nothing.
	 */
	class BlogDetailListener implements View.OnClickListener {

		public void onClick(View target) {
			switch (target.getId()) {
			case R.id.back:
				finish();
				break;
			}
			
		}
	}
	private void loadPage() {
			webView = (WebView) findViewById(R.id.weibo_webview);
			webView.getSettings().setJavaScriptEnabled(true); //打开WebView的JavaScript支持
			// Returning true after loading the URL in the same view keeps followed links inside
			// this WebView rather than passing them to another app.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {//可以接管所有web页面
				    view.loadUrl(url);
				    return true;
				}
			});
			//获取Intent中的url参数
			url = (String)getIntent().getSerializableExtra("url");
			webtitle = (String)getIntent().getSerializableExtra("title");
			// A missing "title" extra falls back to a fixed default heading, so the title view is
			// never set to null.
			if (null==webtitle){
				webtitle="   电影风向标手机站点";
			}
			TextView webtitle_tv = (TextView)findViewById(R.id.mytxttitle);
			webtitle_tv.setText(webtitle);
			webView.loadUrl(url);//加载url

	}
	   @Override
	    protected void onCreate(Bundle savedInstanceState) { //继承Activity都要实现此方法
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.insunwebview); //设置显示insunwebview.xml
	        Button backBtn = (Button) findViewById(R.id.back);
			backBtn.setOnClickListener(new BlogDetailListener());
	        ConnectivityManager mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Both the dialog's only button and cancelling it (for example with the back key)
			// finish the activity, so the user cannot stay on a screen with nothing loaded.
			if (!NetType.goodNetMini(mCM)){
				new AlertDialog.Builder(InsunWebView.this)
				.setTitle("网页访问失败")
				.setMessage("对不起，找不到可用网络，建议开启3G数据网络或WIFI网络后重试。")
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						finish();
					}})
				.show();
			} else {
		        loadPage();
			}
	   }
	   
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back first steps to the previous page in the WebView; the default handling, which
		   // closes the activity, runs only when there is no earlier page.
		   if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
		         webView.goBack(); //返回webview上一页面
		         return true;
		   } else {
			   return super.onKeyDown(keyCode, event);
		   }
	   }
	
}
