package mars.InsunAndroid;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed: each item gives title, link, description and, from its enclosure, the
 * picture URL (kept as the News id); the channel's own title is the list title.
 */
public class MyHandler extends DefaultHandler {
	private List<News> li = new ArrayList<News>();
	private News news = null;
	private String rssTitle = "";
	private StringBuffer buf = new StringBuffer();

	public List<News> getParsedData() {
		return li;
	}

	public String getRssTitle() {
		return rssTitle;
	}

	@Override
	public void startDocument() {
		li = new ArrayList<News>();
		news = null;
		rssTitle = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String name = localName.length() > 0 ? localName : qName;
		buf.setLength(0);
		if (name.equals("item")) {
			news = new News();
		} else if (name.equals("enclosure") && news != null) {
			String url = atts.getValue("url");
			if (url != null) {
				news.setId(url.trim());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String text = buf.toString().trim();
		if (news != null) {
			if (name.equals("item")) {
				li.add(news);
				news = null;
			} else if (name.equals("title")) {
				news.setTitle(text);
			} else if (name.equals("link")) {
				news.setLink(text);
			} else if (name.equals("description")) {
				news.setDesc(text);
			}
		} else if (name.equals("title") && rssTitle.length() == 0) {
			// The first title outside any item is the channel's.
			rssTitle = text;
		}
		buf.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buf.append(ch, start, length);
	}
}
