/*
 * Shows a box office ranking of ten rows, read from ph_loc.xml in the site folder. A background
 * thread loads the file, downloading it first only if it is missing and a network is up. It checks
 * the text for the piaofang marker and posts either the text or a failure to handler on the main
 * thread. showPiaofang then fills the title, the unit and three text views per row through plain
 * tag lookups in tag, not an XML parser. The tab bar works as on the hub screen, with this tab
 * shown as selected.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The 票房 tab: the box office top 10 from the ranking start-up saves as ph_loc.xml in the site
 * folder (fetched here when it is missing and the network is up).
 */
public class Piaofang extends Activity {
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;

	/**
	 * Index i of NO, TI and MO holds the three view ids of row i+1, filled from the tags no, ti
	 * and mo with suffix i+1. All three arrays must keep ten entries for the showPiaofang loop.
	 */
	private static final int[] NO = { R.id.pfdate_no1, R.id.pfdate_no2, R.id.pfdate_no3, R.id.pfdate_no4,
			R.id.pfdate_no5, R.id.pfdate_no6, R.id.pfdate_no7, R.id.pfdate_no8, R.id.pfdate_no9, R.id.pfdate_no10 };
	private static final int[] TI = { R.id.pfdate_ti1, R.id.pfdate_ti2, R.id.pfdate_ti3, R.id.pfdate_ti4,
			R.id.pfdate_ti5, R.id.pfdate_ti6, R.id.pfdate_ti7, R.id.pfdate_ti8, R.id.pfdate_ti9, R.id.pfdate_ti10 };
	private static final int[] MO = { R.id.pfdate_mo1, R.id.pfdate_mo2, R.id.pfdate_mo3, R.id.pfdate_mo4,
			R.id.pfdate_mo5, R.id.pfdate_mo6, R.id.pfdate_mo7, R.id.pfdate_mo8, R.id.pfdate_mo9, R.id.pfdate_mo10 };

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				showPiaofang((String) msg.obj);
				break;
			case MESSAGETYPE_02:
				((TextView) findViewById(R.id.pfdate_maintitle)).setText("暂无票房数据");
				Toast.makeText(Piaofang.this, "对不起，找不到票房数据，请开启3G数据网络或WIFI网络后重试。", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered so that the application's exit can finish this tab too.
		InsunApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaofang);

		Button button_pf = (Button) findViewById(R.id.button_piaofang);
		button_pf.setOnTouchListener(new TouchListenerTopMenuButtonAct());
		button_pf.setTextColor(Color.rgb(255, 255, 255));
		button_pf.setBackgroundResource(R.drawable.bg_button01_down);
		button_pf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(Piaofang.this, "对不起，你正处在当前页上！", Toast.LENGTH_SHORT).show();
			}
		});
		int[] tabs = { R.id.button_dianying, R.id.button_cehua, R.id.button_jiemu, R.id.button_yingxun };
		for (int i = 0; i < tabs.length; i++) {
			Button tab = (Button) findViewById(tabs[i]);
			tab.setOnTouchListener(new TouchListenerTopMenuButton());
			tab.setOnClickListener(new MenuTopButtonListener());
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/");
					File file = new File(dir, "ph_loc.xml");
					// An existing file is used as it is and not refreshed here. If the file is
					// missing and there is no network, the FileInputStream below throws and the
					// failure message is sent.
					if (!file.exists() && NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
						MenuSel.reWriteXmlFile("http://www.cinemavane.example/ph.xml", dir, "ph_loc.xml");
					}
					InputStream is = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					is.close();
					String ph = new String(bos.toByteArray(), "UTF-8");
					// A file without the piaofang marker counts as no data, even if it was read
					// successfully.
					if (ph.indexOf("<piaofang>") == -1) {
						throw new Exception("票房数据有误");
					}
					msg.what = MESSAGETYPE_01;
					msg.obj = ph;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MESSAGETYPE_02;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showPiaofang(String ph) {
		((TextView) findViewById(R.id.pfdate_maintitle)).setText(tag(ph, "maintitle"));
		((TextView) findViewById(R.id.pfdate_danwei)).setText(tag(ph, "danwei"));
		// A missing tag gives empty text, so a ranking with fewer than ten entries leaves the
		// remaining rows blank.
		for (int i = 0; i < 10; i++) {
			((TextView) findViewById(NO[i])).setText(tag(ph, "no" + (i + 1)));
			((TextView) findViewById(TI[i])).setText(tag(ph, "ti" + (i + 1)));
			((TextView) findViewById(MO[i])).setText(tag(ph, "mo" + (i + 1)));
		}
	}

	/** The text of <name>…</name>, "" when the tag is missing. */
	private static String tag(String s, String name) {
		int start = s.indexOf("<" + name + ">");
		int end = s.indexOf("</" + name + ">");
		// Empty text results when the opening tag is missing, or when the closing tag is absent or
		// comes before the opening one.
		if (start == -1 || end < start) {
			return "";
		}
		// Skips the opening tag, which is its name plus two angle brackets: for <no1> 1 </no1>,
		// start is 0, the text begins at 5 and end is 8, so the trimmed result is 1.
		return s.substring(start + name.length() + 2, end).trim();
	}

	class MenuTopButtonListener implements View.OnClickListener {
		public void onClick(View target) {
			Intent intent_menu = new Intent();
			switch (target.getId()) {
			// Going back to the hub reuses its existing instance, as the cinema list tab does; the
			// video tabs open a new VideoCenter.
			case R.id.button_dianying:
				intent_menu.setClass(Piaofang.this, InsunAndroidActivity.class);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case R.id.button_cehua:
				intent_menu.putExtra("urlpath", "http://3g.moviefeed.example/videoxml.asp");
				intent_menu.putExtra("titleforvideo", "视频中心（最新预告片）");
				intent_menu.setClass(Piaofang.this, VideoCenter.class);
				break;
			case R.id.button_jiemu:
				intent_menu.putExtra("urlpath", "http://3g.moviefeed.example/videoxml.asp?tid=20117221118370");
				intent_menu.putExtra("titleforvideo", "原创节目（电影风向标）");
				intent_menu.setClass(Piaofang.this, VideoCenter.class);
				break;
			case R.id.button_yingxun:
				intent_menu.setClass(Piaofang.this, YingYuanList.class);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			default:
				return;
			}
			startActivity(intent_menu);
		}
	}

	class TouchListenerTopMenuButton implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button01_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button01_up);
			}
			// Returning false lets the click listener still receive the tap.
			return false;
		}
	}

	/** For the current tab: on release it keeps the selected look. */
	class TouchListenerTopMenuButtonAct implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button01_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button01_down);
			}
			return false;
		}
	}
}
