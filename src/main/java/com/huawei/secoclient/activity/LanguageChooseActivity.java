/*
 * Lists three language choices (automatic, Chinese, English) and marks the one named by the
 * "selectIndex" extra. When the user picks a row that is not already selected, it saves the new
 * index to the "language" preferences, applies it, sends a local broadcast, notifies AppConfig and
 * goes back. Index 1 means Chinese, 2 means English and 3 means automatic.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.huawei.secoclient.adapter.LanguageAdapter;
import com.huawei.secoclient.app.AppConfig;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.LanguageModel;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageChooseActivity extends BaseActivity {

    private ListView languageList;
    private LanguageAdapter languageAdapter;
    private List<LanguageModel> languages;
    /**
     * Starts as the value of the extra and is replaced by the index of the row the user taps.
     */
    private int selectedIndex = 0;

    private void loadLanguages() {
        languages = new ArrayList<>();
        LanguageModel chineseModel = new LanguageModel("中文简体", false, 1);
        LanguageModel englishModel = new LanguageModel("English", false, 2);
        LanguageModel autoModel = new LanguageModel(getResources().getString(R.string.auto), false, 3);
        Intent intent = getIntent();
        int index = intent.getIntExtra("selectIndex", 0);
        selectedIndex = index;
        // 1 marks Chinese, and 0 or 3 mark automatic. Any other value, for example 2 or 7, reaches
        // the default branch and marks English; the position of default among the cases does not
        // change this.
        switch (index) {
            case 1:
                chineseModel.setSelected(true);
                break;
            default:
                englishModel.setSelected(true);
                break;
            case 0:
            case 3:
                autoModel.setSelected(true);
                break;
        }

        // The display order is automatic, Chinese, English, independent of the index values.
        languages.add(autoModel);
        languages.add(chineseModel);
        languages.add(englishModel);
    }

    private void initViews() {
        setLeftTitle(true, R.string.setting);
        setTitleRes(R.string.view_language);

        languageList = findViewById(R.id.language_list);
        bindAdapter();
    }

    private void bindAdapter() {
        // The adapter is created once and reused if bindAdapter runs again.
        if (languageAdapter == null) {
            languageAdapter = new LanguageAdapter(this);
        }
        languageList.setAdapter(languageAdapter);
        languageAdapter.setData(languages);
        languageAdapter.notifyDataSetChanged();
        languageAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The cast relies on the adapter storing each row's LanguageModel as the tag of
                // the clicked view.
                LanguageModel languageModel = (LanguageModel) v.getTag();
                // Any index other than 1 or 2 is saved as 3, so only 1, 2 or 3 is ever written
                // here.
                if (languageModel.getIndex() == 1) {
                    selectedIndex = 1;
                } else if (languageModel.getIndex() == 2) {
                    selectedIndex = 2;
                } else {
                    selectedIndex = 3;
                }

                // Tapping the row that is already selected changes nothing and stays on this
                // screen.
                if (!languageModel.isSelected()) {
                    SharedPreferences preferences = getSharedPreferences("language", MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("languageIndex", selectedIndex);
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    edit.apply();
                    LanguageUtil.applyLanguage(LanguageChooseActivity.this);

                    Intent intent = new Intent();
                    intent.setAction("com.huawei.secoclient.inform_mainActivity_change_language");

                    // The broadcast goes through LocalBroadcastManager, so only receivers
                    // registered for this action in this process get it.
                    LocalBroadcastManager.getInstance(LanguageChooseActivity.this).sendBroadcast(intent);

                    AppConfig.onLanguageChanged(LanguageChooseActivity.this);
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_language);
        loadLanguages();
        initViews();
    }
}
