/*
 * A TextView that replaces its typeface with the app_font.ttf asset in every constructor. Text
 * inflated from XML, as well as text created in code, gets the app font.
 */
package barc.birthremind.birthagecal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        createFont();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    // this is called when inflating from XML.
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    private void createFont() {
        // The font is loaded from assets again for each new instance.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "app_font.ttf");
        setTypeface(tf);
    }
}
