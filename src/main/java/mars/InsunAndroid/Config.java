package mars.InsunAndroid;

import android.content.Context;

public class Config {

	/** versionCode from the manifest, -1 if it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/** versionName from the manifest, "" if it cannot be read. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
