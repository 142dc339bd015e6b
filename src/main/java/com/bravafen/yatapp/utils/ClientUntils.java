/*
 * Attaches failure callbacks to proxy HTTP client channels taken from the AppDataAccess singleton:
 * the entry service's channel in the first method and the BD service's channel in the other two.
 * When a request fails, the callbacks with a context show a message dialog on that activity's UI
 * thread, and the entry-service version first closes the wait dialog. Every callback here answers
 * false when the channel asks whether a login is needed. Because each method sets the callback on
 * a shared channel, it should run before the requests whose failures it is meant to report.
 */
package com.bravafen.yatapp.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.HttpClientChannel;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;

public class ClientUntils {

    /**
     * 检查客户端网络
     * @param context 上下文
     * @param dialog 等待框
     */
    public static void CheckClientChannel(final Context context, final WaitDialog dialog) {
        // Weak references let the activity and the wait dialog be garbage-collected while the
        // channel still holds this callback; a cleared reference reads as null.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        final WeakReference<WaitDialog> dialogRef = new WeakReference<WaitDialog>(dialog);
        // The cast assumes the proxy channel is an HttpClientChannel; any other channel type
        // throws ClassCastException here.
        HttpClientChannel httpClientChannel = (HttpClientChannel) AppDataAccess.getInstance().GetEntryService().getProxyClientChannel();
        httpClientChannel.setChannelCallback(new ClientChannel.IClientChannelCallback() {
            @Override
            public void requestFailWithException(Exception ex) {
                // The context passed in must be an Activity. The cast runs only when a failure
                // arrives, so a non-Activity context fails at that point and not at setup.
                final Activity activity = (Activity) contextRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity can begin finishing between posting this Runnable and
                        // running it, so the check is repeated before touching dialogs.
                        if (activity.isFinishing()) {
                            return;
                        }
                        //获取连接失败
                        WaitDialog waitDialog = dialogRef.get();
                        if (waitDialog != null) {
                            waitDialog.dlgDimss();
                        }
                        ShowDialog.showMsgDlg(activity, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    }
                });
            }

            // Returning false for every exception means the channel is told no login is required,
            // whatever the failure.
            @Override
            public boolean clientChannelNeedsLogin(Exception ex){
                return false;
            }
        });
    }

    /**
     * 检查数据库访问通道
     * @param context 上下文
     * @param msg 连接失败时显示的信息
     */
    public static void CheckClientChannelDB(final Context context, final String msg) {
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        // Uses the BD service's channel rather than the entry service's, so failures here show the
        // caller's own message.
        HttpClientChannel httpClientChannel = (HttpClientChannel) AppDataAccess.getInstance().GetBDService().getProxyClientChannel();
        httpClientChannel.setChannelCallback(new ClientChannel.IClientChannelCallback() {
            @Override
            public void requestFailWithException(Exception ex) {
                final Activity activity = (Activity) contextRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取连接失败
                        ShowDialog.showMsgDlg(activity, msg);
                    }
                });
            }

            @Override
            public boolean clientChannelNeedsLogin(Exception ex) {
                return false;
            }
        });
    }

    /**
     * 检查数据库访问通道
     *
     */
    public static void CheckClientChannelDB() {
        // This overload installs a callback that ignores failures, so nothing is shown when a BD
        // service request fails.
        HttpClientChannel httpClientChannel = (HttpClientChannel) AppDataAccess.getInstance().GetBDService().getProxyClientChannel();
        httpClientChannel.setChannelCallback(new ClientChannel.IClientChannelCallback() {
            @Override
            public void requestFailWithException(Exception ex) {

            }

            @Override
            public boolean clientChannelNeedsLogin(Exception ex) {
                return false;
            }
        });
    }
}
