package welrerio.telinkmeshlight.Devices.device;

import welrerio.telinkmeshlight.Devices.deviceTypes.*;

/**
 * Maps a numeric device type code to a new instance of the matching DeviceType subclass. Each call
 * builds a fresh object and passes the code to its constructor, so getType on the result returns
 * the same code.
 */
public class DeviceTypeFactory {
	/**
	 * Never returns null: codes with no case, such as 10, 24, 28 to 31, 38 to 42, negatives or
	 * anything above 95, fall to UnknownDevice. For example, create(9) gives a MotionSensorType
	 * whose getType() is 9, while create(10) gives an UnknownDevice whose getType() is 10.
	 */
	public static DeviceType create(int type) {
		DeviceType res = null;
		switch (type) {
			case 1:
			    res = new RgbwBulbType(type);
			    break;
		    case 2:
		        res = new RgbwMiniController(type);
		        break;
		    case 3:
		        res = new RgbcwController(type);
		        break;
		    case 4:
		        res = new UfoController(type);
		        break;
		    case 5:
		        res = new RgbcwBulbType(type);
		        break;
		    case 6:
		        res = new CctBulbType(type);
		        break;
		    case 7:
		        res = new DimWarmBulbType(type);
		        break;
		    case 8:
		        res = new RgbcwController2(type);
		        break;
		    case 9:
		        res = new MotionSensorType(type);
		        break;
		    case 11:
		        res = new SwitchDevice(type);
			    break;
		    case 12:
			    res = new RgbBulb(type);
		 	    break;
		    case 13:
			    res = new RgbStripController(type);
			    break;
		    case 14:
			    res = new RgbController(type);
			    break;
		    case 15:
			    res = new DimController(type);
			    break;
		    case 16:
			    res = new CctController(type);
			    break;
		    case 17:
			    res = new RgbwBothBulbType(type);
			    break;
		    case 18:
			    res = new RgbCwBothBulbType(type);
			    break;
		    case 19:
			    res = new DimTouchPanel(type);
			    break;
		    case 20:
			    res = new CctTouchPanel(type);
			    break;
		    case 21:
		    	res = new RgbTouchPanel(type);
			    break;
		    case 22:
		        res = new RgbwTouchPanel(type);
			    break;
		    case 23:
			    res = new RgbwTouchPanelType(type);
			    break;
		    case 25:
			    res = new Remote24PanelA(type);
			    break;
		    case 26:
			    res = new NormalRemotePanelType(type);
			    break;
		    case 27:
			    res = new NormalRemotePanelAlt(type);
			    break;
		    case 32:
			    res = new RemotePanel(type);
			    break;
		    case 33:
			    res = new Remote24PanelB(type);
			    break;
		    case 34:
			    res = new DimTouchPanelAlt(type);
			    break;
		    case 35:
		        res = new CctTouchPanelAlt(type);
			    break;
		    case 36:
			    res = new RgbTouchPanelAlt(type);
			    break;
		    case 37:
			    res = new NonPanelLampType(type);
			    break;
		    case 43:
			    res = new NonPanelRgbwTouchType(type);
			    break;
		    case 44:
			    res = new SymphonyDevice(type);
			    break;
			case 66:
				res = new SceneRemotePanelType(type);
				break;
			case 67:
				res = new GrowLight(type);
				break;
			case 71:
				res = new SoundSensor(type);
				break;
			case 72:
				res = new InfraredSensor(type);
				break;
			case 94:
				res = new LightString(type);
				break;
			case 95:
				res = new RgbcwBulbAlt(type);
				break;
		// Keeping the unmatched code inside UnknownDevice lets callers still read it through
		// getType instead of losing it.
		default:
			    res = new UnknownDevice(type);
			    break;
		 }
		return res;
	}
}
