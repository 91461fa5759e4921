/*
 * Each accelerometer reading is reduced to its magnitude minus gravity. Readings at least
 * MIN_FORCE away count as movements. MIN_MOVEMENTS of them within MAX_SHAKE_DURATION milliseconds
 * of the first fire onShake and reset the count.
 */
package au.com.draviria.android.activity.view;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: several strong movements within half a second.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float MIN_FORCE = 10f;
	private static final int MIN_MOVEMENTS = 3;
	private static final long MAX_SHAKE_DURATION = 500;

	private OnShakeListener mShakeListener;
	private long mFirstMovementTime = 0;
	private int mMovementCount = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: the reading (15, 12, 5) has magnitude about 19.85, so force is about 10.04 and
		// counts. A phone lying still gives a force near 0.
		float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (Math.abs(force) < MIN_FORCE) {
			return;
		}
		long now = System.currentTimeMillis();
		// A movement more than 500 ms after the window opened starts a new window instead of
		// adding to the old one.
		if (mMovementCount == 0 || now - mFirstMovementTime > MAX_SHAKE_DURATION) {
			mFirstMovementTime = now;
			mMovementCount = 0;
		}
		mMovementCount++;
		// With no listener set, the count keeps growing and is only reset when the next window
		// opens.
		if (mMovementCount >= MIN_MOVEMENTS && mShakeListener != null) {
			mMovementCount = 0;
			mShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
