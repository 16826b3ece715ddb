/*
 * Shows a list of videos read from an XML feed, keeps the feed on external storage, and plays a
 * chosen video from a local mp4 copy or through PlayMovieAct. onCreate reads the feed path from
 * the intent and calls getRss, whose worker thread gets the feed through a file named by the MD5
 * of its path, parses it with MyHandler into li and title, and sets nettag to 1. A watchdog thread
 * started alongside reports a timeout through handler02 if nettag is still not 1 after three
 * seconds. handler02 then binds li to a MyAdapter, starts ImageLoadTask to fill in row images and
 * turns on paging; after that onScroll and handler grow the visible row count five at a time. The
 * fields li, title, nettag, hasFile and i are written by worker threads and read on the UI thread.
 */
package mars.InsunAndroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements OnScrollListener so that onScroll can drive paging once handler02 registers it.
 */
public class VideoCenter extends ListActivity implements AbsListView.OnScrollListener {
    static Thread eThread;
    
    /**
     * is and xr hold the file stream and reader of the cache-file parse in getRss.
     */
    InputStream	is;
	XMLReader xr;
	Thread mFwrite;

	private TextView	mText;
	private String		title = "";
	/**
	 * Rows shown by the adapter and indexed by onListItemClick. The worker thread in getRss
	 * replaces the whole list.
	 */
	private List<News>	li = new ArrayList<News>();


    private ProgressDialog	progressDialog = null;
    /**
     * Filled only by the network parser in getRss.
     */
    private List<News> data = new ArrayList<News>();
    private URL url = null;
    private ListView listView;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );// 加载中...
    /**
     * Row cursor shared by every ImageLoadTask: each task advances it, and handler steps it back
     * one before the next page.
     */
    public int i = 0;
    /**
     * Means "feed ready" to handler02 and "show next page" to handler.
     */
    private static final int MESSAGETYPE_01 = 1;

    /**
     * Sent only by the watchdog, to make handler02 show the timeout dialog.
     */
    private static final int MESSAGETYPE_02 = 2;
    
    private int nettag = 0;				//0:未加载;1:已加载;
    /**
     * Set to 1 once the cached feed file is found.
     */
    int hasFile = 0;
    int isUrldate = 0;
    int isautoGeturldate = 0;
    /**
     * Created by handler02, so it is null until the first load message arrives.
     */
    private MyAdapter adapter;
    private Thread mThread;
    MyHandler myExampleHandler = new MyHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	InsunApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newslist);

        Button button_dy = (Button)findViewById(R.id.button_dianying);
        button_dy.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_ch = (Button)findViewById(R.id.button_cehua);
        button_ch.setOnTouchListener(new TouchListenerTopMenuButtonAct());
        Button button_pf = (Button)findViewById(R.id.button_piaofang);
        button_pf.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_yx = (Button)findViewById(R.id.button_yingxun);
        button_yx.setOnTouchListener(new TouchListenerTopMenuButton());
        Button button_jm = (Button)findViewById(R.id.button_jiemu);
        button_jm.setOnTouchListener(new TouchListenerTopMenuButton());


        // Only three buttons get the navigation listener here. jiemu and cehua are wired below,
        // depending on which feed this is.
        button_yx.setOnClickListener(new MenuButtonListener());        
        button_pf.setOnClickListener(new MenuButtonListener());        
        button_dy.setOnClickListener(new MenuButtonListener());
        
        //////加载提示
        progressDialog = ProgressDialog.show(this, "视频列表下载", "正在下载,请稍候！");

        // Builds the footer row: a spinner beside a grey loading label, centered. It stays under
        // the list until paging has shown every row.
        LinearLayout temp = new LinearLayout( this );
        temp.setOrientation( LinearLayout.HORIZONTAL );
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        progressBar.setIndeterminateDrawable(getResources().getDrawable( R.drawable.progressbara) );
        temp.addView( progressBar, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
        TextView loadingText = new TextView( this );
        loadingText.setText( "加载中..." );
        loadingText.setTextColor( Color.GRAY);
        loadingText.setGravity( Gravity.CENTER_VERTICAL );
        temp.addView( loadingText, FFlayoutParams );
        temp.setGravity( Gravity.CENTER );
        loadingLayout = new LinearLayout( this );
        loadingLayout.addView( temp, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        loadingLayout.setGravity( Gravity.CENTER );
        listView = ( ListView ) findViewById( android.R.id.list );

        // Added here, before handler02 sets the adapter, as ListView has required on older Android
        // releases.
        listView.addFooterView( loadingLayout );

        this.mText =(TextView)this.findViewById(R.id.myText);

        // The caller must supply both extras: urlpath is searched right below, and the title is
        // shown in the header.
        Bundle bunde = this.getIntent().getExtras();
        String urlpath = bunde.getString("urlpath");
        String titleforvideo = bunde.getString("titleforvideo");       
        
        //节目中心列表
        if( urlpath.indexOf("20117221118370") != -1 ){
        	// When urlpath carries the tid that the jiemu button's link uses, this is the program
        	// page. jiemu gets the selected look and only a toast, cehua becomes the way back with
        	// the unselected look, and the header text changes.
        	button_ch.setOnClickListener(new MenuButtonListener());
        	button_jm.setTextColor(Color.rgb(255,255,255));
        	button_jm.setBackgroundResource(R.drawable.bg_button01_down);
        	button_jm.setOnClickListener(
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					Toast.makeText(VideoCenter.this,"对不起，你正处在当前页上！",Toast.LENGTH_SHORT).show();
        				}
        			}
        	   );
        	
        	button_ch.setTextColor(Color.rgb(0,0,0));
        	button_ch.setBackgroundResource(R.drawable.bg_button01_up);
        	
        	TextView mymytxttitle = (TextView) findViewById(R.id.mytxttitle);
        	mymytxttitle.setText("节目中心");
        	
        }else{
        	// On the trailer page jiemu navigates away. cehua keeps only its touch styling here.
        	button_jm.setOnClickListener(new MenuButtonListener());        	
        	  }
        
        getRss(urlpath);
        title = title + "哎呦这可是视频列表";

        mText.setText(title);
        // The second setText replaces the first, so the header shows the titleforvideo extra.
        mText.setText(titleforvideo);
    }
    
    //点击播放本地缓存视频    
    private void playvideo(File videopath) 
    {
        // Hands the local file to any installed app that handles an mp4 file Uri through
        // ACTION_VIEW. NEW_TASK puts that player in its own task.
        Intent intent_menu=new Intent();
        intent_menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_menu.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(videopath);
            
		intent_menu.setDataAndType(uri,"video/mp4");
		startActivity(intent_menu);
    }
       
    @Override
    protected void onListItemClick(ListView l, final View v, int position, long id) {
    	
        // The network check decides the path. Offline, only a local copy can play. Online, a local
        // copy still wins, and only a missing one is streamed through PlayMovieAct. position
        // indexes li directly because the rows come before the footer.
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isGoodnetmini = NetType.goodNetMini( conMan );  //是否不小于最小网络要求   		    		
    	  if( ! isGoodnetmini ){
    			AlertDialog.Builder mpDialog=new AlertDialog.Builder(this);
    			mpDialog.setTitle("网络出错！");
    			mpDialog.setMessage("对不起，找不到可用网络，建议开启3G数据网络或WIFI网络后重试。");
    			mpDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
    			{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    			}
    			});
    			// Offline, a video can still play if a copy exists at the MD5 of its link under
    			// insundownload. Otherwise the network dialog is shown.
    			File fileOut=new File(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(li.get(position).getLink().getBytes())+".mp4");
                if( fileOut.exists()  )
                	playvideo( fileOut );
                else
                	mpDialog.show();
    		}else{ 
                    
    					//检测是否存在将播放的文件mp4，有播放否则播放在线
    					File fileOut=new File(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(li.get(position).getLink().getBytes())+".mp4");
    	                // ImageLoadTask uses this same path to tag rows as downloaded, so a tagged
    	                // row plays from disk.
    	                if( fileOut.exists()  ){
    	                	playvideo( fileOut ); 	                	
    	                }
    	                else {
    			        	// PlayMovieAct receives the row's link and title under the keys
    			        	// vedioURL and vedioTITLE.
    			        	Intent intent = new Intent();			    	
    			         	intent.setClass(this, PlayMovieAct.class);
    			             //传递值
    			         	Bundle bundle = new Bundle();  
    			         	String myvedioURL = li.get(position). getLink();
    			         	String vedioTITLE = li.get(position). getTitle();    			         
    			         	bundle.putString("vedioURL", myvedioURL ); 
    			         	bundle.putString("vedioTITLE", vedioTITLE ); 
    			         	
    			         	intent.putExtras(bundle);  
    								
    			         	startActivity(intent);																				
    	                }
    				
    		}								
     }
    
    //禁止解析外部实体
    private static void disableExternalEntities(XMLReader reader) {
        // With both features off before parse, the parser does not resolve external entities
        // declared in a downloaded feed, so it never opens other files or URLs named there. A
        // parser that rejects a feature throws; the trace is printed and parsing goes ahead with
        // the parser's defaults.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getRss(final String path) {
    	
    	//3秒后仍未加载完成则提示超时
    	Thread eThread = new Thread() {
    		
    		// Runs on its own thread. After 3000 ms it checks nettag. If the feed is still not
    		// parsed, it dismisses the progress dialog and posts MESSAGETYPE_02, which handler02
    		// turns into the timeout dialog. Any exception, including an interrupted sleep,
    		// finishes the activity.
    		public void run(){
    			
				try {
					Thread.sleep(3000);
			    	  if(nettag != 1)
			    	  {
			    		  progressDialog.dismiss();
			    		  Message	msg_listData = new Message();
			    	      msg_listData.what = MESSAGETYPE_02;
			    	      handler02.sendMessage(msg_listData);
			    	  }
				} catch (Exception e) {
					finish();	
				}				
			}
			};
    			
    	
        // Parses the feed straight from the network into data and li, then posts MESSAGETYPE_01 to
        // handler02.
        Runnable tr = new Runnable() {
            
            public void run() {
                try {
    				eThread.start();

                	url = new URL( path  );
                	
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    disableExternalEntities(xr);
                    MyHandler myExampleHandler = new MyHandler();
                    xr.setContentHandler(myExampleHandler);
                    xr.parse(new InputSource(url.openStream()));    
                    data = myExampleHandler.getParsedData();
		
                    title = myExampleHandler.getRssTitle();    
                    li = data;
           		   	nettag = 1;
                } catch (Exception e) {
                	if(eThread.isAlive())
                		eThread.stop();
                	else
                		finish();	
                }
    	      Message	msg_listData = new Message();
    	      msg_listData.what = MESSAGETYPE_01;
    	      handler02.sendMessage(msg_listData);  
              }  
        };
        
        Thread t = new Thread(tr);
        
        
        Runnable tr20110906 = new Runnable() {
        	  
          public void run() {
          	  File f = null;
              try{
      				// The watchdog starts first, so the three-second limit covers the network step
      				// and the download too.
      				eThread.start();
      				
              		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
              		boolean isGoodnetmini = NetType.goodNetMini( conMan );  //是否不小于最小网络要求     		             		
                      //获取网络状态及判断
              		if( isGoodnetmini ){
                          // With a usable network, NetType.reWriteXmlFile is given the feed path
                          // and the cache directory before cacheXmlFile looks for the cached copy.
                          // Without a network, any cached copy is used as it stands.
                          NetType.reWriteXmlFile( path , new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" ) );
              		}
                  	 
	                  	Uri uri = cacheXmlFile( path , new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" ));

	                    f = new File( uri.getPath() );    
              		
              	}catch( Exception e ){
              		e.printStackTrace();
              	    }
              
              //缓存文件获取失败
              if( f == null ) {
                  return;
              }
              //cacheFile读文件/////////////
              String pathf = f.getAbsolutePath();
              File myfile = new File( pathf );
              
              //判断文件是否存在
              if( myfile.exists() ) {   	
              	 // hasFile is set as soon as the file exists, before the parse is tried.
              	 hasFile = 1;
           	         
           	     try {
           	    	   //从文件读取xml数据     	  
           	        	 xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
           	        	 disableExternalEntities(xr);
           	        	 myExampleHandler = new MyHandler();
           	     	     xr.setContentHandler(myExampleHandler);
                         is = new FileInputStream(myfile);
           	     	     xr.parse(new InputSource( is ));   
                         li = myExampleHandler.getParsedData();	                   
                         title = myExampleHandler.getRssTitle();                       
           	        	 		           	     		    	     		
           	     		   	// nettag becomes 1 only after li and title are replaced, and only when
           	     		   	// the parse succeeded.
           	     		   	nettag = 1;
           	     		   	
           	     	}catch(Exception e) {
           	     		finish();
           	     	}  
                      // Posted even when the parse threw. handler02 then builds the adapter from
                      // the current li but, with nettag not 1, starts no image loading.
                      Message	msg_listData = new Message();
     	              msg_listData.what = MESSAGETYPE_01;
     	              handler02.sendMessage(msg_listData);	                    
              }

          }
      };
      Thread t20110906 = new Thread(tr20110906);
      
      t20110906.start();
        
    }

    /**
     * The file name is the MD5 of the URL plus ".xml". An existing file is returned without any
     * request. A response other than 200 throws, and so does a transfer that breaks off: the
     * download goes to a ".part" file, renamed to the cache file only once whole.
     */
    public static Uri cacheXmlFile(String path,File saveDir) throws Exception{

    	// cacheFile in ImageLoadTask uses the same download-once scheme, with a different suffix.
    	File file = new File(saveDir, MD5.getMD5(path.getBytes()) + ".xml");
    	if (!file.exists()) {
    	FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
    	HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                     
    	// Only connecting is limited to 20 seconds. Reads use the connection's default timeout.
    	conn.setConnectTimeout(20 * 1000);
    	conn.setRequestMethod("GET");
    	if (conn.getResponseCode() == 200) {
    	InputStream inStream = conn.getInputStream();
    	// Copies in 10 KB chunks until read returns -1 at end of stream. Only len bytes of each
    	// read are written, since a chunk can be partial.
    	byte[] buffer = new byte[1024 * 10];
    	int len = -1;

    	while ((len = inStream.read(buffer)) != -1) {
    	outStream.write(buffer, 0, len);
    	}
    	// Closing first flushes every byte into the .part file before it is handed to
    	// MenuSel.keep.
    	outStream.close();
    	MenuSel.keep(conn, file);
    	} else
    	throw new Exception("文件下载失败！");
    	}
    	return Uri.fromFile(file);  	
    	}
    	
    //判断滑动到底部就加载
	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
		// totalItemCount counts the footer as well. At 5 or fewer, the list holds at most four
		// rows plus the footer, too short to page, so the footer goes.
		if ( totalItemCount <= 5 ){
			listView.removeFooterView( loadingLayout );
		}
		//判断滑动到底部就加载（页脚已去掉时全部显示，不再加载）
		if ( firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= 5 && nettag == 1 && listView.getFooterViewsCount() > 0 ) {
			Message message = new Message();
			message.what = MESSAGETYPE_01;
			handler.sendMessage( message );
		}		
	}

	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState ) {
	}
	
	//分页数据加载
	private Handler handler = new Handler() {
		// Runs on the UI thread and receives only the MESSAGETYPE_01 that onScroll posts, meaning
		// "show the next page".
		@Override
		public void handleMessage( Message msg ) {
			switch ( msg.what ) {
				case MESSAGETYPE_01:
				    // Grows adapter.count by 5 while rows remain; getCount() caps it, so 15 of 16
				    // gives 20 and shows all 16. With every row shown, the footer is dropped instead.
				    if( (adapter.count < adapter.getabsCount() ) && ( adapter.count >= 5 ) ){
						adapter.count += 5;																
					}
				    else {									
				    	listView.removeFooterView( loadingLayout );

				    }
				    adapter.notifyDataSetChanged();
				    // A finished ImageLoadTask leaves i equal to the old row count. Stepping back
				    // one makes the next task start at the last row already shown, pass over it if
				    // its image is loaded, and go on into the new rows. Example: 10 rows done and
				    // count grows to 15, so i goes from 10 to 9 and the task scans rows 9 to 14.
				    i-- ;
                    // An AsyncTask runs only once, so each page gets a new task.
                    new ImageLoadTask( VideoCenter.this , adapter ).execute();
				    break;
				default:
				    break;
			}
		}
	};

	//首屏数据加载
    private Handler handler02 = new Handler() {
        // Handles both outcomes of the first load: MESSAGETYPE_01 from the loader thread binds li,
        // and MESSAGETYPE_02 from the watchdog shows the timeout dialog.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
                case MESSAGETYPE_01:

                	// A new adapter is built over li each time, and handler and ImageLoadTask then
                	// use this one.
                	adapter = new MyAdapter(VideoCenter.this, li);
                    adapter.notifyDataSetChanged();
                    setListAdapter(adapter);
                    // Images load and the dialog closes here only when the parse succeeded.
                    // Otherwise the watchdog dismisses the dialog after its three seconds.
                    if( nettag == 1 ){
                    	if( hasFile == 1) {
                    		new ImageLoadTask( VideoCenter.this , adapter ).execute();
		    		        progressDialog.dismiss();
                    	}
                    	else {
		    		        new ImageLoadTask( VideoCenter.this , adapter ).execute();

		    		        progressDialog.dismiss();
                    	}
                    }
                    
                    //分页
                    listView.setOnScrollListener( VideoCenter.this );

                    break;
                    
                case MESSAGETYPE_02:
                	Thread_sorry();
                	break;

                default:
                	break;
            }

        }

    };
    
    /**
     * Fills in bitmaps and tags for rows from the activity's cursor i up to adapter.getCount(), in
     * the background. The list is repainted after each row it changes.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        
        private MyAdapter adapter;

        public ImageLoadTask(Context context, MyAdapter adapter) {
           this.adapter=adapter;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
        	// i is the activity's field, not a local, so the scan resumes where the last task
        	// stopped, and growth of adapter.count in handler extends it.
        	while ( i < adapter.getCount()) {
        		News bean = (News) adapter.getItem(i);
                // Rows that already have a bitmap are only stepped over.
                if (bean.getBitmap() == null) {

                	Bitmap bitmap = null;

                    try{
                    	// getId is used as the image URL. The image is cached under the MD5 of
                    	// that URL, and MediaStore decodes it from the file Uri. Any failure
                    	// leaves bitmap null.
                    	Uri uri = cacheFile( bean.getId() , new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/"));
                    	bitmap = MediaStore.Images.Media.getBitmap(VideoCenter.this.getContentResolver(), uri );
                    }catch(Exception e ){
                    	e.printStackTrace();
                    }
                    bean.setBitmap(bitmap);
                    //贴热映标签
                    if( bean.getTitle().indexOf("热映：") != -1 ){
                        bean.setMaskmap( R.drawable.tag_video_ry);
                    }
                    //判断缓存文件是否存在，贴下载标签
                    File fileloc=new File(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(bean.getLink().getBytes())+".mp4");
                    if( fileloc.exists() && !bean.getDesc().endsWith(" ●已下载") ){
                    	// A row whose image failed is visited again by later tasks: it is tagged once.
                    	bean.setDesc( bean.getDesc()+" ●已下载" );
                    }                    
                    // publishProgress makes onProgressUpdate run on the UI thread, where the
                    // adapter is told to redraw.
                    publishProgress();
                }
                i++;
            }
            return null;
        }
        
        public Uri cacheFile(String path,File saveDir) throws Exception{

          	// The file is keyed by the MD5 of the image URL with the .moviefeedpng suffix, so rows
          	// sharing an image URL share one cached file. An existing file is returned without any
          	// request.
          	File file = new File(saveDir, MD5.getMD5(path.getBytes()) + ".moviefeedpng");
          	if (!file.exists()) {
          	FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
          	HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                           
          	conn.setConnectTimeout(20 * 1000);
          	conn.setRequestMethod("GET");
          	if (conn.getResponseCode() == 200) {
          	InputStream inStream = conn.getInputStream();
          	byte[] buffer = new byte[1024 * 10];
          	int len = -1;

          	while ((len = inStream.read(buffer)) != -1) {
          	outStream.write(buffer, 0, len);
          	}
          	outStream.close();
          	MenuSel.keep(conn, file);
          	} else
          	throw new Exception("文件下载失败！");
          	}
          	return Uri.fromFile(file);  	
          	}

        @Override
        public void onProgressUpdate(Void... values) {
            // Once the task is cancelled it stops repainting, but row data it has already set
            // remains.
            if (!this.isCancelled()) {
                adapter.notifyDataSetChanged();

            }
        }
    }
    
    public void onMyButtonClickAct(View view) {        	
		// The same "already on this page" toast that jiemu shows when it is the current page.
		Toast.makeText(this,"对不起，你正处在当前页上！",Toast.LENGTH_SHORT).show();
    }
     
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {

     		 // The login item depends on a marker file: with no file it reads login, with the file
     		 // it reads logout. Both use id 6.
     		 File userinf=new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_login_ok.tmp");
             String pathuserinf=userinf.getAbsolutePath();
             File userinffile=new File(pathuserinf);
             //判断文件是否存在
             if( !userinffile.exists()){
             	menu.add(0,6,0,"帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);
             }else{
             	menu.add(0,6,0,"帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
             }	
             
             // The third argument sets the order: login, then search, clear cache, feedback, about
             // and more.
             menu.add(Menu.NONE, 3, 1, this
 					.getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);   
            menu.add(Menu.NONE, 5, 2, "清除缓存").setIcon(android.R.drawable.ic_menu_delete); 

            menu.add(Menu.NONE, 4, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);   	         	
         	menu.add(Menu.NONE, 2, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);  
         	menu.add(Menu.NONE, 1, 5, "更多").setIcon(android.R.drawable.ic_menu_more);  
     	return super.onCreateOptionsMenu(menu);
     	}
     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
            
             // The ids match onCreateOptionsMenu: 1 more, 2 about, 3 search, 4 feedback, 5 clear
             // cache, 6 login or logout.
             if(item.getItemId()==1){
            	 MenuSel.ItemSelected_More( this );
              }
             else if(item.getItemId() == 2) {
             	 MenuSel.ItemSelected_aboutus( this );
             	  }
             else if(item.getItemId() == 3) {
             	onSearchRequested();
             	  }         
         
             else if(item.getItemId() == 4) {
             	 MenuSel.ItemSelected_feedBack( this );  
             	  }
          
         else if(item.getItemId() == 5) {
         	 MenuSel.ItemSelected_DeleteMoviePic( this ); 
         	  }
     
       else if(  item.getItemId() ==6 ) {
       	 MenuSel.ItemSelected_UserLogin( this );       	
     	 // Only id 6 returns true here. The others fall through to the superclass result.
     	 return true;
     	 }     
     
            return super.onOptionsItemSelected(item);
      }
     
     /**
      * Each top button builds its own intent. After starting it, this activity always finishes, so
      * it leaves the back stack.
      */
     class MenuButtonListener implements View.OnClickListener {
 		@Override
 		public void onClick(View target) {
 			Intent intent_menu=new Intent();
 			switch (target.getId()) {
 			case R.id.button_dianying:
 				// REORDER_TO_FRONT with SINGLE_TOP brings an existing instance forward instead of
 				// stacking a new one.
 				intent_menu.setClass(VideoCenter.this, InsunAndroidActivity.class);
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  //单例模式
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 				break;
 			case R.id.button_cehua:
 				// cehua and jiemu restart VideoCenter with another feed path and header title.
 				// onCreate sets the jiemu look from the tid in that path.
 				intent_menu.putExtra("urlpath","http://3g.moviefeed.example/videoxml.asp");
 				intent_menu.putExtra("titleforvideo", "视频中心（最新预告片）");
 				intent_menu.setClass(VideoCenter.this, VideoCenter.class);
 				break;
 			case R.id.button_piaofang:
 				intent_menu.setClass(VideoCenter.this, Piaofang.class);
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  //单例模式
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 				break;
 			case R.id.button_yingxun:
 				intent_menu.setClass(VideoCenter.this, YingYuanList.class);
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  //单例模式
 				intent_menu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 				break;
 			case R.id.button_jiemu:
 				intent_menu.putExtra("urlpath","http://3g.moviefeed.example/videoxml.asp?tid=20117221118370");
 				intent_menu.putExtra("titleforvideo", "原创节目（电影风向标）");
 				intent_menu.setClass(VideoCenter.this, VideoCenter.class);
 				break;
 			default:

 				break;
 			}
 			startActivity(intent_menu);
 			finish();
 		}
     }
     class TouchListenerTopMenuButton implements View.OnTouchListener { 	
 		/**
 		 * Press shows the pressed background, and release or cancel restores the up look.
 		 * Returning false leaves the event unconsumed, so the click listener still fires.
 		 */
 		public boolean onTouch(View v, MotionEvent event) {
 			if(event.getAction() == MotionEvent.ACTION_DOWN){
 				v.setBackgroundResource(R.drawable.bg_button01_press); 
 			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
 				v.setBackgroundResource(R.drawable.bg_button01_up);	
 			}else if(event.getAction() == MotionEvent.ACTION_UP){
 				v.setBackgroundResource(R.drawable.bg_button01_up);	
 			}
 			return false; 	
 			}
 	}
     class TouchListenerTopMenuButtonAct implements View.OnTouchListener {     	
 		/**
 		 * Used for the button that marks the current page: release or cancel goes back to the down
 		 * background, so it still looks selected.
 		 */
 		public boolean onTouch(View v, MotionEvent event) {
 			if(event.getAction() == MotionEvent.ACTION_DOWN){
 				v.setBackgroundResource(R.drawable.bg_button01_press); 
 			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
 				v.setBackgroundResource(R.drawable.bg_button01_down);	
 			}else if(event.getAction() == MotionEvent.ACTION_UP){
 				v.setBackgroundResource(R.drawable.bg_button01_down);	
 			}
 			return false; 	
 			}
 	}

     public void Thread_sorry(){	  
		  // Called from handler02 when the watchdog times out. Closing the dialog finishes the
		  // activity only if the feed still has not loaded; if loading finished in the meantime,
		  // the list stays.
		  progressDialog.dismiss();
		  TextView txt = new TextView(this);
          txt.setTextSize(18);
          txt.setPadding(20, 10, 20, 10);	
          txt.setText("对不起！你的网络好像不给力哦，请您稍候重试。如有问题请咨询客服人员。\n客服QQ：123456789\n电话：12345678901");
		  new AlertDialog.Builder(this)
				.setTitle("访问超时！")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setView(txt)  
				.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(nettag != 1)
									finish();	
								
								}
						}).show();        
      }	

}
