/*
 * Lets the user edit text and either repost a post, whose id comes from the intent, or follow a
 * fixed account through a microblog API. Both buttons share one listener: when MenuSel.getUserinf
 * holds a saved token and secret, the request is signed at once on a background thread. Otherwise
 * the wanted action is stored in actionTag and OAuth authorization starts with a callback to this
 * activity. The callback reaches onNewIntent, which exchanges it for a token and runs the stored
 * action. Results show as toasts on the UI thread, and a successful repost closes the screen.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

public class ShareActivity extends Activity  {
	/**
	 * Shows the characters left out of 140.
	 */
	TextView wordNumText;
	EditText content;
	String BlogId;
	String EditTextStr;
	/**
	 * The same instance serves the authorization request and the later token exchange in
	 * onNewIntent.
	 */
	OAuth auth=new OAuth();
	/**
	 * Names the action waiting on authorization, 1 follow and 2 repost; at 0 the token is
	 * exchanged but nothing is sent.
	 */
	int actionTag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		//关注消息按钮
		Button addBtn = (Button) findViewById(R.id.dianyingfengxiangbiao);
		addBtn.setOnClickListener(new BlogShareListener());
		//转发微博
		TextView publishBtn = (TextView) findViewById(R.id.publish);
		publishBtn.setOnClickListener(new BlogShareListener());
		//转发的数据
		BlogId = getIntent().getStringExtra("blogid");
		EditTextStr = getIntent().getStringExtra("blogtext");
		//显示字数
		wordNumText = (TextView) findViewById(R.id.wordsnum);
		content = (EditText) findViewById(R.id.content);
		/*txtfield监听事件*/
		content.addTextChangedListener(new TextWatcher(){
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 改变文字时,显示文字数量
			int j = content.length();//得到当前EditText字数
			// Counts the whole field, not the change: 150 characters shows -10/140, and nothing
			// here stops input past 140.
			wordNumText.setText(String.valueOf(140 - j)+"/140");//显示剩余可输入字数
			}	
		public void afterTextChanged(Editable s) {}
	});
	// Set after the watcher is attached, so this call also fills the counter for the initial text.
	content.setText(EditTextStr);
		
	}
	
	/**
	 * 授权回调返回后，执行之前请求的关注或转发操作
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		//取得微博内容
		final String EditTextStr=content.getText().toString();
		new Thread() { // 换令牌和请求在后台进行，结果回到界面线程提示
			public void run() {
		// A null result skips the request and leads to the failure toast.
		UserInfo user = auth.GetAccessToken(intent);
		if(actionTag==1){
			String url = "http://api.t.sina.com.cn/friendships/create.json";
			 List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			 params.add(new BasicNameValuePair("source", auth.consumerKey));
			 params.add(new BasicNameValuePair("uid", "1000000000"));
			 params.add(new BasicNameValuePair("screen_name", "片场观察"));
			 final HttpResponse response=user == null ? null : auth.SignRequest(user.getToken(), user.getTokenSecret(), url, params);// 换令牌失败时 user 为 null
			 runOnUiThread(new Runnable() { public void run() {
			 // 403 is read as already following and shown apart from other failures.
			 if(response != null && response.getStatusLine().getStatusCode() == 200) {
				 Toast.makeText(ShareActivity.this, "我关注了片场观察", Toast.LENGTH_SHORT).show();
			 }
			 else if(response != null && response.getStatusLine().getStatusCode() == 403) {
				 Toast.makeText(ShareActivity.this, "已关注", Toast.LENGTH_SHORT).show();
			 }
			 else {
				 Toast.makeText(ShareActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
				 
			 }
			 }});
		}else if(actionTag==2){
			//转发
			 List<BasicNameValuePair> Pair = new ArrayList<BasicNameValuePair>();
			 Pair.add(new BasicNameValuePair("source", auth.consumerKey));
			 Pair.add(new BasicNameValuePair("status", EditTextStr));
			 String url ="http://api.t.sina.com.cn/statuses/repost.json";
			 Pair.add(new BasicNameValuePair("id", BlogId));
			 final HttpResponse response=user == null ? null : auth.SignRequest(user.getToken(), user.getTokenSecret(), url, Pair);// 换令牌失败时 user 为 null
			 runOnUiThread(new Runnable() { public void run() {
			 if(response != null && response.getStatusLine().getStatusCode() == 200) {
				 Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				 // Closes only on success, so the user can edit and retry after a failure.
				 finish();
			 }else{
				 Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			 }
			 }});
		}
			}
		}.start();
	}
	
	//微博转发监听事件
	 class BlogShareListener implements View.OnClickListener { 
			
			public void onClick(View v) {  // 判断点击的是哪个按钮
				// Entries 3 and 4 are passed to SignRequest as token and secret; both must be
				// non-empty to skip authorization.
				final String [] UserToken =MenuSel.getUserinf();
				boolean HaveToken=false;
				if(!UserToken[3].equals("")&&!UserToken[4].equals("")){
					HaveToken=true;
				}
				switch (v.getId()) {
				case R.id.publish:
					if(HaveToken){
						//转发
						 final List<BasicNameValuePair> Pair = new ArrayList<BasicNameValuePair>();
						 Pair.add(new BasicNameValuePair("source", auth.consumerKey));
						 Pair.add(new BasicNameValuePair("status", content.getText().toString()));
						 final String url ="http://api.t.sina.com.cn/statuses/repost.json";
						 Pair.add(new BasicNameValuePair("id", BlogId));
						 new Thread() { public void run() { // 请求在后台进行
						 final HttpResponse response=auth.SignRequest(UserToken[3], UserToken[4], url, Pair);
						 runOnUiThread(new Runnable() { public void run() {
						 if(response != null && response.getStatusLine().getStatusCode() == 200) {
							 Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							 finish();
						 }else{
							 Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
						 }
						 }});
						 }}.start();
					}else{
						// Without a token the repost is deferred: the tag is stored and
						// authorization starts, returning through onNewIntent.
						actionTag=2;
						String CallBackUrl="insunandroid://Share";
						auth.RequestAccessToken(ShareActivity.this,CallBackUrl);
					}
					break;
				case R.id.dianyingfengxiangbiao:
					if(HaveToken){
						final String url = "http://api.t.sina.com.cn/friendships/create.json";
						 final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						 params.add(new BasicNameValuePair("source", auth.consumerKey));
						 params.add(new BasicNameValuePair("uid", "1000000000"));
						 params.add(new BasicNameValuePair("screen_name", "片场观察"));
						 new Thread() { public void run() { // 请求在后台进行
						 final HttpResponse response=auth.SignRequest(UserToken[3], UserToken[4], url, params);
						 runOnUiThread(new Runnable() { public void run() {
						 if(response != null && response.getStatusLine().getStatusCode() == 200) {
							 Toast.makeText(ShareActivity.this, "我关注了片场观察", Toast.LENGTH_SHORT).show();
						 }
						 else if(response != null && response.getStatusLine().getStatusCode() == 403) {
							 Toast.makeText(ShareActivity.this, "已关注过片场观察", Toast.LENGTH_SHORT).show();
						 }
						 else {
							 Toast.makeText(ShareActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
						 }
						 }});
						 }}.start();
					}else{
						actionTag=1;
						String CallBackUrlFollow="insunandroid://Share";
						auth.RequestAccessToken(ShareActivity.this,CallBackUrlFollow);
					}
					break;
				}
			} 
			
	  }
	
}
