/*
 * Supplies one page of a pager: a bare image view with the header picture, built in code with no
 * layout file.
 */
package barc.birthremind.birthagecal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One page of the header pager on the add screen.
 */
public class AutoScrollPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        // CENTER_CROP fills the whole page and trims the overflow instead of leaving empty bars.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.pager_header);
        return image;
    }
}
