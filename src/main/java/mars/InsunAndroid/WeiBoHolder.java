/*
 * Plain container with public fields for four ImageViews and five TextViews, so one object can
 * carry a row's views; it has no behavior.
 */
package mars.InsunAndroid;

import android.widget.ImageView;
import android.widget.TextView;

public class WeiBoHolder {
	public ImageView wbicon;
	public TextView wbuser;
	public TextView wbtext;
	public ImageView wbimage;
	public TextView wbtime;
	public TextView comment_num;
	public TextView share_num;
	public ImageView vip;
	public ImageView photo_mark;
}
