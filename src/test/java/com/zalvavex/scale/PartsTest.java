package com.zalvavex.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.service.StepDetector;
import com.zalvavex.scale.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Random;

/**
 * The parts the screens stand on: the step counter and the rulers the user sets height and weight on.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	private long clockNs = 1000000000000L;

	/** Feeds the accelerometer for the given seconds at 50 Hz, the magnitude from the given wave. */
	private void accelerate(ShadowSensorManager sensors, Sensor sensor, double seconds, Wave wave) {
		for (int i = 0; i < seconds * 50; i++) {
			clockNs += 20000000L;
			double t = i / 50.0;
			float g = (float) wave.at(t);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor)
					.setTimestamp(clockNs)
					.setValues(new float[] { 0.3f, g, 0.4f })
					.build());
		}
	}

	private interface Wave {
		double at(double t);
	}

	@Test
	public void stepServiceCountsWalkingNotNoise() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		StepDetector.CURRENT_SETP = 0;
		ServiceController<StepService> service = Robolectric.buildService(StepService.class).create().startCommand(0, 1);

		// lying on a table: gravity with sensor noise
		final Random random = new Random(7);
		accelerate(sensors, accelerometer, 3, new Wave() {
			public double at(double t) {
				return SensorManager.GRAVITY_EARTH + (random.nextDouble() - 0.5) * 0.9;
			}
		});
		// swaying gently in a hand: a slow swing too small for a step
		accelerate(sensors, accelerometer, 3, new Wave() {
			public double at(double t) {
				return SensorManager.GRAVITY_EARTH + 0.8 * Math.sin(2 * Math.PI * t);
			}
		});
		assertEquals(0, StepDetector.CURRENT_SETP);

		// walking: two steps a second for five seconds, each step a swing of about ±3 m/s²
		accelerate(sensors, accelerometer, 5, new Wave() {
			public double at(double t) {
				return SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * 2 * t) + (random.nextDouble() - 0.5) * 0.4;
			}
		});
		assertEquals(10, StepDetector.CURRENT_SETP);

		// stopped: the counter stays, and no longer listens once the service is gone
		service.destroy();
		assertTrue(sensors.getListeners().isEmpty());
		accelerate(sensors, accelerometer, 2, new Wave() {
			public double at(double t) {
				return SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * 2 * t);
			}
		});
		assertEquals(10, StepDetector.CURRENT_SETP);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void rulersSetTheHeightAndWeightTheMemberFormReads() {
		// adding a family member: the first page is the height and weight rulers
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePersonInfoActivity.class)
				.putExtra("add", true).putExtra("gender", "1").putExtra("nickname", "Ann");
		Activity activity = Robolectric.buildActivity(WritePersonInfoActivity.class, intent).setup().get();
		View weightRuler = activity.findViewById(R.id.weight_ruler);
		View heightRuler = activity.findViewById(R.id.height_ruler);
		TextView weightEdit = (TextView) activity.findViewById(R.id.weight_edit);
		TextView heightEdit = (TextView) activity.findViewById(R.id.height_edit);
		frames(activity);
		// the rulers open on their defaults
		assertEquals("60", weightEdit.getText().toString());
		assertEquals("170", heightEdit.getText().toString());

		// 24 ticks across the weight ruler: drag left five ticks and a little, let go
		int tick = weightRuler.getWidth() / 24;
		drag(activity, weightRuler, -(5 * tick + tick / 4), 0);
		frames(activity);
		assertEquals("65", weightEdit.getText().toString());
		// drag right two and three quarter ticks: it settles on the nearer tick, three back
		drag(activity, weightRuler, 2 * tick + tick * 3 / 4, 0);
		frames(activity);
		assertEquals("62", weightEdit.getText().toString());

		// 20 rows down the height ruler, the largest value on top: dragging down raises it
		float density = activity.getResources().getDisplayMetrics().density;
		int row = (int) ((heightRuler.getHeight() - 24 * density) / 20);
		drag(activity, heightRuler, 0, 3 * row + row / 4);
		frames(activity);
		assertEquals("173", heightEdit.getText().toString());
	}

	/** Draws the screen a few frames, as the display would (Robolectric draws nothing by itself). */
	public static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			root.draw(new Canvas(bitmap));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the middle of the view's shown part, moved by (dx, dy) in ten steps, then lifted. */
	private static void drag(Activity activity, View view, int dx, int dy) {
		Rect shown = new Rect();
		assertTrue(view.getGlobalVisibleRect(shown));
		float x = shown.exactCenterX();
		float y = shown.exactCenterY();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE,
					x + dx * i / 10f, y + dy * i / 10f, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
