/*
 * Shows one drawable resource as an image stretched to fill a full-size LinearLayout. newInstance
 * puts the resource id on a new instance, and onCreateView builds the views from it. The id is
 * written to the saved-state bundle in onSaveInstanceState and read back in onCreate, so a
 * recreated fragment still shows the same image.
 */
package com.zalberen.emojimaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class ImageFragment extends Fragment {

    // This is the resource id of the drawable
    private int imageResId;

    /**
     * The id is kept only in a field, not in fragment arguments, so after the system rebuilds the
     * fragment the id comes back only through the saved-state bundle; without it the id would be
     * 0.
     */
    public static ImageFragment newInstance(int imageResId) {
        ImageFragment f = new ImageFragment();
        f.imageResId = imageResId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(imageResId);
        // FIT_XY scales width and height separately, so the image fills the view without keeping
        // its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(image);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
            imageResId = savedInstanceState.getInt("TestFragment:Content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TestFragment:Content", imageResId);
    }
}
