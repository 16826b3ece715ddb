/*
 * Plays a video streamed from the URL passed in the launching intent, in a VideoView held to
 * landscape, and offers to download that video to external storage and hand the saved file to an
 * external player. Playback starts in onStart and onRestart and stops in onPause. The end of
 * playback brings up a prompt to replay or leave. A download runs on a background thread that
 * shares downLoadFileSize, fileSize and mpDialog with a main-looper Handler. The thread sends that
 * Handler numbered messages (0 sets the scale, 1 the progress, 2 completion, -1 an error), so
 * every dialog change happens on the UI thread.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayMovieAct extends Activity {
	VideoView videoView;
	VideoView	playerVideoView;
	/**
	 * This value is both the stream address and, through MD5.getMD5 of its bytes, the name of the
	 * downloaded file, so both uses must see the same string.
	 */
	String videoURL="";
	String filename;
	String fileNa;
	String fileEx;
	/**
	 * Written by the download thread and read by the handler for message 1.
	 */
	int downLoadFileSize;
	/**
	 * Taken from Content-Length; it is -1 when the server sends none, and the handler then skips
	 * progress updates.
	 */
	int fileSize;
	private String vedioURLTemp;
	/**
	 * Null until VideoDownload runs; the handler's cases and the cancel listener rely on it having
	 * been created first.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Assigned only after mpDialog exists, so onDestroy treats a non-null thread as proof that a
	 * dialog is there to dismiss.
	 */
	private Thread downloadThread;

//横屏显示
    @Override 
    protected void onResume() {
    	// Orientation is requested only when it differs, so a resume already in landscape makes no
    	// extra request.
    	if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	super.onResume(); 
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmovieact);
    	videoView = (VideoView)this.findViewById(R.id.surfaceplay);
		videoView.setKeepScreenOn(true);
		// The launching intent must carry extras holding "vedioURL" and "vedioTITLE".
		videoURL = this.getIntent().getExtras().getString("vedioURL");  
        String videotitle = this.getIntent().getExtras().getString("vedioTITLE"); 
        TextView t2 = (TextView) findViewById(R.id.videotitle);
        t2.setText(videotitle); 
        Button button_download = (Button) findViewById(R.id.button_download); 
        button_download.setOnTouchListener(new TouchListenerButtonDownload());  
        button_download.setOnClickListener(new ButtonDownloadListener());  
	    vedioURLTemp = videoURL;
		// The URI is only set here; playback itself begins in onStart.
		videoView.setVideoURI(Uri.parse(vedioURLTemp));
		playerVideoView = videoView;
		MediaController mediaController = new MediaController(this);
		playerVideoView.setMediaController(mediaController);
		videoView.requestFocus();
		playerVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				play_over();
			}
		});
	}
	
	/**
	 * Bound to the main looper so the dialog calls below run on the UI thread, even though sendMsg
	 * is called from the download thread.
	 */
	private final Handler	handler	= new Handler	(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!Thread.currentThread().isInterrupted())
			{
				switch	(msg.what)
				{
					case (0): 
						{
							mpDialog.setMax (100);
							break;
						}
					case  (1):
						{
							// 计算已经下载了的百分比，更新ProgressDialog
							if (fileSize > 0) {
								// The 100L makes the multiplication long, since int overflows past
								// about 21 MB downloaded; for example 1,500,000 of 6,000,000 bytes
								// gives 150,000,000 / 6,000,000 = 25.
								int result = (int) (downLoadFileSize * 100L /fileSize) ;
								mpDialog.setProgress(result);
							}
							break;
						}
					case (2):
						{
							// A download cancelled, or whose screen was destroyed, shows no prompt.
							if (!mpDialog.isShowing()) break;
							// 下载完毕后，关闭ProgressDialog
							mpDialog.dismiss();
							new AlertDialog.Builder(PlayMovieAct.this)
							.setTitle("下载完成")
							.setMessage("视频下载完成，请选择 播放 或 返回")
							.setPositiveButton("播放", new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
									  PlayMovieAct.this.playvideo(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(videoURL.getBytes())+".mp4");
								    }
								   }
							)
							.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			                    	// "Back" and cancelling the prompt both finish this screen and
			                    	// open VideoCenter with the same fixed list address and title.
			                    	public void onClick(DialogInterface dialog, int whichButton) {
			                    		PlayMovieAct.this.finish();//关闭activity
				                		Intent intent_menu = new Intent();
				                		intent_menu.putExtra("urlpath", "http://3g.video.example/videoxml.asp");
										intent_menu.putExtra("titleforvideo","视频中心（最新预告片）");
					              		intent_menu.setClass(PlayMovieAct.this, VideoCenter.class); 
							            startActivity(intent_menu);
			                    	}
			                   })
			                   .setOnCancelListener(new DialogInterface.OnCancelListener() {
			                 	  public void onCancel(DialogInterface dialog) {
			                 		  PlayMovieAct.this.finish();//关闭activity
			                 		  Intent intent_menu = new Intent();
			                 		  intent_menu.putExtra("urlpath", "http://3g.video.example/videoxml.asp");
										intent_menu.putExtra("titleforvideo","视频中心（最新预告片）");
			                 		  intent_menu.setClass(PlayMovieAct.this, VideoCenter.class); 
							          startActivity(intent_menu);
			                 	  }
			                 })
			              .show();
							break;
						}
					case -1:
						{
							// The progress dialog stays open and shows the failure text in place
							// of the download details.
							String error = msg.getData().getString("error");
							mpDialog.setMessage(error);
							break;
						}
				}
				
			}
		}
	};
	
	/**
	 * Wraps a flag in a Message for the main-looper handler; the download thread uses it for every
	 * progress step.
	 */
	private void sendMsg(int flag)
	{
		Log.e("haha", "dsfsdfdsfd");
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage (msg);
	}
	
	/**
	 * Hands the file to whatever app handles video/mp4, with NEW_TASK set, and then finishes this
	 * screen so playback moves out of it.
	 */
	private void playvideo(String filepath)
	{
		Intent intent_menu = new Intent();
		File file = new File ( filepath ); 
		intent_menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_menu.setAction(android.content.Intent.ACTION_VIEW); 
		Uri uri = Uri.fromFile( file );  
		intent_menu.setDataAndType(uri, "video/mp4");
		startActivity(intent_menu);
		finish();
		
	}
	
	/**
	 * Must run on the UI thread because it builds and shows the dialog before it starts the worker
	 * thread; the download confirmation in ButtonDownloadListener calls it.
	 */
	public void VideoDownload()
	{
		mpDialog = new ProgressDialog	(PlayMovieAct	.this);
		// 设置进度条风格，风格为长形
		mpDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 标题
		mpDialog.setTitle	("下载进度");
		// 设置ProgressDialog 提示信息
		mpDialog.setMessage ("视频保存路径：sdcard\\insundownload\n" +
							 "视频文件名："+MD5.getMD5(videoURL.getBytes())+".mp4\n"+
							 "影片下载中，请稍后。");
		// 设置ProgressDialog 的进度条是否不明确
		mpDialog.setIndeterminate (false);
		// 设置ProgressDialog 是否可以按退回键取消
		mpDialog.setCancelable (true);
		// Cancelling it stops the download.
		mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Interrupting only sets a flag; the read loop notices it before its next read and
				// then throws, which reports an unfinished download.
				downloadThread.interrupt();
			}
		});
		// 让ProgressDialog 显示
		mpDialog.setProgress (0);
		mpDialog.incrementProgressBy (1);
		mpDialog.show ();
		
		downloadThread = new Thread()
		{
			public void run()
			{
				String videoUrl = videoURL;
				try
				{
					URL url = new URL(videoUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();

					// The connection is opened and its length read before the local file is
					// checked, so a request is made even when the file already exists.
					InputStream is = con.getInputStream();
					fileSize = con.getContentLength ();
					File file = new File	(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(videoUrl.getBytes())+".mp4");
					// An existing file is not downloaded again; it is handed straight to the
					// external player. A download goes to a ".part" file, renamed only once whole.
					if (!file.exists()){
						File part = new File(file.getPath() + ".part");
						FileOutputStream fos = new FileOutputStream (part);

						byte[] buf = new byte[4096];
						int length = -1;
						downLoadFileSize = 0;
						sendMsg (0);
						// Reads 4096-byte chunks and posts one progress message per chunk; the
						// interrupt check comes before each read.
						while(!isInterrupted() && (length = is.read(buf)) != -1)
						{
							//将Buffer中的数据写到outputStream对象中
							fos.write (buf, 0, length);
							//累计下载的文件大小
							downLoadFileSize += length;
							//更新进度条
							sendMsg (1);
						}
						fos.close();
						// Any of these conditions leaves the download unfinished, for example
						// 5,990,000 bytes read when 6,000,000 were expected; when fileSize is -1
						// the size test never fails.
						if (isInterrupted() || downLoadFileSize < fileSize || !part.renameTo(file))
							throw new Exception("视频下载未完成");
						// Only a whole download dismisses the dialog and shows the completion prompt.
						sendMsg (2);
					}else{
						// The already-saved path skips message 2, so this posted task must close
						// the progress dialog itself before it plays the file.
						handler.post(new Runnable() {
							public void run() {
								mpDialog.dismiss();
								playvideo(Environment.getExternalStorageDirectory()+"/insundownload/"+MD5.getMD5(videoUrl.getBytes())+".mp4");
							}
						});
					}
					is.close();
				}catch(Exception e)
				{
					e.printStackTrace();
					// A failed download shows its error in the progress dialog instead of the prompt.
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "视频下载失败，请稍后重试。");
					handler.sendMessage(msg);
				}
			}
		};
		downloadThread.start();
	}
	
	@Override
	protected void onDestroy() {	
		if	(videoView	!= null)
		{
			videoView.stopPlayback();
			videoView	= null;
		}
		// A download still running stops with the screen, and its dialog closes.
		if (downloadThread != null) {
			downloadThread.interrupt();
			// This mpDialog is non-null because downloadThread is assigned only after the dialog
			// is built.
			mpDialog.dismiss();
		}
		super.onDestroy();
	}
    
	
    @Override
	protected void onPause() {
		// Stopping here and starting again in onStart means playback resumes after the screen
		// returns; after a restart both onRestart and onStart call start.
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		videoView.start();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		videoView.start();
		super.onStart();
	}
	
	/**
	 * Shows a prompt when playback ends: "replay" seeks to 1 ms and starts the same view again,
	 * and "back" closes the screen.
	 */
	public void play_over(){
        TextView txt = new TextView(this);//实例化一个TextView对象
        txt.setTextSize(18);//设置字体大小
        txt.setPadding(20,10,20,10);//设置边框大小
        txt.setText("播放结束请选择重复播放或返回。");//设置文本内容
        new AlertDialog.Builder(this)
        .setTitle("播放结束")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setView(txt)//设置自定义对话框容器
        .setPositiveButton("重放", new DialogInterface.OnClickListener() {              	 	
        	public void onClick(DialogInterface dialog, int whichButton) {
        		playerVideoView.seekTo(1);
        		playerVideoView.start();
        	}
        })
        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		PlayMovieAct.this.finish();//关闭activity
        	}
        })
       .show();
}
//菜单项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		//sdcard上可能存在用户登录信息文件，更改菜单
		String userLoginOKFilePath = Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+"user_login_ok.tmp";
		File userinf = new File(userLoginOKFilePath);		
	    String pathuserinf = userinf.getAbsolutePath();
		File userinffile = new File(pathuserinf);
		if( ! userinffile.exists() ){
			// The second argument is the item id that onOptionsItemSelected dispatches on; the
			// third sets the display order.
			menu.add(0, 6, 0, "帐号登录").setIcon(android.R.drawable.ic_menu_myplaces);	
		}else{
			menu.add(0, 6, 0, "帐号登出").setIcon(android.R.drawable.ic_menu_myplaces);
		}
		menu.add(0, 3, 1, getText(R.string.searchMenu)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 5, 2, "清除缓存").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 4, 3, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 2, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 5, "退出").setIcon(android.R.drawable.ic_menu_set_as);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        	MenuSel.exitDialog(activityManager,this);
		} else if (item.getItemId() == 2) {       		
	          	MenuSel.ItemSelected_aboutus(this);
		} else if (item.getItemId() == 3) {  
			onSearchRequested();
		} else if (item.getItemId() == 4) {  
			MenuSel.ItemSelected_feedBack(this);
		} else if (item.getItemId() == 5) {  
			MenuSel.ItemSelected_DeleteMoviePic(this);
		} else if (item.getItemId() == 6) {
			// Only the login item returns true directly; every other item also falls through to
			// the superclass.
			MenuSel.ItemSelected_UserLogin(this);
		  	return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Swaps the button background to show a pressed state and restores it on release or cancel.
	 */
	class TouchListenerButtonDownload implements View.OnTouchListener 
	{ 
		public boolean onTouch (View v, MotionEvent event) 
		{ 
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.bg_video_download_r);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.bg_video_download);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.bg_video_download);
			}
			// Returning false leaves the touch unconsumed, so the click listener still fires.
			return false; 
		} 
	}

	class ButtonDownloadListener implements View.OnClickListener 
	{ 
		public void onClick(View target) 
		{
			
			// Playback is paused while the user decides; "continue" and cancelling both restart
			// it, and "start download" leaves it paused.
			playerVideoView.pause();
			new AlertDialog.Builder(PlayMovieAct.this)
			.setTitle("下载视频")
			.setMessage("将视频下载至SD存储卡后将获得更流畅的播放体验。")
			.setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
					  PlayMovieAct.this.VideoDownload();
				    }
				   }
			)
			.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
               	public void onClick(DialogInterface dialog, int whichButton) {
            		playerVideoView.start();
               	}
              })
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
            	  public void onCancel(DialogInterface dialog) {
            		  playerVideoView.start();
            	  }
            })
         .show();
			
		} 
	}   
}
