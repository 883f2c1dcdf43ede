/*
 * Posts form requests through xUtils after stamping device and app headers, parses the reply with
 * Gson into the caller's BaseJson subclass, and reports the outcome to an InvokeRequestListener.
 * Success depends on the response's ret code: it must match one of the codes ApiType lists for the
 * class name, or "0" when none are listed. On success and error paths alike, onClosePress runs
 * before onFinished, so callers can close progress UI first. Failures are also shown as toasts.
 */
package net.caltador.lz_hzz.http;

import android.util.Log;

import com.google.gson.Gson;

import net.caltador.lz_hzz.core.ApiType;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.HttpURLConnection;

public class InvokeRequest<E extends BaseJson> {

    /**
     * Raw-typed listener, so onFinished hands over a BaseJson of whatever class classOfT names and
     * the callee must cast it.
     */
    final InvokeRequestListener listener;


    public InvokeRequest(InvokeRequestListener listener) {
        this.listener = listener;
    }


    /**
     * Mutates the passed params. Retries are turned off, so a failed request reaches onError
     * exactly once.
     */
    public void post(RequestParams params, final Class<? extends E> classOfT) {
        //禁用自动重试
        params.setMaxRetryCount(0);
        params.addHeader("system", "Android");
        params.addHeader("sysversion", String.valueOf(CommonUtil.getAndroidVersion()));
        params.addHeader("vendor", CommonUtil.getBrand());
        params.addHeader("model", CommonUtil.getModel());
        params.addHeader("appversion", CommonUtil.getVersionName(x.app()));
        params.addHeader("AppBuild", String.valueOf(CommonUtil.getVersionCode(x.app())));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String body) {
                listener.onClosePress();

                Log.v("doRequest", classOfT.getSimpleName() + "\n" + body);

                // A body that is not JSON never reaches Gson; it is reported as a failure with a
                // null json.
                boolean isJson = StringUtils.checkJson(body);
                if (isJson) {
                    BaseJson json = null;
                    try {
                        json = new Gson().fromJson(body, classOfT);

                        // These two response classes skip the ret check and are reported as
                        // success once parsed.
                        if ("RiverAPKVersionJson".equals(classOfT.getSimpleName())
                                || "UserLoginJson".equals(classOfT.getSimpleName())) {
                            //这个接口特殊处理
                            listener.onFinished(true, json);
                            return;
                        }

                        // Any exception from here on lands in the catch below, including a null
                        // ret compared against "0" in checkCode. The catch toasts the message and
                        // reports failure with whatever json was parsed.
                        String ret = json.getRet();
                        if (checkCode(classOfT.getSimpleName(), ret)) {
                            listener.onFinished(true, json);
                        } else {
                            listener.onFinished(false, json);
                            ToastUtil.show(json.getMsg());
                        }
                    } catch (Exception ex) {
                        ToastUtil.show(ex.getMessage());
                        listener.onFinished(false, json);
                    }
                } else {
                    listener.onFinished(false, null);
                    ToastUtil.show("无法解析返回数据");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The listener learns of the failure, with null json, before the toast text is
                // chosen.
                listener.onClosePress();
                listener.onFinished(false, null);

                if (ex.getMessage() != null) {
                    Log.v("HttpRetryHandler", ex.getMessage());
                }

                // For HTTP status errors, 404 gets a fixed message and any other code shows the
                // exception's own message.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;

                    int code = httpEx.getCode();
                    String message = httpEx.getMessage();

                    ToastUtil.show(HttpURLConnection.HTTP_NOT_FOUND == code ? "无法访问服务" : message);
                } else {
                    String message = "无法连接服务器";

                    // toString begins with the exception's class name, so the prefix tests pick a
                    // fixed message per exception type; unmatched types fall back to getMessage.
                    String s = ex.toString();

                    if (s.startsWith("java.net.SocketTimeoutException")) {
                        message = "响应超时";
                    } else if (s.startsWith("java.net.UnknownHostException")) {
                        message = "无法连接服务器";
                    } else if (s.startsWith("org.apache.http.conn.ConnectTimeoutException")) {
                        message = "请求超时";
                    } else if (s.startsWith("java.net.ConnectException")) {
                        message = "无法连接服务器";
                    } else if (s.contains("isConnected failed")) {
                        message = "无法连接服务器，请检查网络连接";
                    } else {
                        message = ex.getMessage();
                    }

                    ToastUtil.show(message);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only toasts. The listener is not called, so neither onClosePress
                // nor onFinished fires.
                ToastUtil.show(cex.getMessage());
            }

            @Override
            public void onFinished() {
            }

        });
    }


    /**
     * When ApiType knows the class and has a comma-separated desc, ret must equal one entry. For
     * example, desc "0,2" accepts ret "2" and rejects "1". An unknown class or empty desc accepts
     * only "0".
     */
    private boolean checkCode(String className, String ret) {
        if (!ApiType.parse(className).equals(ApiType.Unkown)) {
            String desc = ApiType.parse(className).getDesc();
            if (!StringUtils.isEmpty(desc)) {
                //一个接口返回多个正确编号
                String[] rets = desc.split(",");
                for (String str : rets) {
                    if (str.equals(ret)) {
                        return true;
                    }
                }
                return false;
            } else {
                //一个接口返回一个正确编号
                return ret.equals("0");
            }
        } else {
            //所有未定义的接口返回正确编号为0
            return ret.equals("0");
        }
    }


}
