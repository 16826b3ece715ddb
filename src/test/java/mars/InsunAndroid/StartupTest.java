/*
 * Checks start-up with Robolectric against the backend: the splash, the version check, pre-caching
 * of lists and posters, the ad and the main menu. Each test sets up the phone with AppHost.phone,
 * launches the splash, moves the app's clock with AppHost.pass and follows each started activity
 * with AppHost.follow. The helpers startOnline, precached, adShown and showsALine make up the
 * online path that several tests reuse. Expected content is read from the same backend with fetch,
 * so assertions compare what the app saved with what the server sends. Tests that change the
 * backend with setVersion or fail restore it in finally, so the next test sees the normal version
 * and healthy replies.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.fetch;
import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: the splash, the version check, the ad, as a phone runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * AD is the ad name the splash must hand to AdByInsun and whose bytes must be saved under that
	 * name in the site folder.
	 */
	static final String M = "http://m.cinemavane.example/", AD = "ad_480_800_2012_1_20.jpg";
	/**
	 * Lists the start-up must cache; each is stored as the MD5 of its URL plus .xml and must
	 * exceed 200 bytes.
	 */
	static final String[] LISTS = { "http://3g.cinema.example/moviewill.asp",
			"http://3g.cinema.example/movietid.asp?tid=20075303161696",
			"http://3g.cinema.example/movietid.asp?tid=20072427978184", "http://3g.cinema.example/movielocal.asp",
			"http://3g.moviefeed.example/videoxml.asp" };
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * peek does not consume the request, so a later follow still finds it; null means no activity
	 * was asked for.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The splash shows the title of one of the server's movie lines. */
	static void showsALine(splashScreen splash) throws Exception {
		// The line file is decoded as GB2312 and must contain the title wrapped in 《》 as a JSON
		// title value, so a cut or mis-decoded title fails; the body must open with two
		// ideographic spaces.
		String title = text(splash, R.id.theLinesTitle);
		assertTrue(title, title.length() > 0
				&& new String(fetch(M + "app/newapp2.0/ad/lines/theLines_2012_1_20.json"), "GB2312")
						.contains("\"title\":\"《" + title + "》\""));
		assertTrue(text(splash, R.id.theLines).startsWith("　　"));
	}

	/** Waits until the splash's pre-caching thread has saved the last poster of the hot list. */
	static void precached() throws Exception {
		// Each picurl in the hot list maps to its cached poster, named by the MD5 of the URL plus
		// .insunpng, with the size the server sends. Waiting until every length matches means each
		// download finished, not just began; a missing file has length 0 and keeps the wait going.
		String json = new String(fetch(M + "movievane_json.asp"), "GB2312");
		final Map<File, Integer> posters = new HashMap<File, Integer>();
		for (Matcher m = Pattern.compile("\"picurl\":\"([^\"]+)\"").matcher(json); m.find();) {
			posters.put(AppHost.site(MD5.getMD5(m.group(1).getBytes()) + ".insunpng"), fetch(m.group(1)).length);
		}
		// A hot list the pattern no longer matches would leave the map empty and make the wait
		// pass at once.
		assertTrue(posters.size() > 5);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<File, Integer> p : posters.entrySet()) {
					if (p.getKey().length() != p.getValue()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	static Activity adShown(Activity ad) {
		// The drawable is set only after the activity starts, so it is polled; a 480-pixel-wide
		// bitmap shows that the 480x800 ad itself was decoded.
		assertEquals(AdByInsun.class, ad.getClass());
		final ImageView image = (ImageView) ad.findViewById(R.id.ad);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		return ad;
	}

	/** Starts the app online as a phone runs it; returns the splash. */
	static splashScreen startOnline() throws Exception {
		// precached runs before the clock moves, so the ad follows after 6000 ms of splash and the
		// main menu after 3000 ms of ad.
		splashScreen splash = AppHost.launch();
		precached();
		AppHost.pass(6000);
		Activity ad = adShown(AppHost.follow(splash));
		assertEquals(AD, ad.getIntent().getStringExtra("adname"));
		assertEquals(M + "ad.asp?n=ad_480_800_2012_1_20", ad.getIntent().getStringExtra("adurl"));
		AppHost.pass(3000);
		assertEquals(InsunAndroidActivity.class, AppHost.follow(ad).getClass());
		return splash;
	}

	@Test
	public void startsOnlineThroughTheAdToTheMainMenu() throws Exception {
		AppHost.phone();
		splashScreen splash = startOnline();
		assertTrue(AppHost.site("pic_cache").isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "insundownload").isDirectory());
		assertNull(AppHost.dialog());
		showsALine(splash);
		for (String url : LISTS) {
			assertTrue(url, AppHost.site(MD5.getMD5(url.getBytes()) + ".xml").length() > 200);
		}
		assertTrue(new String(Files.readAllBytes(AppHost.site("ph_loc.xml").toPath()), "UTF-8").contains("<ti10>"));
		assertArrayEquals(fetch(M + "app/newapp2.0/ad/" + AD), Files.readAllBytes(AppHost.site(AD).toPath()));
		// The reply opens with <sumnum>, which is 8 characters, so substring(8, ...) is the count;
		// +9 skips </sumnum>, and the rest splits on @yingyuan@ into one record per cinema.
		String db = NetworkTool.getContent(M + "CinemaDB.asp");
		String[] cinemas = db.substring(db.indexOf("</sumnum>") + 9).split("@yingyuan@");
		// Rows are read in id order and compared position by position with the records, so the
		// database must keep the server's order and count.
		Cursor c = new MoviesDB(app).getReadableDatabase().rawQuery(
				"select yingyuan_title, yingyuan_inf from yingyuan_table where yingyuan_title<>'' order by yingyuan_id", null);
		assertEquals(Integer.parseInt(db.substring(8, db.indexOf("</sumnum>"))), c.getCount());
		assertEquals(cinemas.length, c.getCount());
		for (int i = 0; c.moveToNext(); i++) {
			assertTrue(cinemas[i].contains("<title>" + c.getString(0) + "</title>"));
			assertTrue(cinemas[i].contains("<inf>" + c.getString(1) + "</inf>"));
		}
		c.close();
	}

	@Test
	public void startsOfflineFromTheCachesOrAsksForTheNetworkTheFirstTime() throws Exception {
		AppHost.phone();
		AppHost.online(false);
		splashScreen first = AppHost.launch();
		// With no caches and no network, the first launch asks for the network, and the negative
		// button finishes the splash.
		assertEquals("提示", shadowOf(AppHost.dialog()).getTitle());
		assertTrue(shadowOf(AppHost.dialog()).getMessage().toString().contains("第一次访问本应用需开启数据网络"));
		AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.pass(0);
		assertTrue(first.isFinishing());

		// One online run fills the caches. An offline launch then shows a local-mode countdown,
		// which reads 6 seconds at 1000 ms and 1 second at 6000 ms with nothing started yet. The
		// ad opens at 7000 ms.
		AppHost.online(true);
		startOnline();
		AppHost.online(false);
		splashScreen splash = AppHost.launch();
		showsALine(splash);
		AppHost.pass(1000);
		assertEquals("本地模式", shadowOf(AppHost.dialog()).getTitle());
		assertTrue(shadowOf(AppHost.dialog()).getMessage().toString().startsWith("出现网络问题，6秒后进入本地模式"));
		AppHost.pass(5000);
		assertTrue(shadowOf(AppHost.dialog()).getMessage().toString().startsWith("出现网络问题，1秒后"));
		assertNull(started());
		AppHost.pass(1000);
		Activity ad = adShown(AppHost.follow(splash));
		assertEquals(AD, ad.getIntent().getStringExtra("adname"));
		AppHost.pass(3000);
		assertEquals(InsunAndroidActivity.class, AppHost.follow(ad).getClass());
	}

	@Test
	public void lowerServerVersionResetsTheDataThenGoesOn() throws Exception {
		AppHost.phone();
		AppHost.folders();
		// This login marker on the card must be deleted by the data reset that a lower server
		// version brings.
		File login = AppHost.site("user_login_ok.tmp");
		assertTrue(login.createNewFile());
		// A server code one below the app's takes the reset path, which shows both toasts; finally
		// puts back the app's own code and name.
		backend.BackendServer.setVersion(Config.getVerCode(app) - 1, "1.9");
		try {
			splashScreen splash = AppHost.launch();
			assertTrue(ShadowToast.showedToast("注意！当前使用的为内部测试版本。"));
			assertTrue(ShadowToast.showedToast("电影风向标数据重置完成。"));
			assertFalse(login.exists());
			showsALine(splash);
			precached();
			AppHost.pass(6000);
			adShown(AppHost.follow(splash));
		} finally {
			backend.BackendServer.setVersion(Config.getVerCode(app), Config.getVerName(app));
		}
	}

	@Test
	public void higherServerVersionDownloadsTheUpdateOrGoesOn() throws Exception {
		AppHost.phone();
		// A server code one above the app's brings the upgrade dialog, which shows the server's
		// version name.
		backend.BackendServer.setVersion(Config.getVerCode(app) + 1, "2.1");
		try {
			splashScreen splash = AppHost.launch();
			AlertDialog update = AppHost.dialog();
			assertEquals("软件升级", shadowOf(update).getTitle());
			assertTrue(((TextView) shadowOf(update).getView()).getText().toString().contains("升级版本:\n2.1"));
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The APK is not saved yet when the click returns, so the test waits until the install
			// intent is queued.
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return started() != null;
				}
			});
			Intent install = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The APK lies directly in external storage and must equal the server's file byte for
			// byte.
			File apk = new File(install.getData().getPath());
			assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
			assertArrayEquals(fetch(M + "app/newapp2.0/VaneAndroid.apk"), Files.readAllBytes(apk.toPath()));
			assertTrue(splash.isFinishing());
			precached();

			// Declining the upgrade: nothing has started 2900 ms after the click and the ad has by
			// 3000 ms.
			splash = AppHost.launch();
			AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.pass(2900);
			assertNull(started());
			AppHost.pass(100);
			adShown(AppHost.follow(splash));
		} finally {
			backend.BackendServer.setVersion(Config.getVerCode(app), Config.getVerName(app));
		}
	}

	@Test
	public void quickShowtimesButtonOpensTheCinemaList() throws Exception {
		AppHost.phone();
		splashScreen splash = AppHost.launch();
		// The quick button leaves the splash at once for the cinema list; the 6000 ms pass then
		// shows the splash timer starts nothing more.
		AppHost.click(splash, R.id.quickyx_btn);
		assertTrue(splash.isFinishing());
		assertNotNull(AppHost.follow(splash).findViewById(R.id.expandableListView));
		precached();
		AppHost.pass(6000);
		assertNull(started());
	}

	@Test
	public void adIsFetchedShownAndOpensItsPageOrTheMainMenu() throws Exception {
		AppHost.phone();
		AppHost.folders();
		// Opening AdByInsun directly with these extras makes it fetch and save the ad named AD
		// itself.
		Intent intent = new Intent().putExtra("adname", AD).putExtra("adurl", M + "ad.asp?n=x");
		Activity ad = adShown(AppHost.open(AdByInsun.class, intent));
		assertArrayEquals(fetch(M + "app/newapp2.0/ad/" + AD), Files.readAllBytes(AppHost.site(AD).toPath()));
		// Tapping the ad opens its adurl in the web view.
		AppHost.click(ad, R.id.ad);
		Activity page = AppHost.follow(ad);
		assertEquals(M + "ad.asp?n=x", shadowOf((WebView) page.findViewById(R.id.weibo_webview)).getLastLoadedUrl());

		// An ad that is left alone opens the main menu at 3000 ms, not at 2900.
		ad = adShown(AppHost.open(AdByInsun.class, intent));
		AppHost.pass(2900);
		assertNull(started());
		AppHost.pass(100);
		assertEquals(InsunAndroidActivity.class, AppHost.follow(ad).getClass());
	}

	@Test
	public void localModeCountdownQuitsOrGoesOnAtOnce() throws Exception {
		AppHost.phone();
		AppHost.folders();
		AppHost.online(false);
		splashScreen splash = AppHost.launch();
		// After 2000 ms offline the local-mode dialog is up; its negative button finishes the
		// splash, and 10000 ms later nothing has started.
		AppHost.pass(2000);
		AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.pass(0);
		assertTrue(splash.isFinishing());
		AppHost.pass(10000);
		assertNull(started());

		splash = AppHost.launch();
		AppHost.pass(2000);
		// The positive button goes on at once; with no ad files on the card, the adname extra is
		// empty.
		AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.pass(0);
		assertEquals("", AppHost.follow(splash).getIntent().getStringExtra("adname"));
	}

	@Test
	public void findsTheNewestAdOnTheCardWhateverTheDateSpelling() throws Exception {
		AppHost.phone();
		AppHost.folders();
		// The activity is only constructed, not created; findNewAdInSD is called on it directly.
		splashScreen splash = Robolectric.buildActivity(splashScreen.class).get();
		// No match gives an empty string. Dates compare whatever their zero padding: 2012_01_17
		// beats 2012_1_05 and 2011_12_31, then 2012_02_01 beats it, and 2013_5_1 beats them all.
		// Prefix and suffix keep the json and the ads apart.
		assertEquals("", splash.findNewAdInSD("ad_480_800_", ".jpg"));
		for (String name : new String[] { "ad_480_800_2011_12_31.jpg", "ad_480_800_2012_1_05.jpg",
				"ad_480_800_2012_01_17.jpg", "theLines_2012_3_1.json" }) {
			assertTrue(AppHost.site(name).createNewFile());
		}
		assertEquals("ad_480_800_2012_01_17.jpg", splash.findNewAdInSD("ad_480_800_", ".jpg"));
		assertTrue(AppHost.site("ad_480_800_2012_02_01.jpg").createNewFile());
		assertEquals("ad_480_800_2012_02_01.jpg", splash.findNewAdInSD("ad_480_800_", ".jpg"));
		assertTrue(AppHost.site("ad_480_800_2013_5_1.jpg").createNewFile());
		assertEquals("ad_480_800_2013_5_1.jpg", splash.findNewAdInSD("ad_480_800_", ".jpg"));
		assertEquals("theLines_2012_3_1.json", splash.findNewAdInSD("theLines_", ".json"));
		// With the card removed, the search gives an empty string and a toast saying there is no
		// SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", splash.findNewAdInSD("ad_480_800_", ".jpg"));
		assertEquals("对不起！找不到SD卡，请插入SD卡后再试", AppHost.toast());
	}

	/** The version check cut off halfway, or the service down (500): the splash still goes on. */
	@Test
	public void goesOnWhenTheVersionCheckOrTheServiceFails() throws Exception {
		AppHost.phone();
		// cut true breaks the version reply halfway, and false fails it with 500; in both cases
		// the ad follows 6000 ms on, and heal in finally restores the service.
		for (boolean cut : new boolean[] { true, false }) {
			backend.BackendServer.fail("VaneAndroidVer", cut);
			try {
				splashScreen splash = AppHost.launch();
				AppHost.pass(6000);
				assertEquals(AdByInsun.class, AppHost.follow(splash).getClass());
			} finally {
				backend.BackendServer.heal();
			}
		}
		assertFalse(AppHost.dialog().isShowing());
	}

	/** An update finds the database of version 1 (movies_table and cinema_table) and starts on. */
	@Test
	public void startsOnTheDatabaseOfVersion1() throws Exception {
		AppHost.phone();
		// Builds a version-1 MOVIE.db by hand before any start, so MoviesDB meets the old tables;
		// getFav answering Blank after an online start shows the upgraded database works.
		SQLiteDatabase old = app.openOrCreateDatabase("MOVIE.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE movies_table (movie_id INTEGER primary key, movie_name, movie_author)");
		old.execSQL("CREATE TABLE cinema_table (cinema_id INTEGER primary key, cinema_name, cinema_inf)");
		old.setVersion(1);
		old.close();
		startOnline();
		assertEquals("Blank", new MoviesDB(app).getFav());
	}

	/**
	 * i picks one of five MenuSel cache helpers: 0 cacheXmlFile, 1 reWriteXmlFile, 2 cachePngFile,
	 * 3 cacheXmlFileMd5, 4 cacheFileNoMd5. The returned path becomes a File.
	 */
	static File download(int i, String url) throws Exception {
		File dir = AppHost.site("");
		return new File((i == 0 ? MenuSel.cacheXmlFile(url, dir, "c.xml") : i == 1 ? MenuSel.reWriteXmlFile(url, dir, "r.xml")
				: i == 2 ? MenuSel.cachePngFile(url, dir) : i == 3 ? MenuSel.cacheXmlFileMd5(url, dir)
				: MenuSel.cacheFileNoMd5(url, dir)).getPath());
	}

	/** A download failing (500) or cut off halfway leaves nothing taken for the cache, nor spoils the copy there. */
	@Test
	public void aFailedOrCutDownloadIsNotTakenForTheCache() throws Exception {
		AppHost.phone();
		AppHost.folders();
		String url = M + "app/newapp2.0/ad/" + AD;
		byte[] whole = fetch(url);
		// For each helper, a healthy download must equal the server's bytes. The file is then
		// deleted, except for reWriteXmlFile, whose copy stays to show that a failed rewrite keeps
		// it whole. The failing call may throw, which is ignored. Afterwards the file must be
		// absent, or, for i 1, still the whole old copy.
		for (int i = 0; i < 5; i++) {
			for (boolean cut : new boolean[] { false, true }) {
				File f = download(i, url);
				assertArrayEquals(whole, Files.readAllBytes(f.toPath()));
				if (i != 1) {
					f.delete();
				}
				backend.BackendServer.fail("/ad/", cut);
				try {
					download(i, url);
				} catch (Exception e) {
				} finally {
					backend.BackendServer.heal();
				}
				assertTrue(i + " " + cut, i == 1 ? Arrays.equals(whole, Files.readAllBytes(f.toPath())) : !f.exists());
			}
		}
	}
}
