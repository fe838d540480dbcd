package com.huawei.secoclient.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.mode.VpnSettingModel;
import com.leagsoft.uniconnect.R;

import java.util.List;

/**
 * Rows of the VPN configuration list on the main screen: the selection mark, the configuration
 * name and a detail button. The list object belongs to the caller, which changes it in place and
 * calls notifyDataSetChanged.
 */
public class VpnListAdapter extends BaseAdapter {

    /**
     * Tells the screen what was tapped in a row.
     */
    public interface VpnItemListener {
        /**
         * The row was tapped while no connection is up; the caller updates the selected flags.
         */
        void onItemSelected(VpnSettingModel vpnSettingModel);

        /**
         * The detail button of the row was tapped.
         */
        void onItemDetail(VpnSettingModel vpnSettingModel);
    }

    private Context context;
    private List<VpnSettingModel> vpnList;
    private int rowLayout;
    private VpnItemListener vpnItemListener;
    /**
     * True while a connection is up; the selection is then fixed.
     */
    private boolean connected;

    public VpnListAdapter(Context context, List<VpnSettingModel> vpnList, int rowLayout) {
        this.context = context;
        this.vpnList = vpnList;
        this.rowLayout = rowLayout;
    }

    /**
     * Fixes (true) or frees (false) the selection and redraws the rows to match.
     */
    public void setConnectState(boolean connected) {
        this.connected = connected;
        notifyDataSetChanged();
    }

    public void setVpnItemListener(VpnItemListener vpnItemListener) {
        this.vpnItemListener = vpnItemListener;
    }

    @Override
    public int getCount() {
        return vpnList.size();
    }

    @Override
    public Object getItem(int position) {
        return vpnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        final VpnSettingModel model = vpnList.get(position);

        RadioButton selectedMark = convertView.findViewById(R.id.rb_vpn_selected);
        TextView nameText = convertView.findViewById(R.id.tv_vpn_name);
        selectedMark.setChecked(model.isSelected());
        // Unselected rows look disabled while the selection is fixed.
        selectedMark.setEnabled(!connected || model.isSelected());
        nameText.setText(model.getConnectName());
        nameText.setTextColor(ContextCompat.getColor(context,
                model.isSelected() ? R.color.ui_text_selected : R.color.ui_text_normal));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected && vpnItemListener != null) {
                    vpnItemListener.onItemSelected(model);
                }
            }
        });
        convertView.findViewById(R.id.btn_vpn_detail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vpnItemListener != null) {
                            vpnItemListener.onItemDetail(model);
                        }
                    }
                });
        return convertView;
    }
}
