package com.solmevia.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a detector for sensoring shake motion
 * The detector will notify all the listeners when it
 * is sure that the user is intended to shake his/her device
 */
public class ShakeDetector implements SensorEventListener {
	private static final long SAMPLE_WINDOW_MS = 1000;	// The time span(ms) for collecting samples
	private static final int MIN_SHAKE_INTERVAL_MS = 1000;	// The least time interval between two shakes
	/**
	 * detectShake runs at most once per this many ms of changing sensor events.
	 */
	private static final int SHAKE_WINDOW_MS = 200;	// The least time interval between two checks
	
	// The threshold of triggering a shake signal
	private static final float SHAKE_THRESHOLD = 2.2f;
	private static final float NEGATIVE_SHAKE_THRESHOLD = -2.2f;
	// The least shake signal count to actually trigger a shake event
	private static final long MIN_SHAKE_COUNT = 5;
	
	private long lastCheckTime = 0;
	
	private List<ShakeSample> samples = new ArrayList<ShakeSample>();
	private long lastShakeTime = 0;
	
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	
	ArrayList<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
	SensorManager sensorManager;
	
	public ShakeDetector(Context context){
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Listening starts here, so stopListening is needed to stop events even if startListening
        // is never called.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	
	// For a subclass that its owner registers; it has no sensorManager.
	protected ShakeDetector(){
	}
	
	public void startListening(){
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void stopListening(){
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			long now =  System.currentTimeMillis();
			
			// For 1000 ms after a shake, events are dropped entirely, including the update of the
			// last values.
			if (lastShakeTime !=0 && now - lastShakeTime < MIN_SHAKE_INTERVAL_MS){
				return;
			}
			
			//store each value in each sensor
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			//new sample
			if(lastX !=0 && lastY !=0 && lastZ != 0){
				if (lastX == x && lastY == y && lastZ == z){
					//no need for new sample if value of sensor didn't change
				}else{
					// Deltas are previous minus current, so rising acceleration gives a negative
					// delta.
					ShakeSample sample=new ShakeSample(lastX - x, lastY - y, lastZ - z, now);
					samples.add(sample);
					
					//only check the signal every a period of time to save some time
					if (now - lastCheckTime > SHAKE_WINDOW_MS){
						lastCheckTime = now;
						detectShake();
						if (samples.isEmpty()) {
							return;	// a shake was found: the zeroed last values stay as the new baseline
						}
					}
				}
			}
			
			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	private class ShakeSample{
		public float deltaX;
		public float deltaY;
		public float deltaZ;
		public long timestamp;
		
		public ShakeSample(float x_, float y_, float z_, long t_){
			this.deltaX = x_;
			this.deltaY = y_;
			this.deltaZ = z_;
			this.timestamp = t_;
		}
	}
	
	
	/**
	 * Counts the signal changes of the recent samples and
	 * notifies the listeners when a shake is detected
	 */
	public void detectShake(){
		long now = System.currentTimeMillis();
		long timeFrameStart = now - SAMPLE_WINDOW_MS;
		
		// Samples are appended in time order, so all expired ones sit at the front.
		while (samples.size() > 0 && samples.get(0).timestamp < timeFrameStart ){
			samples.remove(0);	//get rid of samples that are too old from the queue
		}
		
		// counters for signals
		//
		// For each count we start with the initialized signal 0
		// and check if the signal changes
		// if it changes, and it changes to positive, pos_count
		// plus 1; if it changes to negative, neg_count add 1
		//
		int pos_x_count = 0;
		int neg_x_count = 0;
		//Signal[ 0 = initialized, 1 = positive, -1 = negative]
		int x_Signal = 0;
		
		int pos_y_count = 0;
		int neg_y_count = 0;
		//Signal[ 0 = initialized, 1 = positive, -1 = negative]
		int y_Signal = 0;
		
		int pos_z_count = 0;
		int neg_z_count = 0;
		//signal[ 0 = initialized, 1 = positive, -1 = negative]
		int z_Signal = 0;
		
		//go through all the samples to count the signals in this period
		for (ShakeSample sample: samples){
			// Only swings are counted. Consecutive samples past the same threshold count once,
			// until the opposite threshold is crossed. Example: x deltas 3, 3, -3, 3 give pos 2
			// and neg 1.
			if (sample.deltaX > SHAKE_THRESHOLD && x_Signal < 1){
				//if x climbs up from negative or 0
				//pos_count plus 1 and signal change to positive
				pos_x_count++;
				x_Signal = 1;
			}
			if (sample.deltaX < NEGATIVE_SHAKE_THRESHOLD && x_Signal > -1){
				//if x falls down from positive or 0
				//neg_count plus 1 and signal change to negative
				neg_x_count++;
				x_Signal = -1;
			}
			if (sample.deltaY > SHAKE_THRESHOLD && y_Signal < 1){
				//if y climbs up from negative or 0
				//pos_count plus 1 and signal change to positive
				pos_y_count++;
				y_Signal = 1;
			}
			if (sample.deltaY < NEGATIVE_SHAKE_THRESHOLD && y_Signal > -1){
				//if y falls down from positive or 0
				//neg_count plus 1 and signal change to negative
				neg_y_count++;
				y_Signal = -1;
			}
			if (sample.deltaZ > SHAKE_THRESHOLD && z_Signal < 1){
				//if z climbs up from negative or 0
				//pos_count plus 1 and signal change to positive
				pos_z_count++;
				z_Signal = 1;
			}
			if (sample.deltaZ < NEGATIVE_SHAKE_THRESHOLD && z_Signal > -1){
				//if z falls down from positive or 0
				//neg_count plus 1 and signal change to negative
				neg_z_count++;
				z_Signal = -1;
			}
		}
		
		// A shake needs at least 5 swings each way on a single axis within the last 1000 ms.
		if ((pos_x_count >= MIN_SHAKE_COUNT && neg_x_count >= MIN_SHAKE_COUNT) || 
				(pos_y_count >= MIN_SHAKE_COUNT && neg_y_count >= MIN_SHAKE_COUNT) ||
				(pos_z_count >= MIN_SHAKE_COUNT && neg_z_count >= MIN_SHAKE_COUNT)){
			lastShakeTime = System.currentTimeMillis();
			// Zeroing the last values makes the next event a new baseline, so no delta is taken
			// across the pause.
			lastX = 0;
			lastY = 0;
			lastZ = 0;
			samples.clear();
			
			notifyListeners();//shaking confirmed
		}
	}
	
	//add a shakelistener and add it to our container
	public void addListener(OnShakeListener listener){
		listeners.add(listener);
	}
	
	//an callback interface to be implemented
	public interface OnShakeListener{
		void onShake();
	}
	
	//notify all the shakelisteners in our container
	protected void notifyListeners(){
		// Called from onSensorChanged, so onShake runs on the thread that delivers sensor events.
		for (OnShakeListener listener: listeners){
			listener.onShake();
		}
	}

}
