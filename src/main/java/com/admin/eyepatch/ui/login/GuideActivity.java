/*
 * Shows the guide images as swipeable pages and lets the user leave for the main screen from the
 * last page. The pager adapter builds one ImageView per image in pages. A page listener shows the
 * start button only on the final page, and its click opens MainActivity and closes this screen.
 */
package com.admin.eyepatch.ui.login;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.MainActivity;

/**
 * 引导页: shown on the first launch; its last page leads to the main screen.
 */
public class GuideActivity extends BaseActivity {

    /**
     * Drives both the page count and the last-page test, so adding an image here moves the start
     * button to the new last page.
     */
    private final int[] pages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};
    private View btn_start;

    @Override
    public int setContentView() {
        return R.layout.activity_guide;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void initView() {
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        ViewPager vp = findViewById(R.id.vp);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its object only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(GuideActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setImageResource(pages[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images the button shows only at position 2, and swiping back hides it
                // again.
                btn_start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing takes the guide off the back stack, so Back from the main screen does not
            // return here.
            finish();
        }
    }
}
