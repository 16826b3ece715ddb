/*
 * Sends the trimmed feedback text on a background thread, with the logged-in user's name when
 * there is one, and reports the outcome through handler on the main thread. On success the
 * server's answer text is shown and the screen closes. On failure the send button is enabled again
 * so the user can retry.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * Sends the user's feedback (with the logged-in user, if any) to the backend, shows its answer
 * and closes.
 */
public class FeedBack extends Activity {
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;

	private EditText mEditText;
	private Button mButton;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				Toast.makeText(FeedBack.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				finish();
				break;
			case MESSAGETYPE_02:
				Toast.makeText(FeedBack.this, "对不起，反馈发送失败，请检查网络后重试。", Toast.LENGTH_LONG).show();
				mButton.setEnabled(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mEditText = (EditText) findViewById(R.id.myEditText);
		mButton = (Button) findViewById(R.id.myButton);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String text = mEditText.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(FeedBack.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The button stays disabled while the request is in flight, so one tap sends one
				// feedback; only the failure path enables it again.
				mButton.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							String user = "";
							String[] userinf = MenuSel.getUserinf();
							// An anonymous send uses an empty user name.
							if (MenuSel.isUserLogin() && userinf != null) {
								user = userinf[0];
							}
							String answer = NetworkTool.getContent("http://3g.movieapp.example/feedback.asp?u="
									+ URLEncoder.encode(user, "UTF-8") + "&t=" + URLEncoder.encode(text, "UTF-8"));
							msg.what = MESSAGETYPE_01;
							// Takes the text between the Result tags: for the answer
							// <Result>OK</Result>, start is 0+8 and end is 10, giving OK. If the
							// closing tag is missing, substring throws and the failure branch
							// runs.
							msg.obj = answer.substring(answer.indexOf("<Result>") + 8, answer.indexOf("</Result>"));
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = MESSAGETYPE_02;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
}
