/*
 * Crops the bitmap held in AddBirthDetailActivity.user_bitmap to a circle and gives the result
 * back through the static c_bit field.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;

public class Circle_CropActivity extends Activity implements View.OnClickListener {
    CropImageView mCropView;
    /**
     * Set only by the done button; backing out leaves any earlier crop in place.
     */
    public static Bitmap c_bit=null;
    ImageView back,done;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle__crop);

        back=findViewById(R.id.crop_back);
        done=findViewById(R.id.crop_done);
        back.setOnClickListener(this);
        done.setOnClickListener(this);

        mCropView= findViewById(R.id.cropImageView);
        mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
        mCropView.setImageBitmap(AddBirthDetailActivity.user_bitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.crop_back:
                onBackPressed();
                break;
            case R.id.crop_done:
                // The crop goes out through the static field while the result intent carries no
                // data, so a caller reads c_bit after getting RESULT_OK.
                c_bit= mCropView.getCroppedBitmap();

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();

                break;
        }
    }

    /**
     * Closes without calling setResult, so the caller gets the cancelled result.
     */
    @Override
    public void onBackPressed() {

        finish();
    }
}
