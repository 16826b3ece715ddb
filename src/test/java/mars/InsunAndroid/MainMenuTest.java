/*
 * Checks that each button on the main menu starts the expected screen with the expected string
 * extras, using Robolectric's record of started activities. The helper opens clicks a button,
 * takes the next started intent from the menu's shadow and compares its component class and its
 * key/value extras. The single test sets up the phone and folders, opens the menu, then goes
 * through the buttons in turn. The favourites button leads to login with a toast at first, and
 * after AppHost.login it leads to the favourites list instead.
 */
package mars.InsunAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu (电影 tab): each button and tab opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static final String CINEMA = "http://3g.cinema.example/", FEED = "http://3g.moviefeed.example/videoxml.asp";

	private Activity menu;

	/**
	 * Extras are read in key, value pairs: "urlpath", CINEMA + "moviewill.asp" means the extra
	 * urlpath must equal that URL. The intent is returned so a caller can open the screen with it.
	 */
	private Intent opens(int button, Class<? extends Activity> screen, String... extras) {
		AppHost.click(menu, button);
		// getNextStartedActivity takes the intent off the record, so each call sees only the
		// activity this click started.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
		return intent;
	}

	@Test
	public void eachButtonAndTabOpensItsScreen() throws Exception {
		AppHost.phone();
		AppHost.folders();
		menu = AppHost.open(InsunAndroidActivity.class, new Intent());
		opens(R.id.button_jjsy, MovieCenter.class, "urlpath", CINEMA + "moviewill.asp");
		opens(R.id.button_beimeimovie, MovieCenter.class, "urlpath", CINEMA + "movietid.asp?tid=20075303161696");
		opens(R.id.button_huayumovie, MovieCenter.class, "urlpath", CINEMA + "movietid.asp?tid=20072427978184");
		opens(R.id.button_zzry, MovieCenter.class, "urlpath", CINEMA + "movielocal.asp");
		// Without a login, the favourites button opens the login screen with an empty regname
		// extra.
		opens(R.id.button_yssc, UserLogin.class, "regname", "");
		assertEquals("请先登录帐号，再查看影视收藏", AppHost.toast());
		opens(R.id.button_hbjz, PosterCenter.class);
		opens(R.id.button_qgyx, YingXunActivity.class);
		opens(R.id.button_3gzd, InsunWebView.class, "url", "http://3g.moviesite.example");
		opens(R.id.button_cehua, VideoCenter.class, "urlpath", FEED, "titleforvideo", "视频中心（最新预告片）");
		opens(R.id.button_jiemu, VideoCenter.class, "urlpath", FEED + "?tid=20117221118370", "titleforvideo",
				"原创节目（电影风向标）");
		opens(R.id.button_piaofang, Piaofang.class);
		opens(R.id.button_yingxun, YingYuanList.class);
		// Pressing the tab of the screen already shown starts nothing and only shows a toast.
		AppHost.click(menu, R.id.button_dianying);
		assertEquals("对不起，你正处在当前页上！", AppHost.toast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		AppHost.login("xiaowang@movievane.example", "123456");
		// The empty loop drains every start that the login left on the application's record before
		// the favourites button is pressed again.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// After login, the user's address goes into the favourites URL with @ encoded as %40, and
		// the returned intent opens that list to check its heading.
		Activity favourites = AppHost.open(MovieCenter.class, opens(R.id.button_yssc, MovieCenter.class, "urlpath",
				"http://3g.movievane.example/movieinsuntid.asp?u=xiaowang%40movievane.example"));
		assertEquals("影视收藏", AppHost.text(favourites, R.id.myTitle));
	}
}
