/*
 * Builds a Baidu map overlay that marks a fixed list of places and shows a popup for the one the
 * user taps. The constructor fills mGeoList with 24 items, plus a 25th when MapType is 25, then
 * calls populate() so the base class pulls each item through size() and createItem(). draw()
 * writes every item's title beside its point before the base class draws the markers. Tapping an
 * item moves the shared popup view held in BaiduMapLocation to it and fills it in; tapping
 * elsewhere hides it.
 */
package mars.InsunAndroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

class OverItemT extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing store read by size() and createItem(). Code that changes it must call
	 * updateOverlay() afterwards so the base class picks up the change.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	// 用marker构造ItemizedOverlay
	public OverItemT(Drawable marker, Context context, int MapType) {
		// boundCenterBottom sets the marker's bounds so the bottom-center pixel of the image sits
		// on each item's point.
		super(boundCenterBottom(marker));
		this.marker = marker;

		mContext = context;

		// Latitude and longitude in decimal degrees. Each trailing comment matches the title given
		// to that point below.
		double mLat1 = 30.594092;// 鑫乐银兴
		double mLon1 = 114.309895;
		double mLat2 = 30.584617;// 万达（江汉路店）
		double mLon2 = 114.298940;
		double mLat3 = 30.586313;// 世贸环银
		double mLon3 = 114.275603;
		double mLat4 = 30.535548;// 亚贸兴汇
		double mLon4 = 114.349677;
		double mLat5 = 30.582028;// 环艺新民众
		double mLon5 = 114.293745;
		double mLat6 = 30.588258;// 天汇影城
		double mLon6 = 114.296510;
		double mLat7 = 30.546433;// 湖北剧院
		double mLon7 = 114.311148;
		double mLat8 = 30.567498;// 环艺天河
		double mLon8 = 114.217678;
		double mLat9 = 30.602765;// 武汉影城
		double mLon9 = 114.286725;
		double mLat10 = 30.570658;// 艺术影城
		double mLon10 = 114.372241;
		double mLat11 = 30.593908;// 金逸
		double mLon11 = 114.348215;
		double mLat12 = 30.553301;// 江汉环球
		double mLon12 = 114.306288;
		double mLat13 = 30.510728;// 中影天河
		double mLon13 = 114.410179;
		double mLat14 = 30.552167;// 洪山
		double mLon14 = 114.355133;
		double mLat15 = 30.584431;// 武汉横店
		double mLon15 = 114.298191;
		double mLat16 = 30.613137;// 星星国际
		double mLon16 = 114.319024;
		double mLat17 = 30.501654;// 光谷正华
		double mLon17 = 114.403460;
		double mLat18 = 30.615993;// 万达（菱角湖店）
		double mLon18 = 114.276993;
		double mLat19 = 30.849826;// 新洲横店
		double mLon19 = 114.805525;
		double mLat20 = 30.627510;// 中影国际
		double mLon20 = 114.322682;
		double mLat21 = 30.555625;// 万达（汉商店）
		double mLon21 = 114.273778;
		double mLat22 = 30.581378;// 万达（春树里店）
		double mLon22 = 114.366924;
		double mLat23 = 30.511337;// 万达（经开店）
		double mLon23 = 114.183056;
		double mLat24 = 30.591402;// 银兴乐天
		double mLon24 = 114.274853;

		// GeoPoint takes integer microdegrees, so each degree value is scaled by one million and
		// the cast truncates rather than rounds, giving about 30594092 for 30.594092.
		GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		GeoPoint p2 = new GeoPoint((int) (mLat2 * 1E6), (int) (mLon2 * 1E6));
		GeoPoint p3 = new GeoPoint((int) (mLat3 * 1E6), (int) (mLon3 * 1E6));
		GeoPoint p4 = new GeoPoint((int) (mLat4 * 1E6), (int) (mLon4 * 1E6));
		GeoPoint p5 = new GeoPoint((int) (mLat5 * 1E6), (int) (mLon5 * 1E6));
		GeoPoint p6 = new GeoPoint((int) (mLat6 * 1E6), (int) (mLon6 * 1E6));
		GeoPoint p7 = new GeoPoint((int) (mLat7 * 1E6), (int) (mLon7 * 1E6));
		GeoPoint p8 = new GeoPoint((int) (mLat8 * 1E6), (int) (mLon8 * 1E6));
		GeoPoint p9 = new GeoPoint((int) (mLat9 * 1E6), (int) (mLon9 * 1E6));
		GeoPoint p10 = new GeoPoint((int) (mLat10 * 1E6), (int) (mLon10 * 1E6));
		GeoPoint p11 = new GeoPoint((int) (mLat11 * 1E6), (int) (mLon11 * 1E6));
		GeoPoint p12 = new GeoPoint((int) (mLat12 * 1E6), (int) (mLon12 * 1E6));
		GeoPoint p13 = new GeoPoint((int) (mLat13 * 1E6), (int) (mLon13 * 1E6));
		GeoPoint p14 = new GeoPoint((int) (mLat14 * 1E6), (int) (mLon14 * 1E6));
		GeoPoint p15 = new GeoPoint((int) (mLat15 * 1E6), (int) (mLon15 * 1E6));
		GeoPoint p16 = new GeoPoint((int) (mLat16 * 1E6), (int) (mLon16 * 1E6));
		GeoPoint p17 = new GeoPoint((int) (mLat17 * 1E6), (int) (mLon17 * 1E6));
		GeoPoint p18 = new GeoPoint((int) (mLat18 * 1E6), (int) (mLon18 * 1E6));
		GeoPoint p19 = new GeoPoint((int) (mLat19 * 1E6), (int) (mLon19 * 1E6));
		GeoPoint p20 = new GeoPoint((int) (mLat20 * 1E6), (int) (mLon20 * 1E6));
		GeoPoint p21 = new GeoPoint((int) (mLat21 * 1E6), (int) (mLon21 * 1E6));
		GeoPoint p22 = new GeoPoint((int) (mLat22 * 1E6), (int) (mLon22 * 1E6));
		GeoPoint p23 = new GeoPoint((int) (mLat23 * 1E6), (int) (mLon23 * 1E6));
		GeoPoint p24 = new GeoPoint((int) (mLat24 * 1E6), (int) (mLon24 * 1E6));

		// The snippet must hold the name, one space, then the address and phone number. onTap
		// splits it on spaces and reads the first two parts.
		mGeoList.add(new OverlayItem(p1, "鑫乐银兴", "湖北鑫乐银兴电影城 湖北省武汉江岸区沿江大道169号\n(027)82830385"));
		mGeoList.add(new OverlayItem(p2, "万达影城（江汉路店）",
				"武汉万达影城（江汉路店） 湖北省武汉江岸区交通路1号万达商业广场C栋2楼\n(027)82853677"));
		mGeoList.add(new OverlayItem(p3, "世贸环银", "武汉世贸环银电影城 江汉区解放大道686号世贸广场(近武商路)\n(027)85448141"));
		mGeoList.add(new OverlayItem(p4, "亚贸兴汇",
				"武汉亚贸兴汇影城 湖北省武汉武昌区武珞路628号武商亚贸6楼\n(027)87854279-806"));
		mGeoList.add(new OverlayItem(p5, "环艺新民众", "环艺新民众影城 江汉区中山大道608号新民众乐园4-5楼(近楚宝巷)\n(027)85379076"));
		mGeoList.add(new OverlayItem(p6, "天汇影城", "武汉天汇影城 江汉路118号新世界时尚广场6楼\n(027)82750160"));
		mGeoList.add(new OverlayItem(p7, "湖北剧院", "湖北剧院银兴影城 阅马场西场口1号\n(027)88926661"));
		mGeoList.add(new OverlayItem(p8, "环艺天河",
				"环艺天河影城 汉阳区汉阳王家湾汉阳大道687号21世纪购物中心3楼\n(027)84675900"));
		mGeoList.add(new OverlayItem(p9, "武汉影城", "武汉影城 江岸区台北路153号武汉影城15楼\n(027)85484551"));
		mGeoList.add(new OverlayItem(p10, "艺术影城", "湖北银兴艺术影城 省博物馆附近\n(027)86795917"));
		mGeoList.add(new OverlayItem(p11, "金逸国际",
				"武汉金逸国际电影城 武昌区徐东大街18号徐东销品茂5楼(近友谊大道)\n(027)68898566"));
		mGeoList.add(new OverlayItem(p12, "江汉环球", "江汉环球电影城 武汉市武昌区司门口解放路464号原江汉剧场(户部巷对面)\n(027)88863743"));
		mGeoList.add(new OverlayItem(p13, "中影天河", "武汉中影天河国际影城 武汉市光谷步行街c区3楼\n(027)87416895"));
		mGeoList.add(new OverlayItem(p14, "洪山礼堂", "武汉洪山礼堂 武昌区武昌洪山路81号\n(027)62890938"));
		mGeoList.add(new OverlayItem(p15, "武汉横店",
				"武汉横店影视电影城 江汉区汉口中山大道888号王府井百货7楼(近江汉路)\n(027)51888333"));
		mGeoList.add(new OverlayItem(p16, "星星国际",
				"CGV星星国际影城 江岸区芦沟桥路28号武汉天地11号楼2楼(怡景花园侧门对面)\n(027)82716621"));
		mGeoList.add(new OverlayItem(p17, "光谷正华", "光谷正华银兴影城 洪山区民族大道118号光谷时间广场三楼\n(027)87746818"));
		mGeoList.add(new OverlayItem(p18, "万达影城（菱角湖店）",
				"武汉万达影城（菱角湖店） 江汉区唐家墩路5号菱角湖万达广场4楼(新华西路口)\n(027)85873677"));
		mGeoList.add(new OverlayItem(p19, "新洲横店", "新洲横店影城 武汉新洲区新洲大街70号(原大礼堂)\n(027)89997399"));
		mGeoList.add(new OverlayItem(p20, "中影国际",
				"中影国际影城（东购店） 江岸区解放大道2159号东部购物公园C2座4楼(近二七路)\n(027)82285802"));
		mGeoList.add(new OverlayItem(p21, "万达影城（汉商店）",
				"武汉万达影城（汉商店） 汉阳区汉阳大道128号汉商银座购物中心F栋5楼(近汉阳商场）\n(027)84813677"));
		mGeoList.add(new OverlayItem(p22, "万达影城（春树里店）",
				"武汉万达影城（春树里店） 武昌区徐东大街50号岳家嘴春树里4楼\n(027)88213677"));
		mGeoList.add(new OverlayItem(p23, "万达影城（经开店）",
				"万达国际电影城(沌口经开店) 汉阳区东风大道111号万达广场3楼(近三角湖度假村)\n(027)84633677"));
		mGeoList.add(new OverlayItem(p24, "银兴乐天",
				"银兴乐天影城(西园店) 江汉区万松园路100号西园商业街3楼(近武汉外国语学校)\n(027)85801531"));

		// Only a MapType of exactly 25 adds the extra item. Any other value leaves the list at 24
		// items.
		if (MapType == 25) {
			double mLat25 = 30.587035;// 武商摩尔
			double mLon25 = 114.277097;
			GeoPoint p25 = new GeoPoint((int) (mLat25 * 1E6), (int) (mLon25 * 1E6));
			mGeoList.add(new OverlayItem(p25, "武商摩尔", "武商摩尔国际电影城 江汉区解放大道690号武汉国际广场C座7楼"));
		}

		populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
	}

	/**
	 * Re-reads mGeoList through size() and createItem() after outside code has changed the list.
	 */
	public void updateOverlay() {
		populate();
	}

	/**
	 * Labels are drawn before super.draw, so the markers are painted over any text they overlap.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// Runs from the last index down to 0, so the label of an earlier item is drawn over that
		// of a later one.
		for (int index = size() - 1; index >= 0; index--) { // 遍历mGeoList
			OverlayItem overLayItem = getItem(index); // 得到给定索引的item

			String title = overLayItem.getTitle();
			// 把经纬度变为本地坐标
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.FAKE_BOLD_TEXT_FLAG);
			paintText.setColor(Color.rgb(128, 0, 0));
			paintText.setTextSize(22);

			// The text starts 30 px to the left of the projected point and its baseline sits 20 px
			// below it, just under the marker's anchor.
			canvas.drawText(title, point.x - 30, point.y + 20, paintText); // 绘制文本
		}
		super.draw(canvas, mapView, shadow);
		// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int index) {
		setFocus(mGeoList.get(index));
		final String title = mGeoList.get(index).getTitle();
		GeoPoint pt = mGeoList.get(index).getPoint();
		BaiduMapLocation.mMapView.getController().animateTo(pt);
		BaiduMapLocation.mMapView.getController().setZoom(18);
		// 81：底部居中
		BaiduMapLocation.mMapView.updateViewLayout(BaiduMapLocation.mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						81));
		mPopViewHolder myHolder = new mPopViewHolder();
		myHolder.pop_name = (TextView) BaiduMapLocation.mPopView
				.findViewById(R.id.PoiName);
		myHolder.pop_address = (TextView) BaiduMapLocation.mPopView
				.findViewById(R.id.PoiAddress);
		// Part [1] runs from the first space up to the next one. In these snippets it takes in the
		// newline and the phone line. A snippet without a space would make [1] throw
		// ArrayIndexOutOfBoundsException.
		myHolder.pop_name.setText(mGeoList.get(index).getSnippet().split(" ")[0]);// 第一个空格前面的是影院名
		myHolder.pop_address.setText(mGeoList.get(index).getSnippet()
				.split(" ")[1]);// 第一个空格后面的是影院地址
		// Each tap replaces the popup's click listener, so a click always opens the item tapped
		// last. The title is captured as final so the listener can use it.
		BaiduMapLocation.mPopView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_yx = new Intent();
				intent_yx.putExtra("ID", "blank");// 不传影院ID，此处赋值为空白
				intent_yx.putExtra("CT", title);
				intent_yx.setClass(mContext, Yingyuan.class);
				mContext.startActivity(intent_yx);
			}
		});
		// Returning true tells the base class the tap was handled.
		BaiduMapLocation.mPopView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// 点击地图时隐藏弹出框
		BaiduMapLocation.mPopView.setVisibility(View.GONE);
		// The popup is hidden before delegating. If the base class then reports a hit on an item,
		// onTap(int) makes the popup visible again.
		return super.onTap(pt, mapView);
	}

	/**
	 * Holds the popup's two text views. A new holder is built on every tap and is not reused.
	 */
	class mPopViewHolder {
		TextView pop_name;
		TextView pop_address;
	}

	/**
	 * Kept so draw() can reach the marker passed to the constructor.
	 */
	private Drawable marker;
	/**
	 * Used to start the detail screen from the popup's click listener, so it must be a context
	 * that can start activities.
	 */
	private Context mContext;

}
