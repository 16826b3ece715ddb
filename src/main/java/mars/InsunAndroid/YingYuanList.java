/*
 * Shows a portrait screen of cinemas grouped by area in an expandable list, under a banner image
 * that a timer scrolls sideways through eight slots. The timer callback moves the banner and
 * advances a counter whose thousands digit, minus one, indexes three parallel arrays of banner
 * titles, links and phone numbers. The banner's click handler copies that counter, so its dialog
 * buttons act on the slot shown at tap time. Tapping a cinema, or choosing showtimes in the banner
 * dialog, checks connectivity and then opens Yingyuan with the cinema name. The top buttons switch
 * to sibling screens, and the options menu hands each item id to MenuSel.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YingYuanList extends Activity {
	/**
	 * Horizontal pixel offset of the banner. It starts at 0 and moves left in steps of 10. It
	 * stays on a multiple of 480 while paused and returns to 0 once it has reached -3360, which is
	 * seven slots of 480.
	 */
	private int count = 0;
	/**
	 * Phase counter. While paused it rises by one per tick from k*1000+1 to (k+1)*1000. Scrolling
	 * happens only on exact multiples of 1000. Reset puts it back to 1000 and the highest value it
	 * reaches is 8000, so count_i/1000-1 stays within 0..7.
	 */
	private int count_i = 1000 ;
	/**
	 * Copy of count_i taken when the banner is tapped. The dialog buttons read this copy because
	 * the touch listener restarts the timer when the finger lifts, so count_i can move on while
	 * the dialog is open.
	 */
	private int ad_i = 1000 ;
	private ImageView iv;
	/**
	 * Banner titles, indexed by count_i/1000-1. count_url and count_phone use the same index, so
	 * all three arrays must keep the same length and order. The eighth entry of each repeats the
	 * first, so the slot shown just before the offset resets names the same cinema as slot 0.
	 */
	private String[] count_text ={"中影国际影城（东购店）", "湖北银兴艺术影城", "横店影视电影城", "光谷中影天河国际影城", "武汉世贸环银电影城", "银兴乐天影城(西园店)", "环艺新民众影城", "中影国际影城（东购店）"};
	private String[] count_url ={"http://weibo.cn/dpool/ttt/home.php?uid=2011939917&vt=4&gsid=YOUR_WEIBO_GSID", 
			"http://weibo.cn/dpool/ttt/home.php?uid=2137515377&vt=4&gsid=YOUR_WEIBO_GSID", 
			"http://weibo.cn/dpool/ttt/home.php?uid=1986288875&gsid=YOUR_WEIBO_GSID&PHPSESSID=YOUR_PHPSESSID", 
			"http://weibo.cn/dpool/ttt/home.php?uid=2107915214&vt=4&gsid=YOUR_WEIBO_GSID", 
			"http://3g.movieinfo.example/yingxun_c.asp?id=3",
			"http://weibo.cn/dpool/ttt/home.php?uid=2354839782&vt=4&gsid=YOUR_WEIBO_GSID",
			"http://weibo.cn/sccimax?vt=4&gsid=YOUR_WEIBO_GSID",
			"http://weibo.cn/dpool/ttt/home.php?uid=2011939917&vt=4&gsid=YOUR_WEIBO_GSID"};
	private String[] count_phone ={"02782285802", "02786795917", "02782797888", "02787416895", "02785448141", "02785801531", "02785379075", "02782285802"};
	
	// 广告条滚动：每滚动480像素停顿一次，count_i/1000-1 为当前显示的影院序号
	Timer adScroll = new Timer( 1, new Runnable() {   
		public void run() {
			// Worked trace: from count 0 and count_i 1000, the first tick bumps count_i to 1001
			// without moving. After 1000 bumps count_i is 2000, so the index is 1 and the banner
			// moves 10 pixels per tick. At count -480 the next bump starts the following pause. A
			// pause at offset -480*k shows index k.
			if (count > -48*7*10) {
				if (count % (48*10) == 0) {
					count_i = count_i + 1 ;
				}
				if (count_i % 1000 ==0) {
					// Each tick starts an instant animation from the current offset to 10 pixels
					// further left. setFillAfter keeps the view at the end position, and that is
					// what holds it still during pauses, when no animation is started.
					TranslateAnimation animation =new TranslateAnimation(count, count-10, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(0);
					animation.setStartOffset(0);
					animation.setFillAfter(true);
					iv.startAnimation(animation);
					count = count -10;
				}
			} else {
				// Once count reaches -3360, the next tick resets both counters without animating.
				// The view keeps its last filled position until the next scroll restarts from
				// offset 0.
				count = 0;
				count_i = 1000;
			}
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		InsunApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyuanlist);
		ExpandableListView elv = (ExpandableListView) findViewById(R.id.expandableListView);
        elv.setDivider(null);
		if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		iv = (ImageView) findViewById(R.id.image_ad);
		iv.setClickable(true);
		iv.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        // Connectivity is checked on every tap, so the dialog reflects the network state at
	        // that moment.
	        ConnectivityManager mConnectivity =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no usable network the dialog offers only cancel and dialing, and dialing only
			// hands the number to the platform dialer.
			if (!NetType.goodNetMini(mConnectivity)) {
				ad_i = count_i ;
	        		new AlertDialog.Builder(YingYuanList.this).setTitle(count_text[ad_i/1000-1]).setMessage("对不起，找不到可用网络，建议开启3G数据网络或WIFI网络后重试。").
	                setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }}).
		             setNeutralButton("拨打电话",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// ad_i is read when the button is pressed, so the number is the one
	                    	// for the slot captured at tap time. ad_i lies in 1000..8000, so the
	                    	// index stays within 0..7.
	                    	Uri uri = Uri.parse("tel:" + count_phone[ad_i/1000-1]);
	                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
	                        startActivity(it);
	                    }}).show();
			}else{
				ad_i = count_i ;
		        	// With a network, three buttons share the captured index. The positive button
		        	// opens Yingyuan with the same extras a list tap sends. The negative button
		        	// opens count_url in InsunWebView. The neutral button dials count_phone.
		        	new AlertDialog.Builder(YingYuanList.this).setTitle(count_text[ad_i/1000-1]).setMessage("查询该影院影讯或访问微博").setPositiveButton("查看影讯", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent_yx=new Intent();
					// ID is fixed to "blank" on both entry points, so the only per-cinema value
					// sent is the name in CT.
					intent_yx.putExtra("ID", "blank");
					intent_yx.putExtra("CT", URLDecoder.decode(count_text[ad_i/1000-1]));
					intent_yx.setClass(YingYuanList.this, Yingyuan.class);
					startActivity(intent_yx);
				}
			} ).
	        	setNegativeButton("访问微博", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	        		Intent adintent = new Intent();
	        		adintent.setClass(YingYuanList.this, InsunWebView.class);
	        		adintent.putExtra("url", count_url[ad_i/1000-1]);
	    			startActivity(adintent);
	                }}).
	             setNeutralButton("拨打电话",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	Uri uri = Uri.parse("tel:" + count_phone[ad_i/1000-1]);
	                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
	                        startActivity(it);
	                    }}).show();
			
			}
	        	
	        }
	    });
		// The touch listener holds the scroll while the banner is pressed and returns false, so
		// the click listener above still receives the tap.
		iv.setOnTouchListener(new TouchListenerAd());     
		adScroll.start();

		// The date is formatted in Chinese once, in onCreate, and the label is not refreshed
		// afterwards.
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("M月d日（EEE） HH:mm", java.util.Locale.CHINA); 
		java.util.Date currentTime = new java.util.Date();
		String dateString = formatter.format(currentTime);
		final TextView mytxtdate = (TextView)findViewById(R.id.mytxtdate);
		mytxtdate.setText(dateString);
		
		// Four top buttons get the listener that restores the up background, plus a
		// MenuTopButtonListener. The showtimes button gets the listener that leaves the down
		// background after release, and no click listener here.
		Button button_dy = (Button) findViewById(R.id.button_dianying);
        button_dy.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_ch = (Button) findViewById(R.id.button_cehua);
        button_ch.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_pf = (Button) findViewById(R.id.button_piaofang);
        button_pf.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_yx = (Button) findViewById(R.id.button_yingxun);
        button_yx.setOnTouchListener(new TouchListenerTopMenuButtonAct());
        Button button_jm = (Button) findViewById(R.id.button_jiemu);
        button_jm.setOnTouchListener(new TouchListenerTopMenuButton());
        button_pf.setOnClickListener(new MenuTopButtonListener());
        button_ch.setOnClickListener(new MenuTopButtonListener());
        button_dy.setOnClickListener(new MenuTopButtonListener());
        button_jm.setOnClickListener(new MenuTopButtonListener());
 
        // Group maps use the key "group" and child maps the key "child", and ExpandableAdapter
        // reads exactly these keys. A missing "child" key makes getChildView throw when it calls
        // indexOf on null.
        List< Map<String, String> > groups = new ArrayList<Map<String, String> >();
        
        Map<String, String> group = new HashMap<String, String>();
        group.put("group", "武汉影院:汉口地区");
        Map<String, String> group1 = new HashMap<String, String>();
        group1.put("group", "武汉影院:武昌地区");
        Map<String, String> group2 = new HashMap<String, String>();
        group2.put("group", "武汉影院:汉阳地区");
        Map<String, String> group3 = new HashMap<String, String>();
        group3.put("group", "湖北影院:省内省外");
      
        groups.add(group);
        groups.add(group1);
        groups.add(group2);
        groups.add(group3);
        
        // childs holds one list per group, at the same position as in groups. Display order inside
        // a group follows the add calls, not the variable names; for example, child51 is shown
        // fourth in the last group.
        List< List<Map<String, String>> > childs = new ArrayList<List<Map<String,String>>>();
        
        List<Map<String, String>> child1 = new ArrayList<Map<String, String>>();
        Map<String, String> child11 = new HashMap<String, String>();
        child11.put("child", "万达影城（江汉路店）");
        Map<String, String> child14 = new HashMap<String, String>();
        child14.put("child", "万达影城（菱角湖店）");
        Map<String, String> child111 = new HashMap<String, String>();
        child111.put("child", "中影国际影城（东购店）");
        Map<String, String> child112 = new HashMap<String, String>();
        child112.put("child", "世贸环银电影城");
        Map<String, String> child113 = new HashMap<String, String>();
        child113.put("child", "鑫乐银兴电影城");
        Map<String, String> child13 = new HashMap<String, String>();
        child13.put("child", "横店影视电影城");
        Map<String, String> child114 = new HashMap<String, String>();
        child114.put("child", "环艺新民众影城");
        Map<String, String> child115 = new HashMap<String, String>();
        child115.put("child", "CGV星星国际影城");
        Map<String, String> child116 = new HashMap<String, String>();
        child116.put("child", "武汉天汇影城");
        Map<String, String> child18 = new HashMap<String, String>();
        child18.put("child", "武汉影城");
        Map<String, String> child117 = new HashMap<String, String>();
        child117.put("child", "银兴乐天影城(西园店)");
        Map<String, String> child118 = new HashMap<String, String>();
        child118.put("child", "武商摩尔国际电影城");
        
        child1.add(child11);
        child1.add(child14);
        child1.add(child111);
        child1.add(child112);
        child1.add(child113);
        child1.add(child117);
        child1.add(child118);
        child1.add(child13);
        child1.add(child114);
        child1.add(child115);
        child1.add(child116);
        child1.add(child18);
        
        List<Map<String, String>> child = new ArrayList<Map<String, String>>();
        
		Map<String, String> child01 = new HashMap<String, String>();
		child01.put("child", "光谷中影天河国际影城");
		Map<String, String> child22 = new HashMap<String, String>();
        child22.put("child", "光谷正华银兴影城");
		Map<String, String> child2 = new HashMap<String, String>();
        child2.put("child", "武汉金逸国际电影城");
		Map<String, String> child3 = new HashMap<String, String>();
        child3.put("child", "武汉亚贸兴汇影城");
        Map<String, String> child23 = new HashMap<String, String>();
        child23.put("child", "银兴乐天影城江夏店");
		Map<String, String> child4 = new HashMap<String, String>();
        child4.put("child", "万达影城（春树里店）");
        Map<String, String> child5 = new HashMap<String, String>();
        child5.put("child", "湖北剧院银兴影城");
        Map<String, String> child6 = new HashMap<String, String>();
        child6.put("child", "湖北银兴艺术影城");
		Map<String, String> child7 = new HashMap<String, String>();
        child7.put("child", "江汉环球电影城");
		Map<String, String> child8 = new HashMap<String, String>();
        child8.put("child", "洪山礼堂电影院");
        child.add(child01);child.add(child22);child.add(child2); child.add(child3);
        child.add(child23);child.add(child4);child.add(child5); child.add(child6);
        child.add(child7);child.add(child8);

        List<Map<String, String>> child10 = new ArrayList<Map<String, String>>();
        Map<String, String> child20 = new HashMap<String, String>();
        child20.put("child", "环艺天河影城");
        Map<String, String> child21 = new HashMap<String, String>();
        child21.put("child", "武汉万达影城（经开店）");
		Map<String, String> child19 = new HashMap<String, String>();
        child19.put("child", "武汉万达影城（汉商店）");
		Map<String, String> child24 = new HashMap<String, String>();
        child24.put("child", "新洲横店影城");
        child10.add(child20); child10.add(child21); child10.add(child19); child10.add(child24);
       
        List<Map<String, String>> child0 = new ArrayList<Map<String, String>>();
		Map<String, String> child40 = new HashMap<String, String>();
		child40.put("child", "荆州江汉影都");
        Map<String, String> child41 = new HashMap<String, String>();
        child41.put("child", "鄂州广电银兴影城");
		Map<String, String> child42 = new HashMap<String, String>();
        child42.put("child", "随州银兴电影城");
		Map<String, String> child43 = new HashMap<String, String>();
        child43.put("child", "黄冈奥康兴汇影城");
        Map<String, String> child44 = new HashMap<String, String>();
        child44.put("child", "黄石华夏银兴电影城");
		Map<String, String> child45 = new HashMap<String, String>();
        child45.put("child", "黄石磁湖梦电影城");
		Map<String, String> child46 = new HashMap<String, String>();
        child46.put("child", "昆明环银国际电影城");
        Map<String, String> child47 = new HashMap<String, String>();
        child47.put("child", "昆明时代今典国际影城");
		Map<String, String> child48 = new HashMap<String, String>();
        child48.put("child", "上海博纳银兴国际影城");
		Map<String, String> child49 = new HashMap<String, String>();
        child49.put("child", "唐山银兴百老汇影城");
        Map<String, String> child50 = new HashMap<String, String>();
        child50.put("child", "潜江银兴电影城");
		Map<String, String> child51 = new HashMap<String, String>();
        child51.put("child", "仙桃银兴乐天影城");
        child0.add(child40); child0.add(child41); child0.add(child42);child0.add(child51);
        child0.add(child50);child0.add(child43); child0.add(child44);child0.add(child45);
        child0.add(child46);child0.add(child47); child0.add(child48);child0.add(child49);
        
        // This order must match the groups list: the first group gets child1 (12 names), the
        // second child (10), the third child10 (4) and the fourth child0 (12).
        childs.add(child1); childs.add(child); childs.add(child10); childs.add(child0);

		ExpandableAdapter viewAdapter = new ExpandableAdapter(YingYuanList.this ,groups ,childs);
        
        elv.setAdapter(viewAdapter);
        // expandGroup needs the adapter to be set first, and only the first group starts open.
        elv.expandGroup(0);
        
        elv.setGroupIndicator(getResources().getDrawable(R.drawable.group_icon_selector));

	}

	// 离开本页时停止广告条滚动，回到本页时继续
	@Override
	protected void onPause() {
		super.onPause();
		adScroll.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adScroll.start();
	}
	  
	 /**
	  * Shows a toast saying the user is already on this page; nothing is started.
	  */
	 public void onMyButtonClickAct(View view) {
	        Toast.makeText(this, "对不起，你正处在当前页上！", Toast.LENGTH_SHORT).show();
	    }
	  

	public boolean onCreateOptionsMenu(Menu menu) {
		// Login state comes only from whether a marker file exists on external storage. The menu
		// is rebuilt here with the matching login or logout label.
		File userinf = new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/user_login_ok.tmp");
		String pathuserinf = userinf.getAbsolutePath(); 
		File userinffile = new File(pathuserinf);

		if (userinffile.exists() == false) {
			// 这里还会根据是否已登录显示文字
			menu.add(Menu.NONE, Menu.FIRST + 5, 0, "帐号登录").setIcon(
					android.R.drawable.ic_menu_myplaces);
		} else {
			menu.add(Menu.NONE, Menu.FIRST + 5, 0, "帐号登出").setIcon(
					android.R.drawable.ic_menu_myplaces);
		}
		// Item ids are Menu.FIRST plus 0..5 and must stay in step with onOptionsItemSelected. The
		// fourth argument of add is the display order, so an item's id and its position differ;
		// for example, the login item has FIRST+5 but is shown first.
		menu.add(Menu.NONE, Menu.FIRST + 2, 1, getText(R.string.searchMenu)).setIcon(
				android.R.drawable.ic_menu_search);

		menu.add(Menu.NONE, Menu.FIRST + 4, 2, "清除缓存").setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, Menu.FIRST + 1, 4, "关于").setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, Menu.FIRST + 0, 5, "更多").setIcon(
				android.R.drawable.ic_menu_more);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dispatches on the ids set in onCreateOptionsMenu. Only the login item returns true directly;
	 * every other branch returns the superclass result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == (Menu.FIRST + 0)) {
			MenuSel.ItemSelected_More(YingYuanList.this);
		} else if (item.getItemId() == (Menu.FIRST + 1)) {
			MenuSel.ItemSelected_aboutus(YingYuanList.this);
		} else if (item.getItemId() == (Menu.FIRST + 2)) {
			
			// Search goes through the platform search request rather than MenuSel.
			onSearchRequested();
		} else if (item.getItemId() == (Menu.FIRST + 3)) {
			// 用户反馈
			MenuSel.ItemSelected_feedBack(YingYuanList.this);
		} else if (item.getItemId() == (Menu.FIRST + 4)) {
			// 清除影片海报
			MenuSel.ItemSelected_DeleteMoviePic(YingYuanList.this);
		} else if (item.getItemId() == (Menu.FIRST + 5)) {
			// 账号登录
			MenuSel.ItemSelected_UserLogin(YingYuanList.this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sets the pressed background on down and restores the normal one on up or cancel. Returning
	 * false leaves the event unconsumed, so the button's click listener still fires.
	 */
	class TouchListenerTopMenuButton implements OnTouchListener {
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
	 * Same as TouchListenerTopMenuButton, except that up and cancel restore the down background,
	 * so the button for this screen keeps its selected look.
	 */
	class TouchListenerTopMenuButtonAct implements OnTouchListener {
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
	
	/**
	 * Used for each cinema entry: the pressed look on down, the default look on up or cancel, and
	 * false so the click still goes through.
	 */
	class TouchListenerBottomButton implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	v.setBackgroundResource(R.drawable.bg_button_yingyuan_lanse);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            	v.setBackgroundResource(R.drawable.bg_button_yingyuan_baise);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.bg_button_yingyuan_baise);
            }
            return false;
        }
    }
	/**
	 * Variant for entries matched as hot, which restores the hot background instead of the default
	 * one on release.
	 */
	class TouchListenerBottomButtonHot implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	v.setBackgroundResource(R.drawable.bg_button_yingyuan_lanse);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            	v.setBackgroundResource(R.drawable.bg_button_yingyuan_hot);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.bg_button_yingyuan_hot);
            }
            return false;
        }
    }
	/**
	 * Pauses the banner while a finger is on it and resumes on up or cancel. Move events are
	 * ignored, and returning false lets the tap reach the banner's click listener.
	 */
	class TouchListenerAd implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	adScroll.stop();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            	adScroll.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	adScroll.start();
            }
            return false;
        }
    }
	
	/**
	 * Click handler for one cinema entry. It stores the group and child positions, but onClick
	 * uses only the name text.
	 */
	class MyButtonListener implements OnClickListener {  
	     
	    private int groupPosition, childPosition;
	    private String text;
	      
	    public MyButtonListener(int gPosition, int cPosition, String _text)  
	    {  
	        setGroupPosition(gPosition);  
	        setChildPosition(cPosition);
	        text = _text;
	    }  
	    public void onClick(View target) {  
	        // With no usable network, only an error dialog with a cancel button is shown and no
	        // screen is started.
	        ConnectivityManager mConnectivity =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (!NetType.goodNetMini(mConnectivity)) {
				new AlertDialog.Builder(YingYuanList.this).setTitle("网络出错！").setMessage("对不起，找不到可用网络，建议开启3G数据网络或WIFI网络后重试。").
				            setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                }}).show();
			}else{
				Intent intent_yx=new Intent();
				intent_yx.putExtra("ID", "blank");
				// The name goes through URLDecoder.decode before it is sent, the same way the
				// banner path handles it.
				intent_yx.putExtra("CT", URLDecoder.decode(text));
				intent_yx.setClass(YingYuanList.this, Yingyuan.class);
				startActivity(intent_yx);
			}
	    }
	    public void setGroupPosition(int groupPosition)  
	    {  
	        this.groupPosition = groupPosition;  
	    }  
	    public int getGroupPosition()  
	    {  
	    return groupPosition;  
	    }  
	    public void setChildPosition(int childPosition)  
	    {  
	        this.childPosition = childPosition;  
	    }  
	    public int getChildPosition()  
	    {  
	    return childPosition;  
	    }  
	}  
	
	/**
	 * Maps each registered top button id to its target. Both video buttons open VideoCenter, each
	 * with its own list address and title extras.
	 */
	class MenuTopButtonListener implements OnClickListener {

		public void onClick(View target) {
			Intent intent_menu = new Intent();
			switch(target.getId()) {
			case R.id.button_cehua:
				intent_menu.setClass(YingYuanList.this, VideoCenter.class);
				intent_menu.putExtra("urlpath", "http://3g.movieinfo.example/videoxml.asp");
				intent_menu.putExtra("titleforvideo", "视频中心（最新预告片）");
				break;
			case R.id.button_dianying:
				intent_menu.setClass(YingYuanList.this, InsunAndroidActivity.class);
				break;
			case R.id.button_jiemu:
				intent_menu.putExtra("urlpath", "http://3g.movieinfo.example/videoxml.asp?tid=20117221118370");
				intent_menu.putExtra("titleforvideo", "原创节目（电影风向标）");
				intent_menu.setClass(YingYuanList.this, VideoCenter.class);
				break;
			case R.id.button_piaofang:
				intent_menu.setClass(YingYuanList.this, Piaofang.class);
				break;
			}
			
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new one. SINGLE_TOP avoids a second instance when the target is already
			// on top.
			intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent_menu);
		}
	}
	/**
	 * Adapter over the two parallel lists built in onCreate: the children of group i are
	 * childs.get(i). It keeps references to those lists rather than copies.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter  
    {  
        List<Map<String, String>> groups;  
        List<List<Map<String, String>>> childs;  
          
        private Context context;  
          
        public ExpandableAdapter(Context _context, List<Map<String, String>> _groups, List<List<Map<String, String>>> _childs)  
        {  
            groups = _groups;  
            childs = _childs;  
            context = _context;
        }  
          
        public Object getChild(int groupPosition, int childPosition)  
        {  
            // Positions outside the lists make List.get throw an IndexOutOfBoundsException. The
            // counts returned by getChildrenCount and getGroupCount bound what the list view asks
            // for.
            return childs.get(groupPosition).get(childPosition); 
        }  
  
        public long getChildId(int groupPosition, int childPosition)  
        {  
            // Child ids restart at 0 in each group, and BaseExpandableListAdapter combines them
            // with the group id into one id.
            return childPosition;  
        }  
  
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)  
        {  
            // Inflates a fresh row on every call and ignores convertView. A name that contains any
            // of seven marker substrings gets the hot layout and the hot touch listener. Matching
            // is by substring, so an entry in any group that shares a marker is drawn as hot.
            String text = ((Map<String, String>)getChild(groupPosition, childPosition)).get("child");  
            LayoutInflater childInflater = (LayoutInflater) context.getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);

    		LinearLayout viewChild = (LinearLayout) childInflater.inflate(
    				R.layout.yingyuanchild, null);
    		// The default row inflated above is thrown away when the name matches. This test and
    		// the one below must list the same markers, or a hot row would get the default touch
    		// backgrounds.
    		if (text.indexOf("新民众")!=-1 || text.indexOf("中影天河")!=-1 || text.indexOf("东购")!=-1 || text.indexOf("横店影视")!=-1 || text.indexOf("艺术")!=-1 || text.indexOf("世贸")!=-1 || text.indexOf("乐天")!=-1) {
    			viewChild = (LinearLayout) childInflater.inflate(
        				R.layout.yingyuanchild_hot, null);
    		} 
    		
    		TextView tv = (TextView)viewChild.findViewById(R.id.childTo); 
    		tv.setText(text);
    		tv.setOnTouchListener(new TouchListenerBottomButton());
    		if (text.indexOf("新民众")!=-1 || text.indexOf("中影天河")!=-1 || text.indexOf("东购")!=-1 || text.indexOf("横店影视")!=-1 || text.indexOf("艺术")!=-1 || text.indexOf("世贸")!=-1 || text.indexOf("乐天")!=-1) {
    			tv.setOnTouchListener(new TouchListenerBottomButtonHot());
    		}
    		// A new listener for each row carries the name it shows, so a tap opens that row's
    		// cinema whatever its position.
    		tv.setOnClickListener( new MyButtonListener(groupPosition, childPosition, text) ); 
    		return viewChild;
        }  
  
        public int getChildrenCount(int groupPosition)  
        {  
            return childs.get(groupPosition).size();  
        }  
  
        public Object getGroup(int groupPosition)  
        {  
            return groups.get(groupPosition);  
        }  
  
        public int getGroupCount()  
        {  
            return groups.size();  
        }  
  
        public long getGroupId(int groupPosition)  
        {  
            return groupPosition;  
        }  
  
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)  
        {  
            // Like child rows, each group header is inflated fresh and labelled from the "group"
            // key.
            String text = groups.get(groupPosition).get("group");  
            
            LayoutInflater groupInflater = (LayoutInflater) context.getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);

    		LinearLayout viewGroup = (LinearLayout) groupInflater.inflate(
    				R.layout.yingyuangroup, null);

    		TextView textView = (TextView) viewGroup.findViewById(R.id.textView01); 
    		textView.setText(text); 
    		return viewGroup;
        }  
  
        public boolean hasStableIds()  
        {  
                // Ids can be reported as stable because the group and child lists are not changed
                // after onCreate.
                return true;  
        }  
          
        public boolean isChildSelectable(int groupPosition, int childPosition)  
        {  
            return true;  
        }     
    }  
	
}
