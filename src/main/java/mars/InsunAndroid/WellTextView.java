package mars.InsunAndroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the "more" page, shown wrapped over as many lines as it needs.
 */
public class WellTextView extends TextView {

	public WellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(false);
		setHorizontallyScrolling(false);
	}

	public void SetText(String text) {
		setText(text == null ? "" : text.replace("\r\n", "\n"));
	}
}
