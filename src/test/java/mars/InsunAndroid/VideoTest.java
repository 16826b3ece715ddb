/*
 * Checks the video screens against the backend: the VideoCenter lists, PlayMovieAct and
 * VideoCenter01. feed parses the server's list into {title, link} pairs that serve as the expected
 * rows. copy gives the path where a downloaded video lands, the MD5 of its link plus .mp4 under
 * insundownload. loaded waits for a page to finish, shows checks rows against feed, and
 * scrollToEnd flicks the list to bring the next page. download drives the confirm, progress and
 * completion dialogs and compares the saved file with the server's bytes.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.fetch;
import static mars.InsunAndroid.AppHost.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The video center, playing, downloading, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	static final String TRAILERS = "http://3g.moviefeed.example/videoxml.asp";

	@Before
	public void setUp() {
		AppHost.phone();
		AppHost.folders();
	}

	/** The server's items of a video list: {title, link}. */
	static List<String[]> feed(String url) throws Exception {
		List<String[]> items = new ArrayList<String[]>();
		// Non-greedy groups take each item's title and link; an item whose link does not follow
		// its title directly is not matched.
		Matcher m = Pattern.compile("<item><title>(.*?)</title><link>(.*?)</link>").matcher(NetworkTool.getContent(url));
		while (m.find()) {
			items.add(new String[] { m.group(1), m.group(2) });
		}
		return items;
	}

	static File copy(String link) {
		return new File(Environment.getExternalStorageDirectory(), "insundownload/" + MD5.getMD5(link.getBytes()) + ".mp4");
	}

	static VideoCenter list(String urlpath, String title) {
		Intent intent = new Intent();
		intent.putExtra("urlpath", urlpath);
		intent.putExtra("titleforvideo", title);
		return loaded(AppHost.open(VideoCenter.class, intent));
	}

	static VideoCenter loaded(Activity screen) {
		final VideoCenter vc = (VideoCenter) screen;
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once an adapter exists and the activity's field i is not below the
				// adapter's count.
				return vc.getListAdapter() != null && vc.i >= vc.getListAdapter().getCount();
			}
		});
		return vc;
	}

	/** Rows from..to-1 show the server's titles, a cover, 热映 tagged, ●已下载 on the downloaded ones. */
	static void shows(VideoCenter vc, List<String[]> items, int from, int to) {
		// The adapter must hold exactly to rows. Each checked row is built fresh with getView, so
		// title, cover, tag and downloaded mark are read from the adapter's own data.
		assertEquals(to, vc.getListAdapter().getCount());
		for (int i = from; i < to; i++) {
			View row = vc.getListAdapter().getView(i, null, vc.getListView());
			String title = items.get(i)[0];
			assertEquals(title, ((TextView) row.findViewById(R.id.text01)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			assertEquals(title, title.startsWith("热映：") ? View.VISIBLE : View.GONE,
					row.findViewById(R.id.RY_mask).getVisibility());
			assertEquals(copy(items.get(i)[1]).exists(),
					((TextView) row.findViewById(R.id.text02)).getText().toString().endsWith(" ●已下载"));
		}
	}

	/** Flicks the list down to its end, as a finger would. */
	static void scrollToEnd(VideoCenter vc) {
		ListView lv = vc.getListView();
		// At most 30 half-height flicks, stopping once the last row is visible; 50 ms then pass
		// for the next page request, and loaded waits for it.
		for (int k = 0; k < 30 && lv.getLastVisiblePosition() < lv.getCount() - 1; k++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		AppHost.pass(50);
		loaded(vc);
	}

	static Intent started(Activity from) {
		// get consumes the request, so each call sees only the next started activity, or null.
		return shadowOf(from).getNextStartedActivity();
	}

	static void assertSystemPlayer(Intent intent, Uri uri, String type) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getData());
		assertEquals(type, intent.getType());
	}

	@Test
	public void trailerListShowsTheServersVideosAndPagesByFive() throws Exception {
		// Row 1 is downloaded beforehand so that its mark shows. The first page has 10 rows and
		// one scroll adds 5, giving 15.
		List<String[]> items = feed(TRAILERS);
		Files.write(copy(items.get(1)[1]).toPath(), fetch(items.get(1)[1]));
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		assertEquals("视频中心（最新预告片）", ((TextView) vc.findViewById(R.id.myText)).getText().toString());
		shows(vc, items, 0, 10);
		scrollToEnd(vc);
		shows(vc, items, 10, 15);

		// The current tab only toasts; each of the other three tabs starts its own screen.
		AppHost.click(vc, R.id.button_cehua);
		assertEquals("对不起，你正处在当前页上！", AppHost.toast());
		int[] tabs = { R.id.button_dianying, R.id.button_piaofang, R.id.button_yingxun };
		Class<?>[] screens = { InsunAndroidActivity.class, Piaofang.class, YingYuanList.class };
		for (int t = 0; t < tabs.length; t++) {
			AppHost.click(vc, tabs[t]);
			assertEquals(screens[t].getName(), started(vc).getComponent().getClassName());
		}
	}

	/** The 节目 tab opens the programme list marked as current; paging stops after its last episode. */
	@Test
	public void programmeListShowsEveryEpisodeThenStopsPaging() throws Exception {
		VideoCenter trailers = list(TRAILERS, "视频中心（最新预告片）");
		AppHost.click(trailers, R.id.button_jiemu);
		VideoCenter vc = loaded(AppHost.follow(trailers));
		// The programme list has 16 episodes. Three scrolls from the first 10 reach all 16, and no
		// footer view remains once paging stops.
		List<String[]> items = feed(TRAILERS + "?tid=20117221118370");
		assertEquals(16, items.size());
		assertEquals("节目中心", ((TextView) vc.findViewById(R.id.mytxttitle)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) vc.findViewById(R.id.button_jiemu)).getCurrentTextColor());
		AppHost.click(vc, R.id.button_jiemu);
		assertEquals("对不起，你正处在当前页上！", AppHost.toast());
		assertNull(started(vc));

		for (int page = 0; page < 3; page++) {
			scrollToEnd(vc);
		}
		shows(vc, items, 0, 16);
		assertEquals(0, vc.getListView().getFooterViewsCount());

		AppHost.click(vc, R.id.button_cehua);
		assertEquals(TRAILERS, started(vc).getStringExtra("urlpath"));
	}

	@Test
	public void searchingATitleInBracketsListsItsTrailers() throws Exception {
		// A search URI whose last segment is a bracketed title makes MovieCenter start a
		// VideoCenter for that title's trailers; the expected feed is fetched with the title
		// URL-encoded.
		Intent search = new Intent(Intent.ACTION_SEARCH,
				Uri.parse("content://mars.InsunAndroid.MovieTitleProvider/search_suggest_query/《青鸾记》"));
		VideoCenter vc = loaded(AppHost.follow(AppHost.open(MovieCenter.class, search)));
		List<String[]> items = feed("http://3g.cinema.example/videoxml.asp?kt=" + URLEncoder.encode("《青鸾记》"));
		assertEquals("《青鸾记》预告片", items.get(0)[0]);
		assertEquals("《青鸾记》:", ((TextView) vc.findViewById(R.id.myText)).getText().toString());
		shows(vc, items, 0, items.size());
	}

	@Test
	public void menuWorksThroughMenuSel() throws Exception {
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		// Menu items 6, 4, 1 and 2 lead to login, feedback, a dialog whose first item opens
		// support, and the about dialog.
		shadowOf(vc).clickMenuItem(6);
		assertEquals(UserLogin.class.getName(), started(vc).getComponent().getClassName());
		shadowOf(vc).clickMenuItem(4);
		assertEquals(FeedBack.class.getName(), started(vc).getComponent().getClassName());
		shadowOf(vc).clickMenuItem(1);
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(SupportInsun.class.getName(), started(vc).getComponent().getClassName());
		shadowOf(vc).clickMenuItem(2);
		assertEquals("关于", shadowOf(AppHost.dialog()).getTitle().toString());
	}

	@Test
	public void aRowPlaysOnlineInPlayMovieAct() throws Exception {
		List<String[]> items = feed(TRAILERS);
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		// A row not downloaded plays online in PlayMovieAct: the video view gets the row's link
		// and is started, with the row's title shown.
		shadowOf(vc.getListView()).performItemClick(2);
		PlayMovieAct play = (PlayMovieAct) AppHost.follow(vc);
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.surfaceplay));
		assertEquals(items.get(2)[1], video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(items.get(2)[0], ((TextView) play.findViewById(R.id.videotitle)).getText().toString());
	}

	/** A downloaded video goes to the system's player, on line or not; offline without it, the network dialog. */
	@Test
	public void downloadedVideoPlaysInTheSystemPlayer() throws Exception {
		List<String[]> items = feed(TRAILERS);
		File file = copy(items.get(1)[1]);
		Files.write(file.toPath(), fetch(items.get(1)[1]));
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		shadowOf(vc.getListView()).performItemClick(1);
		assertSystemPlayer(started(vc), Uri.fromFile(file), "video/mp4");

		// Offline, the downloaded row still plays from its file, while a row not downloaded starts
		// nothing and shows the network error dialog.
		AppHost.online(false);
		shadowOf(vc.getListView()).performItemClick(1);
		assertSystemPlayer(started(vc), Uri.fromFile(file), "video/mp4");
		shadowOf(vc.getListView()).performItemClick(0);
		assertNull(started(vc));
		assertEquals("网络出错！", shadowOf(AppHost.dialog()).getTitle().toString());
	}

	static ProgressDialog progress() {
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among those shown, so the newest download's dialog wins;
		// null if none was shown.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		}
		return progress;
	}

	static PlayMovieAct download(PlayMovieAct play, String link) throws Exception {
		// Clicks download and confirms, then waits for the completion dialog. By then the progress
		// dialog is closed at 100, and the file equals the server's.
		AppHost.click(play, R.id.button_download);
		press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = progress();
		assertEquals("下载进度", shadowOf(progress).getTitle().toString());
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载完成".equals(shadowOf(AppHost.dialog()).getTitle().toString());
			}
		});
		assertTrue(!progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertArrayEquals(fetch(link), Files.readAllBytes(copy(link).toPath()));
		return play;
	}

	@Test
	public void downloadSavesTheServersVideoThenPlaysIt() throws Exception {
		List<String[]> items = feed(TRAILERS);
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		shadowOf(vc.getListView()).performItemClick(3);
		PlayMovieAct play = download((PlayMovieAct) AppHost.follow(vc), items.get(3)[1]);
		// The completion dialog's positive button hands the file to the system player as video/mp4
		// and finishes the player.
		press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertSystemPlayer(started(play), Uri.fromFile(copy(items.get(3)[1])), "video/mp4");
		assertTrue(play.isFinishing());
	}

	/** 继续播放 resumes the paused video; after a download 返回 shows the trailers, that one downloaded. */
	@Test
	public void downloadDialogResumesOrGoesBackToTheTrailers() throws Exception {
		List<String[]> items = feed(TRAILERS);
		Intent intent = new Intent();
		intent.putExtra("vedioURL", items.get(4)[1]);
		intent.putExtra("vedioTITLE", items.get(4)[0]);
		PlayMovieAct play = AppHost.open(PlayMovieAct.class, intent);
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.surfaceplay));
		// Clicking download pauses playback, and the dialog's negative button resumes it.
		AppHost.click(play, R.id.button_download);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		download(play, items.get(4)[1]);
		// After a download, the negative button finishes the player and opens the trailer list,
		// where row 4 now carries the downloaded mark.
		press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(play.isFinishing());
		shows(loaded(AppHost.follow(play)), items, 0, 10);
	}

	@Test
	public void playingEndsWithReplayOrBack() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("vedioURL", feed(TRAILERS).get(0)[1]);
		intent.putExtra("vedioTITLE", "预告片");
		PlayMovieAct play = AppHost.open(PlayMovieAct.class, intent);
		VideoView view = (VideoView) play.findViewById(R.id.surfaceplay);
		ShadowVideoView video = shadowOf(view);
		// The seek moves past the end before completion is fired by hand; replay then leaves the
		// position at 1 and playback started.
		view.seekTo(90000); // played to the end
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("播放结束", shadowOf(AppHost.dialog()).getTitle().toString());
		press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		video.getOnCompletionListener().onCompletion(null);
		press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(play.isFinishing());
	}

	@Test
	public void videoCenter01PlaysItsVideoAndHandsItToTheSystemPlayer() throws Exception {
		// VideoCenter01 plays this fixed address at once; its button hands the same address to the
		// system player as video/3gpp and starts only that one activity.
		String address = "http://3g.moviesite.example/video/03.mp4";
		assertTrue(fetch(address).length > 0);
		VideoCenter01 vc = AppHost.open(VideoCenter01.class, new Intent());
		ShadowVideoView video = shadowOf((VideoView) vc.findViewById(R.id.vv));
		assertEquals(address, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		AppHost.click(vc, R.id.button1);
		assertSystemPlayer(started(vc), Uri.parse(address), "video/3gpp");
		assertNull(started(vc));
	}

	static PlayMovieAct player(String link) {
		return AppHost.open(PlayMovieAct.class, AppHost.extras("vedioURL", link, "vedioTITLE", "预告片"));
	}

	/** A download cut off midway keeps no file and says it failed; tapped again, it downloads whole. */
	@Test
	public void brokenDownloadSaysSoAndIsFetchedAgain() throws Exception {
		String link = feed(TRAILERS).get(5)[1];
		PlayMovieAct play = player(link);
		// The video reply is cut midway, so the progress message turns to a failure text and no
		// file remains; after heal, the same player downloads the video whole.
		backend.BackendServer.fail("/video/", true);
		try {
			AppHost.click(play, R.id.button_download);
			press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
			final ProgressDialog progress = progress();
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(progress).getMessage().toString().startsWith("视频下载失败");
				}
			});
		} finally {
			backend.BackendServer.heal();
		}
		assertTrue(!copy(link).exists());
		download(play, link);
	}

	/** A cancelled download shows no completion prompt; with the file there, download plays it at once. */
	@Test
	public void cancelledOrDoneDownloadShowsNoCompletionPrompt() throws Exception {
		final String link = feed(TRAILERS).get(6)[1];
		final PlayMovieAct play = player(link);
		// Cancelling the progress dialog must not bring up the completion dialog, even after 1000
		// ms of real time and a pass.
		play.VideoDownload();
		progress().cancel();
		Thread.sleep(1000);
		AppHost.pass(0);
		assertEquals("下载进度", shadowOf(AppHost.dialog()).getTitle().toString());
		// With the file already saved, confirming plays it at once and finishes the player; 200 ms
		// later there is still no completion dialog.
		Files.write(copy(link).toPath(), fetch(link));
		AppHost.click(play, R.id.button_download);
		press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.isFinishing();
			}
		});
		assertSystemPlayer(started(play), Uri.fromFile(copy(link)), "video/mp4");
		Thread.sleep(200);
		AppHost.pass(0);
		assertEquals("下载进度", shadowOf(AppHost.dialog()).getTitle().toString());
	}

	static Uri cache(VideoCenter vc, String url, File dir) throws Exception {
		// URLs containing develop are covers cached through ImageLoadTask.cacheFile; the others
		// are feeds cached by VideoCenter.cacheXmlFile.
		return url.contains("develop") ? vc.new ImageLoadTask(vc, null).cacheFile(url, dir) : VideoCenter.cacheXmlFile(url, dir);
	}

	/** A feed or cover answered with 500 or broken off is not cached: the next call fetches it whole. */
	@Test
	public void failedFeedOrCoverIsNotCached() throws Exception {
		VideoCenter vc = list(TRAILERS, "视频中心（最新预告片）");
		String cover = ((News) vc.getListAdapter().getItem(0)).getId();
		File dir = AppHost.site("");
		// k 0 and 1 fail the feed, first with 500 and then cut, and k 2 and 3 fail the cover the
		// same way. The cached file is deleted first, and the failing call may throw. After heal,
		// the next call must give the server's whole bytes.
		for (int k = 0; k < 4; k++) {
			String url = k < 2 ? TRAILERS : cover;
			new File(cache(vc, url, dir).getPath()).delete();
			backend.BackendServer.fail(k < 2 ? "videoxml" : "develop.aspx", k % 2 == 1);
			try {
				cache(vc, url, dir);
			} catch (Exception e) {
				// the failure
			} finally {
				backend.BackendServer.heal();
			}
			assertArrayEquals(url, fetch(url), Files.readAllBytes(new File(cache(vc, url, dir).getPath()).toPath()));
		}
	}
}
