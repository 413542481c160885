/*
 * Binds a music list and highlights one selected row. That row's texts take the primary color, and
 * its iv_1 icon shows an animated or a gray image depending on play state. Changing the selection
 * or the play state redraws every row.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.Context;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {
    private Context mContext;
    /**
     * Position of the highlighted row; 0 highlights the first row until setSelectitem is called.
     */
    private int selectPos=0;
    private boolean isPlay=false;
    public MusicAdapter(List<Music> data, Context mContext) {
        super(R.layout.item_music, data);
        this.mContext=mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {

        // Both branches set colors and icon visibility because recycled holders keep the previous
        // row's state.
        if (helper.getAdapterPosition()==selectPos){
            helper
                    .setTextColor(R.id.tv_1,mContext.getResources().getColor(R.color.colorPrimary))
                    .setTextColor(R.id.tv_2,mContext.getResources().getColor(R.color.colorPrimary))
            .setTextColor(R.id.tv_num,mContext.getResources().getColor(R.color.colorPrimary));
            ImageView iv_1=helper.getView(R.id.iv_1);
            helper.setVisible(R.id.iv_1,true);
            if (isPlay){
                Glide.with(mContext).load(R.mipmap.ic_play_gif).into(iv_1);
            }else {
                Glide.with(mContext).load(R.mipmap.ic_play_gray).into(iv_1);
            }
        }else {
            helper.setVisible(R.id.iv_1,false)
                    .setTextColor(R.id.tv_1,mContext.getResources().getColor(R.color.text3))
                    .setTextColor(R.id.tv_2,mContext.getResources().getColor(R.color.text9))
                    .setTextColor(R.id.tv_num,mContext.getResources().getColor(R.color.text9));
        }
        helper.setText(R.id.tv_1,item.title);

        // The artist "<unknown>" is replaced by a string resource.
        if (item.artist.equals("<unknown>")){
            helper.setText(R.id.tv_2,R.string.wei_zhi_ge_shou);
        }else {
            helper.setText(R.id.tv_2,item.artist);
        }

        // Registers iv_1 for the adapter's child-click listener.
        helper.addOnClickListener(R.id.iv_1);
        // Shows a one-based number, e.g. layout position 0 displays 1.
        helper.setText(R.id.tv_num,(helper.getLayoutPosition()+1)+"");
    }

    public void setSelectitem(int selectPos) {
        this.selectPos = selectPos;
        // Full redraw since both the old and the new selected rows change.
        notifyDataSetChanged();
    }

    public void setPlay(boolean play) {
        isPlay = play;
        notifyDataSetChanged();
    }
}
