package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

/**
 * This single shared reader forwards RF settings to _protocol, branching on module type 1 or 2.
 * Setters check readiness (-7), then blocked or busy state (-4), then connection (-5) before
 * touching the device. Out-of-range arguments give -3.
 */
public class Reader extends AbstractReader implements ISerialManager {

	private static final String TAG = Reader.class.getSimpleName();
	private static final String[] TRIGGER_MODE_NAMES = { "Level", "Pulse",
		"Edge", "Autostand" };
	private SerProtocol _protocol;
	private Context _context;
	private Handler _handler;
	private boolean _bInitted = false;
	private static Reader _instance = null;
	private int _type;
	private Connection _conn;
	private String _firmwareVersion;
	private Dispatcher _dispatcher;
	private static final Object _Instance_Sync = new Object();

	/***********************************************************************************************
	 * Public Methods
	 **********************************************************************************************/
	public static synchronized Reader getReader(Context context, Handler handler) {

		Logger.log(3, true, TAG, "getReader");
		// If either argument is null, null is returned and the existing instance is left as it
		// was.
		if ((context == null) || (handler == null)) {
			Logger.log(0, true, TAG, "getReader argument Error");
			return null;
		} else {
			// Later calls return the same object, rebound to the new context and handler, instead
			// of building a new reader.
			if (_instance == null) {
				_instance = new Reader(context, handler);
			} else {
				synchronized (_Instance_Sync) {
					// a running inventory is stopped before the instance is rebound
					if ((_instance._protocol != null)
							&&(_instance._protocol.getState()== 2)) {
						_instance.RF_StopInventory();
					}
					_instance.reinit(context, handler);
				}
			}

			return _instance;
		}
	}

	/**
	 * Only readiness, busy state and connection are checked here; isBlocked is not consulted. The
	 * region command must return 0 before channels are written. Any other result gives -1 with no
	 * channels written. An unknown module type gives -16.
	 */
	@Override
	public int RF_SetEnableChannels(int region, String[] channels) {

		Logger.log(3, true, TAG, "RF_SetEnableChannels");

		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		int result = -1;

		switch (_protocol.getModuleType()) {
		case 1:

			result = sendSerialCommand(region);

			if (result != 0)
				return -1;

			result = _protocol.setRegEnableChannels2((byte) 0x41, region,
					channels);

			return result;

		case 2:
		{
			// Type 1 sends the region command through the host path. Every other type uses the
			// E710 path.
			if (this.getTypeInternal() == 1) {

				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
				result = sendHostSerialCommand(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = sendCommandE710(region);
			}

			if (result != 0)
				return -1;


			result = _protocol.setRegEnableChannels((byte) 0x41, region,
					channels);

			return result;
		}

		default:

			break;
		}

		return -16;
	}

	/**
	 * This follows the same flow as the region overload, but the region is first looked up from
	 * the ISO code and is not range-checked here.
	 */
	@Override
	public int RF_SetEnableChannels(String iso_code, String[] channels) {
		Logger.log(3, true, TAG, "RF_SetEnableChannels");

		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		int result = -1;
		int region = _protocol.countryToRegionCode(iso_code);

		switch (_protocol.getModuleType()) {
		case 1:

			result = sendSerialCommand(region);

			if (result != 0)
				return -1;

			result = _protocol.setRegEnableChannels2((byte) 0x41, region,
					channels);

			return result;

		case 2:
		{
			if (this.getTypeInternal() == 1) {

				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
				result = sendHostSerialCommand(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = sendCommandE710(region);
			}

			if (result != 0)
				return -1;


			result = _protocol.setRegEnableChannels((byte) 0x41, region,
					channels);

			return result;
		}

		default:

			break;
		}

		return -16;
	}

	/**
	 * The region derived from the ISO code must lie in 0..39, otherwise -3 is returned. Once the
	 * region command succeeds, the region is stored in OEM setting 11 as a decimal string; for
	 * example, 5 becomes "5".
	 */
	@Override
	public int RF_SetRegionISO(String iso_code) {

		Logger.log(3, true, TAG, "RF_SetRegionISO");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		int result = -1;
		// iso_code to region
		int region = _protocol.countryToRegionCode(iso_code);

		switch (_protocol.getModuleType()) {
		case 1:

			if ((region > 39)
					|| (region < 0)) {
				Logger.log(0, true, TAG,
						"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			}

			result = sendSerialCommand(region);

			if (result != 0)
				return -1;

			String strRegion = Integer.toString(region);

			result = _protocol
					.setOemSetting2(11, strRegion);

			return result;

		case 2:
		{
			if ((region > 39) || (region < 0))
			{
				Logger.log(0, true, TAG,
						"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			}

			if (this.getTypeInternal() == 1) {

				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
				result = sendHostSerialCommand(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = sendCommandE710(region);
			}

			if (result != 0)
				return -1;

			String strRegion_ = Integer.toString(region);

			result = _protocol
					.setOemSetting(11, strRegion_);

			return result;
		}

		default:

			break;
		}

		return -16;
	}

	/**
	 * Reads OEM setting 11 without the readiness checks the setters make. The result is true only
	 * when that setting equals the region derived from the ISO code. An out-of-range region gives
	 * false without reading the device.
	 */
	@Override
	public boolean RF_checkRegionISO(String iso_code) {

		Logger.log(3, true, TAG, "RF_checkRegionISO");

		int region = _protocol.countryToRegionCode(iso_code);

		if ((region > 39)
				|| (region < 0)) {

			Logger.log(
					0,
					true,
					TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
			return false;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			if (region == _protocol.getOemSetting2(11)) {
				return true;
			} else {
				return false;
			}

		case 2:

			if (region == _protocol.getOemSetting(11)) {
				return true;
			} else {
				return false;
			}

		default:

			break;
		}

		return false;
	}

	@Override
	public String[] RF_GetEnableChannels() {

		Logger.log(3, true, TAG, "RF_GetEnableChannels");

		if (!isReady()) {
			return null;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegEnabledChannels();

		case 2:
			String[] ret_list = _protocol.getRegEnableChannels();
			// trailing "00" is cut from channel values longer than four characters
			for(int lvoop=0 ; lvoop<ret_list.length ; lvoop++){
				// For example, "920400" becomes "9204". Entries of four characters or fewer are
				// never touched. The array returned by getRegEnableChannels is modified directly.
				if(ret_list[lvoop].length() > 4 && ret_list[lvoop].endsWith("00")){
					ret_list[lvoop] = ret_list[lvoop].substring(0, 4);
				}
			}
			
			return ret_list;
		default:

			break;
		}

		return null;
	}

	/**
	 * Returns null when not ready, or when the hardware version or host model rejects the stored
	 * region. If the version or model string is null, the check is skipped and the default
	 * channels are still returned.
	 */
	@Override
	public String[] RF_GetDefaultChannels() {

		Logger.log(3, true, TAG, "RF_GetDefaultChannels");

		if (!isReady()) {
			return null;
		}

		String[] channels = null;

		switch (_protocol.getModuleType()) {
		case 1:

			int rfRegion = _protocol
					.getOemSetting2(11);
			int rfVer = _protocol
					.getRegisterValue(rfRegion);

			String strHWVersion = processSDCmdString((byte) 9);
			if (strHWVersion != null) {
				if (this.isRfr900RegionAllowed(rfVer, strHWVersion) == false)
					return null;
			}

			channels = _protocol.getRegionFrequencies(rfRegion);

			break;

		case 2:

			int regionIndex = _protocol.getOemSetting(11);
			int customRegion = _protocol.mapRegionIndexCopy(regionIndex);

			if (this.getTypeInternal() == 1) {
				String model = SD_GetHostSerialNumber();

				if (model != null) {

					if (this.isHf550xRegionAllowed(customRegion, model) == false)
						return null;
				}

			} else {

				String strHWVersion_ = processSDCmdStringE710((byte) 9);

				if (strHWVersion_ != null) {
					if (this.isRfr901RegionAllowed(customRegion, strHWVersion_) == false)
						return null;
				}
			}

			channels = _protocol.getRegDefaultChannels();

		default:

			break;

		}

		return channels;
	}

	/**
	 * On module 1, an empty setting string is reported as -1 and any other string is parsed.
	 * Module 2 returns the register value as read.
	 */
	@Override
	public int RF_GetDutyCycle() {

		Logger.log(3, true, TAG, "RF_GetDutyCycle");

		if (!isReady()) {
			return -7;
		}

		String dutyCycle = "";

		switch (_protocol.getModuleType()) {
		case 1:

			dutyCycle = _protocol.getSetting2(52);

			if ("".equals(dutyCycle)) {

				return -1;
			} else {
				return SledUtil.strToInt2(dutyCycle);
			}

		case 2:
		{
			int iDuty = this._protocol.getRegSetting(52);

			return iDuty;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * The 0..1000 ms range is checked before readiness, so a bad value gives -3 even on a reader
	 * that is not ready. The access and inventory timeout setters follow the same order.
	 */
	@Override
	public int RF_SetDutyCycle(int millisec) {

		Logger.log(3, true, TAG, "RF_SetDutyCycle");

		if ((millisec > 1000)
				|| (millisec < 0)) {

			Logger.log(0, true, TAG,
					"Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.setSetting2(52,
					Integer.toString(millisec));

		case 2:
		{
			return _protocol.setRegSetting(52,
					Integer.toString(millisec), null, null, null);
		}

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetAccessTimeout() {

		Logger.log(3, true, TAG, "RF_GetAccessTimeout");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		String accessTimeout = "";

		switch (_protocol.getModuleType()) {
		case 1:

			accessTimeout = _protocol
					.getSetting2(51);

			if ("".equals(accessTimeout)) {

				return -1;
			} else {
				return SledUtil.strToInt2(accessTimeout);
			}

		case 2:
		{
			int iAccess = this._protocol
					.getRegSetting(51);

			return iAccess;
		}

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_SetAccessTimeout(int millisec) {

		Logger.log(3, true, TAG, "RF_SetAccessTimeout");

		if ((millisec > 10000)
				|| (millisec < 100)) {

			Logger.log(
					0,
					true,
					TAG,
					"RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.setSetting2(51,
					Integer.toString(millisec));

		case 2:
		{

			return _protocol.setRegSetting(51,
					Integer.toString(millisec), null, null, null);
		}

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetINVTimeout() {

		Logger.log(3, true, TAG, "RF_GetINVTimeout");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		String rfINVTimeout = "";

		switch (_protocol.getModuleType()) {
		case 1:

			rfINVTimeout = _protocol.getSetting2(50);

			if ("".equals(rfINVTimeout)) {

				return -1;
			} else {
				return SledUtil.strToInt2(rfINVTimeout);
			}

		case 2:
		{
			rfINVTimeout = _protocol.getSetting(50);

			if ("".equals(rfINVTimeout)) {

				return -1;
			} else {
				return SledUtil.strToInt2(rfINVTimeout);
			}
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * The accepted range is 6000..600000 ms. Module 2 stores this through setSetting rather than
	 * setRegSetting, unlike the other timeouts.
	 */
	@Override
	public int RF_SetINVTimeout(int millisec) {

		Logger.log(3, true, TAG, "RF_SetINVTimeout");

		if ((millisec > 600000)
				|| (millisec < 6000)) {

			Logger.log(0, true, TAG,
					"RFINVTimeout range = 6000 ~ 600000 milliseconds");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.setSetting2(50,
					Integer.toString(millisec));

		case 2:
		{

			return _protocol.setSetting(50,
					Integer.toString(millisec));
		}

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetRadioPowerState() {

		Logger.log(3, true, TAG, "RF_GetRadioPowerState");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegSetting2(31);

		case 2:
		{
			return this._protocol.getRegSetting(31);
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Power must be in 5..30 and is scaled before sending. Module 1 multiplies by 10, so 20
	 * becomes "200". Module 2 multiplies by 100, so 20 becomes "2000".
	 */
	@Override
	public int RF_SetRadioPowerState(int RFPower) {

		Logger.log(3, true, TAG, "RF_SetRadioPowerState");

		if ((RFPower > 30)
				|| (RFPower < 5)) {

			Logger.log(
					0,
					true,
					TAG,
					"RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		String strPower = "";

		switch (_protocol.getModuleType()) {

		case 1:

			RFPower *= 10;
			strPower = Integer.toString(RFPower);

			return _protocol.indySetRegSetting(31,
					strPower, null, null, "0");

		case 2:
		{
			RFPower *= 100;
			strPower = Integer.toString(RFPower);


			return _protocol.setRegSetting(31,
					strPower, null, null, "0");
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * On module 1 this returns OEM setting 78. Every other module type gets -1, which never
	 * matches the LBT mark.
	 */
	private int checkLBTOnPossibility() {

		Logger.log(3, true, TAG, "CheckLBTOnPossiblity");

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getOemSetting2(78);

		default:
			break;
		}
		return -1;
	}

	@Override
	public int RF_GetLBTSValue() {

		Logger.log(3, true, TAG, "RF_GetLBTSValue");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:
			return _protocol
					.getOemSetting2(68);

		case 2:
		{
			int lbt = this._protocol
					.getOemSetting(68);
			return lbt;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Only 0, 1 and 3 are accepted. Module 1 refuses with -1 unless OEM setting 78 holds the LBT
	 * mark. Module 2 writes the value without that check.
	 */
	@Override
	public int RF_SetLBTValue(int val) {

		Logger.log(3, true, TAG, "RF_SetLBTValue");

		if ((val != 0) && (val != 1) && (val != 3)) {

			Logger.log(0, true, TAG, "LBT value = 0 or 1 or 3 ");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		int interrupt = -1;
		switch (_protocol.getModuleType()) {
		case 1:

			// LBT can only be switched when the OEM register holds the LBT mark
			interrupt = this.checkLBTOnPossibility();
			if (interrupt != -2134966272) {

				Logger.log(3,
						true,
						TAG,
						"it have to register LBT's OEM part!");

				return -1;
			} else {

				Logger.log(3, true, TAG, "it can LBT-ON");
				return _protocol.setOemSetting2(68,
						Integer.toString(val));

			}

		case 2:
		{

			return _protocol.setOemSetting(68,
					Integer.toString(val));

		}

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetDYNRFMode() {

		Logger.log(3, true, TAG, "RF_GetDYNRFMode");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegSetting2(69);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Only 0 or 1 are accepted. Module 2 always gets -36 for every dynamic-mode call.
	 */
	@Override
	public int RF_SetDYNRFMode(int DYNMode) {

		Logger.log(3, true, TAG, "RF_SetDYNRFMode");

		if ((DYNMode > 1)
				|| (DYNMode < 0)) {

			Logger.log(
					0,
					true,
					TAG,
					"DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
			return -3;
		}

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:
			return _protocol.indySetRegSetting(69,
					Integer.toString(DYNMode), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetDYNStartQ() {

		Logger.log(3, true, TAG, "RF_GetDYNStartQ");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegSetting2(70);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * No range check is made on this value, nor on the sequence and min/max values below. Each is
	 * passed to the protocol as a decimal string.
	 */
	@Override
	public int RF_SetDYNStartQ(int qVal) {

		Logger.log(3, true, TAG, "RF_SetDYNStartQ");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.indySetRegSetting(70,
					Integer.toString(qVal), null, null, "0");
		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetDYNModeSquence() {

		Logger.log(3, true, TAG, "RF_GetDYNModeSquence");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegSetting2(71);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_SetDYNModeSquence(int sVal) {

		Logger.log(3, true, TAG, "RF_SetDYNModeSquence");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.indySetRegSetting(71,
					Integer.toString(sVal), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_GetDYNModeMinMaxMode() {

		Logger.log(3, true, TAG, "RF_GetDYNModeMinMaxMode");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.getRegSetting2(72);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	public int RF_SetDYNModeMinMaxMode(int mVal) {

		Logger.log(3, true, TAG, "RF_SetDYNModeMinMaxMode");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.indySetRegSetting(72,
					Integer.toString(mVal), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * A null path gives -3 before any readiness check is made.
	 */
	@Override
	@RequiresPermission(allOf = {"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE"})
	public int RF_UpdateDYNProfile(String filepath) {

		Logger.log(3, true, TAG, "RF_UpdateDYNProfile");

		if (null == filepath) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:
			return _protocol.updateDynProfile(filepath);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	@Override
	@RequiresPermission(allOf = {"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE"})
	public int RF_UpdateDYNProfile() {
		Logger.log(3, true, TAG, "RF_UpdateDYNProfile");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:
			return _protocol.updateDynProfileDefault();

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * On module 1 only index 0 is written. Every other index gives -36.
	 */
	@Override
	public int RF_WriteOemReg(int index) {

		Logger.log(3, true, TAG, "RF_WriteOemReg");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:
			switch (index) {
			case 0:

				return _protocol.writeOemRegistry();

			default:
				return -36;
			}

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	public int RF_WriteLBTOemRegInit() {

		Logger.log(3, true, TAG, "RF_WriteLBTOemRegInit");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			return _protocol.writeLbtAndRfMode4OemReg();

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Module 1 reports a stored 4 as 2. Module 2 translates its register value into the same 0..4
	 * scale that RF_SetRFMode accepts.
	 */
	@Override
	public int RF_GetRFMode() {

		Logger.log(3, true, TAG, "RF_GetRFMode");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		int rfMode;

		switch (_protocol.getModuleType()) {
		case 1:

			rfMode = _protocol.getOemSetting2(24);

			if (rfMode == 4) {
				Logger.log(3, true, TAG, "RF_GetRFMode::change mode");
				rfMode = 2;
			}

			return rfMode;

		case 2:
		{
			// register value to RF mode
			int reg = this._protocol
					.getOemSetting(24);
			int res = -1;
			// This mapping is the inverse of the one in RF_SetRFMode, so 0x0D reads as 0 and 0xFF
			// as 4. Any register value not listed gives -1.
			switch (reg) {
			case 0x0d:
				res = 0;
				break;
			case 0x05:
				res = 1;
				break;
			case 7:
				res = 2;
				break;
			case 0x0b:
				res = 3;
				break;
			case 0xFF:
				res = 4;
				break;

			}

			return res;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Here the range check comes after the readiness checks, so an out-of-range mode on an unready
	 * reader gives -7, not -3.
	 */
	@Override
	public int RF_SetRFMode(int RFMode) {

		Logger.log(3, true, TAG, "RF_SetRFMode");

		if (!isReady()) {
			return -7;
		}

		if (isBlocked()) {
			return -4;
		}

		if (isBusy()) {
			return -4;
		}

		if (!isSDConnected()) {
			return -5;
		}

		switch (_protocol.getModuleType()) {
		case 1:

			if ((RFMode > 4)
					|| (RFMode < 0)) {

				Logger.log(
						0,
						true,
						TAG,
						"RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");

				return -3;
			}

			int curRFMode = _protocol.getOemSetting2(24);
			Logger.log(0, true, TAG, "### curRFMode = " + curRFMode);

			if (curRFMode == 4) {
				curRFMode = 2;
			}

			// When the requested mode already matches, nothing is written and 0 is returned. A
			// stored 4 has already been counted as 2 at this point, so a request for 2 is a no-op,
			// while a request for 4 is still written.
			if (curRFMode == RFMode) {
				return 0;
			} else {

				int regRFMode4 = _protocol
						.getOemSetting2(79);
				Logger.log(0, true, TAG, "### regRFMode4 = "
						+ regRFMode4 + " ,RFMode = " + RFMode);

				// with the mode-set mark in the OEM register, mode 2 is written as 4
				if ((regRFMode4 == -2146041330)
						&& (RFMode == 2)) {
					RFMode = 4;

					Logger.log(0, true, TAG, "### change RFMode = "
							+ RFMode);
				}

				return _protocol.setOemSetting2(24,
						Integer.toString(RFMode));
			}

		case 2:
		{
			if ((RFMode > 4)
					|| (RFMode < 0)) {

				Logger.log(
						0,
						true,
						TAG,
						"RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
				return -3;
			}

			// A hotswap state refuses the change with -37 before any register is written.
			if (this.checkHotswapState() == true)
				return -37;

			// RF mode to register value
			int writeData = 0x05;
			switch (RFMode) {
			case 0:
				writeData = 0x0D;
				break;

			case 1:
				writeData = 0x05;
				break;

			case 2:
				writeData = 0x07;
				break;

			case 3:
				writeData = 0x0B;
				break;

			case 4:
				String rfidVersion = Integer
						.toString((_protocol.getRegSetting(22)));
				Logger.log(3, true, TAG,
						"RF mode is selected Autoset, RFID version = "
								+ rfidVersion);
				// Autoset is written only when register 22 is at least 205230904. Below that, the
				// register value for mode 1 (0x05) is written instead, and no error is returned
				// for the substitution.
				if (SledUtil.strToInt2(rfidVersion) >= 205230904) {

					writeData = 0xFF; // LBT ON ,Autoset

				} else {

					Logger.log(3, true, TAG, rfidVersion + " version is not supported");

					writeData = 0x05;
				}

				break;

			}
			return _protocol.setOemSetting(24,
					Integer.toString(writeData));
		}

		default:

			break;

		}

		return -1;
	}

}
