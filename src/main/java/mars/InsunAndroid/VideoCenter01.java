/*
 * Plays a fixed remote MP4 in the on-screen VideoView with a MediaController attached, starting
 * playback as soon as the activity is created. The single button passes the same address to
 * whatever external activity accepts ACTION_VIEW for video/3gpp, then returns RESULT_OK with that
 * intent and closes this screen.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoCenter01 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocenter);

		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new MenuButtonListener());

		VideoView vv = (VideoView) findViewById(R.id.vv);
		Uri uri = Uri.parse("http://3g.moviesite.example/video/03.mp4");
		vv.setVideoURI(uri);
		vv.setMediaController(new MediaController(this));
		vv.start();
	}

	class MenuButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View target) {
			Intent intent_menu1 = new Intent();
			intent_menu1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_menu1.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://3g.moviesite.example/video/03.mp4");
			intent_menu1.setDataAndType(uri, "video/3gpp");
			startActivity(intent_menu1);
			// The result is set before finish() because a result set after finishing is not
			// delivered to the caller.
			VideoCenter01.this.setResult(RESULT_OK, intent_menu1);
			VideoCenter01.this.finish();
		}
	}
}
