package mars.InsunAndroid;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

/**
 * Map of the Wuhan cinemas (OverItemT). Tapping a marker shows the shared popup, which opens the
 * cinema's page.
 */
public class BaiduMapLocation extends MapActivity {
	/** Used by OverItemT to move the map and to fill and place the popup. */
	public static MapView mMapView = null;
	public static View mPopView = null;

	OverItemT overitem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 武汉
		mMapView.getController().setCenter(new GeoPoint((int) (30.583 * 1E6), (int) (114.300 * 1E6)));
		mMapView.getController().setZoom(13);

		// The popup sits on the map, hidden until a marker is tapped.
		mPopView = getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);

		overitem = new OverItemT(getResources().getDrawable(R.drawable.iconmarkabaidumap), this, 25);
		mMapView.getOverlays().add(overitem);
	}
}
