/*
 * Shows a movie's pictures one at a time and lets the user save one or make it the wallpaper.
 * onCreate gets a text listing the picture URLs, from a cached copy on external storage or
 * straight from the server, and splits it into myImageURL. loadImage5 downloads each picture once
 * into a cache folder, decodes it, turns it to suit the screen orientation and shows it. Invisible
 * tap zones move pici left or right, and the alphaOut runnable fades the arrow buttons while the
 * shared alphai counter changes. The favorite button and the menu run setWall, whose worker
 * threads report back through a Handler so the progress dialog is closed on the thread that
 * created it.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.XMLReader;

public class PicActivity extends Activity {
	private ProgressDialog progressDialog = null;
	private AsyncImageLoaderForPicActivity asyncImageLoader3 =new AsyncImageLoaderForPicActivity();
	private AsyncImageLoader3 asyncImageLoader4 =new AsyncImageLoader3();
	/**
	 * Picture URLs parsed in onCreate; pici indexes into it and stays within 0..length-1.
	 */
	private String[] myImageURL;
	XMLReader xr;
	InputStream is;
	
	
	ImageView leftbtn;
	ImageView rightbtn;
	ImageView imageView;
	ImageView favorite;
	
	Bitmap bitmap=null;
	/**
	 * Fade level shared by the touch code and the alphaOut runnable: 256 holds the buttons fully
	 * visible, 255 starts a fade-out.
	 */
	int alphai=255;
	/**
	 * Index of the picture shown now, starting at the first one.
	 */
	int pici=0;
	/**
	 * 1 when the movie id contains "mu" (portrait screen), 0 otherwise (landscape); rotate reads
	 * it to decide which pictures to turn.
	 */
	int mu=0;
	int hasFile=0;
	int isUrldate=0;
	int isautoGeturldate=0;
	/**
	 * Last cached or saved picture; written by loadImage5 and by setWall's worker threads, and
	 * read by the handler's toast.
	 */
	Uri imageUri;
	
	 
	/**
	 * The name is resolved against the external storage root, so callers pass paths such as
	 * "folder/sub".
	 */
	public boolean isFileExist(String fileName){
		String SDPATH =Environment.getExternalStorageDirectory()+"/";
		File file = new File(SDPATH +fileName); 
	       return file.exists();
	 } 
       
       /**
        * mkdir creates only the last level and its result is ignored, so a parent folder has to
        * exist first; onCreate creates the outer cache folder before pic_cache for this reason.
        */
       public File createSDDir(String dirName){ 
		String SDPATH=Environment.getExternalStorageDirectory()+"/";
    	   File dir = new File(SDPATH + dirName);      
    	     dir.mkdir();
    	     return dir;
     } 
   /**
    * True as soon as an active network is reported available; a connection that is still being set
    * up counts as good.
    */
   public boolean goodNetMini() {
		
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isAvailable()) {

			return false;
		} else {
			
			return true;

		}

	}
	
    /**
     * Downloads a URL once into saveDir under a name built from MD5.getMD5 of the URL bytes plus
     * ".xml"; when that file exists it is returned without any network access. The file is created
     * before the connection opens, and the only checks are a 200 status and a length not below the
     * declared content length (a length of -1, meaning unknown, always passes). Only the connect
     * timeout is set, at 20 seconds.
     */
    public static Uri cacheXmlFile(String path, File saveDir) throws Exception {  
        File file = new File(saveDir, MD5.getMD5(path.getBytes())+".xml");  
        if(!file.exists()){  
            FileOutputStream outStream = new FileOutputStream(file);  
            try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();  
            conn.setConnectTimeout(20000);  
            conn.setRequestMethod("GET");  
            if(conn.getResponseCode()!=200){  
                throw new Exception("文件下载失败！");  
            }  
            InputStream inStream = conn.getInputStream();  
            byte[] buffer = new byte[1024*10];  
            int len = -1;  
            while( (len = inStream.read(buffer)) != -1){  
                outStream.write(buffer, 0, len);  
            }  
            outStream.close();  
            inStream.close();  
            if(file.length() < conn.getContentLength()) throw new Exception("文件下载失败！");
            } catch (Exception e) {
                // A failed or broken-off download leaves no file, so a later call downloads again.
                outStream.close();
                file.delete();
                throw e;
            }
            return Uri.fromFile(file);
        }  
        return Uri.fromFile(file);
   }
   
	Thread mThread;
    
    Thread mFwrite;
static  Thread eThread;
  
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.picactivity);
    
    // Cache folders are created only when a network is available.
    if(goodNetMini()){
    	String SDCARD_STATE = Environment.getExternalStorageState(); 
    	    if (android.os.Environment.MEDIA_MOUNTED.endsWith(SDCARD_STATE)) {
    	    	if( !isFileExist("www.cinemavane.example") ){
    	       		createSDDir("www.cinemavane.example");
    	    		}
    	    	if(!isFileExist("www.cinemavane.example"+"/"+"pic_cache")){
    	    		createSDDir("www.cinemavane.example"+"/"+"pic_cache");
    	    	}
    	    	
    	    	// Separate folder where the "save original" choice in setWall writes pictures.
    	    	if(!isFileExist( "海报剧照")){createSDDir("海报剧照");}
    	    }else{
    	    	Toast.makeText(PicActivity.this, "创建缓存目录失败！请确认插入SD卡！", Toast.LENGTH_LONG).show();
    	    }
    	}
    
  
    Intent intent = this.getIntent();
	Bundle bunde = intent.getExtras();
	// The caller has to pass a "movie_id" extra; the same id is appended to the server URL as its
	// query string.
	String movie_id=bunde.getString("movie_id");

	   
		// Ids containing "mu" fix the screen to portrait and set mu to 1; every other id fixes it
		// to landscape.
		if(movie_id.indexOf("mu")!=-1){
			mu=1;
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}}else{
			
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}


    imageView = (ImageView)findViewById(R.id.longlongmoviepicbg);
    // Placeholder background; each real picture goes into a different view, longlongmoviepic.
    imageView.setImageResource(R.drawable.splash_pic);
    
    
	 ImageView left_mask = (ImageView)findViewById(R.id.left_mask);
	 ImageView right_mask = (ImageView)findViewById(R.id.right_mask);
	 
	 // The masks are fully transparent but still receive touches, so they work as invisible left
	 // and right tap zones.
	 left_mask.setAlpha(0);
	 right_mask.setAlpha(0);
	 
	 left_mask.setOnTouchListener(new TouchImageButton());
	 right_mask.setOnTouchListener(new TouchImageButton());
	 
    leftbtn = (ImageView)findViewById(R.id.leftbtn);
    rightbtn = (ImageView)findViewById(R.id.rightbtn);
    
    
    leftbtn.setImageResource(R.drawable.left_btn_down);
    rightbtn.setImageResource(R.drawable.right_btn_down);
    
    favorite= (ImageView)findViewById(R.id.favorite);
    favorite.setImageResource(R.drawable.favorite_r);
    favorite.setOnClickListener(new FavoriteListener());
    
    String ms="";InputStream is;
    
	File f=null;
	// On success f is the cached copy of the list, which is downloaded only on the first visit for
	// this movie id.
	try {
		Uri xmlUri = cacheXmlFile("http://3g.cinema.example/moviepic.asp?"+movie_id, new File(Environment.getExternalStorageDirectory()
		    + "/www.cinemavane.example/pic_cache/"));
		 f =new File(xmlUri.getPath()); 
		
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	
	// f stays null when the download failed; the empty path names no file, so the text is then
	// read from the server below.
	String pathf = f == null ? "" : f.getAbsolutePath();
    File myfile=new File(pathf);
    
    // The cached copy is read byte by byte and decoded with the platform's default charset.
    if(myfile.exists()){
    	hasFile=1;
    	try {
    		
			is = new FileInputStream(myfile);
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024*10);
	          int current = 0;
	          while((current = bis.read()) != -1){ baf.append((byte)current);

	          }

	         ms= new String(baf.toByteArray());

    		} catch (Exception e) {

	    	if(eThread.isAlive()){
	    		eThread.stop();
	    		

	    	}else{
	    		
	    		finish();
	  	}
    }
    		 }else{
    			
    		 // Without a cached copy the list is read straight from the server; on failure ms
    		 // holds the exception message instead.
    		 try {
             URL myFileUrl = new URL("http://3g.cinema.example/moviepic.asp?"+movie_id);
             is=myFileUrl.openConnection().getInputStream();

             BufferedInputStream bis = new BufferedInputStream(is);
             ByteArrayBuffer baf = new ByteArrayBuffer(1024*10);
               int current = 0;

               while((current = bis.read()) != -1){ baf.append((byte)current);

               }

         ms= new String(baf.toByteArray());

             
            } catch (Exception e) {
   	     ms=e.getMessage();}	 
    		 }
 			// With a network, the same URL and cache folder are passed to NetType.reWriteXmlFile;
 			// the text already read into ms is what this visit displays.
 			if (NetType.goodNetMini((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
    		 try {
				NetType.reWriteXmlFile("http://3g.cinema.example/moviepic.asp?"+movie_id, new File(Environment.getExternalStorageDirectory()
					    + "/www.cinemavane.example/pic_cache/"));
			} catch (Exception e) {
				e.printStackTrace();
			}
 			}
    		// Only the text between the <pic_url> tags is kept, "" when the text (an error message,
    		// or null) has none. For example, "<pic_url>abc</pic_url>" yields "abc".
    		ms= PosterCenter.tagValue(ms, "pic_url");
    		
    		// Pictures are separated by the marker written twice, and any single marker left in a
    		// piece is removed. For example, "a.jpginsunandroidinsunandroidb.jpginsunandroid"
    		// gives "a.jpg" and "b.jpg". An empty ms gives one empty entry, whose download then
    		// fails inside loadImage5.
    		String pro_imgs[]=ms.split("insunandroidinsunandroid");
    		
       		 for(int j=0;j<pro_imgs.length;j++ ){
    		  pro_imgs[j]=pro_imgs[j].replace("insunandroid","");
  
    		  }
       		 
       		myImageURL=pro_imgs;
    		myImageURL[0]=pro_imgs[0];

    
	if(movie_id.indexOf("mu")!=-1){
		// The first picture (pici is 0) is shown when the screen opens.
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}else{
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}
	

    
}



	   
	/**
	 * Any failure (download, decode) is only printed, and the bitmap field keeps its previous
	 * value, so the view shows the last picture again, or nothing if none has loaded yet.
	 */
	private void loadImage5(String url, final int resId) {
		
		try {
			imageUri = cacheFile(url, new File(Environment.getExternalStorageDirectory()
		            + "/www.cinemavane.example/pic_cache/"));
			bitmap =  MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			// 270 is the angle for portrait pictures on a landscape screen; rotate ignores it when
			// mu is 1.
			bitmap=rotate(bitmap,270,mu);
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		 ImageView imageView = (ImageView)findViewById(resId);
		 imageView.setImageBitmap(bitmap);
	}
	
    /**
     * Turns the bitmap only when its shape does not suit the screen. With mu 0 a portrait bitmap
     * is turned by degrees, so a 480x854 picture with 270 becomes 854x480. With mu 1 a landscape
     * bitmap is always turned by 90. Square bitmaps and bitmaps that already fit come back
     * unchanged. When a new bitmap is made the old one is recycled, so callers must use only the
     * returned bitmap; on OutOfMemoryError the input is returned as it is.
     */
    public static Bitmap rotate(Bitmap b, int degrees,int mu) {

    	if((b.getWidth()<b.getHeight())	&& (mu==0)){
    	        if (degrees != 0 && b != null) {
    	            Matrix m = new Matrix();
    	            m.setRotate(degrees, (float) b.getWidth() / 2,(float) b.getHeight() / 2);
    	            try {
    	                Bitmap b2 = Bitmap.createBitmap(b,0, 0, b.getWidth(), b.getHeight(), m, true);
    	                if (b != b2) {
    	                    b.recycle();
    	                    b = b2;
    	                }
    	            } catch (OutOfMemoryError ex) {
    	                // 内存不足时返回原始的bitmap对象
    	            }
    	        }
    	    }
    	
    	// The mu checks exclude each other, so a bitmap turned above is not turned a second time
    	// here.
    	if((b.getHeight()<b.getWidth())	&& (mu==1)){
    		
    		  int i=90;
    		    if (i != 0 && b != null) {
    		        Matrix m = new Matrix();
    		        m.setRotate(i, (float) b.getWidth() / 2,(float) b.getHeight() / 2);
    		        try {
    		            Bitmap b2 = Bitmap.createBitmap(b, 0, 0,b.getWidth(), b.getHeight(), m, true);
    		            if (b != b2) {
    		                b.recycle();
    		                b = b2;
    		            }
    		        } catch (OutOfMemoryError ex) {
    		            // 内存不足时返回原始的bitmap对象
    		        }
    		    }
    	}
    	    return b;
    	}
    

    
    /**
     * Same download-once logic as cacheXmlFile, but pictures are stored with the ".insunpng"
     * suffix in the same cache folder.
     */
    public static Uri cacheFile(String path, File saveDir) throws Exception {
        File file = new File(saveDir, MD5.getMD5(path.getBytes())+".insunpng");
        if(!file.exists()){  
            FileOutputStream outStream = new FileOutputStream(file);  
            try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();  
            conn.setConnectTimeout(20000);  
            conn.setRequestMethod("GET");  
            if(conn.getResponseCode()!=200){  
                throw new Exception("文件下载失败！");  
            }  
            InputStream inStream = conn.getInputStream();  
            byte[] buffer = new byte[1024*10];  
            int len = -1;  
            while( (len = inStream.read(buffer)) != -1){  
                outStream.write(buffer, 0, len);  
            }  
            outStream.close();  
            inStream.close();  
            if(file.length() < conn.getContentLength()) throw new Exception("文件下载失败！");
            } catch (Exception e) {
                // A failed or broken-off download leaves no file, so a later call downloads again.
                outStream.close();
                file.delete();
                throw e;
            }
            return Uri.fromFile(file);
        }  
        return Uri.fromFile(file);
    }
    
    
    /**
     * Names the saved file after the last "/"-separated part of the URL, so ".../b/poster.jpg" is
     * saved as "poster.jpg". Two URLs that end the same way share one file, and the first one
     * saved is kept.
     */
    public static Uri cachejpgFile(String path, File saveDir) throws Exception {
       	  File f =new File(saveDir, path.split("/")[path.split("/").length-1]); 
        	String pathf = f.getAbsolutePath();
        	 
        	File file = new File(pathf);
        
    	
    	if(!file.exists()){  
            FileOutputStream outStream = new FileOutputStream(file);  
            try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();  
            conn.setConnectTimeout(20000);  
            conn.setRequestMethod("GET");  
            if(conn.getResponseCode()!=200){  
                throw new Exception("文件下载失败！");  
            }  
            InputStream inStream = conn.getInputStream();  
            byte[] buffer = new byte[1024*10];  
            int len = -1;  
            while( (len = inStream.read(buffer)) != -1){  
                outStream.write(buffer, 0, len);  
            }  
            conn.disconnect();
            outStream.close();  
            inStream.close();  
            if(file.length() < conn.getContentLength()) throw new Exception("文件下载失败！");
            } catch (Exception e) {
                // A failed or broken-off download leaves no file behind.
                outStream.close();
                file.delete();
                throw e;
            }
            // A completed download is marked read-only; a file that already exists is returned
            // untouched.
            file.setReadOnly();
            return Uri.fromFile(file);
        }  
        return Uri.fromFile(file);
    }
    
    

/**
 * Message codes for the handler: 1 ends the wallpaper job, 2 ends the save-original job.
 */
private static final int MESSAGETYPE_01 = 1;
private static final int MESSAGETYPE_02 = 2;
MyHandler myExampleHandler = new MyHandler();



/**
 * Shows the pressed left arrow and sets alphai to 256, which holds the buttons fully visible until
 * a touch release or cancel sets 255. On the first picture nothing loads and a toast says so.
 */
private void goleft(){
	
	leftbtn.setImageResource(R.drawable.left_btn);
	favorite.setImageResource(R.drawable.favorite_r);
	  alphai=256;
	  alphaOut.start();

	if(pici>0){
	pici=pici-1;
	if(mu==1){
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}else{
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}
	}else{
		Toast.makeText(PicActivity.this, "已经是第一张", Toast.LENGTH_SHORT).show();
	}

}

/**
 * Mirror of goleft; it stops at the last index, myImageURL.length - 1.
 */
private void goright(){

	rightbtn.setImageResource(R.drawable.right_btn);
	favorite.setImageResource(R.drawable.favorite_r);
	  alphai=256;
	  alphaOut.start();
	  
	if(pici+1<myImageURL.length){
	pici=pici+1;
	if(mu==1){
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}else{
		loadImage5(myImageURL[pici], R.id.longlongmoviepic);
	}
	}else{
		Toast.makeText(PicActivity.this, "已经是最后一张", Toast.LENGTH_SHORT).show();
	}


}


/**
 * Fade step run by alphaOut. From 255 it lowers alphai by one per run while keeping everything
 * opaque, then cuts alphai by a sixth each run (250 to 209, then 175, then 146, and so on) and
 * applies it to the arrows only. Once alphai is 10 or less, the arrows and the favorite button are
 * hidden.
 */
Timer alphaOut = new Timer(150,new Runnable(){
    public void run(){	  
    	// Values above 255 are never lowered here, so 256 keeps the buttons shown.
    	if(alphai>255){  
    	      leftbtn.setAlpha(255);
    		  rightbtn.setAlpha(255);
    		  favorite.setAlpha(255);
    	  }else if(alphai>10){
    		if(alphai>250){ alphai--;
	    		leftbtn.setAlpha(255);
	    		rightbtn.setAlpha(255);
	    		favorite.setAlpha(255);
    		}else{
    		alphai=(alphai-((alphai-0)/6));    		

    		leftbtn.setAlpha(alphai);
    		rightbtn.setAlpha(alphai);
    		
    		  favorite.setAlpha(255);
    		}
    		
    	}else{
    		leftbtn.setAlpha(0);
    		rightbtn.setAlpha(0);
    		favorite.setAlpha(0);
    		
    	}
    }
});

/**
 * Pressing a mask steps the picture; releasing or cancelling resets an arrow image and starts the
 * fade from 255.
 */
class TouchImageButton implements View.OnTouchListener{
	  public boolean onTouch(View v, MotionEvent event) {
		  if(event.getAction()==MotionEvent.ACTION_DOWN){
		  if(v.getId()==R.id.left_mask){
			  goleft();
			  }
		  if(v.getId()==R.id.right_mask){
			  goright();
			  
			  }
		  }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
			  if(v.getId()==R.id.left_mask){
				  rightbtn.setImageResource(R.drawable.right_btn_down);
				  }
			  if(v.getId()==R.id.right_mask){
				  leftbtn.setImageResource(R.drawable.left_btn_down);
				  }
			  alphai=255;
			  alphaOut.start(); 
		  }else{
			  if(event.getAction()==MotionEvent.ACTION_UP){
				  if(v.getId()==R.id.left_mask){
					  rightbtn.setImageResource(R.drawable.right_btn_down);
					  }
				  if(v.getId()==R.id.right_mask){
					  leftbtn.setImageResource(R.drawable.left_btn_down);
					  }
				  alphai=255;
				  alphaOut.start();

			  }
		  }
		  // Returning false leaves the touch event unconsumed by this listener.
		  return false;
	        }
			
}


class FavoriteListener implements View.OnClickListener{
    @Override 
    public void onClick(View target){
    	setWall();
    }
}


/**
 * Created on the thread that builds the activity, so both cases run on the UI thread. Each case
 * dismisses the dialog that setWall opened before starting the matching worker.
 */
private Handler handler = new Handler(){
	
     public void handleMessage(Message msg) {

  switch (msg.what) {

  case MESSAGETYPE_01:

	  progressDialog.dismiss(); 
   break;

  case MESSAGETYPE_02:

	  progressDialog.dismiss();
	  // A null imageUri means the save-original download failed.
	  Toast.makeText(PicActivity.this, imageUri == null ? "文件下载失败！" : "文件已下载至："+imageUri.getPath(), Toast.LENGTH_SHORT).show();
	 
	  
   break;

  }

     }

        };

/**
 * Asks the user to pick automatic wallpaper or saving the original picture, both for the picture
 * at pici. A Thread can be started only once, so new worker threads are built on every call and
 * only the chosen one is started.
 */
private void setWall(){
	
	


	Thread downThread =new Thread( ) {
	    @Override
	    public void run() {
	   	
			try {
				// Removing the size-and-mode parameters turns the display URL into the plain
				// picture path, which is saved into the pictures folder.
				imageUri = cachejpgFile(myImageURL[pici].
						replace("develop.aspx?pram=/","").
						replace("|w=480|h=854|makemode=H", ""), new File(Environment.getExternalStorageDirectory()
			            + "/海报剧照/"));
			} catch (Exception e) {
				e.printStackTrace();
				imageUri = null; // nothing saved: the toast says the download failed
			}
			
		       Message msg_listData = new Message();
		       msg_listData.what = MESSAGETYPE_02;
		       handler.sendMessage(msg_listData);


	    }
	};
	
    Thread wpThread =new Thread( ) {
	     
    public void run() {
    	 try {
  			try {
  				// Asks for a larger 1024x904 "Cut" variant of the displayed picture and caches it
  				// like the other pictures.
  				imageUri = cacheFile(myImageURL[pici].replace("w=480|h=854|makemode=H", "w=1024|h=904|makemode=Cut"), new File(Environment.getExternalStorageDirectory()
  			            + "/www.cinemavane.example/pic_cache/"));
  			} catch (Exception e) {
  				e.printStackTrace();
  			}    	
    		Bitmap bitmapold =  MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
    		 
    		    int width = bitmapold.getWidth();
    		    int height = bitmapold.getHeight();

    		     	DisplayMetrics dm = new DisplayMetrics();  
    		     	getWindowManager().getDefaultDisplay().getMetrics(dm);

// 读取到当前设备的分辨率
    		     	float screenHeight = dm.heightPixels; 

    		    // Scales evenly so the height matches the screen: a 904-pixel-high picture on an
    		    // 800-pixel-high screen uses about 0.885, making it about 906 pixels wide.
    		    float scaleHeight= screenHeight / height;
    		 
    		     Matrix matrix = new Matrix();
    		     matrix.postScale(scaleHeight, scaleHeight);
    		 
    		 Bitmap resizedBitmap = Bitmap.createBitmap(bitmapold,0,0, width,height,matrix, true);
    		 setWallpaper(resizedBitmap);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

	    	  // Sent after the catch, so a failure (no picture, or none decoded) still dismisses the
	    	  // progress dialog.
	    	  Message msg_listData = new Message();
		       msg_listData.what = MESSAGETYPE_01;
		       handler.sendMessage(msg_listData);

    	
   }
};
   

	
    new AlertDialog.Builder(PicActivity.this)
    .setTitle("设为壁纸") 
    .setMessage("请选择：自动裁剪图片并设置为Android系统壁纸（更快） 或 下载原图后手动设置壁纸（推荐）。") 
    .setPositiveButton("自动设置", new DialogInterface.OnClickListener()    

   { @Override 
    public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is assigned before the thread starts, so the handler always has one to
		// dismiss.
		progressDialog = ProgressDialog.show(PicActivity.this,"设置墙纸","正在设置墙纸,请稍候！");

		wpThread.start();
		
		
		} 
    })    
    .setNegativeButton("保存原图", new DialogInterface.OnClickListener()    

    {     
    	 public void onClick(DialogInterface dialog, int whichButton) 
    	 {
    		 progressDialog = ProgressDialog.show(PicActivity.this,"下载图片","正在下载,请稍候！");

    		 downThread.start();
	 	} 
      })
      .show();

      }



@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Item id 1 is the id onOptionsItemSelected checks to run setWall.
	menu.add(0, 1, 1, "设为壁纸").setIcon(android.R.drawable.ic_menu_gallery);
  return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
     // Only id 1 does work; id 2 is reported as handled without any action, and anything else goes
     // to the default handling.
     if(item.getItemId()==1)
     {
    	 setWall();
     }else if(item.getItemId()==2){  
   return true;
     }
     return super.onOptionsItemSelected(item);
    }
	
}
