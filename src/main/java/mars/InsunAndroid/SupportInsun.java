/*
 * Shows a "support us" screen whose four buttons share the app, start a donation, open feedback,
 * or close the screen. The share button asks findNewAdInSD for the newest dated ad image on
 * external storage and builds a send intent around the result. If an image is found, it is
 * attached as a stream; otherwise only text is sent. Donation is handed to AlixPay.pay and
 * feedback to MenuSel.ItemSelected_feedBack, each given this activity. The empty string is the
 * single value that means "no image", both when storage is not mounted and when no dated file
 * matches.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

import mars.InsunAndroid.alipay.AlixPay;

/*点击"支持我们"时的界面*/
public class SupportInsun extends Activity
{
	private Button addWeibo_btn;		//分享SD卡中广告图片的按钮
	private Button zhiFu_btn;			//捐助支付的按钮
	private Button fanKui_btn;			//反馈信息的按钮
	private Button sp_back_btn;			//返回的按钮
	
	private EditText mEditText;
	
	@Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supportinsun);
        
        addWeibo_btn = (Button) this.findViewById(R.id.fabuwb);
        addWeibo_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
       		// The file name comes from findNewAdInSD, so the newest ad image found on the SD card
       		// is the one attached; without one only the text is shared.
       		String adName = findNewAdInSD("ad_480_800_",".jpg");
       		// The Uri is built even when adName is empty, but it is only attached when a name was
       		// found, so an empty name never reaches the chooser.
       		Uri u = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/www.cinemavane.example/" + adName));       		 
       		Intent intent = new Intent(Intent.ACTION_SEND);
       		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       		if (adName.length() > 0)
       			intent.putExtra(Intent.EXTRA_STREAM,u);
       		intent.putExtra(Intent.EXTRA_TEXT, "我正在使用@观片指南 客户端，感觉功能很贴心，有很多有特色的功能 (比如全国影讯查询，超强的搜索功能，丰富的在线视频等等) 。推荐你下载试试，介绍：http://short.example/intro Android版下载：http://short.example/android"); 
       		intent.putExtra(Intent.EXTRA_SUBJECT, "分享 观片指南 客户端"); 
       		intent.setType(adName.length() > 0 ? "image/*" : "text/plain"); 
       		startActivity(Intent.createChooser(intent, "分享到"));		 
       	 }
        });
        
        zhiFu_btn = (Button) this.findViewById(R.id.juanzhu);
        zhiFu_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
       		AlixPay alipay = new AlixPay(SupportInsun.this);
       		alipay.pay();
       	 }
        });  
                
        fanKui_btn = (Button) this.findViewById(R.id.fankui);
        fanKui_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
       		 MenuSel.ItemSelected_feedBack(SupportInsun.this);
       	 }
        });
       
        sp_back_btn = (Button) this.findViewById(R.id.sp_back);
        sp_back_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
        	 finish();
       	 }
        });
    }
	
    /*查找SD卡中最新的广告图片名字*/
    String findNewAdInSD(String adkey,String pictruetype)
    {
		String NewAdmore = "";
		int year,month,day;
		// When this is false, no file is probed; a toast is shown and the empty name is returned.
		boolean isSDCardExist = Environment.MEDIA_MOUNTED.endsWith
			(Environment.getExternalStorageState());
		if (isSDCardExist)
		{		
			// Scans newest first: this year down to 2011, months 12 down to 1, days 31 down to 1, and
			// returns on the first hit. Day 31 is tried for every month; dates that don't exist
			// simply find no file.
			for(year = Calendar.getInstance().get(Calendar.YEAR) ; year > 2010 ; year-- )
			{
				for(month = 12 ; month >=1 ; month-- )
				{
					for(day = 31 ; day >=1 ; day--)
					{
						// For each date, four spellings are tried in this order: plain month and
						// day, a zero before the month, a zero before the day, then a zero before
						// both. For 2012, 3, 5 the names end in 2012_3_5, 2012_03_5, 2012_3_05 and
						// 2012_03_05.
						File adFile =  new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" + adkey + year + "_" + month + "_" + day + pictruetype);
						if(adFile.exists())
						{
							// Only the bare file name is returned, without the storage folder, so
							// the caller must prepend that folder itself, as the share handler
							// does.
							NewAdmore = adkey + Integer.toString(year) + "_" + Integer.toString(month) + "_" + Integer.toString(day) + pictruetype;
							return NewAdmore;
						}
						else
						{
							File adFile_002 =  new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" + adkey + year + "_0" + month + "_" + day + pictruetype);
							if(adFile_002.exists())
							{
							    // The returned name keeps the exact zero-padded spelling that
							    // matched, so the caller's path points at the file that really
							    // exists.
							    NewAdmore = adkey + Integer.toString(year) + "_0" + Integer.toString(month) + "_" + Integer.toString(day) + pictruetype;
							    return NewAdmore;
							}
							else
							{
								File adFile_003 =  new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" + adkey + year + "_" + month + "_0" + day + pictruetype);
								if(adFile_003.exists())
								{
									NewAdmore = adkey + Integer.toString(year) + "_" + Integer.toString(month) + "_0" + Integer.toString(day) + pictruetype;
									return NewAdmore;
								}
								else
								{
									File adFile_004 =  new File(Environment.getExternalStorageDirectory()+ "/www.cinemavane.example/" + adkey + year + "_0" + month + "_0" + day + pictruetype);
									if(adFile_004.exists())
									{
										NewAdmore = adkey + Integer.toString(year) + "_0" + Integer.toString(month) + "_0" + Integer.toString(day) + pictruetype;
										return NewAdmore;
									}
								}
							}
						}
					}
				}
			}	
		}
		else
		{
			// The toast is shown from whichever button called this, and the empty string below
			// still tells that caller to share text only.
			Toast toast = Toast.makeText(this, "对不起！找不到SD卡，请插入SD卡后再试", Toast.LENGTH_LONG);
			toast.show();
		}
		    // This is reached with an empty name when storage is missing or when every date down
		    // to 2011 produced no match.
		    return NewAdmore;
    }
}
