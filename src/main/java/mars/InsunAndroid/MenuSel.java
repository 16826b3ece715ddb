/*
 * Static helpers behind the app's menus and its offline cache, all built on one app directory in
 * external storage. Login state is only the presence of a marker file, and the user's details are
 * cut out of a small XML file by tag search. The favourite helpers and the menu dialogs rely on
 * that state. The download helpers share one pattern. Each writes to a ".part" file and lets
 * keep() rename it to the real name only after the length check. The cache variants skip the
 * network entirely once the target file exists.
 */
package mars.InsunAndroid;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class MenuSel {
	/**
	 * Both choices delete a tree and then recreate the base directory before pic_cache, because
	 * mkdir makes only one level. When the tree was absent or is a plain file, delete reports
	 * false and a "nothing cached" toast is shown instead.
	 */
	public static void ItemSelected_DeleteMoviePic(final Context context){
		new AlertDialog.Builder(context).setTitle("清理缓存").setMessage("注意：清理后将无法使用离线功能，请选择清理方式")
		.setPositiveButton("全部清除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (DeleteSDDir("www.cinemavane.example")) {
					Toast.makeText(context, "缓存全部清空！", Toast.LENGTH_SHORT).show();
					createSDDir("www.cinemavane.example");
					createSDDir("www.cinemavane.example/pic_cache");
				} else {
					Toast.makeText(context, "暂无缓存！", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("仅海报剧照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (DeleteSDDir("www.cinemavane.example/pic_cache")) {
					Toast.makeText(context, "缓存已清空！", Toast.LENGTH_SHORT).show();
					createSDDir("www.cinemavane.example");
					createSDDir("www.cinemavane.example/pic_cache");
				} else {
					Toast.makeText(context, "暂无缓存！", Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}
	public static boolean createSDDir(String dirName) {
		String SDPATH = android.os.Environment.getExternalStorageDirectory() + "/";
		File dir = new File(SDPATH + dirName);
		// mkdir returns false when the directory already exists or its parent is missing, and
		// callers ignore that result.
		return dir.mkdir();
	}
	public static boolean DeleteSDDir(String dirName) {
		String SDPATH = android.os.Environment.getExternalStorageDirectory() + "/";
		File dir = new File(SDPATH + dirName);
		return delDir(dir);
	}
	/**
	 * Deletes depth-first: plain files go first, subdirectories are emptied by recursion, and then
	 * the directory itself is removed. It returns true whenever the directory existed, even if
	 * some deletions failed, since their results are not checked.
	 */
	public static boolean delDir(File dir){
		if (dir == null || !dir.exists() || dir.isFile()) {
	        return false;
	    }
	 
		for (File file : dir.listFiles()) {
	        if (file.isFile()) {
	            file.delete();
	        }else if(file.isDirectory()){     
	            delDir(file); //递归
	        }
	    }
	    dir.delete();
		return true;
	}
	static void exitDialog(final ActivityManager activityMgr, final Context context) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("退出程序")
				.setMessage("是否退出电影风向标？").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Ends the app by restarting its package and then letting the
								// application singleton close what it tracks.
								activityMgr.restartPackage(context.getPackageName());
								InsunApplication.getInstance().exit();
							}// end onClick
						})// end event listener
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}// end onClick
						})// end event listener
				.create();
		dialog.show();
	}
	public static void ItemSelected_feedBack(Context context) {
		Intent intent_menu = new Intent();
		intent_menu.setClass(context, FeedBack.class);
		context.startActivity(intent_menu);		
	}
	public static void ItemSelected_supportInsun(Context context) {
		Intent intent_menu = new Intent();
		intent_menu.setClass(context, SupportInsun.class);
		context.startActivity(intent_menu);		
	}
	public static void ItemSelected_aboutus(Context context) {
		TextView txt = new TextView(context);
		txt.setTextSize(16);
		txt.setPadding(20, 10, 20, 10);
		String verName = Config.getVerName(context);
		txt.setText("电影风向标 www.movievane.example\n心有多宽 路有多远\n版本号："+verName+"\n客服QQ：12345678\n示例文化传媒公司 版权所有\nCopyright 2011\nAll Rights Reserved");
		new AlertDialog.Builder(context)
		.setTitle("关于").setIcon(R.drawable.icon_s).setView(txt).show();	
	}
	/**
	 * Works as a login/logout toggle. When a user is logged in, the logout dialog is shown and
	 * false is returned. Otherwise the login screen opens with an empty "regname" extra and true
	 * is returned.
	 */
	public static boolean ItemSelected_UserLogin(Context context) {
		boolean retBoolean;
		if (ItemSelected_UserLogout(context)){
			retBoolean = false;
		} else {
			Intent intent_menu = new Intent();
			intent_menu.putExtra("regname", "");
			intent_menu.setClass(context, UserLogin.class);
			context.startActivity(intent_menu);
			retBoolean = true;
		}
		return retBoolean;
	}
	/**
	 * Returns five empty strings when logged out. When logged in, it returns username, real name,
	 * uid, token and token secret in that order. It returns null if the file cannot be read or a
	 * tag cannot be cut.
	 */
	public static String[] getUserinf(){
		String[] Userinf = {"","","","",""};
		boolean isUserLogin = isUserLogin();
		try {
			if (isUserLogin) {
		        File myfile = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_inf.xml");
			    InputStream is = new FileInputStream(myfile);
			    BufferedInputStream bis = new BufferedInputStream(is);
			    ByteArrayBuffer baf = new ByteArrayBuffer(50);
			    int current = 0;
			    while((current = bis.read()) != -1){
			    	baf.append((byte)current);
			    }
			    // Bytes are decoded with the platform default charset.
			    String myString = new String(baf.toByteArray());
			    // Each added constant is the length of its opening tag; for example, "<username>"
			    // has 10 characters. A missing closing tag yields -1, which is below the start
			    // index, so substring throws and the method returns null.
			    Userinf[0] = myString.substring(myString.indexOf("<username>")+10, myString.indexOf("</username>"));
			    Userinf[1] = myString.substring(myString.indexOf("<userrealname>")+14, myString.indexOf("</userrealname>"));
			    Userinf[2] = myString.substring(myString.indexOf("<useruid>")+9, myString.indexOf("</useruid>"));
			    Userinf[3] = myString.substring(myString.indexOf("<usertoken>")+11, myString.indexOf("</usertoken>"));
			    Userinf[4] = myString.substring(myString.indexOf("<usertokensecret>")+17, myString.indexOf("</usertokensecret>"));
			}
		} catch (Exception e1) {
			Userinf = null;
		}
	    return Userinf;
	}
	/**
	 * Being logged in means only that the marker file exists; its contents are never read.
	 */
	public static boolean isUserLogin() {
		File f = new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_login_ok.tmp");
		return f.exists();
	}
	
	/**
	 * A version counts as dismissed when a file with exactly that name exists in the app
	 * directory.
	 */
	public static boolean isIgnoreNew(String whatsnew_ver) {
		File f = new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"+whatsnew_ver);
		return f.exists();
	}
	
	/**
	 * Downloads the user's favourites list and then does a plain substring search for the id over
	 * the whole text. Any failure, including a null user record, is printed and gives false. When
	 * logged out, the username sent is empty.
	 */
	public static boolean isFav(String id) {
		boolean retboolean = false;
		try {
			Uri xmlUri = NetType.reWriteXmlFile("http://3g.movievane.example/movieinsuntid.asp?u=" + URLEncoder.encode(getUserinf()[0]),
					new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
	        File f = new File(xmlUri.getPath());
		    InputStream is = new FileInputStream(f);
		    BufferedInputStream bis = new BufferedInputStream(is);
		    ByteArrayBuffer baf = new ByteArrayBuffer(6144);
	        int current = 0;
	        while((current = bis.read()) != -1){
	        	baf.append((byte)current);
	        }
	        String favstring = new String(baf.toByteArray());
	        retboolean =  favstring.indexOf(id) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retboolean;
	}
	
	/**
	 * The server reply is saved to favResult.xml but never read, so success here means only that
	 * the download completed and was kept.
	 */
	public static String addFav(String id) {
		try {
	        reWriteXmlFile("http://3g.movievane.example/addFav.asp?f=add&i="+id+"&e=" + URLEncoder.encode(getUserinf()[0]),
					 new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"), "favResult.xml");
		} catch (Exception e) {
			e.printStackTrace();
			return "收 藏 失 败";
		}
		return "收 藏 成 功";
	}
	/**
	 * Same request as addFav with f=no; again, success reflects only a completed download.
	 */
	public static String noFav(String id) {
		try {
	        reWriteXmlFile("http://3g.movievane.example/addFav.asp?f=no&i="+id+"&e=" + URLEncoder.encode(getUserinf()[0]),
					 new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"), "favResult.xml");
		} catch (Exception e) {
			e.printStackTrace();
			return "取 消 失 败";
		}
		return "取 消 成 功";
	}
	/**
	 * Returns true once the logout dialog is shown, and false when there is no marker file or the
	 * user file cannot be parsed. Confirming deletes both the marker and the user file and then
	 * opens the main activity. The files are deleted before that activity starts, so it sees the
	 * logged-out state.
	 */
	public static boolean ItemSelected_UserLogout(final Context context) {
		boolean retBoolean;
		final File file = new File(android.os.Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_login_ok.tmp");
		if (file != null && file.exists() && !file.isDirectory()){
			//若已经登录 设置 为注销
			try {
		        File myfile = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_inf.xml");
			    InputStream is = new FileInputStream(myfile);
			    BufferedInputStream bis = new BufferedInputStream(is);
			    ByteArrayBuffer baf = new ByteArrayBuffer(50);
			    int current = 0;
			    while((current = bis.read()) != -1){
			    	baf.append((byte)current);
			    }
			    String myString = new String(baf.toByteArray());
			    String userrealname = myString.substring(myString.indexOf("<userrealname>")+14, myString.indexOf("</userrealname>"));
			    String username = myString.substring(myString.indexOf("<username>")+10, myString.indexOf("</username>"));
			    final String showName;
			    // When the name contains the marker text, only the part before its first
			    // occurrence is kept and a fixed suffix is appended; otherwise the name is shown
			    // unchanged.
			    if (username.indexOf("微博")!=-1) {
			    	showName = username.split("微博")[0]+"微博登录) 是否登出？";
			    } else {
			    	showName = username;
			    }
				Dialog dialog_setting = new AlertDialog.Builder(context)
				.setTitle("帐号登出").setMessage("当前登录的帐号是:\n\n"+showName)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						file.delete();
						File myfile = new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/user_inf.xml");
				    	myfile.delete();
					    Intent intent_menu = new Intent();
					    intent_menu.setClass(context, InsunAndroidActivity.class);
					    context.startActivity(intent_menu);			
					}// end onClick
				})// end event listener
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}// end onClick
				})// end event listener
				.create();
				dialog_setting.show();		
				
			} catch (Exception e1) {
				return false;
			}
		    retBoolean = true;
		} else {
			retBoolean = false;
		}
	    return retBoolean;
	}
	/**
	 * Downloads only when the file is missing, so an existing copy is returned however old it is.
	 * A non-200 status throws before anything is renamed.
	 */
	public static Uri cacheXmlFile(String path, File saveDir, String filename) 
			throws Exception {
		File file = new File(saveDir, filename);
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			//设置网络连接超时时间
			conn.setConnectTimeout(40000);	
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200)
				throw new Exception("文件下载失败！");
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[20480];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return keep(conn, file);
		} else {
			return Uri.fromFile(file);
		}
	}
	/**
	 * Always fetches and replaces the named file, unlike cacheXmlFile, which reuses an existing
	 * copy.
	 */
	public static Uri reWriteXmlFile(String path, File saveDir, String filename) 
			throws Exception {
		File file = new File(saveDir, filename);
		FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		//设置网络连接超时时间
		conn.setConnectTimeout(20000);	
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != 200)
			throw new Exception("文件下载失败！");
		InputStream inStream = conn.getInputStream();
		byte[] buffer = new byte[10240];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return keep(conn, file);
	}
	/** A download goes to file + ".part" and becomes file only when it came whole. */
	static Uri keep(HttpURLConnection conn, File file) throws Exception {
		File part = new File(file.getPath() + ".part");
		// A Content-Length of -1 means the length is unknown, and then the size check is skipped.
		// && binds tighter than ||, so a mismatch throws without attempting the rename. For
		// example, if 5000 bytes are announced and 4800 arrive, the call throws and the target
		// file stays absent.
		if (conn.getContentLength() != -1 && part.length() != conn.getContentLength() || !part.renameTo(file))
			throw new Exception("文件下载失败！");
		return Uri.fromFile(file);
	}
	/**
	 * Returns true exactly when the package manager resolves the name. The flag also counts
	 * packages whose data was kept after uninstall. A null or empty name is rejected up front.
	 */
	public static boolean checkBrowser(String packageName, Context context) {
		  if (packageName == null || "".equals(packageName))
			     return false;
		  boolean ret = false;
		  try {
			  
			  context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES );
			  ret = true;
		 } catch (PackageManager.NameNotFoundException e) {
	   }
	   return ret;
	}
	public static Uri cachePngFile(String path, File saveDir) 
			throws Exception {
		// The cache name is derived from MD5.getMD5 over the URL bytes, so a given URL always maps
		// to the same file; the connect timeout here is 100 seconds.
		File file = new File(saveDir, MD5.getMD5(path.getBytes())+".insunpng");
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(100000);	
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200)
				throw new Exception("文件下载失败！");
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[10240];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return keep(conn, file);
		} else {
			return Uri.fromFile(file);
		}
	}
	public static void loadImage(String url, ImageView img, Context context) {
		Bitmap bitmap = null;
		try {
			Uri imageUri = cachePngFile(url, new File(Environment.getExternalStorageDirectory()+"/www.cinemavane.example/"));
			bitmap = android.provider.MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// On any failure the bitmap stays null, so the ImageView is cleared rather than left
		// showing an older image.
		img.setImageBitmap(bitmap);
	}
	public static Uri cacheFileNoMd5(String path, File saveDir)
			throws Exception {
		// The name keeps its leading slash; for example, ".../img/a.xml" gives "/a.xml", which
		// File resolves inside saveDir. A path with no slash makes substring(-1) throw.
		File file = new File(saveDir, path.substring(path.lastIndexOf('/')));
		File parentDir = file.getCanonicalFile().getParentFile();
		// The canonical check rejects names that do not resolve directly inside saveDir. For
		// example, a URL ending in "/.." resolves to saveDir's parent, so the call throws.
		if (parentDir == null || !parentDir.equals(saveDir.getCanonicalFile()))
			throw new Exception("文件下载失败！");
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// 设置网络连接超时时间
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200)
				throw new Exception("文件下载失败！");
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[10240];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return keep(conn, file);
		} else {
			return Uri.fromFile(file);
		}
	}
	public static Uri cacheXmlFileMd5(String path, File saveDir)
			throws Exception {
		// Same as cachePngFile but with an ".xml" suffix, so XML and image caches of one URL do
		// not collide.
		File file = new File(saveDir, MD5.getMD5(path.getBytes())+".xml");
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file.getPath() + ".part");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// 设置网络连接超时时间
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200)
				throw new Exception("文件下载失败！");
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[10240];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return keep(conn, file);
		} else {
			return Uri.fromFile(file);
		}
	}
	public static void ItemSelected_More(final Context context){
        String[] CinemaB = {"支持电影风向标", "退出"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.city);
		builder.setTitle("更多");
		builder.setItems(CinemaB, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Index 0 opens the support screen; the only other item, index 1, leads to the
				// exit confirmation.
				if (which==0) {
					MenuSel.ItemSelected_supportInsun(context);
				} else {
					ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					exitDialog(activityMgr, context);
				}
			}// end onClick
		});

		Dialog dialog_more = builder.create();
		dialog_more.show();
	}
}
