/*
 * Wraps the platform BiometricPrompt for strong biometrics. from creates an instance for a
 * Context, and the two query methods read BiometricManager's status. authenticate shows the prompt
 * and maps its outcomes onto the five methods of OnBiometricIdentifyCallback.
 */
package com.peldelia.emp.client.uitl.fingerprint;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

/**
 * 指纹认证：系统 BiometricPrompt 的封装
 */
public class BiometricPromptManager {

	/**
	 * Every method is called through the context's main executor.
	 */
	public interface OnBiometricIdentifyCallback {
		void onUsePassword();

		void onSucceeded();

		void onFailed();

		void onError(int code, String reason);

		void onCancel();
	}

	private final Context context;

	private BiometricPromptManager(Context context) {
		this.context = context;
	}

	public static BiometricPromptManager from(Context context) {
		return new BiometricPromptManager(context);
	}

	/**
	 * Reads the status for BIOMETRIC_STRONG authenticators; with no BiometricManager service it
	 * reports the hardware as unavailable.
	 */
	private int canAuthenticate() {
		BiometricManager bm = context.getSystemService(BiometricManager.class);
		return bm == null ? BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
				: bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
	}

	/** 是否录入过指纹 */
	public boolean hasEnrolledFingerprints() {
		// True for any status other than none enrolled, hardware unavailable or no hardware, so it
		// can be true where isBiometricPromptEnable is false.
		return canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
				&& canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
				&& canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
	}

	/** 设备能否进行指纹认证 */
	public boolean isBiometricPromptEnable() {
		return canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
	}

	/**
	 * Each call builds a new prompt and CancellationSignal; the negative button, offered for
	 * password use, ends in onUsePassword.
	 */
	public void authenticate(String title, String description, final OnBiometricIdentifyCallback callback) {
		final CancellationSignal cancel = new CancellationSignal();
		BiometricPrompt prompt = new BiometricPrompt.Builder(context).setTitle(title)
				.setDescription(description).setNegativeButton("使用密码", context.getMainExecutor(),
						(dialog, which) -> callback.onUsePassword())
				.build();
		prompt.authenticate(cancel, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				// A system or user cancel goes to onCancel rather than onError.
				if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
						|| errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(errorCode, String.valueOf(errString));
				}
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				callback.onSucceeded();
			}

			@Override
			public void onAuthenticationFailed() {
				callback.onFailed();
			}
		});
	}
}
