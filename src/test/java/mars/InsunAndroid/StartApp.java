/*
 * Drives the app from its launcher to the main menu as a manual run, printing and picturing each
 * screen rather than asserting on it. start() loops in 100 ms steps: each step sleeps 100 ms of
 * real time, passes the same span with AppHost.pass, and logs any newly shown dialog. When the app
 * has asked for another activity, show() records the current screen before AppHost.follow moves to
 * the next one. show() prints the visible texts that the recursive texts() walk collects and
 * writes the decor view as a numbered PNG. The loop fails once more than 60000 ms of steps have
 * passed without reaching InsunAndroidActivity.
 */
package mars.InsunAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the backend stand-in, runs the app from
 * its launcher with the SD card mounted and the network up, lets the phone's clock run, starts each
 * screen the app asks for, and prints and pictures each one (target/screens/) until the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

	/**
	 * Numbers the pictures so that their file names sort in the order the screens appeared; it is
	 * incremented before use, so the first file starts with 1-.
	 */
	private int shots = 0;
	/**
	 * Holds the last dialog already logged, so a dialog that stays on top across many steps is
	 * printed once.
	 */
	private Dialog seen;

	@Test
	public void start() throws Exception {
		AppHost.phone();
		Activity screen = AppHost.launch();
		// ms counts only the passed steps; the real sleep gives work outside the main looper time
		// to progress between steps.
		for (int ms = 0; !(screen instanceof InsunAndroidActivity); ms += 100) {
			if (ms > 60000) {
				throw new AssertionError(screen.getClass().getSimpleName() + " went nowhere");
			}
			Thread.sleep(100);
			AppHost.pass(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != seen && d.isShowing()) {
				seen = d;
				System.out.println("  dialog: " + (d instanceof AlertDialog
						? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage() : d));
			}
			// peek leaves the request queued for AppHost.follow; the current screen is pictured
			// first because following moves on to the new one.
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
				show(screen);
				screen = AppHost.follow(screen);
			}
		}
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		show(screen);
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println(screen.getClass().getSimpleName() + ":" + texts);
		// The bitmap takes the decor view's laid-out size, which under the class qualifiers is a
		// 480 by 800 dp mdpi window.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens/" + ++shots + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  picture: " + file);
	}

	private void texts(View v, StringBuilder into) {
		// Views that are not shown and empty texts are skipped, so the log holds only readable
		// screen text.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			into.append(" [").append(((TextView) v).getText()).append("]");
		}
		// The instanceof test in the loop condition ends the loop at once for plain views;
		// children are visited in order, depth first.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
	}
}
