/*
 * Contract that EffectEventDriver calls through finishEvent with the event type and data.
 */
package com.peldelia.emp.client.core;

import android.os.Bundle;

/**
 * 事件监听接口
 */
public interface IEventListener {

	void finishEvent(int status, Object data);

	Bundle getStoredBundle();

}
