/*
 * Shows the detail page for one movie whose id arrives in the launching intent. getMoive first
 * picks a source: a cached XML file on external storage, or a download when the network is usable.
 * A worker thread reads the whole response into myString and posts MESSAGETYPE_01 to handler.
 * handler fills the views by cutting text between tag pairs, starts the image downloads and builds
 * the comment list through listAdapter. A three-second watchdog thread and the nettag flag decide
 * whether a timeout dialog appears. Posting a comment goes through createCommentDialog and
 * UserComment_Post, whose reply replaces myString and is judged under MESSAGETYPE_03.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.XMLReader;

/**
 * Keeps per-page state in instance fields, plus the static ctx, lv and loadingLayout that handler,
 * listAdapter and Utility share; each onCreate overwrites ctx.
 */
public class MovieItem extends Activity {
	private ProgressDialog progressDialog = null;
	/**
	 * Set to 1 by the loader once myString holds page data; the watchdog, both error dialogs and
	 * MESSAGETYPE_01 read it to decide whether data arrived.
	 */
	public int nettag = 0;
	static Thread eThread;
	View commentView;
	InputStream is;
	Thread mFwrite;
	Thread mThread;
	XMLReader xr;
	
	/**
	 * Parallel to movieinf: the tag named at index i is cut from the XML and written to the view
	 * at the same index, so both arrays must keep the same length (15) and order. handler also
	 * reads indexes 4, 7 and 10 to 13 by position, so inserting an entry shifts those.
	 */
	private String[] movieitem =new String[]{"movie_title01","movie_title02",
			"movie_haibao","movie_class","movie_rtime","movie_enname","movie_thecom",
			"movie_pubdate","movie_daoyan","movie_zhuyan","movie_juqing","movie_huaxu","movie_yijuhua","movie_taici","sumpoint"};
	private int[] movieinf = new int[] {R.id.movie_title01,
			R.id.movie_title02,R.id.movie_haibao,
			R.id.movie_class,R.id.movie_rtime,R.id.movie_enname,R.id.movie_thecom,
			R.id.movie_pubdate,R.id.movie_daoyan,R.id.movie_zhuyan,R.id.movie_juqing,R.id.movie_huaxu,
			R.id.movie_yijuhua,R.id.movie_taici,R.id.movie_point01};
	/**
	 * Raw XML text of the latest response; the page loader sets it, handler, listAdapter and
	 * createCommentDialog parse it, and UserComment_Post overwrites it with the comment reply.
	 */
	private String myString = null;
	
	/**
	 * Static so the handler's view building and listAdapter can reach them; onCreate sets ctx, and
	 * handler builds loadingLayout and sets lv before the adapter needs them.
	 */
	private static Context ctx;
	private static ListView lv; 
	private static LinearLayout loadingLayout;
	/**
	 * Upper bound on comments parsed and shown inline and on rows measured by Utility; beyond it
	 * the footer button is added instead.
	 */
	private static final int MaxShowCom = 5;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ctx = this;
    	setContentView(R.layout.movieitem);
    	((ImageView) findViewById(R.id.movie_haibao)).setOnTouchListener(new TouchListenerHaiBao());
    	// Cancelable, so Back hides the spinner without stopping the loader; handler or the
    	// watchdog dismisses it otherwise.
    	progressDialog = ProgressDialog.show(this, "影片信息加载", "正在加载,请稍候！");
    	progressDialog.setCancelable(true);
    	Intent intent = getIntent();
    	// Precondition: the launching intent must carry a movie_id string extra, since getExtras()
    	// is used without a null check.
    	movie_id =intent.getExtras().getString("movie_id");
    	getMoive(movie_id);
    	((Button)findViewById(R.id.button_ypg)).setOnTouchListener(new TouchListenerforyugaopian());
    	((Button)findViewById(R.id.button_jsc)).setOnTouchListener(new TouchListenerforshoucang());
    	((Button)findViewById(R.id.button_gdyp)).setOnTouchListener(new TouchListenerBottomButton());
    	((Button)findViewById(R.id.button_yyyx)).setOnTouchListener(new TouchListenerBottomButton());
    	((Button)findViewById(R.id.button_3gzd)).setOnTouchListener(new TouchListenerBottomButton());
    	

    }
    
    /**
     * Message codes for handler: 01 page data ready, 02 watchdog timeout, 03 comment reply ready.
     */
    private static final int MESSAGETYPE_01 = 1;
    private static final int MESSAGETYPE_02 = 2;
    private static final int MESSAGETYPE_03 = 3;
    
    /**
     * A logged-in user gets the rating dialog; anyone else is asked to log in and, on confirm,
     * sent to UserLogin with an empty regname extra.
     */
    public void addComment(){
    	if(MenuSel.isUserLogin()){
    		createCommentDialog();
    	}else{
			Dialog dialog = new AlertDialog.Builder(MovieItem.this)
				.setTitle("添加评论")
				.setMessage("评论前请先登录电影风向标")
				.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent_menu = new Intent();
						intent_menu.putExtra("regname","");
						intent_menu.setClass(MovieItem.this, UserLogin.class);
						startActivity(intent_menu);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}
				})
				.create();
			dialog.show();
    	}
    }

    /**
     * Succeeds only when the text between <Result> and </Result> in myString equals movie_id
     * followed by the success phrase. For example, for id 123 the reply must contain
     * <Result>123评论添加成功</Result>. A reply without these tags makes both indexOf calls return -1,
     * and substring then throws.
     */
    public boolean CheckUserComment(){
    	return (myString.substring(myString.indexOf("<Result>") + "<Result>".length(),
		        myString.indexOf("</Result>")).equals(movie_id+"评论添加成功"));
    }
  
	/**
	 * Only chooses where the page XML comes from and starts the worker; parsing happens later in
	 * handler on the main thread.
	 */
	public void getMoive(String IDD) {
		final String ID = IDD;
		// Watchdog: after three seconds, if nettag is still not 1, it hides the spinner and posts
		// MESSAGETYPE_02 so the timeout dialog shows; if the data arrived in time it does nothing.
		// An exception, including an interrupt during the sleep, finishes the activity.
		final Thread eThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
			        if(nettag != 1){
			        	progressDialog.dismiss();
						/*发送消息，在handler里更新主界面*/
						Message msg_listData = new Message();
						msg_listData.what = MESSAGETYPE_02;
						handler.sendMessage(msg_listData);			        	
			        }
			    } catch (Exception e) {
					finish();	}
			}
		};	
		
	   Runnable tr = new Runnable() {
		   public void run() {
			   try{
				 eThread.start();
			     URL myURL = new URL("http://3g.moviesite.example/movieitem.asp?i="+ID);  
			     URLConnection ucon = myURL.openConnection();  
			     InputStream is = ucon.getInputStream(); 
			     BufferedInputStream bis = new BufferedInputStream(is);  
			     ByteArrayBuffer baf = new ByteArrayBuffer(6144);  
			     int current = 0;  
			     while ((current = bis.read()) != -1) {  
			    	 baf.append((byte) current);  
			     }  
       
				 myString = new String(baf.toByteArray()); 
			     nettag = 1;
			   }catch(Exception e){
		        if(eThread.isAlive()){
		        	eThread.stop();
		        }else{
		        	finish();
		        }}
			   Message msg_listData = new Message();
			   msg_listData.what = MESSAGETYPE_01;
			   handler.sendMessage(msg_listData);
		    }
	   };
	   new Thread(tr);
		   	
	   // Cache-first loader: when the network is usable it refreshes the cached XML through
	   // NetType, then asks cacheXmlFile for the file, which downloads only when no cached copy
	   // exists.
	   Runnable tr20110906 = new Runnable() {
		   public void run() {
			   File f = null;
			   try{
				 // The watchdog starts before any I/O, so both a slow download and a slow cache
				 // read count toward its three seconds.
				 eThread.start();
	        	 if(NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))){
	        		 NetType.reWriteXmlFile("http://3g.moviesite.example/movieitem.asp?i="+ID,new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/")); 
	        	 }
	        	 Uri xmlUri = cacheXmlFile("http://3g.moviesite.example/movieitem.asp?i="+ID,new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
	             f=new File(xmlUri.getPath());
			   }catch(Exception e){
			        return; //下载失败时交由超时线程提示，关闭提示即关闭本页
			   }
			   String pathf = f.getAbsolutePath();
			   
			   File myfile = new File(pathf);
			   // Only an existing file is read; hasFile records that a local copy was used.
			   if(myfile.exists()){
				   hasFile = 1;
			       try{
			         InputStream is = new FileInputStream(myfile);  
			         BufferedInputStream bis = new BufferedInputStream(is);  
			         // The buffer starts at 50 bytes and grows as bytes are appended one at a time
			         // from the BufferedInputStream.
			         ByteArrayBuffer baf = new ByteArrayBuffer(50);  
			         int current = 0;  
			         while ((current = bis.read()) != -1) {  
			        	 baf.append((byte) current);  
			         }  
				               
					 // new String(byte[]) decodes with the platform default charset, so the cached
					 // XML is read in that encoding.
					 myString = new String(baf.toByteArray()); 
				   }catch(Exception e){
			        // When the read fails while the watchdog is still sleeping, the watchdog is
			        // stopped; if it has already ended, the page closes.
			        if(eThread.isAlive()){
			        	eThread.stop();
			        }else{
			        	finish();
			        }}
				   // nettag is set only after myString is assigned, so the watchdog sees 1 once
				   // text is in place.
				   nettag = 1;
				   Message msg_listData = new Message();
				   msg_listData.what = MESSAGETYPE_01;
				   handler.sendMessage(msg_listData);
        	   
        	   }
		    }
	   };
	   Thread t20110906 = new Thread(tr20110906);
       
	   // Rebuilds the path cacheXmlFile would use for this URL (storage directory, MD5.getMD5 of
	   // the URL bytes, .xml) to check for a cached copy before touching the network.
	   File fmovie = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+MD5.getMD5(("http://3g.moviesite.example/movieitem.asp?i="+ID).getBytes())+".xml");
	   String pathfmovie = fmovie.getAbsolutePath();
	   File moviefile = new File(pathfmovie);
       // Three cases: a cached copy exists, so it loads even offline; no cache but a usable
       // network, so it loads after downloading; neither, so the offline dialog shows at once and
       // no watchdog starts.
       if(moviefile.exists()){
   		   t20110906.start();
       }else{
	       if(NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))){
	   		   t20110906.start();
		   }else{
			   Thread_sorry02();
		   } 
	   }
    } 
	   
    /**
     * Returns a file URI for the cached copy of path, downloading it only when the file is absent;
     * an existing file is returned as is, however old. A download needs HTTP 200 and, when the
     * server sends Content-Length, a matching byte count; otherwise it throws and the partial file
     * is deleted. The connect timeout is 20 seconds.
     */
    public static Uri cacheXmlFile(String path,File saveDir) throws Exception {  
        File file = new File(saveDir, MD5.getMD5(path.getBytes())+".xml");  
        if (!file.exists()) {  
            FileOutputStream outStream = new FileOutputStream(file);  
            HttpURLConnection conn = (HttpURLConnection) new URL(path)  
                    .openConnection();  
            try {
            conn.setConnectTimeout(20000);  
            conn.setRequestMethod("GET");  
            if (conn.getResponseCode() == 200) {  
                InputStream inStream = conn.getInputStream();  
                byte[] buffer = new byte[1024 * 10];  
                int len = 0;  
                while ((len = inStream.read(buffer)) != -1) {  
                    outStream.write(buffer, 0, len);  
                }  
                // Example: a Content-Length of 20480 with only 10240 bytes written makes the
                // lengths differ, so the download fails; -1 means the length is unknown and the
                // check is skipped.
                if (conn.getContentLength() != -1 && file.length() != conn.getContentLength()) throw new Exception("文件下载失败！"); //传输中断
            } else {  
                throw new Exception("文件下载失败！");  
            }  
            } catch (Exception e) {
                file.delete(); //失败或中断的下载不留作缓存
                throw e;
            } finally {
                // Runs on both success and failure, so the stream is closed and the connection
                // released before the URI returns or the exception propagates.
                outStream.close();
                conn.disconnect();
            }
        }  
        return Uri.fromFile(file);  
    } 
    
    /**
     * Applies a downloaded image on the main thread: arg1 carries the target view id and obj the
     * Drawable, which may be null when loading failed.
     */
    final Handler handler2 = new Handler() { 
		public void handleMessage(Message message) { 
			((ImageView) findViewById(message.arg1)).setImageDrawable((Drawable) message.obj); 
		} 
	}; 
	private AsyncImageLoader3 asyncImageLoader3 =new AsyncImageLoader3(); 
	
	int hasFile = 0;
	int isUrldate = 0;
	int isautoGeturldate = 0;
	MyHandler myExampleHandler = new MyHandler();
    /**
     * Downloads url straight into a Drawable on a new thread, without caching, and hands it to
     * handler2; an IOException leaves the drawable null.
     */
    private void loadImage2(final String url, final int id) { 
		new Thread() { 
			public void run() { 
				Drawable drawable = null; 
				try { 
					drawable = 
					Drawable.createFromStream( 
							new URL(url).openStream(), "image.png"); 
				} catch (IOException e) { } 
				Message message = handler2.obtainMessage(); 
				message.arg1 = id; 
				message.obj = drawable; 
				handler2.sendMessage(message); 
			} 
		}.start(); 
	} 
    
    /**
     * Cached variant: cacheFile stores the image under the app's storage directory, MediaStore
     * decodes it, and handler2 sets it on the view id. A failure is logged and a BitmapDrawable
     * wrapping a null bitmap is posted.
     */
    private void loadImage5(final String url, final int id) { 
		new Thread() { 
			public void run() { 
				Bitmap bitmap = null; 
				try { 
					Uri imageUri = cacheFile(url,new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/")); 
					bitmap = 
					MediaStore.Images.Media.getBitmap(getContentResolver(), 
					imageUri); 
				} catch (Exception e1) { 
					e1.printStackTrace(); 
				} 
				Message message = handler2.obtainMessage(); 
				message.arg1 = id; 
				message.obj = new BitmapDrawable(getResources(), bitmap); 
				handler2.sendMessage(message); 
			} 
		}.start(); 
	}	
    /**
     * Same download-and-cache rule as cacheXmlFile, but the file ends in .insunpng. Because it is
     * static synchronized it locks the class, so the image threads, createCommentDialog and list
     * rows run it one at a time.
     */
    public static synchronized Uri cacheFile(String path,File saveDir) throws Exception {  
        File file = new File(saveDir, MD5.getMD5(path.getBytes())+".insunpng");  
        if (!file.exists()) {  
            FileOutputStream outStream = new FileOutputStream(file);  
            HttpURLConnection conn = (HttpURLConnection) new URL(path)  
                    .openConnection();  
            try {
            conn.setConnectTimeout(20000);  
            conn.setRequestMethod("GET");  
            if (conn.getResponseCode() == 200) {  
                InputStream inStream = conn.getInputStream();  
                byte[] buffer = new byte[1024 * 10];  
                int len = 0;  
                while ((len = inStream.read(buffer)) != -1) {  
                    outStream.write(buffer, 0, len);  
                }  
                if (conn.getContentLength() != -1 && file.length() != conn.getContentLength()) throw new Exception("文件下载失败！"); //传输中断
            } else {  
                throw new Exception("文件下载失败！");  
            }  
            } catch (Exception e) {
                file.delete(); //失败或中断的下载不留作缓存
                throw e;
            } finally {
                outStream.close();
                conn.disconnect();
            }
        }  
        return Uri.fromFile(file);  
    }    
    
    /**
     * Created on the main thread, so every case here touches views safely; worker threads only
     * post message codes to it.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message message) {
    		switch (message.what) {
    			case MESSAGETYPE_01: {
    				/*先dismiss掉progressdialog*/
    				if(nettag == 1){
		    				progressDialog.dismiss();
    				}
    				String ms = myString;
    				// Each value is the text between <tag> and </tag>. The start index adds the
    				// tag length plus 2 for the angle brackets; for example, movie_rtime (11
    				// characters) starts 13 characters after its opening tag's position. A missing
    				// tag makes indexOf return -1 and substring throw.
    				for(int i=0;i<movieinf.length;i++){
    					// movie_haibao holds a URL, so it is loaded as an image into its view;
    					// every other entry is text with each run of four ideographic spaces
    					// shrunk to two.
    					if(movieitem[i]=="movie_haibao"){
		    					loadImage5(
		    							ms.substring(
		    									ms.indexOf("<"+movieitem[i]+">")+movieitem[i].length()+2, 
		    									ms.indexOf("</"+movieitem[i]+">")
			    								),
		     							movieinf[i]); 
    					}else{
	    					((TextView)findViewById(movieinf[i])).setText(
		    							ms.substring(
	    									ms.indexOf("<"+movieitem[i]+">")+movieitem[i].length()+2, 
	    									ms.indexOf("</"+movieitem[i]+">")
	    								).
	    							replace("　　　　", "　　")
	    						);
    					}
		   			}
    				
    				((TextView)findViewById(R.id.gotoyingxunlist)).setText("查看影讯 ("+
		    							String.valueOf(
		    									ms.substring(
		    										ms.indexOf("<"+movieitem[4]+">")+movieitem[4].length()+2, 
		    												ms.indexOf("</"+movieitem[4]+">")
		    												).
		    											replace("　　　　", "　　")
		    									)+")"
	    						);
    				
    				// Before this, the gotoyingxunlist caption reuses the movie_rtime value (index
    				// 4). Here a movie_pubdate value (index 7) equal to the fixed placeholder
    				// string is replaced by a notice text.
    				if(ms.substring(
    						ms.indexOf("<"+movieitem[7]+">")+movieitem[7].length()+2, 
    						ms.indexOf("</"+movieitem[7]+">")
    					   )
    					    .replace("　　　　", "　　")
    					.equals("1900年1月1日")
    				  ){ ((TextView)findViewById(movieinf[7])).setText("待定或限于北美上映"); }
	               
    				
	                // Image URLs inside <movie_piclist> (15 characters long) are joined by
	                // insunandroidinsunandroid; each piece has any leftover insunandroid removed
	                // before download.
	                String pro_imgs[] = ms.substring(
			    							ms.indexOf("<movie_piclist>")+15, 
			    							ms.indexOf("</movie_piclist>")
			    						).split("insunandroidinsunandroid");

	                // Six image slots exist; the number loaded is the smaller of the URL count and
	                // six.
	                int imgarr = pro_imgs.length;
	                int view_imgs[] = new int[6];
	                view_imgs[0] = R.id.pro_moviepic01;
	                view_imgs[1] = R.id.pro_moviepic02;
	                view_imgs[2] = R.id.pro_moviepic03;
	                view_imgs[3] = R.id.pro_moviepic04;
	                view_imgs[4] = R.id.pro_moviepic05;
	                view_imgs[5] = R.id.pro_moviepic06;
	                int mymin;
	                if (imgarr<view_imgs.length) { 
		                mymin = imgarr; 
	                }else { 
	                	mymin = view_imgs.length; 
	                }
	                // One entry is treated as none. This also covers an empty tag, since splitting
	                // an empty string yields one empty element.
	                if(mymin == 1){ mymin = 0; }
	                
	                // Example: with 8 URLs, slots 1 to 6 are filled, and slots 5 and 6 show the
	                // first and second URLs again because those entries are overwritten just
	                // before use. With 3 URLs, only slots 1 to 3 are filled.
	                for (int j=0;j<mymin;j++) {  
	                	if(j==4){pro_imgs[4]=pro_imgs[0];}
	                	if(j==5){pro_imgs[5]=pro_imgs[1];}
			            loadImage5(pro_imgs[j].replace("insunandroid", ""),view_imgs[j]); 
			            ((ImageView) findViewById( view_imgs[j])).setOnTouchListener(new TouchListenerJuZhao());
	                } 

   				
	                // urltitle stays URL-encoded: gotojuzhao, gotohaibao and gotoyugaopian decode
	                // it for titles and pass it raw inside request URLs. 16 is the length of
	                // <movie_urltitle>.
	                urltitle =  ms.substring(
		    							ms.indexOf("<movie_urltitle>")+16, 
		    							ms.indexOf("</movie_urltitle>")
		    					);
	                
	                // full_juqing keeps the whole text for juqingzhankai; the view first shows
	                // only its first line plus the fold hint, and &#8226; entities become bullet
	                // characters.
	                full_juqing = ms.substring(
		    							ms.indexOf("<"+movieitem[10]+">")+movieitem[10].length()+2, 
		    							ms.indexOf("</"+movieitem[10]+">")
		    					);
	                full_juqing = full_juqing.replace("&#8226;", "●");
	                full_juqing = full_juqing.replace("　　　　", "　　");
	                ((TextView)findViewById(movieinf[10])).setText(
	                		full_juqing.split("\n")[0].toString()+"（折叠 / 展开）"
	                		);
	                
	                // Same first-line preview for movie_huaxu and, below, movie_yijuhua; their
	                // full text stays in full_huaxu and full_yijuhua.
	                full_huaxu = ms.substring(
		    					ms.indexOf("<"+movieitem[11]+">")+movieitem[11].length()+2, 
		    					ms.indexOf("</"+movieitem[11]+">")
		    			);
	                ((TextView)findViewById(movieinf[11])).setText(
	                		full_huaxu.split("\n")[0].toString()+"（折叠 / 展开）"
		    				);
	                
	                full_yijuhua = ms.substring(
		    					ms.indexOf("<"+movieitem[12]+">")+movieitem[12].length()+2, 
		    					ms.indexOf("</"+movieitem[12]+">")
		    			);	
	                ((TextView)findViewById(movieinf[12])).setText(
	                		full_yijuhua.split("\n")[0].toString()+"（折叠 / 展开）"
		    				);
	                
	                full_taici = ms.substring(
		    					ms.indexOf("<"+movieitem[13]+">")+movieitem[13].length()+2, 
		    					ms.indexOf("</"+movieitem[13]+">")
		    			);
	                // full_taici with no line break hides its view and makes it unclickable.
	                if(full_taici.indexOf("\n")==-1){
	                	((TextView)findViewById(movieinf[13])).setVisibility(View.INVISIBLE);
	                	((TextView)findViewById(movieinf[13])).setClickable(false);
	                }else{
	                	// With limit 4, five lines split into [l1, l2, l3, rest]; two lines give
	                	// two pieces, and the third is then left out.
	                	String[] taici = full_taici.split("\n", 4); //至多前三行
	                	((TextView)findViewById(movieinf[13])).setText(
		                		taici[0]+"\n"+taici[1]+(taici.length>2 ? "\n"+taici[2] : "")+"（折叠 / 展开）"
			    				);
	                }
	                
					// Builds the footer used when there are more than MaxShowCom comments: a
					// centered button that opens MovieComment with the whole XML in CommentString.
					// It must exist before listAdapter is created, because the constructor may add
					// it to lv.
					LinearLayout layout = new LinearLayout(ctx);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setPadding(8, 10, 0, 0);

					ProgressBar progressBar = new ProgressBar(ctx);
					progressBar.setPadding(0, 0, 15, 0);
					progressBar.setIndeterminateDrawable(ctx.getResources().getDrawable(
							R.drawable.progressbara));

					ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					Button textView = new Button(ctx);
					textView.setText("更多网友评论");
					textView.setTextSize(14);
					textView.setHeight(56);
					textView.setPadding(10, 0, 10, 0);
					textView.setClickable(true);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setBackgroundResource(R.drawable.d_button);
					textView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
							Intent CommentIntent = new Intent();
							CommentIntent.setClass(MovieItem.this, MovieComment.class);
							CommentIntent.putExtra("CommentString", myString);
							ctx.startActivity(CommentIntent);
							}
					});
					
					ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
					layout.addView(textView, FFlayoutParams);
					
					layout.setGravity(Gravity.CENTER);
					loadingLayout = new LinearLayout(ctx);
					loadingLayout.addView(layout, mLayoutParams);
					loadingLayout.setGravity(Gravity.CENTER);
					loadingLayout.setClickable(true);
					
		            /*网友评论列表*/
		            lv = (ListView)findViewById(R.id.ListView01);
		            // The adapter constructor runs before setAdapter, so the comments are parsed
		            // and any footer is added first.
		            lv.setAdapter(new listAdapter(MovieItem.this)); 
		            // Fixes the list height from at most MaxShowCom rows; it must follow
		            // setAdapter, because Utility returns early when there is no adapter.
		            Utility.setListViewHeightBasedOnChildren(lv);
		            
		            findViewById(R.id.horizontalScrollView1).setFocusable(true);
		            findViewById(R.id.horizontalScrollView1).setFocusableInTouchMode(true);
		            findViewById(R.id.horizontalScrollView1).requestFocus();
		            Button addCommentButton = (Button)findViewById(R.id.addCommentButton);
		            
			            // The add button and the movie_point01 text both lead to addComment.
			            addCommentButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
									addComment();
						}
						});
			            
			            ((TextView)findViewById(R.id.movie_point01)).setOnClickListener(new OnClickListener(){
			            	public void onClick(View v){
								addComment();
			            	}
			            });
			            
                        // Labels the favourite button by fetching the current user's saved ids and
                        // checking whether movie_id occurs as a substring of the reply. Any
                        // failure leaves the label as it was. The local myString shadows the
                        // field, so the page data is untouched.
                        try {  
                                InputStream is = new URL("http://3g.moviesite.example/movieinsuntid.asp?u="+MenuSel.getUserinf()[0]).openConnection().getInputStream();
                                
                                BufferedInputStream bis = new BufferedInputStream(is);  
                   
                                ByteArrayBuffer baf = new ByteArrayBuffer(6144);  
                                int current = 0;  
                                while ((current = bis.read()) != -1) {  
                                        baf.append((byte) current);  
                                }  
                       
                                String myString = new String(baf.toByteArray());
	                            if(myString.indexOf(movie_id)!=-1){
	                            	((Button)findViewById(R.id.button_jsc)).setText("取 消 收 藏"); 
	                            }else{
	                            	((Button)findViewById(R.id.button_jsc)).setText("加 入 收 藏"); 
	                            }
                                
                        } catch(Exception e){ } 
					break;
    			}
    			case MESSAGETYPE_02: {
					Thread_sorry();
					break;
				}
    			case MESSAGETYPE_03: {
    				// Closes the submit spinner. On success the activity starts itself again with
    				// the same movie_id and finishes, so the page loads afresh; otherwise a toast
    				// asks the user to log in and retry.
    				progressDialog.dismiss();
    				if(CheckUserComment()){
        				Toast.makeText(MovieItem.this, "评论成功，请稍后", Toast.LENGTH_SHORT).show();
                        Intent intent_menu = new Intent();
                        intent_menu.putExtra("movie_id", movie_id);
                        intent_menu.setClass(MovieItem.this, MovieItem.class);
                        intent_menu.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(intent_menu);
                        finish();
    				}else{
        				Toast.makeText(MovieItem.this, "评论失败，请登录后重试", Toast.LENGTH_SHORT).show();
    				}
					break;
    			}
		   }
	   }
	};
	/**
	 * Taken from the launching intent; used in request URLs and in the favourite and comment
	 * checks.
	 */
	public String movie_id;
	public String urltitle;

	/**
	 * Opens PicActivity with the decoded urltitle in 《》 and the fragment i=<id>; gotohaibao passes
	 * the same with &mu=1 appended.
	 */
	public void gotojuzhao(View view){
        Intent intent_juzhao = new Intent(); 
        intent_juzhao.putExtra("movie_title", "《"+java.net.URLDecoder.decode(urltitle)+"》");
        intent_juzhao.putExtra("movie_id", "i="+movie_id);
        intent_juzhao.setClass(this, PicActivity.class);
        startActivity(intent_juzhao);
	}
	
	public void gotohaibao(View view){
        Intent intent_juzhao = new Intent(); 
        intent_juzhao.putExtra("movie_title", "《"+java.net.URLDecoder.decode(urltitle)+"》");
        intent_juzhao.putExtra("movie_id", "i="+movie_id+"&mu=1");
        intent_juzhao.setClass(this, PicActivity.class);
        startActivity(intent_juzhao);
	}
	
	/**
	 * The video list URL carries urltitle still encoded, while the caption uses the decoded form;
	 * FLAG_ACTIVITY_NEW_TASK starts VideoCenter in a new task.
	 */
	public void gotoyugaopian(View view){
        Intent intent_yugao = new Intent();
        intent_yugao.putExtra("urlpath", "http://3g.moviesite.example/insunvideoxml.asp?kt="+urltitle);
        intent_yugao.putExtra("titleforvideo", "《"+java.net.URLDecoder.decode(urltitle)+"》"+" 预告片："); 
        intent_yugao.setClass(this, VideoCenter.class);
        intent_yugao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_yugao);
	}   
    
    /**
     * Needs a usable network and a login. The button text becomes whatever MenuSel returns from
     * removing or adding the favourite, and a logged-out user is sent to UserLogin instead.
     */
    public void addfavourite(View view){
    	if((NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))){
    		if(MenuSel.isUserLogin()){
    			if(MenuSel.isFav(movie_id)){
    				((Button)findViewById(R.id.button_jsc)).setText(MenuSel.noFav(movie_id));
    			}else{
    				((Button)findViewById(R.id.button_jsc)).setText(MenuSel.addFav(movie_id));
    			}
    		}else{
                Intent intent_menu = new Intent();
                intent_menu.putExtra("regname","");
                intent_menu.setClass(MovieItem.this, UserLogin.class);
                this.startActivity(intent_menu);
    		}
    	}else{
    		Toast.makeText(MovieItem.this, "对不起，找不到可用网络。", Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Full texts captured by handler; the *zhankai methods switch views between these and the
     * collapsed previews.
     */
    public String full_juqing;
    public String full_huaxu;
    public String full_taici;
    public String full_yijuhua;
    
    /**
     * Compares the view's current CharSequence with the stored String by reference: when it is not
     * that object the full text is set, otherwise the first-line preview is restored.
     */
    public void juqingzhankai(View v){
        if(((TextView)findViewById(R.id.movie_juqing)).getText()!=full_juqing){
        	((TextView)v).setText(full_juqing);
		}else{
			((TextView)v).setText(
            		full_juqing.split("\n")[0].toString()+"（折叠 / 展开）"
    				);
		}
    }
    
    public void huaxuzhankai(View v){
        if(((TextView)findViewById(R.id.movie_huaxu)).getText()!=full_huaxu){
        	((TextView)v).setText(full_huaxu);
		}else{
			((TextView)v).setText(
            		full_huaxu.split("\n")[0].toString()+"（折叠 / 展开）"
    				);
		}
    }
    
    public void taicizhankai(View v){
        if(((TextView)findViewById(R.id.movie_taici)).getText()!=full_taici){
        	((TextView)v).setText(full_taici);
		}else{
			// Rebuilds the same two- or three-line preview that handler shows at first.
			String[] taici = full_taici.split("\n", 4);
			((TextView)findViewById(movieinf[13])).setText(
            		taici[0]+"\n"+taici[1]+(taici.length>2 ? "\n"+taici[2] : "")+"（折叠 / 展开）"
    				);
		}
    }
    
    public void pinglunzhankai(View v){
        if(((TextView)findViewById(R.id.movie_yijuhua)).getText()!=full_yijuhua){
        	((TextView)v).setText(full_yijuhua);
		}else{
			((TextView)v).setText(
            		full_yijuhua.split("\n")[0].toString()+"（折叠 / 展开）"
    				);
		}
    }
    
    /**
     * Opens InsunWebView on an article search URL whose keyword wraps the already encoded urltitle
     * between further percent-encoded characters.
     */
    public void genduoyingping(View v){
  	   Intent adintent = new Intent();
  	   adintent.setClass(this, InsunWebView.class);
  	   adintent.putExtra("url", "http://3g.moviesite.example/article_se.asp?kt=%E3%80%8A"+urltitle+"%E3%80%8B%EF%BC%9A");
  	   this.startActivity(adintent);
    }
    
    public void yingyuanyingxun(View v){
        Intent intent_menu = new Intent();
    	intent_menu.setClass(this, YingYuanList.class);
        this.startActivity(intent_menu);
    }
    
    public void goto3gzhandian(View v){
  	   Intent adintent = new Intent();
  	   adintent.setClass(this, InsunWebView.class);
  	   adintent.putExtra("url", "http://3g.moviesite.example");
  	   this.startActivity(adintent);
    }
    
    /**
     * Timeout dialog for MESSAGETYPE_02. Closing it finishes the page only while nettag is still
     * not 1, so data that arrived late keeps the page open.
     */
    public void Thread_sorry() {
		progressDialog.dismiss();
	    TextView txt = new TextView(this);
	    txt.setTextSize(18); 
	    txt.setPadding(20, 10, 20, 10); 
	    txt.setText("对不起！你的网络好像不给力哦，请您稍候重试。如有问题请咨询客服人员。\n客服QQ：100000000\n电话：13000000000");
		new AlertDialog.Builder(this)// 弹出错误对话框
		.setTitle("访问超时！")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setView(txt)
		.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(nettag!=1){finish();}
			}
		}).show();
    }
    
    /**
     * Offline dialog for a movie with no cached XML. Cancelling always finishes; the button
     * finishes only while nettag is not 1, which holds here because no loader was started.
     */
    public void Thread_sorry02() {
		progressDialog.dismiss();
	    TextView txt = new TextView(this);
	    txt.setTextSize(18); 
	    txt.setPadding(20, 10, 20, 10); 
	    txt.setText("找不到本地缓存，离线模式无法访问该影片数据，请开启Wifi或3G数据网络后重试。");
		new AlertDialog.Builder(this)// 弹出错误对话框
		.setTitle("访问失败！")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setView(txt)
		.setNegativeButton("返回",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(nettag!=1){finish();}
			}
		}).setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				finish();
			}
		}).show();
    }

	/**
	 * Builds the rating dialog from view_rating. The movie_haibao image comes through cacheFile,
	 * which skips the network when loadImage5 has already stored it; any failure just leaves the
	 * icon empty.
	 */
	private void createCommentDialog()
	{
		commentView = getLayoutInflater().inflate(R.layout.view_rating, null);
		RatingBar ratingBar = (RatingBar) commentView.findViewById(R.id.rt_RatingBar);	// 找到用于调节评分的 Rating 组件
		TextView ratingContent = (TextView) commentView.findViewById(R.id.tv_ratingContent);	// 找到 显示详细评论解释的 文本
		// Max 10 matches the 0 to 10 bands of CommentsOnRatingBarChangeListener; the initial
		// caption is its middle band.
		ratingBar.setMax(10);
		ratingContent.setText("一般,不妨一看");	// 赋值 显示详细评论解释的 文本
		// 监听 ratingBar 的变化，并修改 显示详细评论解释的 文本
		ratingBar.setOnRatingBarChangeListener(new CommentsOnRatingBarChangeListener());
		
		ImageView ratingIcon = (ImageView) commentView.findViewById(R.id.rating_icon);
		
		try { 
			Uri imageUrihaibao = cacheFile(
						myString.substring(
							myString.indexOf("<movie_haibao>")+14, 
							myString.indexOf("</movie_haibao>")
						),
						new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/")
					); 
			ratingIcon.setImageBitmap(
					MediaStore.Images.Media.getBitmap(getContentResolver(),imageUrihaibao)
				);
		} catch (Exception e1) { 
			e1.printStackTrace(); 
		}
		AlertDialog alertDialog = new AlertDialog.Builder(MovieItem.this)	// 调用 Builder
				.setView(commentView)	// 添加自定义的评分视图
				.setTitle("你觉得这部电影好看吗？")	// 设置 presentDialog 的标题
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText commentText = (EditText) commentView.findViewById(R.id.tv_RatingText);
						String commentText_str = commentText.getText().toString();
						CheckBox CheckAddFavorite = (CheckBox) commentView.findViewById(R.id.CheckAddFavorite);
						// The rating is truncated to an int, so 7.5 is sent as 7.
						int ratingValue = (int) ratingBar.getRating();
						// An empty comment is refused with a toast and nothing is posted; a rating
						// alone is never submitted.
						if (!commentText_str.equals("")) {
							progressDialog = ProgressDialog.show(MovieItem.this, "评分", "正在提交,请稍候……");
							String []userinf = MenuSel.getUserinf();
							// An unchecked box sends Cancel and a checked one sends add as the f
							// parameter.
							String favorite_str = "Cancel";
							if(CheckAddFavorite.isChecked()){
								Toast.makeText(MovieItem.this, "加入收藏", Toast.LENGTH_SHORT).show();
								favorite_str = "add";}
							UserComment_Post(movie_id,userinf[0],userinf[1],ratingValue,commentText_str,favorite_str);
						} else {
							Toast.makeText(MovieItem.this, "亲，你还没有填写短评哦。", Toast.LENGTH_SHORT).show();
						}
						// If the reflective field lookup throws, the exception is swallowed and
						// dismiss is skipped as well.
						try {	// 一些打开关闭 presentDialog 的例行程序
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				})	// 修改 presentDialog 的 positiveButton,点击事件为 确定
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {	// 一些打开关闭 presentDialog 的例行程序
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				})
				.create();
		alertDialog.setCancelable(true);
		alertDialog.show();// 显示出对话框
	}
	
	
	/**
	 * Sends the comment as GET query parameters on a worker thread: name, email and text are
	 * URL-encoded, while the favourite flag, movie id and integer rating go in as is. The reply is
	 * stored in user_comment.xml, read into myString and reported with MESSAGETYPE_03; a failure
	 * to fetch it finishes the activity.
	 */
	public void UserComment_Post(final String movieid,final String useremail,final String userrealname,final int ratingValue,final String commentText_str,final String favorite_str){

		   Runnable tr20110906Comment = new Runnable() {
			   public void run() {
			   File f = null;
			   try{
	        	 if(NetType.goodNetMini((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))){
	        		 MenuSel.reWriteXmlFile(
	        				 "http://3g.moviesite.example/addComments.asp?f="+favorite_str+"&i="+movieid+"&u="+java.net.URLEncoder.encode(userrealname)+"&e="+java.net.URLEncoder.encode(useremail)
	        				 +"&t="+java.net.URLEncoder.encode(commentText_str)+"&p="+ratingValue,
	        				 new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"),
	        				 "user_comment.xml"
	        				 ); 
	        	 }
	        	 // With the network up, MenuSel.reWriteXmlFile runs first; MenuSel.cacheXmlFile
	        	 // then yields the file that is read back. Both get the same URL, directory and
	        	 // file name.
	        	 Uri xmlUri = MenuSel.cacheXmlFile(
	        			 "http://3g.moviesite.example/addComments.asp?f="+favorite_str+"&i="+movieid+"&u="+java.net.URLEncoder.encode(userrealname)+"&e="+java.net.URLEncoder.encode(useremail)
	        			 +"&t="+java.net.URLEncoder.encode(commentText_str)+"&p="+ratingValue,
	        			 new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"),
	        			 "user_comment.xml"
	        			 );
	             f=new File(xmlUri.getPath());
			   }catch(Exception e){
			        finish();
			        return;
			   }
			   String pathf = f.getAbsolutePath();
			   
			   File myfile = new File(pathf);
			   if(myfile.exists()){
			       try{
			         InputStream is = new FileInputStream(myfile);  
			         BufferedInputStream bis = new BufferedInputStream(is);  
			         ByteArrayBuffer baf = new ByteArrayBuffer(50);  
			         int current = 0;  
			         while ((current = bis.read()) != -1) {  
			        	 baf.append((byte) current);  
			         }  
				               
					 // Replaces the page XML with the reply, which CheckUserComment then inspects;
					 // after a failed post myString no longer holds page data.
					 myString = new String(baf.toByteArray()); 
				   }catch(Exception e){
			        finish();
				   }
				   Message msg_listData = new Message();
				   msg_listData.what = MESSAGETYPE_03;
				   handler.sendMessage(msg_listData);
        	   
        	   }
		    }
	   };
	   Thread T20110906Comment = new Thread(tr20110906Comment);
	   T20110906Comment.start();
		
	}

	
	//自定义监听事件，CommentsOnRatingBarChangeListener
	class CommentsOnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener
	{
		/**
		 * Bands: below 5 poor, 5 to under 8 average, 8 to under 10 good, exactly 10 perfect; for
		 * example, 7.5 falls in the average band.
		 */
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			TextView ratingContent_TV = (TextView) commentView.findViewById(R.id.tv_ratingContent);
			if(rating < 5)
				ratingContent_TV.setText("很差,完全是在浪费时间");
			else if(rating < 8)
				ratingContent_TV.setText("一般,不妨一看");
			else if(rating < 10)
				ratingContent_TV.setText("很好,获得大多数人喜爱的佳作");
			else if(rating == 10)
				ratingContent_TV.setText("很完美,绝对不容错过");
		}

	}
	

	
	/**
	 * Pressed look on down, normal look on up or cancel. Returning false leaves the event
	 * unconsumed, so the button's own click still fires.
	 */
	class TouchListenerforshoucang implements View.OnTouchListener { 
		public boolean onTouch(View v, MotionEvent event) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN){ 
				v.setBackgroundResource(R.drawable.bg_button_shoucang_press);
				((TextView)v).setTextColor(Color.WHITE);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.bg_button_shoucang);
				((TextView)v).setTextColor(Color.parseColor("#333333"));
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.bg_button_shoucang);
				((TextView)v).setTextColor(Color.parseColor("#333333"));
			} 
			return false; 
		} 
	} 

	/**
	 * Same press feedback for button_ypg, with its own backgrounds.
	 */
	class TouchListenerforyugaopian implements View.OnTouchListener { 
		public boolean onTouch(View v, MotionEvent event) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN){ 
				v.setBackgroundResource(R.drawable.bg_button_yugaopian_press);
				((TextView)v).setTextColor(Color.WHITE);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.bg_button_yugaopian);
				((TextView)v).setTextColor(Color.parseColor("#333333"));
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.bg_button_yugaopian);
				((TextView)v).setTextColor(Color.parseColor("#333333"));
			} 
			return false; 
		} 
	} 
	
	/**
	 * Shared by button_gdyp, button_yyyx and button_3gzd: blue background while pressed, white
	 * again on up or cancel.
	 */
	class TouchListenerBottomButton implements View.OnTouchListener { 
		public boolean onTouch(View v, MotionEvent event) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN){ 
				v.setBackgroundResource(R.drawable.bg_button_add_lanse);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.bg_button_add_baise);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.bg_button_add_baise);
			} 
			return false; 
		} 
	} 
	
	/**
	 * Touch colors for the movie_haibao view; unlike the buttons, any other action such as a move
	 * also changes the color.
	 */
	class TouchListenerHaiBao implements View.OnTouchListener { 
		public boolean onTouch(View v, MotionEvent event) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN){ 
				v.setBackgroundResource(R.color.insunyellow);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.color.msngray);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.color.msngray);
			}else{
				v.setBackgroundResource(R.color.msnyellow);
			}
			return false; 
		} 
	} 
	
	/**
	 * Attached to each loaded pro_moviepic image; pressing one recolors the whole
	 * linearLayoutJuZhao container rather than the image.
	 */
	class TouchListenerJuZhao implements View.OnTouchListener { 
		public boolean onTouch(View v, MotionEvent event) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN){ 
				findViewById(R.id.linearLayoutJuZhao).setBackgroundResource(R.color.insunyellow);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				findViewById(R.id.linearLayoutJuZhao).setBackgroundColor(Color.WHITE);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				findViewById(R.id.linearLayoutJuZhao).setBackgroundColor(Color.WHITE);
			}else{
				findViewById(R.id.linearLayoutJuZhao).setBackgroundResource(R.color.msnyellow);
			}
			return false; 
		} 
	} 
	
	@Override  
	//第一次点击MENU按钮时才会创建；
    public boolean onCreateOptionsMenu(Menu menu) {  
			
			// The login item label depends only on whether user_login_ok.tmp exists in the storage
			// directory; item ids 1 to 6 must match onOptionsItemSelected.
			File userinf = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+"user_login_ok.tmp");
		    String pathuserinf = userinf.getAbsolutePath();
		    
		    File userinffile = new File(pathuserinf);
		    if(!userinffile.exists()){
				menu.add(Menu.NONE, 6, 0, "帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);
		    }else{
				menu.add(Menu.NONE, 6, 0, "帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
		    }
	        menu.add(Menu.NONE, 3, 1, getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
	        menu.add(Menu.NONE, 5, 2, "清除缓存").setIcon(android.R.drawable.ic_menu_delete);
			menu.add(Menu.NONE, 4, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);
			menu.add(Menu.NONE, 2, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);
	        menu.add(Menu.NONE, 1, 5, "更多").setIcon(android.R.drawable.ic_menu_more);
	        return super.onCreateOptionsMenu(menu);  
    }  

    @Override  
    //选中MENU菜单中某个选项时候触发该方法；
    public boolean onOptionsItemSelected(MenuItem item) {         
           // Id 6 reports the item as handled at once; the other ids run their MenuSel action and
           // still fall through to the superclass.
           if(item.getItemId() == 1){
     	   
    	   MenuSel.ItemSelected_More(this);
           
           }else if(item.getItemId() == 2){
        	   
        	   MenuSel.ItemSelected_aboutus(this);    	   
           
           }else if(item.getItemId() == 3){
        	   
        	   this.onSearchRequested();
        	   
           }else if(item.getItemId() == 4){
        	   
        	   MenuSel.ItemSelected_feedBack(this);
        	   
           }else if(item.getItemId() == 5){
        	   
        	   MenuSel.ItemSelected_DeleteMoviePic(this);
        	   
           }else if(item.getItemId() == 6){
        	   
        	   MenuSel.ItemSelected_UserLogin(this);
        	   return true;
        	   
           }

           return super.onOptionsItemSelected(item);  
    }  
    
    /**
     * Passes movie_id and the displayed title with its 《》 marks stripped, so handler must already
     * have filled the title view.
     */
    public void gotoyingxunlist(View v){
	      	Intent intent_rukou = new Intent();
	      	intent_rukou.putExtra("movieid", movie_id);
	      	String movietitlestr = ((TextView)findViewById(movieinf[0])).getText().toString();
	      	intent_rukou.putExtra("movietitle", movietitlestr.replace("《", "").replace("》", ""));
	      	intent_rukou.setClass(this, YingXunListActivity.class);
	      	this.startActivity(intent_rukou);
    }
    
	/**
	 * Sets a ListView's height by hand from its first MaxShowCom rows.
	 */
	public static class Utility {   
		public static void setListViewHeightBasedOnChildren(ListView listView) {  
			// 获取ListView对应的Adapter  
			ListAdapter listAdapter = listView.getAdapter();   
			if (listAdapter == null) {  
				// pre-condition  
				return;  
			}  
			   
			int totalHeight = 0;
			int itemNum;
			if(listAdapter.getCount()>MaxShowCom){
				itemNum = MaxShowCom;
			}else{
				itemNum = listAdapter.getCount();
			}
			
			for (int i = 0, len = itemNum; i < len; i++) {   
			    // listAdapter.getCount()返回数据项的数目  
				View listItem = listAdapter.getView(i, null, listView);  
			    // 计算子项View 的宽高  
				listItem.measure(0, 0);    
			    // 统计所有子项的总高度  
				totalHeight += listItem.getMeasuredHeight(); 
			  
			}   
			ViewGroup.LayoutParams params = listView.getLayoutParams();  
			// Rows are measured with measure(0, 0), which means UNSPECIFIED width and height. The
			// height adds 34 pixels per row and the dividers between rows; for example, 5 rows of
			// 60 with a 1-pixel divider give 170 + 300 + 4 = 474.
			params.height = itemNum * 34 + totalHeight + (listView.getDividerHeight() * (itemNum - 1));  

			listView.setLayoutParams(params);  
		}
	}   
	
	/**
	 * Builds every comment row once in the constructor from myString, so the list never changes
	 * afterwards.
	 */
	public class listAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<HashMap<String, Object>>list = new ArrayList<HashMap<String, Object>>();
			public listAdapter(Context contex) {
					super();
					inflater = LayoutInflater.from(contex);
					// 12 is the length of <commentnum>; a non-number throws NumberFormatException,
					// and a negative count is treated as zero.
					int comnum = Integer.parseInt(
							myString.substring(
								myString.indexOf("<commentnum>")+12, 
								myString.indexOf("</commentnum>")
							)
						);
					if(comnum<0){
						comnum = 0;
					}
					if(comnum==0){
						((TextView)findViewById(R.id.addcommenttxt)).setText("亲,快来添加第一条短评吧！");
					}else{
						((TextView)findViewById(R.id.addcommenttxt)).setText("");
						((TextView)findViewById(R.id.mytxt_wypl)).setText("网友评论 (共"+comnum+"条)");
						// With more than MaxShowCom comments, only the first five are parsed and
						// the footer built in handler is added to lv.
						if(comnum>MaxShowCom){
							comnum = MaxShowCom;
							lv.addFooterView(loadingLayout);
						}
					}
					
					String [][]commentitem = new String[comnum][];
					for (int i=1;i<=comnum;i++) {  
						// 16 is the length of <user_comment_N> for a one-digit N, which holds
						// because comnum is at most 5 here; fields are separated by @insun@.
						commentitem[i-1] = myString.substring(
							myString.indexOf("<user_comment_"+i+">")+16, 
							myString.indexOf("</user_comment_"+i+">")
						).split("@insun@");
					} 
					
					String []userinf = MenuSel.getUserinf();
					for (int j=1;j<=comnum;j++) {   
						// Rows with fewer than five fields are skipped, so getCount can be below
						// comnum. Field order: 0 author, 1 score, 2 shown in parentheses after the
						// author, 3 icon URL, 4 comment text.
						if(commentitem[j-1].length < 5){
							continue;
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Keys include leading and trailing spaces; getView must use exactly the
						// same strings.
						map.put(" icon ", commentitem[j-1][3]);
						map.put(" ratingScore ","评分："+commentitem[j-1][1]);
						map.put(" commentAuthor ",commentitem[j-1][0]+"("+commentitem[j-1][2]+")");
						map.put(" comment ",commentitem[j-1][4]);
						// When the author equals the user's first info entry, the same value sent
						// as e when commenting, that user's score replaces the movie_point01 text.
						if(commentitem[j-1][0].equals(userinf[0])){
							((TextView)findViewById(R.id.movie_point01)).setText(commentitem[j-1][1]);
						}
						list.add(map);
					}
			}
			@Override
			public int getCount() {
				return list.size();
			}
			@Override
			public Object getItem(int position){
				return list.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			/**
			 * Reuses convertView through its viewHolder tag to avoid repeated lookups. The icon
			 * goes through cacheFile here, so an uncached icon is downloaded during getView. A
			 * failure is logged and sets a null bitmap, which clears any image left in a reused
			 * row.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				viewHolder myHolder;
				if (convertView == null) {
					myHolder = new viewHolder();
					convertView = inflater.inflate(R.layout.item_movie_comment, null);
					myHolder.tv_ratingScore = (TextView) convertView .findViewById(R.id.tv_ratingScore);
					myHolder.tv_commentAuthor = (TextView) convertView .findViewById(R.id.tv_commentAuthor);
					myHolder.tv_comment = (TextView) convertView .findViewById(R.id.tv_comment);
					myHolder.tv_icon = (ImageView) convertView .findViewById(R.id.tv_icon);
					convertView.setTag(myHolder);
				} else {
					myHolder = (viewHolder) convertView.getTag();
				}
				myHolder.tv_ratingScore.setText(list.get(position).get(" ratingScore ").toString());
				myHolder.tv_commentAuthor.setText(list.get(position).get(" commentAuthor ").toString());
				myHolder.tv_comment.setText(list.get(position).get(" comment ").toString());
				Bitmap bitmap = null; 
				try { 
					Uri imageUri = cacheFile(list.get(position).get(" icon ").toString(),new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/")); 
				bitmap = 
				MediaStore.Images.Media.getBitmap(getContentResolver(), 
						imageUri); 
				} catch (Exception e) { 
					e.printStackTrace(); 
				} 
				myHolder.tv_icon.setImageBitmap(bitmap);
				return convertView;
			}
		
	}
	
	

/**
 * Child views of one comment row, stored as the row's tag.
 */
static class viewHolder {
	TextView tv_ratingScore;
	TextView tv_commentAuthor;
	TextView tv_comment;
	ImageView tv_icon;
}

}
