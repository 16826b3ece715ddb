/*
 * Runs the login screen: email/password login, plus an OAuth-based Sina Weibo login that registers
 * the Weibo account when the server does not accept it. Each request runs on a worker thread that
 * deletes the old reply file on external storage and downloads the server's XML reply into it. The
 * worker reads the reply into a shared string field and posts a message type to the UI-thread
 * handler. A companion watchdog thread sends a timeout message after three seconds unless nettag
 * or nettagreg has been set to 1. The handler pulls the text between fixed tags and then opens
 * UserCenter, starts registration, repeats the Weibo login after registering, or shows the timeout
 * dialog.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends Activity {
	/**
	 * OAuth helper used by onCreate to request authorization and by onNewIntent to exchange the
	 * callback for a token and sign the profile request.
	 */
	OAuth auth = new OAuth();
	private ProgressDialog progressDialog = null,
			SinaProgressDialog = null;
	/**
	 * Set to 1 by a worker once it has read its reply file; the watchdogs check them after three
	 * seconds, nettag for both login paths and nettagreg for registration.
	 */
	public int nettag = 0,nettagreg = 0;

	/**
	 * Reply bodies written by worker threads and read by the handler: myString holds the login
	 * reply, myStringreg the registration reply.
	 */
	private String myString = null,myStringreg = null;
	private AutoCompleteTextView emailText;
	private EditText passwordText;
	private Button loginButton;
	private TextView registerButton;
	private View sinaButton;
	private Context ctx;
	private int hasFile = 0,hasFilereg = 0;
	
	/**
	 * Token pair from the OAuth exchange in onNewIntent; the login and registration requests send
	 * its token and secret.
	 */
	private UserInfo user = null;
	
	/**
	 * Profile fields parsed from the Weibo credentials JSON; the uid keys the server login and the
	 * screen name is handed to UserCenter.
	 */
	private String weibo_name = null;
	private String weibo_screen_name = null;
	private String weibo_uid = null;
	private String weibo_location = null;
	private String weibo_profile_image_url = null;
	/**
	 * Handler message kinds: workers send 1 for an email login reply, 3 for a Weibo login reply
	 * and 4 for a registration reply, while watchdogs send 2 on timeout.
	 */
	private static final int MESSAGETYPE_01 = 1,MESSAGETYPE_02 = 2,MESSAGETYPE_Sina = 3,MESSAGETYPE_SinaReg = 4;// 定义消息类型对应的常数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.userlogin);
		
	    Intent intent_from = getIntent();// 接收输入信息 
	    // The launching intent must carry a regname string extra. The value autosinalogin starts
	    // Weibo authorization, any other non-empty value pre-fills the email field, and an empty
	    // string leaves the form blank.
	    String regname = intent_from.getExtras().getString("regname");
		
		if(regname.equals("autosinalogin")){
			//用户注册信息
	        String CallBackUrl = "insunandroid://sinaLogin";
	        // Starts OAuth with the app's own callback scheme, and the token is picked up in
	        // onNewIntent. The cancelable dialog stays up until a Weibo login or registration
	        // reply, or a timeout, is handled.
	        auth.RequestAccessToken(this, CallBackUrl);
	        SinaProgressDialog = ProgressDialog.show(this, "登录", "使用新浪微博账号登录");
	        SinaProgressDialog.setCancelable(true);
		}else if(!regname.equals("")){
		    //调取注册信息
		    AutoCompleteTextView aText = (AutoCompleteTextView) findViewById(R.id.emailText);
		    aText.setText(regname);
		}
		
		loginButton = (Button) findViewById(R.id.loginButton);
		emailText = (AutoCompleteTextView) findViewById(R.id.emailText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		registerButton = (TextView) findViewById(R.id.registerButton);
		
		// 注册事件监听器（对button添加事件监听）
		loginButton.setOnClickListener(new Login());
		// The Weibo button only shows a notice through sinaLogin; Weibo login is reached only
		// through the autosinalogin extra.
		sinaButton = findViewById(R.id.sinaButton);
		sinaButton.setClickable(true);
		sinaButton.setOnClickListener(new sinaLogin());
	}
	
	/** Check the email address format */
	public static boolean validateEmail(String email) {
		//邮箱格式验证
		int pos = email.indexOf("@");
		// Rejects a missing @ or one at either end: "@x.com" gives pos 0 and "a@" gives pos equal
		// to length - 1.
		if (pos == -1 || pos == 0 || pos == email.length() - 1) {
			return false;
		} else {
			String[] strings = email.split("@", -1);
			if (strings.length != 2) {
				return false;
			} else {
				CharSequence cs = strings[0];

				for (int i = 0; i < cs.length(); i++) {

					char c = cs.charAt(i);
					if (!Character.isLetter(c) && !Character.isDigit(c) && ".-_".indexOf(c) == -1) {
						return false;
					}
				}

				// The domain needs a dot that is not its first character, so "a@.com" fails here
				// with pos 0. A trailing dot passes this test but is rejected below: "a@b." splits
				// into "b" and an empty label.
				pos = strings[1].indexOf(".");
				if (pos == -1 || pos == 0 || pos == email.length() - 1) {
					return false;
				} else {
					strings = strings[1].split("\\.", -1);
					for (int i = 0; i < strings.length; i++) {
						cs = strings[i];
						if (cs.length() == 0) {
							return false;
						}
						for (int j = 0; j < cs.length(); j++) {
							char c = cs.charAt(j);
							if (!Character.isLetter(c) && !Character.isDigit(c)) {
								return false;
							}
						}
					}
					return true;
				}
			}
		}
	}
	/**
	 * Takes the text between the first <tag> and </tag> in myString; 5 is the length of "<tag>".
	 * For "<tag>X</tag>" the start is 0+5 and the end 6, giving "X". Returns true only when that
	 * text equals the server's success phrase, and the handler checks for the closing tag before
	 * calling.
	 */
	public boolean CheckUserlogin() {
		//用户登录检测
		String htmlcode = myString;
		String tag = htmlcode.substring(htmlcode.indexOf("<tag>") + 5,
				htmlcode.indexOf("</tag>"));
		if (tag.equals("登录成功")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same extraction on myStringreg between <Result> and </Result>, where 8 is the length of
	 * "<Result>", compared with the registration success phrase.
	 */
	public boolean CheckUserReg() {
		//用户注册检测
		String htmlcode = myStringreg;
		String tag = htmlcode.substring(htmlcode.indexOf("<Result>") + 8,
				htmlcode.indexOf("</Result>"));
		if (tag.equals("通过Android客户端注册成功")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Register button onclick
	 * */
	public void user_reg_txt(View v) {
		//注册用户跳转
		Intent intent_menu = new Intent();
		// Opens the registration screen and closes this one, so it is not left on the back stack.
		// The View parameter lets it serve as a click handler.
		intent_menu.setClass(this, UserReg.class);
		startActivity(intent_menu);
		finish();		
	}

	//登录按钮点击验证
	class Login implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String emailText_str = emailText.getText().toString();
			String passwordText_str = passwordText.getText().toString();
			
			// Checks run in order: empty password first, then email format. Only when both pass is
			// the dialog shown and the request started; the handler or the watchdog later
			// dismisses that dialog.
			if(!passwordText.getText().toString().equals("")){
				//验证邮箱格式
				if (!validateEmail(emailText.getText().toString())) {
					Toast.makeText(UserLogin.this, "对不起，你填写的邮箱地址有错误，请重新输入", Toast.LENGTH_SHORT).show(); 
				} else {
	
					progressDialog = ProgressDialog.show(UserLogin.this, "登录", "正在登录,请稍候！");
					UserLogin_Post(emailText_str, passwordText_str);
				}
			}else{
				Toast.makeText(UserLogin.this, "你还没有填写登录密码", Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	//邮箱登录验证
	public void UserLogin_Post(String emailText,String passwordText){
		
		
		final String eText_str = emailText;
		final String ePasswordText_str = passwordText;
		
		// Watchdog: after 3000 ms, if nettag is still not 1, it dismisses the dialog and sends the
		// timeout message, which opens the sorry dialog. An interrupted sleep closes the activity
		// instead.
		final Thread eThread = new Thread() {
			public void run() {
				// 超时检测
				try {
					Thread.sleep(3000);
					if(nettag!=1){
						progressDialog.dismiss();
						Message msg_listData = new Message();
						msg_listData.what = MESSAGETYPE_02;
						handler.sendMessage(msg_listData);
					}
				} catch (Exception e) {
					finish();
				}
            }
 
		};
		
		Runnable tr20110906 = new Runnable() {
			public void run() {
				// 执行任务  
				File f = null;
				try {
					eThread.start();
					// 上次（也许是别的帐号的）应答不能当作这次的结果
					new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_inf.xml").delete();
					//获取网络类型
					ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (NetType.goodNetMini(conn)) {
						// With a usable network reWriteXmlFile downloads the reply. Otherwise the
						// file is still absent after the delete, so the following cacheXmlFile
						// downloads it itself. Either way cacheXmlFile supplies the Uri. The
						// password is URL-encoded; the user name is appended as typed.
						reWriteXmlFile(
								"http://3g.movieapp.example/Android_CheckUserlogin.asp?UserName="
										+ eText_str + "&PassWord="
										+ URLEncoder.encode(ePasswordText_str),
								new File(
										Environment.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"),
								"user_inf.xml");
					}
	
					Uri xmlUri = cacheXmlFile(
							"http://3g.movieapp.example/Android_CheckUserlogin.asp?UserName="
									+ eText_str + "&PassWord="
									+ URLEncoder.encode(ePasswordText_str),
							new File(
									Environment.getExternalStorageDirectory()
											+ "/www.cinemavane.example/"),
							"user_inf.xml");
					//输出Uri
					f = new File(xmlUri.getPath());
	
				} catch (Exception e) {
					// A download error or a non-200 status closes the activity, and this worker
					// sends no reply message.
					finish();
					return;
				}
	
				String pathf = f.getAbsolutePath();
				File myfile = new File(pathf);
				// Only an existing file leads to a reply message; without one, myString and nettag
				// stay unchanged and the watchdog reports a timeout.
				if (myfile.exists()) {
					hasFile = 1;
					try {
						InputStream is = new FileInputStream(myfile);
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
						int current = 0;
	
						// Reads byte by byte into a growable buffer with initial capacity 50, then
						// decodes with the platform default charset.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
	
						myString = new String(baf.toByteArray());
	
					}catch (Exception e) {
						// A read failure stops the watchdog if it is still alive, otherwise closes
						// the activity. Execution then still sets nettag and sends the message,
						// with myString unchanged.
						if(eThread.isAlive()){
							eThread.stop();
						}else{
							finish();
						}
					}
					
					// nettag is set before the message is sent, so a watchdog waking after this
					// point stays silent.
					nettag = 1;
					Message msg_listData = new Message();
					msg_listData.what = MESSAGETYPE_01;
					handler.sendMessage(msg_listData);
				}
			}
		};
		Thread T20110906 = new Thread(tr20110906);
		T20110906.start();
	}

	//访问超时处理
	public void Thread_sorry(){
		// 邮箱登录没有 SinaProgressDialog，微博登录没有 progressDialog
		if (SinaProgressDialog != null) SinaProgressDialog.dismiss();
		if (progressDialog != null) progressDialog.dismiss();
    	
    	// Builds a modal alert holding the apology and support contact text. The close button's
    	// listener is empty because an alert dismisses itself when a button is pressed.
    	TextView txt = new TextView(this);//创建一个文本组件
    	txt.setTextSize(18);
    	txt.setPadding(20, 10, 20, 10);//设置内边距
    	txt.setText("对不起！你的网络好像不给力哦，请您稍候重试。" + "如有问题请咨询客服人员。" + "\n"+ "客服QQ：123456789"+"\n"+"电话：13000000000");
    	new AlertDialog.Builder(this).setTitle("访问超时！").setIcon(
    			android.R.drawable.ic_dialog_alert)
    			.setView(txt)
    			.setNegativeButton("关闭",
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,
    								int whichButton) {}
    					}).show();
	}
	
	//用户登录检测
	private Handler handler = new Handler() {
		// Created with the activity, so it runs on the main thread and may touch dialogs and start
		// activities. It is the only place replies are interpreted.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGETYPE_01:
					if (nettag == 1){
						progressDialog.dismiss();// 取消进度条
					}
					
					// 在这里处理登录后接收到的数据返回值
					String htmlcode = myString;
					// A null reply, or one without the closing tag, is treated like a timeout;
					// this also protects the substring in CheckUserlogin.
					if (htmlcode == null || htmlcode.indexOf("</tag>") == -1) {
						Thread_sorry();// 应答不完整
						break;
					}
	
					if(CheckUserlogin()){
						Toast.makeText(UserLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
						try {
							// After a successful login a second file is fetched only if it does
							// not exist yet. Failures are printed and ignored, so navigation still
							// happens.
							cacheXmlFile(
									"http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=txt",
									new File(
											Environment.getExternalStorageDirectory()
													+ "/www.cinemavane.example/"),
									"user_login_ok.tmp");
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// UserCenter receives the email as typed under useremail.
						Intent intent_menu = new Intent();
						// 调用参数传递给下一个activity	
						intent_menu.putExtra("useremail",emailText.getText().toString());	
						intent_menu.setClass(UserLogin.this, UserCenter.class);
						startActivity(intent_menu);
						finish();
					}else{
						Toast.makeText(UserLogin.this, "电子邮件或密码错误,请检查后重试", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case MESSAGETYPE_02:
					Thread_sorry();
					break;
				
				// Weibo login reply: success opens UserCenter with the Weibo screen name as
				// useremail, and any other result starts registration.
				case MESSAGETYPE_Sina:
					if (nettag == 1){
						SinaProgressDialog.dismiss();// 取消进度条
					}
					if (myString == null || myString.indexOf("</tag>") == -1) {
						Thread_sorry();// 应答不完整
						break;
					}
					
					if(CheckUserlogin()){
						try {
							cacheXmlFile(
									"http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=txt",
									new File(
											Environment.getExternalStorageDirectory()
													+ "/www.cinemavane.example/"),
									"user_login_ok.tmp");
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						Intent intent_menu = new Intent();
						// 调用参数传递给下一个activity	
						intent_menu.putExtra("useremail",weibo_screen_name);	
						intent_menu.setClass(UserLogin.this, UserCenter.class);
						startActivity(intent_menu);
						finish();
					}else{
						// Registration sends the uid as both the e and u parameters and the token
						// secret as p, along with screen name, location and avatar URL.
						SinaReg_Post(weibo_uid,user.getTokenSecret(),weibo_screen_name,weibo_location,weibo_profile_image_url,weibo_uid);
					}
					break;
					
				case MESSAGETYPE_SinaReg:
					//判断新浪微博注册
					if (nettagreg == 1){
						SinaProgressDialog.dismiss();// 取消进度条
					}
					if (myStringreg == null || myStringreg.indexOf("</Result>") == -1) {
						Thread_sorry();// 应答不完整
						break;
					}
					
					if(CheckUserReg()){
						Toast.makeText(UserLogin.this, weibo_screen_name+" 欢迎你注册成为电影风向标会员！", Toast.LENGTH_SHORT).show();
						SinaLogin_Post(weibo_uid,user.getToken(),user.getTokenSecret());
					}else{
						// 显示服务器返回的注册结果
						Toast.makeText(
								UserLogin.this, 
								myStringreg
								.substring(myStringreg
								         .indexOf("<Result>")+8, 
								           myStringreg
								              .indexOf("</Result>"))
								  , Toast.LENGTH_SHORT).show(); 
					}
					break;
			}
		}
	};
	
	// 从网络上获取xml文件
	public static Uri cacheXmlFile(String path, File saveDir, String filename)
			throws Exception {
		// Downloads only when saveDir/filename does not exist yet; an existing file is returned
		// with no network access, which is why callers delete it first. Uses GET with a 5-second
		// connect timeout, and any status other than 200 throws. The directory must already exist
		// for the output stream to open.
		File file = new File(saveDir, filename);
		if (!file.exists()) {// 判断文件是否存在
			// 若不存在，由网络获取xml文件并保存在filename目录
			FileOutputStream outStream = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inStream.close();
			} else {
				throw new Exception("文件下载失败！");
			}
		}
		return Uri.fromFile(file);// 若文件存在，则不网络获取，直接返回filename目录下的xml文件的Uri
	}
	// 从网络上重新获取xml文件
	public static Uri reWriteXmlFile(String path, File saveDir, String filename)
			throws Exception {
		// Like cacheXmlFile but always downloads, truncating any existing file. The output stream
		// opens before the request, so a non-200 reply leaves an empty file behind before the
		// exception.
		File file = new File(saveDir, filename);
			// 由网络获取xml文件并覆盖保存在filename目录
			FileOutputStream outStream = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inStream.close();
			} else {
				throw new Exception("文件下载失败！");
			}
		return Uri.fromFile(file);// 返回filename目录下的xml文件的Uri
	}

	
	//新浪微博授权回调
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// 换令牌、取用户信息都要联网，放在线程里，不卡住界面
		new Thread() { public void run() {

		// Token exchange; a null user skips the signed request and leads to the failure toast.
		user = auth.GetAccessToken(intent);

		List<BasicNameValuePair> Pair = new ArrayList<BasicNameValuePair>();
		// The consumer key goes as the source parameter of the signed credentials request.
		Pair.add( new BasicNameValuePair( "source", auth.consumerKey ));
		
		String url = "http://api.t.sina.com.cn/account/verify_credentials.json";
		HttpResponse response = user == null ? null : auth.SignRequest( user.getToken(), user.getTokenSecret(), url, Pair );// 换令牌或请求失败时为 null
		

		if( response != null && 200 == response.getStatusLine().getStatusCode()) {
			
			//获取新浪微博信息成功

			try {
				InputStream is = response.getEntity().getContent();
				Reader reader = new BufferedReader( new InputStreamReader( is ), 4000 );
				// Sizes the builder from Content-Length; an unknown length of -1 gives capacity 0,
				// and the builder grows as text arrives.
				StringBuilder buffer = new StringBuilder(( int )Math.max(0, response.getEntity().getContentLength()));

				try {
					char[] tmp = new char[1024];
					int l;
					while (( l = reader.read( tmp )) != -1 ) {
						buffer.append( tmp, 0, l );
					}
				}
				finally {
					// Closes the reader even when a read throws.
					reader.close();
				}

				//字符串显示用户信息
				String vString = buffer.toString();
		
				//用户json信息转换
				JSONObject u = new JSONObject( vString );

				if( null != u ) {
					// getString throws JSONException when a field is absent; that exception is
					// caught below and printed.
					weibo_name = u.getString("name");
					weibo_screen_name = u.getString("screen_name");
					weibo_uid = u.getString("id");
					weibo_location = u.getString("location");
					weibo_profile_image_url = u.getString("profile_image_url");
				}

			}
			catch( IllegalStateException e ) {
				e.printStackTrace();
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
			catch( JSONException e ) {
				e.printStackTrace();
			}
			// Continues into the server login on this background thread; SinaLogin_Post starts its
			// own worker and watchdog threads.
			InsunCheckUid(weibo_uid);
		}else{
			// Posted through the handler because this code runs off the main thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText( UserLogin.this, "绑定失败", Toast.LENGTH_SHORT).show(); 
				}
			});
		}
		}}.start();
	}

	
	//执行登录查询uid
	public void InsunCheckUid(String Uid){
		// Pairs the uid with the current token pair from user and starts the Weibo login request.
		SinaLogin_Post(Uid,user.getToken(),user.getTokenSecret());
		
	}
	
	
	
	
	
	//执行登录查询uid
	public void SinaLogin_Post(String Uid,String Token,String TokenSecret){
		
		final String uidText_str = Uid;
		final String tokenText_str = Token;		
		final String tokenSecretText_str = TokenSecret;
		
		// Same watchdog as the email login, but it dismisses SinaProgressDialog; it reads the
		// nettag flag that the email login also uses.
		final Thread eThread = new Thread() {
			public void run() {
				// 超时检测
				try {
					Thread.sleep(3000);
					if(nettag!=1){
						SinaProgressDialog.dismiss();
						Message msg_listData = new Message();
						msg_listData.what = MESSAGETYPE_02;
						handler.sendMessage(msg_listData);
					}
				} catch (Exception e) {
					finish();
				}
            }
               
		};
		
		Runnable tr20111205 = new Runnable() {
			public void run() {
				// 执行任务  
				File f = null;
				try {
					eThread.start();
					// 上次（也许是别的帐号的）应答不能当作这次的结果
					new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_inf.xml").delete();
					//获取网络类型
					ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (NetType.goodNetMini(conn)) {
						// Same refresh-then-cache pair as the email login, keyed by uid, token and
						// secret appended without encoding. The reply goes to user_inf.xml and
						// myString and is reported as MESSAGETYPE_Sina.
						reWriteXmlFile(
								"http://3g.movieapp.example/Android_CheckUserlogin.asp?Uid="
										+ uidText_str + "&Token="
										+ tokenText_str + "&TokenSecret="
										+ tokenSecretText_str,
								new File(
										Environment.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"),
								"user_inf.xml");
					}
	
					Uri xmlUri = cacheXmlFile(
							"http://3g.movieapp.example/Android_CheckUserlogin.asp?Uid="
									+ uidText_str + "&Token="
									+ tokenText_str + "&TokenSecret="
									+ tokenSecretText_str,
							new File(
									Environment.getExternalStorageDirectory()
											+ "/www.cinemavane.example/"),
							"user_inf.xml");

					//输出Uri
					f = new File(xmlUri.getPath());
	
				} catch (Exception e) {
					finish();
					return;
				}
	
				String pathf = f.getAbsolutePath();
				File myfile = new File(pathf);
				if (myfile.exists()) {
					hasFile = 1;
					try {
						InputStream is = new FileInputStream(myfile);
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
						int current = 0;
	
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
	
						myString = new String(baf.toByteArray());
	
					}catch (Exception e) {
						if(eThread.isAlive()){
							eThread.stop();
						}else{
							finish();
						}
					}
					
					nettag = 1;
					Message msg_listData = new Message();
					msg_listData.what = MESSAGETYPE_Sina;
					handler.sendMessage(msg_listData);
				}
			}
		};
		Thread T20111205 = new Thread(tr20111205);
		T20111205.start();
	}
	
	
	
	//新浪微博注册时执行程序
	public void SinaReg_Post(final String emailText_str,final String passwordText_str,final String nicheng_str,final String location_str,final String image_url_str,final String uc_str){
		
		// The registration watchdog tracks nettagreg instead of nettag.
		final Thread eThread = new Thread() {
			public void run() {
				// 超时检测
				try {
					Thread.sleep(3000);
					if(nettagreg!=1){
						SinaProgressDialog.dismiss();
						Message msg_listData = new Message();
						msg_listData.what = MESSAGETYPE_02;
						handler.sendMessage(msg_listData);
					}
				} catch (Exception e) {
					finish();
				}
            }

		};
		
		Runnable tr2011120502 = new Runnable() {
			public void run() {
				// 执行任务  
				File f = null;
				try {
					eThread.start();
					
					// 上次的注册应答不能当作这次的结果
					new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_reg.xml").delete();
					//获取网络类型
					ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (NetType.goodNetMini(conn)) {
						// Only the nickname and location are URL-encoded; the other values are
						// appended as given. The reply lands in user_reg.xml and myStringreg.
						reWriteXmlFile(
								"http://3g.movieapp.example/addUsers.asp?e="+emailText_str+"&p="+passwordText_str+"&a="+URLEncoder.encode(nicheng_str)+"&l="+URLEncoder.encode(location_str)+"&i="+image_url_str+"&u="+uc_str,
								new File(
										Environment.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"),
								"user_reg.xml");
					}
	
					// 这里设置xml网址和缓存目录名字 
					Uri xmlUri = cacheXmlFile("http://3g.movieapp.example/addUsers.asp?e="+emailText_str+"&p="+passwordText_str+"&a="+URLEncoder.encode(nicheng_str)+"&l="+URLEncoder.encode(location_str)+"&i="+image_url_str+"&u="+uc_str, new File(
	                        Environment.getExternalStorageDirectory() + "/www.cinemavane.example/"), "user_reg.xml");
					//获得sdkcard中文件路径 
					f = new File(xmlUri.getPath());
	
				} catch (Exception e) {
					finish();
					return;
				}
	
				String pathf = f.getAbsolutePath();
				File myfile = new File(pathf);
				if (myfile.exists()) {
					hasFilereg = 1;
					try {
						InputStream is = new FileInputStream(myfile);
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
						int current = 0;
	
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
	
						myStringreg = new String(baf.toByteArray());
					}catch (Exception e) {
						if(eThread.isAlive()){
							eThread.stop();
						}else{
							finish();
						}
					}
					
					// Reported as MESSAGETYPE_SinaReg, which the handler checks with CheckUserReg.
					nettagreg = 1;
					Message msg_listData = new Message();
					msg_listData.what = MESSAGETYPE_SinaReg;
					handler.sendMessage(msg_listData);
				}
			}
		};
		Thread T2011120502 = new Thread(tr2011120502);
		T2011120502.start();	
	}
	
	/**
	 * Click handler for the Weibo button that only shows an upgrade notice; it starts no login.
	 */
	class sinaLogin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Toast.makeText(UserLogin.this, "对不起，新浪微博接口升级中", Toast.LENGTH_SHORT).show(); 
		}
	}
}
