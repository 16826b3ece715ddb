/*
 * Robolectric tests drive the movie page, its comment dialog and the all-comments screen against
 * the test backend, and check what they show against the raw answer that server() fetches from the
 * same backend. Loading happens off the main thread, so helpers such as page, pictures and
 * waitToast poll until a view is filled before anything is asserted. cached and shown link an
 * image view's bitmap to the cache file named after the MD5 of its URL, and also check the file's
 * pixel size. setUp prepares the phone before each test, and heal runs after it to reset the
 * default exception handler and the backend's failures, so a fail() or thrown() never leaks into
 * the next test. PicturesTest reuses server, cached, shown, size and waitToast.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.extras;
import static mars.InsunAndroid.AppHost.tag;
import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The movie page (MovieItem), commenting and rating, all comments (MovieComment). */
@RunWith(RobolectricTestRunner.class)
public class MoviePageTest {

	/**
	 * Suffix that a folded text ends with: the folded form is the first line of the server's text
	 * (three lines for the dialogue) followed by this marker.
	 */
	static final String FOLD = "（折叠 / 展开）";
	/**
	 * The order matches the tag arrays in the tests: the first three fold to one line, and
	 * movie_taici, last, folds to three.
	 */
	static final int[] FOLDING = { R.id.movie_juqing, R.id.movie_huaxu, R.id.movie_yijuhua, R.id.movie_taici };

	@Before
	public void setUp() {
		AppHost.phone();
		AppHost.folders();
	}

	/**
	 * Uses the app's own NetworkTool, so each expectation comes from the same answer the page
	 * parses; callers pull single fields out of it with tag().
	 */
	static String server(String path) throws Exception {
		return NetworkTool.getContent("http://3g.moviesite.example/" + path);
	}

	/**
	 * A non-empty movie title is the sign that the page has parsed its answer; any Activity is
	 * accepted and cast, so passing another screen fails with a ClassCastException.
	 */
	static MovieItem page(Activity screen) {
		final MovieItem page = (MovieItem) screen;
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.movie_title01).length() > 0;
			}
		});
		return page;
	}

	static MovieItem page(String id) {
		return page(AppHost.open(MovieItem.class, extras("movie_id", id)));
	}

	/** Waits for the poster and the six stills, which load on threads of their own. */
	static MovieItem pictures(final MovieItem page) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				boolean all = true;
				for (int id : new int[] { R.id.movie_haibao, R.id.pro_moviepic01, R.id.pro_moviepic02, R.id.pro_moviepic03,
						R.id.pro_moviepic04, R.id.pro_moviepic05, R.id.pro_moviepic06 }) {
					// The &= evaluates all seven views on every poll (there is no short-circuit),
					// and the wait ends only once each of them holds a drawable.
					all &= ((ImageView) page.findViewById(id)).getDrawable() != null;
				}
				return all;
			}
		});
		return page;
	}

	/** What the app's threads throw from now on (on a phone, each closes the app); ends with heal(). */
	static List<Throwable> thrown() {
		final List<Throwable> thrown = new ArrayList<Throwable>();
		// The handler replaces the JVM-wide default, so it also catches crashes from background
		// threads started later; heal() sets it back to null.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				thrown.add(e);
			}
		});
		return thrown;
	}

	@After
	public void heal() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		backend.BackendServer.heal();
	}

	static Bitmap bitmap(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The file an image view's picture was read from (Robolectric's MediaStore bitmaps name it). */
	static File shown(Activity a, int id) {
		// The shadow bitmap's description holds a file: URI; the regex takes the first run of
		// non-blank characters after it, and Uri.getPath drops the scheme, so "file:/x/a.insunpng"
		// gives /x/a.insunpng.
		Matcher m = Pattern.compile("file:\\S+").matcher(shadowOf(bitmap(a, id)).getDescription());
		assertTrue(m.find());
		return new File(Uri.parse(m.group()).getPath());
	}

	static String size(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reading only the bounds decodes the header without allocating pixels; a 160 by 224
		// poster yields "160x224".
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return o.outWidth + "x" + o.outHeight;
	}

	/** The cache file {@code url} is downloaded to, checked to hold the server's picture of that size. */
	static File cached(File dir, String url, String ext, String size) {
		// The cache name is the MD5 of the URL's bytes plus the extension; the size check fails if
		// the file holds a different or cut-short picture.
		File f = new File(dir, MD5.getMD5(url.getBytes()) + ext);
		assertEquals(size, size(f));
		return f;
	}

	static void waitToast(final String text) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(AppHost.toast());
			}
		});
	}

	/** A shown comment row (author, score, text) as the server's user_comment_n gives it. */
	static void assertRow(String ms, int n, View row, int author, int score, int content) {
		// Fields are split on "@insun@": 0 is the author, 1 the score, 2 the name in brackets and
		// 4 the text, while 3 is never checked; "a@insun@8@insun@阿@insun@@insun@hi" expects
		// "a(阿)", "评分：8" and "hi".
		String[] c = tag(ms, "user_comment_" + n).split("@insun@");
		assertEquals(c[0] + "(" + c[2] + ")", text(row, author));
		assertEquals("评分：" + c[1], text(row, score));
		assertEquals(c[4], text(row, content));
	}

	@Test
	public void moviePageShowsTheServersMovie() throws Exception {
		String ms = server("movieitem.asp?i=880001");
		// The first visit is still waited on with pictures(), so every view must get some drawable
		// even while its download fails.
		backend.BackendServer.fail("develop.aspx", false); // pictures that fail once load on the next visit
		pictures(page("880001"));
		backend.BackendServer.heal();
		MovieItem page = pictures(page("880001"));
		// Parallel arrays, where tags[i] is shown in fields[i]; sumpoint is the one whose view
		// name differs, and the tag name serves as the failure message.
		String[] tags = { "movie_title01", "movie_title02", "movie_class", "movie_rtime", "movie_enname", "movie_thecom",
				"movie_pubdate", "movie_daoyan", "movie_zhuyan", "sumpoint" };
		int[] fields = { R.id.movie_title01, R.id.movie_title02, R.id.movie_class, R.id.movie_rtime, R.id.movie_enname,
				R.id.movie_thecom, R.id.movie_pubdate, R.id.movie_daoyan, R.id.movie_zhuyan, R.id.movie_point01 };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], tag(ms, tags[i]), text(page, fields[i]));
		}
		String[] folded = { "movie_juqing", "movie_huaxu", "movie_yijuhua" };
		for (int i = 0; i < 3; i++) {
			assertEquals(tag(ms, folded[i]).split("\n")[0] + FOLD, text(page, FOLDING[i]));
		}
		String[] taici = tag(ms, "movie_taici").split("\n");
		// The dialogue keeps its first three lines when folded; a server text with fewer than
		// three lines would throw here.
		assertEquals(taici[0] + "\n" + taici[1] + "\n" + taici[2] + FOLD, text(page, R.id.movie_taici));
		assertEquals(cached(AppHost.site(""), tag(ms, "movie_haibao"), ".insunpng", "160x224"), shown(page, R.id.movie_haibao));
		// A doubled marker separates stills, and single markers are dropped:
		// "insunandroidAinsunandroidinsunandroidBinsunandroid" becomes "A B", giving {A, B}.
		String[] stills = tag(ms, "movie_piclist").replace("insunandroidinsunandroid", " ").replace("insunandroid", "").split(" ");
		assertTrue(stills.length >= 6);
		int[] views = { R.id.pro_moviepic01, R.id.pro_moviepic02, R.id.pro_moviepic03, R.id.pro_moviepic04,
				R.id.pro_moviepic05, R.id.pro_moviepic06 };
		for (int j = 0; j < 6; j++) { // the fifth and sixth places show the first two stills again
			// j % 4 maps places 0..5 to stills 0,1,2,3,0,1, so only the first four stills are ever
			// compared.
			assertEquals(cached(AppHost.site(""), stills[j % 4], ".insunpng", "160x120"), shown(page, views[j]));
		}
		int count = Integer.parseInt(tag(ms, "commentnum"));
		assertEquals("网友评论 (共" + count + "条)", text(page, R.id.mytxt_wypl));
		ListView lv = (ListView) page.findViewById(R.id.ListView01);
		assertEquals(6, lv.getAdapter().getCount()); // five comments and 更多网友评论
		for (int n = 1; n <= 5; n++) {
			assertRow(ms, n, lv.getAdapter().getView(n - 1, null, lv), R.id.tv_commentAuthor, R.id.tv_ratingScore, R.id.tv_comment);
		}
	}

	@Test
	public void moviePageButtonsOpenTheirScreens() throws Exception {
		MovieItem page = page("880001");
		// The title is URL-encoded as UTF-8, as it appears in the trailer and article URLs built
		// below.
		String encodedTitle = URLEncoder.encode("江湖夜雨", "UTF-8");

		AppHost.click(page, R.id.button_ypg);
		final Activity trailers = AppHost.follow(page);
		assertEquals("http://3g.moviesite.example/insunvideoxml.asp?kt=" + encodedTitle, trailers.getIntent().getStringExtra("urlpath"));
		assertEquals("《江湖夜雨》 预告片：", text(trailers, R.id.myText));
		// The trailer list fills in asynchronously, so the test waits for an adapter that holds at
		// least one item before reading item 0.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = ((ListView) trailers.findViewById(android.R.id.list)).getAdapter();
				return a != null && a.getCount() > 0;
			}
		});
		News first = (News) ((ListView) trailers.findViewById(android.R.id.list)).getAdapter().getItem(0);
		assertTrue(first.getTitle(), first.getTitle().contains("《江湖夜雨》预告片"));

		page.findViewById(R.id.linearLayoutJuZhao).performClick();
		Activity pics = AppHost.follow(page);
		assertEquals("《江湖夜雨》", pics.getIntent().getStringExtra("movie_title"));
		assertEquals("i=880001", pics.getIntent().getStringExtra("movie_id"));
		File cache = AppHost.site("pic_cache");
		// The gallery opens on the first URL that moviepic.asp lists for the same query, cached
		// under pic_cache at 480x854.
		assertEquals(cached(cache, PicturesTest.pictures("i=880001")[0], ".insunpng", "480x854"), shown(pics, R.id.longlongmoviepic));

		AppHost.click(page, R.id.movie_haibao);
		pics = AppHost.follow(page);
		// Clicking the poster opens the same screen, but with "&mu=1" added to the movie query.
		assertEquals("i=880001&mu=1", pics.getIntent().getStringExtra("movie_id"));
		assertEquals(cached(cache, PicturesTest.pictures("i=880001&mu=1")[0], ".insunpng", "480x854"), shown(pics, R.id.longlongmoviepic));

		AppHost.click(page, R.id.button_gdyp);
		Activity web = AppHost.follow(page);
		assertEquals("http://3g.moviesite.example/article_se.asp?kt=%E3%80%8A" + encodedTitle + "%E3%80%8B%EF%BC%9A",
				shadowOf((WebView) web.findViewById(R.id.weibo_webview)).getLastLoadedUrl());
		AppHost.click(page, R.id.button_3gzd);
		assertEquals("http://3g.moviesite.example", AppHost.follow(page).getIntent().getStringExtra("url"));

		AppHost.click(page, R.id.button_yyyx);
		assertEquals(YingYuanList.class, AppHost.follow(page).getClass());
		AppHost.click(page, R.id.gotoyingxunlist);
		Activity showtimes = AppHost.follow(page);
		assertEquals(YingXunListActivity.class, showtimes.getClass());
		assertEquals("880001", showtimes.getIntent().getStringExtra("movieid"));
		assertEquals("江湖夜雨", showtimes.getIntent().getStringExtra("movietitle"));
	}

	@Test
	public void foldedTextsUnfoldAndFoldAgain() throws Exception {
		String ms = server("movieitem.asp?i=880001");
		MovieItem page = page("880001");
		String[] tags = { "movie_juqing", "movie_huaxu", "movie_yijuhua", "movie_taici" };
		for (int i = 0; i < 4; i++) {
			String folded = text(page, FOLDING[i]);
			AppHost.click(page, FOLDING[i]);
			assertEquals(tag(ms, tags[i]), text(page, FOLDING[i]));
			AppHost.click(page, FOLDING[i]);
			assertEquals(folded, text(page, FOLDING[i]));
		}
	}

	/** A coming film: release date not fixed, no comments, no lines of dialogue. */
	@Test
	public void movieWithoutDateCommentsOrLines() throws Exception {
		String ms = server("movieitem.asp?i=880031");
		assertEquals("1900年1月1日", tag(ms, "movie_pubdate"));
		MovieItem page = page("880031");
		// The page shows this wording in place of the server's 1900年1月1日 date.
		assertEquals("待定或限于北美上映", text(page, R.id.movie_pubdate));
		assertEquals("亲,快来添加第一条短评吧！", text(page, R.id.addcommenttxt));
		assertEquals(0, ((ListView) page.findViewById(R.id.ListView01)).getAdapter().getCount());
		// INVISIBLE rather than GONE, so the dialogue's view keeps its place in the layout.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.movie_taici).getVisibility());
	}

	/** The movie fails to download: the timeout message shows, and closing it closes the page. */
	@Test
	public void aFailedDownloadShowsTheTimeoutMessage() {
		// Installed before the page opens, so that a crash in the failing download thread is
		// recorded.
		List<Throwable> thrown = thrown();
		backend.BackendServer.fail("movieitem.asp", false);
		MovieItem page = AppHost.open(MovieItem.class, extras("movie_id", "880004"));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "访问超时！".equals(shadowOf(AppHost.dialog()).getTitle());
			}
		});
		// The timeout dialog alone leaves the page open; only its negative button finishes it.
		assertFalse(page.isFinishing());
		AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	@Test
	public void aFailedPostClosesThePage() throws Exception {
		AppHost.login("chenmo@movievane.example", "chenmo88");
		final MovieItem page = page("880004");
		AppHost.click(page, R.id.addCommentButton);
		AlertDialog rate = AppHost.dialog();
		((TextView) rate.findViewById(R.id.tv_RatingText)).setText("好看");
		// Collected only from here on, so the failed post is all that is checked.
		List<Throwable> thrown = thrown();
		backend.BackendServer.fail("addcomments.asp", false);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		});
		// Gives background work that ends after the page has closed time to throw before the list
		// is checked.
		Thread.sleep(500);
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	/** Lines of dialogue with one line break (here from the cache, offline) fold to those two lines. */
	@Test
	public void twoLinesOfDialogueFold() throws Exception {
		String url = "http://3g.moviesite.example/movieitem.asp?i=880001", ms = NetworkTool.getContent(url), two = "第一句。\n第二句。";
		// Writes a cached answer under the MD5 of the URL plus ".xml", with the dialogue swapped
		// for two lines; String.replace changes every exact match of the old text between > and <.
		Files.write(AppHost.site(MD5.getMD5(url.getBytes()) + ".xml").toPath(),
				ms.replace(">" + tag(ms, "movie_taici") + "<", ">" + two + "<").getBytes("UTF-8"));
		// Offline, the page reads the file just written instead of the server.
		AppHost.online(false);
		MovieItem page = page("880001");
		// Folded, unfolded, folded again: with only two lines, the folded form shows both lines
		// plus the marker.
		for (String shown : new String[] { two + FOLD, two, two + FOLD }) {
			assertEquals(shown, text(page, R.id.movie_taici));
			AppHost.click(page, R.id.movie_taici);
		}
	}

	@Test
	public void commentIsPostedAndShownOnTheReopenedPage() throws Exception {
		AppHost.login("chenmo@movievane.example", "chenmo88");
		// The count is taken before posting, so the test holds whatever number of comments the
		// server already has.
		int before = Integer.parseInt(tag(server("movieitem.asp?i=880002"), "commentnum"));
		MovieItem page = page("880002");
		AppHost.click(page, R.id.addCommentButton);
		AlertDialog rate = AppHost.dialog();
		((RatingBar) rate.findViewById(R.id.rt_RatingBar)).setRating(9);
		((TextView) rate.findViewById(R.id.tv_RatingText)).setText("月下长街那一镜，值得再看一遍。");
		((CheckBox) rate.findViewById(R.id.CheckAddFavorite)).setChecked(true);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("评论成功，请稍后");

		// After a successful post the page starts a fresh copy of itself, which page() waits on
		// until it has loaded.
		MovieItem again = page(AppHost.follow(page));
		String ms = server("movieitem.asp?i=880002");
		assertEquals(before + 1, Integer.parseInt(tag(ms, "commentnum")));
		assertEquals("网友评论 (共" + (before + 1) + "条)", text(again, R.id.mytxt_wypl));
		// The newest comment comes first in the list.
		View row = ((ListView) again.findViewById(R.id.ListView01)).getAdapter().getView(0, null, null);
		assertEquals("chenmo@movievane.example(陈默)", text(row, R.id.tv_commentAuthor));
		assertEquals("评分：9", text(row, R.id.tv_ratingScore));
		assertEquals("月下长街那一镜，值得再看一遍。", text(row, R.id.tv_comment));
		assertEquals("9", text(again, R.id.movie_point01));
		// The checked favourite box shows up as the button turning into 取消收藏.
		assertEquals("取 消 收 藏", text(again, R.id.button_jsc));
	}

	/** Logged out: the prompt leads to login; empty or blank text posts nothing; the ratings' words. */
	@Test
	public void commentChecks() throws Exception {
		MovieItem page = page("880003");
		AppHost.click(page, R.id.addCommentButton);
		AlertDialog prompt = AppHost.dialog();
		assertEquals("评论前请先登录电影风向标", shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's handler start the login screen before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("", login.getStringExtra("regname"));

		AppHost.login("lili@movievane.example", "lili2012");
		String before = server("movieitem.asp?i=880003");
		AppHost.click(page, R.id.addCommentButton);
		AlertDialog rate = AppHost.dialog();
		assertEquals("你觉得这部电影好看吗？", shadowOf(rate).getTitle());
		RatingBar bar = (RatingBar) rate.findViewById(R.id.rt_RatingBar);
		String[] words = { "很差,完全是在浪费时间", "一般,不妨一看", "很好,获得大多数人喜爱的佳作", "很完美,绝对不容错过" };
		// The ratings are picked so that each falls in a different band; each setRating updates
		// the caption before it is read.
		float[] ratings = { 4, 7, 9, 10 };
		for (int i = 0; i < words.length; i++) {
			bar.setRating(ratings[i]);
			assertEquals(words[i], ((TextView) rate.findViewById(R.id.tv_ratingContent)).getText().toString());
		}
		// The text box is still empty here, so only a toast appears and the dialog stays usable
		// for the second try.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲，你还没有填写短评哦。", AppHost.toast());
		((TextView) rate.findViewById(R.id.tv_RatingText)).setText("   ");
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("评论失败，请登录后重试");
		// The server's answer is the same as before, which shows that the blank comment was never
		// stored.
		assertEquals(before, server("movieitem.asp?i=880003"));
	}

	@Test
	public void moreCommentsListsEveryComment() throws Exception {
		String ms = server("movieitem.asp?i=880001");
		MovieItem page = page("880001");
		ListView lv = (ListView) page.findViewById(R.id.ListView01);
		// The last adapter position is the 更多网友评论 footer, whose first child's first child is the
		// clickable text.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		TextView more = (TextView) ((ViewGroup) footer.getChildAt(0)).getChildAt(0);
		assertEquals("更多网友评论", more.getText().toString());
		more.performClick();
		Activity all = AppHost.follow(page);
		assertEquals("《江湖夜雨》评论", text(all, R.id.title));
		ListView list = (ListView) all.findViewById(R.id.Comlist);
		// Counts closing tags: an answer with two comments splits into three pieces, giving 2.
		int count = ms.split("</user_comment_").length - 1; // every comment the server sent
		assertEquals(count, list.getAdapter().getCount());
		for (int n = 1; n <= count; n++) {
			assertRow(ms, n, list.getAdapter().getView(n - 1, null, list), R.id.nickname, R.id.create_time, R.id.content);
		}
	}

	/** Topics (#…#), names (@… up to a space) and links are highlighted; a missing block ends the list. */
	@Test
	public void commentListHighlightsTopicsNamesAndLinks() {
		String text = "#江湖夜雨# 推荐给@莉莉 看，详见http://3g.moviesite.example/movie.asp?i=880001 好评";
		// The comments come straight from the extra, with user_comment_2 missing, so the list
		// stops after the first comment although commentnum says 3.
		Activity all = AppHost.open(MovieComment.class, extras("CommentString", "<movie_title01>《江湖夜雨》</movie_title01>"
				+ "<commentnum>3</commentnum><user_comment_1>a@insun@8@insun@阿@insun@@insun@" + text + "</user_comment_1>"
				+ "<user_comment_3>c@insun@7@insun@丙@insun@@insun@不显示</user_comment_3>"));
		ListView list = (ListView) all.findViewById(R.id.Comlist);
		assertEquals(1, list.getAdapter().getCount());
		Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText();
		List<String> marked = new ArrayList<String>();
		// Maps each coloured span back to the source text; names and links include the space that
		// ends them, as the expected list shows.
		for (ForegroundColorSpan s : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
			marked.add(text.substring(shown.getSpanStart(s), shown.getSpanEnd(s)));
		}
		assertEquals(Arrays.asList("#江湖夜雨#", "@莉莉 ", "http://3g.moviesite.example/movie.asp?i=880001 "), marked);
	}
}
