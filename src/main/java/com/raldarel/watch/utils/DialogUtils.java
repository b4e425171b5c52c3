/*
 * Shows a yes/no AlertDialog with a fixed question and routes its buttons to a
 * SimpleClickListener: the positive button calls ok, the negative one cancle. The three public
 * methods differ only in the question text.
 */
package com.raldarel.watch.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raldarel.watch.listener.SimpleClickListener;

public class DialogUtils {

    public static void showInsuranceDialog(Context context, SimpleClickListener listener) {
        show(context, "宝贝还没有领取儿童意外、重疾保险，现在去领取吗？", listener);
    }

    public static void showUnbindDialog(Context context, SimpleClickListener listener) {
        show(context, "确定解除与手表的绑定吗？", listener);
    }

    public static void showShutdownDialog(Context context, SimpleClickListener listener) {
        show(context, "确定远程关闭手表吗？", listener);
    }

    /**
     * The listener is final so the anonymous button handlers can capture it. Closing the dialog
     * without a button, for example with back, calls neither method, since no cancel listener is
     * set.
     */
    private static void show(Context context, String message, final SimpleClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancle();
                    }
                })
                .show();
    }
}
