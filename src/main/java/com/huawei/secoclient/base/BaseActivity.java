package com.huawei.secoclient.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.ui.DialogUtil;
import com.leagsoft.uniconnect.R;

import java.io.File;

/**
 * Base of the app's screens: builds the content through initContent and drives the title bar
 * that every layout includes (left back image and title, centre title, right title and image).
 * The title bar views are looked up on each call, because some screens set their layout again.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True while the screen is started (between onStart and onStop).
     */
    protected boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
    }

    /**
     * Sets the layout and sets up the screen.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    public void setTitleRes(int resId) {
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(resId);
    }

    public void setTitleText(String title) {
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }

    public void setLeftTitle(boolean showBackImage, int resId) {
        setLeftTitle(showBackImage, getString(resId));
    }

    /**
     * Shows the left title, and the back image before it when asked. Both finish the screen when
     * tapped, until the screen sets its own listener on them.
     */
    public void setLeftTitle(boolean showBackImage, String title) {
        ImageView leftImage = findViewById(R.id.toolbar_left_image);
        TextView leftTitle = findViewById(R.id.toolbar_left_title);
        leftImage.setVisibility(showBackImage ? View.VISIBLE : View.GONE);
        leftTitle.setVisibility(View.VISIBLE);
        leftTitle.setText(title);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        leftImage.setOnClickListener(backListener);
        leftTitle.setOnClickListener(backListener);
    }

    /**
     * Shows the right title; the screen sets its listener.
     */
    public void setRightTitle(int resId) {
        TextView rightTitle = findViewById(R.id.toolbar_right_title);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText(resId);
    }

    /**
     * Shows the right image; the screen sets its listener.
     */
    public void setRightImage(int resId) {
        ImageView rightImage = findViewById(R.id.toolbar_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(resId);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * Shows the waiting notice with this message. Login requests call it from worker threads too,
     * so the notice is shown on the UI thread.
     */
    public void showMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.show(BaseActivity.this, getString(resId));
            }
        });
    }

    /**
     * Hides the waiting notice, if one is shown.
     */
    public void showNotice() {
        DialogUtil.dismiss(this);
    }

    /**
     * Shows a message with a confirm button that closes it.
     */
    public void showAlert(int resId) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.confirm, null);
        builder.create().show();
    }

    /**
     * Folder the imported certificates are kept in; callers append File.separator and the file
     * name.
     */
    public String getCertFilesPath() {
        return getFilesDir().getAbsolutePath() + File.separator + "cert";
    }

    /**
     * Folder the native libraries are copied to for the native side.
     */
    public String getLibPath() {
        return getFilesDir().getAbsolutePath() + File.separator + "lib";
    }

    /**
     * Saves the session's SMS-authentication flag (SharedPreferences "SMS_AUTH" / "simAuth");
     * while it is set, the connected details screen does not offer the password change.
     */
    public void saveSimAuth(boolean simAuth) {
        getSharedPreferences("SMS_AUTH", MODE_PRIVATE).edit().putBoolean("simAuth", simAuth).apply();
    }
}
