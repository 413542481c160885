/*
 * Renders a list of option groups, each a JSON object with a "title" and an "item" array, as a
 * heading above a TagFlowLayout of the items' titles. Tags whose text matches an entry in
 * selectList start out selected. Tag taps are reported through flowLayoutOnSelectListener with the
 * group's JSON object and the tag's index in that group, so the caller keeps the selection state.
 */
package com.admin.eyepatch.ui.main.main1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopRecyclerviewAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private LayoutInflater mLayoutInflater;
    private flowLayoutOnSelectListener mFlowLayoutOnSelectListener;
    /**
     * Titles to show as already selected, matched by exact string equality against tag text; it
     * may be null or empty.
     */
    private  List<String> selectList;

    /**
     * onSelect gets the group object and the index of a selected tag; unSelect gets the index of a
     * tag the flow layout reports as deselected.
     */
    interface flowLayoutOnSelectListener {
        void onSelect(JSONObject item, int i);
        void unSelect(JSONObject item, int i);
    }

    /**
     * The context is used only to build the inflater for tag views.
     */
    PopRecyclerviewAdapter(List<JSONObject> data, List<String> selectList,  Context context, flowLayoutOnSelectListener flowLayoutOnSelectListener) {
        super(R.layout.item__sku_recycler, data);
        mLayoutInflater = LayoutInflater.from(context);
        this.mFlowLayoutOnSelectListener = flowLayoutOnSelectListener;
        this.selectList = selectList;
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        helper.setText(R.id.title, item.optString("title"));
        final TagFlowLayout flowLayout = helper.getView(R.id.id_flowlayout);
        final JSONArray array = item.optJSONArray("item");
        final List<String> list = new ArrayList<>();

        // Requires an "item" array; a missing "title" on an entry gives an empty tag label,
        // because optString returns "" by default.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            list.add(object.optString("title"));
        }
        // A new TagAdapter is built on every bind, so a reused row always shows the current
        // group's tags.
        flowLayout.setAdapter(new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) mLayoutInflater.inflate(R.layout.tv, flowLayout, false);
                textView.setText(s);
                return textView;
            }


            @Override
            public boolean setSelected(int position, String t) {
                // Preselects by title, not position: with selectList ["Red"], a tag labelled "Red"
                // starts selected in every group that has one.
                if (selectList != null&&selectList.size()>0) {
                    for (int i = 0; i < selectList.size(); i++) {
                        if (selectList.get(i).equals(t)) {
                            return true;
                        }
                    }
                }
                // Falls back to the library's default when no title matches.
                return super.setSelected(position, t);
            }

            @Override
            public void unSelected(int position, View view) {
                mFlowLayoutOnSelectListener.unSelect(item, position);
            }
        });
        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // only the last position in the set is reported
                Iterator<Integer> iterator = selectPosSet.iterator();
                // Stays null when the set is empty, such as after the only selected tag is
                // cleared, so onSelect is not called then.
                Integer pos = null;
                while (iterator.hasNext()) {
                    pos = iterator.next();
                }
                if (pos != null) {
                    mFlowLayoutOnSelectListener.onSelect(item, pos);
                }
            }
        });
    }
}
