/*
 * Rotates a bitmap to follow the device's heading, worked out from accelerometer and magnetic
 * field readings. The constructor registers for both sensors only when both exist. onSensorChanged
 * keeps the latest copy of each reading. Once both are present, it computes the azimuth, stores
 * its negation in degree and calls invalidate so that onDraw repaints. The view measures itself as
 * a square whose side is the bitmap's diagonal, so the image fits at any angle.
 */
package com.dorvavan.mobson.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

public class Compass extends ImageView implements SensorEventListener
{
	private SensorManager sm = null;
	private Sensor aSensor = null;
	private Sensor mSensor = null;
	private float []accelerometerValues;
	private float []magneticFieldValues;
	float degree;
	Matrix matrix = new Matrix();
	Bitmap compass_image;
	int width;
	int height;
	/**
	 * Diagonal length of the bitmap; for a 30x40 image it is 50.
	 */
	private double maxwidth;	
	
	public double getMaxwidth() {
		return maxwidth;
	}

	public Compass(Activity activity, Bitmap bitmap)
	{
		super(activity);
		compass_image = bitmap;
		sm = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);				
		if ((aSensor != null) && (mSensor != null))
		{
			sm.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
			sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}		
		width = compass_image.getWidth();
        height = compass_image.getHeight();
        maxwidth = Math.sqrt(width*width + height*height);	        
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Read right to left, the three steps move the bitmap's centre to the origin, rotate it by
		// degree, then move it back, so the turn happens about the centre.
		matrix.reset();
		matrix.setTranslate((float)width/2, (float)height/2);		
		matrix.preRotate(degree);
		matrix.preTranslate((float) -width/2, (float)-height/2);
	
		// Centres the image in the diagonal-sized square; for 30x40 and a diagonal of 50 it shifts
		// by 10 across and 5 down.
		matrix.postTranslate((float)(maxwidth-width)/2, (float)(maxwidth-height)/2);		
		
		canvas.drawBitmap(compass_image, matrix, null);
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
		// Overrides whatever size the call above chose; the diagonal is truncated to an int.
		setMeasuredDimension((int)maxwidth, (int)maxwidth);	
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			// The readings are copied so that later events cannot change the stored values.
			magneticFieldValues = event.values.clone();
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			accelerometerValues = event.values.clone();
		if((magneticFieldValues != null)
				&& (accelerometerValues != null))
		{
			float []R = new float[9];
			float []I = new float[9];
			// If no rotation matrix can be built, degree keeps its last value and nothing is
			// redrawn.
			if (SensorManager.getRotationMatrix(R, I,accelerometerValues,magneticFieldValues))//获取旋转矩阵
			{
				float []values = new float[3];
				SensorManager.getOrientation(R, values);
				// values[0] is the azimuth in radians; it is negated so the image turns opposite
				// to the device.
				degree = -(float)Math.toDegrees(values[0]);
				invalidate();//让此view执行onDraw方法				
			}			
		}
	}
}
