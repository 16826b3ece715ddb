/*
 * Lists the cinemas showing one movie, using the title and id passed as intent extras. onCreate
 * queries MoviesDB by title, trims each row's schedule text to this movie's entry, and fills
 * commentList, which BlogCommentAdapter reads to draw rows. Tapping a row shares that cinema's
 * schedule as plain text through the system chooser. The list must be filled before the adapter is
 * attached, since nothing notifies the adapter of later changes.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class YingXunListActivity extends Activity {

	/**
	 * The adapter reads commentList directly, so the two fields stay paired; the list is filled
	 * once in onCreate.
	 */
	private BlogCommentAdapter adapater = new BlogCommentAdapter();
	private ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
	String movietitle = "";
	String movieid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingxunlist);

		Intent intent = getIntent();
		// The activity requires both "movietitle" and "movieid" extras; without any extras,
		// getExtras() returns null and onCreate fails here.
		Bundle bunde = intent.getExtras();
		movietitle = bunde.getString("movietitle");
		movieid = bunde.getString("movieid");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("《" + movietitle + "》影讯");
		

		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new BlogCommentListener());

		MoviesDB moviesDB = new MoviesDB(this);
		Cursor cursoryx = moviesDB.getMovieYingXunList(movietitle);
		int count = cursoryx.getCount();
		// finish() does not end onCreate, so the rest still runs; with count 0 the loop below does
		// nothing and the list stays empty until the activity closes.
		if (count == 0) {
			Toast.makeText(this, "对不起，该片还未上映！", Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			Toast.makeText(this, "共有"+count+"家影院正在上映该片", Toast.LENGTH_LONG).show();
		}
		// The loop reads the current row before advancing, so it relies on the cursor already
		// sitting on the first row when returned; column 0 is the cinema name and column 1 the
		// full schedule text.
		for (int i = 1; i <= count; i++) {
			String userName = cursoryx.getString(0);
			String time = "";
			String text = cursoryx.getString(1);
			cursoryx.moveToNext();

			// The schedule text holds entries for several movies separated by "@yy@"; only the
			// entry containing this title is kept.
			String[] textarr = text.split("@yy@");

			// keep only the schedule entry of this movie, starting with its title
			for (int yy = 0; yy < textarr.length; yy++) {
				if (textarr[yy].indexOf(movietitle) != -1) {
					// Example with title "X" and entry "X|10:00 12:30|": the first replace gives
					// "X\n10:00 12:30|", removing "|" gives "X\n10:00 12:30", splitting on "X"
					// takes "\n10:00 12:30", and prefixing the title yields "X\n10:00 12:30". A
					// later match overwrites an earlier one; with no match the raw text is kept.
					text = movietitle
							+ textarr[yy]
									.replace(movietitle + "|", movietitle + "\n")
									.replace("|", "").split(Pattern.quote(movietitle))[1];
				}
			}
			CommentInfo cc = new CommentInfo();
			cc.setUserName(userName);
			// The time is always empty here; the row's time label is filled at draw time instead.
			cc.setTime(time);
			cc.setText(text);
			commentList.add(cc);

		}
		cursoryx.close();
		moviesDB.close();

		ListView Comlist = (ListView) findViewById(R.id.Comlist);
		Comlist.setCacheColorHint(Color.TRANSPARENT);
		Comlist.setAdapter(adapater);

		Comlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				CommentInfo cc = commentList.get(position);
				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);   
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The shared text combines the cinema name, the title, the schedule with the title
				// removed, and a detail-page address built from movieid.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "#"+cc.getUserName()+"# #影讯# #"+movietitle+"# "+cc.getText().replace(movietitle, "")+" #影片详情# http://3g.moviesite.example/movie.asp?i="+movieid+" ");  
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, cc.getUserName()+" 影讯");   
				sendIntent.setType("text/plain");    
				startActivity(Intent.createChooser(sendIntent, "分享到"));
			}
		});
	}

	public class CommentInfo {
		private String time;
		private String text;
		private String userName;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}

	class ViewHolder {
		TextView nickName;
		TextView createTime;
		TextView content;
	}

	public class BlogCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.yingxunlist_item, null);
			ViewHolder ch = new ViewHolder();
			ch.nickName = (TextView) convertView.findViewById(R.id.nickname);
			ch.createTime = (TextView) convertView.findViewById(R.id.create_time);
			ch.content = (TextView) convertView.findViewById(R.id.content);
			CommentInfo cc = commentList.get(position);
			// The time shown is the moment the row is drawn, not a value stored with the entry.
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			Date localDate = new Date();
			String str = localSimpleDateFormat.format(localDate);
			
			ch.createTime.setText(str);
			ch.nickName.setText(cc.getUserName());
			ch.content.setText(cc.getText(), TextView.BufferType.SPANNABLE);
			// Highlights using the title's first and last characters, which requires a non-empty
			// title.
			textHighlight(ch.content, movietitle.substring(0,1), movietitle.substring(movietitle.length()-1,movietitle.length()));
			
			return convertView;
		}
	}

	class BlogCommentListener implements View.OnClickListener {
		@Override
		public void onClick(View target) {
			switch (target.getId()) {
			case R.id.back:
				YingXunListActivity.this.finish();
				break;
			}
		}
	}

	public void addListener(View convertView) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(YingXunListActivity.this, "判断点击", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Colors dark gray each stretch that starts at an occurrence of target and ends just after the
	 * next occurrence of endTxt; the cast works only because the text was set with
	 * BufferType.SPANNABLE.
	 */
	private void textHighlight(TextView textView, String target,
            String endTxt) {
       Spannable sp = (Spannable) textView.getText();
       String text = textView.getText().toString();
       int n = 0;
       while (n < text.length()) {
           int s2 = text.indexOf(target, n);
           if (s2 != -1) {
               // The end search starts after the matched target, so with a one-character title
               // target and endTxt can be equal without matching the same position.
               int e = text.indexOf(endTxt, s2 + target.length());
               if (e != -1) {
                   n = e + endTxt.length();
               } else {
                   n = text.length();
               }
               ForegroundColorSpan span = new ForegroundColorSpan(Color.DKGRAY);
               // With no closing endTxt the span runs to the end of the text and n reaches the
               // length, ending the loop.
               sp.setSpan(span, s2, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           } else {
        	   break;
           }
       }
	}
	

}
