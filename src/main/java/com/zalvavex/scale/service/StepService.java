/*
 * Counts steps in the background. onCreate finds the default accelerometer and, if there is one,
 * registers a new StepDetector for it at game rate; onDestroy unregisters that detector. Without
 * an accelerometer nothing is registered and the service only idles.
 */
package com.zalvavex.scale.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.zalvavex.scale.util.HLog;

/**
 * Started by MainEnActivity: feeds the accelerometer to a StepDetector for as long as it runs.
 */
public class StepService extends Service {
	private final static String TAG = "StepService";

	private SensorManager sensorManager;
	private StepDetector stepDetector;

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager == null ? null
				: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A missing sensor service or sensor leaves stepDetector null, and onDestroy relies on
		// that to skip unregistering.
		if (accelerometer == null) {
			HLog.e(TAG, "onCreate", "no accelerometer");
			return;
		}
		stepDetector = new StepDetector(this);
		sensorManager.registerListener(stepDetector, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: a killed service is recreated, and the new onCreate registers a fresh detector.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (stepDetector != null) {
			sensorManager.unregisterListener(stepDetector);
			stepDetector = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
