/*
 * Opens the support, thanks, web-page and ShouJiBao screens directly with AppHost.open, and checks
 * what each button starts or shows. The @Before step gives every test the phone and folders set
 * up. PayService.setPaid switches payment between unpaid and paid and is reset in finally, so the
 * other tests see unpaid.
 */
package mars.InsunAndroid;

import static mars.InsunAndroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.PayService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Supporting the app (share, donate, feedback), the thanks screen, web pages and ShouJiBao. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@Before
	public void start() {
		AppHost.phone();
		AppHost.folders();
	}

	@Test
	public void shareSendsTheNewestAdWithTheText() throws Exception {
		// The newest .jpg by date is 2012_02_03; the .png of the same date fails the suffix, and a
		// 2013 file added later must win the next share.
		String[] ads = { "ad_480_800_2011_12_31.jpg", "ad_480_800_2012_1_20.jpg", "ad_480_800_2012_02_03.jpg",
				"ad_480_800_2012_2_3.png" };
		for (String ad : ads) {
			AppHost.site(ad).createNewFile();
		}
		Activity support = AppHost.open(SupportInsun.class, new Intent());
		AppHost.click(support, R.id.fabuwb);
		// Sharing goes through a chooser that wraps an ACTION_SEND intent whose stream is the
		// chosen ad file and whose text holds the download line.
		Intent chooser = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AppHost.site("ad_480_800_2012_02_03.jpg"), new File(stream.getPath()));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Android版下载"));
		AppHost.site("ad_480_800_2013_1_5.jpg").createNewFile();
		AppHost.click(support, R.id.fabuwb);
		share = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(AppHost.site("ad_480_800_2013_1_5.jpg"), new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void donationNotPaidIsToldAndPaidOpensTheThanks() {
		final Activity support = AppHost.open(SupportInsun.class, new Intent());
		AppHost.click(support, R.id.juanzhu);
		// The payment answer comes after the click, so the test waits for the dialog; unpaid gives
		// the not-completed title and starts no activity.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.dialog() != null;
			}
		});
		assertEquals("捐助未完成", shadowOf(AppHost.dialog()).getTitle());
		assertNull(shadowOf(support).getNextStartedActivity());

		PayService.setPaid(true);
		try {
			// Paid, the same click starts SupportResult, again only after a wait.
			AppHost.click(support, R.id.juanzhu);
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(support).peekNextStartedActivity() != null;
				}
			});
		} finally {
			PayService.setPaid(false);
		}
		assertEquals(SupportResult.class, AppHost.follow(support).getClass());
	}

	@Test
	public void supportFeedbackAndBack() {
		Activity support = AppHost.open(SupportInsun.class, new Intent());
		AppHost.click(support, R.id.fankui);
		assertEquals(FeedBack.class, AppHost.follow(support).getClass());
		AppHost.click(support, R.id.sp_back);
		assertTrue(support.isFinishing());
	}

	@Test
	public void thanksSharesToWeiboAndCloses() {
		Activity thanks = AppHost.open(SupportResult.class, new Intent());
		AppHost.click(thanks, R.id.fabuwb);
		Activity share = AppHost.follow(thanks);
		assertEquals(ShareActivity.class, share.getClass());
		assertTrue(text(share, R.id.content).contains("Android版下载"));
		// The thanks screen hands ShareActivity a fixed blogid along with the share text.
		assertEquals("3477052751845542", share.getIntent().getStringExtra("blogid"));
		AppHost.click(thanks, R.id.sp_back);
		assertTrue(thanks.isFinishing());
		Activity again = AppHost.open(SupportResult.class, new Intent());
		AppHost.click(again, R.id.fanhui);
		assertTrue(again.isFinishing());
	}

	@Test
	public void webPageLoadsGoesBackAndCloses() {
		Intent intent = new Intent();
		intent.putExtra("url", "http://3g.moviesite.example/yingxun_c.asp?i=2");
		intent.putExtra("title", "影讯");
		Activity page = AppHost.open(InsunWebView.class, intent);
		WebView web = (WebView) page.findViewById(R.id.weibo_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://3g.moviesite.example/yingxun_c.asp?i=2", shadow.getLastLoadedUrl());
		assertEquals("影讯", text(page, R.id.mytxttitle));

		// ShadowWebView records no history by itself, so each loaded URL is pushed by hand. The
		// client returns true for the tapped link and loads it into the view. Back then returns to
		// the first page without finishing the activity.
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl()); // the engine records each page it shows
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://3g.moviesite.example/movie.asp?i=1"));
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		assertEquals("http://3g.moviesite.example/movie.asp?i=1", web.getUrl());
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://3g.moviesite.example/yingxun_c.asp?i=2", web.getUrl());
		assertFalse(page.isFinishing());
		AppHost.click(page, R.id.back);
		assertTrue(page.isFinishing());

		// Without a title extra, the header shows a default site title, compared here trimmed.
		intent.removeExtra("title");
		assertEquals("电影风向标手机站点", text(AppHost.open(InsunWebView.class, intent), R.id.mytxttitle).trim());
	}

	@Test
	public void webPageOfflineSaysItFailed() {
		// Offline, the page is never loaded and a failure dialog appears; its negative button
		// finishes the screen.
		AppHost.online(false);
		Intent intent = new Intent();
		intent.putExtra("url", "http://3g.moviesite.example");
		Activity page = AppHost.open(InsunWebView.class, intent);
		assertEquals("网页访问失败", shadowOf(AppHost.dialog()).getTitle());
		assertNull(shadowOf((WebView) page.findViewById(R.id.weibo_webview)).getLastLoadedUrl());
		MenuTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void shouJiBaoOpensItsPage() {
		Activity page = AppHost.open(ShouJiBao.class, new Intent());
		// The layout's first child holds the screen's title text.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("手机报", ((TextView) root.getChildAt(0)).getText().toString());
	}
}
