/*
 * Splash screen that decides at launch between an online path and an offline local mode, then
 * moves on to the next screen. onCreate checks connectivity through goodNet, creates cache
 * directories on external storage, and reads version data in getServerVerCode. It then either
 * offers an upgrade (doNewVersionUpdate, downFile, then down or downFailed, then update) or
 * schedules splashhandler to open the ad screen. When the server names a lines file, showLines
 * shows a random title and line, and a background thread refreshes cached feeds, the cinema table
 * and poster images. Once the quick button sets qucikyxtag, any later splashhandler run does
 * nothing.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class splashScreen extends Activity {

	private static final String TAG = "Update";
	/**
	 * Offline countdown alerts: outLineAlert_3 is the one just shown, outLineAlert_2 the one
	 * before it, and outLineAlert_1 points at the first one, which the continue button dismisses.
	 */
	private AlertDialog outLineAlert_1, outLineAlert_2, outLineAlert_3;
	/**
	 * Built once in goodNet and reused by resetAlert, so every countdown alert carries the same
	 * buttons and listeners.
	 */
	AlertDialog.Builder outLineBuilder;
	public ProgressDialog pBar;
	/**
	 * Created while the activity is constructed, so its posts run on the UI thread; down and
	 * downFailed rely on this to touch pBar from the download thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Filled by getServerVerCode; newVerCode is set to -1 when a field is missing and stays 0 when
	 * the server array is empty.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	private String newVerNews = "";
	private String newAdName = "";
	private String newAdUrl = "";
	/**
	 * Name of the lines file to download; it is non-empty only after getServerVerCode reads it,
	 * which decides whether onCreate starts the background refresh.
	 */
	private String newLines = "";

	/**
	 * Set to 1 in onCreate before goodNet runs; goodNet reads it, and while it is 0 it takes the
	 * loading-dialog path.
	 */
	private int goodServiceInsun = 0;
	/**
	 * Countdown state for the offline alerts, starting at 6; 1000 means the countdown is stopped
	 * and the Timer runnable does nothing.
	 */
	private int backButton_count = 6;
	/**
	 * Becomes 1 when the quick button is tapped; each scheduling point and splashhandler check it
	 * so the ad screen is not opened on top of the list screen.
	 */
	int qucikyxtag = 0;

	/**
	 * Items for the list dialog that onCreateDialog builds for id 1000.
	 */
	String[] CinemaB = { "支持电影风向标", "退出电影风向标" };

	/**
	 * Resolves fileName relative to the external storage root, so nested names such as a/b need no
	 * leading slash.
	 */
	public boolean isFileExist(String fileName) {
		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * Uses mkdir, which creates only the last path level, so a parent must exist first; onCreate
	 * therefore creates the base directory before its pic_cache child. The result of mkdir is
	 * ignored and the File is returned either way.
	 */
	public File createSDDir(String dirName) {
		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);

		// Must run before goodNet, which reads goodServiceInsun to choose between the loading
		// dialog and the normal path.
		if (NetType.goodService()) {
			goodServiceInsun = 1;
		}

		ImageView quickyx_btn = (ImageView) findViewById(R.id.quickyx_btn);
		quickyx_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before starting the list screen so that any splashhandler already posted
				// sees the flag and does not start the ad screen as well.
				qucikyxtag = 1;
				Intent quickyx = new Intent();
				quickyx.setClass(splashScreen.this, YingYuanList.class);
				quickyx.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				quickyx.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(quickyx);
				finish();
			}
		});

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String now = sdf.format(new Date());
		// On a fixed run of calendar days the splash view shows an alternate drawable; on any
		// other day it shows the default one.
		if (now.equals("2012-01-17") || now.equals("2012-01-18") || now.equals("2012-01-19")
				|| now.equals("2012-01-20") || now.equals("2012-01-21") || now.equals("2012-01-22")
				|| now.equals("2012-01-23") || now.equals("2012-01-24") || now.equals("2012-01-25")
				|| now.equals("2012-01-26") || now.equals("2012-01-27") || now.equals("2012-01-28")
				|| now.equals("2012-01-29") || now.equals("2012-01-30") || now.equals("2012-01-31")) {
			((ImageView) findViewById(R.id.splash_2011)).setImageResource(R.drawable.splash_zq);
		} else {
			((ImageView) findViewById(R.id.splash_2011)).setImageResource(R.drawable.splash);
		}

		// goodNet returns false both offline and when the service flag is 0; in those cases it
		// arranges navigation itself, and the directory setup and version check here are skipped.
		if (goodNet()) {
			if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
				if (isFileExist("www.cinemavane.example")) {

				} else {
					createSDDir("www.cinemavane.example");
				}
				if (isFileExist("www.cinemavane.example/pic_cache")) {

				} else {
					createSDDir("www.cinemavane.example/pic_cache");
				}

				if (isFileExist("insundownload")) {

				} else {
					createSDDir("insundownload");
				}

			} else {
				Toast.makeText(this, "创建缓存目录失败！请确认插入SD卡！", Toast.LENGTH_LONG).show();
			}

			// A true result also covers an empty server array, in which case newVerCode stays 0
			// and is compared as it is.
			if (getServerVerCode()) {
				int vercode = Config.getVerCode(this);
				if (newVerCode > vercode) {
					doNewVersionUpdate();// 更新
				} else if (newVerCode < vercode) {
					Toast.makeText(this, "注意！当前使用的为内部测试版本。", Toast.LENGTH_LONG).show();
					if (MenuSel.DeleteSDDir("www.cinemavane.example")) {
						Toast.makeText(this, "电影风向标数据重置完成。", Toast.LENGTH_LONG).show();
						createSDDir("www.cinemavane.example");
					}
					if (qucikyxtag == 0) {
						new Handler().postDelayed(new splashhandler(), 6 * 1000);// 设定跳转时间
					}
				} else {
					if (qucikyxtag == 0) {
						new Handler().postDelayed(new splashhandler(), 6 * 1000);// 设定跳转时间
					}
				}
			} else if (qucikyxtag == 0) {
				// Failed version check: the field handler is used so navigation still happens
				// after the same delay.
				handler.postDelayed(new splashhandler(), 6 * 1000);// 版本检查失败时照常跳转
			}
		}

		// newLines holds a name only if getServerVerCode read one; otherwise the newest local
		// lines file is searched for, and the background refresh below does not start.
		if (newLines == "") {
			// findNewAdInSD returns a bare file name such as theLines_Y_3_05.json, which showLines
			// appends to the remote lines path it passes to MenuSel.cacheFileNoMd5.
			newLines = findNewAdInSD("theLines_", ".json");
			if (newLines != "") {
				showLines();
			}
		} else {
			showLines();
			// Declared final so the background thread can read the favourites from it when it
			// builds the query string below.
			final MoviesDB moviesDB = new MoviesDB(this);
			Runnable TrGetSome = new Runnable() {
				public void run() {
					try {
						// Removes the cached movieinsun.xml before the reWriteXmlFile call further
						// down writes it again.
						MenuSel
								.delDir(new File(Environment.getExternalStorageDirectory()
										+ "/www.cinemavane.example/movieinsun.xml"));
						MenuSel
								.reWriteXmlFile(
										"http://www.cinemavane.example/ph.xml",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"),
										"ph_loc.xml");
						MenuSel
								.cacheXmlFileMd5("http://3g.cinema.example/moviewill.asp",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"));
						MenuSel
								.cacheXmlFileMd5(
										"http://3g.cinema.example/movietid.asp?tid=20075303161696",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"));
						MenuSel
								.cacheXmlFileMd5(
										"http://3g.cinema.example/movietid.asp?tid=20072427978184",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"));
						MenuSel
								.cacheXmlFileMd5("http://3g.cinema.example/movielocal.asp",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"));

						MenuSel
								.cacheXmlFileMd5("http://3g.moviefeed.example/videoxml.asp",
										new File(Environment
												.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"));

						// This Uri is read again below to find the JSON file whose poster URLs are
						// cached.
						Uri movieinsunuri = MenuSel
								.cacheXmlFile("http://m.cinemavane.example/movievane_json.asp", new File(
										Environment.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"), "movieinsun.json");
						MenuSel
								.reWriteXmlFile("http://m.cinemavane.example/movievane.asp?ct="
										+ URLEncoder.encode(moviesDB.getFav()), new File(
										Environment.getExternalStorageDirectory()
												+ "/www.cinemavane.example/"), "movieinsun.xml");

						// Runs inside the same try, so an exception here, such as a null download,
						// skips the poster caching that follows.
						updateyingyuandb();
						// 缓存影片列表中的海报图片
						File filemovieinsun = new File(movieinsunuri.getPath());
						if (filemovieinsun.exists()) {
							try {
								InputStream is = new FileInputStream(filemovieinsun);
								BufferedInputStream bis = new BufferedInputStream(is);
								ByteArrayBuffer baf = new ByteArrayBuffer(8000);
								int current = 0;
								while ((current = bis.read()) != -1) {
									baf.append((byte) current);
								}
								// Each comma-separated fragment is stripped of JSON punctuation
								// and the picurl: prefix, so a fragment like {"picurl":"a.jpg"
								// becomes a.jpg. Other fragments are passed to cachePngFile as
								// they are, and any exception ends the loop silently.
								String jpgString[] = new String(baf.toByteArray(), "gb2312").split(",");
								for (int ij = 0; ij < jpgString.length; ij++) {

									MenuSel
											.cachePngFile(
													jpgString[ij].replace("[", "").replace("]", "")
															.replace("{", "").replace("}", "")
															.replace("\n", "").replace("\r", "")
															.replace("\"", "").replace("picurl:", ""),
													new File(Environment
															.getExternalStorageDirectory()
															+ "/www.cinemavane.example/"));// 缓存图片
								}
							} catch (Exception e) {
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Thread ThGetSome = new Thread(TrGetSome);
			ThGetSome.start();

		}

	}

	/**
	 * Downloads the file named by newLines, decodes it as gb2312, splits it on commas, and treats
	 * pairs of fragments as a title and its line. Any read or parse failure leaves the text views
	 * as they were.
	 */
	public void showLines() {

		Uri linesUri = null;
		File fileLines = null;
		try {
			linesUri = MenuSel
					.cacheFileNoMd5("http://m.cinemavane.example/app/newapp2.0/ad/lines/" + newLines,
							new File(Environment.getExternalStorageDirectory()
									+ "/www.cinemavane.example/"));
			fileLines = new File(linesUri.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fileLines stays null when the download call throws, so nothing is shown in that case.
		if (fileLines != null && fileLines.exists()) {
			((TextView) findViewById(R.id.theLinesTitle)).setText("台词加载中，请稍后~");
			try {
				InputStream is = new FileInputStream(fileLines);
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				String myString = new String(baf.toByteArray(), "gb2312");
				((TextView) findViewById(R.id.theLinesTitle)).setText("测试");

				String[] linesString = myString.split(",");
				((TextView) findViewById(R.id.theLines)).setText(linesString.length + "");
				// Picks an even index so that getLine is a title and getLine + 1 its line. With 10
				// fragments, 10 / 2 - 1 = 4, the random factor lies in [0, 4), and getLine is 0,
				// 2, 4 or 6. With 2 fragments the factor is 0, so getLine is 0.
				int getLine = (int) (Math.random() * (linesString.length / 2 - 1)) * 2;

				((TextView) findViewById(R.id.theLinesTitle)).setText(linesString[getLine].replace("\n",
						"").replace("\"", "").replace("}", "").replace("]", "").replace(
						"lines:", "　　").replace("[", "").replace("{", "")
						.replace("title:", "").replace("\r", "").replace("《", "").replace("》", ""));
				((TextView) findViewById(R.id.theLines)).setText(linesString[getLine + 1].replace("\n",
						"").replace("\"", "").replace("}", "").replace("]", "").replace(
						"lines:", "　　").replace("[", "").replace("{", "")
						.replace("title:", "").replace("\r", "").replace("，", " ").replace("、", " ")
						.replace("？", " ? ").replace(" ? 。", "?"));

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Returns true only when a network is available and goodServiceInsun is 1. With no network, a
	 * first run (no data directory) gets an exit-only dialog, and later runs start the offline
	 * countdown. With a network but the flag at 0, it shows a loading dialog.
	 */
	public boolean goodNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {

			if (isFileExist("www.cinemavane.example") == false) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"对不起,第一次访问本应用需开启数据网络,请开启数据网络(3G/GPRS/WIFI)后重试。").setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
			} else {

				// The builder is not shown here; autogoLocal's first run calls resetAlert, which
				// creates and shows the first countdown alert from it.
				outLineBuilder = new AlertDialog.Builder(splashScreen.this);
				outLineBuilder.setTitle("本地模式")
						.setMessage("出现网络问题，6秒后进入本地模式，建议开启3G数据网络或WIFI网络以获得更好体验。").setPositiveButton(
								"继续", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										autogoLocal.stop();
										// Setting the sentinel turns the countdown runnable into a
										// no-op even if the Timer runs again before stop takes
										// effect.
										backButton_count = 1000; // 判断退出标志,如果不为1000会执行两次的6秒等待程序
										outLineAlert_1.dismiss();
										// The offline path uses the newest locally cached ad
										// image, since no server data was read.
										newAdName = findNewAdInSD("ad_480_800_", ".jpg");
										if (qucikyxtag == 0) {
											new Handler().postDelayed(new splashhandler(), 0);
										}
									}
								}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								autogoLocal.stop();
								backButton_count = 1000;
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								autogoLocal.stop();
								backButton_count = 1000;
								finish();
							}
						});
				autogoLocal.start();
			}

			return false;
		} else {
			if (goodServiceInsun == 0) {
				final ProgressDialog progressDialog = ProgressDialog.show(splashScreen.this, "正在加载",
						"影片资料读取中,请稍候");
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				// 服务不可用时6秒后照常跳转（加载框已取消则不再跳转）
				handler.postDelayed(new Runnable() {
					public void run() {
						// If the user cancelled the dialog, its cancel listener has already
						// finished the activity, so navigation is skipped; otherwise splashhandler
						// runs directly on this UI-thread callback.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							new splashhandler().run();
						}
					}
				}, 6 * 1000);
				return false;
			} else {

				((TextView) findViewById(R.id.netState)).setText("无线数据网络连接正常:"
						+ NetType.NetType(this));
				((TextView) findViewById(R.id.netState)).setText("");
			}
			// Only this branch lets onCreate go on to the storage setup and version check.
			return true;
		}
	}

	protected void updateyingyuandb() {
		MoviesDB moviesDB = new MoviesDB(this);
		moviesDB.yingyuanCreate();
		String dbstring = getlines("http://m.cinemavane.example/CinemaDB.asp");
		int sumnum = Integer.parseInt(dbstring.substring(dbstring.indexOf("<sumnum>") + 8, dbstring
				.indexOf("</sumnum>")));
		String[][] yingyuanitem = new String[sumnum][];
		dbstring = dbstring.replace("<title>", "").replace("</title>", "").replace("<add>", "")
				.replace("</add>", "").replace("<tel>", "").replace("</tel>", "").replace("<inf>",
						"").replace("</inf>", "").replace("\n", "");
		for (int i = 1; i <= sumnum; i++) {
			yingyuanitem[i - 1] = dbstring.split("@yingyuan@")[i - 1].split("@yingyuanitem@");
			moviesDB.updateyingyuan(i, yingyuanitem[i - 1][1],
					yingyuanitem[i - 1][2], yingyuanitem[i - 1][3], yingyuanitem[i - 1][4]);
		}

	}

	/**
	 * Returns null when the request throws, so callers that parse the result fail on a null value.
	 */
	public String getlines(String url) {
		String content = null;
		try {
			content = NetworkTool.getContent(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder;
		Dialog dialog = null;
		switch (id) {
		case 1000:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.city);
			builder.setTitle("更多");
			// Either list item calls MenuSel.ItemSelected_supportInsun with this activity.
			builder.setItems(CinemaB, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						MenuSel.ItemSelected_supportInsun(splashScreen.this);
					} else {
						MenuSel.ItemSelected_supportInsun(splashScreen.this);
					}
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Reads the first object of the server's JSON array into the newVer fields and newLines. It
	 * returns false when the request or JSON parse throws, or when a field is missing (the fields
	 * are reset and newVerCode becomes -1). An empty array returns true with the fields unchanged.
	 */
	private boolean getServerVerCode() {
		try {

			String verjson = NetworkTool.getContent("http://m.cinemavane.example/app/newapp2.0/VaneAndroidVer.xml");

			JSONArray array = new JSONArray(verjson);

			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					newVerNews = obj.getString("verNews");
					newAdName = obj.getString("adName");
					newAdUrl = obj.getString("adUrl");
					newLines = obj.getString("adTheLines");

				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					newVerNews = "";
					newAdName = "";
					newAdUrl = "";
					newLines = "";
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Shows the installed version name and code; its OK button finishes the activity without
	 * opening another screen.
	 */
	private void notNewVersionShow() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(",\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString())// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								finish();
							}

						}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	/**
	 * Builds the upgrade message from the installed name and the server's newVerName and
	 * newVerNews. Every way out of the dialog except a successful download schedules splashhandler
	 * after 3 seconds, so the splash still moves on when the upgrade is declined or fails.
	 */
	private void doNewVersionUpdate() {
		Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("有新的版本，请升级");
		sb.append("\n\n当前版本:");
		sb.append("\n" + verName);
		sb.append("\n\n升级版本:");
		sb.append("\n" + newVerName);

		sb.append("\n\n更新内容：");
		sb.append("\n========================");
		sb.append(newVerNews);

		TextView txt = new TextView(this);
		txt.setTextSize(16); // 字体大小
		txt.setPadding(20, 10, 20, 10); // 增加内边距
		txt.setText(sb.toString());
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件升级").setView(txt)// 设置内容
				.setPositiveButton("现在升级",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								pBar = new ProgressDialog(splashScreen.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// down clears this listener before cancelling, so the listener
								// fires only on a user cancel or a failed download.
								pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										new Handler().postDelayed(new splashhandler(), 3 * 1000);// 设定跳转时间

									}

								});

								if (Environment.MEDIA_MOUNTED.endsWith(Environment
										.getExternalStorageState())) {

									downFile("http://m.cinemavane.example/app/newapp2.0/VaneAndroid.apk");
								} else {
									Toast.makeText(splashScreen.this, "对不起！请先插入SD卡再进行更新操作", Toast.LENGTH_LONG)
											.show();
									new Handler().postDelayed(new splashhandler(), 3 * 1000);// 设定跳转时间
								}
							}

						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						new Handler().postDelayed(new splashhandler(), 3 * 1000);// 设定跳转时间

					}
				}).setNegativeButton("下次再说",// 设置取消按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								new Handler().postDelayed(new splashhandler(), 3 * 1000);// 设定跳转时间
							}
						}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	/**
	 * Runs the download on a new thread and writes it to UpdateInsunAndroid.apk at the storage
	 * root in 10 KB chunks. A non-200 status is turned into an IOException so that it reaches
	 * downFailed. On success down hands over to the installer.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != 200)
						throw new IOException("更新下载失败");
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(Environment.getExternalStorageDirectory(),
								"UpdateInsunAndroid.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024 * 10];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached even when the entity stream is null, in which case no file is
					// written before the installer is opened.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}
		}.start();
	}

	/**
	 * Posts to the UI-thread handler because pBar and startActivity must not be touched from the
	 * download thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				// Cleared first so that cancelling pBar does not also schedule splashhandler while
				// the installer is opening.
				pBar.setOnCancelListener(null);
				pBar.cancel();
				update();
			}
		});
	}

	/** 更新下载失败：取消进度框，由其取消监听照常跳转 */
	void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				// The cancel listener set in doNewVersionUpdate is still attached, so this
				// schedules splashhandler after 3 seconds.
				pBar.cancel();
			}
		});
	}

	/**
	 * Opens the file that downFile wrote, with the package-archive MIME type, so the path here
	 * must match the one used there.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"UpdateInsunAndroid.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the bare name of the newest dated file, or an empty string when none is found or
	 * storage is not mounted. It scans from the current year downward, from month 12 and day 31
	 * downward, checking up to four spellings per day, so a miss costs 12 × 31 × 4 existence
	 * checks per year.
	 */
	String findNewAdInSD(String adkey, String extension) {

		String NewAdInSD = "";
		if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {

			for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2010; year--) {
				for (int month = 12; month >= 1; month--) {
					for (int day = 31; day >= 1; day--) {
						// With adkey ad_480_800_, year Y, month 3, day 5, the four checks are
						// ad_480_800_Y_3_5.jpg, Y_03_5, Y_3_05 and Y_03_05, with the first hit
						// returned.
						File adfile = new File(Environment.getExternalStorageDirectory()
								+ "/www.cinemavane.example/" + adkey + year + "_" + month + "_" + day
								+ extension);
						if (adfile.exists()) {
							NewAdInSD = adkey + Integer.toString(year) + "_" + Integer.toString(month)
									+ "_" + Integer.toString(day) + extension;
							return NewAdInSD;
						} else {

						}
						File adfile1 = new File(Environment.getExternalStorageDirectory()
								+ "/www.cinemavane.example/" + adkey + year + "_0" + month + "_" + day
								+ extension);
						if (adfile1.exists()) {
							NewAdInSD = adkey + Integer.toString(year) + "_0" + Integer.toString(month)
									+ "_" + Integer.toString(day) + extension;
							return NewAdInSD;
						} else {

						}
						File adfile2 = new File(Environment.getExternalStorageDirectory()
								+ "/www.cinemavane.example/" + adkey + year + "_" + month + "_0" + day
								+ extension);
						if (adfile2.exists()) {
							NewAdInSD = adkey + Integer.toString(year) + "_" + Integer.toString(month)
									+ "_0" + Integer.toString(day) + extension;
							return NewAdInSD;
						} else {

						}
						File adfile3 = new File(Environment.getExternalStorageDirectory()
								+ "/www.cinemavane.example/" + adkey + year + "_0" + month + "_0" + day
								+ extension);
						if (adfile3.exists()) {
							NewAdInSD = adkey + Integer.toString(year) + "_0" + Integer.toString(month)
									+ "_0" + Integer.toString(day) + extension;
							return NewAdInSD;
						} else {

						}
					}
				}
			}

		} else {
			Toast.makeText(this, "对不起！找不到SD卡，请插入SD卡后再试", Toast.LENGTH_LONG).show();
		}
		return NewAdInSD;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press so that back does nothing on this screen; repeated key
		// events still go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drives the offline countdown on each Timer run. Values 6 down to 1 show a new alert with
	 * that number and dismiss the one from two steps back (except at 6 and 5). At 0 it sets the
	 * sentinel, picks the local ad and navigates. A negative value is reset to 0, so navigation
	 * happens on the next run.
	 */
	Timer autogoLocal = new Timer(1000, new Runnable() {
		public void run() {
			if (backButton_count == 1000) {

			} else if (backButton_count > 0) {
				resetAlert();
				if (backButton_count < 5) {

					outLineAlert_2.dismiss();
				} else if (backButton_count == 6) {

					// On the first run, remembers the first alert so that the continue button can
					// dismiss it.
					outLineAlert_1 = outLineAlert_3;
				}
				backButton_count--;
			} else if (backButton_count == 0) {
				backButton_count = 1000;
				newAdName = findNewAdInSD("ad_480_800_", ".jpg");
				if (qucikyxtag == 0) {
					new Handler().postDelayed(new splashhandler(), 0);
				}

			} else if (backButton_count < 0) {

				backButton_count = 0;
			}

		}

	});

	/**
	 * Shifts the current alert into outLineAlert_2 before creating and showing a new one with the
	 * current count, which lets the Timer runnable dismiss the older alert afterward.
	 */
	public void resetAlert() {
		outLineAlert_2 = outLineAlert_3;
		outLineAlert_3 = outLineBuilder.setMessage(
				"出现网络问题，" + backButton_count + "秒后进入本地模式，建议开启3G数据网络或WIFI网络后获得更好体验……").create();
		outLineAlert_3.show();

	}

	/**
	 * Posted from several places. If the quick button has not been tapped, it opens the ad screen
	 * with newAdName and newAdUrl and finishes this activity. Any Throwable is swallowed, so a
	 * failed start leaves the splash on screen.
	 */
	class splashhandler implements Runnable {
		public void run() {
			try {
				if (qucikyxtag == 0) {
					Intent intent_menu = new Intent();
					intent_menu.setClass(splashScreen.this, AdByInsun.class);
					intent_menu.putExtra("adname", newAdName);
					intent_menu.putExtra("adurl", newAdUrl);
					startActivity(intent_menu);
					splashScreen.this.finish();
				}
			} catch (Throwable t) {
			}
		}

	}

}
