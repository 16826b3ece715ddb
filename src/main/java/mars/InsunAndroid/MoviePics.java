package mars.InsunAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Shows a movie's pictures in a Gallery, fetching the URL list on a thread that onCreate starts.
 */
public class MoviePics extends Activity {
	
	private Gallery myGallery01;
	// Brings the fetched list and pictures back to the main thread.
	final Handler handler = new Handler();
	
	/**
	 * Default list; onCreate always replaces it with the fetched list.
	 */
	private String[] myImageURL = {"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz082.jpg|w=320|h=240|makemode=Cut","http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz081.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz080.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz079.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz078.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz077.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz076.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz075.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz074.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz073.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz072.jpg|w=320|h=240|makemode=Cut",
			"http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/20110624/wxjz071.jpg|w=320|h=240|makemode=Cut"};

	
@Override
public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
	    setContentView(R.layout.moviepics);
	    
	    Intent intent = getIntent();
	    Bundle bunde = intent.getExtras();
	    final String movie_title = bunde.getString("movie_title");
	    final String movie_id = bunde.getString("movie_id");
	    
	    // An id containing "mu" forces portrait and any other id forces landscape. Requesting a
	    // new orientation can recreate the activity, and the check stops onCreate from requesting
	    // it again on the next pass.
	    if(movie_id.indexOf("mu")!=-1){
	    	if (this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	}
	    } else {
	    	if (this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	    		     this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	}
	    }

   
    new Thread(){ public void run(){
    String myString = "";	
          try {
	        // movie_id is appended as the raw query string. The fetch runs on this thread with a
	        // 20 s connect timeout, and the handler shows the list.
	        URL url = new URL ("http://3g.cinema-host.example/moviepic.asp?"+movie_id);   
	        URLConnection ucon =  url.openConnection();
	        ucon.setConnectTimeout(20000);
	        InputStream is = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        // 10240 is only the starting capacity. Bytes are read one at a time and decoded with
	        // the platform default charset.
	        ByteArrayBuffer baf = new ByteArrayBuffer(10240);
	        int current = 0;
	        while((current = bis.read()) != -1){
	                baf.append((byte)current);
	          }
	        bis.close();
	        myString = new String(baf.toByteArray());

	  }catch(Exception e) {
	    // On failure, the exception message (possibly null) replaces the response and the tag search
	    // below finds no picture in it.
	    myString = e.getMessage();
	  }
          
             final String ms = myString;
             handler.post(new Runnable(){ public void run(){
             
		      // The text between <pic_url> and </pic_url> ("" without them). Entries are separated by
		      // "insunandroidinsunandroid", and any single leftover "insunandroid" is stripped.
		      // For example, "ainsunandroidinsunandroidbinsunandroid" becomes ["a","b"].
		      String pro_imgs[] = PosterCenter.tagValue(ms, "pic_url").split("insunandroidinsunandroid");
		   
		      for(int j=0;j<pro_imgs.length;j++)
		      {pro_imgs[j] = pro_imgs[j].replace("insunandroid","");}

		      myImageURL = pro_imgs;

		      myImageURL[0] = pro_imgs[0];
  
		 TextView txtIntro = (TextView) findViewById(R.id.txtIntro);
		
		 txtIntro.setText(movie_title + " 精彩图集");

		 myGallery01 = (Gallery) findViewById(R.id.myGallery01);
		 myGallery01.setAdapter(new myInternetGalleryAdapter(MoviePics.this));
             }});
    }}.start();

}


/**
 * Downloads and decodes one picture per getView call, on a thread of its own, with no caching.
 */
public class myInternetGalleryAdapter extends BaseAdapter {

	private Context myContext;
    private int mGalleryItemBackground;
    
    public myInternetGalleryAdapter(Context c) {
     myContext = c;
     // Reads the theme's galleryItemBackground resource once and recycles the TypedArray straight
     // after.
     int[] Gallery = {android.R.attr.galleryItemBackground};
     int galleryItemBackgroundIndex = 0;
     TypedArray typedArray = myContext.obtainStyledAttributes(Gallery);
     mGalleryItemBackground = typedArray.getResourceId(galleryItemBackgroundIndex,0);
     typedArray.recycle();
    
 }

 public int getCount() {
  return myImageURL.length;
 }

 public Object getItem(int position) {
  return position;
 }

 public long getItemId(int position) {
  return position;
 }

 /**
  * Halves the scale per step of distance: offset 0 gives 1, offset 2 gives 0.25.
  */
 public float getScale(boolean focused, int offset) {
  return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
  
 }

 public View getView(final int position, View convertView, ViewGroup parent) {              
  // The view is returned at once and the handler sets the bitmap once it is downloaded. If the
  // download throws an IOException, the view keeps no bitmap but still gets the gallery background.
  final ImageView imageView = new ImageView(myContext);
  new Thread(){ public void run(){
  try{

   URL aryURI = new URL(myImageURL[position]);
   URLConnection conn = aryURI.openConnection();
   conn.connect();
   InputStream is = conn.getInputStream();
   final Bitmap bm = BitmapFactory.decodeStream(is);
   is.close();
   handler.post(new Runnable(){ public void run(){ imageView.setImageBitmap(bm); }});
  }catch(IOException e)
  {
   
   e.printStackTrace();
  }
  }}.start();
  
  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
  imageView.setBackgroundDrawable(null);
  imageView.setBackgroundResource(mGalleryItemBackground);
  return imageView;
 }
}


}
