/*
 * Checks the cinema screens against what the backend itself answers: tests fetch the same data
 * with NetworkTool.getContent, cut fields out with AppHost.tag, and compare them with what the
 * real list, grid, cinema page, showtimes list and box office show. Screens load on their own
 * threads, so page and AppHost.waitFor run the main looper until the expected text appears, while
 * AppHost.pass advances the phone's clock for the sliding banner. startUp runs the splash screen
 * until the cinema table is saved in the app's database, which the showtimes and box-office tests
 * read. Tests that make the backend fail a request restore it in finally.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.menu;
import static mars.InsunAndroid.AppHost.press;
import static mars.InsunAndroid.AppHost.tag;
import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Cinemas: the list and its ad banner, the grid, a cinema's page and rating, a movie's showtimes, the box office. */
@RunWith(RobolectricTestRunner.class)
public class CinemaTest {
	static final String YX = "http://3g.movieapp.example/movieyx.asp?", DB = "http://m.cinemavane.example/CinemaDB.asp";

	@Before
	public void phone() {
		AppHost.phone();
		AppHost.folders();
	}

	/** A cinema page once it shows its cinema. */
	static Activity page(Activity a) {
		// The title stays empty until the page's own download has been shown, so waiting on it
		// makes the page's other fields ready to read.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.c_title).length() > 0;
			}
		});
		return a;
	}

	static int stars(Activity page) {
		int lit = 0;
		for (int i = 1; i <= 5; i++) {
			// The five stars are looked up by resource name, movie_star_off01 to movie_star_off05.
			ImageView star = page.findViewById(page.getResources().getIdentifier("movie_star_off0" + i, "id", page.getPackageName()));
			// A star counts as lit when its drawable came from the on resource; tests compare
			// against a score halved with integer division, so a sumpoint of 7 would light 3.
			lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ratingbar_star_on ? 1 : 0;
		}
		return lit;
	}

	/** The screen (and list title) a tap on a tab starts, or the toast it shows. */
	static String tab(Activity a, int id) {
		AppHost.click(a, id);
		// getNextStartedActivity takes the intent off the shadow's record, so each tap is judged
		// on its own; no intent means the tap only toasted.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The package prefix is dropped and any video list title appended, giving for example
		// VideoCenter followed by its title.
		return i == null ? AppHost.toast() : i.getComponent().getClassName().replace("mars.InsunAndroid.", "")
				+ (i.hasExtra("titleforvideo") ? " " + i.getStringExtra("titleforvideo") : "");
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replace("mars.InsunAndroid.", "");
	}

	static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	/** Runs start-up on line until it has saved the ranking and the cinema table. */
	static void startUp() throws Exception {
		// The expected count is read from the backend before the splash starts.
		final int cinemas = Integer.parseInt(tag(NetworkTool.getContent(DB), "sumnum"));
		final Activity splash = AppHost.open(splashScreen.class, new Intent());
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the database is the app's to create: it is read once start-up has written the file after it
				if (!AppHost.site("movieinsun.xml").exists()) {
					return false;
				}
				// Only rows with a non-empty title count, so the wait ends once every cinema in
				// the table has been saved with its name.
				Cursor c = new MoviesDB(splash).getReadableDatabase()
						.rawQuery("select count(*) from yingyuan_table where yingyuan_title <> ''", null);
				c.moveToFirst();
				int saved = c.getInt(0);
				c.close();
				return saved == cinemas;
			}
		});
	}

	@Test
	public void cinemaListShowsTheAreasAndOpensACinemaByName() {
		YingYuanList list = AppHost.open(YingYuanList.class, new Intent());
		ExpandableListView elv = list.findViewById(R.id.expandableListView);
		ExpandableListAdapter ad = elv.getExpandableListAdapter();
		String[] areas = { "武汉影院:汉口地区", "武汉影院:武昌地区", "武汉影院:汉阳地区", "湖北影院:省内省外" };
		assertEquals(areas.length, ad.getGroupCount());
		for (int g = 0; g < areas.length; g++) {
			assertEquals(areas[g], text(ad.getGroupView(g, false, null, elv), R.id.textView01));
			// Only the first area starts expanded, so the rows found below are the laid-out rows
			// of that area.
			assertEquals(g == 0, elv.isGroupExpanded(g));
		}
		Map<String, TextView> rows = new LinkedHashMap<String, TextView>();
		// Only laid-out children are walked; views without a childTo text, such as the group
		// headers, are skipped.
		for (int i = 0; i < elv.getChildCount(); i++) {
			TextView row = elv.getChildAt(i).findViewById(R.id.childTo);
			if (row != null) {
				rows.put(row.getText().toString(), row);
			}
		}
		for (String name : new String[] { "中影国际影城（东购店）", "世贸环银电影城", "万达影城（江汉路店）", "万达影城（菱角湖店）" }) {
			int look = shadowOf(rows.get(name).getBackground()).getCreatedFromResId();
			// The row's background resource depends on the name's prefix: those names use the
			// white look, the others the highlighted one.
			assertEquals(name, name.startsWith("万达") ? R.drawable.bg_button_yingyuan_baise : R.drawable.bg_button_yingyuan_hot, look);
		}

		rows.get("中影国际影城（东购店）").performClick();
		// A page title can be longer than the row name, as the second cinema shows, so each page
		// is checked against its own title.
		assertEquals("中影国际影城（东购店）", text(page(AppHost.follow(list)), R.id.c_title));
		rows.get("万达影城（江汉路店）").performClick();
		assertEquals("武汉万达影城（江汉路店）", text(page(AppHost.follow(list)), R.id.c_title));

		// Off line, tapping a row shows a network error dialog and starts no page.
		AppHost.online(false);
		rows.get("世贸环银电影城").performClick();
		assertEquals("网络出错！", title(AppHost.dialog()));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** How far the banner has slid (its last step's end). */
	static float slid(View banner) {
		// No animation yet means the banner has not slid.
		if (banner.getAnimation() == null) {
			return 0;
		}
		Transformation t = new Transformation();
		// Initialising with zero sizes and asking for the transformation at the latest possible
		// time yields where the current animation ends, not where it is now; the matrix's X
		// translation is that offset.
		banner.getAnimation().initialize(0, 0, 0, 0);
		banner.getAnimation().getTransformation(Long.MAX_VALUE, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	/** Lets the banner run until it rests at that offset. */
	static void slideTo(View banner, float x) {
		// Each round lets 100 ms pass; 300 rounds, thirty seconds of phone time, bound the wait,
		// so a banner that never reaches x fails instead of looping forever.
		for (int i = 0; slid(banner) != x; i++) {
			assertTrue(i < 300);
			AppHost.pass(100);
		}
	}

	/** The banner shows one cinema a 480 px panel, and its dialog offers the cinema shown when it was tapped. */
	@Test
	public void adBannerScrollsAndOffersTheCinemaItShows() throws Exception {
		YingYuanList list = AppHost.open(YingYuanList.class, new Intent());
		View banner = list.findViewById(R.id.image_ad);
		// A tap opens a dialog for the cinema on the panel shown; its positive button opens that
		// cinema's page.
		banner.performClick();
		AlertDialog d = AppHost.dialog();
		assertEquals("中影国际影城（东购店）", title(d));
		assertEquals("查看影讯", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("中影国际影城（东购店）", text(page(AppHost.follow(list)), R.id.c_title));

		// Panels are 480 px wide, so -480 is the second panel and -960 the third.
		slideTo(banner, -480);
		banner.performClick();
		d = AppHost.dialog();
		assertEquals("湖北银兴艺术影城", title(d));
		slideTo(banner, -960); // the banner goes on under the dialog
		// The neutral button dials the cinema; the negative one starts a web page screen with the
		// link in its url extra.
		press(d, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("tel:02786795917", shadowOf(list).getNextStartedActivity().getData().toString());
		banner.performClick();
		d = AppHost.dialog();
		assertEquals("横店影视电影城", title(d));
		assertEquals("访问微博", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://weibo.cn/dpool/ttt/home.php?uid=1986288875&gsid=YOUR_WEIBO_GSID&PHPSESSID=YOUR_PHPSESSID",
				shadowOf(list).getNextStartedActivity().getStringExtra("url"));

		slideTo(banner, -3360); // the eighth panel repeats the first
		banner.performClick();
		assertEquals("中影国际影城（东购店）", title(AppHost.dialog()));
		slideTo(banner, -480); // and the banner starts over
		// Off line, the dialog hides its page button and offers cancel in place of the link, while
		// dialling still works.
		AppHost.online(false);
		banner.performClick();
		d = AppHost.dialog();
		assertEquals("湖北银兴艺术影城", title(d));
		assertTrue(shadowOf(d).getMessage().toString().contains("找不到可用网络"));
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		press(d, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("tel:02786795917", shadowOf(list).getNextStartedActivity().getData().toString());
	}

	@Test
	public void adBannerRestsWhileTheListIsAway() {
		ActivityController<YingYuanList> list = Robolectric.buildActivity(YingYuanList.class, new Intent()).setup();
		View banner = list.get().findViewById(R.id.image_ad);
		slideTo(banner, -480);
		// The banner must rest while the list is paused: 3000 ms pass and the offset stays at the
		// second panel, then after resume it goes on to the third.
		list.pause();
		AppHost.pass(3000);
		assertEquals(-480, slid(banner), 0);
		list.resume();
		slideTo(banner, -960);
	}

	@Test
	public void cinemaGridOpensEachCinemaById() {
		YingXunActivity grid = AppHost.open(YingXunActivity.class, new Intent());
		// Buttons 01 to 19, 51 and 52; each button's label must equal the title of the page it
		// opens.
		for (String n : "01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 51 52".split(" ")) {
			TextView b = grid.findViewById(grid.getResources().getIdentifier("buttonYingyuan" + n, "id", grid.getPackageName()));
			b.performClick();
			assertEquals(b.getText().toString(), text(page(AppHost.follow(grid)), R.id.c_title));
		}
	}

	@Test
	public void tabsAndMenusOfTheCinemaScreens() {
		Activity list = AppHost.open(YingYuanList.class, new Intent());
		Activity grid = AppHost.open(YingXunActivity.class, new Intent());
		Activity pf = AppHost.open(Piaofang.class, new Intent());
		// Tapping the tab of the screen already shown toasts this instead of starting anything.
		String here = "对不起，你正处在当前页上！";
		for (Activity a : new Activity[] { list, grid, pf }) {
			assertEquals("InsunAndroidActivity", tab(a, R.id.button_dianying));
			assertEquals("VideoCenter 视频中心（最新预告片）", tab(a, R.id.button_cehua));
			// On the box office its own tab toasts and the cinema tab starts the list; on the list
			// and the grid the cinema tab toasts.
			assertEquals(a == pf ? here : "Piaofang", tab(a, R.id.button_piaofang));
			assertEquals(a == pf ? "YingYuanList" : here, tab(a, R.id.button_yingxun));
			if (a != grid) {
				assertEquals("VideoCenter 原创节目（电影风向标）", tab(a, R.id.button_jiemu));
			}
		}

		menu(list, "帐号登录");
		assertEquals("UserLogin", started(list));
		menu(list, "反馈");
		assertEquals("FeedBack", started(list));
		// Each pair is a menu label and the title of the dialog it opens.
		String[][] dialogs = { { "关于", "关于" }, { "清除缓存", "清理缓存" }, { "更多", "更多" } };
		for (String[] item : dialogs) {
			menu(list, item[0]);
			assertEquals(item[1], title(AppHost.dialog()));
		}
		menu(grid, "反馈");
		assertEquals("FeedBack", started(grid));
		menu(grid, "关于");
		assertEquals("关于", title(AppHost.dialog()));
		menu(grid, "退出");
		assertTrue(grid.isFinishing());
	}

	@Test
	public void cinemaPageShowsTheCinemaItsShowtimesAndLinks() throws Exception {
		// The cinema with ID 8, with CT set to none.
		Activity p = page(AppHost.open(Yingyuan.class, new Intent().putExtra("ID", "8").putExtra("CT", "none")));
		String yx = NetworkTool.getContent(YX + "i=8");
		String name = tag(yx, "yx_title");
		assertEquals("武汉横店影视电影城", name);
		assertEquals(tag(yx, "yx_add"), text(p, R.id.c_Add));
		assertEquals(tag(yx, "yx_tel"), text(p, R.id.c_Tel));
		// The page adds a space after full-width commas, so it is removed before comparing.
		assertEquals(tag(yx, "yx_content"), text(p, R.id.c_Content).replace("， ", "，"));
		assertEquals(tag(yx, "yx_board"), text(p, R.id.c_board).replace("， ", "，"));
		assertEquals(Integer.parseInt(tag(yx, "sumpoint")) / 2, stars(p));

		TextView info = p.findViewById(R.id.c_info);
		// The eighth record of the table must start with id 8, which the next line checks.
		String shows = NetworkTool.getContent(DB).split("@yingyuan@")[7];
		assertTrue(shows.startsWith("8@yingyuanitem@"));
		// Each showtime entry is fields joined by |; the page shows it with spaces instead, and
		// each entry becomes one link.
		String[] entries = tag(shows, "inf").split("@yy@");
		for (String e : entries) {
			assertTrue(e, info.getText().toString().contains(e.replace("|", " ")));
		}
		Spanned s = (Spanned) info.getText();
		ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
		assertEquals(entries.length, links.length);
		// The second link covers the movie name, the first field of its entry; tapping it opens
		// that movie's page.
		String movie = s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString();
		assertEquals(entries[1].split("\\|")[0], movie);
		links[1].onClick(info);
		Activity item = AppHost.follow(p);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(item, R.id.movie_title01).equals("《" + movie + "》");
			}
		});

		AppHost.click(p, R.id.my_phone);
		// The phone button dials the number with its hyphens removed.
		assertEquals("tel:" + tag(yx, "yx_tel").replace("-", ""), shadowOf(p).getNextStartedActivity().getData().toString());
		AppHost.click(p, R.id.morelayout01);
		Activity more = AppHost.follow(p);
		// Each of the two more rows opens a screen with the cinema name, a section title and the
		// section text; tapping that text closes it.
		assertEquals(name + "|优惠活动|" + tag(yx, "yx_board"),
				text(more, R.id.title01) + "|" + text(more, R.id.title02) + "|" + text(more, R.id.content01).replace("， ", "，"));
		AppHost.click(p, R.id.morelayout02);
		more = AppHost.follow(p);
		assertEquals(name + "|影城简介|" + tag(yx, "yx_content"),
				text(more, R.id.title01) + "|" + text(more, R.id.title02) + "|" + text(more, R.id.content01).replace("， ", "，"));
		AppHost.click(more, R.id.txtlayout);
		assertTrue(more.isFinishing());
		// The location button starts the map screen with the cinema name as its extra.
		AppHost.click(p, R.id.my_location);
		Intent map = shadowOf(p).getNextStartedActivity();
		assertEquals(BaiduMap.class.getName(), map.getComponent().getClassName());
		assertEquals(name, map.getStringExtra("cinemamapkey"));
	}

	/** A page whose download fails, or breaks off halfway, says so and closes when the notice is closed. */
	@Test
	public void cinemaPageReportsAFailedDownload() {
		// false makes the answer fail, true breaks it off halfway; both must end in the timeout
		// dialog.
		for (boolean cut : new boolean[] { false, true }) {
			backend.BackendServer.fail("movieyx", cut);
			try {
				Activity p = AppHost.open(Yingyuan.class, AppHost.extras("ID", "8", "CT", "none"));
				AppHost.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return AppHost.dialog().isShowing() && "访问超时！".equals(title(AppHost.dialog()));
					}
				});
				// The page stays open under the notice and finishes only once its negative button
				// is pressed.
				assertFalse(p.isFinishing());
				press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
				assertTrue(p.isFinishing());
			} finally {
				backend.BackendServer.heal();
			}
		}
	}

	/** A rating whose answer breaks off halfway fails, and the page's buttons still show its cinema. */
	@Test
	public void aBrokenOffRatingFailsAndThePageStillWorks() {
		AppHost.login("xiaowang@movievane.example", "123456");
		// Logged in, the star tap goes straight to the rating dialog.
		Activity p = page(AppHost.open(Yingyuan.class, AppHost.extras("ID", "4", "CT", "none")));
		AppHost.click(p, R.id.movie_star_off04);
		AlertDialog d = AppHost.dialog();
		((RatingBar) d.findViewById(R.id.rt_RatingBar)).setRating(2);
		backend.BackendServer.fail("addCinemaComments", true);
		try {
			press(d, AlertDialog.BUTTON_POSITIVE);
			MoviePageTest.waitToast("评论失败，请登录后重试");
		} finally {
			backend.BackendServer.heal();
		}
		assertFalse(p.isFinishing());
		// The phone and location buttons still use the number and name the page shows.
		AppHost.click(p, R.id.my_phone);
		assertEquals("tel:" + text(p, R.id.c_Tel).replace("-", ""), shadowOf(p).getNextStartedActivity().getData().toString());
		AppHost.click(p, R.id.my_location);
		assertEquals(text(p, R.id.c_title), shadowOf(p).getNextStartedActivity().getStringExtra("cinemamapkey"));
	}

	@Test
	public void ratingACinemaAsksForLoginThenPostsTheStars() throws Exception {
		YingXunActivity grid = AppHost.open(YingXunActivity.class, new Intent());
		AppHost.click(grid, R.id.buttonYingyuan03);
		Activity p = page(AppHost.follow(grid));
		// Without a login the star tap only asks for one, and its positive button starts
		// UserLogin.
		AppHost.click(p, R.id.movie_star_off04);
		AlertDialog d = AppHost.dialog();
		assertEquals("打星前请先登录电影风向标", shadowOf(d).getMessage());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("UserLogin", started(p));

		AppHost.login("xiaowang@movievane.example", "123456");
		AppHost.click(p, R.id.movie_star_off04);
		d = AppHost.dialog();
		assertEquals("请给影院打星", title(d));
		((RatingBar) d.findViewById(R.id.rt_RatingBar)).setRating(2);
		// The dialog's text follows the bar's rating.
		assertEquals("我给该影院打2颗星", text(d.getWindow().getDecorView(), R.id.tv_ratingContent));
		press(d, AlertDialog.BUTTON_POSITIVE);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功，请稍后".equals(AppHost.toast());
			}
		});
		// A posted rating finishes the page, which starts itself anew; follow opens that new page.
		assertTrue(p.isFinishing());

		Activity again = page(AppHost.follow(p));
		assertEquals("中影国际影城（东购店）", text(again, R.id.c_title));
		String yx = NetworkTool.getContent(YX + "i=4");
		// The comment is stored with 4 points for 2 stars, and the overall score halved differs
		// from 2, so the two lit stars come from the user's own rating.
		assertTrue(yx.contains("<user_comment_1>xiaowang@movievane.example@insun@4@insun@"));
		assertNotEquals(2, Integer.parseInt(tag(yx, "sumpoint")) / 2);
		assertEquals(2, stars(again));
	}

	/** Another user's rating changes the score but lights no stars of its own. */
	@Test
	public void starsComeFromTheScoreWhenTheUserHasNotRated() throws Exception {
		// Another address rates cinema 5 with 10 points straight through the backend, which on its
		// own would mean five stars.
		NetworkTool.getContent(YX.replace("movieyx", "addCinemaComments") + "f=add&i=5&u=&e=lili@movievane.example&t=&p=10");
		AppHost.login("xiaowang@movievane.example", "123456");
		// The page is opened by name with ID blank, and must show the halved overall score rather
		// than the other user's five stars.
		Activity p = page(AppHost.open(Yingyuan.class, new Intent().putExtra("ID", "blank").putExtra("CT", "鑫乐银兴电影城")));
		String yx = NetworkTool.getContent(YX + "i=5");
		assertTrue(yx.contains("<user_comment_1>lili@movievane.example@insun@10@insun@"));
		assertEquals(Integer.parseInt(tag(yx, "sumpoint")) / 2, stars(p));
		assertNotEquals(5, stars(p));
	}

	@Test
	public void showtimesOfAMovieComeFromTheCinemaTableStartUpSaved() throws Exception {
		startUp();
		String title = "星际拓荒者"; // first, in the middle or last of a cinema's showtimes
		// Maps each cinema title to the fields of its entry for this movie; matching on the title
		// plus | keeps a longer title that begins the same way from counting.
		Map<String, String[]> shows = new LinkedHashMap<String, String[]>();
		for (String c : NetworkTool.getContent(DB).split("@yingyuan@")) {
			for (String e : tag(c, "inf").split("@yy@")) {
				if (e.startsWith(title + "|")) {
					shows.put(tag(c, "title"), e.split("\\|"));
				}
			}
		}
		Activity movie = AppHost.open(MovieItem.class, new Intent().putExtra("movie_id", "880009"));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(movie, R.id.movie_title01).equals("《" + title + "》");
			}
		});
		AppHost.click(movie, R.id.gotoyingxunlist);
		Activity list = AppHost.follow(movie);
		// The list toasts the number of cinemas and has one row each, showing the title over the
		// second and third fields of that cinema's entry.
		assertEquals("共有" + shows.size() + "家影院正在上映该片", AppHost.toast());
		ListView rows = list.findViewById(R.id.Comlist);
		assertEquals(shows.size(), rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			String[] e = shows.get(text(row, R.id.nickname));
			assertEquals(title + "\n" + e[1] + e[2], text(row, R.id.content));
		}
		View first = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(first, 0, 0);
		// A row tap starts a chooser whose wrapped intent shares plain text: hash tags, the
		// showtimes and the movie's link.
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String[] e = shows.get(text(first, R.id.nickname));
		assertEquals("#" + text(first, R.id.nickname) + "# #影讯# #" + title + "# \n" + e[1] + e[2]
				+ " #影片详情# http://3g.moviesite.example/movie.asp?i=880009 ", send.getStringExtra(Intent.EXTRA_TEXT));

		Activity coming = AppHost.open(MovieItem.class, new Intent().putExtra("movie_id", "880017"));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(coming, R.id.movie_title01).equals("《青鸾记》");
			}
		});
		// The backend table has no showtimes for this coming movie, so the list toasts that it is
		// not showing yet and finishes.
		assertFalse(NetworkTool.getContent(DB).contains("青鸾记"));
		AppHost.click(coming, R.id.gotoyingxunlist);
		list = AppHost.follow(coming);
		assertEquals("对不起，该片还未上映！", AppHost.toast());
		assertTrue(list.isFinishing());
	}

	@Test
	public void boxOfficeShowsTheRankingStartUpSaved() throws Exception {
		startUp();
		String ph = NetworkTool.getContent("http://www.cinemavane.example/ph.xml");
		// With the network off, the box office can only show the ranking start-up saved.
		AppHost.online(false);
		Activity pf = AppHost.open(Piaofang.class, new Intent());
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(pf, R.id.pfdate_maintitle).length() > 0;
			}
		});
		assertEquals(tag(ph, "maintitle"), text(pf, R.id.pfdate_maintitle));
		assertEquals(tag(ph, "danwei"), text(pf, R.id.pfdate_danwei));
		// Ten rows, each with a number, a title and an amount looked up by resource name, for
		// example pfdate_ti3.
		for (int n = 1; n <= 10; n++) {
			String row = "";
			for (String col : new String[] { "no", "ti", "mo" }) {
				row += text(pf, pf.getResources().getIdentifier("pfdate_" + col + n, "id", pf.getPackageName())) + "|";
			}
			assertEquals(n + "|" + tag(ph, "ti" + n) + "|" + tag(ph, "mo" + n) + "|", row);
		}
	}
}
