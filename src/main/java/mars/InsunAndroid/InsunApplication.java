package mars.InsunAndroid;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that "退出" can close them all.
 */
public class InsunApplication extends Application {
	private static InsunApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static InsunApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		// Screens already closed are dropped here, so the list only holds live ones.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing() || activityList.get(i) == activity) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/** Finishes every registered screen. */
	public void exit() {
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
		activityList.clear();
	}
}
