/*
 * Wraps the proximity and accelerometer sensors for script callers. Each start method lazily
 * creates one listener kept in a field and registers it at UI rate. Readings and failures are
 * reported through EventManager callbacks whose names are the model id plus a suffix. Each stop
 * method unregisters that same listener instance, so start and stop must be paired on one object.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

public class NativeSensor extends BaseOtherNative {
	
	private SensorEventListener proximitySensorListener;
	private SensorEventListener accelerometerSensorListener;
	private SensorManager sm;
	private Activity context;
	
	public NativeSensor(Activity context){
		this.context=context;
		// sm may be null. Each start method then reports failure, and each stop method does
		// nothing.
		sm=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void startProximitySensor(){
		if(sm==null){
			EventManager.callBack(context, getModelId()+"onPSFailure", EventManager.getArgs("start proximity sensor failure"));
			return;
		}
		// The listener is created once and reused, so stop unregisters exactly the instance that
		// start registered.
		if(proximitySensorListener==null){
			proximitySensorListener=new SensorEventListener(){
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					float distance = event.values[0];
					// Readings below 0.01 count as near and everything else as far; for example,
					// 0.0 gives "near" and 5.0 gives "far".
					if ( distance < 0.01 ) { // 如果是最小值
						EventManager.callBack(context, getModelId()+"onPSSuccess", EventManager.getArgs("near"));
				    } else { 
				    	EventManager.callBack(context, getModelId()+"onPSSuccess", EventManager.getArgs("far"));
				    	
				    }
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}
				
			};
		}
		Sensor proximitySensor=sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if(proximitySensor!=null){
			sm.registerListener(proximitySensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
		}else{
			// With no proximity sensor, the listener stays created but unregistered, and a failure
			// callback is sent.
			EventManager.callBack(context, getModelId()+"onPSFailure", EventManager.getArgs("start proximity sensor failure"));
		}
	}
	
	public void stopProximitySensor(){
		// Calling stop before any start, or without a SensorManager, is a no-op.
		if(sm==null||proximitySensorListener==null){
			return;
		}
		sm.unregisterListener(proximitySensorListener);
	}
	
	public void startAccelerometerSensor(){
		if(sm==null){
			EventManager.callBack(context, getModelId()+"onASFailure", EventManager.getArgs("start accelerometer sensor failure"));
			return;
		}
		if(accelerometerSensorListener==null){
			accelerometerSensorListener=new SensorEventListener(){
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];
					// The three axis values go out unmodified, in m/s² as Android reports them, as
					// three callback arguments.
					EventManager.callBack(context, getModelId()+"onASSuccess", EventManager.getArgs(x,y,z));
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}
			};
		}
		Sensor accelerometerSensor=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(accelerometerSensor!=null){
			sm.registerListener(accelerometerSensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
		}else{
			// With no accelerometer, only the failure callback is sent, and no readings will
			// follow.
			EventManager.callBack(context, getModelId()+"onASFailure", EventManager.getArgs("start accelerometer sensor failure"));
		}
	}
	
	public void stopAccelerometerSensor(){
		if(sm==null||accelerometerSensorListener==null){
			return;
		}
		sm.unregisterListener(accelerometerSensorListener);
	}

}
