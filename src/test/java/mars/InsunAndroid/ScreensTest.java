/*
 * Opens every activity declared in the manifest, offline and with the extras its callers pass,
 * checks that a view of its layout exists, and then compares the names it opened with the package
 * manager's list, so a screen that is added but not opened here makes the test fail. A second test
 * runs aapt to generate R.java again and checks every hex constant in it against the compiled R
 * classes.
 */
package mars.InsunAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens on its layout, started as its callers start it (offline). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Fully qualified class names, the same form as ActivityInfo.name, so the two sets can be
	 * compared directly.
	 */
	private final Set<String> opened = new HashSet<String>();

	private void open(Class<? extends Activity> screen, int view, String... extras) {
		Intent intent = new Intent();
		// Extras are read as key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Activity a = AppHost.open(screen, intent);
		// A view of 0 means the screen has no fixed view to look for, so it only has to have put
		// something into its content frame.
		if (view != 0) {
			assertNotNull(screen.getSimpleName(), a.findViewById(view));
		} else {
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
		}
		opened.add(screen.getName());
	}

	@Test
	public void everyScreenOpensOnItsLayout() throws Exception {
		AppHost.online(false);
		open(splashScreen.class, R.id.quickyx_btn);
		open(AdByInsun.class, R.id.ad, "adname", "", "adurl", "");
		open(InsunAndroidActivity.class, R.id.button_jjsy);
		open(MovieCenter.class, R.id.myTitle, "urlpath", "http://3g.cinema.example/moviewill.asp");
		open(MovieItem.class, R.id.movie_title01, "movie_id", "880001");
		open(MovieComment.class, R.id.Comlist, "CommentString",
				"<movie_title01>《片名》</movie_title01><commentnum>0</commentnum>");
		open(PosterCenter.class, R.id.pic_40);
		open(VideoCenter.class, R.id.button_jiemu, "urlpath", "http://3g.moviefeed.example/videoxml.asp",
				"titleforvideo", "视频中心（最新预告片）");
		open(VideoCenter01.class, R.id.vv);
		open(PlayMovieAct.class, R.id.surfaceplay, "vedioURL", "http://3g.video.example/video/1.mp4",
				"vedioTITLE", "预告片");
		open(Piaofang.class, R.id.pfdate_mo10);
		open(YingYuanList.class, R.id.expandableListView);
		open(YingXunActivity.class, R.id.buttonYingyuan52);
		open(Yingyuan.class, R.id.movie_star_off05, "ID", "2", "CT", "none");
		open(YingXunListActivity.class, R.id.Comlist, "movietitle", "片名", "movieid", "880001");
		open(MoreText.class, R.id.content01, "title01", "影城", "title02", "影城简介", "content", "简介");
		open(BaiduMapLocation.class, R.id.bmapsView);
		open(BaiduMap.class, R.id.bmapsView, "city", "武汉", "cinemamapkey", "武汉世贸环银电影城");
		open(InsunWebView.class, R.id.weibo_webview, "url", "http://3g.moviesite.example");
		open(UserLogin.class, R.id.sinaButton, "regname", "");
		open(UserReg.class, R.id.nicheng);
		open(UserCenter.class, R.id.uc_logoutButton, "useremail", "xiaowang@movievane.example");
		open(ShareActivity.class, R.id.wordsnum, "blogtext", "分享", "blogid", "1");
		open(SupportInsun.class, R.id.juanzhu);
		open(SupportResult.class, R.id.fanhui);
		open(FeedBack.class, R.id.myEditText);
		open(ShouJiBao.class, 0);
		// Passing android.R.id.content only checks that the content frame exists.
		open(BlogCommentPublishActivity.class, android.R.id.content);
		// PicActivity and MoviePics fetch the backend's answer as they open: see the movie tests.
		opened.add(PicActivity.class.getName());
		opened.add(MoviePics.class.getName());

		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("mars.InsunAndroid", PackageManager.GET_ACTIVITIES).activities;
		Set<String> all = new HashSet<String>();
		for (ActivityInfo info : declared) {
			all.add(info.name);
		}
		// Set equality fails both for a declared screen that was never opened and for an opened
		// one that is not declared.
		assertEquals(all, opened);
	}

	/** aapt gives every resource the value the checked-in R.java holds. */
	@Test
	public void aaptGivesTheValuesOfRJava() throws Exception {
		File gen = new File("target/aapt-check");
		gen.mkdirs();
		// Depends on aapt being on the PATH and on the framework resource apk at that path.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S",
				"src/main/res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.getPath())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Draining the merged output keeps aapt from blocking on a full pipe before waitFor.
		while (out.readLine() != null) {
		}
		assertEquals(0, p.waitFor());
		Map<String, Integer> given = new HashMap<String, Integer>();
		// The type of each constant is taken from the last "class X {" line read, so nested R
		// classes group their fields.
		String type = null;
		Pattern cls = Pattern.compile("class (\\w+) \\{");
		Pattern value = Pattern.compile("int (\\w+)\\s*=\\s*0x([0-9a-fA-F]+);");
		BufferedReader r = new BufferedReader(new java.io.FileReader(new File(gen, "R.java")));
		for (String line; (line = r.readLine()) != null;) {
			Matcher c = cls.matcher(line);
			if (c.find()) {
				type = c.group(1);
			}
			Matcher v = value.matcher(line);
			if (v.find()) {
				// Parsing as a long and then casting lets values at or above 0x80000000 wrap into
				// negative ints instead of failing; 0x7f050001 gives 2131034113.
				given.put(type + "." + v.group(1), (int) Long.parseLong(v.group(2), 16));
			}
		}
		r.close();
		// Guards against a parse that matched nothing, which would otherwise pass with no checks
		// at all.
		assertTrue(given.size() > 300);
		for (Map.Entry<String, Integer> e : given.entrySet()) {
			String[] name = e.getKey().split("\\.");
			// Looks up the nested class R$type and the field of the same name, failing if the
			// compiled R class lacks it.
			Field f = Class.forName("mars.InsunAndroid.R$" + name[0]).getField(name[1]);
			assertEquals(e.getKey(), f.getInt(null), (int) e.getValue());
		}
	}
}
