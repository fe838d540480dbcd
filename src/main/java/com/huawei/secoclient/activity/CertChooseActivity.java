/*
 * Lists the files in the certificate folder and returns the one the user taps to the screen that
 * started it. initContent reads the "filtercert" extra first, because loadCertFiles depends on it.
 * When it is set, each file is passed with its saved password to nativeSSLCertFilter, and only
 * those returning 0 are listed; otherwise every file is listed. On a tap, the chosen model is
 * completed with saved-password data and sent back in the result with its full path.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.adapter.CertListAdapter;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 证书管理界面展示证书列表界面
 */
public class CertChooseActivity extends BaseActivity {
    private ListView certListView;

    /**
     * certFiles backs the adapter; certFileNames collects every file name in the folder, filtered
     * or not.
     */
    private List<CertFileModel> certFiles;
    private String certDir;
    private List<String> certFileNames;

    private CertListAdapter certAdapter;

    /**
     * @param certDirPath   证书文件所在目录
     */
    private void loadCertFiles(String certDirPath) {
        // A missing folder returns at once, leaving the list empty.
        File certFolder = new File(certDirPath);
        if (!certFolder.exists()) {
            return;
        }
        for (File file : certFolder.listFiles()) {
            certFileNames.add(file.getName());
            if (filterCert) {
                // The string "null" marks a file with no saved password; it is replaced only when
                // a saved entry has exactly this file name.
                String pwd = "null";
                if (savedCerts != null) {
                    for (int i = 0; i < savedCerts.size(); i++) {
                        if (file.getName().equals(savedCerts.get(i).getName())) {
                            pwd = savedCerts.get(i).getPassword();
                            break;
                        }
                    }
                }
                String certPath = getCertFilesPath() + File.separator + file.getName();
                // Saved passwords are kept encrypted, so a found one is decrypted natively before
                // the filter call, and without one the filter receives the string "null". The
                // listed model keeps the encrypted form.
                String decryptedPwd = "null";
                if (!pwd.equals("null")) {
                    decryptedPwd = VpnConfiguration.nativeDecryptData(pwd);
                }
                int isGm = VpnConfiguration.nativeSSLCertFilter(certPath, decryptedPwd);
                if (isGm == 0) {
                    certFiles.add(new CertFileModel(file.getName(), false, pwd));
                }
            } else {
                // Without filtering, every entry in the folder, including any subfolder, is listed
                // with no password data.
                certFiles.add(new CertFileModel(file.getName(), false));
            }
        }
    }

    private CertStore settingStore;
    /**
     * Saved certificate names with encrypted passwords, loaded once in initData; both the filter
     * and the tap handler match them by file name.
     */
    private List<CertInfoModel> savedCerts;
    private boolean filterCert;

    /**
     * 初始化指定目录下的证书文件列表数据
     */
    private void initData() {
        certDir = getCertFilesPath();
        certFiles = new ArrayList<>();
        certFileNames = new ArrayList<>();

        // The store is created only on first use and reused afterwards.
        if (settingStore == null) {
            settingStore = new CertStore(this, "secoClientVpn");
        }
        //获取加密后保存的证书文件名和密码信息
        savedCerts = settingStore.getCertList("com.leagsoft.uniconnect.cert");
        loadCertFiles(certDir);
    }

    /**
     * 初始化证书列表界面
     */
    private void initViews() {
        setLeftTitle(true, R.string.edit);
        setTitleRes(R.string.enc_cert);

        certListView = findViewById(R.id.language_list);
        setupAdapter();
    }

    private void setupAdapter() {
        if (certAdapter == null) {
            certAdapter = new CertListAdapter(this);
        }
        certListView.setAdapter(certAdapter);
        certAdapter.setData(certFiles);
        certAdapter.notifyDataSetChanged();
        certAdapter.setOnItemClickListener(new CertListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                CertFileModel selectedCert = (CertFileModel) v.getTag();
                String selectedFileName = selectedCert.getName();
                selectedCert.setNeedPassword(true);
                // 判断证书密码是否被保存
                if (savedCerts != null) {
                    for (int n = 0; n < savedCerts.size(); n++) {
                        //保存过密码时，需要确认证书文件名是否匹配
                        if (selectedFileName.equals(savedCerts.get(n).getName())) {
                            selectedCert.setNeedPassword(false);
                            //取出保存加密后密码
                            selectedCert.setPassword(savedCerts.get(n).getPassword());
                            break;
                        }
                    }
                }
                //若证书需要密码且没有保存证书密码、则重新判断一次证书是否需要密码
                if (selectedCert.isNeedPassword() && "null".equals(selectedCert.getPassword())) {
                    int needPswd = VpnConfiguration.nativeSSLCertIsNeedPassWd(getCertFilesPath() + File.separator + selectedCert.getName());
                    if (needPswd == 0) {
                        selectedCert.setNeedPassword(false);
                    }
                }
                Intent data = new Intent();
                data.putExtra("certModel", selectedCert);
                // "gmFilePath" carries the full path used by the GM certificate rows, while
                // "certModel" carries the model used for the client certificate; every tap sends
                // both.
                data.putExtra("gmFilePath", certDir + File.separator + selectedFileName);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_language);
        // Read before initData, since loadCertFiles branches on it; a missing extra means no
        // filtering.
        filterCert = getIntent().getBooleanExtra("filtercert", false);
        initData();
        initViews();
    }
}
