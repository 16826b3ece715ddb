/*
 * Exercises the options-menu entries shared by the screens, starting from the hub activity that
 * start() opens fresh before each test. Menu items are chosen by title through AppHost.menu.
 * Dialog buttons are pressed through press, which hands the dialog shown to AppHost.press. The
 * cache tests create files under AppHost.site and check what each clear-cache choice removes. The
 * feedback tests type text, send it and read what backend.BackendServer kept. The last test checks
 * that the 更多 list leads to the support screen or to exit, and that exit also finishes a screen
 * opened from the hub.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The options menu of the screens (MenuSel) and the feedback screen, from the 电影 hub. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Activity hub;

	@Before
	public void start() {
		AppHost.phone();
		AppHost.folders();
		hub = AppHost.open(InsunAndroidActivity.class, new Intent());
	}

	/** Presses a button of the dialog shown; its click comes through the main looper. */
	static void press(int button) {
		AppHost.press(AppHost.dialog(), button);
	}

	@Test
	public void aboutShowsTheVersionName() {
		menu(hub, "关于");
		assertEquals("关于", shadowOf(AppHost.dialog()).getTitle());
		String text = ((TextView) shadowOf(AppHost.dialog()).getView()).getText().toString();
		// The text is passed as the assertion message, so a failure shows the whole about text.
		assertTrue(text, text.contains("版本号：2.0\n"));
	}

	@Test
	public void clearCacheEmptiesPicturesOrTheWholeFolder() throws Exception {
		// list.xml lies outside pic_cache, so the pictures-only choice must leave it in place
		// while emptying pic_cache, including its subfolder.
		AppHost.site("list.xml").createNewFile();
		AppHost.site("pic_cache/old").mkdirs();
		AppHost.site("pic_cache/a.insunpng").createNewFile();
		menu(hub, "清除缓存");
		press(AlertDialog.BUTTON_NEGATIVE); // 仅海报剧照
		assertEquals("缓存已清空！", AppHost.toast());
		assertEquals(0, AppHost.site("pic_cache").list().length);
		assertTrue(AppHost.site("list.xml").exists());

		AppHost.site("pic_cache/b.insunpng").createNewFile();
		menu(hub, "清除缓存");
		// Clearing everything leaves the site folder holding only an empty pic_cache.
		press(AlertDialog.BUTTON_POSITIVE); // 全部清除
		assertEquals("缓存全部清空！", AppHost.toast());
		assertArrayEquals(new String[] { "pic_cache" }, AppHost.site("").list());
		assertEquals(0, AppHost.site("pic_cache").list().length);
	}

	@Test
	public void clearCacheWithNothingCachedSaysSo() {
		// With pic_cache removed first, the pictures-only choice finds nothing and says so.
		MenuSel.delDir(AppHost.site("pic_cache"));
		menu(hub, "清除缓存");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("暂无缓存！", AppHost.toast());

		// With the whole folder removed, clearing everything also reports that nothing is cached,
		// and the folder is not made again.
		MenuSel.delDir(AppHost.site(""));
		menu(hub, "清除缓存");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("暂无缓存！", AppHost.toast());
		assertFalse(AppHost.site("").exists());
	}

	@Test
	public void feedbackIsSentAndKept() {
		menu(hub, "反馈");
		final Activity feedback = AppHost.follow(hub);
		String text = "希望增加 IMAX 场次 & 3D 的筛选";
		AppHost.type(feedback, R.id.myEditText, text);
		AppHost.click(feedback, R.id.myButton);
		// Polls until the screen is finishing, so the toast and the server's record are read only
		// after sending is done.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("感谢你的反馈！", AppHost.toast());
		List<String[]> kept = backend.BackendServer.feedback();
		// Entries are kept as [user, text] with the newest last; without a login the user field is
		// empty.
		assertArrayEquals(new String[] { "", text }, kept.get(kept.size() - 1));
	}

	@Test
	public void feedbackNamesTheUserAndWantsText() {
		AppHost.login("xiaowang@movievane.example", "123456");
		final Activity feedback = AppHost.open(FeedBack.class, new Intent());
		int before = backend.BackendServer.feedback().size();
		// Input of only spaces is refused with a toast, and the unchanged count shows that nothing
		// reached the server.
		AppHost.type(feedback, R.id.myEditText, "   ");
		AppHost.click(feedback, R.id.myButton);
		assertEquals("请输入反馈内容", AppHost.toast());
		assertEquals(before, backend.BackendServer.feedback().size());

		AppHost.type(feedback, R.id.myEditText, "影讯很准");
		AppHost.click(feedback, R.id.myButton);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		List<String[]> kept = backend.BackendServer.feedback();
		assertArrayEquals(new String[] { "xiaowang@movievane.example", "影讯很准" }, kept.get(kept.size() - 1));
	}

	@Test
	public void moreOffersSupportAndExit() {
		menu(hub, "更多");
		shadowOf(AppHost.dialog()).clickOnItem(0); // 支持电影风向标
		assertEquals(SupportInsun.class, AppHost.follow(hub).getClass());

		// Opens a second screen so the exit can be shown to finish it as well as the hub.
		AppHost.click(hub, R.id.button_piaofang);
		Activity piaofang = AppHost.follow(hub);
		menu(hub, "更多");
		shadowOf(AppHost.dialog()).clickOnItem(1); // 退出
		assertEquals("是否退出电影风向标？", shadowOf(AppHost.dialog()).getMessage());
		// Declining the confirmation leaves the hub running; accepting it below finishes both
		// screens.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(hub.isFinishing());
		menu(hub, "更多");
		shadowOf(AppHost.dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(hub.isFinishing());
		assertTrue(piaofang.isFinishing());
	}
}
