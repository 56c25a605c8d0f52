/*
 * Exposes fingerprint authentication to the page layer. The constructor creates a
 * BiometricPromptManager on API 23 and above. openTouchID checks enrollment and prompt
 * availability before it starts authentication. Each reported outcome goes back through
 * EventManager as onResponseSuccess, or as onResponsefailure with a numeric string code and a
 * message.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.fingerprint.BiometricPromptManager;

/**
 * 指纹
 */
public class FingerprintBridge extends BaseBridge {

    /**
     * Stays null below API 23; openTouchID repeats the same version check before it touches the
     * manager.
     */
    private BiometricPromptManager mManager = null;
    private BaseActivity           context  = null;

    public FingerprintBridge(BaseActivity context) {
        super(context);
        this.context = context;
        // 初始化指纹
        if (Build.VERSION.SDK_INT >= 23) {
            mManager = BiometricPromptManager.from(context);
        }

    }

    public void openTouchID(JSONObject jsonObj) {
        // titleValue becomes the description text of the prompt, shown under the fixed title
        // passed to authenticate.
        String content = jsonObj.getString("titleValue");
        if (Build.VERSION.SDK_INT >= 23) {
            if (!mManager.hasEnrolledFingerprints()) {
                EventManager.callBack(context,"onResponsefailure","100","用户没有设置指纹解锁");
            } else {
                if (mManager.isBiometricPromptEnable()) {
                    // Failure codes sent from the callbacks are 0 for cancel, 1 for a system error
                    // with its reason, 2 for an unrecognised finger, and 3 when the password
                    // option is chosen. Code 100 covers both no enrolled fingerprint and an OS
                    // below API 23.
                    mManager.authenticate("指纹认证", content, new BiometricPromptManager.OnBiometricIdentifyCallback() {
                        
                        @Override
                        public void onUsePassword() {
                            EventManager.callBack(context, "onResponsefailure", "3","解锁失败");
                        }

                        @Override
                        public void onSucceeded() {
                            EventManager.callBack(context, "onResponseSuccess");
                        }

                        @Override
                        public void onFailed() {
                            EventManager.callBack(context, "onResponsefailure", "2","无法识别请重试");
                        }

                        @Override
                        public void onError(int code, String reason) {
                            EventManager.callBack(context, "onResponsefailure", "1",reason);
                        }

                        @Override
                        public void onCancel() {
                            EventManager.callBack(context, "onResponsefailure", "0","用户取消");
                        }
                    });
                }

            }
        } else {
            EventManager.callBack(context, "onResponsefailure", "100","手机不支持指纹解锁");
        }
    }


}
