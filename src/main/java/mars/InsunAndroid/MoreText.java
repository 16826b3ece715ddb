package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows two headings and a block of text passed as the "title01", "title02" and "content" Intent
 * extras. The body goes through WellTextView.SetText rather than a plain TextView. Tapping
 * anywhere on the text layout closes the screen.
 */
public class MoreText extends Activity {
	WellTextView wt;
	TextView t1,t2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moretext);
        Intent intent_moretext = this.getIntent();
        String title01 = intent_moretext.getStringExtra("title01");
        String title02 = intent_moretext.getStringExtra("title02");
        String content_txt = intent_moretext.getStringExtra("content");
        t1 = (TextView)this.findViewById(R.id.title01);
        t2 = (TextView)this.findViewById(R.id.title02);
        t1.setText(title01);
        t2.setText(title02);
        wt = (WellTextView)this.findViewById(R.id.content01);
        wt.SetText(content_txt);
        // The click listener sits on the enclosing layout, so a tap anywhere on it dismisses the
        // activity.
        this.findViewById(R.id.txtlayout).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
        });
    }

}
