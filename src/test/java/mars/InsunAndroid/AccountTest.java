/*
 * Drives the account screens as a user would: register and login type into the real UserReg and
 * UserLogin views and click their buttons. Each test then runs the main looper through AppHost
 * until the answer from the app's worker threads shows up as a toast, a finishing screen, a
 * started screen or MenuSel's login state. The login state and the user_inf.xml file on the card
 * outlive single screens, so any step that reads them comes after the wait for the login that sets
 * them. Tests that make the backend fail a request undo it with BackendServer.heal in finally, so
 * a timed-out wait still leaves later tests a working backend.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.extras;
import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Register, log in, the user center and log out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The account the backend already holds, with password 123456: logging in with it succeeds,
	 * and registering it again is refused.
	 */
	static final String WANG = "xiaowang@movievane.example";

	@Before
	public void setUp() {
		AppHost.phone();
		// These tests open screens directly instead of going through start-up, so the folders
		// start-up would make on the card are made first.
		AppHost.folders();
	}

	/**
	 * Returns as soon as the button is clicked; the server's answer arrives later on the main
	 * looper, so callers wait for a toast or a finishing screen themselves.
	 */
	static UserReg register(String email, String password, String again, String nickname) {
		UserReg screen = AppHost.open(UserReg.class, new Intent());
		AppHost.type(screen, R.id.emailText, email);
		AppHost.type(screen, R.id.passwordText, password);
		AppHost.type(screen, R.id.passwordText_re, again);
		AppHost.type(screen, R.id.nicheng, nickname);
		// Clearing the toast record here means a later AppHost.toast() shows only what this click
		// produced, not a toast left by an earlier attempt.
		ShadowToast.reset();
		AppHost.click(screen, R.id.registerButton);
		return screen;
	}

	static UserLogin login(String email, String password) {
		UserLogin screen = AppHost.open(UserLogin.class, extras("regname", ""));
		AppHost.type(screen, R.id.emailText, email);
		AppHost.type(screen, R.id.passwordText, password);
		ShadowToast.reset();
		AppHost.click(screen, R.id.loginButton);
		return screen;
	}

	/** The title of the account item of a screen's options menu. */
	static String accountItem(Activity screen) {
		// The menu is built anew by the screen's own onCreateOptionsMenu, so its title reflects
		// the login state at the moment of the call; id 6 is the same item logoutFromTheMenu
		// clicks.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu.findItem(6).getTitle().toString();
	}

	@Test
	public void registerOpensLoginWithTheEmail() {
		final UserReg screen = register("newfan@movievane.example", "fan&2012", "fan&2012", "新影迷");
		// Success shows as the register screen finishing; the toast is checked only after that,
		// since it comes from the same answer.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("【新影迷】欢迎你注册成为电影风向标会员！\n注册成功，请登录", AppHost.toast());
		Activity login = AppHost.follow(screen);
		assertEquals("newfan@movievane.example", text(login, R.id.emailText));
		// the server took the account: its password logs in
		AppHost.type(login, R.id.passwordText, "fan&2012");
		AppHost.click(login, R.id.loginButton);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MenuSel.isUserLogin();
			}
		});

		// The same address in other letter case is refused as taken, and this time the screen
		// stays open.
		final UserReg taken = register("NewFan@movievane.example", "other99", "other99", "另一个");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该邮箱已被注册".equals(AppHost.toast());
			}
		});
		assertFalse(taken.isFinishing());
	}

	@Test
	public void registerToastsEachWrongInputAndSendsNothing() {
		String ok = "fan@movievane.example", noName = "你还没有为自己起名字呢";
		// Each row holds email, password, repeated password, nickname and the expected toast. The
		// rows walk the checks in order and pin the password limits: fan12 has 5 characters and
		// fan2012fan2012fan has 17, and both are refused, while fan201 with 6 and fan2012fan2012fa
		// with 16 pass and reach the nickname check.
		String[][] cases = {
				{ "", "fan2012", "fan2012", "影迷", "你还没有填写你的邮箱地址" },
				{ "fan@movievane", "fan2012", "fan2012", "影迷", "对不起，你填写的邮箱地址有错误，请重新输入" },
				{ ok, "", "", "影迷", "你还没有设置登录密码" },
				{ ok, "fan12", "fan12", "影迷", "你填写的密码有错误(小于6位？超过16位？)，请重新输入" },
				{ ok, "fan2012fan2012fan", "fan2012fan2012fan", "影迷", "你填写的密码有错误(小于6位？超过16位？)，请重新输入" },
				{ ok, "fan2012", "fan2013", "影迷", "两次输入的密码不同，请重新输入" },
				{ ok, "fan201", "fan201", "", noName },
				{ ok, "fan2012fan2012fa", "fan2012fan2012fa", "", noName } };
		for (String[] c : cases) {
			UserReg screen = register(c[0], c[1], c[2], c[3]);
			// The message joins the three inputs so a failing row can be told apart; no row may
			// start a screen.
			assertEquals(c[0] + c[1] + c[2], c[4], AppHost.toast());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		// None of the refused attempts may leave a user_reg.xml file in the site folder on the
		// card.
		assertFalse(AppHost.site("user_reg.xml").exists());
	}

	@Test
	public void validateEmailOfBothScreens() {
		String[] good = { WANG, "Fan2012@mail.movievane.example", "a@b.c", "fan.wang@movievane.example",
				"fan_w@movievane.example", "fan-w@movievane.example" };
		// Refused are a missing or doubled @, a domain without a dot, empty labels, a trailing dot
		// and a hyphen in the domain.
		String[] bad = { "", "xiaowang", "@movievane.example", "fan@", "fan@@movievane.example",
				"fan@movievane.example@", "fan@movievane",
				"fan@.example", "fan@movievane.", "fan@movievane.example.", "fan@movievane..example",
				"fan@movie-vane.example" };
		for (String e : good) {
			assertTrue(e, UserReg.validateEmail(e));
			assertTrue(e, UserLogin.validateEmail(e));
		}
		for (String e : bad) {
			assertFalse(e, UserReg.validateEmail(e));
			assertFalse(e, UserLogin.validateEmail(e));
		}
	}

	@Test
	public void loginOpensUserCenterAndEveryMenuOffersLogout() {
		assertEquals("帐号登录", accountItem(AppHost.open(InsunAndroidActivity.class, new Intent())));
		// Both of these are refused on the phone with a toast, and neither writes user_inf.xml.
		login(WANG, "");
		assertEquals("你还没有填写登录密码", AppHost.toast());
		login("xiaowang", "123456");
		assertEquals("对不起，你填写的邮箱地址有错误，请重新输入", AppHost.toast());
		assertFalse(AppHost.site("user_inf.xml").exists());

		UserLogin screen = login(WANG, "123456");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MenuSel.isUserLogin();
			}
		});
		assertEquals("登录成功", AppHost.toast());
		assertEquals(WANG, text(AppHost.follow(screen), R.id.uc_usercenter_email));
		// getUserinf holds the email at index 0 and the nickname the server returned at index 1.
		assertEquals(WANG, MenuSel.getUserinf()[0]);
		assertEquals("影迷小王", MenuSel.getUserinf()[1]);

		// With the network off, each of these screens must still show the logout title in its
		// menu.
		AppHost.online(false);
		Activity[] screens = { AppHost.open(InsunAndroidActivity.class, new Intent()),
				AppHost.open(MovieItem.class, extras("movie_id", "880001")),
				AppHost.open(PosterCenter.class, new Intent()),
				AppHost.open(VideoCenter.class, extras("urlpath", "http://3g.moviefeed.example/videoxml.asp",
						"titleforvideo", "视频中心（最新预告片）")),
				AppHost.open(PlayMovieAct.class, extras("vedioURL", "http://3g.video.example/video/1.mp4",
						"vedioTITLE", "预告片")),
				AppHost.open(YingYuanList.class, new Intent()),
				AppHost.open(Yingyuan.class, extras("ID", "2", "CT", "none")) };
		for (Activity a : screens) {
			assertEquals(a.getClass().getSimpleName(), "帐号登出", accountItem(a));
		}
	}

	@Test
	public void wrongPasswordLogsNobodyIn() {
		UserLogin screen = login(WANG, "654321");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "电子邮件或密码错误,请检查后重试".equals(AppHost.toast());
			}
		});
		assertFalse(MenuSel.isUserLogin());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The login screen's register button leads to UserReg.
		AppHost.click(screen, R.id.registerButton);
		assertTrue(AppHost.follow(screen) instanceof UserReg);
	}

	@Test
	public void userCenterCountsDownToTheMainMenu() {
		UserLogin login = login(WANG, "123456");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MenuSel.isUserLogin();
			}
		});
		Activity center = AppHost.follow(login);
		// The label drops by one each second: one second in it reads 5, five seconds later 0, and
		// the main menu starts only on the next second, seven seconds after the center opened.
		AppHost.pass(1000);
		assertEquals("账号绑定成功，5秒后自动返回。立即返回？", text(center, R.id.uc_backButton));
		AppHost.pass(5000);
		assertEquals("账号绑定成功，0秒后自动返回。立即返回？", text(center, R.id.uc_backButton));
		assertNull(shadowOf(center).getNextStartedActivity());
		AppHost.pass(1000);
		assertTrue(AppHost.follow(center) instanceof InsunAndroidActivity);

		// Leaving through the go-back button must stop the countdown: eight more seconds start
		// nothing further.
		center = AppHost.open(UserCenter.class, extras("useremail", WANG));
		AppHost.click(center, R.id.uc_gobackButton);
		assertTrue(AppHost.follow(center) instanceof InsunAndroidActivity);
		AppHost.pass(8000);
		assertNull(shadowOf(center).getNextStartedActivity());

		center = AppHost.open(UserCenter.class, extras("useremail", WANG));
		// While the logout dialog is showing, the countdown starts nothing either.
		AppHost.click(center, R.id.uc_logoutButton);
		assertEquals("帐号登出", shadowOf(AppHost.dialog()).getTitle());
		AppHost.pass(8000);
		assertNull(shadowOf(center).getNextStartedActivity());

		// the back key leaves it for good: no return to the menu later
		ActivityController<UserCenter> left = Robolectric.buildActivity(UserCenter.class, extras("useremail", WANG)).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		AppHost.pass(8000);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	/**
	 * Waits for a timeout dialog newer than old; passing the dialog of an earlier failure keeps
	 * that dialog from satisfying the wait a second time.
	 */
	static void waitForSorry(final AlertDialog old) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.dialog() != old && "访问超时！".equals(shadowOf(AppHost.dialog()).getTitle());
			}
		});
	}

	@Test
	public void loginAsksTheServerEachTime() {
		// The backend fails the login request outright rather than breaking it off midway.
		BackendServer.fail("CheckUserlogin", false);
		try {
			login(WANG, "123456");
			waitForSorry(null);
		} finally {
			BackendServer.heal();
		}
		// the network rated poor: neither the failed answer nor another user's is taken for this one
		AppHost.online(false);
		login(WANG, "123456");
		MoviePageTest.waitToast("登录成功");
		login("lili@movievane.example", "123456");
		MoviePageTest.waitToast("电子邮件或密码错误,请检查后重试");
	}

	@Test
	public void registerAsksTheServerEachTime() {
		// The first answer refuses a taken address; the second, for a new address, must succeed,
		// which shows no earlier answer is reused.
		register(WANG, "fan2012", "fan2012", "小王");
		MoviePageTest.waitToast("该邮箱已被注册");
		AppHost.online(false);
		register("fanwang@movievane.example", "fan2012", "fan2012", "小王");
		MoviePageTest.waitToast("【小王】欢迎你注册成为电影风向标会员！\n注册成功，请登录");
	}

	@Test
	public void registerFailsPlainlyOnABrokenOrFailedAnswer() {
		// This list must stay empty: neither a cut-off nor a failed answer may end in an uncaught
		// exception; the default handler is cleared in finally.
		List<Throwable> thrown = MoviePageTest.thrown();
		try {
			// true breaks the answer off midway, false makes it fail outright, so both failure
			// paths end in the timeout dialog.
			BackendServer.fail("addUsers", true);
			register("cut@movievane.example", "fan2012", "fan2012", "断线");
			waitForSorry(null);
			BackendServer.fail("addUsers", false);
			register("fail@movievane.example", "fan2012", "fan2012", "出错");
			waitForSorry(AppHost.dialog());
			assertEquals(new ArrayList<Throwable>(), thrown);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			BackendServer.heal();
		}
	}

	@Test
	public void logoutFromTheMenu() {
		AppHost.login(WANG, "123456");
		AppHost.online(false);
		YingYuanList screen = AppHost.open(YingYuanList.class, new Intent());
		shadowOf(screen).clickMenuItem(6);
		AlertDialog dialog = AppHost.dialog();
		assertEquals("当前登录的帐号是:\n\n" + WANG, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A button click posts the dialog's dismissal to the main looper, so the looper is run
		// before checking; cancelling keeps the login and its file.
		AppHost.pass(0);
		assertFalse(dialog.isShowing());
		assertTrue(MenuSel.isUserLogin());
		assertTrue(AppHost.site("user_inf.xml").exists());

		shadowOf(screen).clickMenuItem(6);
		// Confirming logs out: the file goes, the main menu starts, and the account item offers
		// logging in again.
		AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MenuSel.isUserLogin();
			}
		});
		assertFalse(AppHost.site("user_inf.xml").exists());
		assertTrue(AppHost.follow(screen) instanceof InsunAndroidActivity);
		assertEquals("帐号登录", accountItem(screen));
	}
}
