package mars.InsunAndroid;

import android.app.Activity;

/**
 * Target of a MovieComment case that no listener reaches.
 */
public class BlogCommentPublishActivity extends Activity {
}
