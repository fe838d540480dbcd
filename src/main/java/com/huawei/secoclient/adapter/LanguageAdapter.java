/*
 * Feeds the language picker from a list of LanguageModel. Each binding reads the row's selected
 * flag and sets both the radio mark and the name colour from it, so a recycled row never keeps the
 * look of the row it showed before. The adapter never changes the flags itself. They change only
 * through LanguageModel.setSelected, outside this class, after which the list must be redrawn to
 * show the change.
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

import com.huawei.secoclient.mode.LanguageModel;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the language picker: the language name and whether it is the chosen one. A tapped row
 * is handed to the listener with its LanguageModel as the view's tag.
 */
public class LanguageAdapter extends BaseAdapter {

    /**
     * Receives the tapped row; {@code v.getTag()} is its LanguageModel.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    private Context context;
    private List<LanguageModel> languages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list object, and nothing is redrawn until notifyDataSetChanged is
     * called. A null list would make getCount fail.
     */
    public void setData(List<LanguageModel> languages) {
        this.languages = languages;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language_layout,
                    parent, false);
        }
        LanguageModel language = languages.get(position);
        convertView.setTag(language);

        TextView nameText = convertView.findViewById(R.id.tv_language_name);
        RadioButton selectedMark = convertView.findViewById(R.id.rb_language_selected);
        nameText.setText(language.getName());
        // A selected row gets the ui_text_selected colour and a checked mark. Any other row gets
        // ui_text_normal and an unchecked mark.
        nameText.setTextColor(ContextCompat.getColor(context,
                language.isSelected() ? R.color.ui_text_selected : R.color.ui_text_normal));
        selectedMark.setChecked(language.isSelected());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after the rows were
                // drawn still gets the taps. With none set, the tap is ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        });
        return convertView;
    }
}
