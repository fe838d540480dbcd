/*
 * Feeds the VPN mode picker from a list of VpnMoldBean that the constructor receives and keeps by
 * reference. Each binding sets the radio mark and the name colour from the bean's selected flag,
 * so recycled rows always match their bean. Unlike the other adapters, it sets no click listeners
 * and no view tags.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.mode.VpnMoldBean;
import com.leagsoft.uniconnect.R;

import java.util.List;

/**
 * Rows of the VPN mode picker: the selection mark and the mode name.
 */
public class VpnMoldAdapter extends BaseAdapter {

    private Context context;
    private List<VpnMoldBean> moldList;
    private int rowLayout;

    /**
     * rowLayout must contain rb_mold_selected and tv_mold_name, because getView looks both up in
     * the inflated row and uses them without a null check.
     */
    public VpnMoldAdapter(Context context, List<VpnMoldBean> moldList, int rowLayout) {
        this.context = context;
        this.moldList = moldList;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return moldList.size();
    }

    @Override
    public Object getItem(int position) {
        return moldList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        VpnMoldBean mold = moldList.get(position);

        RadioButton selectedMark = convertView.findViewById(R.id.rb_mold_selected);
        TextView nameText = convertView.findViewById(R.id.tv_mold_name);
        selectedMark.setChecked(mold.isSelected());
        nameText.setText(mold.getName());
        nameText.setTextColor(ContextCompat.getColor(context,
                mold.isSelected() ? R.color.ui_text_selected : R.color.ui_text_normal));
        return convertView;
    }
}
