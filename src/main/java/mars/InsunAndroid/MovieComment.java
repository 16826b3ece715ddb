package mars.InsunAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MovieComment extends Activity {

	private Context  ctx;

	/**
	 * The adapter reads commentList directly, so the rows it shows are those added before
	 * setAdapter is called below.
	 */
	private BlogCommentAdapter adapater = new BlogCommentAdapter();
	private ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
	/**
	 * Kept as a field so the publish case of the listener can forward it unchanged.
	 */
	private String CommentString; //影评基本信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        ctx = this;

		setContentView(R.layout.movie_comment);
		
	
		Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new BlogCommentListener());
		

		CommentString = this.getIntent().getStringExtra("CommentString");
		
		String item = CommentString;
		
		// 15 is the length of "<movie_title01>", so "<movie_title01>X</movie_title01>" gives "X".
		// The text must hold both tags for the substring to work.
		String title_str = item.substring(item.indexOf("<movie_title01>")+15,item.indexOf("</movie_title01>"));
		
		final TextView ftitle = (TextView) this.findViewById(R.id.title);
		ftitle.setText(title_str+"评论");

		// 12 is the length of "<commentnum>". The value between the tags must be a plain integer,
		// or parseInt throws NumberFormatException.
		int comnum = Integer.parseInt(item.substring(item.indexOf("<commentnum>")+12,item.indexOf("</commentnum>")));
		
        // Blocks are numbered from 1 to comnum. The first missing block ends the loop, so any
        // later block is not read.
        for (int i = 1; i<=comnum;i++)
        {
        	int commentStart = item.indexOf("<user_comment_"+i+">");
        	int commentEnd = item.indexOf("</user_comment_"+i+">");
        	if (commentStart == -1 || commentEnd == -1) {
        		break;
        	}
        	// The block starts after its opening tag, such as "<user_comment_1>". Fields split
        	// on "@insun@" are read as 0 name, 1 score, 2 shown in parentheses after the name, 4
        	// text, so each block needs at least five fields.
        	String[] commentitem = item.substring(commentStart+("<user_comment_"+i+">").length(),commentEnd).split("@insun@");
        
            CommentInfo cc = new CommentInfo();
            // For example, "u1@insun@8@insun@X@insun@y@insun@Good" gives name "u1(X)", score line
            // "评分：8" and text "Good". Field 3 is not used.
            cc.setUserName(commentitem[0]+"("+commentitem[2]+")");
            cc.setTime("评分："+commentitem[1]);
            cc.setText(commentitem[4]);

    		commentList.add(cc);

        }		

		
		final ListView Comlist = (ListView)findViewById(R.id.Comlist);
		// A transparent cache colour hint lets the list background show through while scrolling.
		Comlist.setCacheColorHint(Color.TRANSPARENT);
		Comlist.setAdapter(adapater);

		
	}
	
    //高亮显示
    private void textHighlight(TextView textView, String target, String endChar) {
        // The cast holds only because getView sets the text with BufferType.SPANNABLE before
        // calling this.
        Spannable sp = (Spannable) textView.getText();
        String text = textView.getText().toString();
        int begin = 0;
        int end = 0;
        int startPos = 0;
        // Each match is coloured from the target through the next endChar, or to the end of the
        // text if there is none, and the scan resumes after that range. For "#a# b" with "#","#":
        // begin 0, end 2+1=3, span [0,3); then no "#" from 3, so the loop stops.
        while (startPos < text.length()) {
            begin = text.indexOf(target, startPos);
            if (begin != -1) {
                // The search for the end starts after the target, so when target and endChar are
                // the same the opening mark is not taken as the closing one.
                end = text.indexOf(endChar, begin + target.length());
                if (end != -1) {
                    end += endChar.length();
                } else {
                    end = text.length();
                }
                startPos = end;
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), begin, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                startPos = text.length();
            }
        }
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

			// A new row is inflated on every call and convertView is ignored, so the ViewHolder
			// only groups the row's views locally.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.comment_item, null);
			
			ViewHolder ch = new ViewHolder();
			ch.nickName = (TextView) view.findViewById(R.id.nickname);
			ch.createTime = (TextView) view.findViewById(R.id.create_time);
			ch.content = (TextView) view.findViewById(R.id.content);


			CommentInfo cc = commentList.get(position);
			ch.createTime.setText(cc.getTime());
			ch.nickName.setText(cc.getUserName());
			ch.content.setText(cc.getText(), TextView.BufferType.SPANNABLE);
			
			textHighlight(ch.content, "#", "#");

			// Mentions and links end at the next space, which is coloured too; without a space
			// they run to the end of the text.
			textHighlight(ch.content, "@", " ");

			textHighlight(ch.content, "http://", " ");

			
			return view;

		}

	}


	class ViewHolder {
		TextView createTime;
		TextView nickName;
		TextView content;
	}


	/**
	 * define event
	 */
	class BlogCommentListener implements View.OnClickListener {

		public void onClick(View target) {
			// Dispatches on the clicked view's id; ids other than back and publish are ignored.
			switch (target.getId()) {
			
			case R.id.back:
				finish();
				break;
			case R.id.publish:
				Intent publishIntent  = new Intent(MovieComment.this, BlogCommentPublishActivity.class);
				publishIntent.putExtra("CommentString",CommentString);				
				startActivity(publishIntent);
				break;
			default:
				break;
			}
		}
	}	
	
	
	/**
	 * data structure for comment
	 */
	public class CommentInfo {

		/**
		 * score line, shown in the time view
		 */
		private String time;

		/**
		 * comment content
		 */
		private String text;

		/**
		 * user nick name for current comment
		 */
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
	

}
