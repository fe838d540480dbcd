/*
 * Feeds the gateway list from a list of ServerAddrMold and turns taps into positions. The row body
 * reports onItemSelected and the edit button reports onItemEdit, both with the index the row was
 * last bound to. No model is attached as a tag, so the listener reads the entry from its own list
 * by that index. Both listeners are set again on each binding, so a recycled row never reports the
 * position it held before.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.secoclient.mode.ServerAddrMold;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the gateway address list: "address:port" and an edit button. Tapping the row chooses
 * that gateway; the edit button asks to modify or delete it. Both report the row position.
 */
public class ServerAddrAdapter extends BaseAdapter {

    /**
     * Receives the position of the row whose edit button or body was tapped.
     */
    public interface OnItemActionListener {
        void onItemEdit(int position);

        void onItemSelected(int position);
    }

    private Context context;
    private List<ServerAddrMold> serverList = new ArrayList<>();
    private OnItemActionListener onItemActionListener;

    public ServerAddrAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object without redrawing. After changing the list, call
     * notifyDataSetChanged so that the positions reported by taps match the rows shown.
     */
    public void setData(List<ServerAddrMold> serverList) {
        this.serverList = serverList;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public int getCount() {
        return serverList.size();
    }

    @Override
    public Object getItem(int position) {
        return serverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_server_addr_layout,
                    parent, false);
        }
        ServerAddrMold server = serverList.get(position);

        TextView addressText = convertView.findViewById(R.id.tv_server_addr_port);
        addressText.setText(server.getServerAddress() + ":" + server.getServerPort());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    // position is the final parameter captured when this row was bound. It no
                    // longer matches the row only if the list changes without a redraw.
                    onItemActionListener.onItemSelected(position);
                }
            }
        });
        convertView.findViewById(R.id.btn_server_addr_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemActionListener != null) {
                            // With no listener set, taps on the row body and on the edit button
                            // are both ignored.
                            onItemActionListener.onItemEdit(position);
                        }
                    }
                });
        return convertView;
    }
}
