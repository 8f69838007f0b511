/*
 * Shows a bundled HTML privacy page in a WebView. Both the on-screen back button and the system
 * back key simply finish the activity.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class LoadPrivacy_Activity extends Activity implements View.OnClickListener{

    WebView privacy_detail;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadprivacy_activity);
        back = findViewById(R.id.btn_backp);
        privacy_detail = findViewById(R.id.wvprivacy);
        privacy_detail.loadUrl("file:///android_asset/pp_policy.html");
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_backp:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the default back handling, closing only this screen.
        finish();
    }
}
