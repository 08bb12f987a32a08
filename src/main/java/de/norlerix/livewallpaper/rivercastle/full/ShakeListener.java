/*
 * Watches the accelerometer and calls onShake, an empty hook for subclasses, when changes in
 * acceleration magnitude build up past a threshold. Listening starts in the constructor, stops
 * with onStop and restarts with onResume.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener 
{
	protected static final float ACCEL_THRESHOLD = 3.8f; 
	
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	
	private float mAccelThreshold = ACCEL_THRESHOLD;
		
	public ShakeListener( SensorManager sensorManager ) 
	{
		mSensorManager = sensorManager;
		mSensorManager.registerListener( 
				mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL );
		                          	
		mAccel = 0.00f;
		// Starting both readings at gravity makes the first event from a device at rest give a
		// delta near 0.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;		
	}
	
	public void onResume() 
	{
		mSensorManager.registerListener( 
				mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL );
	}
	
	public void onStop() 
	{
		mSensorManager.unregisterListener( mSensorListener );
	}
	
	public void onShake() 
	{
		
	}
	
	private final SensorEventListener mSensorListener = new SensorEventListener() 
	{

		public void onSensorChanged( SensorEvent se ) 
		{
			float x = se.values[ SensorManager.DATA_X ];
			float y = se.values[ SensorManager.DATA_Y ];
			float z = se.values[ SensorManager.DATA_Z ];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt( ( x * x + y * y + z * z ) );
			float delta = mAccelCurrent - mAccelLast;
			// Each event keeps 90% of the previous sum and adds the new delta, so slow drift fades
			// out; e.g. a jump from 9.81 to 14.0 adds 4.19 and passes the default threshold of
			// 3.8.
			mAccel = mAccel * 0.9f + delta; // perform "low-cut filter"
			if ( mAccel > mAccelThreshold )
			{
				onShake();
			}
		}

		public void onAccuracyChanged( Sensor sensor, int accuracy ) 
		{
		}
	};	
	
	public void setThreshold( float accelThreshold )
	{
		mAccelThreshold = accelThreshold;
	}
}
