/*
 * Feeds a list view from a list of CertFileModel that it holds by reference. getCount and getItem
 * read that list directly. getView inflates a row only when no recycled row is passed in, then
 * fills it for the requested position. The tag and the click listener are set again on every
 * binding, so a recycled row always carries the model it now shows.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.secoclient.mode.CertFileModel;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the certificate file list: one file name per row. A tapped row is handed to the
 * listener with its CertFileModel as the view's tag.
 */
public class CertListAdapter extends BaseAdapter {

    /**
     * Receives the tapped row; {@code v.getTag()} is its CertFileModel.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    private Context context;
    private List<CertFileModel> certFiles = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CertListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, not a copy, and does not redraw, so call
     * notifyDataSetChanged afterwards. The list must not be null, because getCount calls size on
     * it.
     */
    public void setData(List<CertFileModel> certFiles) {
        this.certFiles = certFiles;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return certFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return certFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cert_layout,
                    parent, false);
        }
        CertFileModel certFile = certFiles.get(position);
        convertView.setTag(certFile);

        TextView nameText = convertView.findViewById(R.id.tv_cert_file_name);
        nameText.setText(certFile.getName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        });
        return convertView;
    }
}
