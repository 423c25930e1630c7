/*
 * Names an infrared motion sensor; all behaviour comes from MotionSensorType, and this class only
 * supplies the label and description from one string resource. It declares SceneCapable but
 * defines none of that trait's methods here.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.device.traits.SceneCapable;

public class InfraredSensor extends MotionSensorType implements SceneCapable {
   public InfraredSensor(int id) {
      super(id);
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.ir_radar_infrared);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.ir_radar_infrared);
   }
}
