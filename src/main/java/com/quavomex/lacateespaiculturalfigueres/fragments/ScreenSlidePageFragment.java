/*
 * Shows one image page of a slider. newInstance packs the image's folder path, its URL and an
 * index into the fragment arguments. onCreate reads the folder and URL back. onCreateView builds a
 * full-size layout with a centered spinner and hands it, with a new ImageView, to
 * ViewUtils.placeImageInParent.
 */
package com.quavomex.lacateespaiculturalfigueres.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.io.File;

public class ScreenSlidePageFragment extends Fragment {
    private static final String IMAGE_FOLDER = "image_folder";
    private static final String IMAGE_URL = "image_url";
    private static final String INDEX = "index";

    private String image_folder;
    private String image_url;

    /**
     * folder must be non-null because its path is read here. Retaining the instance keeps this
     * fragment object, and the fields set in onCreate, across activity recreation.
     */
    public static ScreenSlidePageFragment newInstance(File folder, String imageUrl, int index){
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_FOLDER,folder.getPath());
        args.putString(IMAGE_URL,imageUrl);
        args.putInt(INDEX,index);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives the literal "Nothing" instead of null. Any exception, such as absent
        // arguments, is printed and leaves both fields null.
        try {
            image_url = getArguments().containsKey(IMAGE_URL) ? getArguments().getString(IMAGE_URL) : "Nothing";
            image_folder = getArguments().containsKey(IMAGE_FOLDER) ? getArguments().getString(IMAGE_FOLDER) : "Nothing";
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout or this cast fails. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_screen_slide_page,container,false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The spinner gets its own container stretched over the whole root, with gravity centering
        // the bar. That container, not the bare bar, is what gets passed on below.
        RelativeLayout loadingProgressBarContainer = new RelativeLayout(rootView.getContext());
        ProgressBar progressBar = new ProgressBar(rootView.getContext(),null,android.R.attr.progressBarStyle);
        loadingProgressBarContainer.setGravity(Gravity.CENTER);
        loadingProgressBarContainer.addView(progressBar);
        rootView.addView(loadingProgressBarContainer,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // Adjusting view bounds lets the ImageView resize to keep the image's aspect ratio.
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        ViewUtils.placeImageInParent(rootView.getContext(), new File(image_folder), image_url, rootView, loadingProgressBarContainer, imageView, true, null);

        return rootView;
    }
}
