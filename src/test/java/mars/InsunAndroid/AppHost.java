package mars.InsunAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests: the phone's SD card and network, the backend stand-in, and
 * starting the activities the app asks for, as Android would.
 */
class AppHost {

	/** A phone with an SD card, on line, with the backend running. */
	static void phone() {
		backend.BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
	}

	/** The folders start-up makes on the SD card, for tests that begin after start-up. */
	static void folders() {
		site("pic_cache").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "insundownload").mkdirs();
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	static File site(String name) {
		return new File(Environment.getExternalStorageDirectory(), "www.cinemavane.example/" + name);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked for last, as Android would. */
	static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			throw new AssertionError("no screen started by " + from.getClass().getSimpleName());
		}
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds; the app's threads post back to it. */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the given time pass on the phone's clock. */
	static void pass(int millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		v.performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Logs the user in through the login screen, as a user would. */
	static void login(String email, String password) {
		Intent intent = new Intent();
		intent.putExtra("regname", "");
		Activity screen = open(UserLogin.class, intent);
		type(screen, R.id.emailText, email);
		type(screen, R.id.passwordText, password);
		click(screen, R.id.loginButton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MenuSel.isUserLogin();
			}
		});
	}

	/** Starts the app from its launcher icon, as Android would. */
	static splashScreen launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("mars.InsunAndroid");
		if (!splashScreen.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("launcher: " + intent.getComponent());
		}
		return open(splashScreen.class, intent);
	}

	static Intent extras(String... kv) {
		Intent intent = new Intent();
		for (int i = 0; i < kv.length; i += 2) {
			intent.putExtra(kv[i], kv[i + 1]);
		}
		return intent;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of <name>…</name> in a backend answer. */
	static String tag(String s, String name) {
		return s.substring(s.indexOf("<" + name + ">") + name.length() + 2, s.indexOf("</" + name + ">"));
	}

	/** What the backend answers to url, as the test reads it itself. */
	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item with this label from the screen's own options menu. */
	static void menu(Activity screen, String label) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (label.equals(item.getTitle().toString())) {
				screen.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}
}
