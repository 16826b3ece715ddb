package mars.InsunAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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

	/**
	 * Downloads url over saveDir/MD5(url).xml, the file cacheXmlFile(url, saveDir) reads. The
	 * download goes to a temporary file first, so a failed refresh keeps the old copy.
	 */
	public static Uri reWriteXmlFile(String path, File saveDir) throws Exception {
		File file = new File(saveDir, MD5.getMD5(path.getBytes()) + ".xml");
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != 200) {
			conn.disconnect();
			throw new Exception("文件下载失败！");
		}
		InputStream inStream = conn.getInputStream();
		File tmp = File.createTempFile(file.getName(), ".tmp", saveDir);
		FileOutputStream outStream = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[10240];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			outStream.close();
			tmp.delete();
			throw e;
		} finally {
			outStream.close();
			inStream.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new Exception("文件保存失败！");
		}
		return Uri.fromFile(file);
	}
}
