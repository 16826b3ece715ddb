/*
 * Tests of the picture viewer, the gallery and the poster page against the test backend, using
 * MoviePageTest's helpers to tie each shown bitmap to its cache file. pictures() turns a
 * moviepic.asp answer into the list of URLs expected, in order. whileSlow holds BackendServer's
 * class lock on a second thread, so that backend answers stall while a given action runs, and it
 * reports whether that action finished anyway. openWhileSlow, IDLE and the gallery test build on
 * it to prove that opening a screen and laying out its views never wait on the network.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.MoviePageTest.cached;
import static mars.InsunAndroid.MoviePageTest.shown;
import static mars.InsunAndroid.AppHost.extras;
import static mars.InsunAndroid.MoviePageTest.server;
import static mars.InsunAndroid.AppHost.tag;
import static mars.InsunAndroid.AppHost.text;
import static mars.InsunAndroid.MoviePageTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture viewer (PicActivity), the gallery (MoviePics) and the posters (PosterCenter). */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@Before
	public void setUp() {
		AppHost.phone();
		AppHost.folders();
	}

	/** The picture URLs the server lists for a moviepic.asp query. */
	static String[] pictures(String query) throws Exception {
		// Same format as the page's stills: split on the doubled marker, then drop the single
		// ones, so "insunandroidAinsunandroidinsunandroidBinsunandroid" gives {A, B}.
		String[] urls = tag(server("moviepic.asp?" + query), "pic_url").split("insunandroidinsunandroid");
		for (int i = 0; i < urls.length; i++) {
			urls[i] = urls[i].replace("insunandroid", "");
		}
		return urls;
	}

	static PicActivity stills() {
		return AppHost.open(PicActivity.class, extras("movie_title", "《江湖夜雨》", "movie_id", "i=880001"));
	}

	static void touch(Activity a, int id, int action) {
		View v = a.findViewById(id);
		// A single event at (10,10) with zero times, delivered straight to the view without going
		// through the activity.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Runs r while the backend holds back its answers (10 s at most); true if r did not wait for one. */
	static boolean whileSlow(Runnable r) throws Exception {
		// held makes sure the lock is taken before r runs; done lets the lock go once r returns.
		final CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		final boolean[] waited = { false };
		Thread slow = new Thread() {
			public void run() {
				synchronized (BackendServer.class) { // each answer waits for this lock
					held.countDown();
					try {
						// await returns false after 10 s, so waited is set only if r took that
						// long, that is, if r stalled behind the held lock.
						waited[0] = !done.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		slow.start();
		held.await();
		r.run();
		done.countDown();
		slow.join();
		return !waited[0];
	}

	/** Opens the screen while the backend holds back its answers: it must not wait for one. */
	static <T extends Activity> T openWhileSlow(final Class<T> screen, final Intent intent) throws Exception {
		// The list carries the opened screen out of the Runnable; the assertion fails if opening
		// waited on the backend.
		final List<T> opened = new ArrayList<T>();
		assertTrue(whileSlow(new Runnable() {
			public void run() {
				opened.add(AppHost.open(screen, intent));
			}
		}));
		return opened.get(0);
	}

	/**
	 * Runs every task queued on the main looper; passed to whileSlow, it shows that those tasks do
	 * not block on the backend.
	 */
	static final Runnable IDLE = new Runnable() {
		public void run() {
			shadowOf(Looper.getMainLooper()).idle();
		}
	};

	/** Waits for the view's picture to come. */
	static ImageView drawn(final ImageView v) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getDrawable() != null;
			}
		});
		return v;
	}

	static int alpha(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getImageAlpha();
	}

	@Test
	public void picturesPageLeftAndRightWithFadingArrows() throws Exception {
		String[] urls = pictures("i=880001");
		PicActivity p = stills();
		File cache = AppHost.site("pic_cache");
		assertEquals(cached(cache, urls[0], ".insunpng", "480x854"), shown(p, R.id.longlongmoviepic));
		touch(p, R.id.left_mask, MotionEvent.ACTION_DOWN);
		// The left edge at the first picture gives only a toast, and the picture stays the same.
		assertEquals("已经是第一张", AppHost.toast());
		// Each ACTION_DOWN on the right moves one picture on, and the ACTION_UP that follows lifts
		// the finger again.
		for (int i = 1; i < urls.length; i++) {
			touch(p, R.id.right_mask, MotionEvent.ACTION_DOWN);
			assertEquals(cached(cache, urls[i], ".insunpng", "480x854"), shown(p, R.id.longlongmoviepic));
			touch(p, R.id.right_mask, MotionEvent.ACTION_UP);
		}
		touch(p, R.id.right_mask, MotionEvent.ACTION_DOWN);
		assertEquals("已经是最后一张", AppHost.toast());
		assertEquals(cached(cache, urls[urls.length - 1], ".insunpng", "480x854"), shown(p, R.id.longlongmoviepic));
		touch(p, R.id.left_mask, MotionEvent.ACTION_DOWN);
		assertEquals(cached(cache, urls[urls.length - 2], ".insunpng", "480x854"), shown(p, R.id.longlongmoviepic));
		AppHost.pass(1000);
		// The last left ACTION_DOWN was never followed by an ACTION_UP, so the arrow stays opaque
		// after a second.
		assertEquals(255, alpha(p, R.id.leftbtn)); // held while the finger is down
		touch(p, R.id.right_mask, MotionEvent.ACTION_UP);
		AppHost.pass(750);
		assertEquals(255, alpha(p, R.id.rightbtn));
		AppHost.pass(150);
		// 900 ms after the right-hand release the left arrow has begun to fade to 209, while the
		// favourite button is still opaque; 5 s later both are fully transparent.
		assertEquals(209, alpha(p, R.id.leftbtn));
		assertEquals(255, alpha(p, R.id.favorite));
		AppHost.pass(5000);
		assertEquals(0, alpha(p, R.id.leftbtn));
		assertEquals(0, alpha(p, R.id.favorite));
		// A new touch brings the arrow back to full opacity within 150 ms.
		touch(p, R.id.left_mask, MotionEvent.ACTION_DOWN);
		AppHost.pass(150);
		assertEquals(255, alpha(p, R.id.leftbtn));
	}

	@Test
	public void pictureBecomesWallpaperOrIsSavedWhole() throws Exception {
		// The wallpaper comes from a 1024x904 cut version of the first picture, whose URL differs
		// only in its size and mode.
		String cut = pictures("i=880001")[0].replace("w=480|h=854|makemode=H", "w=1024|h=904|makemode=Cut");
		final PicActivity p = stills();
		AppHost.click(p, R.id.favorite);
		AlertDialog choice = AppHost.dialog();
		assertEquals("设为壁纸", shadowOf(choice).getTitle());
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final WallpaperManager wm = WallpaperManager.getInstance(p);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
			}
		});
		Bitmap wall = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(p.getResources().getDisplayMetrics().heightPixels, wall.getHeight()); // scaled to the screen
		// The wallpaper bitmap was decoded from that cut version's cache file.
		assertTrue(shadowOf(wall).getDescription().contains(cached(AppHost.site("pic_cache"), cut, ".insunpng", "1024x904").getName()));

		assertSavesTheOriginalShown(p, pictures("i=880001")[0]);
		assertSavesTheOriginalShown(AppHost.open(PicActivity.class, extras("movie_title", "《星际拓荒者》", "movie_id", "i=880009")),
				pictures("i=880009")[0]); // the same picture number of another movie gets a file of its own
	}

	/** 保存原图 writes the original of the picture shown, named after its URL. */
	static void assertSavesTheOriginalShown(PicActivity p, String url) throws Exception {
		AppHost.click(p, R.id.favorite);
		AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The file name is the part of the URL between the last '/' and the first '|':
		// ".../a.jpg|w=480|..." saves as a.jpg, so a URL without a '|' after that slash would
		// throw here.
		File saved = new File(Environment.getExternalStorageDirectory(), "海报剧照/" + url.substring(url.lastIndexOf('/') + 1, url.indexOf('|')));
		waitToast("文件已下载至：" + saved.getPath());
		// The saved file is the 1024x768 original, and its first pixel matches the shown picture,
		// which shows it is the same image.
		assertEquals("1024x768", MoviePageTest.size(saved)); // the original, not the 480x854 view
		assertEquals(ImageIO.read(shown(p, R.id.longlongmoviepic)).getRGB(0, 0), ImageIO.read(saved).getRGB(0, 0));
	}

	/** Downloads that fail or break off leave no file behind: a later try shows, or saves, the picture. */
	@Test
	public void failedDownloadsAreTriedAgain() throws Exception {
		AppHost.online(false);
		// With the app offline and the list failing, the viewer still opens, but with no bitmap;
		// the finally block heals the backend so the steps after it run normally.
		BackendServer.fail("moviepic.asp", true);
		try {
			assertNull(MoviePageTest.bitmap(stills(), R.id.longlongmoviepic)); // open, without a picture
			BackendServer.heal();
			BackendServer.fail("develop.aspx", false);
			AppHost.click(stills(), R.id.favorite); // nothing to be had: 自动设置 ends, its dialog closes
			AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !AppHost.dialog().isShowing();
				}
			});
		} finally {
			BackendServer.heal();
		}
		AppHost.online(true);
		String[] urls = pictures("i=880001");
		PicActivity p = stills();
		assertEquals(cached(AppHost.site("pic_cache"), urls[0], ".insunpng", "480x854"), shown(p, R.id.longlongmoviepic));
		String poster = tag(server("postercenter.asp"), "pic_url1");
		// Both the picture path and develop.aspx fail, so saving the original must end with the
		// failure toast.
		BackendServer.fail("/pu/picture/", false);
		BackendServer.fail("develop.aspx", false);
		try {
			AppHost.click(p, R.id.favorite);
			AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitToast("文件下载失败！");
			PosterCenter.cacheFile(poster, AppHost.site(""));
			// AssertionError is an Error, not an Exception, so the catch below lets it through and
			// fails the test if cacheFile returns normally.
			throw new AssertionError("a poster from a failing server");
		} catch (Exception e) {
			// the poster's download failed, as it should
		} finally {
			BackendServer.heal();
		}
		// After healing, the same save succeeds, so the failed attempt left nothing behind that
		// blocks a retry.
		assertSavesTheOriginalShown(p, urls[0]);
		// cacheFile names the poster like cached(): the MD5 of its URL plus ".png", at 240x336.
		assertEquals(PosterCenter.cacheFile(poster, AppHost.site("")).getPath(), cached(AppHost.site(""), poster, ".png", "240x336").getPath());
	}

	/** Stills turn on the landscape screen, landscape pictures on the portrait one; others stay. */
	@Test
	public void rotateTurnsOnlyPicturesAcrossTheScreen() {
		// With 0, a 30x50 bitmap is turned to 50x30, and one that is already wide comes back as
		// the same instance; with 1, it is the other way round, and a square is always returned
		// unchanged.
		Bitmap wide = PicActivity.rotate(Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888), 270, 0);
		assertEquals("50x30", wide.getWidth() + "x" + wide.getHeight());
		assertSame(wide, PicActivity.rotate(wide, 270, 0));
		Bitmap tall = PicActivity.rotate(wide, 270, 1);
		assertEquals("30x50", tall.getWidth() + "x" + tall.getHeight());
		assertSame(tall, PicActivity.rotate(tall, 270, 1));
		Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		assertSame(square, PicActivity.rotate(square, 270, 0));
		assertSame(square, PicActivity.rotate(square, 270, 1));
	}

	static Intent gallery() {
		return extras("movie_title", "《江湖夜雨》", "movie_id", "i=880001");
	}

	/** Waits for the gallery's list to come. */
	static Activity listed(final Activity pics) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The intro title is set even when the list fails, as galleryOpensWhenTheListFails
				// shows, so this only proves that the screen has set itself up.
				return text(pics, R.id.txtIntro).length() > 0;
			}
		});
		return pics;
	}

	/** The gallery opens, and scrolls, while the server is slow; the list and pictures come after. */
	@Test
	public void galleryShowsTheMoviesPictures() throws Exception {
		String[] urls = pictures("i=880001");
		Activity pics = openWhileSlow(MoviePics.class, gallery());
		assertEquals("《江湖夜雨》 精彩图集", text(listed(pics), R.id.txtIntro));
		final Gallery g = (Gallery) pics.findViewById(R.id.myGallery01);
		assertEquals(urls.length, g.getAdapter().getCount());
		final ImageView[] v = new ImageView[urls.length];
		// Creating every gallery view must not wait on the backend; the bitmaps arrive later, and
		// drawn() waits for each one.
		assertTrue(whileSlow(new Runnable() {
			public void run() {
				for (int i = 0; i < v.length; i++) {
					v[i] = (ImageView) g.getAdapter().getView(i, null, g);
				}
			}
		}));
		for (int i = 0; i < urls.length; i++) {
			assertEquals(854, ((android.graphics.drawable.BitmapDrawable) drawn(v[i]).getDrawable()).getBitmap().getHeight());
		}
	}

	/** A list that fails to come leaves the gallery open, without pictures. */
	@Test
	public void galleryOpensWhenTheListFails() {
		BackendServer.fail("moviepic.asp", false);
		try {
			assertEquals("《江湖夜雨》 精彩图集", text(listed(AppHost.open(MoviePics.class, gallery())), R.id.txtIntro));
		} finally {
			BackendServer.heal();
		}
	}

	@Test
	public void postersShowTheServers40AndOpenTheirPictures() throws Exception {
		String answer = server("postercenter.asp");
		Activity posters = openWhileSlow(PosterCenter.class, new Intent());
		// Polls for up to 750 × 20 ms = 15 s, and stops as soon as a task lands on the main
		// looper, which is the list arriving.
		for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // until the list has come
		}
		assertTrue(whileSlow(IDLE)); // the list is shown while the server is slow with the posters
		assertEquals("《" + tag(answer, "pic_title1") + "》精彩剧照", text(posters, R.id.toppictitle));
		for (int n = 1; n <= 40; n++) {
			// Looks up R.id.pic_01 to pic_40 by name through reflection; n = 7 gives "pic_07".
			int id = R.id.class.getField(String.format("pic_%02d", n)).getInt(null);
			drawn((ImageView) posters.findViewById(id));
			assertEquals(cached(AppHost.site(""), tag(answer, "pic_url" + n), ".png", "240x336"), shown(posters, id));
		}
		String title = tag(answer, "pic_title7");
		AppHost.click(posters, R.id.pic_07);
		assertEquals("《" + title + "》", AppHost.toast());
		Activity pic = AppHost.follow(posters);
		assertEquals("《" + title + "》", pic.getIntent().getStringExtra("movie_title"));
		// The poster's query is "t=" plus the UTF-8-encoded title, and pictures() is asked with
		// the same query for the expected first URL.
		assertEquals("t=" + URLEncoder.encode(title, "UTF-8"), pic.getIntent().getStringExtra("movie_id"));
		String first = pictures("t=" + URLEncoder.encode(title, "UTF-8"))[0];
		assertTrue(first.contains("/poster01_"));
		assertEquals(cached(AppHost.site("pic_cache"), first, ".insunpng", "480x854"), shown(pic, R.id.longlongmoviepic));
	}
}
