package mars.InsunAndroid;

import android.graphics.Bitmap;

/**
 * One row of a movie or video list: id holds the picture URL, maskmap the tag drawable (0 for
 * none).
 */
public class News {
	private String title = "";
	private String link = "";
	private String id = "";
	private String desc = "";
	private Bitmap bitmap;
	private int maskmap = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getMaskmap() {
		return maskmap;
	}

	public void setMaskmap(int maskmap) {
		this.maskmap = maskmap;
	}
}
