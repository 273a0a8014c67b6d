/*
 * Starts Navit under Robolectric with a chosen set of shadow sensors and checks the Compass the
 * map screen holds. Sensors are registered before the activity is set up, then faked readings are
 * sent to every listener. The tests check the needle angle for a known heading, that nothing turns
 * without a magnetic sensor, and the compass's measured size.
 */
package com.dorvavan.mobson.view;

import static com.dorvavan.mobson.view.NavitTest.MapChild;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	private ShadowSensorManager m_sensors;
	/**
	 * Both sensors exist in every test, but only those passed to StartWith are registered with the
	 * manager.
	 */
	private Sensor m_accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Sensor m_magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	private Compass StartWith(Sensor... sensors) {
		ActivityController<Navit> controller = Robolectric.buildActivity(Navit.class);
		// The manager is taken from the not-yet-set-up activity, so the sensors are in place
		// before setup() runs its lifecycle.
		m_sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		for (Sensor sensor : sensors) {
			m_sensors.addSensor(sensor);
		}
		return MapChild(controller.setup().get(), Compass.class);
	}

	// The device lies flat, its x axis to magnetic north, so its y axis, the heading, points west.
	private void SendHeadingWest() {
		m_sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(m_accelerometer).setValues(new float[] { 0, 0, 9.81f }).build());
		m_sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(m_magnetic).setValues(new float[] { 20, 0, -40 }).build());
	}

	@Test
	public void turnsAgainstTheHeading() {
		Compass compass = StartWith(m_accelerometer, m_magnetic);
		SendHeadingWest();
		// The heading is west, 90 degrees to one side of north, and the needle turns 90 degrees
		// the other way.
		assertEquals(90, compass.degree, 0.01);
	}

	@Test
	public void staysStillWithoutTheMagneticSensor() {
		Compass compass = StartWith(m_accelerometer);
		SendHeadingWest();
		// Without the magnetic sensor the readings change nothing and the angle stays at its
		// starting 0.
		assertEquals(0, compass.degree, 0);
	}

	@Test
	public void measuresAsASquareAsWideAsTheDiagonal() {
		Compass compass = StartWith();
		// The 10 px AT_MOST limit is ignored: the result is 50, the needle's diagonal, sqrt(30 *
		// 30 + 40 * 40) = 50.
		compass.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
		// The needle is 30x40.
		assertEquals(50, compass.getMeasuredWidth());
		assertEquals(50, compass.getMeasuredHeight());
	}
}
