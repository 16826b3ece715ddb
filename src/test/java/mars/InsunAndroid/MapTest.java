/*
 * Drives the cinema map: a cinema page is opened by name, its location button is followed to the
 * map activity, and the test then checks the marker overlay and the popup view that
 * BaiduMapLocation keeps in a static field. tap sends a down/up touch pair and lets time pass.
 * popup reads the popup's name and address, or gives "" when the popup is hidden. A final loop
 * shows each marker's popup in turn and checks that it opens the page of the cinema the marker
 * names.
 */
package mars.InsunAndroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cinema map, opened from a cinema page, tapped with the finger on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Both events share the down time t and the up comes 80 ms later; AppHost.pass(100) then lets
	 * the map handle the gesture before the caller reads the popup.
	 */
	static void tap(View map, int x, int y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.pass(100);
	}

	static String popup() {
		View pop = BaiduMapLocation.mPopView;
		// Name and address are joined by one space, the same form as a marker's snippet, so the
		// two can be compared directly.
		return pop.getVisibility() == View.VISIBLE ? AppHost.text(pop, R.id.PoiName) + " " + AppHost.text(pop, R.id.PoiAddress) : "";
	}

	@Test
	public void mapShowsTheCinemasAndItsPopupOpensTheCinemaTapped() {
		AppHost.phone();
		AppHost.folders();
		Intent byName = new Intent().putExtra("ID", "blank").putExtra("CT", "万达影城（江汉路店）");
		Activity page = CinemaTest.page(AppHost.open(Yingyuan.class, byName));
		AppHost.click(page, R.id.my_location);
		Activity map = AppHost.follow(page);
		AppHost.pass(100);
		MapView view = map.findViewById(R.id.bmapsView);
		// The first overlay holds the cinema markers, and 25 are expected.
		OverItemT cinemas = (OverItemT) view.getOverlays().get(0);
		assertEquals(25, cinemas.size());
		// Because the map was opened from a named cinema, the popup shows that cinema before any
		// tap.
		assertEquals("武汉万达影城（江汉路店） 湖北省武汉江岸区交通路1号万达商业广场C栋2楼\n(027)82853677", popup());

		OverlayItem other = cinemas.getItem(14);
		Point at = view.getProjection().toPixels(other.getPoint(), null);
		// Taps 20 pixels above item 14's projected point. The popup must then show that item's
		// snippet and be anchored at its geo point.
		tap(view, at.x, at.y - 20);
		assertEquals(other.getSnippet(), popup());
		assertEquals(other.getPoint(), ((MapView.LayoutParams) BaiduMapLocation.mPopView.getLayoutParams()).point);
		BaiduMapLocation.mPopView.performClick();
		assertEquals("武汉横店影视电影城", AppHost.text(CinemaTest.page(AppHost.follow(map)), R.id.c_title));
		// A tap near the bottom-right corner, away from the markers, hides the popup.
		tap(view, view.getWidth() - 5, view.getHeight() - 5);
		assertEquals("", popup());

		// every marker's popup opens the page of the cinema it names
		for (int i = 0; i < cinemas.size(); i++) {
			// onTap(i) selects marker i directly, without a touch event.
			cinemas.onTap(i);
			BaiduMapLocation.mPopView.performClick();
			Activity p = CinemaTest.page(AppHost.follow(map));
			assertEquals(cinemas.getItem(i).getSnippet().split(" ")[0], AppHost.text(p, R.id.c_title));
		}
	}
}
