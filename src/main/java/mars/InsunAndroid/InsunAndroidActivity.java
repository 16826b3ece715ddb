/*
 * Builds the hub screen. It marks its own tab as selected, wires the four other tabs and eight
 * content buttons to two shared click listeners, and offers an options menu for login, search,
 * cache clearing, feedback, about and more. Each listener builds one Intent, fills it in a switch
 * on the clicked view id and starts it after the switch, so a case only sets the class and extras.
 * The login label in the menu depends on a marker file on external storage, and menu ids 1 to 6
 * map to MenuSel actions.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;

/**
 * The 电影 tab: the hub every tab bar returns to, with the movie lists, favourites, posters,
 * cinema listings and the 3G site.
 */
public class InsunAndroidActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the screen with the application so that its exit can finish this screen along
		// with the other tabs.
		InsunApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button button_dy = (Button) findViewById(R.id.button_dianying);
		// The current tab uses the Act listener, so releasing it restores the selected background
		// rather than the normal one; tapping it only shows a toast.
		button_dy.setOnTouchListener(new TouchListenerTopMenuButtonAct());
		button_dy.setTextColor(Color.rgb(255, 255, 255));
		button_dy.setBackgroundResource(R.drawable.bg_button01_down);
		button_dy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(InsunAndroidActivity.this, "对不起，你正处在当前页上！", Toast.LENGTH_SHORT).show();
			}
		});
		int[] tabs = { R.id.button_cehua, R.id.button_jiemu, R.id.button_piaofang, R.id.button_yingxun };
		for (int i = 0; i < tabs.length; i++) {
			Button tab = (Button) findViewById(tabs[i]);
			tab.setOnTouchListener(new TouchListenerTopMenuButton());
			tab.setOnClickListener(new MenuTopButtonListener());
		}

		// All eight buttons share MenuButtonListener, which tells them apart by id.
		int[] buttons = { R.id.button_jjsy, R.id.button_beimeimovie, R.id.button_huayumovie, R.id.button_zzry,
				R.id.button_yssc, R.id.button_hbjz, R.id.button_qgyx, R.id.button_3gzd };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(new MenuButtonListener());
		}
	}

	/** The movie lists and the other pages reached from the hub. */
	class MenuButtonListener implements View.OnClickListener {
		public void onClick(View target) {
			Intent intent_menu = new Intent();
			switch (target.getId()) {
			case R.id.button_jjsy:
				movieList(intent_menu, "http://3g.cinema.example/moviewill.asp");
				break;
			case R.id.button_beimeimovie:
				movieList(intent_menu, "http://3g.cinema.example/movietid.asp?tid=20075303161696");
				break;
			case R.id.button_huayumovie:
				movieList(intent_menu, "http://3g.cinema.example/movietid.asp?tid=20072427978184");
				break;
			case R.id.button_zzry:
				movieList(intent_menu, "http://3g.cinema.example/movielocal.asp");
				break;
			case R.id.button_yssc:
				String[] userinf = MenuSel.getUserinf();
				// Without a login, the favourites button leads to the login screen instead, with
				// an empty regname extra.
				if (!MenuSel.isUserLogin() || userinf == null) {
					Toast.makeText(InsunAndroidActivity.this, "请先登录帐号，再查看影视收藏", Toast.LENGTH_SHORT).show();
					intent_menu.putExtra("regname", "");
					intent_menu.setClass(InsunAndroidActivity.this, UserLogin.class);
				} else {
					// 与 MenuSel.isFav 读取的是同一个收藏列表
					movieList(intent_menu, "http://3g.movievane.example/movieinsuntid.asp?u=" + URLEncoder.encode(userinf[0]));
				}
				break;
			case R.id.button_hbjz:
				intent_menu.setClass(InsunAndroidActivity.this, PosterCenter.class);
				break;
			case R.id.button_qgyx:
				intent_menu.setClass(InsunAndroidActivity.this, YingXunActivity.class);
				break;
			case R.id.button_3gzd:
				intent_menu.putExtra("url", "http://3g.moviesite.example");
				intent_menu.setClass(InsunAndroidActivity.this, InsunWebView.class);
				break;
			// An unknown id returns before startActivity, so no empty Intent is started.
			default:
				return;
			}
			startActivity(intent_menu);
		}

		/**
		 * Every movie list opens MovieCenter; only the feed address in urlpath differs.
		 */
		private void movieList(Intent intent_menu, String urlpath) {
			intent_menu.putExtra("urlpath", urlpath);
			intent_menu.setClass(InsunAndroidActivity.this, MovieCenter.class);
		}
	}

	/** The other tabs. */
	class MenuTopButtonListener implements View.OnClickListener {
		public void onClick(View target) {
			Intent intent_menu = new Intent();
			switch (target.getId()) {
			case R.id.button_cehua:
				intent_menu.putExtra("urlpath", "http://3g.moviefeed.example/videoxml.asp");
				intent_menu.putExtra("titleforvideo", "视频中心（最新预告片）");
				intent_menu.setClass(InsunAndroidActivity.this, VideoCenter.class);
				break;
			case R.id.button_jiemu:
				intent_menu.putExtra("urlpath", "http://3g.moviefeed.example/videoxml.asp?tid=20117221118370");
				intent_menu.putExtra("titleforvideo", "原创节目（电影风向标）");
				intent_menu.setClass(InsunAndroidActivity.this, VideoCenter.class);
				break;
			case R.id.button_piaofang:
				intent_menu.setClass(InsunAndroidActivity.this, Piaofang.class);
				// These two flags bring an existing instance of the tab forward instead of
				// stacking a new one. The video tabs get no flags and open a fresh VideoCenter
				// each time.
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case R.id.button_yingxun:
				intent_menu.setClass(InsunAndroidActivity.this, YingYuanList.class);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			default:
				return;
			}
			startActivity(intent_menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If the marker file exists, the user counts as logged in and the first item reads as
		// logout; id 6 is handled the same way in both cases.
		File userinffile = new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_login_ok.tmp");
		if (!userinffile.exists()) {
			menu.add(0, 6, 0, "帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);
		} else {
			menu.add(0, 6, 0, "帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
		}
		// onOptionsItemSelected dispatches on item ids 1 to 6. The fourth add argument sets
		// display order, which puts login first and more last.
		menu.add(Menu.NONE, 3, 1, this.getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(Menu.NONE, 5, 2, "清除缓存").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, 4, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 2, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 1, 5, "更多").setIcon(android.R.drawable.ic_menu_more);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			MenuSel.ItemSelected_More(this);
		} else if (item.getItemId() == 2) {
			MenuSel.ItemSelected_aboutus(this);
		} else if (item.getItemId() == 3) {
			onSearchRequested();
		} else if (item.getItemId() == 4) {
			MenuSel.ItemSelected_feedBack(this);
		} else if (item.getItemId() == 5) {
			MenuSel.ItemSelected_DeleteMoviePic(this);
		} else if (item.getItemId() == 6) {
			MenuSel.ItemSelected_UserLogin(this);
			// Only the login item returns true directly; every other item also passes through to
			// the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class TouchListenerTopMenuButton implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bg_button01_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bg_button01_up);
			}
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires.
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
