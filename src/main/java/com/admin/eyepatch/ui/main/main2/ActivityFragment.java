/*
 * Hosts two tabs in a ViewPager: AllHuoDongFragment at page 0 and ZuoPinFragment at page 1. Two
 * CheckBoxes act as the tab buttons. Tapping a box moves the pager, and swiping the pager updates
 * the boxes; both paths go through setCb. setCb keeps exactly one box checked and makes the
 * checked box unclickable and disabled, so the current tab cannot be toggled off.
 */
package com.admin.eyepatch.ui.main.main2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.admin.eyepatch.R;
import com.bulong.rudeness.RudenessScreenHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends Fragment {
    /**
     * Read from the arguments in onCreate and only stored.
     */
    private String s1;
    private View view;
    private ViewPager mViewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private CheckBox cb_1;
    private CheckBox cb_2;

    public ActivityFragment() {
    }

    public static ActivityFragment newInstance(String param1, String param2) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        // Only param1 is kept, and param2 is dropped. It is stored with putSerializable and read
        // back with getString, which works because the value is a String.
        args.putSerializable("s1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            s1 = getArguments().getString("s1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The density is reset before inflation, so the layout is measured with the adjusted
        // density.
        RudenessScreenHelper.resetDensity(getContext(), 750);
        view = inflater.inflate(R.layout.fragment_activity, container, false);
        initView();
        return view;
    }

    private void initView() {
        cb_1 = view.findViewById(R.id.cb_1);
        // This starting state is the same one setCb(1) produces, matching page 0 as the first page
        // shown.
        cb_1.setChecked(true);
        cb_1.setClickable(false);
        cb_1.setEnabled(false);
        cb_2 = view.findViewById(R.id.cb_2);
        // These listeners use mViewPager, which is only assigned below; that works because a click
        // can only happen after initView has returned.
        cb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                setCb(1);
            }
        });
        cb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                setCb(2);
            }
        });
        mViewPager = view.findViewById(R.id.view_pager);
        // The list is a field that outlives the view, and onCreateView can run again when the view
        // is recreated; without clearing, the pager would see four pages.
        fragments.clear();
        fragments.add(AllHuoDongFragment.newInstance("s1", "s2"));
        fragments.add(ZuoPinFragment.newInstance(0));
        // A limit of 2 keeps both pages alive while switching between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based, while setCb takes 1-based tab numbers.
                if (position == 0) setCb(1);
                else if (position == 1) setCb(2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Any value other than 1 or 2 leaves both boxes unchanged.
     */
    private void setCb(int position) {
        switch (position) {
            case 1:
                cb_1.setChecked(true);
                cb_2.setChecked(false);
                cb_1.setClickable(false);
                cb_1.setEnabled(false);
                cb_2.setClickable(true);
                cb_2.setEnabled(true);
                break;
            case 2:
                cb_1.setChecked(false);
                cb_2.setChecked(true);
                cb_1.setClickable(true);
                cb_1.setEnabled(true);
                cb_2.setClickable(false);
                cb_2.setEnabled(false);
                break;
        }
    }

}
