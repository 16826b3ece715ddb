/*
 * Downloads a poster listing page, pulls up to 40 image URLs and titles out of its tagged text,
 * and fills 40 ImageViews with those images. onCreate shows a progress dialog and starts
 * getPoster. getPoster's background thread stores the response in myString and signals handler02
 * on the UI thread. handler02 parses the tags into pro_imgs and pro_titles, queues each image on a
 * five-thread pool through loadImage3, and dismisses the dialog. cacheFile keeps each image on
 * external storage under a hash of its URL, so later loads skip the network, and tapping an image
 * opens PicActivity for that title.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;

public class PosterCenter extends Activity{
	//显示进度
	private ProgressDialog progressDialog = null;
	//接受或汇收到的所有信息
    String myString="";
    //消息地址
    final Handler  handler=new Handler(); 
    //消息类型
    private static final int MESSAGETYPE_01      = 1;
    //线程池
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
   //接受数据
    String [] picitem={"pic_url1","pic_url2","pic_url3","pic_url4","pic_url5","pic_url6","pic_url7","pic_url8","pic_url9","pic_url10","pic_url11","pic_url12","pic_url13","pic_url14","pic_url15","pic_url16","pic_url17","pic_url18","pic_url19","pic_url20","pic_url21","pic_url22","pic_url23","pic_url24","pic_url25","pic_url26","pic_url27","pic_url28","pic_url29","pic_url30","pic_url31","pic_url32","pic_url33","pic_url34","pic_url35","pic_url36","pic_url37","pic_url38","pic_url39","pic_url40"};
    /**
     * Index i of picitem and pictitle names the URL tag and title tag of the ith image; both hold
     * 40 entries to match view_pics.
     */
    String [] pictitle={"pic_title1","pic_title2","pic_title3","pic_title4","pic_title5","pic_title6","pic_title7","pic_title8","pic_title9","pic_title10","pic_title11","pic_title12","pic_title13","pic_title14","pic_title15","pic_title16","pic_title17","pic_title18","pic_title19","pic_title20","pic_title21","pic_title22","pic_title23","pic_title24","pic_title25","pic_title26","pic_title27","pic_title28","pic_title29","pic_title30","pic_title31","pic_title32","pic_title33","pic_title34","pic_title35","pic_title36","pic_title37","pic_title38","pic_title39","pic_title40"};
    //图片ID
    int[] view_pics={R.id.pic_01,R.id.pic_02,R.id.pic_03,R.id.pic_04,R.id.pic_05,R.id.pic_06,R.id.pic_07,R.id.pic_08,R.id.pic_09,R.id.pic_10,R.id.pic_11,R.id.pic_12,R.id.pic_13,R.id.pic_14,R.id.pic_15,
    		R.id.pic_16,R.id.pic_17,R.id.pic_18,R.id.pic_19,R.id.pic_20,R.id.pic_21,R.id.pic_22,R.id.pic_23,R.id.pic_24,R.id.pic_25,R.id.pic_26,R.id.pic_27,R.id.pic_28,R.id.pic_29,R.id.pic_30,R.id.pic_31,R.id.pic_32,R.id.pic_33,R.id.pic_34,R.id.pic_35,R.id.pic_36,R.id.pic_37,R.id.pic_38,R.id.pic_39,R.id.pic_40};
    //初始化数据
    String [] pro_imgs={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Until handler02 runs, and for any tag missing from the page, entries stay empty strings,
	 * which the click listener still passes on.
	 */
	String [] pro_titles={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Listeners are attached right after the download starts, so an image can be tapped before its
	 * title is parsed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载布局文件，适合手机夸格
		setContentView(R.layout.postercenter);	
		//下载动画
	    progressDialog = ProgressDialog.show(PosterCenter.this,"图片下载", "正在下载,请稍候！");
	    // Cancelable, so back dismisses the dialog without stopping the download or the queued
	    // image loads.
	    progressDialog.setCancelable(true);	
	    //获取海报数据，并显示
	    getPoster();
	    //所有图片增加点击事件。
	    for(int o=0;o<40;o++){
	    	final ImageView imgView=(ImageView)findViewById(view_pics[o]);
            // 添加ImageView监听器.
            imgView.setOnClickListener(new MenuButtonListener()); 
	    }
	}
	 //读取网站数据
    public void getPoster(){ 
    	    // The thread's only link back is myString plus the message to handler02, so myString
    	    // must be set before sendMessage.
    	    new Thread(){   
    	      public void run(){ 
    	      try{  
		      URL myURL = new URL("http://3g.movieportal.example/postercenter.asp");
		      URLConnection ucon =myURL.openConnection();
		      InputStream is =ucon.getInputStream();
		      BufferedInputStream bis = new BufferedInputStream(is);
		      // 6 KB is only the starting capacity; append grows the buffer, so larger pages are
		      // read whole.
		      ByteArrayBuffer baf = new ByteArrayBuffer(6*1024);
		      int current = 0;
		      while((current=bis.read())!= -1){
		          baf.append((byte)current);
		      }
		      bis.close();
		      // Decodes with the platform default charset.
		      myString=new String( baf.toByteArray() );
		     }catch(Exception e)
		     {
		    	 // handler02 is still signalled below, so the dialog is dismissed; a null message
		    	 // is turned into empty values by tagValue.
		    	 myString=e.getMessage();
		     }
		     //通知主线程解析并显示
		     Message msg_listData = new Message();  
		     msg_listData.what= MESSAGETYPE_01;  
		     handler02.sendMessage(msg_listData);  }
    	  }.start();
    } 
    //显示信息
    private Handler handler02 = new Handler() {    
    	        @Override    
    	        public void handleMessage(Message msg) {    
    	            switch (msg.what) {    
    	            case  MESSAGETYPE_01:  
    	            	// Copied to a local so the whole parse works on one string.
    	            	String ms=myString;
    	            	//解析图片地址和标题
            			for(int c=0;c<picitem.length;c++){
            				pro_imgs[c]=tagValue(ms,picitem[c]);
            				pro_titles[c]=tagValue(ms,pictitle[c]);
            			}
            			((TextView)findViewById(R.id.toppictitle)).setText("《"+pro_titles[0]+"》精彩剧照");
            			// Both arrays hold 40 entries, so mymin becomes 40 and the length-1 branch
            			// below does not apply.
            			int mymin=0;
            			if(pro_imgs.length<view_pics.length){
            				mymin=pro_imgs.length;
            			}else{
            				mymin=view_pics.length;
            			}
            			if(mymin==1){
            				mymin=0;
            			}
            			// Each call only queues work and returns at once; images appear later as
            			// their downloads finish, in any order.
            			for(int u=0;u<mymin;u++){
            				loadImage3(pro_imgs[u],view_pics[u]);
            			}
            			progressDialog.dismiss();
    	                break;  
    	            default: 

    	                break;  
    	            }    
    	        }    
    	    };    
    //取出标签之间的内容，标签不存在时返回空串
    static String tagValue(String ms, String tag) {
        // Returns the text between the first <tag> and the next </tag>; including the angle
        // brackets keeps pic_url1 from matching inside <pic_url10>.
        if (ms == null) {
            return "";
        }
        int start = ms.indexOf("<" + tag + ">");
        if (start < 0) {
            return "";
        }
        // Skips the opening tag, whose length is the tag plus 2 brackets: for ms
        // "<pic_url1>a.jpg</pic_url1>" and tag pic_url1, start goes from 0 to 10, end is 15, and
        // the result is a.jpg.
        start += tag.length() + 2;
        int end = ms.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return ms.substring(start, end);
    }
    //只要给出URL即可加载图片：在线程池里下载，再回到主线程显示
    private void loadImage3(final String url,final int r_img) {
        // On a pool thread, takes the file from the cache or the network, decodes it, then hands
        // the result to the UI thread; on any failure bitmap stays null and the ImageView is
        // cleared.
        executorService.submit(new Runnable(){ public void run(){
          Bitmap bitmap = null;
          try {
              // The directory must already exist; cacheFile does not create it, and
              // FileOutputStream throws without it.
              Uri uri = cacheFile(url,new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/"));
              bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
          } catch (Exception e) {
              e.printStackTrace();
          }
          final Bitmap shown = bitmap;
          handler.post(new Runnable(){ public void run(){
          ((ImageView)findViewById(r_img)).setImageBitmap(shown);
          }});
        }});
    }
    //加载图片，不是直接下载，有缓存处理
    public static Uri cacheFile(String url, File dir) throws Exception {  
        // The name is an MD5 of the URL bytes, so one URL maps to one file, and an existing file
        // is returned without any request.
        File file = new File(dir, MD5.getMD5(url.getBytes())+".png");
        if (!file.exists()) {
            // Opened before the connection, so the file exists even when the request fails; the
            // catch below removes it.
            FileOutputStream fos = new FileOutputStream(file);   
            try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();  
            conn.setConnectTimeout(20 * 1000);   
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {   
                InputStream is = conn.getInputStream();   
                byte[] b = new byte[10*1024];   
                int len = -1 ;
                while((len=is.read(b))!=-1){
                    fos.write(b, 0, len);   
                }  
                fos.close();
                is.close();
                // getContentLength is -1 when no length is sent, so the check then passes; a file
                // shorter than a declared length counts as a failed download.
                if (file.length() < conn.getContentLength()) throw new Exception("文件下载失败！");
            } else {  
                throw new Exception("文件下载失败！");   
            }  
            } catch (Exception e) { //下载失败时不留下空的或不完整的缓存文件
                // Closing an already closed stream has no effect; the partial file is deleted and
                // the error passed up to loadImage3.
                fos.close();
                file.delete();
                throw e;
            }
        }
        return Uri.fromFile(file);
    } 
  //图片显示圆角
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The source must be at least 240 pixels tall or createBitmap throws; a wider source is
		// centred to 240, e.g. width 400 gives temp 80, keeping columns 80 to 319.
		Bitmap bitmap2;
		if (bitmap.getWidth() < 240) {
			bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 240);
		} else {
			int temp=(bitmap.getWidth()-240)/2;
			bitmap2 = Bitmap.createBitmap(bitmap, temp, 0, 240, 240);
		}
		Bitmap output = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;    		
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rect was drawn, cutting the corners;
		// only the rect's alpha matters, not its grey colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap2, rect, rect, paint);
		return output;
	}
   //添加监听事件类 
    class MenuButtonListener implements View.OnClickListener { 
		
		/**
		 * Maps the tapped view back to its index; each view given this listener in onCreate is in
		 * view_pics, so a match is found.
		 */
		public void onClick(View v) {  // for循环，判断点击的是哪个按钮，然后提示出来 
			int id=-1;
			for (int i = 0; i<view_pics.length; i++) { 
				if (view_pics[i] ==v.getId()) { 
					id=i;
					break;
				} 
			} 	
			Intent intent_juzhao=new Intent();
			intent_juzhao.putExtra("movie_title", "《"+ pro_titles[id] +"》");
			intent_juzhao.putExtra("movie_id", "t="+URLEncoder.encode(pro_titles[id]));
			intent_juzhao.setClass(PosterCenter.this, mars.InsunAndroid.PicActivity.class); 
			PosterCenter.this.startActivity(intent_juzhao);
			Toast.makeText(PosterCenter.this,"《"+ pro_titles[id] +"》", Toast.LENGTH_LONG).show();
		} 
    } 
    
    //创建菜单项
	public boolean onCreateOptionsMenu(Menu menu) {  
		// Only the existence of this marker file decides whether item 6 reads as login or logout.
		File userinf= new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+"user_login_ok.tmp");
		String pathuserinf=userinf.getAbsolutePath();
		File userinffile=new File(pathuserinf);
		 if(!userinffile.exists()) {
			 menu.add(0,6, 0, "帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);
		 }else{
			 menu.add(0,6, 0, "帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
		 }
    /*add()方法的四个参数，依次是：
      1、组别，如果不分组的话就写Menu.NONE,
      2、Id，这个很重要，Android根据这个Id来确定不同的菜单
      3、顺序，那个菜单现在在前面由这个参数的大小决定
      4、文本，菜单的显示文本*/
	  menu.add(0,3, 1, getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
	  // Item ids 1 to 6 are what onOptionsItemSelected dispatches on, so both places must change
	  // together.
	  menu.add(0,5, 2,"清除缓存").setIcon(android.R.drawable.ic_menu_delete);
	  menu.add(0,4, 3,"反馈").setIcon(android.R.drawable.ic_menu_edit);
	  menu.add(0,2, 4,"关于").setIcon(android.R.drawable.ic_menu_info_details);
	  menu.add(0,1, 5,"退出").setIcon(android.R.drawable.ic_menu_set_as);
	  return super.onCreateOptionsMenu(menu);
	 }

    /**
     * Item 6 returns true directly; every other item falls through to the superclass call.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		        if(item.getItemId() == 1){
		        	//退出程序
		            MenuSel.exitDialog((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE),this); 
		        }else if(item.getItemId() == 2){
		        	//关于
		            MenuSel.ItemSelected_aboutus(this); 
		        }else if(item.getItemId() == 3){
		        	//搜索框
		        	onSearchRequested();
		            
		        }else if(item.getItemId() == 4){
		        	//反馈
		            MenuSel.ItemSelected_feedBack(this);
		        }else if(item.getItemId() == 5){
		        	//删除图片
		        	MenuSel.ItemSelected_DeleteMoviePic(this);
		        }else if(item.getItemId() == 6){
		        	//登录登出
		        	MenuSel.ItemSelected_UserLogin(this);
		        	return true;
		        }
		        return super.onOptionsItemSelected(item);
	}
}
