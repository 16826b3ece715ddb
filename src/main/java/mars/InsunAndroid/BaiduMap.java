package mars.InsunAndroid;

import android.os.Bundle;

/**
 * The cinema map centred on one cinema (extra cinemamapkey: its full name), with its popup shown.
 * An unknown name leaves the plain map.
 */
public class BaiduMap extends BaiduMapLocation {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra("cinemamapkey");
		if (key == null) {
			return;
		}
		for (int i = 0; i < overitem.mGeoList.size(); i++) {
			// The snippet starts with the cinema's full name, up to the first space.
			if (overitem.mGeoList.get(i).getSnippet().split(" ")[0].equals(key.trim())) {
				overitem.onTap(i);
				break;
			}
		}
	}
}
