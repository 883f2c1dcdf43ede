/*
 * Shows a fixed settings menu whose row positions select actions: change password, about, update
 * check, a device-information dialog and QR-code sharing. The update check posts an app id to the
 * version service, stores the returned file name and compares the server version with the
 * installed version code. A newer version opens a confirm dialog whose OK button opens the
 * download page in a browser. An in-app route is also written: doDownLoad prepares a folder on
 * external storage, shows a progress dialog and downloads with xUtils. On success it launches the
 * package installer, first asking for the unknown-sources permission on Android 8 and up and
 * retrying from onResume once it is granted; the dialog, progress views, save path and download
 * handle are fields shared across these steps.
 */
package net.caltador.lz_hzz.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.core.Config;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.setting.AboutActivity;
import net.caltador.lz_hzz.activity.setting.PasswordActivity;
import net.caltador.lz_hzz.activity.setting.QRCodeActivity;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.RiverAPKVersionJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.LogFileUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingFragment extends Fragment {
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Progress widgets from the download dialog; set in showDownloadDialog and null until then,
     * which doSetProcess checks.
     */
    private TextView progressPercent;
    private View ll_left_percent;
    private View ll_right_percent;
    private String downloadUrl;
    /**
     * Handle returned by x.http().get, used to stop the download from the cancel button or after
     * an error.
     */
    private Callback.Cancelable cancelable;
    /**
     * apk_Path is the download folder as a file Uri; apk_savePath is the full path of the file
     * being downloaded, read again by the install and cleanup steps.
     */
    private Uri apk_savePath, apk_Path;
    /**
     * Holds whichever dialog is currently shown, the update prompt or the progress dialog; button
     * handlers cancel it and set it to null.
     */
    private Dialog builderDialog;
    /**
     * Set when the user is sent to the unknown-sources settings screen, so onResume knows to retry
     * the install on return.
     */
    private boolean waitingInstallPermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        x.view().inject(this, view);
        // The message, including the current time, is built once here when the view is created and
        // reused on every tap of row 3.
        String deviceInfo = getDeviceInfo();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(deviceInfo);
        List<String> settingList = getSettingList();
        listView.setAdapter(new MyAdapter(settingList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases must follow the order of getSettingList: 0 password, 1 about, 2 update
                // check, 3 device info, 4 QR code. Reordering the list without changing these
                // cases would run the wrong action.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), PasswordActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        doCheckApp();
                        break;
                    case 3:
                        builder.show();
                        break;
                    case 4:
                        Intent intent3 = new Intent(getActivity(), QRCodeActivity.class);
                        startActivity(intent3);
                        break;
                }

            }
        });
        return view;
    }

    public static List<String> getSettingList() {
        List<String> list = new ArrayList<>();
        list.add("修改密码");
        list.add("关于我们");
        // The version name is read when the list is built; e.g. version "1.2" gives "检查更新(当前1.2)".
        list.add("检查更新" + "(当前" + MyApplication.versionName + ")");
        list.add("开发信息");
        list.add("二维码分享");
        return list;
    }

    private String getDeviceInfo() {
        String version = MyApplication.versionName;
        return "当前用户：" + SpUtils.getInstance(getContext()).getString("user_name", "") + "\n"
                        + "联系电话：" + SpUtils.getInstance(getContext()).getString("phone", "") + "\n"
                        + "手机品牌：" + Build.BRAND + "\n"
                        + "手机型号：" + Build.MODEL + "\n"
                        + "Android版本：" + Build.VERSION.RELEASE + "\n"
                        + "app版本：" + version + "\n\n"
                        + "当前时间：" + DateUtil.parseDate2String(new Date(), "yyyy-MM-dd HH:mm");
    }

    private void doCheckApp() {
        // Without a network connection the check does nothing and shows no message.
        if (CommonUtil.isNetworkConnected(getContext())) {
            doRequestApp();
        }
    }

    private void doRequestApp() {
        RequestParams paramStance = new RequestParams(Config.SERVICE_APK);
        paramStance.addBodyParameter("appid", "YOUR_APP_ID");
        InvokeRequest<RiverAPKVersionJson> request = new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                // The cast relies on the request having been created for RiverAPKVersionJson;
                // loadAPKData ignores a null result.
                loadAPKData((RiverAPKVersionJson) json);
            }

            @Override
            public void onClosePress() {

            }
        });
        request.post(paramStance, RiverAPKVersionJson.class);
    }

    private void loadAPKData(RiverAPKVersionJson riverAPKVersionJson) {
        if (riverAPKVersionJson != null) {
            // The server's file name is saved under "apkfile" only when non-empty, so an empty
            // reply keeps the previously stored value.
            if (!StringUtils.isEmpty(riverAPKVersionJson.getApkfile())) {
                SpUtils.getInstance(getContext()).put("apkfile", riverAPKVersionJson.getApkfile());
            }
            // Compares the server's integer version with the installed version code; e.g. server
            // 12 against installed 11 opens the prompt, while 11 or lower shows the up-to-date
            // toast.
            if (riverAPKVersionJson.getVersion() > CommonUtil.getVersionCode(getContext())) {
                doChooseAPK_Dialog(riverAPKVersionJson);
            } else ToastUtil.show("当前已是最新版本,无需更新");
        }
    }

    private void doChooseAPK_Dialog(RiverAPKVersionJson riverAPKVersionJson) {
        // show() runs before setContentView on the window, so the custom layout replaces the
        // builder's default content of an already visible dialog.
        builderDialog =
                new AlertDialog.Builder(getContext()).show();
        builderDialog.setCancelable(false);// 此处设置，屏蔽用户点击空白处，消除自带弹出框
        builderDialog.getWindow().setContentView(R.layout.common_dialog);// 此处设置布局样式
        android.view.WindowManager.LayoutParams p = builderDialog.getWindow()
                .getAttributes();
        // The dialog is four fifths of the screen width; e.g. a 1080 px wide screen gives 864 px.
        p.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(p);

        TextView title = builderDialog.getWindow().findViewById(
                R.id.tv_title);
        TextView info = builderDialog.getWindow().findViewById(
                R.id.tv_info);
        title.setText("版本升级提示");
        info.setText("有新版本，是否立即更新?");
        info.setTextSize(18);
        LinearLayout ll_info = builderDialog.getWindow()
                .findViewById(R.id.ll_info);
        LinearLayout ll_info_blanks = builderDialog.getWindow()
                .findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);// 显示文字
        ll_info_blanks.setVisibility(View.GONE);

        // 左、右按钮
        Button btn_left = builderDialog.getWindow().findViewById(
                R.id.btn_left);
        Button btn_right = builderDialog.getWindow().findViewById(
                R.id.btn_right);
        btn_left.setText("确定");
        btn_left.setTextColor(getResources().getColor(R.color.green));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setTextColor(getResources().getColor(R.color.black));
        btn_right.setText("取消");
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the prompt and opens the download page in a browser rather than
                // downloading inside the app.
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
                downloadApkWithBrowser();
            }

        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builderDialog.cancel();
                builderDialog = null;
                System.gc();

            }

        });
    }

    private void doDownLoad(RiverAPKVersionJson riverAPKVersionJson) {
        // Requires a non-empty file name from the server and a usable save folder before the
        // progress dialog is shown and the download starts; each failure shows its own toast.
        if (!StringUtils.isEmpty(riverAPKVersionJson.getApkfile())) {
            boolean hasIni = init_Uri_savepath();
            if (hasIni) {
                // The download URL is the fixed market path followed by the server's file name.
                downloadUrl = "http://appmarket.example:10010/market_files/apk/" + riverAPKVersionJson.getApkfile();
                showDownloadDialog();// 显示下载dialog
                doApkDownThread();
            } else ToastUtil.show("无法下载文件，请检查SD卡");
        } else ToastUtil.show("服务端APK包异常，无法更新");
    }

    private boolean init_Uri_savepath() {
        // Returns false when no SD card is reported or when building the folder throws; on success
        // apk_Path points at the "lzhzz/apk" folder under external storage, created if missing.
        boolean hasSDCard = CommonUtil.hasSDCard();
        if (hasSDCard) {
            try {
                String apkpPath = Environment.getExternalStorageDirectory()
                        .toString()
                        + File.separator
                        + "lzhzz/apk"
                        + File.separator;
                File file = new File(apkpPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                apk_Path = Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                hasSDCard = false;
            }
        }
        return hasSDCard;
    }

    private void showDownloadDialog() {

        builderDialog =
                new AlertDialog.Builder(getContext()).show();
        builderDialog.setCancelable(false);// 此处设置，屏蔽用户点击空白处，消除自带弹出框
        builderDialog.getWindow().setContentView(R.layout.filedownload_dialog);// 此处设置布局样式
        android.view.WindowManager.LayoutParams p = builderDialog.getWindow()
                .getAttributes();
        p.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(p);

        TextView title = builderDialog.getWindow().findViewById(
                R.id.tv_title);
        TextView info = builderDialog.getWindow().findViewById(
                R.id.tv_info);
        title.setText("更新提示");
        LinearLayout ll_info = builderDialog.getWindow()
                .findViewById(R.id.ll_info);
        LinearLayout ll_info_blanks = builderDialog.getWindow()
                .findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);// 显示进度和百分比
        ll_info_blanks.setVisibility(View.GONE);
        info.setText("新版本下载进度：");
        progressPercent = builderDialog.getWindow().findViewById(
                R.id.progressPercent);
        ll_left_percent = builderDialog.getWindow().findViewById(
                R.id.ll_left_percent);
        ll_right_percent = builderDialog.getWindow().findViewById(
                R.id.ll_right_percent);

        progressPercent.setText("0%");// 百分比文字
        // Initial weights match 0%: the left view takes the whole row with weight 100 and the
        // right gets 0; doSetProcess shifts them as data arrives.
        ll_left_percent.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        ll_right_percent.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        Button btn_left = builderDialog.getWindow().findViewById(
                R.id.btn_left);
        btn_left.setText("取消");
        // 取消下载
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog first, then stops the download, which reaches onCancelled and
                // the file cleanup in doCancelAPK.
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
                cancelDownThread();
            }

        });

    }

    private void cancelDownThread() {
        cancelable.cancel();

    }

    private void doApkDownThread() {
        // Each download gets a new timestamped file name, so earlier downloads are not
        // overwritten.
        apk_savePath = getApkpSaveUri();
        RequestParams params = new RequestParams(downloadUrl);
        params.setSaveFilePath(apk_savePath.getPath());
        // onSuccess goes on to install, while onError and onCancelled both go through doCancelAPK
        // to delete what was written.
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                doInstallAPK();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                doCancelAPK();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                doCancelAPK();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // current * 100 is computed in long before the cast, so large files do not
                // overflow int; e.g. 2,500,000 of 10,000,000 bytes gives 25.
                int precent = (int) ((current * 100) / total);
                doSetProcess(precent);
            }
        });
    }

    private Uri getApkpSaveUri() {
        // Re-initialises the folder Uri when it is missing or has an empty path.
        if (apk_Path == null || apk_Path.getPath().length() == 0) {
            init_Uri_savepath();
        }
        // The pattern yyyyMMddHHmmssSSS plus ".apk" gives a 17-digit name that changes every
        // millisecond.
        String dateString = DateUtil.parseDate2String(new Date(),
                "yyyyMMddHHmmssSSS");
        return Uri.withAppendedPath(apk_Path, (dateString + ".apk"));

    }

    private void doInstallAPK() {
        // The progress dialog is closed before the file check, so it disappears whether or not the
        // install goes ahead.
        builderDialog.cancel();
        builderDialog = null;
        System.gc();
        File file = new File(apk_savePath.getPath());
        if (!file.exists()) {
            ToastUtil.show("安装文件不存在，不能更新");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), "net.caltador.lz_hzz.fileProvider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On Android 8 and up, without permission to install packages the user is sent to
            // settings and the install is retried from onResume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getActivity().getPackageManager().canRequestPackageInstalls()) {
                //请求安装未知应用来源的权限
                startInstallPermissionSettingActivity();
                return;
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    private void startInstallPermissionSettingActivity() {
        Toast.makeText(getContext(), "安装未知应用中，请找到" + getString(R.string.app_name) + ",设置开启此权限！", Toast.LENGTH_LONG).show();
        waitingInstallPermission = true;
        // Opens the system screen for letting this app install unknown apps; the toast above tells
        // the user which entry to enable.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Retries only after the settings trip and only once the permission is granted; the
            // flag is cleared first so the retry happens once.
            if (waitingInstallPermission && getActivity().getPackageManager().canRequestPackageInstalls()) {
                waitingInstallPermission = false;
                doInstallAPK();
            }
        }
    }

    private void doCancelAPK() {
        cancelable.cancel();
        // Deletes both the target file and the same path with ".tmp" appended, removing partial
        // data left by the download.
        LogFileUtil.delFile(apk_savePath.getPath());
        LogFileUtil.delFile((apk_savePath.getPath() + ".tmp"));
    }

    /**
     * Splits the bar by layout weight out of 100: at 30%, the left view gets 70 and the right 30.
     * The null checks cover calls before the dialog views exist.
     */
    private void doSetProcess(int precent) {
        if (progressPercent != null) {
            progressPercent.setText(String.valueOf(precent) + "%");// 百分比文字
        }
        if (ll_left_percent != null)
            ll_left_percent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(String
                    .valueOf(100 - precent))));
        if (ll_right_percent != null)
            ll_right_percent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(String
                    .valueOf(precent))));


    }

    private void downloadApkWithBrowser() {
        // Hands the download page to an external browser; nothing further is tracked by the app.
        Uri uri = Uri.parse("http://appmarket.example:10010/market/app.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Renders the menu strings one row per entry; getItem and getItemId return fixed values, so
     * click handling relies on position alone.
     */
    class MyAdapter extends BaseAdapter {
        private final List<String> list;

        public MyAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row from listitem_setting for each call and shows the string at that
            // position.
            View view = View.inflate(getActivity(), R.layout.listitem_setting, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(list.get(position));
            return view;
        }
    }

}
