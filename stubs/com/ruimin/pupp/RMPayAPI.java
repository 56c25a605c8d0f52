// Stand-in for the pupp aggregate payment SDK (no registry serves it): a payment stand-in that
// hands each payment to the app's entry activity of its channel, which gets it back unpaid.
package com.ruimin.pupp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ruimin.pupp.model.RMPay;

public final class RMPayAPI {
    private static final RMPayAPI INSTANCE = new RMPayAPI();

    private RMPayAPI() {
    }

    public static RMPayAPI getInstance() {
        return INSTANCE;
    }

    private static String handlerOf(String type) {
        if ("ALIPAY".equals(type)) {
            return "com.icbc.paysdk.IAliPayResultHandler";
        } else if ("ICBCEPAY".equals(type)) {
            return "com.icbc.paysdk.IPayEventHandler";
        } else if ("WXPAY".equals(type)) {
            return "com.tencent.mm.sdk.openapi.IWXAPIEventHandler";
        }
        return null;
    }

    /** Starts the app's activity that handles results of the pay type; false when it has none. */
    public boolean invokePay(Context context, RMPay pay) {
        String handler = handlerOf(pay.getType());
        if (handler == null) {
            return false;
        }
        try {
            Class<?> h = Class.forName(handler);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return false;
            }
            for (ActivityInfo a : info.activities) {
                Class<?> c;
                try {
                    c = Class.forName(a.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (h.isAssignableFrom(c)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, a.name);
                    intent.putExtra("orderNo", pay.getOrderNo());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
