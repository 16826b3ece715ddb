/*
 * Shows the bound account's email and counts down, then returns to InsunAndroidActivity by itself
 * unless the user acts first. The timer's task and the two buttons share backButton_count. The
 * value 1000 is a sentinel that makes later ticks do nothing. The logout and go-back buttons set
 * it before leaving, so the countdown cannot navigate a second time.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UserCenter extends Activity
{
	  private static final int MESSAGETYPE_01 = 1;
	  private static final int MESSAGETYPE_02 = 2;
	  private AutoCompleteTextView emailText;
	  private Button logoutButton;
	  private EditText passwordText;
	  private TextView registerButton;
	  private ProgressDialog progressDialog = null;
	  public int nettag = 0;
	  private String myString = null;
	  private int hasFile = 0;
	  private TextView backButton_TV;
	  /**
	   * The count starts at 6 and falls by one per tick. From 6, the label shows 5, 4 and so on
	   * down to 0, and the jump to the main menu happens on the seventh tick.
	   */
	  private int backButton_count = 6;
	  
	  /*定义启动定时器*/
	  Timer autogoback = new Timer(1000, new Runnable() {
			// This will be called at each interval
			@Override
			public void run() {
				if(backButton_count != 1000)
				{
					if(backButton_count>0)
					{
						backButton_count -= 1;
						backButton_TV.setText("账号绑定成功，" + backButton_count + "秒后自动返回。立即返回？");
					}
					else
					{
						if(backButton_count==0)
						{
							// The count is set to the sentinel before stopping, so a tick that
							// runs after this one leaves at once instead of starting the menu
							// again.
							backButton_count = 1000;		
							autogoback.stop();
							Intent intent_menu = new Intent();
							intent_menu.setClass(UserCenter.this, InsunAndroidActivity.class); 
							startActivity(intent_menu);
							finish();
						}
						else
							backButton_count = 0;
					}
				}
			}
		});	//定义定时器结束		
	
	
	@Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter);   
        
        TextView UserEmail_TV =  (TextView) this.findViewById(R.id.uc_usercenter_email); //用户邮箱名
        backButton_TV = (TextView) this.findViewById(R.id.uc_backButton);
        //获得登陆用户名传递的参数
        Intent intent_from = getIntent();   
        Bundle bd =  intent_from.getExtras();
        String useremail = bd.getString("useremail");
        // An empty email leaves the label with its layout text.
        if(!useremail.equals(""))  //非0字节，说明是刚用户登陆成功返回的信息
        {
        	//显示用户账号
        	UserEmail_TV.setText(useremail);
        }
        
        Button uc_logoutButton = (Button) this.findViewById(R.id.uc_logoutButton);
        Button uc_gobackButton = (Button) this.findViewById(R.id.uc_gobackButton);
        
        uc_logoutButton.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {
       		 // Setting the sentinel before opening login keeps the running timer from jumping to
       		 // the main menu behind the login screen.
       		 backButton_count = 1000;
       		 MenuSel.ItemSelected_UserLogin(UserCenter.this);     	  
       	 }
        });
        
        uc_gobackButton.setOnClickListener(new View.OnClickListener()
        {
       	 public void onClick(View v)
       	 {  
       		backButton_count = 1000;
   			Intent intent_menu = new Intent();
    		intent_menu.setClass(UserCenter.this,InsunAndroidActivity.class);
    		startActivity(intent_menu);
    		finish();
       	 }
        });
        
        //定时返回
        autogoback.start();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		autogoback.stop();// 离开（返回键、按钮）后不再计时，也不再跳回主菜单
	}
}
