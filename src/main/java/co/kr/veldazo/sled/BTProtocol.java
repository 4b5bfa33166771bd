package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresPermission;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

class BTProtocol extends BaseProtocol {

	private static final String TAG = BTProtocol.class.getSimpleName();

	@RequiresPermission("android.permission.BLUETOOTH")
    protected boolean isBluetoothEnabled() {
		if (bluetoothAdapter == null)
			return false;
		return bluetoothAdapter.isEnabled();
	}

	@RequiresPermission("android.permission.BLUETOOTH_ADMIN")
    protected boolean enableBT() {
		Logger.log(3, false, TAG, "enableBT");
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.enable();
	}

	@RequiresPermission("android.permission.BLUETOOTH_ADMIN")
    protected boolean disableBT() {
		Logger.log(3, false, TAG, "disableBT");
		if (bluetoothAdapter == null)
			return false;

		return bluetoothAdapter.disable();
	}

    @RequiresPermission("android.permission.BLUETOOTH")
    protected Set<BluetoothDevice> getPairedDevices() {
		Logger.log(3, false, TAG, "getPairedDevices");
		if (bluetoothAdapter == null)
			return null;
		return bluetoothAdapter.getBondedDevices();
	}

	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
    protected void startScan() {
		Logger.log(3, false, TAG, "startScan");
		if (bluetoothAdapter == null) {
			return;
		}
		// A discovery that is already running is cancelled first, so every call starts a fresh
		// discovery.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
    protected void stopScan() {
		Logger.log(3, false, TAG, "stopScan");
		if (bluetoothAdapter == null)
			return;

		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();
	}

	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
	protected void connectWithTag(String address, String tag) {
		Logger.log(3, false, TAG, "connectBT");

		// The address is saved even when there is no adapter and nothing is connected.
		deviceLink.saveAddress(null, address);
		
		if (bluetoothAdapter == null)
			return;
		
		stopScan();
		
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		
		Logger.log(3, false, TAG, "BT device name = " + device.getName());
		Logger.log(4, false, TAG, "BT device type = " + device.getType());
		Logger.log(3, false, TAG, "BT type from tag = " + tag);
		
		if ((device.getType() == BluetoothDevice.DEVICE_TYPE_LE) || tag.equals("03")) {
			Logger.log(2, false, TAG, "connect BLE");
			bluetoothInterface.connectBle(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_LE);
		} else if ((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) ||
				(device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) ||
				tag.equals("01") || tag.equals("02")) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connectClassic(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		} else {
			Logger.log(1, false, TAG, "device unknown");
			deviceAddress = address;
			connectBTInternal(deviceAddress);
		}
	}
	
	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
	protected void connect(String address) {
		Logger.log(3, false, TAG, "connectBT");

		deviceLink.saveAddress(null, address);
		
		if (bluetoothAdapter == null)
			return;
		stopScan();
		
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		
		Logger.log(3, false, TAG, "BT device name = " + device.getName());
		Logger.log(0, false, TAG, "BT device type = " + device.getType());
		
		if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
			Logger.log(2, false, TAG, "connect BLE");
			bluetoothInterface.connectBle(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_LE);
		} else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connectClassic(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		} else {
			Logger.log(1, false, TAG, "device unknown");

			connectBTInternal(address);
		}

	}

	// Scans for the LE device briefly, then starts bonding with it
	private void connectBTInternal(String address) {

		Logger.log(3, false, TAG, "connectBTInternal");
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		
		Logger.log(3, false, TAG, "BT device name = " + device.getName());
		Logger.log(0, false, TAG, "BT device type = " + device.getType());

		List<ScanFilter> filters = new ArrayList<>();
		ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(address).build();
		filters.add(scanFilter);

		ScanSettings.Builder builder = new ScanSettings.Builder();
		builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
		ScanSettings settings = builder.build();

		if (leScanner == null) {
			leScanner = bluetoothAdapter.getBluetoothLeScanner();
		}

		Logger.log(4, false, TAG, "+BLE startScan" );
		leScanner.startScan(filters, settings, leScanCallback);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				leScanner.stopScan(leScanCallback);
				Logger.log(4, false, TAG, "BLE stopScan+" );

				boolean result = device.createBond();
				Logger.log(3, false, TAG, "createBond result = " + result);
			}
		}, 2000);
	}
	
	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
	protected void disconnectBT() {
		Logger.log(3, false, TAG, "disconnectBT");
		
		if (bluetoothAdapter == null) {
			return;
		}
		stopScan();
		
		// mode2 starts at 2, which is DEVICE_TYPE_LE, so a disconnect before any connect takes the
		// BLE path. setBtType only ever stores LE or CLASSIC.
		if (getMode2() == BluetoothDevice.DEVICE_TYPE_LE) {
			Logger.log(2, false, TAG, "disconnect BLE");
			bluetoothInterface.disconnectBle();
		} else {
			Logger.log(2, false, TAG, "disconnect Classic");
			bluetoothInterface.disconnectClassic();
		}
	}
	
	protected int getConnectState() {
		Logger.log(3, false, TAG, "getConnectState");
		return bluetoothInterface.getState();
	}
	
	protected String getConnectedDeviceName() {
		Logger.log(3, false, TAG, "getConnectedDeviceName");
		return lastSettingValue;
	}
	
	protected String getConnectedDeviceAddr() {
		Logger.log(3, false, TAG, "getConnectedDeviceAddr");
		return lastResult;
	}
	
	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
	protected void unpairAllDevices() {
		Set<BluetoothDevice> pairedDevices = getPairedDevices();
		if (pairedDevices != null && pairedDevices.size() > 0) {
			for (BluetoothDevice d : pairedDevices) {
				unpairDevice(d.getAddress());
			}
		}
	}
	
	@RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})
	protected boolean unpairDevice(String address) {
		Logger.log(3, false, TAG, "unpairDevice");
		stopScan();

		if (bluetoothAdapter == null)
			return false;

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		boolean result  = false;

		int bondState = device.getBondState();

		if (bondState == BluetoothDevice.BOND_BONDING) {
			//Cancel bonding 

			Method m = null;
			try {
				m = device.getClass().getMethod("cancelBondProcess");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			}

			if (m == null)
				return false;

			try {
				result = (Boolean) m.invoke(device);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			if (result == false)
				return false;
		}

		boolean removed = false;
		if (bondState != BluetoothDevice.BOND_NONE) {

			if (device != null) {
				// Remove pair connection information.
				Method m = null;
				try {
					m = device.getClass().getMethod("removeBond");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				try {
					removed = (Boolean) m.invoke(device);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return removed;
	}

	/**
	 * deviceLink and extraSettings are reset before their values are sent. The five 20 ms pauses
	 * between commands block the caller for about 100 ms.
	 */
	protected boolean setSettingsDefault() {
		Logger.log(3, false, TAG, "setSettingsDefault");
		if (!isAvailable())
			return false;
		if (deviceLink == null)
			return false;

		deviceLink.reset();
		extraSettings.reset();
		sendSetting(33, Integer.toString(deviceLink.getCmd33Param1()), Integer.toString(deviceLink.getCmd33Param2()), Integer.toString(deviceLink.getCmd33Param3()), "0");
		SledUtil.sleep(20L);
		sendSetting(19, Integer.toString(deviceLink.getCmd19Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendSetting(31, Integer.toString(deviceLink.getCmd31Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendSetting(40, Integer.toString(deviceLink.getCmd40Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendStringSetting(25, getStringSetting(25));
		SledUtil.sleep(20L);
		sendSetting(27, "1", null, "0", "0");
		return true;
	}

	private void loadSettings() {
		Logger.log(3, false, TAG, "loadSettings");
		sendSetting(33, Integer.toString(deviceLink.getCmd33Param1()), Integer.toString(deviceLink.getCmd33Param2()), Integer.toString(deviceLink.getCmd33Param3()), "0");
		SledUtil.sleep(20L);
		sendSetting(19, Integer.toString(deviceLink.getCmd19Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendSetting(31, Integer.toString(deviceLink.getCmd31Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendSetting(40, Integer.toString(deviceLink.getCmd40Value()), null, null, "0");
		SledUtil.sleep(20L);
		sendStringSetting(25, getStringSetting(25));
		SledUtil.sleep(20L);
		// Selection criteria are reapplied only when at least one criterion exists.
		if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
			applySelectionCriterias();
		}
	}

	/**
	 * Chooses the response layout: 1 puts the length at [3..4], 2 puts it at [4..5]. Any other
	 * value makes the extract methods return null or "".
	 */
	int mode = 1;
	
	int getMode() {
		return mode;
	}
	
	void setMode(int mode) {
		this.mode = mode;
	}
	
	int mode2 = 2; //BT type
	
	int getMode2() {
		return mode2;
	}
	
	void setBtType(int type) {
		Logger.log(3, false, TAG, "setBtType => " + type);
		mode2 = type;
	}
	
	/** message handlers */
	protected static class BTHandler extends Handler {
		private final WeakReference<BTProtocol> protocolRef;
		
		public BTHandler(BTProtocol protocol) {
			protocolRef = new WeakReference<>(protocol);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BTProtocol offLineProtocol = protocolRef.get();
			if (offLineProtocol != null) {
				offLineProtocol.dispatchMessage(msg);
			}
		}
	}
	
	protected static class BTInterfaceHandler extends Handler {
		private final WeakReference<BTProtocol> protocolRef;
		
		public BTInterfaceHandler(BTProtocol protocol) {
			protocolRef = new WeakReference<>(protocol);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BTProtocol offLineProtocol = protocolRef.get();
			if (offLineProtocol != null) {
				offLineProtocol.handleInterfaceMessage(msg);
			}
		}
	}

	protected static final Object LOCK = new Object();

	protected int bcState = 0;
	
	private String frequency = null;
	
	int counter = 0;

	int batteryWarn;
	int batteryShutdown;
	int batteryShutdownTemp;
	String firmwareVersion;
	private ArrayList<String> channelList;
	private String lastResult;

	/** packet objects */
	private BluetoothInterface bluetoothInterface;

	private CopyOnWriteArrayList<byte[]> pendingPackets;
	
	private String pendingData;

	/** command path objects */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler handler2 = new BTHandler(this);

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;

	String deviceAddress = "00:00:00:00:00:00";

	private boolean hotswapState;
	private String lastSettingValue;

	private ScanConfig bleController;
	private DeviceLink linkInfo;
	
	private ScanCallback leScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			handleScanResult(result);
		}
		
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				handleScanResult(result);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
		}

		private void handleScanResult(ScanResult result) {
			if (deviceAddress.equals(result.getDevice().getAddress())) {
				Logger.log(4, false, TAG, "!! BLE DEVICE FOUND !!" );
			}

		}
	};

	private Timer scanTimer;
	private TimerTask scanTask;

	private void ackDummy() {
		Logger.log(3, false, TAG, "ackDummy" );

		sendAckPacket();
	}

	/**
	 * Any running timer is stopped first, so only one timer ever sends acks. The ack goes out
	 * every 1000 ms, starting 1000 ms from now, on the Timer's own thread.
	 */
	protected void startAckDummyTimer() {
		Logger.log(3, true, TAG, "startAckDummyTimer" );

		stopAckDummyTimer();

		scanTask = new TimerTask() { public void run() {ackDummy();} };
		scanTimer = new Timer();
		scanTimer.schedule(scanTask, 1000, 1000);
	}

	protected void stopAckDummyTimer() {
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	private BarcodeResponseThread barcodeResponseThread;
	private SdResponseThread sdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
	private AccessCmdResponseThread accessCmdResponseThread;

	/** user response objects */
	protected void setPacketBuilder(Message2 builder) {
		// A new builder is accepted only while getLastError() is non-zero. Otherwise the call does
		// nothing.
		if (getLastError() != 0)
			packetBuilder = builder;
	}

	protected Message2 getPacketBuilder() {
		return packetBuilder;
	}

	/** response handlers */
	private static int readPacketLength(byte[] data, int hiIndex) {
		if (data.length <= hiIndex + 1)
			return -1;
		int len = (data[hiIndex + 1] & 0xFF) + ((data[hiIndex] & 0xFF) * 256);
		return len <= data.length ? len : -1;
	}

	/**
	 * Returns one byte of value as an unsigned decimal string, for example 0xFF gives "255". The
	 * declared length must equal data.length exactly, otherwise the result is null. In mode 1 the
	 * length is at [3..4] and the value at [6]; in mode 2 they are at [4..5] and [7].
	 */
	private String extractResult(byte[] data) {
		Logger.log(3, false, TAG, "getResult" );

		String result = "";
		if (data == null || data.length == 0)
			return null;

		try {
			switch (getMode()) {
				case 1:
					if (data.length > 6 && ((data[4] & 0xFF) + ((data[3] & 0xFF) * 256)) == data.length) {
						result = Long.toString(Long.parseLong(String.format("%02X", data[6]), 16));
					} else
						return null;
						break;
				case 2:
					if (data.length > 7 && ((data[5] & 0xFF) + ((data[4] & 0xFF) * 256)) == data.length) {
						result = Long.toString(Long.parseLong(String.format("%02X", data[7]), 16));
					} else
						return null;
						break;
				default:
					return null;
			}
		} catch (NegativeArraySizeException | NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * In mode 1, the payload runs from index 7 and stops before the two trailing checksum bytes,
	 * so it is len - 9 bytes long. len 12 gives bytes 7..9. Mode 2 starts at index 8 and has len -
	 * 10 bytes.
	 */
	private String extractPayload(byte[] data) {
		Logger.log(3, false, TAG, "getPayload" );

		int len = 0;
		long result = 0;
		String result_str = "0";
		byte[] payloadTemp = null;
		StringBuilder sb = new StringBuilder();

		if (data == null || data.length == 0)
			return null;

		try {
			switch (getMode()) {
				case 1:
					len = readPacketLength(data, 3); // packet len
					if (len < 0)
						return null;
					// A payload of several bytes is read as one big-endian number. Anything that
					// does not fit a signed long, such as eight bytes with the top bit set, makes
					// parseLong throw, and the method returns null.
					if (len > 9) {
						payloadTemp = new byte[len - 9];
						System.arraycopy(data, 7, payloadTemp, 0, len - 7 - 2);
						if (payloadTemp.length > 1) {
							for (int i = 0; i < payloadTemp.length; i++) {
								sb.append(String.format("%02X", payloadTemp[i]));
							}
							Logger.log(3, false, TAG, "rtc data = " + sb.toString() );
							result = Long.parseLong(sb.toString(), 16);
						} else
							result = Long.parseLong(String.format("%02X", payloadTemp[0]), 16);
						result_str = Long.toString(result);
					} else if (len == 9) {
						result_str = extractResult(data);
					} else if (len == 8) {
						result_str = "0";
					} else
						return null;
					break;
				case 2:
					len = readPacketLength(data, 4); // packet len
					if (len < 0)
						return null;
					if (len > 10) {
						payloadTemp = new byte[len - 10];
						System.arraycopy(data, 8, payloadTemp, 0, len - 10);
						if (payloadTemp.length > 1) {
							for (int i = 0; i < payloadTemp.length; i++) {
								sb.append(String.format("%02X", payloadTemp[i]));
							}
							Logger.log(3, false, TAG, "rtc data = " + sb.toString() );
							result = Long.parseLong(sb.toString(), 16);
						} else
							result = Long.parseLong(String.format("%02X", payloadTemp[0]), 16);
						result_str = Long.toString(result);
					} else if (len == 10)
						result_str = extractResult(data);
					else if (len == 9)
						result_str = "0";
					else
						return null;
					break;
				default:
					return null;
			}
		} catch (NegativeArraySizeException e) {
			e.getMessage();
			return null;
		} catch (NumberFormatException e) {
			e.getMessage();
			return null;
		}
		return result_str;
	}

	/**
	 * Each payload byte becomes one char, so an ASCII version string comes back as text. A 7- or
	 * 8-byte frame gives the decimal value of data[6] instead. A bad length returns "" here, not
	 * null.
	 */
	private String extractVersion(byte[] data) {
		Logger.log(3, false, TAG, "getVersionPayload" );

		int len;
		byte[] payloadTemp;
		StringBuilder version = new StringBuilder();
		if (data == null || data.length == 0)
			return null;

		try {
			switch (getMode()) {
				case 1:
					len = readPacketLength(data, 3); // packet len
					if (len < 0)
						return "";
					if(len > 9){
						payloadTemp = new byte[len - 9];
						System.arraycopy(data, 7, payloadTemp, 0, len - 7 - 2);
						for (int i = 0; i < payloadTemp.length; i++) {
							version.append((char)SledUtil.strToIntRadix(String.format("%02X", payloadTemp[i]), 16));
						}
					} else if (len > 6 && len < 9) {
						version.append(Integer.toString(data[6] & 0xFF));
					}
					break;
				case 2:
					len = readPacketLength(data, 4); // packet len
					if (len < 0)
						return "";
					if(len > 9){
						payloadTemp = new byte[len - 9];
						System.arraycopy(data, 8, payloadTemp, 0, len - 9 - 1);
						for (int i = 0; i < payloadTemp.length; i++) {
							version.append((char)SledUtil.strToIntRadix(String.format("%02X", payloadTemp[i]), 16));
						}
						Logger.log(3, false, TAG, "getVersionPayload = " + version.toString());
					} else if (len > 6 && len < 9) {
						version.append(Integer.toString(data[6] & 0xFF));
					}
					break;
				default:
					break;
			}
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
			return "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return "";
		}
		return version.toString();
	}

	private String extractPreset(byte[] data) {
		Logger.log(3, false, TAG, "getPresetPayload" );

		int len;
		byte[] payloadTemp;
		StringBuilder preset = new StringBuilder();
		String charString = "";

		if (data == null || data.length == 0)
			return null;

		try {
			switch (getMode()) {
				case 1:
					len = readPacketLength(data, 3); // packet len
					if (len < 0)
						return "";
					if(len > 9){
						payloadTemp = new byte[len - 9];
						System.arraycopy(data, 7, payloadTemp, 0, len - 7 - 2);
						for (int i = 0; i < payloadTemp.length; i++) {
							charString = String.format("%02X", payloadTemp[i]);
								preset.append((char)SledUtil.strToIntRadix(charString, 16));
						}
					} else if (len == 9) {
						// A single 0xFF value byte is how the device reports that the request is
						// unsupported. Any other single byte gives an empty string.
						if ((data[6] & 0xFF) == 255)
							preset.append("NOT_SUPPORTED_API");
					}
					break;
				case 2:
					len = readPacketLength(data, 4); // packet len
					if (len < 0)
						return "";
					if(len > 10){
						payloadTemp = new byte[len - 10];
						System.arraycopy(data, 8, payloadTemp, 0, len - 7 - 2 - 1);
						for (int i = 0; i < payloadTemp.length; i++) {
							charString = String.format("%02X", payloadTemp[i]);
								preset.append((char)SledUtil.strToIntRadix(charString, 16));
						}
					} else if (len == 10) {
						if ((data[7] & 0xFF) == 255)
							preset.append("NOT_SUPPORTED_API");
					}
					break;
				default:
					break;
			}
		} catch (NegativeArraySizeException e) {
			return "";
		} catch (NumberFormatException e) {
			return "";
		}
		return preset.toString();
	}

	/**
	 * Hex-encodes data[start, end) as two uppercase digits per byte. If end <= start the result is
	 * "". The caller must keep both bounds inside data, because an out-of-range index is not
	 * caught here.
	 */
	private String extractTid (byte[] data, int start, int end) {
		Logger.log(3, false, TAG, "getTIDPayload");

		StringBuilder tidString = new StringBuilder();
		String charString = "";

		if (data == null || data.length == 0)
			return null;

		try {
			for (int i = start; i < end; i++ ) {
				charString = String.format("%02X", data[i] & 0xFF);
					tidString.append(charString);
			}
		} catch (NegativeArraySizeException e) {
			return tidString.toString();
		} catch (NumberFormatException e) {
			return tidString.toString();
		}
		return tidString.toString();
	}

	
	/** communication methods */
	@Override
	protected int writeData(byte[] data) {
		// Returns -1 when unavailable, -2 for empty input, otherwise the size of the frame that
		// was sent.
		if (!isAvailable()) return -1;

		if (data != null && data.length > 0) {
			byte[] newData = new byte[data.length + 1];

			newData[0] = 0;
			System.arraycopy(data, 0, newData, 1, data.length);

			return sendFramed(newData);
		}
		return -2;
	}
	
	protected int sendSingleByte(byte data) {
		if (!isAvailable()) return -1;

		byte[] newData = new byte[2];

		newData[0] = 0;
		newData[1] = data;

		return sendFramed(newData);
	}

	/**
	 * This single zero byte is sent raw, without a frame or sequence number, so it does not
	 * advance counter.
	 */
	protected void sendAckPacket() {
		if (!isAvailable()) return;

		byte[] data = new byte[1];

		data[0] = 0;

		if (data != null && data.length > 0) {
			synchronized (listenerLock) {
				bluetoothInterface.sendData(data);
			}
		}

	}
	
	@Override
	protected int readData(byte[] register) {
		if (!isAvailable()) return -1;

		if (register != null && register.length > 0) {
			byte[] newData = new byte[register.length + 1];

			newData[0] = 1;
			System.arraycopy(register, 0, newData, 1, register.length);

			return sendFramed(newData);
		}
		return -2;
	}

	/**
	 * Sends under listenerLock so that a frame is never interleaved with the ack sent from the
	 * timer thread. It returns 0 if framing produced nothing or threw NullPointerException.
	 */
	private int sendFramed(byte[] body) {
		int result = -1;
		try {
			byte[] newData = frameCommand(body);
			if (newData != null && newData.length > 0) {
				synchronized (listenerLock) {
					bluetoothInterface.sendData(newData);
				}
				result = newData.length;
			} else {
				result = 0;
			}
		} catch (NullPointerException e) {
			result = 0;
		}

		return result;
	}

	// Frame: A3 A0, sequence number, type byte, 16-bit total length, body, 16-bit checksum
	private final byte[] frameCommand(byte[] data) {
		int base = 0;
		// Six header bytes, body.length - 1 payload bytes and two checksum bytes add up to
		// body.length + 7. A 3-byte register in readData gives a 4-byte body and an 11-byte frame,
		// with length bytes 00 0B.
		int totalSize = data.length + 6 + 1;
		byte[] packetBuffer = new byte[totalSize];

		packetBuffer[base++] = (byte)0xA3;
		packetBuffer[base++] = (byte)0xA0;

		// The sequence byte runs 0..255. Once counter reaches 256 it is reset to 0 without being
		// incremented, so the two frames after 255 both carry 0.
		if (counter < 256)
			packetBuffer[base++] = (byte)((counter++) & 0xFF);
		else {
			counter = 0;
			packetBuffer[base++] = (byte)(counter & 0xFF);
		}

		packetBuffer[base++] = data[0];
		packetBuffer[base++] = (byte) (((totalSize) >> 8) & 0xFF);
		packetBuffer[base++] = (byte)((totalSize) & 0xFF);
		System.arraycopy(data, 1, packetBuffer, base, data.length - 1);
		base += (data.length - 1);

		// The checksum is the plain sum of every unsigned byte before it, header included, and
		// only its low 16 bits are sent. For example, bytes A3 A0 00 01 00 0B sum to 0x14F, which
		// is sent as 01 4F.
		int datatoCheckSum = 0;
		for (int i = 0; i < base; i++) datatoCheckSum += (packetBuffer[i] & 0xFF);

		packetBuffer[base++] = (byte) ((datatoCheckSum >> 8) & 0xFF);
		packetBuffer[base] = (byte) (datatoCheckSum & 0xFF);

		return packetBuffer;
	}
	
}
