/*
 * Shows a row of images from URL strings and highlights one of them with the primary colour,
 * leaving every other row white.
 */
package com.admin.eyepatch.ui.main.main1;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MainSelectAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until setSelectedIndex is called; it is
     * compared with each holder's adapter position.
     */
    private  int selectedIndex = 0;

    public MainSelectAdapter(List<String> data) {
        super(R.layout.item_main_select,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        LinearLayout item1 = helper.getView(R.id.item);
        ImageView iv = helper.getView(R.id.iv);
        Glide.with(mContext).load(item).into(iv);
        if(selectedIndex==helper.getAdapterPosition()){
            item1.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }else {
            item1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        // Rebinds every row so the old selection turns white and the new one gets the primary
        // colour; calling it with 2 highlights the third row.
        notifyDataSetChanged();
    }
}
