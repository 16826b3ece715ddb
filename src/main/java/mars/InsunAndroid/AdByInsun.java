/*
 * Shows a start-up ad image for SHOW_TIME ms, then opens the hub and finishes. onCreate takes one
 * of three paths: straight to goMain when there is no ad name, storage or network; showAd at once
 * when the image is already cached; or a background download that reports back through handler.
 * The gone flag makes goMain act at most once, whichever of the timer, a failed decode, a failed
 * download or a return from the ad page reaches it first.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * The start-up ad: shows the ad image (fetched into the site folder when it is not there yet),
 * then goes on to the movie hub after three seconds. A tap opens the ad's page; coming back from
 * it goes on to the hub.
 */
public class AdByInsun extends Activity {
	private static final int MESSAGETYPE_SHOW = 1;
	private static final int MESSAGETYPE_FAIL = 2;
	private static final int SHOW_TIME = 3000;

	private String adname;
	private String adurl;
	private File adFile;
	/**
	 * Set by goMain; once true, later goMain calls and ad taps do nothing.
	 */
	private boolean gone = false;
	/**
	 * Set when the ad page is opened, so onRestart knows the user is coming back from it.
	 */
	private boolean opened = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_SHOW:
				showAd();
				break;
			case MESSAGETYPE_FAIL:
				goMain();
				break;
			}
		}
	};

	private Runnable goMainLater = new Runnable() {
		public void run() {
			goMain();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adbyinsun);
		adname = getIntent().getStringExtra("adname");
		adurl = getIntent().getStringExtra("adurl");
		// A missing or empty ad name, or unmounted external storage, skips the ad entirely.
		if (adname == null || adname.equals("")
				|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			goMain();
			return;
		}
		final File dir = new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/");
		adFile = new File(dir, adname);
		if (adFile.exists()) {
			showAd();
			return;
		}
		// The image is not cached and no usable network is up, so no download is tried.
		if (!NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
			goMain();
			return;
		}
		new Thread() {
			public void run() {
				int what = MESSAGETYPE_SHOW;
				try {
					MenuSel.cacheFileNoMd5("http://m.cinemavane.example/app/newapp2.0/ad/" + adname, dir);
				} catch (Exception e) {
					e.printStackTrace();
					what = MESSAGETYPE_FAIL;
				}
				// Posting through handler makes showAd or goMain run on the main thread instead of
				// this worker thread.
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	private void showAd() {
		Bitmap bitmap = BitmapFactory.decodeFile(adFile.getAbsolutePath());
		// This happens when the file is missing or is not an image, for example when a download
		// stored nothing under adname.
		if (bitmap == null) {
			goMain();
			return;
		}
		ImageView ad = (ImageView) findViewById(R.id.ad);
		ad.setImageBitmap(bitmap);
		ad.setClickable(true);
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (gone || adurl == null || adurl.equals("")) {
					return;
				}
				// Stops the timer so the hub does not open while the ad page is in front;
				// onRestart moves on instead.
				handler.removeCallbacks(goMainLater);
				opened = true;
				Intent adintent = new Intent();
				adintent.setClass(AdByInsun.this, InsunWebView.class);
				adintent.putExtra("url", adurl);
				startActivity(adintent);
			}
		});
		handler.postDelayed(goMainLater, SHOW_TIME);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the ad's page.
		if (opened) {
			goMain();
		}
	}

	/** Opens the hub and closes the ad, once. */
	private void goMain() {
		if (gone || isFinishing()) {
			return;
		}
		gone = true;
		handler.removeCallbacks(goMainLater);
		Intent intent_menu = new Intent();
		intent_menu.setClass(AdByInsun.this, InsunAndroidActivity.class);
		startActivity(intent_menu);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending timer so goMain is not run for a destroyed screen.
		handler.removeCallbacks(goMainLater);
		super.onDestroy();
	}
}
