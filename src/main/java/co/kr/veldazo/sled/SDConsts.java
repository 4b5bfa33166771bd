/*
 * Defines the shared integer and string constants of the SDK, grouped into nested static classes
 * for the RF, SD, BC, SB and BT areas. Each area has a message category in Msg, a class of command
 * or event codes, a common class of negative result codes, and a Result subclass that adds SUCCESS
 * = 0. Many range and option classes extend a common result class, so one class name qualifies
 * both the valid values and the error codes. Every field is a static final constant, and nothing
 * here holds state or runs code. Java inlines such constants into the classes that read them, so
 * changing a value means recompiling every caller.
 */
package co.kr.veldazo.sled;

/**
 * It is a class that has constants defined in the SDK.
 *
 */
public class SDConsts {

	/**
	 * Model identifiers start at 1. They are numbered differently from SLED_TYPE: MODEL.RFR900 is
	 * 1, but SLED_TYPE.RFR900_EXTERNAL_SLED is 2. A value from one class must never be compared
	 * with a constant of the other.
	 */
	public static class MODEL {
		public static final int RFR900 = 1;
		public static final int RFR901 = 2;
	}

	/**
	 * The deprecated RF_OPEN_SUCCESS and RF_OPEN_FAIL still supply the values that SD_OPEN_SUCCESS
	 * and SD_OPEN_FAIL read. Deleting them first would break those two initializers, so the SD
	 * names would need literal values of their own.
	 */
	@Deprecated
	public static final boolean RF_OPEN_SUCCESS = true;
	
	/**
	 * The old and new names are the same constant expression, true here and false for the fail
	 * pair. A result tested against either name behaves identically.
	 */
	public static final boolean SD_OPEN_SUCCESS = RF_OPEN_SUCCESS;
	
	@Deprecated
	public static final boolean RF_OPEN_FAIL = false;
	
	public static final boolean SD_OPEN_FAIL = RF_OPEN_FAIL;

	/**
	 * The three password arguments share one required length of 8, and the lock mask and lock
	 * action share 4. Because callers inline these values, editing one without recompiling code
	 * that validates against it leaves the old length in force there.
	 */
	public static final int KILL_PASSWORD_LENGTH 	 = 8;
	public static final int LOCK_PASSWORD_LENGTH 	 = 8;
	public static final int ACCESS_PASSWORD_LENGTH 	 = 8;
	public static final int LOCK_MASK_LENGTH 		 = 4;
	public static final int LOCK_ACTION_LENGTH 		 = 4;

	/** It is included in EPC value of Tag and RSSI value is returned */
	public static final String RSSI_PREFIX_IN_TAG = ";rssi:"; 

	/** It is included in EPC value of Tag and Locate value is returned */
	public static final String LOCATE_PREFIX_IN_TAG = ";loc:";
	
	/** It is included in EPC value of Tag and Phase value is returned */
	public static final String PHASE_PREFIX_IN_TAG = ":pha:";
	
	/** It is included in EPC value of Tag and Carrier frequency value is returned */
	public static final String FREQUENCY_PREFIX_IN_TAG = ":freq:";
	
	/** It is included in EPC value of Tag and Custom value is returned */
	public static final String CUSTOM_DATA_PREFIX_IN_TAG = "^custom=";
	
	/** The following are the EPC Prefix. The meaning is same tag string. */
	public static final String EPC_PREFIX_IN_TAG    = "epc:";
	
	/** It is included in EPC value of Tag and EPC value is returned */
	public static final String TID_PREFIX_IN_TAG    = ";tid:";
	
	/** The response format for challenge and authenticate command. */
	public static final String AUTH_PREFIX_IN_TAG = ";challenge:";
	
	/** The response format for challenge and authenticate command. */
	public static final String TAG_RESPONSE_PREFIX_IN_TAG = ";response:";
	    
	/** It is included in BARCODE value  */
	public static final String SYM_PREFIX_IN_BARCODE = ";sym:";
	/** It is included in BARCODE value when use EPC Decoder */
	public static final String EPC_DECODER_PREFIX_IN_TAG = ";epcdc:";

	/**
	 * Broadcast action names for attach, detach and UART events. The two OS_N actions differ from
	 * the first attach and detach pair only in their leading domain segment. They are distinct
	 * strings, so a filter listing one pair does not match the other.
	 */
	public static final String ACTION_SLED_ATTACHED = "kr.co.bluebird.android.sled.action.SLED_ATTACHED"; 
	public static final String ACTION_SLED_DETACHED = "kr.co.bluebird.android.sled.action.SLED_DETACHED";
	public static final String ACTION_SLED_UART_EVENT = "kr.co.bluebird.android.sled.action.SLED_UART_EVENT";
	public static final String ACTION_SLED_ATTACHED_OS_N = "com.bluebird.android.sled.action.SLED_ATTACHED";
	public static final String ACTION_SLED_DETACHED_OS_N = "com.bluebird.android.sled.action.SLED_DETACHED";

	/**
	 * The keys to be used with Bundle extend data when Bluetooth messages are sent to the application.
	 */
	public static final String BT_BUNDLE_NAME_KEY    		= "name";
	/**
	 * Together with BT_BUNDLE_NAME_KEY these form seven distinct Bundle keys. Bond-state keys
	 * (state, new_state, pre_state) and connection-state keys (new_con_state, pre_con_state) never
	 * share a name, so one Bundle can carry both kinds of transition without one value overwriting
	 * another.
	 */
	public static final String BT_BUNDLE_ADDR_KEY 	 		= "addr";
	public static final String BT_BUNDLE_BOND_STATE_KEY 		= "state";
	public static final String BT_BUNDLE_BOND_NEW_STATE_KEY  = "new_state";
	public static final String BT_BUNDLE_BOND_PREV_STATE_KEY = "pre_state";
	public static final String BT_BUNDLE_CON_NEW_STATE_KEY = "new_con_state";
	public static final String BT_BUNDLE_CON_PREV_STATE_KEY = "pre_con_state";

	/** It is used to limit the length of Bluetooth name. */
	public static final int BT_NAME_MAX_LENGTH = 9;

	/** Indicates or returns an error value to the Sled interface. */
	public static final int SLED_INTERFACE_ERROR            = -1;
	
	/** Indicates or returns a low battery alarm or low battery status. */
	public static final int LOW_BATTERY_PERCENT 			= 7;
	/**
	 * Both thresholds are percentages on the SDBatteryState scale of 0 to 100. The barcode
	 * threshold is lower, so a reading of 5 lies below LOW_BATTERY_PERCENT (7) but above
	 * BARCODE_LOW_BATTERY_PERCENT (4).
	 */
	public static final int BARCODE_LOW_BATTERY_PERCENT 	= 4;
	
	/** Set the max character length of smart battery preset value */
	public static final int SB_PRESET_VALUE_MAX_LENGTH = 15;
	
	/** Set the illumination data max byte size */
	public static final int SB_ILLUMINATION_DATA_MAX_SIZE = 251;
	
	/** Returns one of the following. 
	 * "Error" : Specified operation fails. 
	 * "Not Supported API" : It is called method not supported by SLED
	 */
	public static final String ERROR_STR = "Error";
	/**
	 * These strings come back in place of a real string result. Test for them with equals rather
	 * than ==, because a returned string with the same content need not be the same object as the
	 * constant.
	 */
	public static final String NOT_SUPPORTED_API_STR = "Not Supported API";

	/**
	 * Sled kinds, with 0 reserved for an unknown sled and 1 for the internal one. The two external
	 * kinds take 2 and 3, so the numbers do not line up with MODEL, where RFR901 is 2.
	 */
	public static class SLED_TYPE {
		public static final int SLED_UNKNOWN = 0;
		public static final int INTERNAL_SLED = 1;
		public static final int RFR900_EXTERNAL_SLED = 2;
		public static final int RFR901_EXTERNAL_SLED = 3;
	}

	/**
	 * Message categories 0 to 4 name the area a message belongs to. The command codes below reuse
	 * numbers across areas: 52 is RFCmdMsg.AUTHENTICATE_TAM2,
	 * SDCmdMsg.SLED_ATTACH_OTHER_DEVICE_DISCONNECTED and BTCmdMsg.SLED_BT_DEVICE_FOUND at once. A
	 * code can only be read correctly together with its Msg category.
	 */
	public static class Msg {
		public static final int 	RFMsg 	= 0;
		public static final int 	SDMsg 	= 1;
		public static final int 	BCMsg 	= 2;
		public static final int 	BTMsg 	= 3;
		public static final int 	SBMsg 	= 4;
	}
	
	/**
	 * RF command and event codes run from 5 to 59. 19 and 26 through 49 are not used here. The
	 * update and region-change codes come in START, body and END groups with consecutive values,
	 * for example 23, 24 and 25 for the RF firmware update.
	 */
	public static class RFCmdMsg {
		public static final int 	INVENTORY 								= 5;
		public static final int 	STOP_INVENTORY 							= 6;
		public static final int 	READ 									= 7;
		public static final int 	WRITE									= 8;
		public static final int 	WRITE_ACCESS_PASSWORD 					= 9;
		public static final int 	WRITE_KILL_PASSWORD 					= 10;
		public static final int 	WRITE_TAG_ID							= 11;
		public static final int 	BLOCK_WRITE 							= 12;
		public static final int 	BLOCK_PERMALOCK 						= 13;
		public static final int 	BLOCK_ERASE								= 14;
		public static final int 	LOCK 									= 15;
		public static final int 	KILL 									= 16;
		public static final int 	LOCATE 									= 17;
		public static final int 	INVENTORY_CUSTOM_READ 					= 18;
		public static final int 	RESPONSE_CODE 							= 20;
		public static final int 	REGION_CHANGE_START 					= 21;
		public static final int 	REGION_CHANGE_END 						= 22;
		public static final int 	UPDATE_RF_FW_START					 	= 23;
		public static final int 	UPDATE_RF_FW 							= 24;
		public static final int 	UPDATE_RF_FW_END 						= 25;
		/**
		 * UNKNOWN is 50, the same value as SDCmdMsg.UPDATE_SD_FW_END. Only the Msg category tells
		 * the two apart.
		 */
		public static final int 	UNKNOWN 								= 50;
		public static final int 	AUTHENTICATE_TAM1 						= 51;
		public static final int 	AUTHENTICATE_TAM2						= 52;
		/**
		 * The dynamic-MAC update (53 to 55) and the LBT OEM update (57 to 59) follow the same
		 * START, body, END pattern. GEN2V2_AUTHENTICATE sits between them at 56.
		 */
		public static final int 	UPDATE_RF_DYN_MAC_START 				= 53;
		public static final int 	UPDATE_RF_DYN_MAC_FW 					= 54;
		public static final int 	UPDATE_RF_DYN_MAC_END					= 55;
		public static final int 	GEN2V2_AUTHENTICATE   					= 56;
		public static final int 	UPDATE_RF_LBT_OEM_START 				= 57;
		public static final int 	UPDATE_RF_LBT_OEM_FW 					= 58;
		public static final int 	UPDATE_RF_LBT_OEM_END					= 59;
	}
		
	/**
	 * SD event codes are not contiguous. 44 is absent, 51 and 52 are declared after the
	 * boot-update group (66 to 68), and the hotswap change is 69. 50, 51 and 52 also appear in
	 * RFCmdMsg, and 52 appears in BTCmdMsg.
	 */
	public static class SDCmdMsg {
		public static final int 	TRIGGER_PRESSED 						= 41;
		public static final int 	TRIGGER_RELEASED						= 42;
		public static final int 	SLED_BATTERY_STATE_CHANGED 				= 43;
		public static final int 	SLED_MODE_CHANGED 						= 45;
		public static final int 	SLED_INVENTORY_STATE_CHANGED			= 46;
		public static final int 	SLED_WAKEUP 							= 47;
		/**
		 * The SD firmware update (48 to 50) and the boot update (66 to 68) each use a START, body,
		 * END triple, the same shape as the RF update codes.
		 */
		public static final int 	UPDATE_SD_FW_START 						= 48;
		public static final int 	UPDATE_SD_FW							= 49;
		public static final int 	UPDATE_SD_FW_END 						= 50;
		public static final int 	UPDATE_SD_BOOT_START					= 66;
		public static final int 	UPDATE_SD_BOOT							= 67;
		public static final int 	UPDATE_SD_BOOT_END						= 68;
		public static final int 	SLED_UNKNOWN_DISCONNECTED 				= 51; //SD status is received when RFR901 is connected.
		public static final int 	SLED_ATTACH_OTHER_DEVICE_DISCONNECTED 	= 52; //SD tries to attach USB device, but other device is attached
		public static final int 	SLED_HOTSWAP_STATE_CHANGED				= 69; // External hotswap
	}

	/**
	 * Barcode codes take 80 to 85 and the SB codes after them take 86 to 90. Neither range
	 * overlaps any other command class in this file. BARCODE_READ exists in both classes with
	 * different values (80 and 88), so the class prefix must stay on every use.
	 */
	public static class BCCmdMsg {
		public static final int 	BARCODE_READ 							= 80;
		public static final int 	BARCODE_TRIGGER_PRESSED					= 81;
		public static final int 	BARCODE_TRIGGER_RELEASED 				= 82;
		public static final int 	BARCODE_PARAMETER 						= 83;
		public static final int 	BARCODE_ACCESS_TIMEOUT 					= 84;
        public static final int 	BARCODE_ERROR 							= 85;
	}

	/**
	 * The SB trigger and read codes mirror three BCCmdMsg names but with their own numbers. A
	 * switch over one class's values will not match events carrying the other's.
	 */
	public static class SBCmdMsg {
		public static final int 	BARCODE_TRIGGER_PRESSED_SLED			= 86;
		public static final int 	BARCODE_TRIGGER_RELEASED_SLED			= 87;
		public static final int 	BARCODE_READ 							= 88;
		public static final int 	BARCODE_RESET_CONFIG_START	 			= 89;
		public static final int 	BARCODE_RESET_CONFIG_END				= 90;
	}

	/**
	 * Bluetooth event codes form the unbroken range 52 to 65, fourteen values. That range overlaps
	 * RFCmdMsg (52 to 59) and SDCmdMsg (52), so the Msg category must be checked first.
	 */
	public static class BTCmdMsg {
		/** When Bluetooth device is found, the message of BTCmdMsg.SLED_BT_DEVICE_FOUND is returned. */
		public static final int 	SLED_BT_DEVICE_FOUND 						= 52;
		/** When Bluetooth bond status is changed, the message of BTCmdMsg.SLED_BT_BOND_STATE_CHAGNED is returned. */
		public static final int 	SLED_BT_BOND_STATE_CHAGNED 					= 53;
		/**
		 * Pairing, discovery, adapter-state and connection events each get their own code. The
		 * connection-related ones (58 to 65) are separate values, so handlers must list every code
		 * they care about.
		 */
		public static final int 	SLED_BT_PAIRING_REQUEST 					= 54;
		public static final int 	SLED_BT_DISCOVERY_STARTED 					= 55;
		public static final int 	SLED_BT_DISCOVERY_FINISHED 					= 56;
		public static final int 	SLED_BT_STATE_CHANGED		 				= 57;
		public static final int 	SLED_BT_CONNECTION_STATE_CHANGED 			= 58;
		/** When Bluetooth adapter connection status is changed, the message of BTCmdMsg.SLED_BT_ADAPTER_CONNECTION_STATE_CHANGED is returned. */
		public static final int 	SLED_BT_ADAPTER_CONNECTION_STATE_CHANGED 	= 59;
		public static final int 	SLED_BT_CONNECTION_ESTABLISHED 				= 60;
		/** When Bluetooth device is disconnected, the message of BTCmdMsg.SLED_BT_DISCONNECTED is returned. */
		public static final int 	SLED_BT_DISCONNECTED 						= 61;
		public static final int 	SLED_BT_CONNECTION_LOST 					= 62;
		public static final int 	SLED_BT_ACL_CONNECTED 						= 63;
		public static final int 	SLED_BT_ACL_DISCONNECT_REQUESTED 			= 64;
		/** When Bluetooth device is disconnected by a remote device, the message of BTCmdMsg.SLED_BT_ACL_DISCONNECTED is returned. */
		public static final int 	SLED_BT_ACL_DISCONNECTED 					= 65;
	}

	/**
	 * Shared negative result codes for RF calls, from -1 down to -37. -18 through -31 and -33
	 * through -35 are not defined here. Every RF class that extends this one inherits these names,
	 * so RFPower.LOW_BATTERY and RFResult.LOW_BATTERY both read -12.
	 */
	public static class RFCommonResult {
		public static final int 	ERROR_HOTSWAP_STATE							= -37; // -37;   
		public static final int 	NOT_SUPPORTED_API 							= -36; // -36;
		public static final int	ACCESS_TIMEOUT 								= -32; // -32;
		public static final int 	STOP_FAILED_TRY_AGAIN 						= -17; // -17
		public static final int 	COMMUNICATION_ERROR 						= -16; // -16
		/**
		 * OTHER_MODEL is an alias of COMMUNICATION_ERROR, both -16. A returned -16 cannot say
		 * which was meant, and the two names cannot both be case labels in one switch because Java
		 * rejects duplicate case values.
		 */
		public static final int 	OTHER_MODEL 								= COMMUNICATION_ERROR;
		public static final int 	BLUETOOTH_NOT_ENABLED 						= -15; // -15
		public static final int 	CHARGING_STATE_ERROR 						= -14; // -14
		public static final int 	FILE_IS_NOT_EXIST 							= -13; // -13
		public static final int 	LOW_BATTERY 								= -12; // -12
		public static final int 	NOT_INVENTORY_STATE 						= -11; // -11
		public static final int 	ALREADY_CONNECTED 							= -10; // -10
		public static final int 	ALREADY_DISCONNECTED 						= -9; //-9
        public static final int 	DUP_CMD_ERROR 								= -8; //-8;
		public static final int 	READER_OR_COM_INTERFACE_STATUS_ERROR 		= -7; // -7;
		public static final int 	MODE_ERROR 									= -6; // -6;
		public static final int 	SD_NOT_CONNECTED 							= -5; // -5
		public static final int 	OTHER_CMD_RUNNING_ERROR 					= -4; // -4
		public static final int 	ARGUMENT_ERROR 								= -3; // -3
		public static final int 	ALREADY_OPENED 								= -2; // -2
		public static final int 	OTHER_ERROR 								= -1; // -1
	}

	/**
	 * Adds SUCCESS = 0 and the positive codes 1 to 15 to the inherited negative ones. No positive
	 * value collides with a negative one, so a result above zero belongs to this list and a result
	 * below zero to RFCommonResult.
	 */
	public static class RFResult extends RFCommonResult {
		public static final int 	SUCCESS 									= 0; 
		public static final int 	HANDLE_MISMATCH_ERROR 						= 1; // 1
		public static final int 	UNDEFINED 									= 2; // 2
		public static final int 	MEMORY_OVERRUN 								= 3; // 3
		public static final int 	MEMORY_LOCKED 								= 4; // 4
		public static final int 	ZERO_KILL_PASSWORD 							= 5; // 5
		public static final int 	TAG_LOST 									= 6; // 6
		public static final int 	COMMAND_FORMAT_ERROR 						= 7; // 7
		public static final int 	READ_COUNT_INVALID 							= 8; // 8
		public static final int 	OUT_OF_RETRIES 								= 9; // 9
		public static final int 	OPERATION_FAILED 							= 10; // 10
		public static final int 	INSUFFICIENT_POWER 							= 11; // 11
		public static final int 	CRC_ERROR_ON_TAG_RESPONSE 					= 12; // 12
		public static final int 	NO_TAG_REPLY 								= 13; // 13
		public static final int 	INVALID_PASSWORD 							= 14; // 14
		public static final int 	NONSPECIFIC_ERROR 							= 15; // 15
	}
	
	/**
	 * Duty cycle is counted in tenths of a percent: 0 means 0% and 1000 means 100%. So 250 is 25%
	 * and 1 is 0.1%. Both bounds are non-negative, so they never collide with the inherited error
	 * codes.
	 */
	public static class RFDutyCycle extends RFCommonResult {
		public static final int 	MIN_DUTY 									= 0;	  // 0%
		public static final int 	MAX_DUTY 									= 1000; // 100%
	}
	
	/**
	 * Access-timeout bounds, with the default of 3000 lying between the minimum of 100 and the
	 * maximum of 10000.
	 */
	public static class RFAccessTimeout extends RFCommonResult {
		public static final int MIN_ACCESS_TIMEOUT							= 100;
		public static final int DEFAULT_ACCESS_TIMEOUT						= 3000;
		public static final int MAX_ACCESS_TIMEOUT							= 10000;
	}

	/**
	 * The default inventory timeout equals the maximum, 600000, so the default is already the
	 * largest allowed value. The minimum, 6000, is one hundredth of it.
	 */
	public static class RFINVTimeout extends RFCommonResult {
		/** Minimum inventory Time */
		public static final int MIN_INV_TIMEOUT							= 6000;
		/** Default inventory Time */
		public static final int DEFAULT_INV_TIMEOUT							= 600000;
		/** Maximum inventory Time */
		public static final int MAX_INV_TIMEOUT								= 600000;
	}

	/**
	 * Power limits, 5 at the low end and 30 at the high end. They are positive, so they are never
	 * confused with the negative codes this class inherits.
	 */
	public static class RFPower extends RFCommonResult {
		public static final int 	MIN_POWER 									= 5;
		public static final int 	MAX_POWER 									= 30;
	}
	
	/**
	 * RSSI filter modes: 0 turns the filter off, 1 selects the threshold-less variant and 2 the
	 * threshold-more variant. These are separate from RFRssi, which only switches RSSI reporting
	 * OFF (0) or ON (1).
	 */
	public static class RSSI extends RFCommonResult {
		public static final int		RSSI_FILTER_DISABLE							= 0;
		public static final int		RSSI_FILTER_THRESHOLD_LESS					= 1;
		public static final int		RSSI_FILTER_THRESHOLD_MORE					= 2;
	}
	

	/**
	 * Link modes are numbered 0 to 5. AUTO_SET is an alias of PR_ASK_3, so both read 4. A mode
	 * read back as 4 cannot show which name was used, and the two cannot share a switch.
	 */
	public static class RFMode extends RFCommonResult {
		public static final int 	DSB_ASK_1 									= 0;
		public static final int 	PR_ASK_1 									= 1;
		public static final int 	PR_ASK_2 									= 2;
		public static final int 	DSB_ASK_2 									= 3;
		public static final int 	PR_ASK_3 									= 4;
		public static final int 	AUTO_SET 									= PR_ASK_3; 
		public static final int 	PR_ASK_4									= 5;
	}
	
	/**
	 * Dynamic-mode states move through 0 (none), 1 (being started) and 2 (running). As elsewhere,
	 * the inherited negative codes stay below this range.
	 */
	public static class DYNMode extends RFCommonResult {
		/** RF Dynamic mode is disabled. */
		public static final int 	NO_DYNAMIC_MODE								= 0;
		/** RF Dynamic mode will be enabled. */
		public static final int 	INIT_DYNAMIC_MODE							= 1;
		/** RF Dynamic mode is enabled. */
		public static final int 	RUNNING_DYNAMIC_MODE						= 2;
	}
	
	/**
	 * Holds a single OEM type, 0. Unlike most option classes it has no superclass, so OEM_TYPE
	 * carries no error-code names.
	 */
	public static class OEM_TYPE {
		/** RF OEM LBT mode 0 is 1 channel and RF mode 4  */
		public static final int		LBT_AND_RFMODE4							= 0;
	}
	
	/**
	 * Singulation is bounded by 0 and 15, sixteen possible settings.
	 */
	public static class RFSingulation extends RFCommonResult {
		public static final int 	MIN_SINGULATION 							= 0;
		public static final int 	MAX_SINGULATION 							= 15;
	}

	/**
	 * Country codes as two-letter strings, each constant's value equal to its name. They are not
	 * in alphabetical order, so search by value rather than by position. The inherited error names
	 * stay int while these are String, so RFISORegion.ARGUMENT_ERROR is an int among string
	 * constants.
	 */
	public static class RFISORegion extends RFCommonResult {
		public static final String 	AE 											= "AE"; // UAE
		public static final String 	AM 											= "AM"; // Armenia
		public static final String 	AT 											= "AT"; // Austria
		public static final String 	AZ 											= "AZ"; // Azerbaijan
		public static final String 	BE 											= "BE"; // Belgium
		public static final String 	BG 											= "BG"; // Bulgaria
		public static final String 	BA 											= "BA"; // Bosnia Herzegovina
		public static final String 	BY 											= "BY"; // Belarus
		public static final String 	CH 											= "CH"; // Switzerland
		public static final String 	CY 											= "CY"; // Cyprus
		public static final String 	CZ 											= "CZ"; // Czech Republic
		public static final String 	DE 											= "DE"; // Germany
		public static final String 	DK 											= "DK"; // Denmark
		public static final String 	ES 											= "ES"; // Spain
		public static final String 	EE 											= "EE"; // Estonia
		public static final String 	FI 											= "FI"; // Finland
		public static final String 	FR 											= "FR"; // France
		public static final String 	GB 											= "GB"; // United Kingdom
		public static final String 	GR 											= "GR"; // Greece
		public static final String 	HR 											= "HR"; // Croatia
		public static final String 	HU 											= "HU"; // Hungary
		public static final String 	IE 											= "IE"; // Ireland
		public static final String 	IS 											= "IS"; // Iceland
		public static final String 	IT 											= "IT"; // Italy
		public static final String 	LT 											= "LT"; // Lithuania
		public static final String 	LU 											= "LU"; // Luxembourg
		public static final String 	LV 											= "LV"; // Latvia
		public static final String 	MK 											= "MK"; // Macedonia
		public static final String 	MT 											= "MT"; // Malta
		public static final String 	MD 											= "MD"; // Moldova
		public static final String 	NL 											= "NL"; // Netherlands
		public static final String 	NO 											= "NO"; // Norway
		public static final String 	NG 											= "NG"; // Nigeria
		public static final String 	OM 											= "OM"; // Oman
		public static final String		PL 										= "PL"; // Poland
		public static final String 	PT 											= "PT"; // Portugal
		public static final String 	RO 											= "RO"; // Romania
		public static final String 	RS 											= "RS"; // Serbia
		public static final String 	SA 											= "SA"; // Saudi Arabia
		public static final String 	SK 											= "SK"; // Slovakia
		public static final String 	SI 											= "SI"; // Slovenia
		public static final String 	SE 											= "SE"; // Sweden
		public static final String 	TN 											= "TN"; // Tunisia
		public static final String 	TR 											= "TR"; // Turkey
		public static final String 	UA 											= "UA"; // Ukraine
		/**
		 * From Andorra onward the list continues in groups rather than strict alphabetical order.
		 * Adding a code means adding a constant with the same two letters as its value.
		 */
		public static final String 	AD 											= "AD"; // Andorra
		public static final String 	AL 											= "AL"; // Albania
		public static final String 	BH 											= "BH"; // Bahrain
		public static final String 	GE 											= "GE"; // Georgia
		public static final String 	KW 											= "KW"; // Kuwait
		public static final String 	KZ 											= "KZ"; // Kazakhstan
		public static final String 	LB 											= "LB"; // Lebanon
		public static final String 	MC 											= "MC"; // Monaco
		public static final String 	ME 											= "ME"; // Montenegro
		public static final String 	PY 											= "PY"; // Paraguay
		public static final String 	QA 											= "QA"; // Qatar
		public static final String 	XK 											= "XK"; // Kosovo
		public static final String 	IN 											= "IN"; // India
		public static final String 	IR 											= "IR"; // Iran
		public static final String 	JO 											= "JO"; // Jordan
		public static final String 	PK 											= "PK"; // Pakistan
		public static final String 	RU 											= "RU"; // Russia
		public static final String 	KH 											= "KH"; // Cambodia
		public static final String 	MM 											= "MM"; // Myanmar
		public static final String 	AR 											= "AR"; // Argentina
		public static final String 	CA 											= "CA"; // Canada
		public static final String 	CO 											= "CO"; // Colombia
		public static final String 	CR 											= "CR"; // Costa Rica
		public static final String 	DO 											= "DO"; // Dominican
		public static final String 	MX 											= "MX"; // Mexico
		public static final String 	PA 											= "PA"; // Panama
		public static final String 	US 											= "US"; // United States
		public static final String 	HN 											= "HN"; // Honduras
		public static final String 	SV 											= "SV"; // El Salvador
		public static final String 	AU 											= "AU"; // Australia
		public static final String 	BD 											= "BD"; // Bangladesh
		public static final String 	BR 											= "BR"; // Brazil
		public static final String 	BN 											= "BN"; // Brunei
		public static final String 	ID 											= "ID"; // Indonesia
		public static final String 	HK 											= "HK"; // Hong Kong
		public static final String 	SG 											= "SG"; // Singapore
		public static final String 	TH 											= "TH"; // Thailand
		public static final String 	VN 											= "VN"; // Vietnam
		public static final String 	IL 											= "IL"; // Israel
		public static final String 	KR 											= "KR"; // Korea
		public static final String 	MY 											= "MY"; // Malaysia
		public static final String 	NZ 											= "NZ"; // New Zealand
		public static final String 	PE 											= "PE"; // Peru
		public static final String 	PH 											= "PH"; // Philippines
		public static final String 	ZA 											= "ZA"; // South Africa
		public static final String 	UY 											= "UY"; // Uruguay
		public static final String 	TW 											= "TW"; // Taiwan
		public static final String 	VE 											= "VE"; // Venezuela
		public static final String 	GT 											= "GT"; // Guatemala
		public static final String 	NI 											= "NI"; // Nicaragua
		public static final String 	MO 											= "MO"; // Macao
		public static final String 	CN 											= "CN"; // China
		public static final String 	JP 											= "JP"; // Japan
		public static final String 	DZ 											= "DZ"; // Algeria
		public static final String 	MA 											= "MA"; // Morocco
		public static final String 	EG 											= "EG"; // Egypt
		public static final String 	CL 											= "CL"; // Chile
	}

	/**
	 * Integer region identifiers, a separate numbering from the string codes in RFISORegion. Valid
	 * regions run from REGION_START to REGION_END. UNKNOWN and NOT_SETTED fall outside that range.
	 */
	public static class RFRegion extends RFCommonResult {
		/**
		 * UNKNOWN is -1, the same value as the inherited OTHER_ERROR. A -1 read from this class
		 * can therefore mean either one.
		 */
		public static final int 	UNKNOWN 									= -1;
		public static final int 	KOREA 										= 0;
		/**
		 * REGION_START aliases KOREA (0). A loop from REGION_START through REGION_END inclusive
		 * visits 40 identifiers, 0 to 39.
		 */
		public static final int 	REGION_START 								= 0;
		public static final int 	ETSI 										= 1;
		public static final int 	FCC 										= 2;
		public static final int 	AUSTRALIA 									= 3;
		public static final int 	BANGLADESH 									= 4;
		public static final int 	BRAZIL 										= 5;
		public static final int 	BRUNEI 										= 6;
		public static final int 	CHINA 										= 7;
		public static final int 	HONGKONG 									= 8;
		public static final int 	INDIA 										= 9;
		public static final int 	INDONESIA 									= 10;
		public static final int 	IRAN 										= 11;
		public static final int 	ISRAEL 										= 12;
		public static final int 	JAPAN_1 									= 13;
		public static final int 	JAPAN_2 									= 14;
		public static final int 	JORDAN 										= 15;
		public static final int 	MALAYSIA 									= 16;
		public static final int 	MOROCCO 									= 17;
		public static final int 	NEW_ZEALAND 								= 18;
		public static final int 	PAKISTAN 									= 19;
		public static final int 	PERU 										= 20;
		public static final int 	PHILIPPINES 								= 21;
		public static final int 	SINGAPORE 									= 22;
		public static final int 	SOUTH_AFRICA 								= 23;
		public static final int 	TAIWAN 										= 24;
		public static final int 	THAILAND 									= 25;
		public static final int 	URUGUAY 									= 26;
		public static final int 	VENEZUELA 									= 27;
		public static final int 	VIETNAM 									= 28;
		public static final int 	RUSSIA 										= 29;
		public static final int 	ALGERIA 									= 30;
		public static final int 	EGYPT 										= 31;
		public static final int 	CHILE 										= 32;
		public static final int 	GUATEMALA 									= 33;
		public static final int 	MACAO 										= 34;
		public static final int 	NICARAGUA 									= 35;
		public static final int 	CAMBODIA 									= 36;
		public static final int 	MYANMAR 									= 37;
		/**
		 * ETSI_UPPER is 38, separate from ETSI at 1, so each gets its own identifier.
		 */
		public static final int 	ETSI_UPPER 									= 38;
		public static final int 	PARAGUAY 									= 39;
		/**
		 * REGION_END aliases PARAGUAY (39). A region added after PARAGUAY needs REGION_END moved
		 * to the new value, or range checks against it will leave the new region out.
		 */
		public static final int 	REGION_END 									= 39;
		/**
		 * NOT_SETTED is 250, far above REGION_END. A range check from REGION_START to REGION_END
		 * rejects it, like UNKNOWN.
		 */
		public static final int 	NOT_SETTED 									= 250;
	}
	
	public static class RFRssi extends RFCommonResult {
		public static final int		OFF 										= 0;
		public static final int		ON 											= 1;
	}

	
	/**
	 * Four inventory sessions, S0 to S3, numbered 0 to 3 to match their suffixes.
	 */
	public static class RFSession extends RFCommonResult {
		public static final int 	SESSION_S0 									= 0;
		public static final int 	SESSION_S1 									= 1;
		public static final int 	SESSION_S2 									= 2;
		public static final int 	SESSION_S3 									= 3;		
	}
	
	/**
	 * Same OFF = 0 and ON = 1 pair as RFRssi, declared separately so each setting has its own
	 * class name.
	 */
	public static class RFToggle extends RFCommonResult {
		public static final int 	OFF 										= 0;
		public static final int 	ON 											= 1;
	}

	/**
	 * Dwell bounds, 50 at the low end and 400 at the high end, both positive and clear of the
	 * inherited error codes.
	 */
	public static class RFDwell extends RFCommonResult {
		public static final int 	MIN_DWELL 									= 50;
		public static final int 	MAX_DWELL 									= 400;
	}
	
	/**
	 * Session targets A and B map to 0 and 1.
	 */
	public static class RFInvSessionTarget extends RFCommonResult {
		public static final int 	TARGET_A 									= 0;
		public static final int 	TARGET_B 									= 1;
	}

	/**
	 * Selection flags start at 1. No name here has the value 0.
	 */
	public static class RFSelectionFlag extends RFCommonResult {
		public static final int 	ALL											= 1;
		public static final int 	DEASSERTED									= 2;
		public static final int 	ASSERTED									= 3;
	}

	/**
	 * Memory banks 0 to 3. The class has no superclass, so no error-code names can be reached
	 * through it.
	 */
	public static class RFMemType {
		public static final int 	RESERVED 									= 0;
		public static final int 	EPC 										= 1;
		public static final int 	TID 										= 2;
		public static final int 	USER 										= 3;
	}

	/**
	 * TAM types 1 and 2 match their suffixes. They differ from the RFCmdMsg codes
	 * AUTHENTICATE_TAM1 (51) and AUTHENTICATE_TAM2 (52).
	 */
	public static class RFTamType {
		public static final int 	TAM1 									= 1;
		public static final int 	TAM2 									= 2;
	}
	
	/**
	 * A selector, not a word count. PTR_4WORD is 1, not 4, so the value must never be used as an
	 * offset directly.
	 */
	public static class RFTamBlockPtr {
		public static final int 	PTR_0WORD									= 0;
		public static final int 	PTR_4WORD 									= 1;
	}
	
	/**
	 * Also a selector: BLOCK_8WORD is 1, not 8, so the value is not a block length.
	 */
	public static class RFTamBlockLen {
		public static final int 	BLOCK_4WORD									= 0;
		public static final int 	BLOCK_8WORD 								= 1;
	}

	/**
	 * LBT modes use 0, 1 and 3. 2 has no name here.
	 */
	public static class RFLBTMode {
		public static final int		OFF											= 0; // LBT Off
		public static final int		LBT_ON										= 1; // LBT On
		public static final int		LBT_SCAN_ON									= 3; // LBT Scan On
	}

	/**
	 * These SD option classes extend SDCommonResult, which is declared further down. Java allows a
	 * nested class to name a sibling declared later, so the order of declarations has no effect.
	 */
	public static class SDChargeState extends SDCommonResult {
		public static final int 	OFF 										= 0;
		public static final int 	ON 											= 1;
	}
	
	public static class SDModeKeyState extends SDCommonResult {
		public static final int 	DISABLE 									= 0;
		public static final int 	ENABLE 										= 1;
	}
	
	public static class SDTagBuzzerState extends SDCommonResult {
		public static final int 	DISABLE 									= 0;
		public static final int 	ENABLE 										= 1;
	}
	
	public static class SDLEDState extends SDCommonResult {
		public static final int 	DISABLE 									= 0;
		public static final int 	ENABLE 										= 1;
	}
	
	public static class SDTriggerKeyState extends SDCommonResult {
		public static final int 	DISABLE 									= 0;
		public static final int 	ENABLE 										= 1;
	}
	
	/**
	 * Sleep (0) and wake (1) states. These are a different numbering from the SDCmdMsg.SLED_WAKEUP
	 * event code, 47.
	 */
	public static class SDState extends SDCommonResult {
		public static final int 	SLEEP 										= 0;
		public static final int 	WAKEUP 										= 1;
	}

	/**
	 * SD result codes share most values with RFCommonResult but not all of them. -50 and -19
	 * appear only here, while -17, -11 and -2 from the RF list are missing. IN_TYPE_CONNECTED is
	 * the positive value 22, so testing only for a result below zero does not catch it.
	 */
	public static class SDCommonResult {
		public static final int 	SMARTBATT_CRITICAL_TEMPERATURE 				= -50;
		public static final int 	ERROR_HOTSWAP_STATE							= -37;
		public static final int 	NOT_SUPPORTED_API 							= -36;
		public static final int 	ACCESS_TIMEOUT 								= -32;
		/**
		 * -19 is a result code for Bluetooth name length. The limit declared in this file for that
		 * length is BT_NAME_MAX_LENGTH, 9.
		 */
		public static final int 	BT_NAME_LENGTH_ERROR 						= -19;
		public static final int 	COMMUNICATION_ERROR 						= -16;	// This return code is the same RFCommonResult.COMMUNICATION_ERROR
		public static final int 	BLUETOOTH_NOT_ENABLED 						= -15;
		public static final int 	CHARGING_STATE_ERROR 						= -14;
		public static final int 	FILE_IS_NOT_EXIST 							= -13;
		public static final int 	LOW_BATTERY 								= -12;
		public static final int 	ALREADY_CONNECTED 							= -10;
		public static final int 	ALREADY_DISCONNECTED 						= -9;
        public static final int 	DUP_CMD_ERROR 								= -8; //-8;
		public static final int 	READER_OR_COM_INTERFACE_STATUS_ERROR 		= -7; // -7;
		public static final int 	MODE_ERROR 									= -6; // -6;
		public static final int 	SD_NOT_CONNECTED 							= -5; // -5
		public static final int 	OTHER_CMD_RUNNING_ERROR 					= -4; // -4
		public static final int 	ARGUMENT_ERROR 								= -3; // -3
		public static final int 	OTHER_ERROR 								= -1;
		public static final int 	IN_TYPE_CONNECTED							= 22;
	}
	
	/**
	 * Adds SUCCESS = 0. It sits between the negative codes and the positive IN_TYPE_CONNECTED.
	 */
	public static class SDResult extends SDCommonResult {
		public static final int 	SUCCESS 									= 0;
	}
	
	/**
	 * Battery level as a percentage from 0 to 100. The low-battery thresholds LOW_BATTERY_PERCENT
	 * and BARCODE_LOW_BATTERY_PERCENT are read on this scale.
	 */
	public static class SDBatteryState extends SDCommonResult {
		public static final int 	MIN 										= 0;	  // 0%
		public static final int 	MAX 										= 100;  //100%
	}
	
	/**
	 * The trigger drives either RFID (0) or barcode (1).
	 */
	public static class SDTriggerMode extends SDCommonResult {
		public static final int 	RFID 										= 0;
		public static final int 	BARCODE 									= 1;
	}
	
	/**
	 * Here 0 names the hotswap, disconnected state and 1 the normal state. A failure tied to
	 * hotswap returns the inherited ERROR_HOTSWAP_STATE, -37, instead.
	 */
	public static class SDHotswapState  extends SDCommonResult {
		/** Hotswap state is device disconnect state */
		public static final int 	HOTSWAP_STATE 								= 0;
		/** Hotswap state is normal state */
		public static final int 	NORMAL_STATE 								= 1;
	}	
	
	/**
	 * Buzzer loudness 0 to 2. This is separate from SDBuzzerState, which only chooses mute or
	 * sound.
	 */
	public static class SDBuzzerLevel extends SDCommonResult {
		public static final int 	LOW 										= 0;
		public static final int 	MID 										= 1;
		public static final int 	HIGH 										= 2;
	}
	
	/**
	 * The values are indices, not durations. MIN_1 is 3 and MIN_10 is 6, so the named time must be
	 * looked up by index and never read as seconds or minutes.
	 */
	public static class SDSleepTimeout extends SDCommonResult {
		public static final int 	NO_SLEEP 									= 0;
		public static final int 	SEC_15 										= 1;
		public static final int 	SEC_30 										= 2; 
		public static final int 	MIN_1 										= 3;
		public static final int 	MIN_3 										= 4;
		public static final int 	MIN_5 										= 5; 
		public static final int 	MIN_10 										= 6;
	}
	
	/**
	 * Connection state, 0 for disconnected and 1 for connected.
	 */
	public static class SDConnectState extends SDCommonResult {
		public static final int 	DISCONNECTED 								= 0;
		public static final int 	CONNECTED 									= 1;
	}
	
	/**
	 * Mute (0) or sound (1). The loudness itself is set through SDBuzzerLevel.
	 */
	public static class SDBuzzerState extends SDCommonResult {
		public static final int 	MUTE 										= 0;
		public static final int 	NOISY 										= 1;
	}
	
	/**
	 * BCResult extends BCCommonResult, declared below it, and adds SUCCESS = 0 to the negative
	 * barcode codes.
	 */
	public static class BCResult extends BCCommonResult {
		public static final int 	SUCCESS 									= 0;
	}
	
	/**
	 * Four key assignments numbered 0 to 3. Each name lists the role of one key, then the role of
	 * the other.
	 */
	public static class BCKeyFormat extends BCCommonResult {
		public static final int 	PTT_SCAN 									= 0;
		public static final int 	SCAN_PTT 									= 1;
		public static final int 	PTT_PTT 									= 2;
		public static final int 	SCAN_SCAN 									= 3;
	}
	
	/**
	 * Key label strings for the left and right keys. They differ only in their final letter, L or
	 * R.
	 */
	public static class BCKeyLabel extends BCCommonResult {
		public static final String 	LEFT_KEY_LABEL 								= "KEYCODE_PTT_SCAN_L";
		public static final String 	RIGHT_KEY_LABEL 							= "KEYCODE_PTT_SCAN_R";
	}
	
	/**
	 * Barcode engine state, with ACTIVE at 0. This class has no superclass, so it carries no
	 * error-code names, unlike the neighbouring BC classes.
	 */
	public static class BCState {
		public static final int 	ACTIVE 										= 0;
		public static final int 	PAUSED 										= 1;
		public static final int 	NOT_ACTIVE 									= 2;
	}
	
	/**
	 * BCMultiScanState and BCMultiScanType declare the same two values, 0 and 1. Their names are
	 * not interchangeable, but their values are.
	 */
	public static class BCMultiScanState extends BCCommonResult {
		/** Multi scan mode is disabled. */
		public static final int 	DISABLE 									= 0;
		/** Multi scan mode is enabled. */
		public static final int 	ENABLE 										= 1;
	}
	
	public static class BCMultiScanType extends BCCommonResult {
		public static final int 	DISABLE 									= 0;
		public static final int 	ENABLE 										= 1;
	}

	/**
	 * Trigger modes numbered 0 to 3.
	 */
	public static class BCBarcodeTriggerMode extends BCCommonResult {
		public static final int 	LEVEL 										= 0;
		public static final int 	PULSE 										= 1;
		public static final int 	EDGE 										= 2;
		public static final int 	AUTOSTAND 									= 3;
	}

	/**
	 * Multi-scan count limits, 1 and 10. A count of 0 lies below MIN.
	 */
	public static class BCBarcodeMultiNumber extends BCCommonResult {
		/** The minimum number of multiple scan */
		public static final int 	MIN											= 1;
		/** The maximum number of multiple scan */
		public static final int 	MAX 										= 10;
	}

	/**
	 * Barcode result codes. -35, -34 and -33 are specific to the barcode state. This list lacks
	 * the RF codes -16 through -8, so a barcode call reports none of those names.
	 */
	public static class BCCommonResult {
		public static final int 	ERROR_HOTSWAP_STATE							= -37;
		public static final int 	NOT_SUPPORTED_API 							= -36;	// same with RFCommonResult.NOT_SUPPORTED_API
		public static final int 	BARCODE_NOT_ACTIVE 							= -35;
		/** It can not be performed when barcode is Pause state. */
		public static final int 	ALREADY_PAUSE 								= -34;
		/** It can not be performed when barcode is Resume state. */
		public static final int 	ALREADY_RESUME 								= -33;
		public static final int 	ACCESS_TIMEOUT 								= -32;
		public static final int 	LOW_BATTERY 								= -12;	// same with RFCommonResult.LOW_BATTERY
		public static final int 	READER_OR_COM_INTERFACE_STATUS_ERROR 		= -7;	// same with RFCommonResult.READER_OR_COM_INTERFACE_STATUS_ERROR
		public static final int 	MODE_ERROR 									= -6;	// same with RFCommonResult.MODE_ERROR
		public static final int 	SD_NOT_CONNECTED 							= -5;	// same with RFCommonResult.SD_NOT_CONNECTED
		public static final int 	OTHER_CMD_RUNNING_ERROR 					= -4;
		public static final int 	ARGUMENT_ERROR 								= -3;	// same with RFCommonResult.ARGUMENT_ERROR
		public static final int 	OTHER_ERROR 								= -1;	// same with RFCommonResult.OTHER_ERROR
	}

	/**
	 * These three protected classes can be reached only from this package or from subclasses of
	 * SDConsts, not from general application code.
	 */
	protected static class RFHopping {
		public static final int 	OFF 										= 0;
		public static final int 	ON 											= 1;
	}
	
	/**
	 * Channel indices 0 to 49, fifty channels in all.
	 */
	protected static class RFHoppingChannel {
		public static final int 	MINCHANNEL 									= 0;
		public static final int 	MAXCHANNEL 									= 49;
	}

	/**
	 * A plain OFF = 0 and ON = 1 switch, with the same restricted access as RFHopping.
	 */
	protected static class RFSimpleMode {
		public static final int 	OFF 										= 0;
		public static final int 	ON 											= 1;
	}
	
	/** The item type of barcode settings */
	public static class BCItemType {
		/**
		 * Barcode setting identifiers in the 500s, with gaps such as 503 and 546. They form a
		 * separate numbering from the SBParam parameter codes.
		 */
		public static final int	 	BARCODE_MODE_PREFIX							= 500;
		public static final int	 	BARCODE_MODE_SUFFIX							= 501;
		public static final int	 	BARCODE_MODE_SOUND							= 502;
		public static final int	 	BARCODE_MODE_AIMER							= 504;
		public static final int	 	BARCODE_MODE_ILLUMINATION					= 505;
		public static final int	 	BARCODE_MODE_DECODE_TIMEOUT					= 506;
		public static final int	 	BARCODE_MODE_SAME_SYMBOL_TIMEOUT			= 507;
		public static final int	 	BARCODE_MODE_PREAMBLE						= 543;
		public static final int	 	BARCODE_MODE_POSTAMBLE						= 544;
		public static final int	 	BARCODE_MODE_DATA_WEDGE						= 545;
		public static final int	 	BARCODE_MODE_DATA_WEDGE_TYPE				= 547;
		public static final int	 	BARCODE_MODE_IMAGE_FILE_FORMAT				= 552;
		public static final int	 	BARCODE_MODE_IMAGE_FILE_PATH				= 558;
		
		/**
		 * 576, 577 and 581 continue the same identifier space after the earlier gaps.
		 */
		public static final int	 	SYMBOLOGY_REPLACE_FNC1						= 576;
		public static final int	 	BARCODE_MODE_DATAWEDGE_KEYBOARD_TYPE		= 577;
		
		public static final int	 	BARCODE_MODE_SCAN_INTERVAL_TIME				= 581;
	}
	
	/**
	 * SBResult adds SUCCESS = 0 to SBCommonResult, which is declared below it.
	 */
	public static class SBResult extends SBCommonResult {
		public static final int 	SUCCESS	= 0;
	}	
	
	/**
	 * Matches BCCommonResult value for value, plus BLUETOOTH_NOT_ENABLED (-15), which
	 * BCCommonResult does not define.
	 */
	public static class SBCommonResult {
		public static final int 	ERROR_HOTSWAP_STATE							= -37;
		public static final int 	NOT_SUPPORTED_API 							= -36;
		public static final int 	BARCODE_NOT_ACTIVE 							= -35;
		public static final int 	ALREADY_PAUSE 								= -34;
		public static final int 	ALREADY_RESUME 								= -33;
		public static final int 	ACCESS_TIMEOUT 								= -32;
		public static final int 	BLUETOOTH_NOT_ENABLED 						= -15;
		public static final int 	LOW_BATTERY 								= -12;
		public static final int 	READER_OR_COM_INTERFACE_STATUS_ERROR 		= -7; // same with RFCommonResult.READER_OR_COM_INTERFACE_STATUS_ERROR
		public static final int 	MODE_ERROR 									= -6; // same with RFCommonResult.MODE_ERROR
		public static final int 	SD_NOT_CONNECTED 							= -5; // same with RFCommonResult.SD_NOT_CONNECTED
		public static final int 	OTHER_CMD_RUNNING_ERROR 					= -4; 
		public static final int 	ARGUMENT_ERROR 								= -3; // same with RFCommonResult.ARGUMENT_ERROR
		public static final int 	OTHER_ERROR 								= -1; // same with RFCommonResult.OTHER_ERROR
	}	
	
	/**
	 * Parameter identifiers written in hexadecimal. They are not the same numbering as
	 * SymbologyType: EAN13 is 0x0003 here but SYMBOLOGY_EAN13 is 5 there, so neither set may be
	 * used in place of the other.
	 */
	public static class SBParam {
		public static final int 	UPC_A									= 0x0001;
		public static final int 	UPC_E									= 0x0002;
		public static final int 	UPC_E1									= 0x000C;
		public static final int 	EAN8									= 0x0004;
		public static final int 	EAN13									= 0x0003;
		public static final int 	BOOKLAND_EAN							= 0x0053;
		public static final int 	BOOKLAND_ISBN_FORMAT					= 0xF140;
		public static final int 	DECODE_UPC_EAN_SUPPLEMENTAL 			= 0x0010;
		public static final int 	UPC_EAN_SUPPLEMENTAL_REDUNDANCY			= 0x0050;
		public static final int 	DECODE_UPC_EAN_SUPPLEMENTAL_AIM_ID		= 0xF1A0;
		public static final int 	TRANSMIT_UPC_A_CHK_DIGIT				= 0x0028;
		public static final int 	TRANSMIT_UPC_E_CHK_DIGIT				= 0x0029;
		public static final int 	TRANSMIT_UPC_E1_CHK_DIGIT				= 0x002A;
		public static final int 	UPC_A_PREAMBLE							= 0x0022;
		public static final int 	UPC_E_PREAMBLE							= 0x0023;
		public static final int 	UPC_E1_PREAMBLE							= 0x0024;
		public static final int 	CONVERT_UPC_E_TO_A						= 0x0025;
		public static final int 	CONVERT_UPC_E1_TO_A						= 0x0026;
		public static final int 	EAN8_EXTEND								= 0x0027;
		public static final int 	COUPON_REPORT							= 0xF1DA;
		public static final int 	ISSN_EAN								= 0xF169;
		public static final int 	CODE128									= 0x0008;
		public static final int 	CODE128_LEN_MIN							= 0x00D1;
		public static final int 	CODE128_LEN_MAX							= 0x00D2;
		public static final int 	GS1_128									= 0x000E;
		public static final int 	ISBT128  								= 0x0054;
		public static final int 	ISBT128_CONCATENATION  					= 0xF141;
		public static final int 	ISBT128_CHECK_TABLE  					= 0xF142;
		public static final int 	ISBT128_CONCATENATION_REDUNDANCY  		= 0x00DF;
		/**
		 * CODE39 is 0x0000, so zero is a real parameter identifier in this class and cannot stand
		 * for "no parameter".
		 */
		public static final int 	CODE39									= 0x0000;
		public static final int 	TRIOPTIC_CODE39							= 0x000D;
		public static final int 	CONVERT_CODE39_32  						= 0x0056;
		public static final int 	CODE32_PREFIX  							= 0x00E7;
		public static final int 	CODE39_LEN_MIN							= 0x0012;
		public static final int 	CODE39_LEN_MAX							= 0x0013;
		public static final int 	CODE39_CHK_DIGIT_VERIFICATION  			= 0x0030;
		public static final int 	TRANSMIT_CODE39_CHK_DIGIT				= 0x002B;
		public static final int 	CODE39_FULL_ASCII						= 0x0011;
		public static final int 	CODE93									= 0x0009;
		public static final int 	CODE93_LEN_MIN							= 0x001A;
		public static final int 	CODE93_LEN_MAX							= 0x001B;
		public static final int 	CODE11									= 0x000A;
		public static final int 	CODE11_LEN_MIN							= 0x001C;
		public static final int 	CODE11_LEN_MAX							= 0x001D;
		public static final int 	CODE11_CHK_DIGIT_VERIFICATION			= 0x0034;
		public static final int 	TRANSMIT_CODE11_CHK_DIGIT				= 0x002F;
		public static final int 	INTERLEAVED2OF5							= 0x0006;
		public static final int 	INTERLEAVED2OF5_LEN_MIN					= 0x0016;
		public static final int 	INTERLEAVED2OF5_LEN_MAX					= 0x0017;
		public static final int 	INTERLEAVED2OF5_CHK_DIGIT  				= 0x0031;
		public static final int 	TRANSMIT_INTERLEAVED2OF5_CHK_DIGIT  	= 0x002C;
		public static final int 	CONVERT_INTERLEAVED_EAN13 				= 0x0052;
		public static final int 	DISCRETE2OF5							= 0x0005;
		public static final int 	DISCRETE2OF5_LEN_MIN					= 0x0014;
		public static final int 	DISCRETE2OF5_LEN_MAX					= 0x0015;
		public static final int 	CODABAR									= 0x0007;
		public static final int 	CODABAR_LEN_MIN							= 0x0018;
		public static final int 	CODABAR_LEN_MAX							= 0x0019;
		public static final int 	CODABAR_CLSI_EDIT						= 0x0036;
		public static final int 	CODABAR_NOTIS_EDIT						= 0x0037;
		public static final int 	MSI										= 0x000B;
		public static final int 	MSI_LEN_MIN								= 0x001E;
		public static final int 	MSI_LEN_MAX								= 0x001F;
		public static final int 	MSI_CHK_DIGIT							= 0x0032;
		public static final int 	TRANSMIT_MSI_CHK_DIGIT					= 0x002E;
		public static final int 	MSI_CHK_DIGIT_ALGORITHM					= 0x0033;
		public static final int 	CHINESE_POST							= 0xF098;
		public static final int 	MATRIX2OF5								= 0xF16A;
		public static final int 	MATRIX2OF5_LEN_MIN						= 0xF16B;
		public static final int 	MATRIX2OF5_LEN_MAX						= 0xF16C;
		public static final int 	MATRIX2OF5_CHK_DIGIT					= 0xF16E;
		public static final int 	TRANSMIT_MATRIX2OF5_CHK_DIGIT			= 0xF16F;
		public static final int 	KOREA_POST								= 0xF145;
		public static final int 	INVERSE_1D								= 0xF14A;
		public static final int 	US_POSTNET								= 0x0059;
		public static final int 	US_PLANET								= 0x005A;
		public static final int 	TRANSMIT_US_POSTNET_CHK_DIGIT			= 0x005F;
		public static final int 	UK_POST									= 0x005B;
		public static final int 	TRANSMIT_UK_POST_CHK_DIGIT				= 0x0060;
		public static final int 	JAPANESE_POST							= 0xF022;
		public static final int 	AUSTRAILA_POST							= 0xF023;
		public static final int 	AUSTRAILA_POST_FORMAT					= 0xF1CE;
		public static final int 	NETHELANS_POST							= 0xF046;
		public static final int 	USPS_4									= 0xF150;
		public static final int 	UPI_FICS_POST							= 0xF163;
		public static final int 	GS1_DATABAR								= 0xF052;
		public static final int 	GS1_LIMIT								= 0xF053;
		public static final int 	GS1_LIMIT_SECURITY						= 0xF1D8;
		public static final int 	GS1_EXPAND								= 0xF054;
		public static final int 	CONVERT_GS1_UPCEAN						= 0xF08D;
		public static final int 	COMPOSIT_CC_C							= 0xF055;
		public static final int 	COMPOSIT_CC_AB							= 0xF056;
		public static final int 	COMPOSIT_TCL39							= 0xF073;
		public static final int 	UPC_COMPOSIT_MODE						= 0xF058;
		public static final int 	GS1128_EMULATION_MODE					= 0xF0AB;
		public static final int 	PDF417									= 0x000F;
		public static final int 	MICRO_PDF								= 0x00E3;
		public static final int 	DATA_MATRIX								= 0xF024;
		public static final int 	DATA_MATRIX_INVERSE						= 0xF14C;
		public static final int 	DATA_MATRIX_DECODE_MIRROR				= 0xF119;
		public static final int 	MAXICODE								= 0xF026;
		public static final int 	QR_CODE									= 0xF025;
		public static final int 	MICRO_QR								= 0xF13D;
		public static final int 	AZTECCODE								= 0xF13E;
		public static final int 	AZTECCODE_INVERSE						= 0xF14D;
		/**
		 * HANXIN and HANXIN_INVERSE exceed the 16-bit range that the other entries fit in, so any
		 * field holding these identifiers must be wide enough for a full int.
		 */
		public static final int 	HANXIN									= 0xF8048F;
		public static final int 	HANXIN_INVERSE							= 0xF80490;
		public static final int 	REDUNDANCY_LEVEL  						= 0x004E;
		public static final int 	SECURITY_LEVEL  						= 0x004D;
		public static final int 	INTERCHARATER_GAP_SIZE 					= 0xF07D;
		public static final int 	DECODE_TIMEOUT							= 0x0088;
		public static final int 	TIMEOUT_SAME_SYMBOL						= 0x0089;
		public static final int 	AIMER_MODE								= 0xF032;
		public static final int 	ILLUMINATION_MODE						= 0xF02A;
		public static final int 	PICKLIST_MODE							= 0xF092;
	}

	/**
	 * Symbology identifiers with -1 for unknown and many gaps, for example 7, 15 and 18. The
	 * numbers are not ordered by family.
	 */
	public static class SymbologyType {
		public static final int SYMBOLOGY_UNKNOWN							= -1;
		public static final int SYMBOLOGY_UPC_A								= 1;
		public static final int SYMBOLOGY_UPC_E								= 2;
		public static final int SYMBOLOGY_UPC_E1							= 3;
		public static final int SYMBOLOGY_EAN8								= 4; 
		public static final int SYMBOLOGY_EAN13								= 5;
		public static final int SYMBOLOGY_BOOKLAND							= 6;
		public static final int SYMBOLOGY_CODE39							= 8;
		public static final int SYMBOLOGY_CODE93							= 9;
		public static final int SYMBOLOGY_CODE128							= 10;
		public static final int SYMBOLOGY_INTERLEAVED2OF5					= 11;
		public static final int SYMBOLOGY_CODABAR							= 12;
		public static final int SYMBOLOGY_CODE11							= 13;
		public static final int SYMBOLOGY_MSI								= 14;
		public static final int SYMBOLOGY_PDF417							= 16;
		public static final int SYMBOLOGY_ISBT128							= 17;
		public static final int SYMBOLOGY_MATRIX2OF5						= 19;
		public static final int SYMBOLOGY_DATAMATRIX						= 20;
		public static final int SYMBOLOGY_MAXICODE							= 21;
		public static final int SYMBOLOGY_AZTECCODE							= 22;
		public static final int SYMBOLOGY_MICROPDF							= 23;
		public static final int SYMBOLOGY_QRCODE							= 24;
		public static final int SYMBOLOGY_TRIOPTIC_CODE						= 25;
		public static final int SYMBOLOGY_DISCRETE2OF5 						= 26;
		public static final int SYMBOLOGY_USPS4CB							= 27;
		public static final int SYMBOLOGY_AUSTRALIA_POST					= 28;
		public static final int SYMBOLOGY_UK_POST							= 29;
		public static final int SYMBOLOGY_CHINESE_POST						= 30;
		public static final int SYMBOLOGY_JAPANESE_POST						= 31;
		public static final int SYMBOLOGY_NETHERLANDS_POST					= 32;
		public static final int SYMBOLOGY_KOREAN_POST						= 33;
		public static final int SYMBOLOGY_US_POSTNET						= 34;
		public static final int SYMBOLOGY_US_PLANET							= 35;
		public static final int SYMBOLOGY_EAN_TRANSMIT_ISSN					= 43;
		public static final int SYMBOLOGY_CODE39_FULL_ASCII					= 51;
		public static final int SYMBOLOGY_GS1_LIMITED						= 74;
		public static final int SYMBOLOGY_ISBT128_CONCATENATION				= 76;
		public static final int SYMBOLOGY_COMPOSITE_TLC_39					= 85;
		public static final int SYMBOLOGY_COUPON_REPORT						= 95;
		public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED				= 101;
		public static final int SYMBOLOGY_UPU_FICS_POSTAL					= 104;
		public static final int SYMBOLOGY_MICROQR							= 113;
		public static final int SYMBOLOGY_CODE49							= 114;
		public static final int SYMBOLOGY_OCR								= 115;
		public static final int SYMBOLOGY_CANADIAN_POST						= 116;
		public static final int SYMBOLOGY_CODE32							= 119;
		public static final int SYMBOLOGY_CODE16K							= 123;
		public static final int SYMBOLOGY_HANXIN							= 134;
		public static final int SYMBOLOGY_IATA								= 136;
		public static final int SYMBOLOGY_EAN128							= 137;
		public static final int SYMBOLOGY_UPC_D								= 138;
		public static final int SYMBOLOGY_GS1_DATABAR						= 139;
		public static final int SYMBOLOGY_SCANLET							= 140;
		public static final int SYMBOLOGY_CUECODE							= 141;
		public static final int SYMBOLOGY_SIGNATURE_CAPTURE					= 142;
		public static final int SYMBOLOGY_FRENCH_LOT						= 149;
		public static final int SYMBOLOGY_PARAMETER_FNC3					= 151;
		public static final int SYMBOLOGY_MULTI_PKT_FORM					= 179;
		public static final int SYMBOLOGY_GS1_DATAMATIRIX					= 182;
		public static final int SYMBOLOGY_GS1_QR							= 183;
		public static final int SYMBOLOGY_RFID_RAW							= 184;
		public static final int SYMBOLOGY_RFID_URI							= 185;
	}

	/**
	 * Bluetooth result codes. BT_NOT_ENABLE_STATE (-40) and BLUETOOTH_NOT_ENABLED (-15) are
	 * distinct values despite similar names. ALREADY_CONNECTING (-18) appears in no other result
	 * class in this file.
	 */
	public static class BTCommonResult {
		public static final int 	BT_NOT_ENABLE_STATE							= -40;
		public static final int 	ACCESS_TIMEOUT 								= -32;
		/** Bluetooth connecting */
		public static final int 	ALREADY_CONNECTING 							= -18;
		public static final int 	COMMUNICATION_ERROR 						= -16;
		public static final int 	BLUETOOTH_NOT_ENABLED 						= -15;
		public static final int 	CHARGING_STATE_ERROR 						= -14;
		public static final int 	FILE_IS_NOT_EXIST 							= -13;
		public static final int 	LOW_BATTERY 								= -12;
		/** Already connected */
		public static final int 	ALREADY_CONNECTED 							= -10;
		/** Already disconnected */
		public static final int 	ALREADY_DISCONNECTED 						= -9;
        public static final int 	DUP_CMD_ERROR 								= -8;
		public static final int 	READER_OR_COM_INTERFACE_STATUS_ERROR 		= -7;
		public static final int 	MODE_ERROR 									= -6;
		public static final int 	SD_NOT_CONNECTED 							= -5;
		public static final int 	OTHER_CMD_RUNNING_ERROR 					= -4;
		public static final int 	ARGUMENT_ERROR 								= -3;
		public static final int 	OTHER_ERROR 								= -1;
	}

	/**
	 * Adds SUCCESS = 0, the only non-negative value reachable through BTResult.
	 */
	public static class BTResult extends BTCommonResult {
		public static final int 	SUCCESS 									= 0;
	}

	/**
	 * Declares no constants, so a reference such as BTDeviceType.X fails to compile for any X.
	 */
	public static class BTDeviceType {
	}
	
	/**
	 * Values 10 to 13 equal the Android BluetoothAdapter STATE_OFF, STATE_TURNING_ON, STATE_ON and
	 * STATE_TURNING_OFF constants.
	 */
	public static class BTState {
		public static final int 	STATE_OFF 									= 10;
		public static final int 	STATE_TURNING_ON 							= 11;
		public static final int 	STATE_ON 									= 12;
		public static final int 	STATE_TURNING_OFF 							= 13;
	}
	
	/**
	 * Values 10 to 12 equal the Android BluetoothDevice BOND_NONE, BOND_BONDING and BOND_BONDED
	 * constants.
	 */
	public static class BTBondState {
		public static final int 	BOND_NONE 									= 10;
		public static final int 	BOND_BONDING 								= 11;
		public static final int 	BOND_BONDED 								= 12;
	}

	/**
	 * Connection states 0 to 2. They stay non-negative and so are never mistaken for the inherited
	 * BTCommonResult error codes.
	 */
	public static class BTConnectState extends BTCommonResult {
		public static final int 	NONE 										= 0;
		public static final int 	CONNECTING 									= 1;
		public static final int 	CONNECTED 									= 2;
	}
}
