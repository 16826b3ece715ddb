/*
 * Tests the movie list screens (MovieCenter), the movie page (MovieItem), favourites, search and
 * the title suggestion provider against the test backend. Expected values come from the server
 * itself: server fetches an RSS list with NetworkTool.getContent and extracts item titles or links
 * by regex group, and titles waits for a screen's adapter and reads its titles, so the two can be
 * compared. menu opens the hub and follows a button to its screen, and search opens MovieCenter
 * with ACTION_SEARCH. page and loaded wait until a movie page shows its title. posters waits on
 * the AsyncTask pool, and scrollToEnd drives paging by scrolling. Failures are switched on with
 * backend.BackendServer.fail and undone with heal in a finally block.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The movie lists, favourites, search and suggestions, driven from the main menu and the movie page. */
@RunWith(RobolectricTestRunner.class)
public class MovieListTest {

	/**
	 * The favourites list of the user logged in by the favourite tests, with @ encoded as %40.
	 */
	static final String FAVS = "http://3g.movievane.example/movieinsuntid.asp?u=chenmo%40movievane.example";

	@Before
	public void setUp() {
		AppHost.phone();
		AppHost.folders();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger scrolls the lists
	}

	/** The item titles (group 1) or links (group 2) of an RSS list as the server answers it. */
	static List<String> server(String url, int group) throws Exception {
		List<String> l = new ArrayList<String>();
		// The non-greedy regex needs <title> directly followed by <link> inside each <item>; items
		// laid out any other way are not counted.
		Matcher m = Pattern.compile("<item><title>(.*?)</title><link>(.*?)</link>").matcher(NetworkTool.getContent(url));
		while (m.find()) {
			l.add(m.group(group));
		}
		return l;
	}

	/** Waits for the list to load; the titles it holds. */
	static List<String> titles(final ListActivity screen) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getListAdapter() != null;
			}
		});
		MyAdapter a = (MyAdapter) screen.getListAdapter();
		List<String> l = new ArrayList<String>();
		// getabsCount covers every item the list holds, while getCount gives the rows shown so far
		// (10 for the 16-movie list in the first test), so these titles match the full server
		// list.
		for (int i = 0; i < a.getabsCount(); i++) {
			l.add(((News) a.getItem(i)).getTitle());
		}
		return l;
	}

	static Activity menu(int button) {
		Activity main = AppHost.open(InsunAndroidActivity.class, new Intent());
		AppHost.click(main, button);
		return AppHost.follow(main);
	}

	/** Waits until the posters asked for so far have loaded or failed. */
	static void posters() {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only when the shared AsyncTask pool has no running task and an
				// empty queue, so it waits for any AsyncTask, not only posters.
				ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
	}

	/** Scrolls the list down until its end shows, as a finger would; the movie rows shown then. */
	static int scrollToEnd(MovieCenter screen) {
		// A poster that lands while the list is at its end lays the list out again, and that
		// layout pages too: the posters shown so far load before the scrolling starts.
		posters();
		AppHost.pass(100);
		ListView list = screen.getListView();
		int end = list.getCount() - 1;
		// Scrolls half a list height at a time with 20 ms between steps, for at most 50 steps,
		// until the last position (the footer, if any) is visible.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < end; i++) {
			list.scrollListBy(list.getHeight() / 2);
			AppHost.pass(20);
		}
		AppHost.pass(100);
		// Footer views are left out, so only movie rows are counted: 16 rows and no footer give
		// 16.
		return list.getCount() - list.getFooterViewsCount();
	}

	static MovieCenter search(Intent intent) {
		// With ACTION_SEARCH, MovieCenter takes the term from SearchManager.QUERY or from the data
		// URI, as the search tests below use it.
		intent.setAction(Intent.ACTION_SEARCH);
		return AppHost.open(MovieCenter.class, intent);
	}

	/** The movie page once it has loaded. */
	static MovieItem loaded(final Activity page) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until movie_title01 has text, then casts; the caller must pass a MovieItem
				// activity.
				return text(page, R.id.movie_title01).length() > 0;
			}
		});
		return (MovieItem) page;
	}

	static MovieItem page(String id) {
		return loaded(AppHost.open(MovieItem.class, new Intent().putExtra("movie_id", id)));
	}

	@Test
	public void theFourListsShowTheServersMoviesAndOpenThem() throws Exception {
		int[] buttons = { R.id.button_jjsy, R.id.button_beimeimovie, R.id.button_huayumovie, R.id.button_zzry };
		String[] paths = { "moviewill.asp", "movietid.asp?tid=20075303161696", "movietid.asp?tid=20072427978184", "movielocal.asp" };
		String[] headings = { "即 将 上 映", "北 美 新 片（2012）", "华 语 新 片（2012）", "国 内 热 映" };
		MovieCenter screen = null;
		for (int i = 0; i < 4; i++) {
			screen = (MovieCenter) menu(buttons[i]);
			assertEquals(headings[i], text(screen, R.id.myTitle));
			assertEquals(server("http://3g.cinema.example/" + paths[i], 1), titles(screen));
			// 10 rows, each with its poster; the 热映 tag on the 国内热映 list only
			final MyAdapter a = (MyAdapter) screen.getListAdapter();
			// Waiting for item 9's bitmap means the tenth row's poster has arrived before the tags
			// are checked.
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((News) a.getItem(9)).getBitmap() != null;
				}
			});
			assertEquals(10, a.getCount());
			for (int r = 0; r < 10; r++) {
				// Only the fourth list (i == 3) marks its rows with tag_ry; the rows of the other
				// lists have mask 0.
				assertEquals(i == 3 ? R.drawable.tag_ry : 0, ((News) a.getItem(r)).getMaskmap());
			}
		}
		// 国内热映 holds 16: scrolling to the end shows 5 more, then the last one
		assertEquals(15, scrollToEnd(screen));
		assertEquals(16, scrollToEnd(screen));
		// Once the last page is in, the footer is removed.
		assertEquals(0, screen.getListView().getFooterViewsCount());
		// the last row opens its movie
		shadowOf(screen.getListView()).performItemClick(15);
		MovieItem page = loaded(AppHost.follow(screen));
		// Row 15 opens the movie whose id is the 16th link in the server's list, and the page
		// shows that row's title.
		assertEquals(server("http://3g.cinema.example/movielocal.asp", 2).get(15), page.movie_id);
		assertEquals(titles(screen).get(15), text(page, R.id.movie_title01));
	}

	@Test
	public void postersThatFailedLoadOnTheNextVisit() throws Exception {
		// Poster requests to develop.aspx fail while the first visit loads; heal in finally
		// restores the server even if the visit throws.
		backend.BackendServer.fail("develop.aspx", true);
		try {
			titles((MovieCenter) menu(R.id.button_jjsy));
			posters();
		} finally {
			backend.BackendServer.heal();
		}
		MovieCenter screen = (MovieCenter) menu(R.id.button_jjsy);
		titles(screen);
		posters();
		News first = (News) screen.getListAdapter().getItem(0);
		assertNotNull(first.getBitmap());
		// On the next visit the poster is saved in the site folder as the MD5 of its id plus
		// .insunpng, with the same length as the bytes the server serves for that id.
		assertEquals(AppHost.fetch(first.getId()).length, AppHost.site(MD5.getMD5(first.getId().getBytes()) + ".insunpng").length());
	}

	@Test
	public void pagingStopsAtTheEndOfEveryList() throws Exception {
		// 20 movies: two pages of 5, the footer goes on the scroll after the last page
		MovieCenter screen = (MovieCenter) menu(R.id.button_huayumovie);
		assertEquals(20, titles(screen).size());
		assertEquals(15, scrollToEnd(screen));
		assertEquals(20, scrollToEnd(screen));
		// Scrolling again at the end adds nothing: 20 stays 20.
		assertEquals(20, scrollToEnd(screen));
		assertEquals(0, screen.getListView().getFooterViewsCount());
		// 2 movies: no footer, nothing to page
		screen = search(new Intent().putExtra(SearchManager.QUERY, "深"));
		assertEquals(2, titles(screen).size());
		assertEquals(2, scrollToEnd(screen));
		assertEquals(0, screen.getListView().getFooterViewsCount());
	}

	@Test
	public void offlineAListComesFromItsCacheOrFails() throws Exception {
		List<String> online = titles((MovieCenter) menu(R.id.button_jjsy));
		AppHost.online(false);
		// Offline, a list loaded before comes from its cache with the same titles, while the 北美
		// list, never loaded, gives the 检索失败 dialog.
		assertEquals(online, titles((MovieCenter) menu(R.id.button_jjsy)));
		menu(R.id.button_beimeimovie);
		assertEquals("检索失败！", shadowOf(AppHost.dialog()).getTitle());
	}

	@Test
	public void aFavouriteIsAddedAndRemovedOnTheServer() throws Exception {
		AppHost.login("chenmo@movievane.example", "chenmo88");
		// The movie is checked as absent first, so its presence later must come from the click.
		assertFalse(server(FAVS, 2).contains("880005"));
		MovieItem page = page("880005");
		assertEquals("加 入 收 藏", text(page, R.id.button_jsc));
		AppHost.click(page, R.id.button_jsc);
		assertEquals("收 藏 成 功", text(page, R.id.button_jsc));
		// The new favourite comes first in the server's list.
		assertEquals("880005", server(FAVS, 2).get(0));
		page = page("880005");
		// On reopening, the page learns from the server that the movie is a favourite and offers
		// to remove it.
		assertEquals("取 消 收 藏", text(page, R.id.button_jsc));
		MovieCenter list = (MovieCenter) menu(R.id.button_yssc);
		// The favourites screen opened from the menu shows the logged-in user's list as the server
		// gives it.
		assertEquals("chenmo@movievane.example 的收藏夹", text(list, R.id.myText));
		assertEquals(server(FAVS, 1), titles(list));
		// The earlier page is still open; clicking its button again removes the favourite.
		AppHost.click(page, R.id.button_jsc);
		assertEquals("取 消 成 功", text(page, R.id.button_jsc));
		assertFalse(server(FAVS, 2).contains("880005"));
	}

	/** The server failing on 加入/取消收藏 is told, not shown as done. */
	@Test
	public void aFavouriteTheServerFailsOnIsNotToldAsDone() throws Exception {
		AppHost.login("chenmo@movievane.example", "chenmo88");
		MovieItem page = page("880007"), other = page("880008");
		AppHost.click(page, R.id.button_jsc);
		// From here the addFav request fails, and the button shows failure both for removing
		// (page, now a favourite) and for adding (other).
		backend.BackendServer.fail("addFav", false);
		try {
			AppHost.click(page, R.id.button_jsc);
			assertEquals("取 消 失 败", text(page, R.id.button_jsc));
			AppHost.click(other, R.id.button_jsc);
			assertEquals("收 藏 失 败", text(other, R.id.button_jsc));
		} finally {
			backend.BackendServer.heal();
		}
	}

	@Test
	public void theFavouriteButtonNeedsAUserAndTheNetwork() throws Exception {
		MovieItem page = page("880006");
		AppHost.click(page, R.id.button_jsc);
		// Without a login, the button leads to the login screen.
		assertTrue(AppHost.follow(page) instanceof UserLogin);
		AppHost.login("lili@movievane.example", "lili2012");
		AppHost.online(false);
		// Offline, the click only shows a toast, and the server's list stays without the movie.
		AppHost.click(page, R.id.button_jsc);
		assertEquals("对不起，找不到可用网络。", AppHost.toast());
		assertFalse(server("http://3g.movievane.example/movieinsuntid.asp?u=lili%40movievane.example", 2).contains("880006"));
	}

	@Test
	public void aSearchListsTheMatchingMovies() throws Exception {
		MovieCenter screen = search(new Intent().putExtra(SearchManager.QUERY, "深"));
		assertEquals("影 片 搜 索 结 果", text(screen, R.id.myTitle));
		assertEquals("搜索关键字“深”的影片", text(screen, R.id.myText));
		// The query 深 goes to the server percent-encoded as UTF-8, as kt=%E6%B7%B1.
		assertEquals(server("http://3g.cinema.example/moviexml.asp?kt=%E6%B7%B1", 1), titles(screen));
		// a title in 《》 also opens its trailers
		screen = search(new Intent().setData(Uri.parse("《深海迷踪》")));
		assertEquals("搜索关键字“深海迷踪”的影片", text(screen, R.id.myText));
		assertEquals(Collections.singletonList("《深海迷踪》"), titles(screen));
		assertEquals(server("http://3g.cinema.example/videoxml.asp?kt=%E6%B7%B1%E6%B5%B7%E8%BF%B7%E8%B8%AA", 1),
				titles((ListActivity) AppHost.follow(screen)));
	}

	@Test
	public void theSearchTermIsCutAtItsTitle() throws Exception {
		// Text after 》 is dropped from the search term, but the trailer screen's title keeps the
		// whole input followed by a colon.
		MovieCenter screen = search(new Intent().setData(Uri.parse("《深海迷踪》预告片")));
		assertEquals("搜索关键字“深海迷踪”的影片", text(screen, R.id.myText));
		Intent trailers = shadowOf(screen).getNextStartedActivity();
		assertEquals("《深海迷踪》预告片:", trailers.getStringExtra("titleforvideo"));
		screen = search(new Intent().setData(Uri.parse("深海")));
		assertEquals("搜索关键字“深海”的影片", text(screen, R.id.myText));
		// A term without 《》 starts no trailer screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void suggestionsAreTheListedTitlesAndSearchWhenPicked() throws Exception {
		List<String> listed = titles((MovieCenter) menu(R.id.button_jjsy));
		List<String> expected = new ArrayList<String>();
		for (String t : listed) {
			if (t.contains("山")) {
				// Each match is inserted at index 0, so the provider is expected to give the
				// titles containing 山 in the reverse of their list order.
				expected.add(0, t);
			}
		}
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://mars.InsunAndroid.MovieTitleProvider/search_suggest_query/山?limit=50"), null, null, null, null);
		List<String> shown = new ArrayList<String>();
		while (c.moveToNext()) {
			shown.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		assertEquals(expected, shown);
		// At least two matches are needed for the order check to mean anything.
		assertTrue(expected.size() > 1);
		c.moveToFirst();
		// Picking the first suggestion searches with its intent data, and the result holds only
		// that title.
		MovieCenter screen = search(new Intent().setData(
				Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));
		assertEquals(expected.subList(0, 1), titles(screen));
	}
}
