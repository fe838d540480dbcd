/*
 * Saves a file shared to the app as a certificate in the app's certificate folder, after the user
 * confirms. initContent shows a dialog. Confirming reads the ACTION_SEND intent's EXTRA_STREAM
 * URI. File-scheme URIs first pass a storage-permission check, and other schemes go straight to
 * saveCert. saveCert copies the URI's bytes through the content resolver into a file named after
 * the URI's last path segment, then shows a success or failure toast and finishes. Every path ends
 * in finish(), so the activity never outlives one save attempt.
 */
package com.huawei.secoclient.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.FileUtil;
import com.huawei.secoclient.util.StringUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Locale;

public class SaveCertFileActivity extends BaseActivity {
    /**
     * Requested together under request code 110; onRequestPermissionsResult matches that same
     * code, so the two values must change together.
     */
    private static final String[] PERMISSIONS = new String[]
            {
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };

    /**
     * Final step of every save path; the toast and finish() always follow, whatever saveFromIntent
     * returns.
     */
    private void saveCert() {
        boolean isSuccess = saveFromIntent();
        showResultAndFinish(isSuccess);
    }

    /**
     * Shown once from initContent. Confirm continues to onConfirmSave; Cancel finishes silently,
     * with no toast and no result.
     */
    private void showSaveConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_sava);
        builder.setTitle(R.string.tips);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmSave();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    private boolean needStoragePermission() {
        // Runtime permissions exist only from API 23, so older devices always report false here
        // and save without asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the shared URI only to choose a path; saveFromIntent reads the intent again to do the
     * copy.
     */
    private void onConfirmSave() {
        Intent i = getIntent();
        String action = i.getAction();
        Uri fileUri = null;
        if ((action != null) && (action.equals(Intent.ACTION_SEND))) {
            fileUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        // A missing stream extra or any action other than ACTION_SEND ends here with the failure
        // toast.
        if (fileUri == null) {
            showResultAndFinish(false);
            return;
        }
        String scheme = StringUtil.nullToEmpty(fileUri.getScheme());
        // The scheme is compared lowercased, so "FILE" also matches. A null scheme becomes "" and
        // takes the direct save path.
        if (scheme.toLowerCase(Locale.getDefault()).startsWith("file")) {
            requestStoragePermission();
        } else {
            saveCert();
        }
    }

    /**
     * Success means that saveUriToFile threw nothing and returned a path, so a URI without a
     * usable name counts as not saved.
     */
    private boolean saveFromIntent() {
        boolean ret = false;
        Intent i = getIntent();
        String action = i.getAction();
        if ((action != null) && (action.equals(Intent.ACTION_SEND))) {
            Uri fileUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                ret = saveUriToFile(this, fileUri) != null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void showResultAndFinish(boolean isSuccess) {
        ToastUtil.show(this, isSuccess ? R.string.save_success
                : R.string.save_failed);
        finish();
    }

    /**
     * When the permission is already held, this saves at once; otherwise the save waits for
     * onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        try {
            if (needStoragePermission()) {
                //申请写入权限
                ActivityCompat.requestPermissions(this, PERMISSIONS, 110);
            } else {
                saveCert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sava_cert);
        setLeftTitle(true, R.string.back);
        setTitleRes(R.string.save);
        showSaveConfirm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The save runs for this request code without looking at grantResults.
        if (requestCode == 110) {
            saveCert();
        }
    }

    /**
     * A null stream from the resolver throws FileNotFoundException, so nothing counts as saved.
     */
    public void copyUriToFile(Context ctx, Uri fileUri, File dstFile) throws IOException {
        InputStream in = ctx.getContentResolver().openInputStream(fileUri);
        if (in == null) {
            throw new FileNotFoundException(fileUri.toString());
        }
        OutputStream out = new FileOutputStream(dstFile);
        copyStream(in, out);
        // copyStream has already closed both streams through its buffered wrappers; closing a
        // Closeable a second time has no effect.
        in.close();
        out.close();
    }

    /**
     * Returns the number of bytes copied and always closes both the given streams through the
     * buffered wrappers. For a 5000-byte source, count adds up each chunk read and ends at 5000.
     */
    public int copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[2048];
        BufferedInputStream in = new BufferedInputStream(input, 2048);
        BufferedOutputStream out = new BufferedOutputStream(output, 2048);
        int count = 0;
        try {
            int n = 0;
            // read returns -1 only at end of stream; each pass writes exactly the n bytes just
            // read, which can be fewer than 2048.
            while ((n = in.read(buffer, 0, 2048)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return count;
    }

    /**
     * Uses FileUtil's resolved path when it has one, else the URI's own path.
     * "/sdcard/Download/a.cer" gives "a.cer"; a path with no '/' gives null.
     */
    public String getFileName(Uri fileUri) {
        if (fileUri == null) {
            return null;
        }
        String path = FileUtil.getPath(this, fileUri);
        if (path == null) {
            path = fileUri.getPath();
        }
        int i = path.lastIndexOf('/');
        return (i != -1) ? path.substring(i + 1) : null;
    }


    /**
     * Returns the absolute path of the written file, or null when no file name could be derived
     * from the URI.
     */
    public String saveUriToFile(Context ctx, Uri fileUri)
            throws IOException {
        String fileName = getFileName(fileUri);
        if (!TextUtils.isEmpty(fileName)) {
            //创建存储证书的路径
            File dir = new File(getCertFilesPath());
            // mkdirs creates any missing parent folders too; its result is not checked, and a
            // failure shows up later as an IOException.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // keep only the last path segment of the decoded name so the file stays inside dir
            File f = new File(dir, new File(URLDecoder.decode(fileName)).getName());
            // An existing file with the same name is overwritten by the copy, because
            // FileOutputStream truncates it.
            if (!f.exists()) {
                f.createNewFile();
            }
            copyUriToFile(ctx, fileUri, f);
            return f.getAbsolutePath();
        }
        return null;
    }
}
