/*
 * Adapts a list of News to news_row rows, each showing a picture, title, description and an
 * optional tag image. The list can hold more rows than are visible: getCount caps at count, while
 * getabsCount reports the full size.
 */
package mars.InsunAndroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List rows from News. Only the first count rows are shown; the screens raise count as the user
 * scrolls to the end.
 */
public class MyAdapter extends BaseAdapter {
	/** Rows shown. */
	public int count = 10;
	private List<News> list;
	private LayoutInflater inflater;

	public MyAdapter(Context context, List<News> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/** All rows. */
	public int getabsCount() {
		return list.size();
	}

	public int getCount() {
		// With count 10, a list of 25 gives 10 rows and a list of 4 gives 4.
		return Math.min(count, list.size());
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its child views are kept in a ViewHolder tag; a recycled
		// row reuses that holder instead of looking the views up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_row, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.text01);
			holder.desc = (TextView) convertView.findViewById(R.id.text02);
			holder.mask = (ImageView) convertView.findViewById(R.id.RY_mask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = list.get(position);
		holder.icon.setImageBitmap(news.getBitmap());
		holder.title.setText(news.getTitle());
		holder.desc.setText(news.getDesc());
		if (news.getMaskmap() != 0) {
			holder.mask.setImageResource(news.getMaskmap());
			holder.mask.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed because a recycled row may still show the previous item's mask.
			holder.mask.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		ImageView mask;
	}
}
