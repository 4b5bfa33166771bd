/*
 * Exposes the sled's RFID, barcode and housekeeping functions through one shared object that
 * getReader hands out. Nearly every public call first checks its arguments and then runs the same
 * gates: the reader was bound to a context and handler, a protocol object exists, the protocol is
 * not blocked, its last error is zero, and the sled reports connected. After that the call
 * branches on the protocol version, with version 1 and version 2 each using their own protocol
 * methods. SD_Open creates the protocol object that all of these calls use and SD_Close drops it,
 * so calls made outside that window fail with -7. Region changes go through a per-device allowance
 * check and a power-limit write before the region is stored. The locating inventory backs up RF
 * parameters in a holder that RF_StopInventory restores from.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import android.net.Uri;
import android.os.Build;
import com.bluebird.logger.LoggerManager;
import com.bluebird.sled.SledManager;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;
import com.bluebird.keymapper.KeyMapperManager;
import com.mypidion.custommanager.ICustomService;
import android.os.SystemProperties;
import com.bluebird.keymapper.data.KeyMapperData;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.content.IntentFilter;
import android.os.BatteryManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Reader extends AbstractReader implements ISerialManager {

    /**
     * Monitor held while getReader stops and rebinds an existing instance, so the stop and the
     * rebinding are not interleaved with another rebinding.
     */
    private static final Object LOCK = new Object();
    /**
     * The one shared Reader. getReader creates it on the first call and only rebinds it
     * afterwards, so every caller shares the same protocol object, cached version and RF backup.
     */
    private static Reader instance = null;
    /**
     * Barcode trigger mode names, indexed by mode number. BC_SetBarcodeTriggerMode writes the name
     * at the caller's index and BC_GetBarcodeTriggerMode maps a read name back to its index, so
     * the order here defines the numbering callers see.
     */
    private static final String[] TRIGGER_MODE_NAMES = {
        "Level",
        "Pulse",
        "Edge",
        "Autostand",
    };
    private static final String TAG = Reader.class.getSimpleName();
    /**
     * Hash of the client id that was last passed to SD_Open.
     */
    private int clientIdHash;
    /**
     * Set by the constructor or reinit only when both the context and the handler are non-null. It
     * is used for system services, the battery broadcast and content reads, and it is passed to
     * the protocol object when SD_Open creates it.
     */
    private Context context = null;
    /**
     * SD_Close clears this handler. Until getReader binds a new one, SD_Open creates no protocol
     * object and returns false.
     */
    private Handler handler = null;
    /**
     * The protocol object that every device command goes through. It is null before SD_Open and
     * again after SD_Close, which is why isReady checks it before almost every call.
     */
    private SerProtocol protocol = null;
    /**
     * Validates and encodes barcode parameter ids for SB_GetParamValue and SB_SetParamValue. The
     * constructor creates it, and reinit creates it only if it is still missing.
     */
    private ReaderHelper helper = null;
    /**
     * Sled version text cached by isVersionAtLeast. SD_Open, SD_Close and reinit clear it so that
     * a newly attached sled is read again, and isVersionAtLeast also clears it when the text is
     * too short to parse.
     */
    private String cachedVersion;
    /**
     * Holds the RF parameters that syncRfParams saves before a version 1 locating inventory and
     * writes back afterwards. The other inventory starts create it on first use and reset it on
     * later starts.
     */
    private Connection connection = null;
    /**
     * True only when the last constructor or reinit call received a non-null context and handler;
     * isAvailable reports this flag.
     */
    private boolean initialized = false;


	/***********************************************************************************************
	 * Public Methods
	 **********************************************************************************************/
	public static synchronized Reader getReader(Context context, Handler handler) {

		// Returns the shared reader, creating it on the first call. Later calls stop a running
		// inventory and rebind the same instance to the new context and handler. A null context or
		// handler returns null and leaves the existing instance untouched.
		Logger.log(3, true, TAG, "getReader");
		if ((context == null) || (handler == null)) {
			Logger.log(0, true, TAG, "getReader argument Error");
			return null;
		} else {
			if (instance == null) {
				instance = new Reader(context, handler);
			} else {
				synchronized (LOCK) {
					// a running inventory is stopped before the instance is rebound
					if ((instance.protocol != null)
							&&(instance.protocol.getLastError()== 2)) {
						instance.RF_StopInventory();
					}
					// reinit keeps the existing protocol object and re-initializes it only when
					// the sled is available, so an open connection survives the rebinding.
					instance.reinit(context, handler);
				}
			}

			return instance;
		}
	}

	/**
	 * Applies the region's power limit first and writes the enabled channel list to register 0x41
	 * only if that step returns 0. Any failure of the power limit step gives -1. A protocol
	 * version other than 1 or 2 gives -16. The region number is passed on without a range check.
	 */
	@Override
	public int RF_SetEnableChannels(int region, String[] channels) {

		Logger.log(3, true, TAG, "RF_SetEnableChannels");

		// The gates run in the order not ready -7, busy -4, not connected -5. This setter skips
		// the isBlocked check that most setters make.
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

		// Version 1 uses the single power-limit table with the sled serial. Version 2 picks the
		// host-serial or sled-serial variant according to getTypeInternal.
		switch (protocol.getProtocolVersion()) {
		case 1:

			result = applyRegionPowerLimit(region);

			if (result != 0)
				return -1;

			// Register 0x41 takes the region and the channel strings together. The strings are
			// passed as given, with no check on their count or format.
			result = protocol.setRegSetting2(0x41, region,
					channels);

			return result;

		case 2:
		{
			// getTypeInternal sends SD command 0 and returns 1 when the version text carries one
			// of two internal-module markers. That case checks the region against the host serial,
			// and other sleds check it against their own serial.
			if (this.getTypeInternal() == 1) {

				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
				result = applyRegionPowerLimitHost(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = applyRegionPowerLimitE710(region);
			}

			if (result != 0)
				return -1;


			result = protocol.setRegSetting(0x41, region,
					channels);

			return result;
		}

		default:

			break;
		}

		// Reached only for a protocol version other than 1 or 2.
		return -16;
	}

	/**
	 * Follows the same flow as the region-number overload, after countryToRegionCode has turned
	 * the ISO code into a region number. That number is not range checked either.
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
		// The conversion runs after the gates, so an unknown ISO code still costs a connection
		// query before its region number reaches the power-limit step.
		int region = protocol.countryToRegionCode(iso_code);

		switch (protocol.getProtocolVersion()) {
		case 1:

			result = applyRegionPowerLimit(region);

			if (result != 0)
				return -1;

			result = protocol.setRegSetting2(0x41, region,
					channels);

			return result;

		case 2:
		{
			if (this.getTypeInternal() == 1) {

				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
				result = applyRegionPowerLimitHost(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = applyRegionPowerLimitE710(region);
			}

			if (result != 0)
				return -1;


			result = protocol.setRegSetting(0x41, region,
					channels);

			return result;
		}

		default:

			break;
		}

		return -16;
	}

	/**
	 * Converts the ISO code to a region number, rejects numbers outside 0..39 with -3, applies the
	 * power limit, and then stores the region as decimal text in OEM setting 11. A failed power
	 * limit step returns -1 and leaves the stored region unchanged.
	 */
	@Override
	public int RF_SetRegionISO(String iso_code) {

		Logger.log(3, true, TAG, "RF_SetRegionISO");

		if (!isReady()) {
			return -7;
		}

		// isBlocked is checked before isBusy, so a blocked protocol reports -4 before its last
		// error is read.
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
		int region = protocol.countryToRegionCode(iso_code);

		switch (protocol.getProtocolVersion()) {
		case 1:

			// The range check sits inside each version branch, after the gates, so a code that
			// maps outside 0..39 is still refused with -3 only after the sled has answered the
			// connection query.
			if ((region > 39)
					|| (region < 0)) {
				Logger.log(0, true, TAG,
						"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			}

			result = applyRegionPowerLimit(region);

			if (result != 0)
				return -1;

			// Example: region 13 is written as "13" into OEM setting 11 through the version 1 OEM
			// writer.
			String strRegion = Integer.toString(region);

			result = protocol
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
				result = applyRegionPowerLimitHost(region);
			} else {
				Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");

				result = applyRegionPowerLimitE710(region);
			}

			if (result != 0)
				return -1;

			String strRegion_ = Integer.toString(region);

			// Version 2 stores the region in the same OEM index 11, using the version 2 OEM
			// writer.
			result = protocol
					.setOemSetting(11, strRegion_);

			return result;
		}

		default:

			break;
		}

		return -16;
	}

	/**
	 * Reports whether the region stored in OEM setting 11 equals the one the ISO code maps to. A
	 * code that maps outside 0..39 gives false without a device read, and so does an unknown
	 * protocol version.
	 */
	@Override
	public boolean RF_checkRegionISO(String iso_code) {

		Logger.log(3, true, TAG, "RF_checkRegionISO");

		// No readiness gate runs first, so this method needs a protocol object that SD_Open has
		// already created.
		int region = protocol.countryToRegionCode(iso_code);

		if ((region > 39)
				|| (region < 0)) {

			Logger.log(
					0,
					true,
					TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
			return false;
		}

		// The comparison is between integers, so an error code returned by the OEM read simply
		// fails to match and gives false.
		switch (protocol.getProtocolVersion()) {
		case 1:

			if (region == protocol.getOemSetting2(11)) {
				return true;
			} else {
				return false;
			}

		case 2:

			if (region == protocol.getOemSetting(11)) {
				return true;
			} else {
				return false;
			}

		default:

			break;
		}

		return false;
	}

	/**
	 * Returns null when the reader is not ready or the version is unknown. No busy or connection
	 * check is made before the read.
	 */
	@Override
	public String[] RF_GetEnableChannels() {

		Logger.log(3, true, TAG, "RF_GetEnableChannels");

		if (!isReady()) {
			return null;
		}

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Version 1 returns the protocol's list unchanged.
			return protocol.getRegEnabledChannels();

		case 2:
			String[] ret_list = protocol.getRegEnableChannels();
			// trailing "00" is cut from channel values longer than four characters
			for(int lvoop=0 ; lvoop<ret_list.length ; lvoop++){
				// Example: "917400" has six characters and ends with "00", so it becomes "9174".
				// "91745" does not end with "00" and stays as it is.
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
	 * Lists the default channels of the stored region, but only after checking that this device's
	 * serial allows the region's group; a refusal returns null. When the serial read returns null
	 * the check is skipped.
	 */
	@Override
	public String[] RF_GetDefaultChannels() {

		Logger.log(3, true, TAG, "RF_GetDefaultChannels");

		if (!isReady()) {
			return null;
		}

		String[] channels = null;

		switch (protocol.getProtocolVersion()) {
		case 1:

			// The region is read from OEM setting 11 and turned into a group with mapRegionIndex.
			// The allowance check works on the group, and the channel lookup works on the region
			// itself.
			int rfRegion = protocol
					.getOemSetting2(11);
			int rfVer = protocol
					.mapRegionIndex(rfRegion);

			// Command 9 is the same serial query that SD_GetSerialNumber uses. An "Error" or
			// "Timeout error" text is not null, so it still goes through the allowance check.
			String strHWVersion = processSDCmdString((byte) 9);
			if (strHWVersion != null) {
				if (this.isRfr900RegionAllowed(rfVer, strHWVersion) == false)
					return null;
			}

			channels = protocol.getRegionFrequencies(rfRegion);

			break;

		case 2:

			int regionIndex = protocol.getOemSetting(11);
			// Version 2 derives the group with mapRegionIndexCopy, the same mapping
			// applyRegionPowerLimitE710 uses.
			int customRegion = protocol.mapRegionIndexCopy(regionIndex);

			// For type 1 the check runs on the host serial from the platform, otherwise on the
			// sled serial read with the version 2 command path.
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

			// After this read, version 2 runs into the default branch, which only breaks, so the
			// list is returned below.
			channels = protocol.getRegDefaultChannels();

		default:

			break;

		}

		return channels;
	}

	/**
	 * Version 1 reads setting 52 as text and parses it, with an empty reply giving -1. Version 2
	 * reads register 52 as an integer. Only the ready gate guards this getter.
	 */
	@Override
	public int RF_GetDutyCycle() {

		Logger.log(3, true, TAG, "RF_GetDutyCycle");

		if (!isReady()) {
			return -7;
		}

		String dutyCycle = "";

		switch (protocol.getProtocolVersion()) {
		case 1:

			dutyCycle = protocol.getSetting2(52);

			// An empty reply is the only text mapped to -1. Any other text is parsed by strToInt2.
			if ("".equals(dutyCycle)) {

				return -1;
			} else {
				return SledUtil.strToInt2(dutyCycle);
			}

		case 2:
		{
			int iDuty = this.protocol.getRegSetting(52);

			return iDuty;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Accepts 0..1000 ms. The range is checked before any device state, so a bad value gives -3
	 * even when no reader is open. Example: 1500 returns -3 and 250 is written as "250".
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.setSetting2(52,
					Integer.toString(millisec));

		case 2:
		{
			// Version 2 writes register 52 with all three optional fields null. The power, dwell
			// and toggle writers pass "0" as the last field instead.
			return protocol.setRegSetting(52,
					Integer.toString(millisec), null, null, null);
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Unlike the duty cycle getter, this one runs the full gate chain before reading the access
	 * timeout from setting 51 or register 51.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			accessTimeout = protocol
					.getSetting2(51);

			// An empty text reply maps to -1. Otherwise the parsed value is returned as
			// milliseconds as the sled reports it.
			if ("".equals(accessTimeout)) {

				return -1;
			} else {
				return SledUtil.strToInt2(accessTimeout);
			}

		case 2:
		{
			int iAccess = this.protocol
					.getRegSetting(51);

			return iAccess;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Accepts 100..10000 ms, checked before the gates. Example: 50 returns -3 and 100 is written
	 * as "100".
	 */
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

		// Version 1 writes the value as text setting 51. Version 2 writes register 51 with the
		// optional fields null.
		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.setSetting2(51,
					Integer.toString(millisec));

		case 2:
		{

			return protocol.setRegSetting(51,
					Integer.toString(millisec), null, null, null);
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Reads the inventory timeout from setting 50. Unlike the neighbouring getters, version 2 also
	 * reads it as text and parses it, so an empty reply gives -1 on both versions.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			rfINVTimeout = protocol.getSetting2(50);

			if ("".equals(rfINVTimeout)) {

				return -1;
			} else {
				return SledUtil.strToInt2(rfINVTimeout);
			}

		case 2:
		{
			rfINVTimeout = protocol.getSetting(50);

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
	 * Accepts 6000..600000 ms, checked before the gates. Example: 5000 returns -3 and 60000 is
	 * written as "60000".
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.setSetting2(50,
					Integer.toString(millisec));

		case 2:
		{

			// Version 2 writes setting 50 through setSetting, not the register writer that the
			// other version 2 timeouts use.
			return protocol.setSetting(50,
					Integer.toString(millisec));
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Returns register 31 as the protocol reports it, without rescaling. RF_SetRadioPowerState
	 * multiplies the value before writing it.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.getRegSetting2(31);

		case 2:
		{
			return this.protocol.getRegSetting(31);
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Takes 5..30 and scales it per version before writing register 31. Example: 25 becomes "250"
	 * on version 1 and "2500" on version 2. A value outside the range returns -3 before any gate.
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

		switch (protocol.getProtocolVersion()) {

		case 1:

			// Version 1 keeps the register in tenths. syncRfParams writes 300 here directly for
			// the locating setup.
			RFPower *= 10;
			strPower = Integer.toString(RFPower);

			return protocol.indySetRegSetting(31,
					strPower, null, null, "0");

		case 2:
		{
			// Version 2 keeps the register in hundredths, the same factor setPowerLimit uses for
			// OEM setting 43.
			RFPower *= 100;
			strPower = Integer.toString(RFPower);


			return protocol.setRegSetting(31,
					strPower, null, null, "0");
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Reads OEM setting 78 on version 1, which RF_SetLBTValue compares with a fixed mark before
	 * allowing a change. Any other version gets -1.
	 */
	private int checkLBTOnPossibility() {

		Logger.log(3, true, TAG, "CheckLBTOnPossiblity");

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.getOemSetting2(78);

		default:
			break;
		}
		return -1;
	}

	/**
	 * Returns OEM setting 68 as read. The setter accepts only 0, 1 and 3, so other values here
	 * come from the device.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol
					.getOemSetting2(68);

		case 2:
		{
			int lbt = this.protocol
					.getOemSetting(68);
			return lbt;
		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * Only 0, 1 and 3 are accepted, so 2 returns -3. On version 1 the write to OEM setting 68 is
	 * refused with -1 unless OEM setting 78 holds the expected mark. Version 2 writes without that
	 * check.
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
		switch (protocol.getProtocolVersion()) {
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
				return protocol.setOemSetting2(68,
						Integer.toString(val));

			}

		case 2:
		{

			// Version 2 writes the value as decimal text with no mark check.
			return protocol.setOemSetting(68,
					Integer.toString(val));

		}

		default:

			break;

		}

		return -1;
	}

	/**
	 * The DYN getters and setters below work only on version 1. Version 2 answers -36 from the
	 * version switch.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Register 69 is returned as read; the setter accepts only 0 and 1.
			return protocol.getRegSetting2(69);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Accepts 0 or 1, checked before the gates, and writes it to register 69 through the version 1
	 * register writer.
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol.indySetRegSetting(69,
					Integer.toString(DYNMode), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Reads register 70 on version 1 only.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.getRegSetting2(70);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * No range check is made on qVal. It is written as given to register 70, so any limit is left
	 * to the device.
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.indySetRegSetting(70,
					Integer.toString(qVal), null, null, "0");
		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Reads register 71 on version 1 only.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.getRegSetting2(71);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Writes sVal as given to register 71 on version 1, with no range check.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.indySetRegSetting(71,
					Integer.toString(sVal), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Reads register 72 on version 1 only.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.getRegSetting2(72);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Writes mVal as given to register 72 on version 1, with no range check.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.indySetRegSetting(72,
					Integer.toString(mVal), null, null, "0");

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * A null path returns -3 before the gates. The file is handed to updateDynProfile on version 1
	 * only, and version 2 answers -36.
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol.updateDynProfile(filepath);

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * The no-argument form lets the protocol choose the profile source. Like the path form it
	 * works on version 1 only.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol.updateDynProfile();

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Only index 0 is handled, and only on version 1, by writing the OEM registry. Any other
	 * index, or version 2, returns -36.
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			switch (index) {
			case 0:

				return protocol.writeOemRegistry();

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

	/**
	 * Writes the LBT and mode-4 OEM registers in one protocol call, on version 1 only; version 2
	 * returns -36.
	 */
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			return protocol.writeLbtAndRfMode4OemReg();

		case 2:
			return -36;

		default:

			break;

		}

		return -1;
	}

	/**
	 * Both versions report the RF mode as 0..4, although they store it differently. Version 1
	 * keeps the mode number in OEM setting 24. Version 2 keeps a register code that is translated
	 * back here.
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			// A stored 4 is reported as 2, because RF_SetRFMode stores mode 2 as 4 when the
			// mode-set mark is present.
			rfMode = protocol.getOemSetting2(24);

			if (rfMode == 4) {
				Logger.log(3, true, TAG, "RF_GetRFMode::change mode");
				rfMode = 2;
			}

			return rfMode;

		case 2:
		{
			// register value to RF mode
			int reg = this.protocol
					.getOemSetting(24);
			int res = -1;
			// Example: a stored 0x07 reports 2 and 0xFF reports 4. A value not listed, such as
			// 0x09, leaves -1. This table is the inverse of the one in RF_SetRFMode.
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
	 * On version 1, the write is skipped when the stored mode already matches, with a stored 4
	 * treated as 2. On version 2, the call is refused with -37 during a hot swap, and otherwise
	 * the mode is translated into a register code before it is written.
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

		switch (protocol.getProtocolVersion()) {
		case 1:

			// The range check runs per version, after the gates, so a bad mode is refused only
			// once the sled is known to be connected.
			if ((RFMode > 4)
					|| (RFMode < 0)) {

				Logger.log(
						0,
						true,
						TAG,
						"RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");

				return -3;
			}

			// Example: a stored 4 with a requested 2 counts as a match and returns 0 without a
			// write.
			int curRFMode = protocol.getOemSetting2(24);
			Logger.log(0, true, TAG, "### curRFMode = " + curRFMode);

			if (curRFMode == 4) {
				curRFMode = 2;
			}

			// Returning 0 here leaves OEM setting 24 untouched, so a repeated call sends only
			// reads.
			if (curRFMode == RFMode) {
				return 0;
			} else {

				int regRFMode4 = protocol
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

				// The mode is written as decimal text of the value after any rewrite to 4.
				return protocol.setOemSetting2(24,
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

			// -37 is returned before any write while the protocol reports a hot-swap state.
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
				// The version register is converted to text and back to an integer with strToInt2
				// before the comparison.
				String rfidVersion = Integer
						.toString((protocol.getRegSetting(22)));
				Logger.log(3, true, TAG,
						"RF mode is selected Autoset, RFID version = "
								+ rfidVersion);
				// Autoset needs register 22 to be at least 205230904. Older firmware falls back to
				// 0x05, which RF_GetRFMode reads back as mode 1, and the write result is still
				// returned.
				if (SledUtil.strToInt2(rfidVersion) >= 205230904) {

					writeData = 0xFF; // LBT ON ,Autoset

				} else {

					Logger.log(3, true, TAG, rfidVersion + " version is not supported");

					writeData = 0x05;
				}

				break;

			}
			// The register code is sent as decimal text. Example: RFMode 0 sends "13", since 0x0D
			// is 13.
			return protocol.setOemSetting(24,
					Integer.toString(writeData));
		}

		default:

			break;

		}

		return -1;
	}




    /**
     * Reads the current singulation value from register 33. The minimum and maximum come from
     * registers 26 and 28 in the two getters below. An unknown version leaves the switch and
     * returns -1.
     */
    @Override
    public int RF_GetSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetSingulationControl");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(33);
            case 2:
                return protocol.getRegSetting(33);
        }

        return -1;
    }

    /**
     * Register 26 holds the lower singulation bound that syncRfParams saves and writes back.
     */
    @Override
    public int RF_GetMinSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetMinSingulationControl");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(26);

            case 2:
                return protocol.getRegSetting(26);
        }
        return -1;
    }

    /**
     * Register 28 holds the upper singulation bound that syncRfParams saves and writes back.
     */
    @Override
    public int RF_GetMaxSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetMaxSingulationControl");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(28);

            case 2:
                return protocol.getRegSetting(28);
        }
        return -1;
    }

    /**
     * Version 1 requires 0 <= min <= start <= max <= 15, with a max of 0 read as 15. Version 2
     * checks only that the start value is in 0..15 and always writes min 0 and max 15.
     */
    @Override
    public int RF_SetSingulationControl(int RFSingulation,
                                        int minSingulation, int maxSingulation) {
        Logger.log(3, true, TAG, "RF_SetSingulationQ");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                {
                    // Example: (4, 2, 0) becomes (4, 2, 15) and is written. (4, 5, 10) fails with
                    // -3 because the start value is below the minimum.
                    if (maxSingulation == 0)
                        maxSingulation = 15;

                    if (RFSingulation >= minSingulation && RFSingulation <= maxSingulation
                            && RFSingulation >= 0 && RFSingulation <= 15
                            && minSingulation <= maxSingulation && minSingulation <= 15
                            && minSingulation >= 0 && maxSingulation <= 15
                            && maxSingulation >= 0) {
                        // All three values go into register 33 in one write, the same shape
                        // syncRfParams uses for its backup and restore.
                        return protocol.indySetRegSetting(33, Integer.toString(RFSingulation), Integer.toString(minSingulation),
                                Integer.toString(maxSingulation), "0");
                    } else {
                        Logger.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                }

            case 2:
                {
                    // The caller's min and max are ignored on version 2, and the full range
                    // "0".."15" is sent with the start value.
                    if (RFSingulation >= 0 && RFSingulation <= 15) {
                        return protocol.setRegSetting(33, Integer.toString(RFSingulation),
                                "0", "15", "0");
                    } else {
                        Logger.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                }
        }
        return -1;
    }

    /**
     * Returns 0 on the first reset call that reports success and -1 when none does. Version 2
     * makes only the setSettingsDefaultE710 attempt.
     */
    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        Logger.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (protocol.setSettingsDefault())
                    return 0;
                // falls through to the factory reset when the defaults could not be applied

            case 2:
                if (protocol.setSettingsDefaultE710())
                    return 0;
                break;
        }

        return -1;
    }

    /**
     * Returns the raw region number from OEM setting 11; RF_SetRegion stores it there as decimal
     * text.
     */
    @Override
    public int RF_GetRegion() {
        Logger.log(3, true, TAG, "RF_GetRegion");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getOemSetting2(11);

            case 2:
                return protocol.getOemSetting(11);
        }

        return -1;
    }

    /**
     * Checks the range 0..39 first, then runs the same power-limit-then-store sequence as
     * RF_SetRegionISO, without the ISO conversion. An unknown version leaves the switch and
     * returns -1.
     */
    @Override
    public int RF_SetRegion(int RFRegion) {
        Logger.log(3, true, TAG, "RF_SetRegion");

        if (RFRegion <= 39 &&
                RFRegion >= 0) {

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

            int regionStatus = -1;
            int regionIndex = 0;
            switch (protocol.getProtocolVersion()) {
                case 1:
                    // A power limit refusal, whether from the serial allowance check or from
                    // setPowerLimit, becomes -1 and the region is not stored.
                    regionStatus = applyRegionPowerLimit(RFRegion);

                    if (regionStatus != 0)
                        return -1;
                    else
                        return protocol.setOemSetting2(11, Integer.toString(RFRegion));

                case 2:
                    if (getTypeInternal() == 1) {
                        Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                        regionStatus = applyRegionPowerLimitHost(RFRegion);
                    } else {
                        Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                        regionStatus = applyRegionPowerLimitE710(RFRegion);
                    }

                    if (regionStatus != 0)
                        return -1;
                    else
                        return protocol.setOemSetting(11, Integer.toString(RFRegion));
            }
        } else {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        return -1;
    }

    /**
     * Builds a fixed "RFRegion:NAME=code;" list from the model tag found in the serial text. When
     * no tag matches it returns "RFRegion:UNKNOWN=-1;". Gate failures come back as the error code
     * in text, including "-5" for a disconnected sled.
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {
        Logger.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");

        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        String modelInfo = null;
        String regionInfo = null;

        // The tags are tested in order and the first match wins, so a serial that carries two tags
        // gets the list of the earlier one.
        switch (protocol.getProtocolVersion()) {
            case 1:
                // processSDCmdString turns a -1 reply into "Error". That text matches no tag and
                // yields the unknown entry.
                modelInfo = processSDCmdString((byte) 0x09);

                if (modelInfo.contains("RFR900J1") || modelInfo.contains("RFR900SJ1") || modelInfo.contains("RFR971J1")|| modelInfo.contains("RFR971SJ1")) {
                    regionInfo = "RFRegion:JAPAN_1=13;";
                } else if (modelInfo.contains("RFR900J2") || modelInfo.contains("RFR900SJ2") || modelInfo.contains("RFR971J2")|| modelInfo.contains("RFR971SJ2")) {
                    regionInfo = "RFRegion:JAPAN_2=14;";
                } else if (modelInfo.contains("RFR900W") || modelInfo.contains("RFR900SW") || modelInfo.contains("RFR971W") || modelInfo.contains("RFR971SW")) {
                    regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                } else if (modelInfo.contains("RFR900C") || modelInfo.contains("RFR900SC") || modelInfo.contains("RFR971C") || modelInfo.contains("RFR971SC")) {
                    // A Chile tag begins with the China tag, so it can only be told apart inside
                    // the China branch.
                    if (modelInfo.contains("RFR900CL") || modelInfo.contains("RFR900SCL")) {
                        regionInfo = "RFRegion:CHILE=32;";
                    } else {
                        regionInfo = "RFRegion:CHINA=7;";
                    }
                } else if (modelInfo.contains("RFR900DZ") || modelInfo.contains("RFR900SDZ") || modelInfo.contains("RFR971DZ") || modelInfo.contains("RFR971SDZ")) {
                    regionInfo = "RFRegion:ALGERIA=30;";
                } else if (modelInfo.contains("RFR900MA") || modelInfo.contains("RFR900SMA") || modelInfo.contains("RFR971MA") || modelInfo.contains("RFR971SMA")) {
                    regionInfo = "RFRegion:MOROCCO=17;";
                } else if (modelInfo.contains("RFR900EG") || modelInfo.contains("RFR900SEG") || modelInfo.contains("RFR971EG") || modelInfo.contains("RFR971SEG")) {
                    regionInfo = "RFRegion:EGYPT=31;";
                } else if (modelInfo.contains("RFR900IL") || modelInfo.contains("RFR900SIL") || modelInfo.contains("RFR971IL") || modelInfo.contains("RFR971SIL")) {
                    regionInfo = "RFRegion:ISRAEL=12;";
                } else if (modelInfo.contains("RFR900N") || modelInfo.contains("RFR900SN") || modelInfo.contains("RFR971N") || modelInfo.contains("RFR971SN")) {
                    regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                }

                break;

            case 2:
                // Type 1 reads the serial from the host platform instead of querying the sled.
                if (getTypeInternal() == 1) {
                    modelInfo = SD_GetHostSerialNumber();
                    if (modelInfo.contains("HF550XRJ1")) {
                        regionInfo = "RFRegion:JAPAN_1=13;";
                    } else if (modelInfo.contains("HF550XANLBJ2R") || modelInfo.contains("HF550XRJ2")) {
                        regionInfo = "RFRegion:JAPAN_2=14;";
                    } else if (modelInfo.contains("HF550XANLHWR") || modelInfo.contains("HF550XANLCR") || modelInfo.contains("HF550XRW")) {
                        regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (modelInfo.contains("HF550XRC")) {
                        if (modelInfo.contains("HF550XRCL")) {
                            regionInfo = "RFRegion:CHILE=32;";
                        } else {
                            regionInfo = "RFRegion:CHINA=7;";
                        }
                    } else if (modelInfo.contains("HF550XRDZ")) {
                        regionInfo = "RFRegion:ALGERIA=30;";
                    } else if (modelInfo.contains("HF550XRMA")) {
                        regionInfo = "RFRegion:MOROCCO=17;";
                    } else if (modelInfo.contains("HF550XREG")) {
                        regionInfo = "RFRegion:EGYPT=31;";
                    } else if (modelInfo.contains("HF550XRIL")) {
                        regionInfo = "RFRegion:ISRAEL=12;";
                    } else if (modelInfo.contains("HF550XANLHNR") || modelInfo.contains("HF550XRN")) {
                        regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                } else {
                    // Other version 2 sleds are identified by the serial from the version 2
                    // command path.
                    modelInfo = processSDCmdStringE710((byte) 0x09);
                    if (modelInfo.contains("RFR901J1") || modelInfo.contains("RFR901SJ1") || modelInfo.contains("RFR971J1") || modelInfo.contains("RFR971SJ1")) {
                        regionInfo = "RFRegion:JAPAN_1=13;";
                    } else if (modelInfo.contains("RFR901J2") || modelInfo.contains("RFR901SJ2") || modelInfo.contains("RFR971J2") || modelInfo.contains("RFR971SJ2")) {
                        regionInfo = "RFRegion:JAPAN_2=14;";
                    } else if (modelInfo.contains("RFR901W") || modelInfo.contains("RFR901SW") || modelInfo.contains("RFR971W") || modelInfo.contains("RFR971SW")) {
                        regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (modelInfo.contains("RFR901C") || modelInfo.contains("RFR901SC") || modelInfo.contains("RFR971C") || modelInfo.contains("RFR971SC")) {
                        if (modelInfo.contains("RFR901CL") || modelInfo.contains("RFR901SCL") || modelInfo.contains("RFR971CL") || modelInfo.contains("RFR971SCL")) {
                            regionInfo = "RFRegion:CHILE=32;";
                        } else {
                            regionInfo = "RFRegion:CHINA=7;";
                        }
                    } else if (modelInfo.contains("RFR901DZ") || modelInfo.contains("RFR901SDZ") || modelInfo.contains("RFR971DZ") || modelInfo.contains("RFR971SDZ")) {
                        regionInfo = "RFRegion:ALGERIA=30;";
                    } else if (modelInfo.contains("RFR901MA") || modelInfo.contains("RFR901SMA") || modelInfo.contains("RFR971MA") || modelInfo.contains("RFR971SMA")) {
                        regionInfo = "RFRegion:MOROCCO=17;";
                    } else if (modelInfo.contains("RFR901EG") || modelInfo.contains("RFR901SEG") || modelInfo.contains("RFR971EG") || modelInfo.contains("RFR971SEG")) {
                        regionInfo = "RFRegion:EGYPT=31;";
                    } else if (modelInfo.contains("RFR901IL") || modelInfo.contains("RFR901SIL") || modelInfo.contains("RFR971IL") || modelInfo.contains("RFR971SIL")) {
                        regionInfo = "RFRegion:ISRAEL=12;";
                    } else if (modelInfo.contains("RFR901N") || modelInfo.contains("RFR901SN") || modelInfo.contains("RFR971N") || modelInfo.contains("RFR971SN")) {
                        regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                }

                break;
        }
        // An empty result is treated the same as no match.
        if (regionInfo == null || "".equals(regionInfo)) {
            return "RFRegion:UNKNOWN=-1;";
        }
        return regionInfo;
    }

    /**
     * Returns setting 21 as text. A disconnected sled gives "Error", the other gates return their
     * codes as text, and an unknown version returns null.
     */
    @Override
    public String RF_GetLibVersion() {
        Logger.log(3, true, TAG, "RF_GetLibVersion");

        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return "Error";
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getSetting2(21);

            case 2:
                return protocol.getSetting(21);
        }

        return null;

    }

    /**
     * Reads setting 17 as text on either version. A null or empty reply gives -1, and anything
     * else is parsed with strToInt2.
     */
    @Override
    public int RF_GetRssiTrackingState() {
        Logger.log(3, true, TAG, "RF_GetRssiTrackingState");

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

        String myRssiState = null;
        switch (protocol.getProtocolVersion()) {
            case 1:
                myRssiState = protocol.getSetting2(17);
                break;

            case 2:
                myRssiState = protocol.getSetting(17);
        }

        // The null test matters on an unknown version, where the switch leaves myRssiState unset.
        if (myRssiState != null && !"".equals(myRssiState)) {
            return SledUtil.strToInt2(myRssiState);
        } else {
            return -1;
        }
    }

    /**
     * Accepts 0 or 1, checked before the gates. The value is written to setting 17 through each
     * version's text setter.
     */
    @Override
    public int RF_SetRssiTrackingState(int RFRssi) {
        Logger.log(3, true, TAG, "RF_SetRssiTrackingState");

        if (RFRssi >= 0 && RFRssi <= 1) {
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

            switch (protocol.getProtocolVersion()) {
                case 1:
                    return protocol.setSetting2(17, Integer.toString(RFRssi));

                case 2:
                    return protocol.setSetting(17, Integer.toString(RFRssi));
            }
        } else {
            Logger.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        return -1;
    }

    /**
     * Only the ready gate guards this getter. Version 1 parses setting 38 as text, and version 2
     * reads register 38 directly.
     */
    @Override
    public int RF_GetSession() {
        Logger.log(3, true, TAG, "RF_GetSession");

        if (!isReady()) {
            return -7;
        }

        switch (protocol.getProtocolVersion()) {

            case 1:
                String mySession = protocol.getSetting2(38);

                if ("".equals(mySession)) {
                    return -1;
                } else {
                    return SledUtil.strToInt2(mySession);
                }

            case 2:
                return protocol.getRegSetting(38);
        }

        return -1;

    }

    /**
     * Accepts sessions 0..3, checked before the gates. Version 2 writes register 38 with the
     * optional fields null.
     */
    @Override
    public int RF_SetSession(int RFSession) {

        Logger.log(3, true, TAG, "RF_SetSession");

        if (RFSession <= 3 && RFSession >= 0) {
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

            switch (protocol.getProtocolVersion()) {
                case 1:
                    return protocol.setSetting2(38, Integer.toString(RFSession));

                case 2:
                    return protocol.setRegSetting(38, Integer.toString(RFSession), null, null, null);
            }
        } else {
            Logger.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }

        return -1;
    }

    /**
     * Returns register 40 as read; the setter accepts only 0 and 1.
     */
    @Override
    public int RF_GetToggle() {
        Logger.log(3, true, TAG, "RF_GetToggle");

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


        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(40);

            case 2:
                return protocol.getRegSetting(40);
        }

        return -1;
    }

    /**
     * Accepts 0 or 1 and writes it to register 40 with "0" as the last field, the value
     * syncRfParams also uses for toggle.
     */
    @Override
    public int RF_SetToggle(int RFToggle) {

        Logger.log(3, true, TAG, "RF_SetToggle");

        if (RFToggle <= 1 && RFToggle >= 0) {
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

            switch (protocol.getProtocolVersion()) {
                case 1:
                    return protocol.indySetRegSetting(40, Integer.toString(RFToggle), null, null, "0");

                case 2:
                    return protocol.setRegSetting(40, Integer.toString(RFToggle), null, null, "0");
            }
        } else {
            Logger.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }

        return -1;
    }

    /**
     * Clears the selection by writing register 27 with "0" in the first, third and fourth fields
     * and the second field left null.
     */
    @Override
    public int RF_RemoveSelection() {
        Logger.log(3, true, TAG, "RF_RemoveSelection");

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


        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.indySetRegSetting(27, "0", null, "0", "0");

            case 2:
                return protocol.setRegSetting(27, "0", null, "0", "0");
        }

        return -1;
    }

    /**
     * Needs 1 to 8 criteria, checked before the gates. The whole set goes to register 37, while
     * RF_GetSelection reads register 30.
     */
    @Override
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        Logger.log(3, true, TAG, "RF_SetSelection");

        // A null set fails on the first test, so getCriteria is never called on it.
        if (selectionCriteria == null || selectionCriteria.getCriteria().size() < 1 ||
                selectionCriteria.getCriteria().size() > 8) {
            Logger.log(0, true, TAG, "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSelSetting2(37, selectionCriteria);

            case 2:
                return protocol.setRegSelSetting(37, selectionCriteria);
        }

        return -1;
    }

    /**
     * Every gate failure returns null, so callers cannot tell a failed read from no reader.
     */
    @Override
    public SelectionCriterias RF_GetSelection() {
        Logger.log(3, true, TAG, "RF_GetSelection");

        if (!isReady()) {
            return null;
        }
        if (isBlocked()) {
            return null;
        }
        if (isBusy()) {
            return null;
        }
        if (!isSDConnected()) {
            return null;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSelSetting2(30);

            case 2:
                return protocol.getRegSelSetting(30);
        }

        return null;
    }

    /**
     * Issues the reboot as a register get of 36 on either version and returns that call's result.
     */
    @Override
    public int RF_ModuleReboot() {
        Logger.log(3, true, TAG, "RF_ModuleReboot");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(36);

            case 2:
                return protocol.getRegSetting(36);
        }

        return -1;
    }

    /**
     * Version 1 parses setting 25 as text, with an empty reply giving -1. Version 2 reads register
     * 25 directly.
     */
    @Override
    public int RF_GetInventorySessionTarget() {
        Logger.log(3, true, TAG, "RF_GetInventorySessionTarget");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                String mySession = protocol.getSetting2(25);

                if ("".equals(mySession)) {
                    return -1;
                } else {
                    return SledUtil.strToInt2(mySession);
                }

            case 2:
                return protocol.getRegSetting(25);
        }

        return -1;
    }

    /**
     * Returns register 19 as read. The setter accepts 50..400.
     */
    @Override
    public int RF_GetDwelltime() {
        Logger.log(3, true, TAG, "RF_GetDwelltime");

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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(19);

            case 2:
                return protocol.getRegSetting(19);
        }

        return -1;
    }

    /**
     * Accepts 50..400, checked before the gates. Example: 40 returns -3 and 100 is written as
     * "100" with "0" as the last field.
     */
    @Override
    public int RF_SetDwelltime(int RFDwell) {
        Logger.log(3, true, TAG, "RF_SetDwelltime");

        if (RFDwell <= 400 && RFDwell >= 50) {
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

            switch (protocol.getProtocolVersion()) {
                case 1:
                    return protocol.indySetRegSetting(19, Integer.toString(RFDwell), null, null, "0");

                case 2:
                    return protocol.setRegSetting(19, Integer.toString(RFDwell), null, null, "0");
            }
        } else {
            Logger.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        return -1;
    }

    /**
     * Returns register 22 as decimal text, or "Error" when any gate fails. RF_SetRFMode compares
     * this same register against its autoset threshold.
     */
    @Override
    public String RF_GetRFIDVersion() {
        Logger.log(3, true, TAG, "RF_GetRFIDVersion");

        if (!isReady()) {
            return "Error";
        }
        if (isBlocked()) {
            return "Error";
        }
        if (isBusy()) {
            return "Error";
        }
        if (!isSDConnected()) {
            return "Error";
        }


        switch (protocol.getProtocolVersion()) {
            case 1:
                return Integer.toString(protocol.getRegSetting2(22));

            case 2:
                return Integer.toString(protocol.getRegSetting(22));
        }
        return "Error";
    }



    /**
     * Update Firmware
     * @param filepath RFID Firmware File path
     * @return <li>0 : Success</li>
     *         <li>-1 : Unknown</li>
     *         <li>-3: Invalid parameter</li>
     *         <li>-4 : Operation failed</li>
     *         <li>-5 : Operation failed due to disconnection</li>
     *         <li>-7 : Device is not ready</li>
     *         <li>-14: Operation failed due to charging</li>
     * **/
    @Override
    @RequiresPermission(allOf = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" })
    public int RF_UpdateRFIDFirmware(String filepath) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (filepath == null)
            return -3;

        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        // The update needs SD_GetChargeState to return exactly 1. An error code from that call
        // also blocks the update with -14.
        if(SD_GetChargeState() != 1)
            return -14;

        // Version 1 hands the path to upgradeFwFile and version 2 to updateFwE710File. Both
        // results are returned as they are.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.upgradeFwFile(filepath);

            case 2:
                return protocol.updateFwE710File(filepath);

            default:
                return -1;
        }
    }

    /**
     * Update Firmware
     * @param uri RFID Firmware File uri
     * @return <li>0 : Success</li>
     *         <li>-1 : Unknown</li>
     *         <li>-3: Invalid parameter</li>
     *         <li>-4 : Operation failed</li>
     *         <li>-5 : Operation failed due to disconnection</li>
     *         <li>-7 : Device is not ready</li>
     *         <li>-14: Operation failed due to charging</li>
     * **/
    @Override
    @RequiresPermission(allOf = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" })
    public int RF_UpdateRFIDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        // Both null tests run before the gates, so an unusable uri gives -3 even when no reader is
        // open.
        if (uri == null || uri.toString() == null)
            return -3;

        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        // As in the path form, only a charge state of exactly 1 lets the update proceed.
        if(SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.upgradeFwUri(uri);

            case 2:
                return protocol.updateFwE710Uri(uri);

            default:
                return -1;
        }
    }
    
    /**
     * RF_SetInventorySessionTarget
     * @param RFInvSessionTarget SDConsts.RFInvSessionTarget
     * @return <li>0 : Success</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-3: Invalid parameter</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {
	    // Accepts targets 0 and 1, checked before the gates. Version 1 writes text setting 25, and
	    // version 2 writes register 25.
	    Logger.log(3, true, TAG, "RF_SetInventorySessionTarget");
	    if(RFInvSessionTarget > 1 || RFInvSessionTarget < 0) {
	        Logger.log(0, true, TAG, "RFInvSessionTarget range = " + "SDConsts.RFInvSessionTarget.TARGET_A" + " ~ " + "SDConsts.RFInvSessionTarget.TARGET_B");
	        return -3;
	    }
	    
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	    
	
	    switch(protocol.getProtocolVersion()) {
	        case 1:
	            return protocol.setSetting2(25, Integer.toString(RFInvSessionTarget));
	
	        case 2:
	            return protocol.setRegSetting(25, Integer.toString(RFInvSessionTarget),
	                    null, null, null);
	
	        default:
	            return -1;
	    }
    }
    
    
    /**
     * RF_GetSelectionFlag
     * @return <li>Selection flag</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_GetSelectionFlag() {
	    // Version 1 parses setting 39 as text, with an empty reply giving -1. Version 2 reads
	    // register 39. syncRfParams reads and overwrites the same setting for locating.
	    Logger.log(3, true, TAG, "RF_GetSelectionFlag");
	
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	
	    switch(protocol.getProtocolVersion()) {
	        case 1:
	            String value = protocol.getSetting2(39);
	            		
				if("".equals(value))
					return -1;
				
				return SledUtil.strToInt2(value);
	        case 2:
	            return protocol.getRegSetting(39);
	
	        default:
	            return -1;
	    }
    }
    
    
    /**
     * RF_SetSelectionFlag
     * @param RFSelectionFlag SDConsts.RFSelectionFlag
	 * @return <li>0 : Success</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-3: Invalid parameter</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_SetSelectionFlag(int RFSelectionFlag) {
	    Logger.log(3, true, TAG, "RF_SetSelectionFlag");
	    // Accepts 1..3; 0 is refused with -3. syncRfParams writes 3 here for the locating setup.
	    if(RFSelectionFlag > 3 || RFSelectionFlag < 1) {
	        Logger.log(0, true, TAG, "RFSelectionFlag range = " + "SDConsts.RFSelectionFlag.ALL" + " ~ " + "SDConsts.RFSelectionFlag.ASSERTED");
	        return -3;
	    }
	    
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	
	    switch(protocol.getProtocolVersion()) {
	        case 1:
	            return protocol.setSetting2(39, Integer.toString(RFSelectionFlag));
	
	        case 2:
	            return protocol.setRegSetting(39, Integer.toString(RFSelectionFlag),
	                    null, null, null);
	
	        default:
	            return -1;
	    }

    }

	/**
	 * RF_PerformInventoryWithPhaseFreq <br>
	 * @param turboMode - Set this flag for high speed
	 * @param enableSelection - Set this flag for filtering
	 * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryWithPhaseFreq(boolean turboMode,
			boolean enableSelection, boolean ignorePC) {
		// The gate chain ends with isRFIDMode, which refuses with -6 unless the sled's trigger
		// mode is 0.
		Logger.log(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
		
		// EPC decoding is switched off before the start. In this class, only RF_PerformInventory
		// with its isEPCDecode flag can turn it on.
		protocol.epcDecodeEnabled = false;

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Battery gate: a type 1 sled reports its capacity through the protocol, and other
			// sleds answer SD command 1. A value of 7 or less refuses with -12; for example 7
			// refuses and 8 proceeds.
			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			// The backup holder is created on the first start and reset on later ones, before the
			// selection is applied.
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			// Selection is enabled with id 18, the value every plain inventory start here passes.
			// Kill, lock, read and write pass their own ids.
			if (!protocol.enableSelectionForInventory(enableSelection, 18))
				return -1;

			// Version 1 turns post-match off before each inventory start here, except the
			// RSSI-limited one.
			protocol.applyPostMatch(false);
			
			// The first two flags are the caller's turbo and ignore-PC choices. This variant sets
			// the last two fixed flags to true, which is the only difference from the plain
			// inventory.
			return protocol.startInventoryWithOptions(turboMode, ignorePC, false, false, true, true);

		case 2:

			// Version 2 uses the same battery gate through its own command path when the sled is
			// not type 1.
			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7) {
					return -12;
				}
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelection(enableSelection, 18))
				return -1;
			
			// Version 2 clears FastId before each start; a false result aborts with -1.
			if(!protocol.enableFastId(false))
				return -1;

			// Same flag pattern as version 1, passed to the version 2 inventory call.
			return protocol.inventoryFlags(turboMode, ignorePC, false,
			        false, true, true);

		default:
			break;
		}
		return -1;
	}
    
    
    /**
     * RF_PerformInventoryWithRssiLimitation<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
     * @param rssiLimitation - RSSI filter
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
     */
    @Override
    public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC, int rssiLimitation) {
        // Unlike the other starts, this one asks SD command 1 for the battery level even on a type
        // 1 sled, and it passes rssiLimitation to the protocol without a range check.
        Logger.log(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");
        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        if (!isRFIDMode())
            return -6;

        // EPC decoding is off for the RSSI-filtered run.
        protocol.epcDecodeEnabled=false;

        switch (protocol.getProtocolVersion()) {
            case 1:

                if(processSDCmd((byte)1) <= 7) {
                    return -12;
                }
                if(connection == null)
                    connection = new Connection();
                else
                    connection.reset();

                if (!protocol.enableSelectionForInventory(enableSelection, 18))
                    return -1;

                // Version 1 skips applyPostMatch here, unlike the other version 1 starts.
                return protocol.startInventoryRssiFiltered(turboMode, ignorePC, rssiLimitation);

            case 2:

                if(processSDCmdE710((byte)1) <= 7) {
                    return -12;
                }

                if(connection == null)
                    connection = new Connection();
                else
                    connection.reset();

                if (!protocol.enableSelection(enableSelection, 18))
                    return -1;

                // Version 2 does not call enableFastId on this path, unlike the other version 2
                // starts.
                return protocol.inventoryWithCount(turboMode, ignorePC, rssiLimitation);

            default:
                break;
        }
        return -1;
    }

    /**
     * RF_PerformInventory<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection,
			boolean ignorePC) {
		// Delegates with EPC decoding off, so the two overloads share one implementation.
		Logger.log(3, true, TAG, "RF_PerformInventory");
		return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
	}
    
    /**
     * RF_PerformInventory<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
     * @param isEPCDecode - Set this flag to decode EPC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection,
			boolean ignorePC, boolean isEPCDecode) {
		Logger.log(3, true, TAG, "RF_PerformInventory 1");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;

		// The caller's flag decides whether the protocol decodes EPCs during this run. Every other
		// start in this class sets it to false.
		protocol.epcDecodeEnabled = isEPCDecode;

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Same battery gate as the other starts: 7 or less refuses with -12.
			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelectionForInventory(enableSelection, 18))
				return -1;

			protocol.applyPostMatch(false);
			
			// With all four fixed flags false this is the plain inventory, which the other
			// variants differ from.
			return protocol.startInventoryWithOptions(turboMode, ignorePC, false, false, false, false);

		case 2:

			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelection(enableSelection, 18))
				return -1;
			
			if(!protocol.enableFastId(false))
				return -1;

			// Version 2 passes the same all-false fixed flags.
			return protocol.inventoryFlags(turboMode, ignorePC, false,
					false, false, false);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_PerformInventoryWithLocating <br>
	 * @param turboMode - Set this flag for high speed
	 * @param enableSelection - Set this flag for filtering
	 * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryWithLocating(boolean turboMode,
			boolean enableSelection, boolean ignorePC) {
		// Runs the same gates and setup as the plain inventory. Only the fixed flags passed to the
		// start differ.
		Logger.log(3, true, TAG, "RF_PerformInventoryWithLocating");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
        protocol.epcDecodeEnabled=false;
		switch (protocol.getProtocolVersion()) {
		case 1:

			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelectionForInventory(enableSelection, 18))
				return -1;

			protocol.applyPostMatch(false);
			
			// The fourth flag is true, the only difference from the plain inventory on this
			// version.
			return protocol.startInventoryWithOptions(turboMode, ignorePC, false, true, false, false);

		case 2:

			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelection(enableSelection, 18))
				return -1;
			
			if(!protocol.enableFastId(false))
				return -1;

			// Version 2 sets the same fourth flag.
			return protocol.inventoryFlags(turboMode, ignorePC, false,
			        true, false, false);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_PerformInventoryForLocating <br>
	 * @param epc - Target EPC tag
	 * (Hex decimal number string, even length, at most 64 characters)
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryForLocating(String epc) {
		Logger.log(3, true, TAG, "RF_PerformInventoryForLocating");
		// The EPC must be non-empty hex text of even length, at most 64 characters. Example:
		// "3000" passes, "300" fails on odd length, and an empty string fails on the length test.
		if (epc == null || epc.length() == 0 || (epc.length() % 2) != 0 || epc.length() > 64)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
        protocol.epcDecodeEnabled=false;
		switch (protocol.getProtocolVersion()) {
		case 1:

			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}
			
			// Version 1 backs up the current RF parameters and applies fixed locating values
			// before building the selection. Each failure after this point writes the backup back
			// with syncRfParams(false).
			int iResult = syncRfParams(true);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 1 = "
						+ iResult);
				return -1;
			}

			SelectionCriterias ssc = new SelectionCriterias();
			// The mask length is given in bits, four per hex character. Example: a 24-character
			// EPC gives a length of 96.
			iResult = ssc.makeCriteria(1, epc,
					4, (epc.length() * 4), 0);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 2 = "
						+ iResult);
				// The restore result is ignored here; the caller gets -1 either way.
				syncRfParams(false);
				return -1;
			}

			// RF_SetSelection runs the full gate chain again before writing register 37. Any
			// failure there is reported as -1 here after the restore.
			iResult = RF_SetSelection(ssc);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 3 = "
						+ iResult);
				syncRfParams(false);
				return -1;
			}
			
			// Selection must be enabled for this run, whatever the caller's other settings.
			if (!protocol.enableSelectionForInventory(true, 18)) {
				syncRfParams(false);
				return -1;
			}

			protocol.applyPostMatch(false);
			
			// Turbo is forced off and ignore-PC forced on, whatever the caller passed, and the
			// third fixed flag is set. The backup stays saved for RF_StopInventory to restore.
			return protocol.startInventoryWithOptions(false, true, true, false, false, false);

		case 2:

			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			
			// Version 2 makes no RF parameter backup. It only installs the EPC selection and
			// starts the run.
			SelectionCriterias sscV2 = new SelectionCriterias();
			iResult = sscV2.makeCriteria(1, epc,
					4, (epc.length() * 4), 0);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 2 = "
						+ iResult);
				return -1;
			}

			iResult = RF_SetSelection(sscV2);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 3 = "
						+ iResult);
				return -1;
			}
			

			// As on version 1, selection is enabled with id 18 and fails with -1 when refused.
			if (!protocol.enableSelection(true, 18))
				return -1;
			
			if(!protocol.enableFastId(false))
				return -1;

			// Same flag pattern as the version 1 locating start.
			return protocol.inventoryFlags(false, true, true,
			        false, false, false);

		default:
			break;
		}
		return -1;
	}
    
    /**
     * RF_StopInventory <br>
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
     **/
    @Override
    public int RF_StopInventory() {
        Logger.log(3, true, TAG, "RF_StopInventory");
    	// Only the reader binding and the protocol object are checked. isBusy would refuse while
    	// the last error is non-zero, which is the state in which getReader and SD_Disconnect call
    	// this method.
    	if (!isAvailable() || !isSerialReady()) {
            return -1;
        }
        
        switch (protocol.getProtocolVersion()) {
        case 1:
            // Version 1 stops through indyStop and restores the backed-up RF parameters only after
            // a stop that returns 0.
            int ret = protocol.indyStop();

            // The restore runs only when the backup holder reports needsRestore, and its own
            // result is discarded. The stop result is what the caller gets.
            if(ret == 0) {
                if(connection != null) {
                    if(connection.needsRestore()) {
                        // Restore reader parameters
                        syncRfParams(false);
                    }
                }
            }

            return ret;

        case 2:
            // Version 2 stops without restoring anything, since its locating start saved nothing.
            return protocol.stop();

        }
        return -1;
    }




	/**
	 * RF_BlockWrite <br>
	 * @param RFMemType - Memory bank
	 * @param offset - Word Pointer
	 * @param data - Hexadecimal string value to write
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockWrite(int RFMemType, int offset, String data,
			String accessPassword) {
		Logger.log(3, true, TAG, "RF_BlockWrite");
		// Check input values
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
		if(checkAccessPassword(accessPassword) == -3)
			return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		// Only the memory bank and the 8-character password are validated. data and offset reach
		// the protocol as given.
		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol.indyBlockWrite(RFMemType, offset,
					data, accessPassword);

		case 2:
			return protocol.blockWrite(RFMemType,
					offset, data, accessPassword);

		default:
			break;
		}
		return -1;
	}


	/**
	 * RF_BlockPermalock <br>
	 * @param blockPtr - Block Pointer
	 * @param blockRange - Block Range
	 * @param action - Permalock action
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockPermalock(int blockPtr, int blockRange, int action,
			String accessPassword) {
		// The memory bank is fixed at 3 for both versions. blockPtr, blockRange and action pass
		// through unchecked.
		Logger.log(3, true, TAG, "RF_BlockPermalock");

		// Check input values
		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getProtocolVersion()) {
		case 1:
			
			// Version 1 uses the indy permalock call; the argument order matches the version 2
			// call below.
			return protocol.indyBlockPermaLock(3, blockPtr,
					blockRange, action, accessPassword);

		case 2:

				return protocol.blockPermaLock(3, blockPtr,
						blockRange, action, accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_BlockErase <br>
	 * @param RFMemType - Memory bank
	 * @param offset - Word Pointer
	 * @param count - Word count
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockErase(int RFMemType, int offset, int count,
			String accessPassword) {
		// The memory bank must be 0..3 and the password 8 characters. The word count is passed
		// unchecked.
		Logger.log(3, true, TAG, "RF_BlockErase");

		// Check input values
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
        if(checkAccessPassword(accessPassword) == -3)
            return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getProtocolVersion()) {
		case 1:
			return protocol.indyBlockErase(RFMemType, offset,
					count, accessPassword);

		case 2:
				return protocol.blockErase(RFMemType, offset,
						count, accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_KILL <br>
	 * @param killPassword - RFID Kill Password to kill
	 * @param accessPassword - RFID Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_KILL(String killPassword, String accessPassword,
			boolean enableSelection) {
		// Both passwords must be exactly 8 characters. Selection is enabled with id 10, and a
		// refusal is logged as a missing selection and returns -1.
		Logger.log(3, true, TAG, "RF_KILL");

		if(checkKillPassword(killPassword) == -3)
			return -3;
		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Version 1 enables selection through enableSelection2, as the read, write and lock
			// calls do. The inventory starts use enableSelectionForInventory instead.
			if (!protocol.enableSelection2(enableSelection,
					10))
				{
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.indyKill(killPassword,
					accessPassword);

		case 2:
			
			if (!protocol.enableSelection(enableSelection,
					10))
				{
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.kill(killPassword,
					accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_LOCK <br>
	 * @param lockMask - 4 character mask string
	 *            <li>"0300"</li>
	 *            <li>"00C0"</li>
	 *            <li>"0030"</li>
	 *            <li>"000C"</li>
	 *            <li>"0003"</li>
	 * @param action - 4 character action string
	 * @param accessPassword - RFID Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_LOCK(String lockMask, String action, String accessPassword,
			boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_LOCK");
		// Only the lengths are checked at this point. Whether the mask and action pair is
		// meaningful is checked only on version 2.
		if (lockMask == null || lockMask.length() != 4) {
			Logger.log(0, true, TAG, "Mask error. Correct length = " + "SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
		if (action == null || action.length() != 4) {
			Logger.log(0, true, TAG, "Action error. Correct length = " + "SDConsts.LOCK_ACTION_LENGTH");
			return -3;
		}

		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getProtocolVersion()) {
		case 1:

			if (!protocol.enableSelection2(enableSelection,
					12))
				return -1;

			return protocol.indyLock(lockMask, action,
					accessPassword);

		case 2:

			// Selection is enabled with id 12 before the mask is translated, so a bad mask still
			// sends the selection first.
			if (!protocol.enableSelection(enableSelection,
					12))
				return -1;

			int maskEnum, actionEnum;
			// Each mask allows four actions: "0000", the mask's upper bit, its lower bit, or both
			// bits, giving actionEnum 0..3. Example: mask "00C0" with action "0040" gives maskEnum
			// 1 and actionEnum 2.
			if (lockMask.equals("0300")) {
				maskEnum = 0;

				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0200"))	actionEnum = 1;
				else if (action.equals("0100"))	actionEnum = 2;
				else if (action.equals("0300"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("00C0")) {
				maskEnum = 1;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0080"))	actionEnum = 1;
				else if (action.equals("0040"))	actionEnum = 2;
				else if (action.equals("00C0"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("0030")) {
				maskEnum = 2;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0020"))	actionEnum = 1;
				else if (action.equals("0010"))	actionEnum = 2;
				else if (action.equals("0030"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("000C")) {
				maskEnum = 3;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0008"))	actionEnum = 1;
				else if (action.equals("0004"))	actionEnum = 2;
				else if (action.equals("000C"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("0003")) {
				maskEnum = 4;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0002"))	actionEnum = 1;
				else if (action.equals("0001"))	actionEnum = 2;
				else if (action.equals("0003"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else {
				Logger.log(0, true, TAG, "Lock mask Error");
				return -3;
			}

			Logger.log(0, true, TAG, "maskEnum = " + maskEnum
					+ " ,actionEnum = " + actionEnum + " ,accessPassword = "
					+ accessPassword);
			// Both indexes are below 5 and fit the byte casts without loss.
			return protocol.lock((byte)maskEnum, (byte)actionEnum,
					accessPassword);

		default:
			break;
		}
		return -1;
	}




    /**
     * RF_PerformInventoryCustom<br>
     * @param RFMemType - Memory bank
     * @param startlocation - Set RF Start location
     * @param length - Set RF Inventory Length
     * @param accessPassword - RFID Access Password
     * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
     **/
	@Override
	public int RF_PerformInventoryCustom(int RFMemType, int startlocation,
			int length, String accessPassword, boolean enableSelection) {
		// Unlike the other inventory starts, this one checks neither isBlocked nor the RFID
		// trigger mode. It does check the bank, the password and the battery.
		Logger.log(3, true, TAG, "RF_PerformInventoryCustom");


		if (checkMemType(RFMemType) == -3) {
			return -3;
		}

        if(checkAccessPassword(accessPassword) == -3)
            return -3;

		if (!isReady())
			return -7;


		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		// EPC decoding is off for the custom read.
		protocol.epcDecodeEnabled = false;

		switch (protocol.getProtocolVersion()) {
		case 1:
			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			// Version 1 enables the custom selection with id 47 and sets post-match off before
			// reading.
			if (!protocol.enableCustomSelection(enableSelection,
					47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}

			protocol.applyPostMatch(false);
			
			return protocol.indyInventoryCustomRead(RFMemType, startlocation, length, accessPassword);

		case 2:
			if(protocol.getSledType() == 1) {
				if(protocol.getBatteryCapacity() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.enableSelection(enableSelection,
					47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			
			// Version 2 enables normal selection with 47, then configures the custom read with
			// enableCustom before starting it. A false from either step returns -1.
			if(!protocol.enableCustom(RFMemType, startlocation, length, accessPassword))
				return -1;

			return protocol.inventoryCustomRead(RFMemType, startlocation, length, accessPassword);

		}
 		return -1;
    }

	/**
	 * RF_READ <br>
	 * @param RFMemType - Memory bank
	 * @param startlocation - Set RF Start location
	 * @param length - Set RF Read Length
	 * @param accessPassword - RF Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_READ(int RFMemType, int startlocation, int length,
			String accessPassword, boolean enableSelection) {
		// Checks the bank, the password and the full gate chain. length and startlocation are
		// passed unchecked.
		Logger.log(3, true, TAG, "RF_READ");
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
        if(checkAccessPassword(accessPassword) == -3)
            return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getProtocolVersion()) {
		case 1:

			// Read uses selection id 13 on both versions.
			if (!protocol.enableSelection2(enableSelection,
					13))
				return -1;

			return protocol.indyRead(RFMemType, startlocation,
					length, accessPassword);

		case 2:

			if (!protocol.enableSelection(enableSelection,
					13))
				return -1;

			return protocol.read(RFMemType, startlocation,
					length, accessPassword);

		default:
			break;
		}
		return -1;
	}


	/**
	 * Id 14 is passed both to the selection and to the write call. The password writers below use
	 * 15 and 16, and the tag ID writer uses 20, each with the same pair.
	 */
	@Override
	public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_WRITE");

		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
		if (checkAccessPassword(accessPassword) == -3) {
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

		switch (protocol.getProtocolVersion()) {
		case 1:
			if(!protocol.enableSelection2(enableSelection, 14)) return -1;
			return protocol.indyWrite(RFMemType, startlocation, data, accessPassword, 14);
		case 2:
			if(!protocol.enableSelection(enableSelection, 14)) return -1;
			return  protocol.write(RFMemType, startlocation, data, accessPassword, 14);
		default:
			break;

		}
		return -1;
	}

	/**
	 * Calls getRegSettingWrite for settings 68 to 71 and returns true whenever the reader is
	 * ready, without looking at any call's result.
	 */
	public boolean RF_GetSettingWriteInfo() {
		Logger.log(3, true, TAG, "start RF_GetSettingWriteInfo");
		if (!isReady())
			return false;

		protocol.getRegSettingWrite(68);

		protocol.getRegSettingWrite(69);

		protocol.getRegSettingWrite(70);

		protocol.getRegSettingWrite(71);

		Logger.log(3, true, TAG, "end RF_GetSettingWriteInfo");

		return true;
	}

	/** Tag access password write */
	@Override
	public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
		// Writes data into bank 0 at word 2 with id 15. Only the access password is checked; data
		// is not length checked.
		Logger.log(3, true, TAG, "RF_WriteAccessPassword");
		if (checkAccessPassword(accessPassword) == -3) {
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


		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 15)) return -1;
				// Same bank 0 and word 2 on both versions.
				return protocol.indyWrite(0, 2, data, accessPassword, 15);
			case 2:
				if(!protocol.enableSelection(enableSelection, 15)) return -1;
				return protocol.write(0, 2, data, accessPassword, 15);
			default:
				break;
		}

		return -1;
	}

	/** Tag kill password write */
	@Override
	public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
		// Writes data into bank 0 at word 0 with id 16; data is passed unchecked.
		Logger.log(3, true, TAG, "RF_WriteKillPassword");
		if (checkAccessPassword(accessPassword) == -3) {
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


		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 16)) return -1;
				return protocol.indyWrite(0, 0, data, accessPassword, 16);
			case 2:
				if(!protocol.enableSelection(enableSelection, 16)) return -1;
		    	return protocol.write(0, 0, data, accessPassword, 16);
			default:
				break;
		}

		return -1;
	}

	/** Tag ID write */
	@Override
	public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
		// Writes into bank 1 from startlocation with id 20. The start position and data are passed
		// unchecked.
		Logger.log(3, true, TAG, "RF_WriteTagID");
		if (checkAccessPassword(accessPassword) == -3) {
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

		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 20)) return -1;
				return protocol.indyWrite(1, startlocation, data, accessPassword, 20);
			case 2:
				if(!protocol.enableSelection(enableSelection, 20)) return -1;
				return protocol.write(1, startlocation, data, accessPassword, 20);
			default:
				break;
		}

		return -1;
	}

	/** NXP DNA key insertion (write key) */
	@Override
	public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
		// Works on version 1 only. tam must be 1 or 2 and keyData exactly 32 characters. Like the
		// other key calls, this one does not check isBlocked.
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");

		// Both argument checks run before the gates, so bad input gives -3 even when no reader is
		// open.
		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (checkKeyData(keyData) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				// Selection is forced off with id 14, the same id RF_WRITE uses.
				if(!protocol.enableSelection2(false, 14)) return -1;
				return protocol.indyWriteE710(tam, keyData);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA key verification */
	@Override
	public int RF_NXP_DNA_KeyVerification(int tam) {
		// Works on version 1 only: checks tam, forces selection off with id 13, and verifies the
		// key for that tam.
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");

		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(false, 13)) return -1;
				return protocol.indyKeyVerification(tam);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA key activation */
	@Override
	public int RF_NXP_DNA_KeyActivation(int tam) {
		// Works on version 1 only: checks tam, forces selection off with id 14, and activates the
		// key for that tam.
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");

		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(false, 14)) return -1;
				return protocol.indyKeyActivation(tam);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA Authenticate TAM1 */
	@Override
	public int RF_NXP_DNA_Authenticate_TAM1() {
		// Works on version 1 only, with no arguments to check: forces selection off with id 48 and
		// runs the first authentication.
		Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(false, 48)) return -1;
				return protocol.indyAuthenticateTam1();
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA Authenticate TAM2 */
	@Override
	public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
		Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
		// Bank must be 1..3, pointer 0 or 1 and length 0 or 1, all checked before the gates.
		// Selection is then forced off with id 49 on version 1.
		if (checkNdMemType(RFNDMemType) == -3) {
			return -3;
		}
		if (checkPtrPos(blockPtr) == -3) {
			return -3;
		}
		if (checkPtrLen(blockLen) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getProtocolVersion()) {
			case 1:
				if(!protocol.enableSelection2(false, 49)) return -1;
				return protocol.indyAuthenticateTam2(RFNDMemType, blockPtr, blockLen);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** SD - wakeup from sleep */
	@Override
	public int SD_Wakeup() {
		Logger.log(3, true, TAG, "SD_Wakeup");
		if (!isReady()) {
			return -7;
		}

		// 850 ms here against 200 ms in SD_WakeupFaster is the only difference between the two
		// methods.
		int delay = 850;
		int ret = -1;
		if (protocol != null) {
	        ret = protocol.wakeupSerial();
	        // The delayed message is posted only after a non-negative wakeup result. Negative
	        // results are returned without scheduling it.
	        if(ret >= 0) {
	            protocol.sendMessageDelayed(1, 47, 0, null, delay);
	        }
	        return ret;
		}
		return -1;
	}

	/** SD_Connect */
	@Override
	public int SD_Connect() {
		Logger.log(3, true, TAG, "SD_Connect");

		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}

		// Returns -8 while the last error is 65552. This is checked before isBusy, which would
		// otherwise report the same state as -4.
		int stateCode = protocol.getLastError();
		if (stateCode==65552) {
			Logger.log(1, true, TAG, "Wait now is connecting... ");
			return -8;
		}
		if (isBusy()) {
			return -4;
		}

		// The connect state is queried twice. This first query only logs, and readConnectState
		// adds the sled's availability to the log on -32 or -1.
		int connectStateInternal = readConnectState();
		Logger.log(1, true, TAG, "connectStateInternal = " + connectStateInternal);

		int connectState = SD_GetConnectState();
		Logger.log(4, true, TAG, "connectState = " + connectState);
		String temp = "success";

		// A sled already reporting 1 gives -10, and a state other than 0 or 1 gives -32.
		if (connectState == 1) { // Connected
			return -10;
		} else if (connectState == 0) { // Disconnected
		    // For a disconnected sled, the protocol's thread collection is cleared before SD
		    // command 112 is sent.
		    protocol.clearThreadCollection();
			// The connect command goes through the version 1 command path on either version, and
			// its reply is returned, with 0 logged as success.
			connectState = protocol.processSdCmd1((byte) 112);
			temp = (connectState == 0) ? "success" : "fail";
			Logger.log(4, true, TAG, ">>> final connectState = " + temp);

			return connectState;
		} else {
			return -32;
		}
	}

	/** SD_Disconnect */
	@Override
	public int SD_Disconnect() {
		Logger.log(3, true, TAG, "SD_Disconnect");
		if (!isReady()) {
			return -7;
		}

		// Returns -8 while the last error is 65568. There is no busy gate here, so a running
		// inventory is stopped below instead of refusing.
		int stateCode = protocol.getLastError();
		if (stateCode==65568) {
			Logger.log(1, true, TAG, "Wait now is disconnecting... ");
			return -8;
		}

		// an inventory in progress is stopped before disconnecting
		if (stateCode == 2) {
			RF_StopInventory();
		}

		// SD_GetConnectState has its own busy gate. A -4 from it falls into the final branch and
		// returns -32.
		int connectState = SD_GetConnectState();
		if (connectState == 1) { // Connected
	        // detectSledType is called with 0xFF before command 113 is sent through the version's
	        // own path. An already disconnected sled gives -9.
	        protocol.detectSledType((byte) 0xFF);
	        switch (protocol.getProtocolVersion()) {
	        case 1:
	            return protocol.processSdCmd1((byte) 113);
	        case 2:
	            return protocol.processSDCmd((byte) 113);
	        default:
	            break;
	        }
		} else if (connectState == 0) {
			return -9;
		} else {
			return -32;
		}
		return -1;
	}

	@Deprecated
	public boolean RF_Open() {
		Logger.log(1, true, TAG, "This api is deprecated, use SD_Open");
		return SD_Open();
	}

	/** INITIAL - open */
	@Override
	public boolean SD_Open() {
		// Opens with the fixed client id "default".
		Logger.log(3, true, TAG, "SD_Open");
		return SD_Open("default");
	}

    @Deprecated
    public boolean RF_Open(String clientId) {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

	/** INITIAL - open */
    @Override
	public boolean SD_Open(String clientId) {
        // The hash is stored before the protocol object is checked, so it changes even when the
        // open fails.
        clientIdHash = ClientHasher.hash(clientId);

        // Clearing the cache makes isVersionAtLeast read the version again from the sled opened
        // here.
        cachedVersion = null;

        // The protocol object is created or re-initialized only when a context and handler are
        // bound. After SD_Close without a new getReader, protocol stays null and false is
        // returned.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new SerProtocol(context, handler);
            } else {
                protocol.reInit(context, handler);
            }
        }
        if (protocol != null) {
            boolean checkApiSupportVersion = false;
            // isImageSupported decides how the sled is opened: qualifying platform images call
            // openSledIntegrated, and older ones call openSled with a fixed model string.
            if (isImageSupported()) {
                checkApiSupportVersion  = protocol.openSledIntegrated();
            } else {
                Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                checkApiSupportVersion  = protocol.openSled("RFR900");
            }
            return checkApiSupportVersion;
        }
        return false;
    }
    /** SD - wakeup from sleep */
    @Override
	public int SD_WakeupFaster() {
		Logger.log(3, true, TAG, "SD_Wakeup 2");
		if (!isReady()) {
			return -7;
		}
        int delay = 200;
		int ret = -1;
		if (protocol != null) {
            ret = protocol.wakeupSerial();
            if(ret >= 0) {
                protocol.sendMessageDelayed(1, 47, 0, null, delay);
            }
            return ret;
        }
		return -1;
	}

	/** close */
	@Deprecated
	public boolean RF_Close() {
		// Closing forwards to SD_Close, with the same teardown.
		Logger.log(1, true, TAG, "This api is deprecated, SD_Close");
		return SD_Close();
	}



    /** start the Logger */
    @Override
    public boolean SD_StartLogTrace() {
        // Gets the logger from a platform system service. Returns true if it is already running,
        // and otherwise starts it with log type 1.
        Logger.log(3, true, TAG, "SD_StartLogger");
        try {
            LoggerManager logManager = (LoggerManager) context.getSystemService("bblogger_service");
            if (logManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            if (logManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is Started!");
                return true;
            }

            int[] logTypes = {1};
            logManager.startLogger(logTypes);

            return true;
        } catch (NoClassDefFoundError ex) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            ex.printStackTrace();
            return false;
        } catch (NoSuchMethodError ex) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            ex.printStackTrace();
            return false;
        }catch (NullPointerException ex) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** stop the Logger */
    @Override
    public boolean SD_StopLogTrace() {
        // Returns false when the logger is not running, so callers can tell an idle logger from a
        // stopped one.
        Logger.log(3, true, TAG, "SD_StoptLogger");
        try {
            LoggerManager logManager = (LoggerManager) context.getSystemService("bblogger_service");
            if (logManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            if (!logManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is not Started!");
                return false;
            }

            logManager.stopLogger();

            return true;
        } catch (NoClassDefFoundError ex) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            ex.printStackTrace();
            return false;
        } catch (NoSuchMethodError ex) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            ex.printStackTrace();
            return false;
        }catch (NullPointerException ex) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Get Region Info Version */
    @Override
    public int SD_GetRegionInfoVersion() {
        // Version 2 only: command -44 returns the region info version. Version 1 answers -36.
        Logger.log(3, true, TAG, "SD_GetRegionInfoVersion");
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.processSDCmd((byte) -44);
            default:
                break;
        }

        return -1;
    }

    /** Set Region Info Version */
    @Override
    public int SD_SetRegionInfoVersion(int regionVer) {
        Logger.log(3, true, TAG, "SD_SetRegionInfoVersion");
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                // The version number is packed into four bytes by intToBytes4 and sent with
                // command -45.
                byte[] data = SledUtil.intToBytes4(regionVer);
                return protocol.processSDCmdWithData((byte) -45, data);
            default:
                break;
        }

        return -1;
    }

    /** Get Region Info */
    @Override
    public int SD_GetRegionInfo(int regionCode) {
        Logger.log(3, true, TAG, "SD_GetRegionInfo");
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                // The region code is narrowed to one byte with intToHexByte and sent as the
                // parameter of command -47.
                byte invBuf = SledUtil.intToHexByte(regionCode);
                return protocol.processSDCmd2((byte) -47, invBuf);
            default:
                break;
        }

        return -1;
    }

    /** Set Region Info */
    @Override
    public int SD_SetRegionInfo(String path) {
        // Version 2 only. Reads region records from a JSON file through the sled system service
        // and sends one command -46 per record. The first non-zero reply stops the loop with -1,
        // and 0 is returned after every record is sent.
        Logger.log(3, true, TAG, "SD_SetRegionInfo");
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2: {
                // These buffers are refilled for each record. The start frequency and spacing
                // arrays are replaced by fresh ones from the conversion helpers.
                byte[] regionCode = new byte[1];
                byte[] powerLimit = new byte[1];
                byte[] E710channelStartFreq = new byte[4];
                byte[] channelSpace = new byte[2];
                byte[] channelCnt = new byte[1];
                byte[] channelPLL = new byte[1];
                byte[] hopping = new byte[1];

				try {
				    String srcPath = null;
				    String destPath = null;
				    // A null path picks a fixed file by platform level, with a COPY destination:
				    // API 29 and up use a data directory path, and older levels the external
				    // storage root. A given path is used as the source with a null destination.
				    if (path == null) {
				        if (Build.VERSION.SDK_INT >= 29) {
                            srcPath = "/data/barcode/RFIDRegionInfo.json";
                            destPath = "/data/barcode/RFIDRegionInfoCOPY.json";
                        } else  {
                            srcPath = "/sdcard/RFIDRegionInfo.json";
                            destPath = "/sdcard/RFIDRegionInfoCOPY.json";
                        }
                    } else {
				        srcPath = path;
                    }

                    Logger.log(0, true, TAG, "SD_SetRegionInfo::srcPath = " + srcPath + " ,destPath = " + destPath);
                    String result = "";
                    // The sled service is fetched by name, and a device without its class ends in
                    // the NoClassDefFoundError branch with -1.
                    SledManager sledManager = (SledManager)context.getSystemService("sled");
                    result = sledManager.BBGetRegionItemFromPath(-1, srcPath, destPath);
                    // A null result from the service means no records were produced, and -1 is
                    // returned without sending anything.
                    if (result == null) {
                        Logger.log(0, true, TAG, "SD_SetRegionInfo::we need to set region info old way");
                        return -1;
                    }

                    Logger.log(0, true, TAG, "SD_SetRegionInfo::" + result);
                    JSONArray jsonObj = new JSONArray(result);
				    int regionIdx = 1;
					HashMap<String, String> regionInfoMap_e710 = null;

					// The loop starts at index 1, so element 0 of the array is never sent as a
					// record.
					for (regionIdx = 1; regionIdx < jsonObj.length(); regionIdx ++) {
                        String result_e710 = "";
                        result_e710 = RegionItem.getRegionInfoItem(jsonObj, regionIdx);
						Logger.log(3, true, TAG, "SD_SetRegionInfo::result = " + result_e710);
						HashMap<String, String> parsedRegionInfo = SledUtil.parseRegionInfo(result_e710);
						// A record that cannot be parsed stops the whole update with -1. Records
						// already sent stay on the sled.
						if (parsedRegionInfo == null) {
							return -1;
						}
						regionInfoMap_e710 = new HashMap<>(parsedRegionInfo);

						// Each numeric field is parsed from text and narrowed to one byte, except
						// the start frequency, which takes four bytes.
						regionCode[0] = (byte) (SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("regionCode"))) & 0xFF);
						powerLimit[0] = (byte) (SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("powerLimit"))) & 0xFF);
						E710channelStartFreq = SledUtil.intToBytes4(SledUtil.strToInt2(regionInfoMap_e710.get("E710channelStartFreq")));
						// The spacing is multiplied by 100 before it is packed into two bytes.
						// Example: a spacing of 5 is packed as 500.
						channelSpace = SledUtil.intToBytes2(SledUtil.strToInt2(regionInfoMap_e710.get("channelSpace")) * 100);
						channelCnt[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("channelCnt"))) & 0xFF);
						channelPLL[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("channelPLL"))) & 0xFF);
						hopping[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("hopping"))) & 0xFF);

						String channelIndexStr = regionInfoMap_e710.get("channelIndex");
						byte[] channelIndex = null;
						int channelIndexSize = 0;
						// channelIndex has three forms. Text with "~" means the full run
						// 1..channelCnt, text with "^" lists indices separated by carets, and
						// anything else is a single index. Example: channelCnt 4 with "1~4" gives
						// indices 1, 2, 3, 4, each passed through intToHexByte.
						if(channelIndexStr.contains("~")) {
							channelIndexSize = SledUtil.strToInt2(regionInfoMap_e710.get("channelCnt"));
							channelIndex = new byte[channelIndexSize];
							for (int i = 0; i < channelIndexSize; i++) {
								channelIndex[i] = (byte)(SledUtil.intToHexByte(i+1) & 0xFF);
							}
						} else if(channelIndexStr.contains("^")) {
							// The caret is escaped because split takes a regular expression.
							// Example: "2^5^7" gives three entries.
							String[] strCI = channelIndexStr.split("\\^");
							channelIndexSize = strCI.length;
							channelIndex = new byte[channelIndexSize];
							for (int i = 0; i < channelIndexSize; i++) {
								channelIndex[i] = (byte)SledUtil.intToHexByte((SledUtil.strToInt2(strCI[i]) & 0xFF));
							}
						} else {
							channelIndexSize = 1;
							channelIndex = new byte[] {(byte)SledUtil.intToHexByte((SledUtil.strToInt2(channelIndexStr) & 0xFF))};
						}

						// Packet layout: region code 1 byte, power limit 1, start frequency 4,
						// channel spacing 2, channel count 1, PLL 1 and hopping 1, which makes 11
						// fixed bytes, followed by the channel indices. Example: three indices
						// give a 14-byte packet.
						byte[] param = new byte[11+channelIndexSize];
						int curCopyIndex = 0;
						System.arraycopy(regionCode, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(powerLimit, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(E710channelStartFreq, 0, param, curCopyIndex, 4);
						curCopyIndex+=4;
						System.arraycopy(channelSpace, 0, param, curCopyIndex, 2);
						curCopyIndex+=2;
						System.arraycopy(channelCnt, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(channelPLL, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(hopping, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(channelIndex, 0, param, curCopyIndex, channelIndexSize);

						SledUtil.skipBytes(param, param.length);
						// -46 goes through the version 2 data path, and any non-zero reply ends
						// the update.
						int sendResult = processSDCmdE710WithData((byte) -46, param);
						if (sendResult != 0) {
							return -1;
						}
					}
				} catch (NoClassDefFoundError ex) {
					// The missing-class and malformed-JSON cases both return -1 after logging.
					Logger.log(0, true, TAG, "Can't find SLED class");
					return -1;
				} catch (JSONException ex) {
					Logger.log(0, true, TAG, "loadJSONFile::JSONexception!!!");
					ex.printStackTrace();
					return -1;
				}
                // Reached only after every record from index 1 onward was accepted.
                return 0;
            }
            default:
                break;
        }
        return -1;
    }

    @Override
	public boolean SD_Close() {
		Logger.log(3, true, TAG, "SD_Close");

        // The cache is cleared before the readiness test, so even a close that returns false
        // forces a fresh version read later.
        cachedVersion = null;
		if (!isAvailable() || !isSerialReady()) {
			return false;
		}

		// Disconnecting first stops a running inventory and sends the disconnect command when the
		// sled is connected. Its result is not checked.
		SD_Disconnect();

		protocol.closeSled();

		// The version is set back to 1 on the object before this reader drops it.
		protocol.setProtocolVersion(1);

		if (handler != null) {
			handler = null;
		}

		// After this, every gated call returns -7 until getReader binds a handler and SD_Open
		// creates a new protocol object.
		protocol = null;

		return true;
	}
    /**
     * Returns the protocol version number with no gates, so a protocol object must exist.
     */
    @Override
    public int SD_GetModel() {
        return protocol.getProtocolVersion();
    }
	/**
	 * Sends SD command 0 and returns its text. isVersionAtLeast parses this string, so its format
	 * decides every version-gated call.
	 */
	@Override
	public String SD_GetVersion() {
		Logger.log(3, true, TAG, "SD_GetVersion");
		if (!isReady()) {
			return Integer.toString(-7);
		}
		if (isBlocked()) {
			return Integer.toString(-4);
		}
		if (isBusy()) {
			return Integer.toString(-4);
		}
		if (!isSDConnected()) {
			return "Error";
		}

		String version = "Error";
		switch (protocol.getProtocolVersion()) {
		case 1:
			version = processSDCmdString((byte) 0);
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			break;
		default:
			break;
		}
		return version;
	}


	@Override
	public String SD_GetBootLoaderVersion() {
		Logger.log(3, true, TAG, "SD_GetBootLoaderVersion");
		if (!isReady()) {
			return Integer.toString(-7);
		}
		if (isBlocked()) {
			return Integer.toString(-4);
		}
		if (isBusy()) {
			return Integer.toString(-4);
		}
		if (!isSDConnected()) {
			return "Error";
		}

		String version = "Error";
		switch (protocol.getProtocolVersion()) {
		case 1:
			// Bootloader text needs sled firmware 20160608 or newer on version 1. Older firmware
			// gets the text "Not Supported API".
			if (isVersionAtLeast(20160608)) {
				version = processSDCmdString((byte) 24);
			} else {
				version = "Not Supported API";
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 24);
			break;
		default:
			break;
		}
		return version;
	}

    /** SD Get Battery Status */
    @Override
    public int SD_GetBatteryStatus () {
        // A type 1 sled reports its capacity from the protocol without a command, and other sleds
        // answer command 1. The firmware update methods compare this value with 30.
        Logger.log(3, true, TAG, "SD_GetBatteryStatus");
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

        if (protocol.getSledType() == 1) {
            return protocol.getBatteryCapacity();
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSDCmd((byte) 1);
            case 2:
                return processSDCmdE710((byte) 1);
            default:
                break;
        }
        return -1;
    }

    /** SD Get Trigger Mode */
    @Override
    public int SD_GetTriggerMode () {
        // Command 7 returns the trigger mode. isRFIDMode treats 0 as RFID mode, and the barcode
        // paths test for 1.
        Logger.log(3, true, TAG, "SD_GetTriggerMode");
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

        switch (protocol.getProtocolVersion()) {
        case 1:
            return processSDCmd((byte) 7);
        case 2:
            return processSDCmdE710((byte) 7);
        default:
            break;
        }
        return -1;
	}

	/**
	 * Same classification as SD_GetType but without gates, for internal use by the region code. It
	 * returns 1 when the version text carries an internal-module marker, otherwise 2 for version 1
	 * and 3 for version 2, and -1 for an unknown version.
	 */
	protected int getTypeInternal() {
		Logger.log(3, true, TAG, "SD_GetTypeInternal");
		int type = -1;
		String version = "";
		switch (protocol.getProtocolVersion()) {
		case 1:
			version = processSDCmdString((byte) 0);
			// An "Error" reply carries no marker, so a failed version read classifies the sled as
			// an external one.
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 2;
			} else {
				type = 1;
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 3;
			} else {
				type = 1;
			}
			break;
		default:
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * Public form of getTypeInternal behind the full gate chain. Each call sends command 0 again.
	 */
	@Override
	public int SD_GetType() {
		Logger.log(3, true, TAG, "SD_GetType");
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
		int type = -1;
		String version = "";
		switch (protocol.getProtocolVersion()) {
		case 1:
			version = processSDCmdString((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 2;
			} else {
				type = 1;
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 3;
			} else {
				type = 1;
			}
			break;
		default:
			type = -1;
			break;
		}

		return type;
	}





    /**
     * SD 트리거 모드 설정
     * @param SDTriggerMode = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTriggerMode(int SDTriggerMode) {
        Logger.log(3, true, TAG, "SD_SetTriggerMode");

        // Accepts 0 or 1, checked before the gates. Switching to mode 0 first tells the protocol
        // the barcode trigger is released, with the flag true.
        if ((SDTriggerMode < 0) || (SDTriggerMode > 1)){
            Logger.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // modify state
        if (SDTriggerMode == 0) protocol.barcodeReleased(true);

        switch(protocol.getProtocolVersion()){
            case 1:
                // The mode is narrowed with intToHexByte and sent as the parameter of command
                // -112.
                return processSDCmdWithParam((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
            case 2:
                return processSDCmdE710WithParam((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
            default:
                return -1;
        }
    }

    /**
     * SD 버저 레벨 설정
     * @param SDBuzzerLevel = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) {
        // Accepts levels 0..2, checked before the gates, and sends the level with command -123.
        Logger.log(3, true, TAG, "SD_SetBuzzerLevel int");

        if ((SDBuzzerLevel > 2) || (SDBuzzerLevel < 0)) {
            Logger.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
            case 2:
                return processSDCmdE710WithParam((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
            default:
                return -1;
        }
    }


    /**
     * SD 버저 레벨 조회
     * @return SDBuzzerLevel = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetBuzzerLevel() {
        // Command 17 returns the level the setter wrote.
        Logger.log(3, true, TAG, "SD_GetBuzzerLevel");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 17);
            case 2:
                return processSDCmdE710((byte) 17);
            default:
                return -1;
        }
    }


    /**
     * SD 자동 슬립 시간 설정
     * @param SDSleepTimeout = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {
        // Accepts 0..6, checked before the gates, and sends the value with command -122.
        Logger.log(3, true, TAG, "SD_SetAutoSleepTimeout int");

        if ((SDSleepTimeout > 6) || (SDSleepTimeout < 0)){
            Logger.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
            case 2:
                return processSDCmdE710WithParam((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
            default:
                return -1;
        }
    }


    /**
     * SD 자동 슬립 시간 조회
     * @return 자동 슬립 시간 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetAutoSleepTimeout() {
        Logger.log(3, true, TAG, "SD_GetAutoSleepTimeout");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                // Command 18 returns the stored timeout as a level number, the same 0..6 scale the
                // setter takes.
                return processSDCmd((byte) 18);
            case 2:
                return processSDCmdE710((byte) 18);
            default:
                return -1;
        }
    }


    /**
     * 슬레드 연결 상태 조회
     * @return 연결 상태 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetConnectState(){
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;

        // Sends command 8 through the version 1 command path on either protocol version.
        // isSDConnected uses the version's own path for the same query.
        int ret = processSDCmd((byte) 8);

        Logger.log(3, true, TAG, "SD_GetConnectState::ret = " + ret);
        return ret;
    }


    /**
     * SD 태그 버저 소리 출력
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTagBuzzerSound(){
        // Sends command 29 through the version 1 path on either protocol version.
        Logger.log(3, true, TAG, "SD_SetTagBuzzerSound");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        return processSDCmd((byte) 29);
    }


    /**
     * SD 태그 버저 설정
     * @param SDTagBuzzerState = SDConsts.SDTagBuzzerState.DISABLE 또는 SDConsts.SDTagBuzzerState.ENABLE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState){
        // Accepts 0 or 1, checked before the gates, and sends it with command -106.
        Logger.log(3, true, TAG, "SD_SetTagBuzzerEnable");

        if ((SDTagBuzzerState < 0) || (SDTagBuzzerState > 1)){
            Logger.log(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // The byte cast loses nothing because the range check limits the value to 0 or 1.
        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -106, (byte)SDTagBuzzerState);
            case 2:
                return processSDCmdE710WithParam((byte) -106, (byte)SDTagBuzzerState);
            default:
                return -1;
        }
    }


    /**
     * SD 태그 버저 설정 상태 조회
     * @return SDTagBuzzerState = SDConsts.SDTagBuzzerState.DISABLE 또는 SDConsts.SDTagBuzzerState.ENABLE 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetTagBuzzerState(){
        Logger.log(3, true, TAG, "SD_GetTagBuzzerState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 28);
            case 2:
                return processSDCmdE710((byte) 28);
            default:
                return -1;
        }
    }


    /**
     * SD 버저 설정
     * @param SDBuzzerMute = SDConsts.SDBuzzerState.NOISY 또는 SDConsts.SDBuzzerState.MUTE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        // Accepts 0 or 1, checked before the gates, and sends it with command -119.
        Logger.log(3, true, TAG, "SD_SetBuzzerEnable");

        if ((SDBuzzerMute < 0) || (SDBuzzerMute > 1)){
            Logger.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -119, (byte)SDBuzzerMute);
            case 2:
                return processSDCmdE710WithParam((byte) -119, (byte)SDBuzzerMute);

            default:
                return -1;
        }
    }


    /**
     * SD 버저 설정 상태 조회
     * @return SDBuzzerState = SDConsts.SDBuzzerState.MUTE 또는 SDConsts.SDBuzzerState.NOISY 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetBuzzerState() {
        // Command 19 returns the value the setter wrote.
        Logger.log(3, true, TAG, "SD_GetBuzzerState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 19);
            case 2:
                return processSDCmdE710((byte) 19);
            default:
                return -1;
        }
    }


    /**
     * SD LED 설정 함수
     * @param SDLEDState = SDConsts.SDLEDState.ENABLE 또는 SDConsts.SDLEDState.DISABLE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetLEDEnable(int SDLEDState) {
        // Accepts 0 or 1, checked before the gates, and sends it with command -117.
        Logger.log(3, true, TAG, "SD_SetLEDEnable");

        if ((SDLEDState < 0) || (SDLEDState > 1)){
            Logger.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -117, (byte)SDLEDState);
            case 2:
                return processSDCmdE710WithParam((byte) -117, (byte)SDLEDState);

            default:
                return -1;
        }
    }


    /**
     * SD LED 설정 상태 조회 함수
     * @return SDConsts.SDLEDState.DISABLE -> LED OFF, SDConsts.SDLEDState.ENABLE -> LED ON, 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetLEDEnableState() {
        // Command 31 returns the LED setting.
        Logger.log(3, true, TAG, "SD_GetLEDEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 31);
            case 2:
                return processSDCmdE710((byte) 31);
            default:
                return -1;
        }
    }


    /**
     * 충전 상태를 조회함
     * 펌웨어 업데이트 활성화 판정에도 사용함
     * @return 충전 상태를 나타내는 숫자(0:충전 비활성화, 1: 충전 활성화) 또는 에러 코드를 리턴함
     */
    @Override
    public int SD_GetChargeState() {
        Logger.log(3, true, TAG, "SD_GetChargeState");

        // A type 1 sled answers before any gate: "0" gives 0 and any other text gives 1. Because
        // this path runs first, the method needs a protocol object even here.
        if (protocol.getSledType() == 1) {
            return protocol.getSledChargeInfo().equals("0") ? 0 : 1;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // Other sleds answer command 20. The firmware updates require a reply of exactly 1.
        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 20);
            case 2:
                return processSDCmdE710((byte) 20);

            default:
                return -1;
        }
    }


    /**
     * 슬레드 시리얼 넘버를 조회함
     * @return 성공시 슬레드 시리얼 넘버를 리턴함
     */
    @Override
    public String SD_GetSerialNumber() {
        // Command 9 returns the sled serial that the region allowance checks also read.
        Logger.log(3, true, TAG, "SD_GetSerialNumber");
        if (!isReady()) return Integer.toString(-7);
        if (isBlocked()) return Integer.toString(-4);
        if (isBusy()) return Integer.toString(-4);
        if (!isSDConnected()) return "Error";

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdString((byte) 9);
            case 2:
                return processSDCmdStringE710((byte) 9);
            default:
                return "Error";
        }
    }


    /**
     * 호스트 시리얼 넘버를 조회함
     * @return 호스트의 시리얼 넘버를 리턴함
     */
    @Override
    public String SD_GetHostSerialNumber() {
        // The host serial is returned as the platform gives it. The allowance checks in
        // applyRegionPowerLimitHost and RF_GetDefaultChannels are skipped when it is null.
        String ret;

        Logger.log(3, true, TAG, "SD_GetHostSerialNumber");

        // Android 9이상 부터는 SerialNumberProvider 클래스를 통해서 시리얼 넘버를 조회한다.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ret = Build.SERIAL;
            Logger.log(3, true, TAG, "sn1 = " + ret);
        }
        else {
            ret = new SerialNumberProvider(context).getSerialNumber();
            Logger.log(3, true, TAG, "sn2 = " + ret);
        }

        return ret;
    }


    /**
     * 파일 경로를 이용하여 슬레드의 펌웨어 업데이트를 감행함
     * 배터리 30 미만이고 충전 중이 아니면 -14 리턴
     * @param filepath 펌 파일 경로가 들어가있는 스트링 값
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    @RequiresPermission(allOf = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" })
    public int SD_UpdateSLEDFirmware(String filepath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware");

        if (filepath == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // The update is allowed when the battery is at least 30 or the sled is charging. Example:
        // 25 while charging proceeds, and 25 while not charging gives -14. Error codes from the
        // battery query are negative and count as low.
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        // Both flags are false for a plain update. The smart update passes true as the first flag.
        return protocol.upgradeFwFromFile(filepath, false, false);
    }


    /**
     * 파일을 선택하여 슬레드의 펌웨어 업데이트를 감행함
     * 배터리 30 미만이고 충전 중이 아니면 -14 리턴
     * @param uri 펌 파일이 놓여있는 URI 값
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    @RequiresPermission(allOf = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" })
    public int SD_UpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware uri");

        if (uri == null || uri.toString() == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        return protocol.upgradeFwFromUri(uri, false, false);
    }


    /**
     * 파일 경로를 이용하여 슬레드의 펌웨어, DYN 업데이트를 감행함
     * @param filepath File path string value where the firm file and DYN file are located
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");

        if (filepath == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // Same battery-or-charging rule as the plain update. The combined firmware and DYN file is
        // handled on version 1 only.
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        switch(protocol.getProtocolVersion()){
            case 1:
                return protocol.upgradeFwWithDynFile(filepath, false, false);
            case 2:
                return -36;

            default:
                return -1;
        }
    }


    /**
     * URI를 이용하여 슬레드의 펌웨어, DYN 업데이트를 감행함
     * @param uri The uri value where the firm file and DYN file are located
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");

        if (uri == null || uri.toString() == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // Uri form of the combined update, with the same checks and version 1 only.
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        switch(protocol.getProtocolVersion()){
            case 1:
                return protocol.upgradeFwWithDynUri(uri, false, false);
            case 2:
                return -36;

            default:
                return -1;
        }
    }


    /**
     * 파일 경로를 이용하여 슬레드의 펌웨어 업데이트를 감행함
     * 충전 중이 아니면 -14 리턴
     * @param filepath 펌 파일 경로가 들어가있는 스트링 값
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    @Deprecated
    @RequiresPermission(allOf = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" })
    public int SD_SmartUpdateSLEDFirmware(String filepath) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (filepath == null) return -3;
        // The file's last 15 bytes must carry a model tag, checked before any device gate. A
        // missing or unreadable file also gives -3.
        if (!isRfrFileModel(filepath)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // This path requires charging and ignores the battery level.
        if (SD_GetChargeState() != 1) return -14;

        switch(protocol.getProtocolVersion()){
            case 1:
                // Needs sled firmware 20160523 or newer, then upgrades with the first flag true.
                if (isVersionAtLeast(20160523)) return protocol.upgradeFwFromFile(filepath, true, false);
                return -36;
            case 2:
                return -36;

            default:
                return -1;
        }
    }


    /**
     * 파일을 선택하여 슬레드의 펌웨어 업데이트를 감행함
     * 충전 중이 아니면 -14 리턴
     * @param uri 펌 파일이 놓여있는 URI 값
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    @Deprecated
    @RequiresPermission(allOf = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" })
    public int SD_SmartUpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (uri == null || uri.toString() == null) return -3;
        // Same tail check on the content behind the uri, read through the content resolver.
        if (!isRfrUriModel(uri)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        if (SD_GetChargeState() != 1) return -14;

        switch(protocol.getProtocolVersion()){
            case 1:
                if (isVersionAtLeast(20160523)) return protocol.upgradeFwFromUri(uri, true, false);
                return -36;
            case 2:
                return -36;
            default:
                return -1;
        }
    }


    /**
     * ModeKey 활성화 설정
     * @param SDModeKeyState = SDConsts.SDModeKeyState.DISABLE or SDConsts.SDModeKeyState.ENABLE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetModeKeyEnable(int SDModeKeyState){
        // Accepts 0 or 1, checked before the gates, and sends it with command -109. SB_StartScan
        // and BC_SetTriggerState read it back.
        Logger.log(3, true, TAG, "SD_SetModeKeyEnable");

        if ((SDModeKeyState > 1) || (SDModeKeyState < 0)){
            Logger.log(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -109, SledUtil.intToHexByte(SDModeKeyState));
            case 2:
                return processSDCmdE710WithParam((byte) -109, SledUtil.intToHexByte(SDModeKeyState));

            default:
                return -1;
        }
    }


    /**
     * ModeKey 활성화 상태 조회
     * @return SDConsts.SDModeKeyState.DISABLE or SDConsts.SDModeKeyState.ENABLE 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetModeKeyEnableState(){
        // Command 21 returns the mode key state. A value of 1 makes the barcode trigger paths
        // refuse with -6 unless the trigger mode is 1.
        Logger.log(3, true, TAG, "SD_GetModeKeyEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 21);
            case 2:
                return processSDCmdE710((byte) 21);
            default:
                return -1;
        }
    }


    /**
     * TriggerKey 활성화 설정
     * @param SDTriggerKeyState = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTriggerKeyEnable(int SDTriggerKeyState){
        // Accepts 0 or 1, checked before the gates, and sends it with command -108.
        Logger.log(3, true, TAG, "SD_SetTriggerKeyEnable");

        if ((SDTriggerKeyState > 1) || (SDTriggerKeyState < 0)){
            Logger.log(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmdWithParam((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));
            case 2:
                return processSDCmdE710WithParam((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));

            default:
                return -1;
        }
    }


    /**
     * TriggerKey 활성화 상태 조회
     * @return SDConsts.SDTriggerKeyState.DISABLE or SDConsts.SDTriggerKeyState.ENABLE 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetTriggerKeyEnableState(){
        // Command 22 returns the trigger key state.
        Logger.log(3, true, TAG, "SD_GetTriggerKeyEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return processSDCmd((byte) 22);
            case 2:
                return processSDCmdE710((byte) 22);
            default:
                return -1;
        }
    }


    /**
     * 블루투스 디바이스 이름 설정(지원하지 않음)
     * @param SledBluetoothDeviceName 설정하고자 하는 블루투스 디바이스 이름 String 값
     * @return 항상 -36 리턴
     */
    @Override
    public int SD_SetBTName(String SledBluetoothDeviceName){
        Logger.log(3, true, TAG, "SD_SetBTName");

        return -36;
    }


    /**
     * 블루투스 디바이스 이름 조회(지원하지 않음)
     * @return 항상 "Not Supported API" 리턴
     */
    @Override
    public String SD_GetBTName(){
        Logger.log(3, true, TAG, "SD_GetBTName");

        return "Not Supported API";
    }


    /**
     * 블루투스 펌웨어 버전 조회(지원하지 않음)
     * @return 항상 "Not Supported API" 리턴
     */
    @Override
    public String SD_GetBTVersion() {
        Logger.log(3, true, TAG, "SD_GetBTVersion");

        return "Not Supported API";
    }


    /**
     * 슬레드 설정 초기화
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_ResetConfiguration(){
        // Command -96 resets the sled configuration. Version 1 needs firmware 20160608 or newer,
        // and older firmware gets -36.
        Logger.log(3, true, TAG, "SD_ResetConfiguration");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                if (isVersionAtLeast(20160608)) return processSDCmd((byte) -96);
                return -36;
            case 2:
                return processSDCmdE710((byte) -96);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 시리얼 조회
     * @return 스마트 배터리 시리얼 String 값
     */
    @Override
    public String SD_GetSmartBatterySerial(){
        // Version 1 returns the text "Not Supported API". Version 2 returns the text reply of
        // command 75, with -1 and -32 mapped to their error texts.
        Logger.log(3, true, TAG, "SD_GetSmartBatterySerial");

        if (!isReady()) return Integer.toString(-7);
        if (isBlocked()) return Integer.toString(-4);
        if (isBusy()) return Integer.toString(-4);
        if (!isSDConnected()) return Integer.toString(-5);

        switch(protocol.getProtocolVersion()){
            case 1:
                return "Not Supported API";
            case 2:
                return processSDCmdStringE710((byte) 75);

            default:
                return "Error";
        }
    }


    /**
     * 스마트 배터리 상태 조회
     * @return 스마트 배터리 상태 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryStatus(){
        // The smart battery getters share one pattern: version 1 returns -36, and version 2 sends
        // a single command, numbered 64 for status through 72 for capacity, and returns the reply
        // unchanged.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryStatus");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 64);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 볼트 조회
     * @return 전압 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryVoltage(){
        // Command 65 returns the voltage.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryVoltage");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 65);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 현재 상태 조회
     * @return 현재 상태 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryPresentStatus(){
        // Command 66 returns the present status.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryPresentStatus");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 66);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 잔량 조회
     * @return Level
     */
    @Override
    public int SD_GetSmartBatteryLevel(){
        // Command 67 returns the level.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLevel");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 67);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 수명 조회
     * @return 수명 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryLifeTime(){
        // Command 68 returns the lifetime.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLifeTime");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 68);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 상태 조회
     * @return Health 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryHealth(){
        // Command 69 returns the health.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryHealth");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 69);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 온도 조회
     * @return 온도 또는 에러 코드 리턴
     */
    @Override
    public int SD_GetSmartBatteryTemperature(){
        // Command 70 returns the temperature.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryTemperature");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 70);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 사이클 조회
     * @return Count
     */
    @Override
    public int SD_GetSmartBatteryCycleCnt(){
        // Command 71 returns the cycle count.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCycleCnt");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 71);

            default:
                return -1;
        }
    }


    /**
     * 스마트 배터리 전체용량 조회.
     * @return Capacity
     */
    @Override
    public int SD_GetSmartBatteryCapacity(){
        // Command 72 returns the full capacity.
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCapacity");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolVersion()){
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 72);

            default:
                return -1;
        }
    }


	/**
	 * Version 1 needs sled firmware 20161104 or newer. The first such check sends SD_GetVersion,
	 * and later calls use the cached text.
	 */
	@Override
	public int SB_ResetBarcodeConfiguration()
	{
		Logger.log( 3, true, TAG, "SB_ResetBarcodeConfiguration" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		// A 0xFF reply from the sled is reported as -36
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				// Protocol 1 also reports -36 when getBoardType() is 0, and sends nothing
				// in that case.
				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( getBoardType() == 0 )
						return -36;

					// Command -77 goes through the SD command path, not the scanner one.
					int ret = processSDCmd( (byte)-77 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-77 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	@Override
	public int SB_EnableBarcodeSound( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableBarcodeSound" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		// The flag becomes byte 1 or 0 for command -76. A 0xFF reply maps to -36 on both versions.
		byte data = (byte)( enable ? 1 : 0 );

		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmdWithParam( (byte)-76, data );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;


			case 2:

				int val = processSDCmdE710WithParam( (byte)-76, data );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	/**
	 * Command -75 returns the sound state, with the same firmware gate and 0xFF mapping.
	 */
	@Override
	public int SB_GetBarcodeSoundState()
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodeSoundState" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmd( (byte)-75 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-75 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}


	@Override
	public int SB_SetBarcodeTriggerMode( int SBBarcodeTriggerMode )
	{
		Logger.log( 3, true, TAG, "SB_SetBarcodeTriggerMode" );

		// Accepts 0..3, checked before the gates, which matches the four entries of
		// TRIGGER_MODE_NAMES.
		if ( 0 > SBBarcodeTriggerMode
				|| 3 < SBBarcodeTriggerMode )
		{
			Logger.log( 0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND" );
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		// The range check leaves a value that fits the byte cast unchanged. It is sent with
		// command -74.
		byte data = (byte)SBBarcodeTriggerMode;

		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmdWithParam( (byte)-74, data );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710WithParam( (byte)-74, data );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	@Override
	public int SB_GetBarcodeTriggerMode()
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodeTriggerMode" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					// Command -73 returns the stored mode, or -36 for a 0xFF reply.
					int ret = processSDCmd( (byte)-73 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-73 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	/**
	 * Command -23 enables the scanner and -22 disables it, both through the scanner command path.
	 */
	@Override
	public int SB_EnableBarcodeScanner( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableBarcodeScanner " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmd( (byte)-23 );
					else
						val = processSBCmd( (byte)-22 );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710( (byte)-23 );
				else
					val = processSBCmdE710( (byte)-22 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Command -59 turns aiming on and -60 off, with the same firmware gate and 0xFF mapping.
	 */
	@Override
	public int SB_EnableAim( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableAim " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{

					if ( enable )
						val = processSBCmd( (byte)-59 );
					else
						val = processSBCmd( (byte)-60 );

					if ( val == 0xFF )
						val = -36;

				}
				else
					val = -36;

				break;

			case 2:

				if ( enable )
					val = processSBCmdE710( (byte)-59 );
				else
					val = processSBCmdE710( (byte)-60 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Command -63 turns illumination on and -64 off, sent with no data.
	 */
	@Override
	public int SB_EnableIllumination( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableIllumination " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmdWithData( (byte)-63, null );
					else
						val = processSBCmdWithData( (byte)-64, null );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710WithData( (byte)-63, null );
				else
					val = processSBCmdE710WithData( (byte)-64, null );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_EnableIllumination( boolean enable, byte [] imageData )
	{
		Logger.log( 3, true, TAG, "SB_EnableIllumination " + enable );

		// imageData may be null, which sends the command without data, and it may hold at most 251
		// bytes. Example: 252 bytes return -3.
		if ( imageData != null && ( imageData.length < 0 || imageData.length > 251 ) )
		{
			Logger.log( 0, true, TAG, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE" );
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmdWithData( (byte)-63, imageData );
					else
						val = processSBCmdWithData( (byte)-64, imageData );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710WithData( (byte)-63, imageData );
				else
					val = processSBCmdE710WithData( (byte)-64, imageData );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Gate failures return their codes as text. A "255" reply becomes "-36", and an unknown
	 * version returns null.
	 */
	@Override
	public String SB_GetRevision()
	{
		Logger.log( 3, true, TAG, "SB_GetRevision" );

		if ( false == isReady() )
			return Integer.toString( -7 );

		if ( isBlocked() )
			return Integer.toString( -4 );

		if ( isBusy() )
			return Integer.toString( -4 );

		if ( false == isSDConnected() )
			return Integer.toString( -5 );

		String val = null;

		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSBCmdString( (byte)-93 );

					// The 0xFF mapping compares text, since the reply here is a string.
					if ( Integer.toString( 0xFF ).equals( val ) )
						val = Integer.toString( -36 );
				}
				else
					val = Integer.toString( -36 );

				break;


			case 2:

				val = processSBCmdStringE710( (byte)-93 );

				if ( Integer.toString( 0xFF ).equals( val ) )
					val = Integer.toString( -36 );

				break;

			default:
				break;
		}

		return val;
	}

	@Deprecated
	public int SD_StartScanSLEDBarcode( boolean isStart )
	{
		Logger.log( 1, true, TAG, "This api is deprecated, use SB_StartScan" );
		// Forwards to SB_StartScan with the same flag and result.
		return SB_StartScan( isStart );
	}

	@Override
	public int SB_StartScan( boolean isStart )
	{
		Logger.log( 3, true, TAG, "SB_StartScan " + isStart );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					// Refuses with -6 when the trigger mode is not 1 and the mode key is enabled.
					// Both queries run their own gates and send their own commands first.
					if ( SD_GetTriggerMode() != 1 )
					{
						if ( SD_GetModeKeyEnableState() == 1 )
							return -6;
					}

					// Command -28 starts a scan and -27 stops it.
					if ( isStart )
						val = processSBCmd( (byte)-28 );
					else
						val = processSBCmd( (byte)-27 );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( SD_GetTriggerMode() != 1 )
				{
					if ( SD_GetModeKeyEnableState() == 1 )
						return -6;
				}

				if ( isStart )
					val = processSBCmdE710( (byte)-28 );
				else
					val = processSBCmdE710( (byte)-27 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_GetParamValue( int SBParam )
	{
		Logger.log( 3, true, TAG, "SB_GetParamValue" );

		// The parameter id is validated and encoded by the helper before any device gate, so a bad
		// id gives -3 even with no reader open.
		if ( !helper.isValidParam( SBParam ) )
		{
			Logger.log( 0, true, TAG, "Value of SBParam argument is not available" );
			return -3;
		}

		byte[] paramData = helper.toParamBytes( SBParam );
		if ( paramData == null )
		{
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:
				if ( isVersionAtLeast( 20161104 ) )
				{
					// The encoded parameter id is sent with command -57, and the reply is the
					// value.
					val = processSBCmdWithData( (byte)-57, paramData );
					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSBCmdE710WithData( (byte)-57, paramData );
				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_SetParamValue( int SBParam, int paramData )
	{
		Logger.log( 3, true, TAG, "SB_SetParamValue" );

		if ( !helper.isValidParam( SBParam ) )
		{
			Logger.log( 0, true, TAG, "Value of SBParam argument is not available" );
			return -3;
		}

		// The value is checked against the helper's rule for that parameter before encoding.
		if ( !helper.isValidParamValue( SBParam, paramData ) )
		{
			Logger.log( 0, true, TAG, "Value of paramData argument is not available" );
			return -3;
		}

		byte[] bSBParam = helper.toParamBytes( SBParam );
		if ( bSBParam == null )
		{
			return -3;
		}

		// Parameter bytes followed by the value byte
		byte[] data = new byte[bSBParam.length + 1];
		System.arraycopy( bSBParam, 0, data, 0, bSBParam.length );
		// The value is narrowed to one byte. Example: parameter bytes {0x01, 0x02} with value 5
		// send {0x01, 0x02, 0x05}. A value of 300 would become 44 if the helper let it through.
		data[data.length - 1] = (byte)paramData;

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSBCmdWithData( (byte)-58, data );
					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSBCmdE710WithData( (byte)-58, data );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_SetBarcodePresetValue( int SBPresetType, String presetValue )
	{
		Logger.log( 3, true, TAG, "SB_SetBarcodePresetValue" );

		int cmd = 0;
		// Each preset type has a set command and a get command one higher: -72/-71, -70/-69,
		// -68/-67 and -66/-65. Other types return -3.
		switch ( SBPresetType )
		{
			case 0:
				cmd = -72;
				break;
			case 1:
				cmd = -70;
				break;
			case 2:
				cmd = -68;
				break;
			case 3:
				cmd = -66;
				break;

			default:
				Logger.log( 0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE" );
				return -3;
		}

		byte[] data = null;
		// A null or empty value sends null data, and the empty value is accepted.
		if ( presetValue != null && presetValue.length() > 0 )
		{
			int size = presetValue.length();

			// At most 15 characters are accepted. Example: 16 characters return -3.
			if ( size > 15 )
			{
				Logger.log( 0, true, TAG, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH" );
				return -3;
			}

			data = new byte[size];

			for ( int i = 0; i < presetValue.length(); ++i )
			{
				char ch = presetValue.charAt( i );
				if ( ch < 0 || ch > 127 )
				{
					Logger.log( 0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)" );
					return -3;
				}

				// Each character is below 128, so the byte cast keeps it. Example: "AB" becomes
				// bytes 65 and 66.
				data[i] = (byte)ch;
			}
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					// Presets go through the SD command path with data, not the scanner path.
					val = processSDCmdWithData( (byte)cmd, data );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSDCmdE710WithData( (byte)cmd, data );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public String SB_GetBarcodePresetValue( int SBPresetType )
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodePresetValue" );

		int cmd = 0;
		switch ( SBPresetType )
		{
			case 0:
				cmd = -71;
				break;
			case 1:
				cmd = -69;
				break;
			case 2:
				cmd = -67;
				break;
			case 3:
				cmd = -65;
				break;

			default:
				Logger.log( 0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE" );
				return Integer.toString( -3 );
		}

		if ( false == isReady() )
			return Integer.toString( -7 );

		if ( isBlocked() )
			return Integer.toString( -4 );

		if ( isBusy() )
			return Integer.toString( -4 );

		if ( false == isSDConnected() )
			return Integer.toString( -5 );

		String val = null;
		switch ( protocol.getProtocolVersion() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					// The text reply is returned as it comes, with "255" mapped to "-36".
					val = processSDCmdString( (byte)cmd );
					if ( Integer.toString( 0xFF ).equals( val ) )
						val = Integer.toString( -36 );
				}
				else
					val = Integer.toString( -36 );

				break;


			case 2:

				val = processSDCmdStringE710( (byte)cmd );

				if ( Integer.toString( 0xFF ).equals( val ) )
					val = Integer.toString( -36 );

				break;

			default:
				break;
		}

		return val;
	}

	@Override
	public int BC_SetTriggerState( boolean isPress )
	{
		Logger.log( 3, true, TAG, "BC_SetTriggerState" );

		// Checks the host battery, not the sled's. At 4% or less the barcode engine is paused and
		// -12 returned, before any other check.
		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		// A disconnected sled skips the mode key check instead of failing, so press and release
		// still reach the protocol.
		if ( isSDConnected() )
		{
			if ( SD_GetTriggerMode() != 1 )
			{
				if ( SD_GetModeKeyEnableState() == 1 )
					return -6;
			}
		}

		// A press or release that the protocol does not accept returns -35.
		if ( isPress )
		{
			if ( protocol.barcodePressed() )
				return 0;

			return -35;
		}
		else
		{
			// A release passes false, while SD_SetTriggerMode passes true when switching to RFID
			// mode.
			if ( protocol.barcodeReleased( false ) )
				return 0;

			return -35;
		}
	}

	@Override
	public int BC_PauseBarcode()
	{
		Logger.log( 3, true, TAG, "BC_PauseBarcode" );

		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		// Returns -34 when the pause is refused. The low-battery path also pauses but reports -12.
		boolean ret = protocol.pauseBarcode();

		return ret ? 0 : -34;
	}

	@Override
	public int BC_ResumeBarcode()
	{
		Logger.log( 3, true, TAG, "BC_ResumeBarcode" );

		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		boolean ret = protocol.resumeBarcode( null );

		int result = ret ? 0 : -33;

		if ( result == 0 )
		{
			// A successful resume waits 500 ms before returning 0; a refusal returns -33 at once.
			SledUtil.sleep( 500 );
		}

		return result;
	}

	@Override
	public void BC_ResumeBarcode( BCResumeListener listener )
	{
		Logger.log( 3, true, TAG, "BC_ResumeBarcode BCResumeListener" );

		// Every failure is reported through listener.onCompleted, and a null listener returns
		// without doing anything.
		if ( listener == null )
		{
			Logger.log( 0, true, TAG, "BCResumeListener is null" );
			return;
		}

		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			listener.onCompleted( -12 );
			return;
		}

		if ( false == isReady() )
		{
			listener.onCompleted( -7 );
			return;
		}

		if ( isBlocked() )
		{
			listener.onCompleted( -4 );
			return;
		}

		if ( isBusy() )
		{
			listener.onCompleted( -4 );
			return;
		}

		// The listener is handed to resumeBarcode. On success this method calls nothing itself.
		boolean ret = protocol.resumeBarcode( listener );

		int result = ret ? 0 : -33;

		if ( result != 0 )
		{
			listener.onCompleted( result );
		}
	}

	@Override
	public int BC_GetBarcodeState()
	{
		Logger.log( 3, true, TAG, "BC_GetBarcodeState" );

		// Returns 1 on low battery after pausing, 0 when the protocol holds a callback wrapper, 1
		// when it does not, and 2 with no protocol. No readiness gates run.
		if ( getBatteryLevel() <= 4 )
		{
			if ( protocol != null )
				protocol.pauseBarcode();

			return 1;
		}

		if ( protocol != null )
		{
			return protocol.callbackWrapper != null ? 0 : 1;
		}

		return 2;
	}

	@Override
	public int BC_SetBarcodeKeyFormat( int BCKeyFormat )
	{
		Logger.log( 3, true, TAG, "BC_SetBarcodeKeyFormat" );

		if ( BCKeyFormat > 3 || BCKeyFormat < 0 )
		{
			Logger.log( 0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN" );
			return -3;
		}

		// Formats 0..3 over the left and right scan keys: 0 removes both mappings, 1 maps each key
		// to the other, 2 maps only the right key to the left, and 3 only the left to the right.
		// BC_GetBarcodeKeyFormat decodes the same table.
		int ptt_scan = KeyEvent.keyCodeFromString( "KEYCODE_PTT_SCAN_L" );
		int scan_scan = KeyEvent.keyCodeFromString( "KEYCODE_PTT_SCAN_R" );

		Logger.log( 0, true, TAG, "BCKeyFormat = " + BCKeyFormat );

		try
		{
			KeyMapperManager keyMapperManager = (KeyMapperManager)context.getSystemService( "keymapper" );

			if ( keyMapperManager == null )
				return -36;

			try
			{
				// The mappings are changed through the key mapper service. A missing method or
				// class, or a null pointer, gives -36.
				switch ( BCKeyFormat )
				{
					case 0:
						keyMapperManager.removeKeyMapSetting( ptt_scan );
						keyMapperManager.removeKeyMapSetting( scan_scan );
						break;
					case 1:
						keyMapperManager.setKeyMapping( ptt_scan, scan_scan );
						keyMapperManager.setKeyMapping( scan_scan, ptt_scan );
						break;
					case 2:
						keyMapperManager.removeKeyMapSetting( ptt_scan );
						keyMapperManager.setKeyMapping( scan_scan, ptt_scan );
						break;
					case 3:
						keyMapperManager.setKeyMapping( ptt_scan, scan_scan );
						keyMapperManager.removeKeyMapSetting( scan_scan );
						break;
					default:
						break;
				}
			}
			catch ( NoSuchMethodError e )
			{
				Logger.log( 0, true, TAG, "not supported API." );
				return -36;
			}
			catch ( NoClassDefFoundError e )
			{
				Logger.log( 0, true, TAG, "not supported Class." );
				return -36;
			}
			catch ( NullPointerException e )
			{
				Logger.log( 0, true, TAG, "NullPointerException" );
				return -36;
			}

			return 0;
		}
		catch ( NoClassDefFoundError e )
		{
			// No key mapper on this device: fall back to the key custom broadcast or system property
			Logger.log( 0, true, TAG, "Can't find KeyMapper class" );

			// API 23 and up broadcast the format to a key-custom action and wait 20 ms before
			// returning 0.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				String device = Build.DEVICE;
				String product = Build.PRODUCT;
				String model = Build.MODEL;

				Intent intent = new Intent();
				intent.setAction( "com.bluebird.action.key_custom.switch" );
				intent.putExtra( "mode", BCKeyFormat );
				context.sendBroadcast( intent );

				SledUtil.sleep( 20 );

				return 0;
			}
			else
			{
				// Older levels write the format into a persistent property through the custom
				// service. A remote failure returns -1.
				try
				{
					ICustomService svc = ICustomService.Stub.asInterface( ServiceManager.getService( "customservice" ) );
					if ( svc != null )
					{
						try
						{
							svc.setBBProperty( "persist.bluebird.key_custom", Integer.toString( BCKeyFormat ) );
							return 0;
						}
						catch ( RemoteException e3 )
						{
							return -1;
						}
					}
				}
				catch ( Exception e2 )
				{
					Logger.log( 0, true, TAG, "This API is not supported in this device." );
					return -36;
				}
				catch ( NoClassDefFoundError e3 )
				{
					Logger.log( 0, true, TAG, "This API is not supported in this device." );
					return -36;
				}
			}
		}

		// Reached when the custom service is null on the older path.
		return -1;
	}


    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, TAG, "BC_GetBarcodeKeyFormat");
        int leftScanKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int rightScanKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        try {
            KeyMapperManager keyMapper = (KeyMapperManager) this.context.getSystemService("keymapper");
            if (keyMapper == null) {
                return -36;
            }
            try {
                KeyMapperData leftMapping = keyMapper.getKeyMapping(leftScanKey);
                KeyMapperData rightMapping = keyMapper.getKeyMapping(rightScanKey);
                // Returns 0 with neither key mapped, 1 when each maps to the other, 3 when only
                // the left maps to the right, and 2 when only the right maps to the left.
                if (leftMapping == null && rightMapping == null) {
                    return 0;
                }
                // both scan keys are mapped onto each other
                if (leftMapping != null && leftMapping.getTargetKey() == rightScanKey && rightMapping != null
                        && rightMapping.getTargetKey() == leftScanKey) {
                    return 1;
                }
                if (leftMapping != null && leftMapping.getTargetKey() == rightScanKey && rightMapping == null) {
                    return 3;
                }
                // Any other mix of mappings also reports 3, for example a left key mapped to some
                // third key.
                if (leftMapping != null || rightMapping == null || rightMapping.getTargetKey() != leftScanKey) {
                    return 3;
                }
                return 2;
            } catch (NoSuchMethodError e) {
                Logger.log(0, true, TAG, "not supported API.");
                return -36;
            } catch (NoClassDefFoundError e) {
                Logger.log(0, true, TAG, "not supported Class.");
                return -36;
            } catch (NullPointerException e) {
                Logger.log(0, true, TAG, "NullPointerException");
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find KeyMapper class");
            // without the key mapper the format is read from the key_custom system property
            if (Build.VERSION.SDK_INT >= 23) {
                Class<?> propertiesClass;
                try {
                    // The property is read by reflection on the platform's SystemProperties class
                    // with a default of "0", so an unset property reads as format 0.
                    propertiesClass = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method getMethod;
                try {
                    getMethod = propertiesClass.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                String value;
                try {
                    value = (String) getMethod.invoke(propertiesClass, "persist.bluebird.key_custom", "0");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                if (value == null) {
                    return -36;
                }
                return Integer.parseInt(value);
            }
            // Below API 23 the property comes from the custom service. A remote failure, a null
            // service or an empty value all report 0.
            try {
                ICustomService service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                if (service != null) {
                    String bbProperty;
                    try {
                        bbProperty = service.getBBProperty("persist.bluebird.key_custom");
                    } catch (RemoteException e1) {
                        return 0;
                    }
                    if (bbProperty != null && !bbProperty.equals("")) {
                        return Integer.parseInt(bbProperty);
                    }
                    return 0;
                }
                return 0;
            } catch (Exception e1) {
                Logger.log(0, true, TAG, "This API is not supported in this device.");
                return -36;
            } catch (NoClassDefFoundError e1) {
                Logger.log(0, true, TAG, "This API is not supported in this device.");
                return -36;
            }
        }
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode) {
        Logger.log(3, true, TAG, "BC_SetBarcodeTriggerMode");
        // Accepts 0..3. Example: 2 writes "Edge" into barcode parameter 503 under the key "value".
        if (BCBarcodeTriggerMode <= 3 && BCBarcodeTriggerMode >= 0) {
            if (getBatteryLevel() <= 4) {
                protocol.pauseBarcode();
                return -12;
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
            return protocol.barcodeSetParamStr(503, "value", TRIGGER_MODE_NAMES[BCBarcodeTriggerMode]);
        }
        Logger.log(0, true, TAG,
                "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
        return -3;
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        Logger.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        // Every barcode getter and setter below first checks the host battery, pausing the engine
        // and returning -12 at 4% or less.
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        String result = protocol.barcodeGetParamStr(503, "value");
        if (result == null) {
            return -1;
        }
        // The read name is mapped back to its index. The texts "-36" and "-35" pass through as
        // codes, and any other text gives -1.
        for (int index = 0; index < TRIGGER_MODE_NAMES.length; index++) {
            if (TRIGGER_MODE_NAMES[index].equals(result)) {
                return index;
            }
        }
        if ("-36".equals(result)) {
            return -36;
        }
        if ("-35".equals(result)) {
            return -35;
        }
        return -1;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        // Accepts 0 or 1, checked before the battery and gates, and writes it as text to parameter
        // 572.
        if (BCMultiScanState != 0 && BCMultiScanState != 1) {
            Logger.log(0, true, TAG,
                    "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        return protocol.barcodeSetParamStr(572, "value", Integer.toString(BCMultiScanState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        // Parameter 572 is read as an integer by the protocol.
        return protocol.barcodeGetParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        // Accepts 1..10 and writes it as text to parameter 573. Example: 11 returns -3.
        if (BCBarcodeMultiNumber <= 10 && BCBarcodeMultiNumber >= 1) {
            if (getBatteryLevel() <= 4) {
                protocol.pauseBarcode();
                return -12;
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
            return protocol.barcodeSetParamStr(573, "value", Integer.toString(BCBarcodeMultiNumber));
        }
        Logger.log(0, true, TAG,
                "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
        return -3;
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanNumber");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        // Parameter 573 comes back as text. "-36" and "-35" pass through as codes, and other text
        // is parsed as the count.
        String result = protocol.barcodeGetParamStr(573, "value");
        if (result == null) {
            return -1;
        }
        if ("-36".equals(result)) {
            return -36;
        }
        if ("-35".equals(result)) {
            return -35;
        }
        return Integer.parseInt(result);
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        // Accepts 0 or 1 and writes it as text to parameter 574.
        if (BCMultiScanType != 0 && BCMultiScanType != 1) {
            Logger.log(0, true, TAG,
                    "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        return protocol.barcodeSetParamStr(574, "value", Integer.toString(BCMultiScanType));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        return protocol.barcodeGetParamInt(574, "value");
    }

    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        Logger.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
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
        return protocol.barcodeSetParameter(BCItemType, val);
    }

    /**
     * Gate failures come back as text codes. Otherwise the protocol's text for the item is
     * returned.
     */
    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        Logger.log(3, true, TAG, "BC_GetBarcodeParam");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return Integer.toString(-12);
        }
        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        return protocol.barcodeGetParameter(BCItemType);
    }

    private void reinit(Context context, Handler handler) {
        Logger.log(3, true, TAG, "reInit");

        // A null argument marks the reader uninitialized but keeps the old context, handler and
        // protocol fields. isAvailable then refuses every gated call.
        if (context == null || handler == null) {
            this.initialized = false;
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
        } else {
            this.initialized = true;
            this.context = context;
            this.handler = handler;
            this.cachedVersion = null;

            // The helper is kept across rebinding and created only if it is missing.
            if (this.helper == null) {
                this.helper = new ReaderHelper();
            }

            // The protocol object is re-initialized with the new context and handler only while
            // its sled is available.
            if (this.protocol != null) {
                if (this.protocol.isSledAvailable()) {
                    this.protocol.reInit(this.context, this.handler);
                }
            }
        }
    }

    private Reader(Context context, Handler handler) {
        Logger.log(3, true, TAG, "Reader");
        // Private, so getReader is the only way in. A null argument leaves the instance
        // uninitialized, and every gated call then returns -7 until a rebinding succeeds.
        if (context == null || handler == null) {
            this.initialized = false;
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
        } else {
            this.initialized = true;
            this.context = context;
            this.handler = handler;
            this.cachedVersion = null;

            this.helper = new ReaderHelper();
        }
    }

    /**
     * Logs when the reader is not bound, so a -7 can be traced to a missing getReader.
     */
    private boolean isAvailable() {
        if (!this.initialized) {
            Logger.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return this.initialized;
    }

    /**
     * Logs when SD_Open has not created a protocol object or SD_Close has dropped it.
     */
    private boolean isSerialReady() {
        if (this.protocol == null) {
            Logger.log(0, true, TAG, "Serial is not exist");
            return false;
        }
        return true;
    }

    /**
     * Sends command 8 through the version's own path on every call. Only a reply of exactly 1
     * counts as connected, so errors and unknown versions count as disconnected.
     */
    private   boolean isSDConnected() {
        int state = 0;

        Logger.log(3, true, TAG, "isSDConnected");

        switch (protocol.getProtocolVersion()) {
            case 1:
                state = processSDCmd((byte) 8);
                break;

            case 2:
                state = processSDCmdE710((byte) 8);
                break;

            default:
                break;
        }

        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a full trigger mode query. Only mode 0 counts, so a gate error such as -4 counts as
     * not RFID and the inventory starts return -6.
     */
    private boolean isRFIDMode() {
        Logger.log(3, true, TAG, "isRFIDMode");

        if (SD_GetTriggerMode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Firmware older than 20161104 reports board type 0 without sending command 25.
     * SB_ResetBarcodeConfiguration turns that 0 into -36.
     */
    private int getBoardType() {
        Logger.log(3, true, TAG, "getBoardType");

        if (isVersionAtLeast(20161104)) {
            return processSDCmd((byte) 25);
        } else {
            return 0;
        }
    }

    /**
     * Asks the protocol for its hot-swap state. RF_SetRFMode refuses version 2 writes while it is
     * true.
     */
    private boolean checkHotswapState() {
        Logger.log(3, true, TAG, "checkHotswapState");

        return this.protocol.isHotswapState();
    }

    /**
     * True only when the reader is bound and a protocol object exists. Both helpers log their own
     * failure.
     */
    private boolean isReady() {
        if (isAvailable() == true && isSerialReady() == true) {
            return true;
        }
        return false;
    }

    private boolean isBusy() {

        if (this.protocol == null) {
            return true;
        }

        // Any non-zero last error counts as busy, including a running inventory or a connect in
        // progress. No protocol also counts as busy.
        if (this.protocol.getLastError() != 0) {
            Logger.log(0, true, TAG, "Can't process command. Other command is processing. " + this.protocol.getLastError());
            Logger.log(0, true, TAG, "Current state = " + this.protocol.getLastError());
            return true;
        }

        return false;
    }

    /**
     * A null protocol is not reported as blocked here; isReady catches that case before isBlocked
     * is called.
     */
    private boolean isBlocked() {
        if (this.protocol != null && this.protocol.isBlocked() == true) {
            Logger.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, TAG, "Current state = " + this.protocol.getLastError());
            return true;
        }
        return false;
    }

    /**
     * Only the length is checked: exactly 8 characters, with no test of the characters themselves.
     */
    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, TAG, "checkKillPassword");

        if (killPassword != null && killPassword.length() == 8) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
    }

    /**
     * Same rule as the kill password: exactly 8 characters, with null refused.
     */
    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, TAG, "checkAccessPassword");

        if (accessPassword != null && accessPassword.length() == 8) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
    }

    /**
     * Banks 0..3 are accepted, checked before the gates.
     */
    private int checkMemType(int memType) {
        Logger.log(3, true, TAG, "checkMemType");

        if (memType <= 3 && memType >= 0) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    /**
     * The version 1 scanner wrappers pass replies through unchanged, without the 22-to--36
     * mapping.
     */
    private String processSBCmdString(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSbCmdString(cmd);
    }

    private int processSBCmd(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmd b");
        return protocol.processSbCmd(cmd);
    }

    private int processSBCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmd b[]");
        return protocol.processSbCmdWithBytes(cmd, data);
    }

    /**
     * Every version 1 reply passes through here, including the connect state queries.
     */
    private int processSDCmd(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmd b");
        int ret = protocol.processSdCmd1(cmd);
        // a NAK from module type 1 means the command is not supported
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * The parameter form applies the same mapping of 22 to -36.
     */
    private int processSDCmdWithParam(byte cmd, byte param) {
        Logger.log(3, true, TAG, "processSDCmd b b");
        int ret = protocol.processSdCmd2(cmd, param);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * The data form applies the same mapping and is used for presets and region info.
     */
    private int processSDCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmd b b[]");
        int ret = protocol.processSdCmd3(cmd, data);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * Maps the text replies "-1" to "Error" and "-32" to "Timeout error". Other text, including
     * other negative codes, passes unchanged.
     */
    private String processSDCmdString(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdString b");
        String result = protocol.processSdCmdWithString(cmd);

        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    /**
     * The version 2 scanner text wrapper passes replies through unchanged.
     */
    private String processSBCmdStringE710(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdString(cmd);
    }

    /**
     * Version 2 scanner command. The mapping of 22 to -36 applies only when the protocol reports
     * version 1.
     */
    private int processSBCmdE710(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdE710 b");

        int ret = protocol.processSBCmd(cmd);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSBCmdE710WithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmdE710 b[]");

        int ret = protocol.processSBCmdWithData(cmd, data);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * Version 2 SD command with the same conditional mapping.
     */
    private int processSDCmdE710(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdE710 b");
        int ret = protocol.processSDCmd(cmd);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdE710WithParam(byte cmd, byte param) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b");

        int ret = protocol.processSDCmd2(cmd, param);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdE710WithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b[]");

        int ret = protocol.processSDCmdWithData(cmd, data);
        if (protocol.getProtocolVersion() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * Version 2 counterpart of processSDCmdString, with the same two text mappings.
     */
    private String processSDCmdStringE710(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdStringE710 b");

        String result = protocol.processSDCmdString(cmd);

        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    // Sets the power limit that the region's group allows.
    private int applyRegionPowerLimitHost(int region) {
        // The group from mapRegionIndex selects the branch, and in groups 0 and 1 the region
        // number refines it. Example: region 36 in group 1 gets 26, and other group 1 regions get
        // 30.
        int regionGroup = protocol.mapRegionIndex(region);
        int ret = -1;
        // A host serial that fails the allowance check returns -1 before any write. A null serial
        // skips the check.
        String hostSerial = SD_GetHostSerialNumber();
        if (hostSerial != null && isHf550xRegionAllowed(regionGroup, hostSerial) == false) {
            return ret;
        }

        // Groups not listed, such as 2, get 30, the maximum setPowerLimit accepts.
        switch (regionGroup) {
            case 7:
                ret = setPowerLimit(26);
                break;

            // In group 0 the limit depends on the region. For example, region 35 gets 14, region 33
            // gets 20, and an unlisted region such as 40 gets 30.
            case 0:
                if (region == 35) {
                    ret = setPowerLimit(14);
                } else if (region == 33) {
                    ret = setPowerLimit(20);
                } else if (region == 28 ||
                        region == 22 ||
                        region == 10) {
                    ret = setPowerLimit(26);
                } else if (region == 34) {
                    ret = setPowerLimit(27);
                } else if (region == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (region == 36 ||
                        region == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;

        }

        return ret;
    }

    /**
     * Same region-to-limit table as applyRegionPowerLimitHost. Here the sled's serial comes from SD
     * command 9 and is checked with the RFR900 rule. A change to one table has to be repeated in
     * all three copies.
     */
    private int applyRegionPowerLimit(int region) {
        int regionGroup = protocol.mapRegionIndex(region);
        int ret = -1;

        // The serial comes from command 9. Text without the model tag that isRfr900RegionAllowed
        // tests first, including an "Error" reply, is accepted for every group.
        String sledSerial = processSDCmdString((byte) 9);

        // The power limit is written only after the allowance check passes.
        if (sledSerial != null && isRfr900RegionAllowed(regionGroup, sledSerial) == false) {
            return ret;
        }

        switch (regionGroup) {
            case 7:
                ret = setPowerLimit(26);
                break;

            case 0:
                if (region == 35) {
                    ret = setPowerLimit(14);
                } else if (region == 33) {
                    ret = setPowerLimit(20);
                } else if (region == 28 ||
                        region == 22 ||
                        region == 10) {
                    ret = setPowerLimit(26);
                } else if (region == 34) {
                    ret = setPowerLimit(27);
                } else if (region == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (region == 36 ||
                        region == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;

        }

        return ret;
    }

    private int applyRegionPowerLimitE710(int region) {
        // The group comes from mapRegionIndexCopy, as in RF_GetDefaultChannels on version 2.
        int regionGroup = protocol.mapRegionIndexCopy(region);
        int ret = -1;
        // The serial comes from the version 2 command path and is checked with
        // isRfr901RegionAllowed, which has no early acceptance.
        String sledSerial = processSDCmdStringE710((byte) 9);
        if (sledSerial != null && isRfr901RegionAllowed(regionGroup, sledSerial) == false) {
            return ret;
        }

        switch (regionGroup) {
            case 7:
                ret = setPowerLimit(26);
                break;

            case 0:
                if (region == 35) {
                    ret = setPowerLimit(14);
                } else if (region == 33) {
                    ret = setPowerLimit(20);
                } else if (region == 28 ||
                        region == 22 ||
                        region == 10) {
                    ret = setPowerLimit(26);
                } else if (region == 34) {
                    ret = setPowerLimit(27);
                } else if (region == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (region == 36 ||
                        region == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;
        }

        return ret;
    }

    private int readConnectState() {

        int ret = processSDCmd((byte) 8);

        // On -32 or -1 the sled's availability is only logged; the reply is returned either way.
        if (ret == -32 || ret == -1) {
            boolean isOpStatus = protocol.isSledAvailable();
            Logger.log(1, true, TAG, "ret = " + ret + ", op status = " + isOpStatus);

        }
        return ret;
    }

    private boolean isImageSupported() {
        String versionString = SystemProperties.get("ro.build.display.id");
        // The first eight characters of the build display id are read as a number. They are parsed
        // only for API 22, 23 and 25.
        String prolId = versionString.substring(0, 8);

        // API 26 and up always qualify, and API 22, 23 and 25 qualify above a threshold for each
        // level. Example: API 23 with an id starting 20180201 qualifies, and API 24 never does.
        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        } else if (Build.VERSION.SDK_INT == 22
                && Integer.parseInt(prolId) > 20180129) {
            return true;
        } else if (Build.VERSION.SDK_INT == 23
                && Integer.parseInt(prolId) > 20180130) {
            return true;
        } else if (Build.VERSION.SDK_INT == 25
                && Integer.parseInt(prolId) > 20180208) {
            return true;
        } else {
            Logger.log(0, true, TAG, "RFR901 is not available with current image version. Please update the version to use RFR901.");
            return false;
        }
    }
    

    private boolean isVersionAtLeast(int ver) {
        int current_version = 0;
        boolean result = false;

        // The first call sends SD_GetVersion with the full gate chain, and later calls reuse the
        // cached text.
        if (cachedVersion == null) {
            cachedVersion = SD_GetVersion();
        }

        // A gate error comes back as short text such as "-4", which clears the cache so the next
        // call retries.
        if (cachedVersion == null || cachedVersion.length() < 15) {
            cachedVersion = null;
            return result;
        }

        String versionSubString = cachedVersion;
        versionSubString = versionSubString.substring(0, 15);

        try {
            // Characters 7 to 14 are parsed as an eight-digit number. Example: characters reading
            // "20161104" pass for 20161104 and fail for 20161105. Non-digit text logs and returns
            // false while the cache is kept.
            current_version = Integer.parseInt(versionSubString.substring(7, versionSubString.length()));

            if (current_version < ver) {
                result = false;
            } else {
                result = true;
            }
        } catch (NumberFormatException e) {
            Logger.log(0, true, TAG, "NumberFormatException");
        }

        return result;
    }


/**
 * Methods here return 0 on success and negative codes on failure: -3 argument out of range, -4
 * busy or inventory running, -5 sled not connected, -7 not ready, -1 unknown module type.
 */


    private int getBatteryLevel() {
        Intent batteryStatus = null;

        // Reads the host device's sticky battery broadcast by registering a null receiver; API 26
        // and up pass the exported flag.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            Logger.log(android.util.Log.DEBUG, true, TAG, "A14::Serial::checkBatteryLevel");
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),Context.RECEIVER_EXPORTED);
        }
        else
        {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // The level defaults to 0 when the extra is absent, so a missing level counts as low
        // battery and the barcode calls return -12.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        return level;
    }

    // Checks the last 15 bytes of the file for an RFR900 / RFR901 model tag.
    private boolean isRfrFileModel(String szFilePath) {

        // A missing file fails before anything is read.
        File fData = new File(szFilePath);
        if (!fData.exists())
        {
            return false;
        }

        // The whole file goes into one buffer sized from its length. A read failure returns false.
        byte[] buffer = new byte[(int) fData.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(fData);
            ios.read(buffer);
            ios.close();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        // Files of 15 bytes or fewer are rejected.
        if(buffer != null && buffer.length > 15) {
            byte[] tail = new byte[15];
            // Example: for a 1000-byte file, bytes 985 to 999 are copied and turned into text.
            System.arraycopy(buffer, buffer.length - 15, tail, 0, tail.length);
            String tailText = bytesToText(tail);
            if(tailText != null && (tailText.contains("RFR900") || tailText.contains("RFR901")) )
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    // Checks the last 15 bytes of the content for an RFR900 / RFR901 model tag.
    private boolean isRfrUriModel(Uri uri) {

        InputStream fin = null;
        try {
            fin = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(fin == null) {
            return false;
        }

        byte[] buffer = new byte[0];

        try {
            // The uri content is read completely before its tail is taken. A resolver that cannot
            // open the uri gives false.
            buffer = SledUtil.readAll(fin);
            fin.close();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        if(buffer != null && buffer.length > 15) {
            byte[] tail = new byte[15];
            System.arraycopy(buffer, buffer.length - 15, tail, 0, tail.length);
            String tailText = bytesToText(tail);
            if(tailText != null && (tailText.contains("RFR900") || tailText.contains("RFR901")) )
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    // Turns each byte into the character with the same code.
    private String bytesToText(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i=0;i<bytes.length;i++){
            // Each byte goes through two-digit uppercase hex and back, so negative bytes become
            // codes 128..255. Example: byte -1 becomes "FF" and then char 255.
            String hex = String.format("%02X", Byte.valueOf(bytes[i]));
            int code = SledUtil.strToIntRadix(hex, 16);
            result.append((char)code);
        }
        return result.toString();
    }

    private boolean isHf550xRegionAllowed(int regionType, String serialStr) {

        // Groups 0..9 each accept serials carrying their own tag. Groups 0, 1 and 3 also accept an
        // extra tag up front, and any other group returns false.
        switch (regionType) {

            case 0: {
                if(serialStr.contains("HF550XANLHNR")) {
                    return true;
                }
                if(!serialStr.contains("HF550XRN")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to FCC");
                    return false;
                }
            }
            break;

            case 1:
            {
                if(serialStr.contains("HF550XANLHWR") || serialStr.contains("HF550XANLCR")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return true;
                }
                if(!serialStr.contains("HF550XRW")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("HF550XRJ1")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                // The extra tag is accepted before the ordinary group tag is tested.
                if(serialStr.contains("HF550XANLBJ2R")) {
                    return true;
                }
                if(!serialStr.contains("HF550XRJ2")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                if(!serialStr.contains("HF550XRC")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("HF550XREG")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("HF550XRDZ")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to ALGERIA");
                    return false;
                }
            } break;

            case 7:
            {
                if(!serialStr.contains("HF550XRMA")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to MOROCCO");
                    return false;
                }
            } break;

            case 8:
            {
                if(!serialStr.contains("HF550XRCL")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHILE");
                    return false;
                }
            } break;

            case 9:
            {
                if(!serialStr.contains("HF550XRIL")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to other region except IL.");
                    return false;
                }
            } break;

            // A group outside 0..9 is refused for any serial.
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    private boolean isRfr900RegionAllowed(int regionType, String serialStr) {

        // Serials without the first tested model tag, or with that tag followed by a hyphen, are
        // accepted before the group is looked at. Only the rest go through the per-group tag
        // lists.
        if(serialStr.contains("RFR900")) {
            if (serialStr.contains("RFR900-")) {
                return true;
            }
        } else {
            return true;
        }

        switch (regionType) {

            case 0:
            {
                if(!serialStr.contains("RFR900N") && !serialStr.contains("RFR900SN")
                        && !serialStr.contains("RFR901N")&& !serialStr.contains("RFR901SN")
                        && !serialStr.contains("RFR971N")&& !serialStr.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to FCC");
                    return false;
                }

            } break;

            case 1:
            {
                if(!serialStr.contains("RFR900W") && !serialStr.contains("RFR900SW")
                        && !serialStr.contains("RFR901W")&& !serialStr.contains("RFR901SW")
                        && !serialStr.contains("RFR971W")&& !serialStr.contains("RFR971SW")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("RFR900J1") && !serialStr.contains("RFR900SJ1")
                    && !serialStr.contains("RFR901J1")&& !serialStr.contains("RFR901SJ1")
                        && !serialStr.contains("RFR971J1")&& !serialStr.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                if(!serialStr.contains("RFR900J2") && !serialStr.contains("RFR900SJ2")
                        && !serialStr.contains("RFR901J2")&& !serialStr.contains("RFR901SJ2")
                        && !serialStr.contains("RFR971J2")&& !serialStr.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                // A serial carrying the Chile tag is refused for group 4, even though it also
                // contains the China tag.
                if((!serialStr.contains("RFR900C") && !serialStr.contains("RFR900SC")
                        && !serialStr.contains("RFR901C")&& !serialStr.contains("RFR901SC")
                        && !serialStr.contains("RFR971C")&& !serialStr.contains("RFR971SC"))
                    || serialStr.contains("RFR900CL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("RFR900EG") && !serialStr.contains("RFR900SEG")
                        && !serialStr.contains("RFR901EG")&& !serialStr.contains("RFR901SEG")
                        && !serialStr.contains("RFR971EG")&& !serialStr.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("RFR900DZ") && !serialStr.contains("RFR900SDZ")
                        && !serialStr.contains("RFR901DZ")&& !serialStr.contains("RFR901SDZ")
                && !serialStr.contains("RFR971DZ")&& !serialStr.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to ALGERIA");
                    return false;
                }
            } break;

            case 7:
            {
                if(!serialStr.contains("RFR900MA") && !serialStr.contains("RFR900SMA")
                        && !serialStr.contains("RFR901MA")&& !serialStr.contains("RFR901SMA")
                        && !serialStr.contains("RFR971MA")&& !serialStr.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to MOROCCO");
                    return false;
                }
            } break;

            case 8:
            {
                if(!serialStr.contains("RFR900CL") && !serialStr.contains("RFR900SCL")
                        && !serialStr.contains("RFR901CL")&& !serialStr.contains("RFR901SCL")
                        && !serialStr.contains("RFR971CL")&& !serialStr.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHILE");
                    return false;
                }
            } break;

            case 9:
            {
                if(!serialStr.contains("RFR900IL") && !serialStr.contains("RFR900SIL")
                        && !serialStr.contains("RFR901IL")&& !serialStr.contains("RFR901SIL")
                        && !serialStr.contains("RFR971IL")&& !serialStr.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to other region except IL.");
                    return false;
                }
            } break;

            // A group outside 0..9 is refused after the early acceptance, so only serials that
            // reach the switch can fail this way.
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    private boolean isRfr901RegionAllowed(int regionType, String serialStr) {

        // Every serial goes through the group list here; there is no early acceptance.
        Logger.log(0, true, TAG, "isAvailableRegionE710::devType = " + regionType + " ,serialStr = " + serialStr);

        switch (regionType) {

            case 0:
            {
                // One specific serial fragment counts for group 0 and is refused for group 1,
                // although it also carries a group 1 tag.
                if(!serialStr.contains("RFR901N") && !serialStr.contains("RFR901SN")
                        && !serialStr.contains("RFR900N")
                        && !serialStr.contains("RFR900SN")
                        && !serialStr.contains("RFR901WLAUNBA011")
                        && !serialStr.contains("RFR971N")
                        && !serialStr.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to FCC");
                    return false;
                }

            } break;

            case 1:
            {
                if(!serialStr.contains("RFR901W") && !serialStr.contains("RFR901SW")
                        && !serialStr.contains("RFR900W")&& !serialStr.contains("RFR900SW")
                        && !serialStr.contains("RFR971W")&& !serialStr.contains("RFR971SW")
                        || serialStr.contains("RFR901WLAUNBA011")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("RFR901J1") && !serialStr.contains("RFR901SJ1")
                        && !serialStr.contains("RFR900J1")&& !serialStr.contains("RFR900SJ1")
                        && !serialStr.contains("RFR971J1")&& !serialStr.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                if(!serialStr.contains("RFR901J2") && !serialStr.contains("RFR901SJ2")
                        && !serialStr.contains("RFR900J2")&& !serialStr.contains("RFR900SJ2")
                        && !serialStr.contains("RFR971J2")&& !serialStr.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                // As in the first-model check, the Chile tag excludes a serial from group 4.
                if((!serialStr.contains("RFR901C") && !serialStr.contains("RFR901SC")
                        && !serialStr.contains("RFR900C")&& !serialStr.contains("RFR900SC")
                        && !serialStr.contains("RFR971C")&& !serialStr.contains("RFR971SC"))
                      || serialStr.contains("RFR901CL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("RFR901EG") && !serialStr.contains("RFR901SEG")
                        && !serialStr.contains("RFR900EG")&& !serialStr.contains("RFR900SEG")
                        && !serialStr.contains("RFR971EG")&& !serialStr.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("RFR901DZ") && !serialStr.contains("RFR901SDZ")
                        && !serialStr.contains("RFR900DZ")&& !serialStr.contains("RFR900SDZ")
                        && !serialStr.contains("RFR971DZ")&& !serialStr.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ALGERIA");
                    return false;
                }

            } break;

            case 7:
            {
                if(!serialStr.contains("RFR901MA") && !serialStr.contains("RFR901SMA")
                        && !serialStr.contains("RFR900MA")&& !serialStr.contains("RFR900SMA")
                        && !serialStr.contains("RFR971MA")&& !serialStr.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to MOROCCO");
                    return false;
                }

            } break;

            case 8:
            {
                if(!serialStr.contains("RFR901CL") && !serialStr.contains("RFR901SCL")
                        && !serialStr.contains("RFR900CL") && !serialStr.contains("RFR900SCL")
                        && !serialStr.contains("RFR971CL") && !serialStr.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHILE");
                    return false;
                }

            } break;

            case 9:
            {
                if(!serialStr.contains("RFR901IL") && !serialStr.contains("RFR901SIL")
                        && !serialStr.contains("RFR900IL")&& !serialStr.contains("RFR900SIL")
                        && !serialStr.contains("RFR971IL")&& !serialStr.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ISRAEL");
                    return false;
                }

            } break;

            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    // true: back up the current RF parameters and apply fixed ones; false: restore the backup.
    private int syncRfParams(boolean p_bSync) {
        // The sync path reads each parameter, stores it in connection and then writes the locating
        // value, stopping at the first failure. A failure part way leaves the earlier parameters
        // changed and the backup not marked as saved.
        int result = 0;

        if(p_bSync) {
            if(connection == null)
                connection = new Connection();

            // The backup values come from the version 1 register reads, so this path is meant for
            // version 1 sleds.
            int singulation = protocol.getRegSetting2(33);
            if(singulation < 0) {
                return singulation;
            } else {
                connection.setSingulation(singulation);
            }

            int minSingulation = protocol.getRegSetting2(26);
            if(minSingulation < 0) {
                return minSingulation;
            } else {
                connection.setMinSingulation(minSingulation);
            }

            int maxSingulation = protocol.getRegSetting2(28);
            if(maxSingulation < 0) {
                return maxSingulation;
            } else {
                connection.setMaxSingulation(maxSingulation);
            }

            // Singulation start, min and max are backed up from parameters 33, 26 and 28 but
            // written together through parameter 33 in one call.
            result = protocol.indySetRegSetting(33, Integer.toString(1), Integer.toString(0),
                    Integer.toString(15), "0");
            if(result != 0)
                return result;

            // The duty cycle is read as text, and an empty reply becomes -1, which is returned as
            // the error.
            String dutyCycle = protocol.getSetting2(52);
            dutyCycle = ""
                    .equals(dutyCycle) ? "-1" : SledUtil
                    .strToInt2(dutyCycle)
                    + "";
            if(Integer.parseInt(dutyCycle) < 0) {
                return Integer.parseInt(dutyCycle);
            } else {
                connection.setDutyCycle(Integer.parseInt(dutyCycle));
            }

            // Duty cycle 0 is written for the locating run.
            result = protocol.setSetting2(52, Integer.toString(0));
            if(result != 0)
                return result;

            int dwellTime = protocol.getRegSetting2(19);
            if(dwellTime < 0) {
                return dwellTime;
            } else {
                connection.setDwellTime(dwellTime);
            }

            // Dwell time 50 is written for the locating run.
            result = protocol.indySetRegSetting(19, Integer.toString(50), null, null, "0");
            if(result != 0)
                return result;

            int radioPower = protocol.getRegSetting2(31);
            if(radioPower < 0) {
                return radioPower;
            } else {
                connection.setRadioPower(radioPower);
            }

            // Radio power is written as 300 in the register's own tenths scale.
            result = protocol.indySetRegSetting(31, Integer.toString(300), null, null, "0");
            if(result != 0)
                return result;

            int toggle = protocol.getRegSetting2(40);
            if(toggle < 0) {
                return toggle;
            } else {
                connection.setToggle(toggle);
            }

            result = protocol.indySetRegSetting(40, Integer.toString(1), null, null, "0");
            if(result != 0)
                return result;

            String selectionFlag = protocol.getSetting2(39);
            // As with the duty cycle read, an empty reply turns into -1 and is returned as the error
            // code.
            selectionFlag = ""
                    .equals(selectionFlag) ? "-1" : SledUtil
                    .strToInt2(selectionFlag)
                    + "";
            if(Integer.parseInt(selectionFlag) < 0) {
                return Integer.parseInt(selectionFlag);
            } else {
                connection.setSelectionFlag(Integer.parseInt(selectionFlag));
            }

            // Selection flag 3 is written for the locating run, the top of the range
            // RF_SetSelectionFlag accepts.
            result = protocol.setSetting2(39, Integer.toString(3));
            if(result != 0)
                return result;

            // The backup is marked as saved only after all six parameter groups were stored and
            // overwritten.
            connection.setSaved(true);

        } else {
            // With no backup holder there is nothing to restore, and 0 is returned.
            if(connection == null) {
                return result;
            } else {
                // The singulation start and both limits go back in one call to parameter 33, the same one
                // the sync path wrote.
                result = protocol.indySetRegSetting(33, Integer.toString(connection.getSingulation()), Integer.toString(connection.getMinSingulation()),
                        Integer.toString(connection.getMaxSingulation()), "0");
                if(result != 0) {
                    return result;
                }

                // The stored duty cycle is written back as text through the version 1 setting
                // writer.
                result = protocol.setSetting2(52, Integer.toString(connection.getDutyCycle()));
                if(result != 0) {
                    return result;
                }

                result = protocol.indySetRegSetting(19, Integer.toString(connection.getDwellTime()), null, null, "0");
                if(result != 0) {
                    return result;
                }

                // The backup keeps the radio power exactly as read, but the restore writes ten times
                // it, while the sync path writes 300 directly; a read of 30 goes back as "300".
                result = protocol.indySetRegSetting(31, Integer.toString(connection.getRadioPower() * 10), null, null, "0");
                if(result != 0) {
                    return result;
                }

                result = protocol.indySetRegSetting(40, Integer.toString(connection.getToggle()), null, null, "0");
                if(result != 0) {
                    return result;
                }

                result = protocol.setSetting2(39, Integer.toString(connection.getSelectionFlag()));
                if(result != 0) {
                    return result;
                }

                // The backup is unmarked and cleared only after every write succeeded. A failure
                // returns early and leaves it saved for a later attempt.
                connection.setSaved(false);
                connection.clear();
            }
        }

        return result;
    }

    private int setPowerLimit(int value) {
        Logger.log(3, true, TAG, "RF_SetPowerLimitation");
        int result = 0;

        // Accepts 0..30, checked before the gates.
        if (value > 30 || value < 0) {
            Logger.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        // The checks run in a fixed order, so a reader that is not ready reports -7 even when later
        // checks would also fail.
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

        switch (protocol.getProtocolVersion()) {
            case 1:
                // If OEM setting 44 already equals the requested value, the write is skipped and 0
                // returned.
                result = protocol.getOemSetting2(44);
                if (result == value) {
                    return 0;
                }
                // The limit goes into OEM setting 43, scaled by 10 on version 1 and by 100 on
                // version 2. Example: 26 writes "260" or "2600".
                result = protocol.setOemSetting2(43,
                        Integer.toString(value * 10));
                break;

            case 2:
                result = protocol.getOemSetting(44);
                if (result == value) {
                    return 0;
                }
                result = protocol.setOemSetting(43,
                        Integer.toString(value * 100));
                break;

            default:
                return -1;
        }

        return result;
    }

    public int RF_IMPJ_M775_Authenticate(String szPwd) {
        Logger.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");
        int result = 0;

        if (!isReady()) {
            return -7;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Works on version 2 only, and version 1 answers -36. The password is passed as given, and
        // this call does not check isBlocked.
        switch (protocol.getProtocolVersion()) {
            case 1:
                result = -36;
                break;

            case 2:
                result = protocol.indyImjAuthenticate(szPwd);
                break;

            default:
                result = -1;
                break;
        }

        return result;
    }

    private int checkTamType(int tamType) {
        Logger.log(3, true, TAG, "check_ND_TamType");

        // TAM type must be 1 or 2.
        if (!(tamType <= 2 && tamType >= 1)) {
            Logger.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
        return 0;
    }

    private int checkKeyData(String keyData) {
        Logger.log(3, true, TAG, "check_ND_KeyData");
        int keyLength = keyData.length();

        // Only a 32-character key passes. Example: 24 characters are a multiple of 8 but still
        // return -3.
        if (keyLength % 8 != 0 || !(keyLength == 32)) {
            return -3;
        }
        Logger.log(3, true, TAG, "RFkeyData length = " + keyLength);
        return 0;
    }

    private int checkNdMemType(int memType) {
        Logger.log(3, true, TAG, "check_ND_MemType");

        // Bank must be 1..3, so bank 0 is refused here although checkMemType accepts it.
        if (!(memType <= 3 && memType >= 1)) {
            Logger.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private int checkPtrPos(int ptrPos) {
        Logger.log(3, true, TAG, "check_ND_PtrPos");

        // The block pointer must be 0 or 1.
        if (!(ptrPos <= 1 && ptrPos >= 0)) {
            Logger.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
        return 0;
    }

    private int checkPtrLen(int ptrLen) {
        Logger.log(3, true, TAG, "check_ND_PtrLen");

        // The block length must be 0 or 1.
        if (!(ptrLen <= 1 && ptrLen >= 0)) {
            Logger.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
        return 0;
    }

    public String getModuleName(){

        Logger.log(3, true, TAG, "getModuleName");
        String result = "";

        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Version 1 maps OEM setting 77 to one of two module names by exact value. Any
                // other value, including error codes, gives "Not Supported API", and version 2
                // always gives that text.
                int uiModuleID = protocol.getOemSetting2(77);

                if (uiModuleID == 4326160)
                    result = "BURM900";

                else if (uiModuleID == 5374732)
                    result = "IDRO900";

                else
                    result = "Not Supported API";

                break;

            case 2:
                result = "Not Supported API";
                break;

            default:
                result = "Error";
                break;
        }

        return result;
    }
}
