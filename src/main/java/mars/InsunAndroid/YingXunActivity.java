/*
 * Builds a cinema-listing screen: a header showing the current date, a four-button top bar that
 * switches between sibling screens, and a grid of cinema buttons that each open Yingyuan with a
 * cinema ID. Touch listeners only swap button backgrounds and return false, so every tap still
 * reaches the click listener registered on the same button. The options menu offers exit, about,
 * search and feedback. All state lives in views; the inner listener classes are stateless and
 * reach the activity through YingXunActivity.this.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YingXunActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingxun);
		// The pattern uses the default locale for month and weekday names, so the header text
		// follows the device language while the literal characters stay fixed.
		SimpleDateFormat format = new SimpleDateFormat("MMM月d日（EEE） HH:mm");
		String time = format.format(new Date());
		TextView mytxtdate = (TextView) findViewById(R.id.mytxtdate);
		mytxtdate.setText(time);
		
		Button button_dy = (Button) findViewById(R.id.button_dianying);
		button_dy.setOnTouchListener(new TouchListenerTopMenuButton());
		Button button_ch = (Button) findViewById(R.id.button_cehua);
		button_ch.setOnTouchListener(new TouchListenerTopMenuButton());
		Button button_pf = (Button) findViewById(R.id.button_piaofang);
		button_pf.setOnTouchListener(new TouchListenerTopMenuButton());
		Button button_yx = (Button) findViewById(R.id.button_yingxun);
		// This button marks the current screen: it gets only a touch listener that leaves it in
		// its "down" background, and no click listener, so tapping it navigates nowhere.
		button_yx.setOnTouchListener(new TouchListenerTopMenuButtonAct());
		// Only the three other top buttons navigate; MenuTopButtonListener's switch must keep a
		// case for each id registered here.
		button_pf.setOnClickListener(new MenuTopButtonListener());
		button_ch.setOnClickListener(new MenuTopButtonListener());
		button_dy.setOnClickListener(new MenuTopButtonListener());
		
		Button buttonYingyuan01 = (Button) findViewById(R.id.buttonYingyuan01);
		buttonYingyuan01.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan02 = (Button) findViewById(R.id.buttonYingyuan02);
		buttonYingyuan02.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan03 = (Button) findViewById(R.id.buttonYingyuan03);
		buttonYingyuan03.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan04 = (Button) findViewById(R.id.buttonYingyuan04);
		buttonYingyuan04.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan05 = (Button) findViewById(R.id.buttonYingyuan05);
		buttonYingyuan05.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan06 = (Button) findViewById(R.id.buttonYingyuan06);
		buttonYingyuan06.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan07 = (Button) findViewById(R.id.buttonYingyuan07);
		buttonYingyuan07.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan08 = (Button) findViewById(R.id.buttonYingyuan08);
		buttonYingyuan08.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan09 = (Button) findViewById(R.id.buttonYingyuan09);
		buttonYingyuan09.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan10 = (Button) findViewById(R.id.buttonYingyuan10);
		buttonYingyuan10.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan11 = (Button) findViewById(R.id.buttonYingyuan11);
		buttonYingyuan11.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan12 = (Button) findViewById(R.id.buttonYingyuan12);
		buttonYingyuan12.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan13 = (Button) findViewById(R.id.buttonYingyuan13);
		buttonYingyuan13.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan14 = (Button) findViewById(R.id.buttonYingyuan14);
		buttonYingyuan14.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan15 = (Button) findViewById(R.id.buttonYingyuan15);
		buttonYingyuan15.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan16 = (Button) findViewById(R.id.buttonYingyuan16);
		buttonYingyuan16.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan17 = (Button) findViewById(R.id.buttonYingyuan17);
		buttonYingyuan17.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan18 = (Button) findViewById(R.id.buttonYingyuan18);
		buttonYingyuan18.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan19 = (Button) findViewById(R.id.buttonYingyuan19);
		buttonYingyuan19.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan51 = (Button) findViewById(R.id.buttonYingyuan51);
		buttonYingyuan51.setOnTouchListener(new TouchListenerBottomButton());
		Button buttonYingyuan52 = (Button) findViewById(R.id.buttonYingyuan52);
		buttonYingyuan52.setOnTouchListener(new TouchListenerBottomButton());
		
		// Each of these 21 ids needs a matching case in MyButtonListener, otherwise the tap opens
		// the cinema with the fallback ID "46".
		buttonYingyuan01.setOnClickListener(new MyButtonListener());
		buttonYingyuan02.setOnClickListener(new MyButtonListener());
		buttonYingyuan03.setOnClickListener(new MyButtonListener());
		buttonYingyuan04.setOnClickListener(new MyButtonListener());
		buttonYingyuan05.setOnClickListener(new MyButtonListener());
		buttonYingyuan06.setOnClickListener(new MyButtonListener());
		buttonYingyuan07.setOnClickListener(new MyButtonListener());
		buttonYingyuan08.setOnClickListener(new MyButtonListener());
		buttonYingyuan09.setOnClickListener(new MyButtonListener());
		buttonYingyuan10.setOnClickListener(new MyButtonListener());
		buttonYingyuan11.setOnClickListener(new MyButtonListener());
		buttonYingyuan12.setOnClickListener(new MyButtonListener());
		buttonYingyuan13.setOnClickListener(new MyButtonListener());
		buttonYingyuan14.setOnClickListener(new MyButtonListener());
		buttonYingyuan15.setOnClickListener(new MyButtonListener());
		buttonYingyuan16.setOnClickListener(new MyButtonListener());
		buttonYingyuan17.setOnClickListener(new MyButtonListener());
		buttonYingyuan18.setOnClickListener(new MyButtonListener());
		buttonYingyuan19.setOnClickListener(new MyButtonListener());
		buttonYingyuan51.setOnClickListener(new MyButtonListener());
		buttonYingyuan52.setOnClickListener(new MyButtonListener());
		
	}
	
	/**
	 * Public with a single View parameter, the signature the android:onClick layout attribute
	 * requires; nothing in this class calls it, and it only shows a short toast.
	 */
	public void onMyButtonClickAct(View view) {
		Toast.makeText(this, "对不起，你正处在当前页上！",
                Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The third argument is the sort order, so the menu displays search (0), about (1),
		// feedback (2), exit (3), independent of the order of these calls.
		menu.add(0, 1, 3, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel); 
		menu.add(0, 2, 1, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 3, 0, this.getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 4, 2, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 1 to 4 match those given in onCreateOptionsMenu; changing one there requires
		// changing it here.
		if (item.getItemId() == 1) {
			finish();
		} else if (item.getItemId() == 2) {
			this.ItemSelected_aboutus();
		} else if (item.getItemId() == 3) {
			this.onSearchRequested();
		} else if (item.getItemId() == 4) {
			this.ItemSelected_feedBack();
			// Only the feedback branch reports the item as handled itself; the other branches fall
			// through to the superclass result after acting.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens FeedBack as an ordinary new activity on top of this one, with no extras.
	 */
	public void ItemSelected_feedBack() {
		Intent intent_menu = new Intent();
		intent_menu.setClass(YingXunActivity.this, FeedBack.class);
		startActivity(intent_menu);
	}

	/**
	 * Shows the about text in a TextView set as the dialog's custom view so the padding and 16sp
	 * size apply; the dialog has no buttons and is dismissed by back or by touching outside.
	 */
	public void ItemSelected_aboutus() {
        TextView txt = new TextView(this);
        txt.setTextSize(16);
        txt.setPadding(20, 10, 20, 10);
        txt.setText("电影风向标 www.moviesite.example\n心有多宽 路有多远\n版本号：1.0.0.1\n客服QQ：10000000\n示例文化传媒公司 版权所有\nCopyright 2011\nAll Rights Reserved");

        new AlertDialog.Builder(this)
        .setTitle("关于")
        .setIcon(R.drawable.icon_s)
        .setView(txt)
        .show();

	}
	
	/**
	 * Maps a top-bar button id to its target screen; only the video-centre target gets extras, the
	 * feed address under "urlpath" and a title under "titleforvideo".
	 */
	class MenuTopButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View target) {
			Intent intent_menu = new Intent();

			// The switch has no default: an id outside these three cases would leave the intent
			// without a target class.
			switch (target.getId()) { 
			case R.id.button_dianying:
				intent_menu.setClass(YingXunActivity.this, InsunAndroidActivity.class);
				break;
			case R.id.button_cehua:
				intent_menu
						.setClass(YingXunActivity.this, VideoCenter.class);
				intent_menu.putExtra("urlpath",
						"http://3g.moviesite.example/videoxml.asp");
				intent_menu.putExtra("titleforvideo", "视频中心（最新预告片）");
				break;
			case R.id.button_piaofang:
				intent_menu.setClass(YingXunActivity.this, Piaofang.class);
				break;
			}
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new copy, and SINGLE_TOP avoids a duplicate when the target is already on
			// top, so switching tabs repeatedly keeps the back stack short.
			intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			YingXunActivity.this.startActivity(intent_menu);
		}
	}

	/**
	 * Translates the clicked cinema button into the ID string Yingyuan expects; the mapping is a
	 * fixed table, not derived from the button number.
	 */
	class MyButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View target) {
			// Fallback for any view not matched below; every button registered in onCreate has its
			// own case, so this value is reached only if a new button is added without a case.
			String yingyuanid = "46";
			switch (target.getId()) {
			// Button numbers and IDs are not aligned: for example buttonYingyuan10 gives "11" but
			// buttonYingyuan11 gives "13", and buttonYingyuan14 jumps to "35", so each entry must
			// be checked individually.
			case R.id.buttonYingyuan01:
				yingyuanid = "2";
				break;
			case R.id.buttonYingyuan18:
				yingyuanid = "47";
				break;
			case R.id.buttonYingyuan52:
				yingyuanid = "52";
				break;
			case R.id.buttonYingyuan51:
				yingyuanid = "51";
				break;
			case R.id.buttonYingyuan02:
				yingyuanid = "3";
				break;
			case R.id.buttonYingyuan03:
				yingyuanid = "4";
				break;
			case R.id.buttonYingyuan04:
				yingyuanid = "5";
				break;
			case R.id.buttonYingyuan05:
				yingyuanid = "6";
				break;
			case R.id.buttonYingyuan06:
				yingyuanid = "7";
				break;
			case R.id.buttonYingyuan07:
				yingyuanid = "8";
				break;
			case R.id.buttonYingyuan08:
				yingyuanid = "9";
				break;
			case R.id.buttonYingyuan09:
				yingyuanid = "10";
				break;
			case R.id.buttonYingyuan10:
				yingyuanid = "11";
				break;
			case R.id.buttonYingyuan11:
				yingyuanid = "13";
				break;
			case R.id.buttonYingyuan12:
				yingyuanid = "14";
				break;
			case R.id.buttonYingyuan13:
				yingyuanid = "15";
				break;
			case R.id.buttonYingyuan19:
				yingyuanid = "49";
				break;
			case R.id.buttonYingyuan14:
				yingyuanid = "35";
				break;
			case R.id.buttonYingyuan15:
				yingyuanid = "39";
				break;
			case R.id.buttonYingyuan16:
				yingyuanid = "41";
				break;
			case R.id.buttonYingyuan17:
				yingyuanid = "42";
				break;
			}
			// Both extras are Strings; "CT" is always "none" from this screen.
			Intent intent_yx = new Intent(); 
			intent_yx.putExtra("ID", yingyuanid);
			intent_yx.putExtra("CT", "none");
			intent_yx.setClass(YingXunActivity.this, Yingyuan.class); 
			YingXunActivity.this.startActivity(intent_yx);
		}
	}
	
	/**
	 * Highlights a cinema button while pressed and restores the white background when the finger
	 * lifts or the gesture is cancelled, for example by scrolling away.
	 */
	class TouchListenerBottomButton implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button_yingyuan_lanse);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.bg_button_yingyuan_baise);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button_yingyuan_baise);
			}

			// Returning false leaves the event unconsumed so the button's own click handling still
			// runs; returning true would stop MyButtonListener from firing.
			return false;
		}
	}

	/**
	 * Same pressed/released swap for the three navigating top buttons, restoring their normal "up"
	 * background after the touch.
	 */
	class TouchListenerTopMenuButton implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button01_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.bg_button01_up);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button01_up);
			}

			return false;
		}
	}
	
	/**
	 * Variant for the current screen's tab: after the press ends it restores the "down" background
	 * rather than "up", so the tab stays visibly selected.
	 */
	class TouchListenerTopMenuButtonAct implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button01_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.bg_button01_down);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button01_down);
			}

			return false;
		}
	}
}
