/*
 * Shows a product's long description. newInstance stores the detail JSON as a string argument,
 * onCreate parses it back, and onCreateView fills a WebView from its "linkdetail" URL. A video
 * player is shown only when the detail has a movie. Pager visibility changes pause or resume that
 * playback.
 */
package com.admin.eyepatch.ui.main.main1;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Parsed from ARG_PARAM1 in onCreate; it holds the whole detail object passed in by the
     * activity.
     */
    private JSONObject data;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DetailsFragment() {
        // Required empty public constructor
    }

    /**
     * param1 must be the detail object serialized as a JSON string, since onCreate parses it back
     * with the JSONObject constructor.
     */
    public static DetailsFragment newInstance(String param1, String param2) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                data = new JSONObject(getArguments().getString(ARG_PARAM1));
                mParam2 = getArguments().getString(ARG_PARAM2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_details, container, false);
        initView();
        return view;
    }

    private void initView(){
        WebView webView = view.findViewById(R.id.webView);
        WebSettings settings= webView.getSettings();
        settings. setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl(data.optString("linkdetail"));//加载url
        // Returning true after loading the URL in the same view keeps tapped links inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        JzvdStd videoplayer = view.findViewById(R.id.videoplayer);
        // optString yields an empty string for a missing field, so a detail without "movie", or
        // with an empty one, hides the player entirely.
        if (!data.optString("movie").equals("")){
            videoplayer.setVisibility(View.VISIBLE);
            videoplayer.setUp(data.optString("movie")
                    , data.optString("title"), Jzvd.SCREEN_WINDOW_NORMAL);
            Glide.with(videoplayer.getContext())
                    .load(data.optString("movie_thumb"))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_load_image)
                            .error(R.drawable.ic_load_image))
                    .into(videoplayer.thumbImageView);
            // Centre-cropping makes the cover image fill the player's thumbnail area without
            // letterboxing.
            videoplayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else {
            videoplayer.setVisibility(View.GONE);
        }


    }

    /**
     * Does nothing unless the host activity implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager reports false when this page is swiped away and true when it returns, so the
        // player library's current video pauses off-screen and resumes on return.
        if (isVisibleToUser) {
            Jzvd.goOnPlayOnResume();
        } else {
            Jzvd.goOnPlayOnPause();
        }
    }
}
