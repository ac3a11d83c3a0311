/*
 * Shows one file passed in by name, URL and size, and lets the user preview it online or download
 * it to external storage and open it with another app. onCreate picks the icon from the last four
 * characters of the name and switches the button to 查看 if a local copy exists. It also asks the
 * server for a preview URL. The download runs on a background thread that writes the stream to the
 * file from getLocalFile and updates the label on the UI thread. getLocalFile builds the local
 * path for the existence check, the write and the open.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.CallOtherOpeanFile;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_download, tv_fileName, tv_browse, tv_icon;
    private LinearLayout layout_header_left;
    private String fileName;
    private String previewUrl;
    private String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);
        initViews();
        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");
        // The last four characters choose the icon: report.docx gives docx and report.pdf gives
        // .pdf; a name matching none of the checks keeps the layout's default background.
        String format = fileName.substring(fileName.length() - 4);
        tv_fileName.setText(fileName);
        // The size text is shown inside the icon view itself.
        tv_icon.setText(fileSize);
        if (format.contains("doc")) {
            tv_icon.setBackgroundResource(R.mipmap.icon_world);
        } else if (format.contains("xls")) {
            tv_icon.setBackgroundResource(R.mipmap.icon_excel);
        } else if (format.contains("ppt") || format.contains("pdf")) {
            tv_icon.setBackgroundResource(R.mipmap.icon_ppt);
        }
        // A file already on storage under the same name counts as downloaded.
        if (fileIsExists(getLocalFile())) {
            tv_download.setText("查看");
        }
        loadData();
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("url", fileUrl);
        HttpLoader.post(MainUrl.URL_PREVIEW_COMMON, params, RBResponse.class, 100050, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // previewUrl stays null until this reply succeeds, so tapping browse earlier
                    // passes null to the preview screen.
                    if (response.isSuccess()) {
                        final JSONObject jsonObject = new JSONObject(response.getResponse());
                        previewUrl = jsonObject.optString("previewUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    private void initViews() {
        tv_icon = findViewById(R.id.tv_icon);
        layout_header_left = findViewById(R.id.layout_header_left);
        tv_fileName = findViewById(R.id.tv_fileName);
        tv_browse = findViewById(R.id.tv_browse);
        tv_download = findViewById(R.id.tv_download);

        tv_browse.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        layout_header_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_header_left:
                finish();
                break;

            case R.id.tv_download:
                // The button label is the only download state. "下载" means download, and any other
                // label means open the local file. The label changes once the download has finished.
                if (tv_download.getText().equals("下载")) {
                    showDialog();
                    // Network and file work run off the main thread; label and toast changes are
                    // posted back with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // A null result means external storage was not mounted; the label
                                // then stays 下载 and no message is shown.
                                if (getFileFromServer(MainUrl.getImgUrl(fileUrl)) != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_download.setText("查看");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A partly written file would later pass as downloaded.
                                File partial = getLocalFile();
                                if (partial != null) {
                                    partial.delete();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                                e.printStackTrace();
                            } finally {
                                // Runs on both the success and the failure path, so the progress
                                // dialog is always dismissed.
                                closeDialog();
                            }
                        }
                    }.start();
                } else {
                    File localFile = getLocalFile();
                    // Opens the file only if it is still present on storage.
                    if (fileIsExists(localFile)) {
                        new CallOtherOpeanFile().openFile(getApplicationContext(), localFile);
                    }
                }
                break;

            case R.id.tv_browse:
                Intent intent = new Intent();
                // Passes the preview URL from loadData, with the file name as the title.
                intent.putExtra("url", previewUrl);
                intent.putExtra("title", fileName);
                intent.setClass(mContext, ActivityPreview.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Resolves fileName against the external storage root. It returns null when the name is
     * absent, when the path cannot be resolved, or when the canonical path falls outside that
     * root; for example, a name of ../x resolves above the root and is rejected.
     */
    private File getLocalFile() {
        if (fileName == null) {
            return null;
        }
        try {
            File base = Environment.getExternalStorageDirectory();
            File file = new File(base, fileName);
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling directory whose name merely begins with the
            // root's name from passing the prefix check.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!file.getCanonicalPath().startsWith(prefix)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean fileIsExists(File file) {
        try {
            // A null file counts as missing, so an unusable name reads as not downloaded.
            if (file == null || !file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the written file, or null when external storage is not mounted; any failure to
     * connect or write is thrown to the caller.
     */
    public File getFileFromServer(String path) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = getLocalFile();
            if (file == null) {
                // Throwing sends the caller into its failure path, which deletes any partial file
                // and shows the 下载失败 toast.
                throw new IOException("Invalid file name: " + fileName);
            }
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only connecting is limited, to 5000 ms.
            conn.setConnectTimeout(5 * 1000);
            InputStream is = conn.getInputStream();
            System.currentTimeMillis();
            // Opening the stream creates the file or truncates an existing one, so an earlier copy
            // is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
}
