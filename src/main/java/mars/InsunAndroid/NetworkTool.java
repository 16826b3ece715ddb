/*
 * Fetches a URL with a blocking GET, using 20-second connect and read timeouts, and returns the
 * body as UTF-8 text.
 */
package mars.InsunAndroid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

	/** The body of url as UTF-8 text; throws when the request fails or does not answer 200. */
	public static String getContent(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != 200) {
				throw new Exception("请求失败：" + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The bytes are decoded once, all together, so a multi-byte character split across two
			// reads stays intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// The connection is disconnected on both the success path and the non-200 path.
			conn.disconnect();
		}
	}
}
