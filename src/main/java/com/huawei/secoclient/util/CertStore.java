package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.VpnSettingModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the imported certificate list and the VPN configuration list as JSON in a
 * SharedPreferences file named by the caller. Reads give an empty list, never null, when nothing
 * (or nothing readable) is saved under the key.
 */
public class CertStore {

    private final SharedPreferences preferences;

    public CertStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public List<CertInfoModel> getCertList(String key) {
        return readList(key, new TypeToken<ArrayList<CertInfoModel>>() {
        }.getType());
    }

    /**
     * Replaces the whole list saved under the key.
     */
    public void saveCertList(String key, List<CertInfoModel> certList) {
        writeList(key, certList);
    }

    public List<VpnSettingModel> getVpnList(String key) {
        return readList(key, new TypeToken<ArrayList<VpnSettingModel>>() {
        }.getType());
    }

    /**
     * Replaces the whole list saved under the key.
     */
    public void saveVpnList(String key, List<VpnSettingModel> vpnList) {
        writeList(key, vpnList);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> readList(String key, Type listType) {
        List<T> list = (List<T>) JsonUtil.fromJson(preferences.getString(key, ""), listType);
        return list != null ? list : new ArrayList<T>();
    }

    private void writeList(String key, List<?> list) {
        preferences.edit().putString(key, JsonUtil.toJson(list)).apply();
    }
}
