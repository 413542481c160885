/*
 * Launches PhotoViewActivity with three image URLs and start position 1, then checks that the
 * pager opens on that page and that the counter text follows the pager. The counter is one-based:
 * index 1 of three shows "2/3".
 */
package com.admin.eyepatch.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.admin.eyepatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void opensAtThePickedImageAndCountsSwipes() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://a.example/1.png", "http://a.example/2.png", "http://a.example/3.png"));
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhotoViewActivity.class).putStringArrayListExtra("image", urls).putExtra("position", 1)).setup().get();
        TextView num = photos.findViewById(R.id.num_tv);
        ViewPager pager = photos.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", num.getText().toString());
        // The counter is read straight after setCurrentItem with no looper idle, so the page
        // change must update num_tv at once: index 2 reads "3/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", num.getText().toString());
    }
}
