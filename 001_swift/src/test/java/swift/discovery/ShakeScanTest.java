package swift.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.android.PhoneStart.*;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.samsung.swift.sensor.MotionShakeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A double shake starts the phone's scan. Shaking is on where the motion setting is on (the
 * product build reads it; the developer build leaves it off), on a phone with an accelerometer.
 */
public class ShakeScanTest extends ScanRun
{
    @Test
    public void doubleShakeScans() throws Exception
    {
        launch();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the main screen resumes, so that screen can register
        // for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Shaking is switched on here, as the developer build leaves it off.
        MotionShakeManager.setShakingEnabled(1);
        // Answering the install question resumes the main screen, which then listens.
        answerInstallQuestion(); // the main screen resumes and listens
        wifiUp();
        // Two readings, 20 then 0 along x, are what this test sends as the double shake.
        for (float x : new float[] { 20, 0 })
        {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
        }
        // The shake-started scan lists both phones.
        assertEquals(2, scanList(2).getCount());
        screenshot("d3-shake-scan");
    }
}
