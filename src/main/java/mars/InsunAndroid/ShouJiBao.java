/*
 * Shows the shoujibao layout as a static screen; no views are wired to any behaviour.
 */
package mars.InsunAndroid;

import android.app.Activity;
import android.os.Bundle;

public class ShouJiBao extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.shoujibao);
	 }
	
}
