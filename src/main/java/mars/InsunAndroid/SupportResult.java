/*
 * Shows a follow-up screen with a share button and two buttons that both close it. Sharing does
 * not use the system chooser. Instead it starts ShareActivity directly, passing a fixed
 * promotional text and a fixed id as intent extras.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SupportResult extends Activity
{
	private Button addWeibo_btn;		//分享微博的按钮
	private Button sp_back_btn;			//返回的按钮
	private Button fanhui_btn;			//返回的按钮

	@Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supportresult);
        
        addWeibo_btn = (Button) this.findViewById(R.id.fabuwb);
        addWeibo_btn.setOnClickListener(new View.OnClickListener()
        {
           	 public void onClick(View v)
           	 {  
           		 // The extras are keyed "blogtext" and "blogid", so these keys must stay in step
           		 // with whatever ShareActivity reads.
           		 Intent intentShare = new Intent();
                   intentShare.setClass(SupportResult.this, ShareActivity.class);
                   intentShare.putExtra("blogtext", "我正在使用@观片指南 客户端，感觉功能很贴心，有很多有特色的功能 (比如全国影讯查询，超强的搜索功能，丰富的在线视频等等) 。推荐你下载试试，介绍：http://short.example/intro Android版下载：http://short.example/android"); //分享信息
                   intentShare.putExtra("blogid", "3477052751845542"); //微博ID
                   startActivity(intentShare);    		  
           	 }
        });
        
        sp_back_btn = (Button) this.findViewById(R.id.sp_back);
        sp_back_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
        	 // Both back buttons only call finish, which returns to the screen beneath this one in
        	 // the back stack.
        	 finish();
       	 }
        });
        
        fanhui_btn = (Button) this.findViewById(R.id.fanhui);
        fanhui_btn.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
        	 finish();
       	 }
        });
    }
}
