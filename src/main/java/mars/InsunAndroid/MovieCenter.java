/*
 * Shows a list of movies read from an XML feed, chosen either by a search intent or by a list URL
 * passed in the extras. onCreate picks the feed URL and header texts, then getRss runs a worker
 * that refreshes and reads a copy of the XML cached on external storage, parses it with MyHandler
 * into li and posts MESSAGETYPE_01 to handler02 on the UI thread. A watchdog thread posts
 * MESSAGETYPE_02 after three seconds if nettag has not yet become 1. handler02 binds MyAdapter and
 * starts ImageLoadTask, which downloads and caches each poster and refreshes the rows as each one
 * arrives. Reaching the footer while scrolling posts to handler, which reveals five more rows at a
 * time.
 */
package mars.InsunAndroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

//标准的列表样式

public class MovieCenter extends ListActivity implements AbsListView.OnScrollListener{

	/**
	 * Message codes shared by handler02 and handler: 01 means data is ready or another page should
	 * be shown, 02 means the load timed out.
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Header text; after a cached feed is parsed it is replaced by the feed's own title.
	 */
	private String title="";

	/**
	 * Parsed rows, replaced as a whole by the worker thread and read by the handlers and by
	 * onListItemClick by position.
	 */
	private List<News> li=new ArrayList<News>();
	private ProgressDialog progressDialog = null;
	/**
	 * Stays empty for search intents; ImageLoadTask compares it with the hot-list URL to decide on
	 * the poster mask.
	 */
	private String urlpath="";
	private ViewGroup.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.moviecenter);
		// The dialog stays up until data is bound, the timeout fires or the offline dialog is
		// shown.
		progressDialog = ProgressDialog.show(MovieCenter.this, "影片数据加载","正在加载,请稍候！");
		progressDialog.setCancelable(true);
		// Footer built in code: a spinner with a grey "loading" label, centred, kept while more
		// rows can be paged in.
		LinearLayout goProgressBarLayout = new LinearLayout(this);
		goProgressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		Drawable drawable = getResources().getDrawable(R.drawable.progressbara);
		progressBar.setIndeterminateDrawable(drawable);
		goProgressBarLayout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");textView.setTextColor(Color.GRAY);textView.setGravity(Gravity.CENTER_VERTICAL);
		goProgressBarLayout.addView(textView, FFlayoutParams);goProgressBarLayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(goProgressBarLayout,mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		listView=(ListView)findViewById(android.R.id.list);
		// The footer is added before any adapter is set, which older ListView versions require.
		listView.addFooterView(loadingLayout);

		mText=(TextView)findViewById(R.id.myText);
		mTitle=(TextView)findViewById(R.id.myTitle);
		Intent intent=getIntent();
		String path;
		// ACTION_SEARCH is a static constant, here reached through the instance.
		if (intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Without a query extra the keyword comes from the last segment of the data URI,
			// lowercased. If it holds 《, a trailer list is opened as well and the keyword is cut
			// down to the bracketed name: "《abc》xyz" splits on 》 to "《abc", then becomes "abc".
			if (query==null){
				query=intent.getData().getLastPathSegment().toLowerCase();
				if (query.indexOf("《")!=-1){
					Intent intent_yugao=new Intent();
					intent_yugao.putExtra("urlpath", "http://3g.cinema.example/videoxml.asp?kt="+URLEncoder.encode(query));
					intent_yugao.putExtra("titleforvideo", query+":");
					query=query.split("》")[0].replace("《", "");
					intent_yugao.setClass(this, VideoCenter.class);
					intent_yugao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_yugao);
				}
			}
			// The one-argument URLEncoder.encode uses the platform's default charset.
			path="http://3g.cinema.example/moviexml.asp?kt="+URLEncoder.encode(query);
			title="搜索关键字“"+query+"”的影片";
			mText.setText(title);
			mTitle.setText("影 片 搜 索 结 果");
		}else{
			// 取得此次调用的请求数据
			Bundle localBundle = getIntent().getExtras();
			// Every launch that is not a search must carry a "urlpath" extra.
			urlpath=localBundle.getString("urlpath");
			path=urlpath;
			// Four fixed list URLs get fixed headers. Any other URL containing "moviexml.asp?kt="
			// is treated as a search, and anything else is shown as the user's favourites.
			if (urlpath.equals("http://3g.cinema.example/moviewill.asp")){
				title="国内即将上映 ";
				mText.setText(title);
				mTitle.setText("即 将 上 映");
			}else if (urlpath.equals("http://3g.cinema.example/movietid.asp?tid=20075303161696")){
				title="北美新片 ";
				mText.setText(title);
				mTitle.setText("北 美 新 片（2012）");
			}else if (urlpath.equals("http://3g.cinema.example/movietid.asp?tid=20072427978184")){
				title="华语新片 ";
				mText.setText(title);
				mTitle.setText("华 语 新 片（2012）");
			}else if (urlpath.equals("http://3g.cinema.example/movielocal.asp")){
				title="国内正在热映 ";
				mText.setText(title);
				mTitle.setText("国 内 热 映");
			}else if (path.indexOf("moviexml.asp?kt=")!=-1){
				// split("=")[1] takes the text between the first and second '=', and that text is
				// decoded as the keyword.
				title="搜索关键字“"+URLDecoder.decode(path.split("=")[1])+"”的影片";
				mText.setText(title);
				mTitle.setText("影 片 搜 索 结 果");
			}else{
				String showName;
				// When the user name holds 微博, only the part before it is kept and "微博登录)" is
				// appended: "Ann(微博xyz" becomes "Ann(微博登录)".
				if (MenuSel.getUserinf()[0].indexOf("微博")!=-1){
					showName=MenuSel.getUserinf()[0].split("微博")[0]+"微博登录)";
				}else{
					showName=MenuSel.getUserinf()[0];
				}
				title=showName+" 的收藏夹";
				mText.setText(title);
				mTitle.setText("影视收藏");
			}
		}
		// Uses the same name scheme as cacheXmlFile, so if this file exists, getRss can work
		// without a network.
		String pathfmoviecenter=new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+MD5.getMD5(path.getBytes())+".xml").getAbsolutePath();
		File fmoviecenter = new File(pathfmoviecenter);
		// The activity gives up at once only when there is no cached file and no usable network;
		// in every other case getRss tries, and the watchdog covers any failure.
		if (!fmoviecenter.exists()&&!NetType.goodNetMini((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))){
			Thread_sorry02();
		}else{
			getRss(path);
		}
	}

	/**
	 * Shown when there is no cache and no network; closing it ends the activity.
	 */
	public void Thread_sorry02() {
		progressDialog.dismiss();
		TextView txt = new TextView(MovieCenter.this);
		txt.setTextSize(18);
		txt.setPadding(20, 10, 20, 10);
		txt.setText("对不起！找不到本地缓存，请开启Wifi或3G数据网络后重试。");
		new AlertDialog.Builder(MovieCenter.this)
		.setTitle("检索失败！")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setView(txt)
		.setNegativeButton("关闭", 
				new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).show();
	}

	private ProgressBar progressBar;
	/**
	 * getRss declares a local thread of the same name, so that method does not set this field.
	 */
	static Thread eThread;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent_menu=new Intent();
		//取得该点击项的影片ID
		intent_menu.putExtra("movie_id", li.get(position).getLink());
		intent_menu.setClass(MovieCenter.this,MovieItem.class);
		startActivity(intent_menu);
	}


	private TextView mText;
	private TextView mTitle;

	/**
	 * Starts only the tr20110906 thread. That thread starts the watchdog, so both run at the same
	 * time as the parse.
	 */
	private void getRss(final String path) {

		// Watchdog: it sleeps three seconds, and if nettag is still not 1, it dismisses the
		// progress dialog and asks handler02 for the timeout dialog. An interrupt or other
		// exception ends the activity.
		final Thread eThread = new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					if (nettag!=1) {
						progressDialog.dismiss();
						Message msg_listData = new Message();
						msg_listData.what = MESSAGETYPE_02;
						handler02.sendMessage(msg_listData);	//通知系统更新页面
					}
				} catch (Exception e) {
					finish();
				}
			}
		};

		Runnable tr = new Runnable() {
			@Override
			public void run() {
				try {
					eThread.start();
					SAXParserFactory spf=SAXParserFactory.newInstance();
					SAXParser sp=spf.newSAXParser();
					XMLReader xr=sp.getXMLReader();
					MyHandler myExampleHandler=new MyHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(new URL(path).openStream()));
					li=myExampleHandler.getParsedData();
					nettag=1;
				} catch (Exception e) {
					if (eThread.isAlive()) {
						eThread.stop();
					}else{
						finish();
					}
				}
				Message msg_listData = new Message();
				msg_listData.what = MESSAGETYPE_01;
				handler02.sendMessage(msg_listData);	//通知系统更新页面
			}
		};

		new Thread(tr);

		// Refreshes the cached feed when the network is good, then lets cacheXmlFile download it
		// only if it is still missing. On success the path of the cached file is kept in f.
		final Runnable tr20110906 = new Runnable() {
			@Override
			public void run() {
				File f = null;
				try {
					eThread.start();
					if (NetType.goodNetMini((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))){
						NetType.reWriteXmlFile(path,new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
					}
					Uri uriB = cacheXmlFile(path,new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
					f=new File(uriB.getPath());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				//缓存文件取不到时交由超时线程提示
				if (f==null) {
					// No message is posted here, so the watchdog's timeout dialog is what the user
					// sees.
					return;
				}
				String pathf=f.getAbsolutePath();
				File myfile = new File(pathf);
				if (myfile.exists()){
					// Marks that a cached feed was found.
					hasFile=1;
					try{
						SAXParserFactory spf=SAXParserFactory.newInstance();
						xr=spf.newSAXParser().getXMLReader();
						//不解析外部实体
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持该特性时沿用默认设置
						}
						myExampleHandler = new MyHandler();xr.setContentHandler(myExampleHandler);
						is= new FileInputStream(myfile);
						// The finally block closes the file stream even when parsing throws.
						try { xr.parse(new InputSource(is)); } finally { is.close(); }
						// nettag is set to 1 only after a full parse; this stops the watchdog's
						// dialog and allows handler02 to start loading images.
						li=myExampleHandler.getParsedData();title=myExampleHandler.getRssTitle();nettag=1;
						// 记录列出的影片，供搜索建议使用
						MoviesDB moviesDB=new MoviesDB(MovieCenter.this);
						// Stores each movie's title and description in MoviesDB.
						for (int k=0;k<li.size();k++) {
							moviesDB.insertOnly(li.get(k).getTitle(), li.get(k).getDesc());
						}
					}catch (Exception e) {
						finish();
					}
					// Posted whenever the file exists, even after a failed parse, so handler02
					// binds whatever li holds at that point.
					Message msg_listData = new Message();
					msg_listData.what = MESSAGETYPE_01;
					handler02.sendMessage(msg_listData);	//通知系统更新页面
				}
			}
		};
		Thread t20110906= new Thread(tr20110906);
		t20110906.start();

	}

	/**
	 * Returns a file URI for the feed, named by MD5.getMD5 of the URL bytes plus ".xml". The file
	 * is downloaded only if it is absent; an existing file is returned as it is.
	 */
	public static Uri cacheXmlFile(String path, File saveDir) throws Exception{
		File file = new File(saveDir, MD5.getMD5(path.getBytes())+".xml");
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file);
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			try {
			conn.setConnectTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == 200){
				InputStream inStream = conn.getInputStream();
				byte[] buffer = new byte[1024*10];
				int len = 0;
				while( (len = inStream.read(buffer)) != -1){
					outStream.write(buffer, 0, len);
				}
				// The size is checked only when the server sends a length, since -1 means the
				// length is unknown. With a header of 5000 and 4200 bytes written, this throws and
				// the file is deleted.
				if (conn.getContentLength() != -1 && file.length() != conn.getContentLength()) throw new Exception("文件下载失败！"); //传输中断
				// The stream is closed again in the finally block; closing a FileOutputStream that
				// is already closed has no effect.
				outStream.close();
				inStream.close();
				return Uri.fromFile(file);
			}else {throw new Exception("文件下载失败！");}
			} catch (Exception e) {
				file.delete(); //失败或中断的下载不留作缓存
				throw e;
			} finally {
				// Runs on both the success and the failure path, so the connection is always
				// released.
				outStream.close();
				conn.disconnect();
			}
		}
		return Uri.fromFile(file);
	}

	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Created on the main thread, so messages from the worker threads are handled on the UI
	 * thread. Case 01 wraps li in a new adapter each time. Posters are loaded only after a
	 * successful parse, and the scroll listener is set only after data is bound, so paging cannot
	 * start earlier.
	 */
	private Handler handler02 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				adapter=new MyAdapter(MovieCenter.this,li);
				adapter.notifyDataSetChanged();
				setListAdapter(adapter);
				if (nettag==1) {
					new ImageLoadTask(MovieCenter.this,adapter).execute();
					progressDialog.dismiss();}
				listView.setOnScrollListener(MovieCenter.this);
				break;
			// Posted by the watchdog when nettag is still not 1 after three seconds.
			case MESSAGETYPE_02:
				Thread_sorry();
			}
		}
	};

	/**
	 * Timeout dialog. Closing it ends the activity only if data still has not loaded; if the parse
	 * finished in the meantime, the list stays.
	 */
	public void Thread_sorry() {
		progressDialog.dismiss();
		TextView txt = new TextView(MovieCenter.this);
		txt.setTextSize(18);
		txt.setPadding(20, 10, 20, 10);
		txt.setText("对不起！你的网络好像不给力哦，请您稍候重试。如有问题请咨询客服人员。\n客服QQ：123456789\n电话：13800000000");
		new AlertDialog.Builder(MovieCenter.this)
		.setTitle("访问超时！")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setView(txt)
		.setNegativeButton("关闭", 
				new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int whichButton) {
				if (nettag==1) {}
				else{finish();}
			}
		}).show();
	}

	/**
	 * Fills in the missing posters row by row in the background and refreshes the list after each
	 * one.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void>
	{
		private MyAdapter adapter;

		public ImageLoadTask(Context context,MyAdapter adapter)
		{
			this.adapter = adapter;

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				if (nettag==1){
					mi=0;
					// The loop variable is local and hides the field mi. Rows that already hold a
					// bitmap are skipped, so a later run after paging fetches only the rows that
					// still lack one.
					for (int mi = 0; mi<adapter.getCount(); mi++)
					{
						News bean = (News) adapter.getItem(mi);
						//找到某一项
						if (bean.getBitmap() == null)
						{
							Bitmap bitmap=null;
							try {
								Uri uriB = cacheFile(bean.getId(),new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
								// If loading fails, the bitmap stays null, so that row is tried
								// again on the next run.
								bitmap=MediaStore.Images.Media.getBitmap(getContentResolver(), uriB);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bean.setBitmap(bitmap);
							//标题含“热映”或为热映列表时加“热映”遮罩
							if (bean.getTitle().indexOf("热映：")!=-1){
								bean.setMaskmap(R.drawable.tag_ry);
							}
							if (urlpath.equals("http://3g.cinema.example/movielocal.asp")){
								bean.setMaskmap(R.drawable.tag_ry);
							}
							// Each poster is published as soon as it is loaded, so rows fill in
							// one at a time.
							publishProgress();
						}
					}}
			} catch (Exception e) {
				finish();
			}
			return null;
		}

		/**
		 * Uses the same scheme as cacheXmlFile, but the movie id is the download URL and the
		 * cached file ends in ".insunpng".
		 */
		public Uri cacheFile(String path, File saveDir) throws Exception{
			File file = new File(saveDir, MD5.getMD5(path.getBytes())+".insunpng");
			if (!file.exists()) {
				FileOutputStream outStream = new FileOutputStream(file);
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				try {
				conn.setConnectTimeout(20 * 1000);
				conn.setRequestMethod("GET");
				if(conn.getResponseCode() == 200){
					InputStream inStream = conn.getInputStream();
					byte[] buffer = new byte[1024*10];
					int len = 0;
					while( (len = inStream.read(buffer)) != -1){
						outStream.write(buffer, 0, len);
					}
					if (conn.getContentLength() != -1 && file.length() != conn.getContentLength()) throw new Exception("文件下载失败！"); //传输中断
					outStream.close();
					inStream.close();
					return Uri.fromFile(file);
				}else {throw new Exception("文件下载失败！");}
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

		@Override
		public void onProgressUpdate(Void... progress)
		{
			// A cancelled task no longer touches the adapter.
			if (!isCancelled())
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	int hasFile=0,isUrldate=0,isautoGeturldate=0;
	XMLReader xr;
	MyHandler myExampleHandler= new MyHandler();
	InputStream is;
	Thread mThread,mFwrite;
	private int mi=0;

	/**
	 * 0 until a feed has been parsed, then 1; the watchdog, the handlers, the dialog and
	 * ImageLoadTask all read it.
	 */
	private int nettag=0;

	public void onScroll(final AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {  	
		// Lists with five items or fewer do not page, so the footer is removed. Once the footer is
		// gone every row is shown and the end of the list pages no more.
		if (totalItemCount<=5){
			listView.removeFooterView(loadingLayout);
		}else if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= 5 && nettag==1 && listView.getFooterViewsCount()>0) {  
			Message message = new Message();
			message.what = MESSAGETYPE_01;
			handler.sendMessage(message);  
		}
	}

	private LinearLayout loadingLayout;

	/**
	 * adapter.count is the number of rows shown and getabsCount() is the total number of rows.
	 * With a total of 23 and count 10, the gap is 13, so count grows to 15. With count 20, the gap
	 * of 3 is under 5, so count becomes 23 and the footer goes.
	 */
	private Handler handler = new Handler() {		/**
		 * listviews' auto get image			
		 */	 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				if (adapter.getabsCount()-adapter.count<5) {
					adapter.count=adapter.getabsCount();
					listView.removeFooterView(loadingLayout);
				} else if (adapter.count>adapter.getabsCount()-5 || adapter.count<5) {
					listView.removeFooterView(loadingLayout);
				} else {
					adapter.count +=5; 
				}
				adapter.notifyDataSetChanged();
				mi=mi-1;
				// A new task loads the posters for the rows just revealed.
				new ImageLoadTask(MovieCenter.this,adapter).execute();
				break;
			}
		}
	};
	/**
	 * Empty; only onScroll is needed from the scroll listener interface.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
