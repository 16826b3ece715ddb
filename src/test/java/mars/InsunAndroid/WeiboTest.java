/*
 * Drives the app's Weibo sign-in and share screens under Robolectric, with the test playing the
 * browser. The app's next started VIEW intent carries the authorize URL. The test opens that URL
 * with a userId appended, reads the 302's Location and hands that callback back to the activity
 * through newIntent. BackendServer answers the redirect and keeps each repost, which lastRepost
 * reads back to check what was sent. The token-based share test calls weiboLogin first, while the
 * token-less test expects publish to start the browser step itself.
 */
package mars.InsunAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Weibo login and sharing, against the Weibo stand-in; the test plays the browser. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	static final String AJIE = "1876543210", XIAOYU = "1765432109";

	@Before
	public void setUp() {
		AppHost.phone();
		AppHost.folders();
	}

	/** The browser: signs in as the Weibo account on the authorize page the app opened; the callback it goes back to. */
	static Intent browser(Activity app, String uid) throws Exception {
		// Takes the next started intent off the shadow's queue, so this must run after the step
		// that opens the browser, and each call uses up one intent.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The authorize URL already carries oauth_token in its query, hence "&". BackendServer
		// answers 302 only when userId names a weibo account from data.txt, and otherwise sends a
		// 200 page, which fails the check below.
		HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString() + "&userId=" + uid).openConnection();
		// Keeps the 302 itself, so its Location (the app's callback with oauth_token and
		// oauth_verifier appended) can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
	}

	/** Weibo login from UserLogin as the account uid; the user center it opens. */
	static Activity weiboLogin(String uid) throws Exception {
		ActivityController<UserLogin> login = Robolectric.buildActivity(UserLogin.class,
				AppHost.extras("regname", "autosinalogin")).setup();
		Intent back = browser(login.get(), uid);
		// The callback host tells the login flow (sinaLogin) from the share flow (Share).
		assertTrue(back.getDataString().startsWith("insunandroid://sinaLogin?oauth_token="));
		login.newIntent(back);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MenuSel.isUserLogin();
			}
		});
		return AppHost.follow(login.get());
	}

	/** SupportResult's 分享 opens the share screen. */
	static ActivityController<ShareActivity> share() {
		Activity result = AppHost.open(SupportResult.class, new Intent());
		AppHost.click(result, R.id.fabuwb);
		Intent intent = shadowOf(result).getNextStartedActivity();
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	static String[] lastRepost() {
		List<String[]> all = BackendServer.reposts();
		// reposts() lists oldest first, so the last entry is the newest; with none kept, get(-1)
		// throws.
		return all.get(all.size() - 1);
	}

	@Test
	public void weiboLoginOfAKnownUser() throws Exception {
		Activity center = weiboLogin(AJIE);
		assertEquals("阿杰看电影", AppHost.text(center, R.id.uc_usercenter_email));
		String[] inf = MenuSel.getUserinf();
		assertEquals("阿杰看电影(新浪微博用户)", inf[0]);
		assertEquals(AJIE, inf[2]);
		assertFalse(inf[3].isEmpty() || inf[4].isEmpty());
	}

	@Test
	public void weiboLoginRegistersAnUnknownUserFirst() throws Exception {
		Activity center = weiboLogin(XIAOYU);
		assertEquals("爆米花小姐 欢迎你注册成为电影风向标会员！", AppHost.toast());
		assertEquals("爆米花小姐", AppHost.text(center, R.id.uc_usercenter_email));
		assertEquals("爆米花小姐(新浪微博用户)", MenuSel.getUserinf()[0]);
	}

	@Test
	public void shareCountsAndRepostsWithTheWeiboToken() throws Exception {
		weiboLogin(AJIE);
		ShareActivity screen = share().get();
		String blog = screen.getIntent().getStringExtra("blogtext");
		assertEquals((140 - blog.length()) + "/140", AppHost.text(screen, R.id.wordsnum));
		AppHost.type(screen, R.id.content, "《江湖夜雨》好看，推荐！");
		// The typed text is 12 characters and has replaced the prefilled blog text, so the counter
		// reads 140 - 12 = 128.
		assertEquals("128/140", AppHost.text(screen, R.id.wordsnum));

		AppHost.click(screen, R.id.publish);
		MoviePageTest.waitToast("分享成功");
		assertTrue(screen.isFinishing());
		assertArrayEquals(new String[] { AJIE, "3477052751845542", "《江湖夜雨》好看，推荐！" }, lastRepost());
	}

	@Test
	public void shareWithoutATokenSignsInThroughTheCallback() throws Exception {
		ActivityController<ShareActivity> share = share();
		String blog = share.get().getIntent().getStringExtra("blogtext");
		AppHost.click(share.get(), R.id.publish);
		Intent back = browser(share.get(), XIAOYU);
		assertTrue(back.getDataString().startsWith("insunandroid://Share?oauth_token="));
		share.newIntent(back);
		MoviePageTest.waitToast("分享成功");
		assertTrue(share.get().isFinishing());
		assertEquals(XIAOYU, lastRepost()[0]);
		assertEquals(blog, lastRepost()[2]);
	}

	@Test
	public void weiboLoginTakesNoEarlierOrBrokenAnswer() throws Exception {
		AccountTest.login(AccountTest.WANG, "654321");
		MoviePageTest.waitToast("电子邮件或密码错误,请检查后重试");
		AppHost.online(false);
		assertEquals("阿杰看电影", AppHost.text(weiboLogin(AJIE), R.id.uc_usercenter_email));

		// Requests to addusers.asp now get the full length announced but only half the bytes. The
		// uid must be a data.txt weibo account to pass browser's 302 check, yet not a registered
		// user, so that registration is reached.
		BackendServer.fail("addUsers", true);
		try {
			ActivityController<UserLogin> login = Robolectric.buildActivity(UserLogin.class,
					AppHost.extras("regname", "autosinalogin")).setup();
			login.newIntent(browser(login.get(), "2354839782"));
			AccountTest.waitForSorry(null);
		} finally {
			// faults is static and the server lives for the whole JVM, so without heal() later
			// tests would inherit the cut.
			BackendServer.heal();
		}
	}

	@Test
	public void followFollowsOnce() throws Exception {
		weiboLogin(AJIE);
		final ShareActivity screen = share().get();
		assertTrue(PicturesTest.whileSlow(new Runnable() { // the screen does not wait for Weibo
			public void run() {
				AppHost.click(screen, R.id.dianyingfengxiangbiao);
			}
		}));
		MoviePageTest.waitToast("我关注了片场观察");
		AppHost.click(screen, R.id.dianyingfengxiangbiao);
		// BackendServer keeps each "uid>target" pair, so a second follow of the same account gets
		// its 403 "already followed".
		MoviePageTest.waitToast("已关注过片场观察");
	}
}
