package mars.InsunAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetType {

	/** The file every screen checks first: answering 200 means the backend is up. */
	static final String SERVICE_URL = "http://m.cinemavane.example/app/newapp2.0/VaneAndroidVer.xml";

	/** True when there is an active network and it is available. */
	public static boolean goodNetMini(ConnectivityManager manager) {
		if (manager == null) {
			return false;
		}
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();
	}

	/** The active network's type name (WIFI, MOBILE...), "" without one. */
	public static String NetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager == null ? null : manager.getActiveNetworkInfo();
		if (networkinfo == null) {
			return "";
		}
		return networkinfo.getTypeName();
	}

	/** Asks the backend for the version file; true when it answers 200 within a few seconds. */
	public static boolean goodService() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Downloads url over saveDir/MD5(url).xml, the file cacheXmlFile(url, saveDir) reads. */
	public static Uri reWriteXmlFile(String path, File saveDir) throws Exception {
		return MenuSel.reWriteXmlFile(path, saveDir, MD5.getMD5(path.getBytes()) + ".xml");
	}
}
