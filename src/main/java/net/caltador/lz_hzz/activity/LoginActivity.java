/*
 * Runs the login screen. It refills saved credentials, checks that both fields are filled, and
 * posts them with the stored push device token to the login endpoint. On a ret of "0" it saves the
 * user profile through SpUtils and opens MainActivity. Alongside this, onCreate asks for runtime
 * permissions not yet granted and, when online, asks the version service for the latest build
 * number; a newer build reaches MyHandler as message 101 and shows an upgrade prompt. doDownLoad
 * fetches the APK in-app, reports progress and outcome to the same handler as messages 102 to 104,
 * then opens the installer, going through the unknown-sources settings screen first on Android 8.0
 * and later.
 */
package net.caltador.lz_hzz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.core.Config;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.RiverAPKVersionJson;
import net.caltador.lz_hzz.databean.beanjson.UserLoginJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.LogFileUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.utils.WindowStyleUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Besides the login form, this activity owns the update dialogs and the download state declared
 * further down. Network and download callbacks hand their results to msgHandler, which runs the
 * dialog and install steps.
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_username)
    private EditText et_username;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    /**
     * 判断是否进入设置安装未知应用Activity
     */
    private boolean bO2SetupFlag = false;

    //需要动态申请的权限
    protected String[] needPermissions = {
            //粗略位置
            Manifest.permission.ACCESS_COARSE_LOCATION,
            // 访问精确位置
            Manifest.permission.ACCESS_FINE_LOCATION,
            //读取外存储器
            Manifest.permission.READ_EXTERNAL_STORAGE,
            //写外存储器
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            //读取电话状态
            Manifest.permission.READ_PHONE_STATE,
            //拍照
            Manifest.permission.CAMERA,
            //录音
            Manifest.permission.RECORD_AUDIO,
            //打电话
            Manifest.permission.CALL_PHONE,
            //后台位置
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Request code attached to the single batch request made in checkPermissions.
     */
    private static final int PERMISSON_REQUESTCODE = 100;
    /**
     * Built while the activity is constructed, so it uses that thread's looper. It holds the
     * activity only through a weak reference, so queued messages do not keep a destroyed activity
     * alive.
     */
    private final Handler msgHandler = new MyHandler(this);
    /**
     * Cleared when MyHandler receives message 100.
     */
    boolean isExit  = false;

    /**
     * loginname and password hold the trimmed values captured when doLogin sends the request.
     * loadData saves these, so edits made to the fields after sending do not change what is
     * stored.
     */
    private String loginname="";
    private String password="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject so the @ViewInject fields resolve. init must come
        // after inject because it writes into those fields.
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        WindowStyleUtil.setStatusBarInvisibleStyle(this);

        init();

        final LinearLayout loginLayout = findViewById(R.id.loginLayout);
        // Posting through the username view delays the reveal by 500 ms. The form then scales from
        // 0 to full size around its own centre over 300 ms.
        et_username.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 设置缩放动画
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                        1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                // The animation is attached first, so it plays as the view turns visible.
                loginLayout.setAnimation(animation);
                loginLayout.setVisibility(View.VISIBLE);
            }
        }, 500);

        findViewById(R.id.rl_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick treats as a repeat are dropped, so a double tap does
                // not send two login requests.
                if (isFastDoubleClick()) {
                    return;
                } else {
                    login();
                }
            }
        });

        // The permission request and the version check run independently; neither waits for the
        // other.
        checkPermissions(needPermissions);

        doCheckApp();

        // Registered here and removed again in onDestroy.
        MyApplication.addActivity(this);
    }

    /**
     * 回填上次保存的帐号和密码
     */
    private void init() {
        // These locals shadow the fields of the same name, so the fields stay empty until doLogin
        // reads the inputs.
        String loginname =SpUtils.getInstance(LoginActivity.this).getString("login_name", "");
        String password=SpUtils.getInstance(LoginActivity.this).getString("password","");
        // Both saved values must be present. If either is empty, neither field is filled.
        if(loginname.isEmpty() || password.isEmpty()){
            return;
        }
        et_username.setText(loginname);//记录上次登录用户名
        et_password.setText(password);//记录上次登录密码
    }

    /**
     * 登陆
     */
    private void login() {
        if (checkLoginInfo()){
            doLogin();
        }
    }

    /**
     * 登陆访问网络
     */
    private void doLogin() {
        // pd comes from the base class. It is cancelled by onClosePress and again in onDestroy.
        pd.show();
        pd.setTitle("用户登录中...");
        loginname=et_username.getText().toString().trim();
        password=et_password.getText().toString().trim();

        RequestParams params = new RequestParams(InterfaceConfig.USER_LOGIN);
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("password", password);
        // When no push token has been saved, umClientID is sent as an empty string.
        params.addBodyParameter("umClientID", SpUtils.getInstance(LoginActivity.this).getString("umDeviceToken", ""));
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson obj) {
                if (success) {
                    // The cast relies on UserLoginJson.class being the type passed to post below.
                    // Any other ret shows the server's message.
                    if (obj.getRet().equals("0")) {
                        loadData((UserLoginJson)obj);
                    }else{
                        ToastUtil.show(obj.getMsg());
                    }

                } else {
                    // A failure with no body, or with an empty message, shows nothing to the user.
                    if (obj==null || StringUtils.isEmpty(obj.getMsg())){

                    }else{
                        ToastUtil.show(obj.getMsg());
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, UserLoginJson.class);
    }

    /**
     * 检查登陆信息
     * @return
     */
    private boolean checkLoginInfo() {
        // The username is checked first, and the password only when the username is present, so at
        // most one toast appears. With both fields blank, only the account prompt is shown.
        boolean result=false;
        if(StringUtils.isEmpty(et_username.getText().toString().trim())){
            et_username.setFocusable(true);
            ToastUtil.show("请输入帐号");
        }else{
            result=true;
        }
        if(result){
            if(StringUtils.isEmpty(et_password.getText().toString().trim())){
                et_password.setFocusable(true);
                ToastUtil.show("请输入密码");
                result=false;
            }else{
                result=true;
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions(String[] needPermissions) {
        /**
         * 6.0才用动态权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = findDeniedPermissions(needPermissions);
            // requestPermissions runs only when at least one permission is still needed.
            if (permissions != null && permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSON_REQUESTCODE);
            }
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                // A permission goes into the list when it is not granted, or when the system says
                // a rationale should be shown for it.
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                        || shouldShowRequestPermissionRationale(perm)) {
                    needRequestPermissionList.add(perm);
                }
            }
        }
        return needRequestPermissionList;
    }

    @Override
    protected void onDestroy() {
        // pd is null-checked because onDestroy can run before pd is set.
        if(pd != null){
            pd.cancel();
        }
        // Unregistered before super.onDestroy, mirroring addActivity in onCreate.
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    private void loadData(UserLoginJson obj) {
        // The login name and password saved here come from the values captured in doLogin. Every
        // other entry comes from the server response.
        MyApplication.isLogin = true;
        SpUtils.getInstance(LoginActivity.this).put("login_name", loginname);
        SpUtils.getInstance(LoginActivity.this).put("password",password);
        SpUtils.getInstance(LoginActivity.this).put("user_name", obj.getName());
        SpUtils.getInstance(LoginActivity.this).put("user_id", obj.getUserID());
        SpUtils.getInstance(LoginActivity.this).put("validXcLength", obj.getValidXcLength());
        SpUtils.getInstance(LoginActivity.this).put("interval", obj.getInterval());
        SpUtils.getInstance(LoginActivity.this).put("phone", obj.getMobile());
        SpUtils.getInstance(LoginActivity.this).put("slogan", obj.getSlogan());
        SpUtils.getInstance(LoginActivity.this).put("position",obj.getPosition());
        SpUtils.getInstance(LoginActivity.this).put("position_level",obj.getLevel());
        SpUtils.getInstance(LoginActivity.this).put("level_text", obj.getLevelText());
        // The river list is stored as one Gson JSON string under a single key.
        SpUtils.getInstance(LoginActivity.this).put("river_list", new Gson().toJson(obj.getRivers()));
        JumpToMain();
    }

    private void JumpToMain(){
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes the login screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    // 检查应用版本更新
    private void doCheckApp() {
        // 判断网络是否连接
        if (!CommonUtil.isNetworkConnected(this)) {
            // With no connection, the version request is skipped and no upgrade prompt can appear
            // for this launch.
            return;
        }
        doRequestApp();
    }

    /**
     * 请求服务器，获取版本信息，以所用APP版本对比
     */
    private void doRequestApp() {

        RequestParams params = new RequestParams(Config.SERVICE_APK);
        params.addBodyParameter("appid", "YOUR_APP_ID");
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson obj) {
                // The body is passed on whether success is true or false. loadAPKData ignores a
                // null body.
                loadAPKData((RiverAPKVersionJson) obj);
            }

            @Override
            public void onClosePress() {

            }
        }).post(params, RiverAPKVersionJson.class);
    }

    /**
     * 得到应用版本信息，进行对比判断
     *
     */
    private void loadAPKData(RiverAPKVersionJson obj) {
        if (obj != null) {
            if (!StringUtils.isEmpty(obj.getApkfile())) {
                // The package file name is stored only when the server sends a non-empty one.
                SpUtils.getInstance(LoginActivity.this).put("apkfile", obj.getApkfile());
            }
            // Compares the server's integer version with the installed version code. A server
            // value of 12 against an installed 11 shows the prompt; an equal or lower value does
            // nothing.
            if (obj.getVersion() > CommonUtil.getVersionCode(this)) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = obj;
                // Posted at the front of the queue so the prompt is handled ahead of any messages
                // already waiting.
                msgHandler.sendMessageAtFrontOfQueue(msg);
            }
        }
    }

    /**
     * 提示用户是否更新
     */
    private void doChooseApp(RiverAPKVersionJson obj) {
        doChooseAPK_Dialog(obj);
    }

    /**
     * 刷新下载进度的数字和进度条
     *
     * @param set_percent
     */
    private void doSetProcess(int set_percent) {
        //加载数字
        if (progressPercent != null) {
            progressPercent.setText(String.valueOf(set_percent) + "%");
        }
        //刷新进度条
        if(ll_left_percent!=null) {
            // The two bars split their parent by weight: left gets 100 minus the percent, right
            // gets the percent. At 30, left weighs 70 and right 30. The int is turned into a float
            // through its string form.
            ll_left_percent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(String.valueOf(100 - set_percent))));
        }

        if(ll_right_percent!=null) {
            ll_right_percent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(String.valueOf(set_percent))));
        }
    }

    /**
     * 显示版本升级提示对话框
     */
    private void doChooseAPK_Dialog(final RiverAPKVersionJson obj) {
        // The dialog is shown first, so its window exists and the custom layout set below replaces
        // the default AlertDialog content.
        builderDialog = new android.app.AlertDialog.Builder(this).show();
        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        builderDialog.setCancelable(false);

        //装载XML布局文件
        builderDialog.getWindow().setContentView(R.layout.common_dialog);
        //调整Dialog的宽，并显示
        WindowManager.LayoutParams p = builderDialog.getWindow().getAttributes();
        // The dialog is 4/5 of the screen width; on a 1080 px screen that is 864 px.
        p.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(p);

        //调用Dialog中的控件。
        TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
        tv_title.setText("版本升级提示");
        tv_info.setText("有新版本，是否立即更新?");
        tv_info.setTextSize(18);
        LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
        LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);
        ll_info_blank.setVisibility(View.GONE);

        Button left = builderDialog.getWindow().findViewById(R.id.btn_left);
        Button right = builderDialog.getWindow().findViewById(R.id.btn_right);
        // The left button confirms and the right one declines.
        left.setText("确定");
        left.setTextColor(getResources().getColor(R.color.green));
        right.setVisibility(View.VISIBLE);
        right.setTextColor(getResources().getColor(R.color.black));
        right.setText("取消");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the prompt, clears the shared field so the next dialog can
                // reuse it, then opens the download page in a browser.
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
                downloadApkWithBrowser();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the prompt; the login screen stays usable.
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
            }
        });
    }

    /**
     * 下载新版本APK安装包，并显示下载进度
     *
     * @param obj
     */
    private void doDownLoad(RiverAPKVersionJson obj) {
        // Needs a package file name from the response. The download URL is that name appended to
        // the fixed market path.
        if (!StringUtils.isEmpty(obj.getApkfile())) {
            // If external storage is missing or the directory cannot be prepared, the user gets a
            // toast and nothing downloads.
            boolean isInitPath = init_Uri_savepath();
            if (isInitPath) {
                downloadUrl = "http://appmarket.example:10010/htmarket_files/apk/" + obj.getApkfile();
                showDownloadDialog();
                doApkDownThread();
            } else {
                ToastUtil.show("无法下载文件，请检查SD卡");
            }
        } else {
            ToastUtil.show("服务端APK包异常，无法更新");
        }
    }

    /**
     * 检查SD卡是否存在，并生成安装包存放目录
     *
     */
    private boolean init_Uri_savepath() {
        boolean hasSD = CommonUtil.hasSDCard();
        if (hasSD) {
            try {
                // Builds the lzhzz/apk directory under the external storage root, creating it with
                // its parents if it is absent.
                String rootDir = Environment.getExternalStorageDirectory()
                        .toString();
                File file_path = new File(rootDir +
                        File.separator + "lzhzz/apk" + File.separator);
                if (!file_path.exists()) {
                    file_path.mkdirs();
                }
                // apk_Path points at the directory; getApkpSaveUri appends a file name to it.
                apk_Path= Uri.fromFile(file_path);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while preparing the directory is reported as no usable storage.
                hasSD = false;
            }
        }
        return hasSD;
    }

    /**
     * 显示下载进度对话框
     */
    private void showDownloadDialog() {
        // Reuses builderDialog and the same 4/5 width sizing as the upgrade prompt.
        builderDialog = new android.app.AlertDialog.Builder(this).show();
        builderDialog.setCancelable(false);

        //装载/res/layout/filedownload_dialog.xml界面布局
        builderDialog.getWindow().setContentView(R.layout.filedownload_dialog);
        //调整Dialog的宽，并显示
        WindowManager.LayoutParams p = builderDialog.getWindow().getAttributes();
        p.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(p);

        //调用Dialog中的控件。
        TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
        tv_title.setText("更新提示");
        LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
        LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);
        ll_info_blank.setVisibility(View.GONE);

        tv_info.setText("新版本下载进度：");
        progressPercent = builderDialog.getWindow().findViewById(R.id.progressPercent);
        ll_left_percent = builderDialog.getWindow().findViewById(R.id.ll_left_percent);
        ll_right_percent = builderDialog.getWindow().findViewById(R.id.ll_right_percent);
        progressPercent.setText("0%");
        // Starting weights of 100 and 0 match the 0% label, the same split doSetProcess gives for
        // a percent of 0.
        ll_left_percent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        ll_right_percent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        Button left = builderDialog.getWindow().findViewById(R.id.btn_left);
        left.setText("取消");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then cancels the request. The cancel callback posts 104,
                // which deletes the partial file.
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
                cancelDownThread();
            }
        });
    }

    /**
     * builderDialog holds whichever dialog is open and is set to null when that dialog closes. The
     * three progress views are set by showDownloadDialog and null-checked in doSetProcess.
     */
    private Dialog builderDialog;
    private TextView progressPercent;
    private View ll_left_percent;
    private View ll_right_percent;
    /**
     * Handle from x.http().get, used to stop the running download.
     */
    private Callback.Cancelable cancelable;
    /**
     * apk_Path is the target directory and apk_savePath the file inside it for the current
     * download.
     */
    private Uri apk_Path;
    private Uri apk_savePath;
    /**
     * Set in doDownLoad before doApkDownThread reads it.
     */
    private String downloadUrl;

    /**
     * 取消下载APK。
     */
    private void cancelDownThread() {
        // Cancelling makes xUtils call onCancelled, which posts 104 for cleanup.
        cancelable.cancel();
    }

    /**
     * 启动一个单独下载APK包线程
     */
    private void doApkDownThread() {
        // Each download gets a new timestamped file, and xUtils writes the response to that path.
        apk_savePath = getApkpSaveUri();
        RequestParams params = new RequestParams(downloadUrl);
        params.setSaveFilePath(apk_savePath.getPath());
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // 103 starts the install; both an error and a cancel post 104, which removes what
                // was written.
                msgHandler.sendEmptyMessage(103);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                msgHandler.sendEmptyMessage(104);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                msgHandler.sendEmptyMessage(104);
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
                Message msg = new Message();
                // The multiplication happens in long before the cast, so large sizes do not
                // overflow int: 2,500,000 of 10,000,000 bytes gives 25.
                msg.obj = (int) (current * 100 / total);
                msg.what = 102;
                msgHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 生成安装包存放的路径Uri(xxxxxxxxxx.apk)
     *
     * @return
     */
    private Uri getApkpSaveUri() {
        // Prepares the directory here if doDownLoad has not already done so.
        if (apk_Path == null || apk_Path.getPath().length() == 0) {
            init_Uri_savepath();
        }
        // A millisecond timestamp in the yyyyMMddHHmmssSSS pattern gives each download its own
        // file name.
        String fileName = DateUtil.parseDate2String(new Date(), "yyyyMMddHHmmssSSS");
        return Uri.withAppendedPath(apk_Path, fileName + ".apk");
    }

    /**
     * 安装APK
     */
    private void doInstallAPK() {
        // The progress dialog is closed before the file check, so it is gone even when the file is
        // missing.
        builderDialog.cancel();
        builderDialog = null;
        System.gc();
        File file = new File(apk_savePath.getPath());
        if(!file.exists()){
            ToastUtil.show("安装文件不存在，不能更新");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0, the file is exposed through FileProvider with a read grant. The
            // authority string must match the provider this app declares.
            install.setDataAndType(FileProvider.getUriForFile(this, "net.caltador.lz_hzz.fileProvider", file),
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //兼容8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0, if this app may not install packages, the user is sent to
                // settings and the install stops here. onResume retries it.
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                }
            }
        } else {
            // Older releases accept a plain file Uri for the installer.
            install.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        startActivity(install);
    }

    /**
     * 取消下载，并删除已下载的安装包文件
     */
    private void doCancelAPK() {
        // Stops the request, then deletes the saved file and its .tmp partner.
        cancelable.cancel();
        LogFileUtil.delFile(apk_savePath.getPath());
        LogFileUtil.delFile(apk_savePath.getPath() + ".tmp");
    }

    /**
     * Runs results on the activity: 100 clears isExit, 101 shows the upgrade prompt, 102 updates
     * progress, 103 installs, 104 cleans up. Any other code is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped.
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    mActivity.get().isExit = false;
                    break;
                case 101:
                    mActivity.get().doChooseApp((RiverAPKVersionJson) msg.obj);
                    break;
                case 102:
                    mActivity.get().doSetProcess((Integer) msg.obj);
                    break;
                case 103:
                    mActivity.get().doInstallAPK();
                    break;
                case 104:
                    mActivity.get().doCancelAPK();
                    break;
            }
        }
    }

    /**
     * 开启Android 8.0安装未知来源应用权限的页面
     */
    private void startInstallPermissionSettingActivity() {
        // The toast tells the user which app to enable. The flag is set before leaving so onResume
        // knows to retry the install.
        Toast.makeText(LoginActivity.this, "安装未知应用中，请找到" + getString(R.string.app_name) + ",设置开启此权限！", Toast.LENGTH_LONG).show();
        bO2SetupFlag = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The install is retried only if the flag is set and the permission is now granted.
            // While it is still denied the flag stays set, so each later resume checks again.
            if (bO2SetupFlag) {
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (hasInstallPermission) {
                    bO2SetupFlag = false;
                    doInstallAPK();
                }
            }
        }
    }

    private void downloadApkWithBrowser(){//通过浏览器打开新版本下载页面
        // This path only opens the download page in the browser; nothing is downloaded or
        // installed inside the app.
        String url = "http://appmarket.example:10010/htmarket/YOUR_APP_ID.html";
        Uri uri = Uri.parse(url);
        Intent intent =new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
