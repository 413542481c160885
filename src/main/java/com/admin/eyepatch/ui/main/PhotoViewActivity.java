/*
 * Shows the URLs from the "image" string-list extra as swipeable full-screen pages, starting at
 * the "position" extra, which defaults to 0. Each page is a PhotoView filled by Glide, and num_tv
 * shows the current page over the total. The back key or a tap on any image finishes with the
 * anim_in/anim_out transition.
 */
package com.admin.eyepatch.ui.main;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Locale;

public class PhotoViewActivity extends BaseActivity {


    private ViewPager viewPager;
    private int position;
    private ArrayList<String> imagelist;

    @Override
    public int setContentView() {
        title = "";
        return R.layout.activity_photo_view;
    }

    @Override
    public void initView() {
        // Lets the window draw into the system bar areas and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        imagelist = mIntent.getStringArrayListExtra("image");
        position = mIntent.getIntExtra("position", 0);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new SamplePagerAdapter());
        // Called after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void initData() {
        final TextView num = findViewById(R.id.num_tv);
        // Shown 1-based, e.g. position 0 of 5 images gives "1/5".
        num.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, imagelist.size()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // i is 0-based, so it gets the same +1 as the first label.
                num.setText(String.format(Locale.getDefault(), "%d/%d", i + 1, imagelist.size()));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            // Returning true stops the default back handling from finishing a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagelist.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page the pager asks for, and the same drawable serves
            // as placeholder and on load error.
            final PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(photoView)
                    .load(imagelist.get(position))
                    .apply(new RequestOptions()
                            .error(R.drawable.ic_load_image)
                            .placeholder(R.drawable.ic_load_image))
                    .into(photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(view -> {
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem when the pager drops that page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, since instantiateItem returns the PhotoView.
            return view == object;
        }

    }

}
