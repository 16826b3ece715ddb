/*
 * Registration screen: checks the typed email, password pair and nickname, then sends them as
 * query parameters of an HTTP GET on a worker thread and saves the reply as an XML file on
 * external storage. A second watchdog thread sleeps three seconds and, if the worker has not yet
 * set nettag to 1, posts a timeout message. The worker reads the saved file into myString, sets
 * nettag and posts a completion message to the handler. The handler takes the text between the
 * Result tags and either opens the login screen with the email or shows that text. nettag,
 * myString and progressDialog are shared across these threads.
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
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class UserReg extends Activity {
	/**
	 * MESSAGETYPE_01 means the worker finished reading the reply; MESSAGETYPE_02 means the
	 * watchdog's three seconds passed first.
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;

	private ProgressDialog progressDialog = null;

	private AutoCompleteTextView emailText;
	private EditText passwordText;
	private EditText passwordText_re;
	private EditText nicheng;
	private TextView registerButton;

	/**
	 * Set to 1 by the worker after reading the reply file; the watchdog checks it to decide
	 * whether to report a timeout.
	 */
	public int nettag = 0;

	/**
	 * Raw reply body written by the worker thread and parsed on the main thread by the handler and
	 * CheckUserReg.
	 */
	private String myString = null;

	private int hasFile = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreg);
		emailText = (AutoCompleteTextView) findViewById(R.id.emailText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		passwordText_re = (EditText) findViewById(R.id.passwordText_re);
		nicheng = (EditText) findViewById(R.id.nicheng);
		registerButton = (TextView) findViewById(R.id.registerButton);
		// Reg runs all field checks before any network request starts.
		registerButton.setOnClickListener(new Reg());
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and its messages run there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				// The worker sets nettag to 1 before posting this message, so the progress dialog
				// is dismissed on this path.
				if (nettag == 1)
					progressDialog.dismiss();

				String DataString = myString;
				// A reply without the closing Result tag is treated like a timeout; this also
				// keeps the substring calls below from getting index -1.
				if (DataString == null || DataString.indexOf("</Result>") == -1) {
					Thread_sorry();// 应答不完整（传输中断、错误页）
					break;
				}

				// The success toast includes the nickname; the login screen receives the email
				// under "regname" so it can be prefilled.
				if (CheckUserReg()) {
					Toast.makeText(
							UserReg.this,
							"\u3010" + nicheng.getText().toString()
									+ "\u3011\u6b22\u8fce\u4f60\u6ce8\u518c\u6210\u4e3a\u7535\u5f71\u98ce\u5411\u6807\u4f1a\u5458\uff01\n\u6ce8\u518c\u6210\u529f\uff0c\u8bf7\u767b\u5f55",
							Toast.LENGTH_SHORT).show();

					Intent intent_menu = new Intent();
					intent_menu.putExtra("regname", emailText.getText().toString());
					intent_menu.setClass(UserReg.this, UserLogin.class);
					startActivity(intent_menu);
					finish();
				} else {
					// The 8 skips the length of "<Result>": for "<Result>abc</Result>" the start
					// is 0+8=8 and the end 11, giving "abc".
					Toast.makeText(
							UserReg.this,
							DataString
									.substring(
											DataString.indexOf("<Result>") + 8,
											DataString.indexOf("</Result>")),
							Toast.LENGTH_SHORT).show();

				}
				break;
			case MESSAGETYPE_02:
				Thread_sorry();
				break;
			}
		}
	};

	public boolean CheckPassword() {

		// Accepts 6 to 16 characters inclusive with an identical retype; the empty check is
		// already implied by the minimum length. A 17-character password fails even if both fields
		// match.
		if (passwordText.getText().toString().length() <= 16
				&& passwordText.getText().toString().length() >= 6
				&& !passwordText.getText().toString().equals("")
				&& passwordText.getText().toString().equals(passwordText_re.getText().toString()))
			return true;
		else
			return false;
	}

	public boolean CheckAnounname() {
		if (nicheng.getText().toString().equals(""))
			return false;
		else 
			return true;
	}

	public static boolean validateEmail(String email) {
		int pos = email.indexOf("@");
		if (pos == -1 || pos == 0 || pos == email.length() - 1) {
			return false;
		}
		// The -1 limit keeps trailing empty strings, so "a@b@" splits into three parts and is
		// rejected.
		if (email.split("@", -1).length != 2) {
			return false;
		}
		String username = email.split("@")[0];
		for (int i = 0; i < username.length(); i++) {
			char c = username.charAt(i);
			if (!Character.isLetter(c) && ".-_".indexOf(c) == -1) {
				if (!Character.isDigit(c)) {
					return false;
				}
			}
		}
		// The domain needs a dot that is neither its first nor last character.
		pos = email.split("@")[1].indexOf(".");
		if (pos == -1 || pos == 0 || pos == email.split("@")[1].length() - 1) {
			return false;
		}
		// With -1 kept, "b..com" yields an empty middle segment, rejected below; each segment must
		// be letters or digits only.
		String[] atSeg = email.split("@")[1].split("\\.", -1);
		for (int i = 0; i < atSeg.length; i++) {
			String seg = atSeg[i];
			if (seg.length() == 0) {
				return false;
			}
			for (int j = 0; j < seg.length(); j++) {
				char c = seg.charAt(j);
				if (!Character.isLetter(c)) {
					if (!Character.isDigit(c)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean CheckUserReg() {

		String DataString = myString;
		// Only an exact match with the server's success phrase counts as registered; any other
		// Result text is shown to the user as an error.
		if (DataString.substring(DataString.indexOf("<Result>") + 8, DataString.indexOf("</Result>")).equals("通过Android客户端注册成功"))
			return true;
		else
			return false;
	}

	/** 点击登录 */
	public void user_login_txt(View v) {
		// Opens the login screen with an empty "regname" and closes this screen; the View
		// parameter lets it serve as a click handler.
		Intent intent_menu = new Intent();
		intent_menu.putExtra("regname", "");
		intent_menu.setClass(UserReg.this, UserLogin.class);
		startActivity(intent_menu);
		finish();
	}

	class Reg implements OnClickListener {

		public void onClick(View view) {

			// Checks run in order email, password, nickname, and only the first failing one
			// produces a toast.
			if (validateEmail(emailText.getText().toString())) {

				if (CheckPassword()) {

					if (CheckAnounname()) {

						String emailText_str = emailText.getText().toString();
						String passwordText_str = passwordText.getText().toString();
						String nichengText_str = nicheng.getText().toString();

						// Stays open until the handler, the watchdog or Thread_sorry dismisses it.
						progressDialog = ProgressDialog.show(UserReg.this, "注册",
								"正在注册,请稍候！");

						UserReg_Post(emailText_str, passwordText_str, nichengText_str);

					} else {
						Toast.makeText(UserReg.this,
								"你还没有为自己起名字呢",
								Toast.LENGTH_SHORT)
								.show();

					}

				} else {
					if (passwordText.getText().toString().equals("")) {
						Toast.makeText(UserReg.this,
								"你还没有设置登录密码", Toast.LENGTH_SHORT)
								.show();
					} else {
						// When CheckPassword failed but the length is within 6 to 16, the two
						// entries must differ.
						if (passwordText.getText().toString().length() <= 16
								&& passwordText.getText().toString().length() >= 6) {
							Toast.makeText(UserReg.this,
									"两次输入的密码不同，请重新输入",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserReg.this,
									"你填写的密码有错误(小于6位？超过16位？)，请重新输入",
									Toast.LENGTH_SHORT).show();
						}
					}

				}

			} else {
				if (emailText.getText().toString().equals("")) {
					Toast.makeText(UserReg.this, "你还没有填写你的邮箱地址",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserReg.this,
							"对不起，你填写的邮箱地址有错误，请重新输入", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	public void UserReg_Post(final String emailText_str,
			final String passwordText_str, final String nicheng_str) {
/******************************************************get user_reg information*****************************************************************************************************/
	final Thread eThread = new Thread(){
             // Watchdog: after 3000 ms, if no reply has been read, dismisses the dialog from this
             // thread and posts a timeout message; an exception while sleeping closes the
             // activity.
             public void run(){
                   try {
                         Thread.sleep(3000);
                         if(nettag != 1){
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
		File f = null;
		try {
		// Started first so the three seconds cover the delete, the download and the file read.
		eThread.start();
		// 上次的注册应答不能当作这次的结果
		new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_reg.xml").delete();

		ConnectivityManager cwjManager = (ConnectivityManager)UserReg.this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if(NetType.goodNetMini(cwjManager)){//get net type 
		 reWriteXmlFile("http://3g.app.example/addUsers.asp?e="+URLEncoder.encode(emailText_str)+"&p="+URLEncoder.encode(passwordText_str)+"&a="+URLEncoder.encode(nicheng_str),new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"),"user_reg.xml");//good net; else cacheXmlFile below fetches it (the old file is gone)
		}
         
		// On a good network the file was just rewritten, so this call only returns its URI;
		// otherwise the file is missing and this call downloads it.
		Uri myFileUri=cacheXmlFile("http://3g.app.example/addUsers.asp?e="+URLEncoder.encode(emailText_str)+"&p="+URLEncoder.encode(passwordText_str)+"&a="+URLEncoder.encode(nicheng_str),new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"),"user_reg.xml"); 

		f = new File(myFileUri.getPath());

      } catch (Exception e) {
    	  // Any failure while downloading closes the screen without posting a message to the
    	  // handler.
    	  finish();
    	  return;
      }
      String pathf = f.getAbsolutePath();

      File myfile = new File(pathf);
		// hasFile records that a reply file was found; the file is then read one byte at a time
		// into a growable buffer.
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
                         // The bytes are decoded with the platform default charset.
                         myString = new String(baf.toByteArray());
                 } catch (Exception e) { 
                	  // After a read failure, control still reaches the lines below, so nettag is
                	  // set and a completion message is posted; if myString is still null, the
                	  // handler shows the timeout dialog.
                	  if(eThread.isAlive()){
                     	 eThread.stop();
                        }else{
                     	   finish();
                        }
                 }

	// Set before posting, so by the time the handler runs the watchdog no longer reports a
	// timeout.
	nettag = 1;

  	Message msg_listData = new Message();
  	msg_listData.what = MESSAGETYPE_01;
  	handler.sendMessage(msg_listData);

				}

			}
		};

	// 添加上面对象，
		Thread T20110906 = new Thread(tr20110906);
		T20110906.start();
		
		
/******************************************************get user_reg information*****************************************************************************************************/
	}

	/**
	 * Dismisses the progress dialog and shows an alert with a fixed message; the close button only
	 * closes the alert.
	 */
	public void Thread_sorry(){
		progressDialog.dismiss();
		   TextView txt = new TextView(this);
		   txt.setTextSize(18);
		   txt.setPadding(20, 10, 20, 10);
		   txt.setText ("对不起！你的网络好像不给力哦，请您稍候重试。如有问题请咨询客服人员。\n客服QQ：100000000\n电话：10000000000");
		   
		   new AlertDialog.Builder(this) 
	         .setTitle ("访问超时！")  
	         .setIcon (android.R.drawable.ic_dialog_alert)
	         .setView (txt)  
	         .setNegativeButton ("关闭" , new DialogInterface.OnClickListener() {  
	
	             @Override  
	             public void onClick (DialogInterface dialog, int which) {  
	                 
	             }  
	         })  
	         .show ();
	}

    /**
     * Downloads the URL into dir/fileName only when that file does not already exist, otherwise
     * returns the existing file's URI. Uses a 5-second connect timeout and throws on any status
     * other than 200.
     */
    public static Uri cacheXmlFile(String path, File dir, String fileName) throws Exception {
    	  File file = new File(dir, fileName);

    	  if (!file.exists()) {
    	   OutputStream outStream = new FileOutputStream(file);

    	   URL url = new URL(path);
    	   HttpURLConnection con = (HttpURLConnection) url.openConnection();
    	   con.setConnectTimeout(5 * 1000);
    	   con.setRequestMethod("GET");

    	   if (con.getResponseCode() == 200) {
    	    InputStream inSream = con.getInputStream();
    	    byte[] buffer = new byte[1024];
    	    int len = 0;
    	    // Copies the body in chunks of up to 1024 bytes until read returns -1.
    	    while ((len = inSream.read(buffer)) != -1) {
    	     outStream.write(buffer, 0, len);
    	    }

    	    outStream.close();
    	    inSream.close();
    	   } else {
    	    throw new Exception("文件下载失败！");
    	   }
    	  }

    	  return Uri.fromFile(file);
    	 }

    /**
     * Same download as cacheXmlFile but always truncates and rewrites the file, so the returned
     * URI points to fresh content.
     */
    public static Uri reWriteXmlFile(String path, File dir, String fileName) throws Exception {
    	  File file = new File(dir, fileName);

    	   OutputStream outStream = new FileOutputStream(file);

    	   URL url = new URL(path);
    	   HttpURLConnection con = (HttpURLConnection) url.openConnection();
    	   con.setConnectTimeout(5 * 1000);
    	   con.setRequestMethod("GET");

    	   if (con.getResponseCode() == 200) {
    	    InputStream inSream = con.getInputStream();
    	    byte[] buffer = new byte[1024];
    	    int len = 0;
    	    while ((len = inSream.read(buffer)) != -1) {
    	     outStream.write(buffer, 0, len);
    	    }

    	    outStream.close();
    	    inSream.close();
    	   } else {
    	    throw new Exception("文件下载失败！");
    	   }

    	  return Uri.fromFile(file);
    	 }

}
