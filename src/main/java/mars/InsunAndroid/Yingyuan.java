/*
 * Shows one cinema's listing: it downloads tagged text from a server, cuts each field out with
 * indexOf/substring, fills the screen and draws a five-star score. onCreate shows a progress
 * dialog and calls connect. That starts a download thread, which starts a five-second watchdog;
 * both report to the main-thread handler with message codes. The download sets myString and nettag
 * before posting code 1. The watchdog posts code 2 if nettag is still not 1. Tapping a star leads
 * through addComment and createCommentDialog to CinemaComment_Post, whose result (code 3) reloads
 * this activity when the server confirms.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class Yingyuan extends Activity {
	
	/**
	 * Message codes for the handler: 1 means the listing is downloaded, 2 means the five-second
	 * timeout ran out, 3 means the rating post has finished.
	 */
	private final static int MESSAGETYPE_01 = 1;
	private final static int MESSAGETYPE_02 = 2;
	private final static int MESSAGETYPE_03 = 3;
	/**
	 * Static so that MyURLSpan, a static nested class, can start activities; it holds the last
	 * Yingyuan created.
	 */
	private static Context ctx;	
	/**
	 * Starts as the "ID" intent extra and is replaced by the yx_id value once the listing loads.
	 * That value is sent with ratings and checked in CheckUserComment.
	 */
	String ID;
	String CT;
	View localView;
	private ProgressDialog progressDialog = null;
	private String myString = "";
	private String commentString = "";
	/**
	 * Tag names paired by index with the view ids in yxinf. Index 4 is rendered as HTML, index 2
	 * feeds the dial button, index 0 is the title, and indexes 3 and 5 feed the detail pages.
	 */
	public String [] yxitem = {"yx_title","yx_add","yx_tel","yx_content","yx_info","yx_board"};
	public int []yxinf = {R.id.c_title,R.id.c_Add,R.id.c_Tel,R.id.c_Content,R.id.c_info,R.id.c_board};
	/**
	 * Stays 0 until the whole response has been read, then becomes 1. The watchdog and the timeout
	 * dialog's close button both act only while it is not 1.
	 */
	private int nettag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
		setContentView(R.layout.yingyuan);
		// Cancelable, so the back key can close it. It is dismissed by the handler on success or
		// by the timeout path.
		progressDialog = ProgressDialog.show(Yingyuan.this, "影讯下载", "正在下载,请稍候！");
		progressDialog.setCancelable(true); //设置进度条是否可以按退回键取消
		Intent intent_yx = getIntent();		
		ID = intent_yx.getStringExtra("ID");
		CT = intent_yx.getStringExtra("CT");
		// The extra "blank" means no id is known, so the URL-encoded CT text is sent as the t
		// parameter. Otherwise the id is sent as the i parameter.
		if(ID.equals("blank")){
			connect("t="+URLEncoder.encode(CT));
		}else{
			connect("i="+ID);
		}		 
		// Month and day without zero padding, then the weekday name in Chinese.
		SimpleDateFormat format = new SimpleDateFormat ("M月d日EEE", java.util.Locale.CHINA); 
		String   time  = format.format(new Date());		
		TextView mytxtdate = (TextView)findViewById(R.id.jinriyingxun_txt);
		mytxtdate.setText(time+" "+"今日影讯 ");	
    }
    
	public boolean CheckUserComment(){
		// True only when the reply holds a Result element with the current ID followed by the
		// success text. An empty commentString gives false.
		return commentString.indexOf("<Result>"+ID+"评论添加成功</Result>") != -1;
	}
	
    /**
     * addurl is appended to the query string unchanged, so callers must encode it first.
     */
    public void connect(String addurl){
		//创建一个线程,用来控制超时
		final Thread eThread = new Thread() {public void run() {					
			try {
				sleep(5000);//设置超时时间5秒
				if(nettag!=1){
				   progressDialog.dismiss();
				   Message msg_listData = new Message();
				   msg_listData.what = MESSAGETYPE_02;
				   handler.sendMessage(msg_listData); 	 
				}
			}catch (Exception e) { finish(); }
		}};	
		//创建一个线程,用来下载影讯数据
		final Thread thread=new Thread() {public void run() {
			try {	
				eThread.start();
				URL myURL = new URL("http://3g.movieapp.example/movieyx.asp?"+addurl);
				URLConnection ucon = myURL.openConnection();								
		        InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(6144);
				int current = 0;
				while ((current = bis.read()) != -1) { baf.append((byte) current); }
				// A body shorter than the Content-Length header aborts the load. If the length is
				// unknown (-1), this check cannot fail.
				if (baf.length() < ucon.getContentLength()) throw new Exception("影讯下载不完整");
				// Decoded with the platform default charset.
				myString = new String(baf.toByteArray());
				// Set only after a complete read. This keeps the watchdog from reporting a timeout
				// for a download that succeeded.
				nettag = 1;
			} catch (Exception e) { return; } // 下载失败由超时线程提示
			Message msg_listData = new Message();
			msg_listData.what = MESSAGETYPE_01;			
			handler.sendMessage(msg_listData); 
			}};
	    thread.start();
    }  

	/* 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Whether the login marker file exists decides only the label; item FIRST+5 is added
		// either way.
		File userinf = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_login_ok.tmp");//判断文件是否存在
		String pathuserinf = userinf.getAbsolutePath();
		File userinffile = new File(pathuserinf);
		if(!userinffile.exists()) menu.add(Menu.NONE, Menu.FIRST+5, 0, "帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);
		else menu.add(Menu.NONE, Menu.FIRST+5, 0, "帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
		
		// Item ids run from FIRST to FIRST+5 and onOptionsItemSelected maps them back. The third
		// argument sets only the display order.
		menu.add(Menu.NONE, Menu.FIRST+2, 1, getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(Menu.NONE, Menu.FIRST+4, 2, "清除缓存").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, Menu.FIRST+3, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, Menu.FIRST+1, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, Menu.FIRST, 5, "退出").setIcon(android.R.drawable.ic_menu_set_as);

		return super.onCreateOptionsMenu(menu);
	}

	/* 响应菜单项 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == Menu.FIRST) {
			ActivityManager ActivityMgr= (ActivityManager)getSystemService(ACTIVITY_SERVICE );
	        MenuSel.exitDialog(ActivityMgr,this); // 退出系统对话框
		} else if (item.getItemId() == Menu.FIRST + 1) {
			MenuSel.ItemSelected_aboutus(this);
		} else if (item.getItemId() == Menu.FIRST + 2) {
			onSearchRequested(); // 查询对话框
		} else if (item.getItemId() == Menu.FIRST + 3) {
			MenuSel.ItemSelected_feedBack(this);
		} else if (item.getItemId() == Menu.FIRST + 4) {
			MenuSel.ItemSelected_DeleteMoviePic(this);
		}			
		else if (item.getItemId() == Menu.FIRST + 5){
			// Only the login item returns true directly; the others also pass through to the
			// superclass.
			MenuSel.ItemSelected_UserLogin(this);
			return true;
		}		
		return super.onOptionsItemSelected(item);
	}

    //创建消息处理类
    private Handler handler = new Handler() {
        // Created in a field initializer on the main thread, so handleMessage runs there and may
        // touch views.
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case MESSAGETYPE_01:
            	// Each field is the text between "<tag>" and "</tag>". The start is indexOf plus
            	// the tag length plus 2 for the brackets; for yx_tel that is indexOf + 8.
            	for( int i=0;i<yxinf.length;i++) {
                	// yx_info is HTML. Its first 11 characters are dropped before Html.fromHtml
                	// parses it, and LinkMovementMethod makes the links tappable.
                	if(i==4){			
    					((TextView)findViewById(yxinf[i])).setText(Html.fromHtml(myString.substring(myString.indexOf("<"+yxitem[i]+">")+yxitem[i].length()+2,myString.indexOf("</"+yxitem[i]+">")).substring(11)));
    					((TextView)findViewById(yxinf[i])).setMovementMethod(LinkMovementMethod.getInstance()); 					    					
    					CharSequence text = ((TextView)findViewById(yxinf[i])).getText();
    					if (text instanceof Spannable) {
    						int end = text.length();
    						Spannable sp = (Spannable) ((TextView)findViewById(yxinf[i])).getText();
    						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);						    
    						// The text is copied without spans, and each URLSpan is put back at
    						// the same range as a MyURLSpan. A tap then opens MovieItem in the app
    						// instead of a browser.
    						SpannableStringBuilder style = new SpannableStringBuilder(text);
    						style.clearSpans();
    						for (URLSpan url : urls) {
    							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
    							style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    						}
    						((TextView)findViewById(yxinf[i])).setText(style);
    					}			
                	}else{
                		((TextView)findViewById(yxinf[i])).setText(myString.substring(myString.indexOf("<"+yxitem[i]+">")+yxitem[i].length()+2,myString.indexOf("</"+yxitem[i]+">")).replace("，","， ").replace("——",":"));	
                	}
            	}
        		progressDialog.dismiss();
        		
        		// 7 is the length of "<yx_id>". From here on, ratings and reloads use the server's
        		// id.
        		ID=myString.substring(myString.indexOf("<yx_id>")+7,myString.indexOf("</yx_id>"));
        		int [] starinf = { R.id.movie_star_off01,R.id.movie_star_off02,R.id.movie_star_off03,R.id.movie_star_off04,R.id.movie_star_off05};
        		((ImageView) findViewById(starinf[0])).setOnClickListener(new android.view.View.OnClickListener(){public void onClick(View v) {addComment();}});
        		((ImageView) findViewById(starinf[1])).setOnClickListener(new android.view.View.OnClickListener(){public void onClick(View v) {addComment();}});
        		((ImageView) findViewById(starinf[2])).setOnClickListener(new android.view.View.OnClickListener(){public void onClick(View v) {addComment();}});
        		((ImageView) findViewById(starinf[3])).setOnClickListener(new android.view.View.OnClickListener(){public void onClick(View v) {addComment();}});
        		((ImageView) findViewById(starinf[4])).setOnClickListener(new android.view.View.OnClickListener(){public void onClick(View v) {addComment();}});
        		
        		// 10 is the length of "<sumpoint>". The score is out of ten and is halved and
        		// clamped to 0..5 stars, so 7 lights 3 stars and 12 lights 5. This loop only turns
        		// stars on.
        		int point = Integer.parseInt(myString.substring(myString.indexOf("<sumpoint>")+10,myString.indexOf("</sumpoint>")));
        		int pi;
        		int stars = Math.max(0, Math.min(point/2, starinf.length));
        		for( pi = 1; pi <= stars; pi++) ((ImageView) findViewById(starinf[pi - 1])).setImageResource(R.drawable.ratingbar_star_on);
        		// 12 is the length of "<commentnum>".
        		int comnum = Integer.parseInt(myString.substring(myString.indexOf("<commentnum>")+12,myString.indexOf("</commentnum>")));
        		int found = 0;
        		while (found < comnum && myString.indexOf("<user_comment_"+(found+1)+">") >= 0 && myString.indexOf("</user_comment_"+(found+1)+">") >= 0) found++;
        		comnum = found;
        		String[][] commentitem = new String[comnum][];
        		// Each comment is split on "@insun@". Field 0 is matched against the user, and
        		// field 1 is that user's score out of ten.
        		for(int i=1;i<=comnum;i++) commentitem[i-1] = myString.substring(myString.indexOf("<user_comment_"+i+">")+("<user_comment_"+i+">").length(),myString.indexOf("</user_comment_"+i+">")).split("@insun@");
        		String[] userinf = MenuSel.getUserinf();
        		for(int j=1;j<=comnum;j++){
        			// If the logged-in user has rated this cinema, their own score replaces the
        			// average. A score of 5 lights 2 stars and turns the other 3 off. If several
        			// comments match, the last one wins.
        			if(commentitem[j-1].length > 1 && commentitem[j-1][0].equals(userinf[0])){		
		        		int point1 = Integer.parseInt(commentitem[j-1][1]);
		        		int userStars = Math.max(0, Math.min(point1/2, starinf.length));
		        		for( pi = 1; pi <= userStars; pi++){
		        			((ImageView) findViewById(starinf[pi - 1])).setImageResource(R.drawable.ratingbar_star_on);
		        		}
		        		for( pi = userStars+1; pi <= 5; pi++){
		        			((ImageView) findViewById(starinf[pi - 1])).setImageResource(R.drawable.ratingbar_star_off);
		        		}
        			}
        		}
	        	
		        findViewById(R.id.my_phone).setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {	    			
		    			// Dials the first number before any "/", after stripping spaces, ASCII
		    			// hyphens and full-width hyphens, so "12-34 56/78" becomes "123456".
		    			// ACTION_DIAL only opens the dialer.
		    			Uri uri = Uri.parse("tel:"+myString.substring(myString.indexOf("<"+yxitem[2]+">")+yxitem[2].length()+2,myString.indexOf("</"+yxitem[2]+">")).split("/")[0].replace(" ","").replace("-","").replace("－",""));
		        		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		        		startActivity(it); 
		    		}
		    	});	
			    	
		    	 findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
				    	public void onClick(View v) {
				    		Intent intent = new Intent();
							  // The map screen gets a fixed city and the cinema title as its
							  // search key.
							  intent.putExtra("city" ,"武汉");
							  intent.putExtra("cinemamapkey" ,myString.substring(myString.indexOf("<"+yxitem[0]+">")+yxitem[0].length()+2,myString.indexOf("</"+yxitem[0]+">")));
							  intent.setClass(Yingyuan.this, BaiduMap.class);
							  startActivity(intent);
				    	} });
	 
		    	 // Opens MoreText with the title and the yx_board text. The second panel below
		    	 // does the same with yx_content.
		    	 findViewById(R.id.morelayout01).setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			Intent intent = new Intent();
						  intent.putExtra("title01" ,myString.substring(myString.indexOf("<"+yxitem[0]+">")+yxitem[0].length()+2,myString.indexOf("</"+yxitem[0]+">")).replace("，","， ").replace("——",":"));
						  intent.putExtra("title02" ,"优惠活动");
						  intent.putExtra("content" ,myString.substring(myString.indexOf("<"+yxitem[5]+">")+yxitem[5].length()+2,myString.indexOf("</"+yxitem[5]+">")).replace("，","， ").replace("——",":")); 
						  intent.setClass(Yingyuan.this, MoreText.class);
						  startActivity(intent);
		    	} });
		    	 
		    	 findViewById(R.id.morelayout02).setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			Intent intent = new Intent();
						  intent.putExtra("title01" ,myString.substring(myString.indexOf("<"+yxitem[0]+">")+yxitem[0].length()+2,myString.indexOf("</"+yxitem[0]+">")).replace("，","， ").replace("——",":"));
						  intent.putExtra("title02" ,"影城简介");
						  intent.putExtra("content" ,myString.substring(myString.indexOf("<"+yxitem[3]+">")+yxitem[3].length()+2,myString.indexOf("</"+yxitem[3]+">")).replace("，","， ").replace("——",":"));
						  intent.setClass(Yingyuan.this, MoreText.class);	
						  startActivity(intent);
		        } });
		    	    			
               break;
            case MESSAGETYPE_02:
            	// Skipped while the activity is closing, such as after the back key.
            	if(!isFinishing()) Thread_sorry();
	        	break;
	        case MESSAGETYPE_03:
	        	// Dismisses the dialog shown in createCommentDialog.
	        	progressDialog.dismiss();
	        	// On success this activity is started again with the same extras and then
	        	// finished, so the new score is downloaded. Because ID now holds yx_id, the reload
	        	// queries by id.
	        	if(CheckUserComment()) {
	        		Toast.makeText(Yingyuan.this, "评论成功，请稍后", Toast.LENGTH_SHORT).show();       	    
	        	    Intent intent_menu = new Intent();	
	        	    intent_menu.putExtra("ID", ID);
    				intent_menu.putExtra("CT", CT);
	    		    intent_menu.setClass(Yingyuan.this, Yingyuan.class);	
	    		    intent_menu.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		    startActivity(intent_menu);
	    		    finish();
	        	}else{	        		 
	        		Toast.makeText(Yingyuan.this, "评论失败，请登录后重试", Toast.LENGTH_SHORT).show();   
	        	}
				break;	        
	        default:
	            break;
          }
       }
    };
 
    /**
     * Close finishes the screen only if the download never completed. A late successful load keeps
     * the screen open.
     */
    public void Thread_sorry(){ 
    	progressDialog.dismiss();
        TextView txt=new TextView(this);
        txt.setTextSize(18f);
        txt.setPadding(20, 10, 20, 10);
        txt.setText("对不起！你的网络好像不给力哦，请您稍候重试。如有问题请咨询客服人员。\n客服QQ：100000000\n电话：13000000000");        
      	new AlertDialog.Builder(this)
          .setTitle("访问超时！").setIcon(android.R.drawable.ic_dialog_alert) 
          .setView(txt).setNegativeButton("关闭", new DialogInterface.OnClickListener() 
          {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                if(nettag!=1) finish();
              }
          }).show(); 
   }

	/**
	 * Logged-in users get the rating dialog. Others are offered the login screen, which receives
	 * an empty regname.
	 */
	public void addComment(){		
		if(MenuSel.isUserLogin()) createCommentDialog();
		else{
			Dialog dialog = new AlertDialog.Builder(Yingyuan.this)
			.setTitle("影院打星")
			.setMessage("打星前请先登录电影风向标")
			.setPositiveButton("确认",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,
						int which) {
					Intent 	intent_menu = new Intent();	
		    		intent_menu.putExtra("regname", "");
					intent_menu.setClass(Yingyuan.this, UserLogin.class);
		 			startActivity(intent_menu);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}
	
	private void createCommentDialog(){ 	
		// Kept in a field so CommentsOnRatingBarChangeListener can reach the label inside it.
		localView = getLayoutInflater().inflate(R.layout.view_rating_cinema, null); 
		RatingBar ratingBar = (RatingBar)localView.findViewById(R.id.rt_RatingBar); 
		TextView textView = (TextView)localView.findViewById(R.id.tv_ratingContent); 

		ratingBar.setMax(5); 
		textView.setText("我给该影院打0颗星");
		ratingBar.setOnRatingBarChangeListener(new CommentsOnRatingBarChangeListener()); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Yingyuan.this) 
			.setView(localView)
			.setTitle("请给影院打星"); 
		    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			     public void onClick(DialogInterface dialog, int whichButton){ 		 
			    	    // The rating is truncated to whole stars and then doubled to a score out
			    	    // of ten, so 3.5 stars becomes 6. The display code halves it again.
			    	    int ratingValue = (int)(ratingBar.getRating())*2;		    	    
			    	    String commentText_str = "我给该影院打 "+ratingValue+" 分"+"("+(int)(ratingBar.getRating())+"颗星)"; 
			    	    // Replaces the field, so the handler's code 3 case dismisses this dialog.
			    	    progressDialog = ProgressDialog.show(Yingyuan.this, "影院打星", "正在提交,请稍候……");		    	    
			    	    String[] userinf = MenuSel.getUserinf();    	 
			    	    CinemaComment_Post(ID, userinf[0], userinf[1], ratingValue, commentText_str); 
			     }
			    }).setNegativeButton("取消", null); 
		    
		AlertDialog alertDialog = builder.create(); 
		alertDialog.setCancelable(true);  
		alertDialog.show(); 
	}
	
	/**
	 * Runs on its own thread. When NetType.goodNetMini reports a usable network, it refreshes
	 * user_comment.xml from the server. It then reads the file through cacheXmlFile into
	 * commentString and posts code 3. The name and comment text are URL-encoded; the id and email
	 * are inserted as they are.
	 */
	public void CinemaComment_Post(String Cinemaid,String useremail,String userrealname,int ratingValue,String commentText_str){
		 Runnable tr20110906Comment= new Runnable(){
			public void run(){
				File f = null;
				try{
					if(NetType.goodNetMini((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))){
					  MenuSel.reWriteXmlFile(
							 "http://3g.movieapp.example/addCinemaComments.asp?f=add&i="+Cinemaid+"&u="+URLEncoder.encode(userrealname)+"&e="+useremail+"&t="+URLEncoder.encode(commentText_str)+"&p="+ratingValue,
					         new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"),  
					         "user_comment.xml");				      
					}				 
					Uri xmlUri = MenuSel.cacheXmlFile(
							 "http://3g.movieapp.example/addCinemaComments.asp?f=add&i="+Cinemaid+"&u="+URLEncoder.encode(userrealname)+"&e="+useremail+"&t="+URLEncoder.encode(commentText_str)+"&p="+ratingValue,
					         new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"), 
					         "user_comment.xml");
					f = new File(xmlUri.getPath());
				}catch(Exception e){ handler.sendEmptyMessage(MESSAGETYPE_03); }
					if(f == null) return;
					
					String pathf = f.getAbsolutePath(); 
				    File myfile = new File(pathf);					
					// Code 3 is posted only when the cached file exists.
					if(myfile.exists()){		    				    		 			
		    			try{
			   		   	    InputStream is = new FileInputStream(myfile);
				 			BufferedInputStream bis = new BufferedInputStream(is);
				 			ByteArrayBuffer baf = new ByteArrayBuffer(50);
				 			int current = 0;
				 			while ((current = bis.read()) != -1) { baf.append((byte) current); }
				 			commentString = new String(baf.toByteArray());		   	   	   
		    			}catch (Exception e) { finish(); }
		            	Message msg_listData = new Message();
		            	msg_listData.what = MESSAGETYPE_03;			
		        		handler.sendMessage(msg_listData); 
					}
					
			}			
		};
		Thread T20110906Comment=new Thread(tr20110906Comment); 
		T20110906Comment.start(); 		
	}
	
	class CommentsOnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener{
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			// Shows whole stars only, truncating half stars.
			TextView ratingContent_TV = (TextView)localView.findViewById(R.id.tv_ratingContent); 
			ratingContent_TV.setText("我给该影院打"+(int)rating+"颗星");
		}
	}
	
    /**
     * Makes links in the yx_info text open MovieItem with the movie id, instead of opening the
     * URL.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void updateDrawState(TextPaint ds){
                // Keeps the link colour but drops the underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {        	
        	Intent movieIntent = new Intent();
        	movieIntent.setClass(ctx,MovieItem.class);
        	// The movie id is the text between the first and second "=" of the link, so "x?id=12"
        	// gives "12".
        	movieIntent.putExtra("movie_id", mUrl.split("=")[1]);
        	// Brings an existing MovieItem forward instead of stacking a new copy.
        	movieIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	movieIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(movieIntent);
        }
    }
	
}
