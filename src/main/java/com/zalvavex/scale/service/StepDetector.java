package com.zalvavex.scale.service;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalvavex.scale.db.PreferenceUtil;

/**
 * Counts steps from accelerometer readings. Each reading's magnitude is tracked for peaks and
 * valleys with a hysteresis of HYSTERESIS, so wobbles smaller than that make no extremum. A peak
 * is a step when it stands STEP_THRESHOLD above the valley before it, lies above gravity, and comes
 * at least MIN_STEP_INTERVAL_MS after the last step. Each step also stores the calories of the
 * steps so far under COUNT_CALORIE, which HealthyReportActivity shows.
 */
public class StepDetector implements SensorEventListener {

	/** Steps counted since the service started; HealthyReportActivity shows it. */
	public static int CURRENT_SETP = 0;

	/** m/s²: a swing smaller than this never turns a rise into a fall or back. */
	private static final float HYSTERESIS = 1.0f;
	/** m/s²: the least rise from valley to peak that counts as a step. */
	private static final float STEP_THRESHOLD = 2.0f;
	/** No one walks faster than about four steps a second. */
	private static final long MIN_STEP_INTERVAL_MS = 250;

	private boolean started = false;
	private boolean lookingForPeak = true;
	private float peak;
	private long peakTime;
	private float valley;
	private long lastStepTime = -MIN_STEP_INTERVAL_MS;
	private final Context context;

	public StepDetector(Context context) {
		this.context = context;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		onMagnitude((float) Math.sqrt(x * x + y * y + z * z), event.timestamp / 1000000L);
	}

	private void onMagnitude(float value, long timeMs) {
		if (!started) {
			started = true;
			peak = value;
			peakTime = timeMs;
			valley = value;
			return;
		}
		if (lookingForPeak) {
			if (value > peak) {
				peak = value;
				peakTime = timeMs;
			} else if (value < peak - HYSTERESIS) {
				// The peak is behind us: judge it, then follow the fall to the next valley.
				if (peak - valley >= STEP_THRESHOLD && peak > SensorManager.GRAVITY_EARTH
						&& peakTime - lastStepTime >= MIN_STEP_INTERVAL_MS) {
					CURRENT_SETP++;
					lastStepTime = peakTime;
					// kcal = steps x weight in kg / 2000: a 60 kg walker burns 30 kcal in 1000 steps.
					try {
						float weight = Float.parseFloat(PreferenceUtil.getString(context, "user_weight", "0"));
						PreferenceUtil.setString(context, "COUNT_CALORIE", String.valueOf(CURRENT_SETP * weight / 2000));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				lookingForPeak = false;
				valley = value;
			}
		} else {
			if (value < valley) {
				valley = value;
			} else if (value > valley + HYSTERESIS) {
				lookingForPeak = true;
				peak = value;
				peakTime = timeMs;
			}
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}
}
