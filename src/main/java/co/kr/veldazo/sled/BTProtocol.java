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
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import android.util.Log;
import android.content.Context;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.io.File;
import android.net.Uri;
import java.io.FileNotFoundException;
import java.io.InputStream;
import android.os.Bundle;

class BTProtocol extends ReaderBase {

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
		deviceLink.setConnectedBTInfo(null, address);
		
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
			bluetoothInterface.connectBLE(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_LE);
		} else if ((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) ||
				(device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) ||
				tag.equals("01") || tag.equals("02")) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connect(device, false);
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

		deviceLink.setConnectedBTInfo(null, address);
		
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
			bluetoothInterface.connectBLE(device, false);
			setBtType(BluetoothDevice.DEVICE_TYPE_LE);
		} else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connect(device, false);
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
		
		// btType starts at 2, which is DEVICE_TYPE_LE, so a disconnect before any connect takes the
		// BLE path. setBtType only ever stores LE or CLASSIC.
		if (getBtType() == BluetoothDevice.DEVICE_TYPE_LE) {
			Logger.log(2, false, TAG, "disconnect BLE");
			bluetoothInterface.disconnectBLE();
		} else {
			Logger.log(2, false, TAG, "disconnect Classic");
			bluetoothInterface.disconnect();
		}
	}
	
	protected int getConnectState() {
		Logger.log(3, false, TAG, "getConnectState");
		return bluetoothInterface.getState();
	}
	
	protected String getConnectedDeviceName() {
		Logger.log(3, false, TAG, "getConnectedDeviceName");
		return connectedDeviceName;
	}
	
	protected String getConnectedDeviceAddr() {
		Logger.log(3, false, TAG, "getConnectedDeviceAddr");
		return connectedDeviceAddr;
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
	 * deviceLink and selectParam are reset before their values are sent. The five 20 ms pauses
	 * between commands block the caller for about 100 ms.
	 */
	protected boolean setSettingsDefault() {
		Logger.log(3, false, TAG, "setSettingsDefault");
		if (!isAvailable())
			return false;
		if (deviceLink == null)
			return false;

		deviceLink.setDefault();
		selectParam.setDefault();
		setRegSetting(33, Integer.toString(deviceLink.getStartQValue()), Integer.toString(deviceLink.getMinQValue()), Integer.toString(deviceLink.getMaxQValue()), "0");
		SledUtil.sleep(20L);
		setRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
		SledUtil.sleep(20L);
		setRegSetting(31, Integer.toString(deviceLink.getPowerLevel()), null, null, "0");
		SledUtil.sleep(20L);
		setRegSetting(40, Integer.toString(deviceLink.getToggle()), null, null, "0");
		SledUtil.sleep(20L);
		setSettingValue(25, getSettingValue(25));
		SledUtil.sleep(20L);
		setRegSetting(27, "1", null, "0", "0");
		return true;
	}

	private void loadSettings() {
		Logger.log(3, false, TAG, "loadSettings");
		setRegSetting(33, Integer.toString(deviceLink.getStartQValue()), Integer.toString(deviceLink.getMinQValue()), Integer.toString(deviceLink.getMaxQValue()), "0");
		SledUtil.sleep(20L);
		setRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
		SledUtil.sleep(20L);
		setRegSetting(31, Integer.toString(deviceLink.getPowerLevel()), null, null, "0");
		SledUtil.sleep(20L);
		setRegSetting(40, Integer.toString(deviceLink.getToggle()), null, null, "0");
		SledUtil.sleep(20L);
		setSettingValue(25, getSettingValue(25));
		SledUtil.sleep(20L);
		// Selection criteria are reapplied only when at least one criterion exists.
		if (selectionCriteria != null && selectionCriteria.getCriteria() != null && selectionCriteria.getCriteria().size() > 0) {
			writeSelectionCriterias();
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
	
	int btType = 2;
	
	int getBtType() {
		return btType;
	}
	
	void setBtType(int type) {
		Logger.log(3, false, TAG, "setBtType => " + type);
		btType = type;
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
				offLineProtocol.handleMessage(msg);
			}
		}
	}

	protected int bcState = 0;
	
	int counter = 0;

	int batteryWarn;
	int batteryShutdown;
	int batteryShutdownTemp;
	private ArrayList<String> channelList;
	private String connectedDeviceAddr;

	/** packet objects */
	private BluetoothInterface bluetoothInterface;

	private CopyOnWriteArrayList<byte[]> pendingPackets;
	
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;

	String deviceAddress = "00:00:00:00:00:00";

	private boolean hotswapState;
	private String connectedDeviceName;

	private ScanConfig bleController;
	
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

	private Timer ackDummyTimer;
	private TimerTask ackDummyTask;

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

		ackDummyTask = new TimerTask() { public void run() {ackDummy();} };
		ackDummyTimer = new Timer();
		ackDummyTimer.schedule(ackDummyTask, 1000, 1000);
	}

	protected void stopAckDummyTimer() {
		if (ackDummyTimer != null) {
			ackDummyTimer.cancel();
			ackDummyTimer = null;
		}
	}

	private BarcodeResponseThread barcodeResponseThread;
	private SdResponseThread sdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
	private AccessCmdResponseThread accessCmdResponseThread;

    /**
     * This is set only by a carrier-info packet whose value has at least 4 digits, and is null
     * until then. Tag reports add it only while paused.
     */
    private String frequency = null;

    /**
     * This holds one tag's text from a tag packet until the following access packet consumes it.
     */
    private String pendingData;

    private AccessCmdTimeoutThread accessCmdTimeoutResponseThread;
    private InventoryStopResponseThread inventoryStopResponseThread;

    /**
     * Static, so one lock is shared by every BTProtocol instance.
     */
    protected static final Object lock = new Object();

    private final Object barcodeLock = new Object();

	/**
	 * Both handlers are created during field initialisation with the no-argument Handler
	 * constructor. They bind to the Looper of the constructing thread, so a BTProtocol must be
	 * built on a thread that has one.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler handler2 = new BTHandler(this);

	// Arguments kept for the command that is sent again on message 32
	int customReadBank;
	int customReadOffset;
	int customReadCount;
	String customReadPassword;

	/** user response objects */
	protected void setPacketBuilder(BTCommand builder) {
		// A new builder is accepted only while getLastError() is non-zero. Otherwise the call does
		// nothing.
		if (getLastError() != 0)
			packetBuilder = builder;
	}

	protected BTCommand getPacketBuilder() {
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
						payloadTemp = new byte[len - 10];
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
	protected int writeRequestFrame(byte[] register) {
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
		// body.length + 7. A 3-byte register in writeRequestFrame gives a 4-byte body and an 11-byte frame,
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
	
    /**
     * Parses a packet from the E710 RFID module. Byte 0 holds the message type (1 = command response,
     * 2 = report), byte 1 the code and byte 2 the result; the payload starts at byte 3.
     */
    protected int analyzeRFE710(byte[] dataArray) {
        Logger.log(3, false, TAG, "analyzeRFE710");

        int startIdx = 3;
        int dataSize = dataArray.length;
        int messageType = dataArray[0] & 0xff;
        int code = dataArray[1] & 0xff;
        int v = 0;
        int startPos = 0;

        Logger.log(3, false, TAG, "analyzeRFE710::msgType = " + messageType + " ,code = " + code);

        switch (messageType) {
            // command response
            case 1: {
                switch (code) {
                    case 0:{
                        String deviceName;
                        byte[] exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0) {
                            StringBuilder asciivalue = new StringBuilder(exceptHeader.length);
                            for (v = 0; v < exceptHeader.length; v++) {
                                if ((char) (exceptHeader[v] & 0xff) == 46
                                        || (char) (exceptHeader[v] & 0xff) == 0 || (char) (exceptHeader[v] & 0xff) == 10)
                                    continue;
                                asciivalue.append(Character.toString((char) (exceptHeader[v] & 0xff)));
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + asciivalue.toString());
                            deviceName = asciivalue.toString();
                            deviceName = deviceName.replaceAll("[a-zA-Z-_.\\s]", "");
                            this.setDeviceName(deviceName);

                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 1: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                    } break;
                    case 2: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                    } break;
                    case 4:
                        byte[] exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setPowerLevel(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getPowerLevel() / 100));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 5:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 6:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setLinkProfile(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getLinkProfile()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 7: {
                        int status = dataArray[2] & 0xff;
                        if (status == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + v);
                        }
                        this.setDeviceName(Integer.toString(status));
                        this.setRegister(0, getLastError());
                    } break;
                    case 8:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setInventorySessionTarget(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getInventorySessionTarget()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 9:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 10:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        v = dataArray[2] & 0xff;

                        final int minQ = dataArray[3] & 0xff;
                        final int startQ = dataArray[4] & 0xff;
                        final int maxQ = dataArray[5] & 0xff;

                        if (v == 0) {
                            deviceLink.setStartQValue(startQ);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
                            this.setDeviceName(Integer.toString(deviceLink.getStartQValue()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 11:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 12:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setToggle(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getToggle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 13:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 14:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setIdleTime(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getIdleTime()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 15:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 16:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setDwelltime(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getDwelltime()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 17:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 18:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setAccessTimeout(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getAccessTimeout()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 19:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 20:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setSession(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getSession()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 21:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 22:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setSelectionFlag(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(deviceLink.getSelectionFlag()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 23:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 25:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    case 26:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 27:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 28: {
                        exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0 && exceptHeader.length >= 10) {
                            final byte index = exceptHeader[0];
                            final byte target = exceptHeader[1];
                            final byte action = exceptHeader[2];
                            final byte bank = exceptHeader[3];
                            startPos = SledUtil.readIntBigEndian(exceptHeader, 7);

                            // bank 1 addresses are reported with a 16-bit offset
                            if (startPos > 0 && bank == 1) {
                                startPos = startPos - 16;
                            }

                            startPos = startPos / 4;
                            final byte len = exceptHeader[8];
                            final byte maskLen = exceptHeader[9];
                            byte[] maskArray = new byte[exceptHeader.length - 10];
                            System.arraycopy(exceptHeader, 10, maskArray, 0,
                                    exceptHeader.length - 10);
                            String mask = SledUtil.bytesToHex(maskArray);

                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index
                                    + " ,target=" + target + " ,action=" + action + " ,bank=" + bank + " ,startPos=" + startPos
                                    + " ,cnt=" + len + " ,mask=" + (mask != null ? mask : "NO CRITERIA"));

                            if (len != 0) {
                                Logger.log(3, false, "PCP",
                                        " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + index
                                );
                                BTCommand m = new BTCommand(bank, mask, startPos, len, action);
                                setPacketBuilder(m);
                                this.setDeviceName("1");
                            } else {
                                Logger.log(3, false, "PCP",
                                        " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + index
                                );
                                this.setDeviceName("0");
                            }
                        } else {
                            this.setDeviceName(null);
                            Logger.log(3, false, "PCP",
                                    " CODE_E710_GET_SEL_PARM FAIL");
                        }

                        this.setRegister(0, getLastError());
                    } break;
                    case 29:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    case 30: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            this.setDeviceName(Integer.toString(0));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 32: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 33: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 34: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 35: {
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                        if (v != -1) {
                            deviceLink.setGlobalBand(v);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + v);
                        this.setDeviceName(Integer.toString(deviceLink.getGlobalBand()));
                        this.setRegister(0, getLastError());
                    } break;
                    case 36: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            this.sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 37: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                    } break;
                    case 38: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                    } break;
                    case 39: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                    } break;
                    case 40: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                    } break;
                    case 46: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 47: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                    } break;
                    case 52: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 53: {
                        int state = getLastError();
                        if ((dataArray[2] & 0xff) == 0) {
                            if (state == 512) {
                                final int status = dataArray[2] & 0xff;
                                if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) * 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::INVALID LENGTH");
                                    this.setRegister(0, getLastError());
                                    break;
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                                final int channelCnt = dataArray[3] & 0xff;
                                byte[] channelArray = new byte[channelCnt * 4];
                                System.arraycopy(dataArray, 4, channelArray, 0, channelArray.length);

                                int index = 0;
                                byte[] channelDatas = new byte[4];
                                int chCnt = 0;
                                String ch = null;
                                // each channel is a 4-byte value
                                for (int byteIdx = 0; byteIdx < channelCnt; byteIdx++) {
                                    for (int j = 0; j < 4; j++, index++) {
                                        channelDatas[j] = channelArray[index];
                                    }
                                    ch = Integer.toString(SledUtil.readIntBigEndian(channelDatas, channelDatas.length - 1));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + ch);
                                    channelList.add(ch);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 54: {
                        int state = getLastError();
                        if ((dataArray[2] & 0xff) == 0) {
                            if (state == 512) {
                                final int status = dataArray[2] & 0xff;
                                if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) * 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::INVALID LENGTH");
                                    this.setRegister(0, getLastError());
                                    break;
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                                final int channelCnt = dataArray[3] & 0xff;
                                byte[] channelArray = new byte[channelCnt * 4];
                                System.arraycopy(dataArray, 4, channelArray, 0, channelArray.length);

                                int index = 0;
                                byte[] channelDatas = new byte[4];
                                int chCnt = 0;
                                String ch = null;
                                for (int byteIdx = 0; byteIdx < channelCnt; byteIdx++) {
                                    for (int j = 0; j < 4; j++, index++) {
                                        channelDatas[j] = channelArray[index];
                                    }
                                    ch = Integer.toString(SledUtil.readIntBigEndian(channelDatas, channelDatas.length - 1));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + ch);
                                    channelList.add(ch);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 55: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            this.sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 56: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                    } break;
                    case 58: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                    } break;
                    case 60: {
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntBigEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                deviceLink.setPowerLimitation(v/100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + deviceLink.getPowerLimitation());
                            this.setDeviceName(Integer.toString(deviceLink.getPowerLimitation()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 61: {
                        v = dataArray[2] & 0xff;
                        if (v == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        this.setDeviceName(Integer.toString(v));
                        this.setRegister(0, getLastError());
                    } break;
                    case 62: {
                        v = dataArray[2] & 0xff;
                        if (v == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + v);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 68: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.setDeviceName(Integer.toString(dataArray[3] & 0xff));
                        } else {
                            this.setDeviceName(Integer.toString(dataArray[2] & 0xff));
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 78: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                    } break;
                    case 69: {
                        v = dataArray[2] & 0xff;
                        this.setDeviceName(Integer.toString(v));
                        this.setRegister(0, getLastError());
                    } break;
                    default:
                        Logger.log(3, false, "PCP", " CODE DEFAULT");
                        this.setRegister(0, getLastError());
                        break;
                }
            }
            break;
            // report
            case 2: {
                switch (code) {
                    case 3: {
                        if (dataSize < 15 || dataSize < 15 + (dataArray[2] & 0xff)) {
                            Logger.log(3, false, TAG, "CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        int bank = 0;
                        byte[] exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        int epcLength = dataArray[2] & 0xff;

                        byte[] epcArray = new byte[epcLength + 2];
                        System.arraycopy(dataArray, 3, epcArray, 0, epcArray.length);
                        StringBuilder epc = new StringBuilder(formatHex(epcArray, isReading));

                        int index = 5 + epcLength + 2 - 1;
                        double rssi = (short)((dataArray[index] & 0xff) << 8 | dataArray[index -1] & 0xff) / 10.0;

                        //check for rssi values.
                        if(isInventory) {
                            if (rssiThreshold > rssi) {
                                break;
                            }
                        }

                        if (deviceLink.getRssiTracking() > 0) {
                            epc.append(";rssi:");
                            epc.append(rssi);
                        }
                        index = 14 + epcLength;
                        int tidLength = dataArray[index] & 0xff;
                        if (index + 1 + tidLength > dataSize) {
                            Logger.log(3, false, TAG, "CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        if (tidLength != 0) {
                            byte[] custom = new byte[tidLength];
                            System.arraycopy(dataArray, index + 1 , custom, 0, custom.length);
                            epc.append("^custom=").append(extractTid(custom, bank, custom.length));
                            Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + epc.toString());
                        }
                        if (epcDecodeEnabled) {
                            final EPCData epcData = EPCConvert.getInstance().decode(epc.toString());
                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                epc.append(";epcdc:").append(epcData.getDecodeData());
                            }
                        }
                        if (isWriting) {
                            this.sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(rssi));
                        }  else if (isScanning) {
                            epc.append(";loc:").append(SledUtil.dbmToPercent(rssi));
                            this.sendCommand(0, 5, 0, epc.toString());
                        } else {
                            if (isStopped) {
                                short phase = (short)(byte)(dataArray[9 + epcLength] & 0xff);
                                epc.append(":pha:").append(phase);
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                            }

                            if (isPaused) {
                                final byte freqArray[] = new byte[4];
                                System.arraycopy(dataArray, 10 + epcLength, freqArray, 0, freqArray.length);
                                int frequency = (freqArray[0] & 0xff) + ((freqArray[1] & 0xff) << 8) + ((freqArray[2] & 0xff) << 16) + ((freqArray[3] & 0xff) << 24);
                                // number of decimal digits decides where the decimal point goes
                                int deNum = (int) (Math.log10(frequency) + 1);
                                int dim = 10;

                                switch (deNum) {
                                    case 4:
                                        dim = 10;
                                        break;
                                    case 5:
                                        dim = 100;
                                        break;
                                    case 6:
                                        dim = 1000;
                                        break;
                                }

                                if (deNum >= 4) {
                                    epc.append(":freq:");
                                    int refreq = frequency % dim;
                                    frequency = (int) (frequency / dim);
                                    String freq = String.format("%d.%d", frequency, refreq);
                                    this.frequency = new StringBuilder(freq).toString();
                                    epc.append(this.frequency);
                                }
                            }
                            this.sendCommand(0, 5, 0, epc.toString());
                        }
                    } break;
                    case 41: {
                        int state = getLastError();
                        int commandCode = toRFCmdMsg(memValues.getRfCommand());

                        Logger.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + state);
                        if (state == 4) {
                            this.stopAccessCmdResponseThreadE710();
                            byte[] exceptHeader = new byte[dataSize - startIdx];
                            System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                            int status = dataArray[2] & 0xff;

                            if (status == 16) {
                                final StringBuilder builder = new StringBuilder();
                                Logger.log(3, false, TAG, " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                for (int i = 0; i < exceptHeader.length; i++) {
                                    builder.append(String.format("%02X", exceptHeader[i] & 0xff));
                                }
                                this.sendCommand(0, 7, 0, builder.toString());

                            } else {
                                Logger.log(3, false, TAG, " CODE_E710_ACCESS_READ_REPORT FAIL::result = " + status);
                                this.sendCommand(0, 7, status, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 8) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                this.sendCommand(0, commandCode, 0, null);

                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                this.sendCommand(0, commandCode, v, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 16) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                this.sendCommand(0, 15, 0, null);

                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                this.sendCommand(0, 15, v, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 32) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                this.sendCommand(0, 16, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                this.sendCommand(0, 16, v, null);
                            }
                            this.setRegister(0, getLastError());

                        } else if (state == 64) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                this.sendCommand(0, 12, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                this.sendCommand(0, 12, v, null);
                            }
                            this.setRegister(0, getLastError());
                        } else if (state == 128) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                this.sendCommand(0, 14, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                this.sendCommand(0, 14, v, null);
                            }
                            this.setRegister(0, getLastError());
                        } else if (state == 256) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                this.sendCommand(0, 13, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                this.sendCommand(0, 13, v, null);
                            }
                            this.setRegister(0, getLastError());
                        }
                    }
                    break;
                    case 78: {
                        if (dataSize < 15 || dataSize < 15 + (dataArray[2] & 0xff)) {
                            Logger.log(3, false, TAG, "INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        int bank = 0;
                        byte[] exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        int epcLength = dataArray[2] & 0xff;

                        byte[] epcArray = new byte[epcLength + 2];
                        System.arraycopy(dataArray, 3, epcArray, 0, epcArray.length);
                        StringBuilder epc = new StringBuilder(formatHex(epcArray, isReading));

                        int index = 5 + epcLength + 2 - 1;
                        double rssi = (short)((dataArray[index] & 0xff) << 8 | dataArray[index -1] & 0xff) / 10.0;
                        //check for rssi values.
                        if(isInventory) {
                            if (rssiThreshold > rssi) {
                                Logger.log(3, false, TAG, "RssiLimitation = " + rssiThreshold + " ,rssi = " + rssi);
                                break;
                            }
                        }

                        if (deviceLink.getRssiTracking() > 0) {
                            epc.append(";rssi:");
                            epc.append(rssi);
                        }

                        index = 14 + epcLength;
                        int tidLength = dataArray[index] & 0xff;
                        if (index + 1 + tidLength > dataSize) {
                            Logger.log(3, false, TAG, "INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        if (tidLength != 0) {
                            byte[] custom = new byte[tidLength];
                            System.arraycopy(dataArray, index + 1 , custom, 0, custom.length);
                            epc.append("^custom=").append(extractTid(custom, bank, custom.length));
                            Logger.log(3, false, "PCP", " tidData::tidLength = " + tidLength + " ,tag = " + epc.toString());
                        }
                        if (epcDecodeEnabled) {
                            final EPCData epcData = EPCConvert.getInstance().decode(epc.toString());
                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                epc.append(";epcdc:").append(epcData.getDecodeData());
                            }
                        }
                        if (isWriting) {
                            this.sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(rssi));
                        }  else if (isScanning) {
                            epc.append(";loc:").append(SledUtil.dbmToPercent(rssi));
                            this.sendCommand(0, 5, 0, epc.toString());
                        } else {
                            if (isStopped) {
                                byte phase = (byte)(dataArray[9 + epcLength] & 0xff);
                                epc.append(":pha:").append(phase);
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                            }

                            if (isPaused) {
                                final byte freqArray[] = new byte[4];
                                System.arraycopy(dataArray, 10 + epcLength, freqArray, 0, freqArray.length);
                                int frequency = (freqArray[0] & 0xff) + ((freqArray[1] & 0xff) << 8) + ((freqArray[2] & 0xff) << 16) + ((freqArray[3] & 0xff) << 24);
                                int deNum = (int) (Math.log10(frequency) + 1);
                                int dim = 10;

                                switch (deNum) {
                                    case 4:
                                        dim = 10;
                                        break;
                                    case 5:
                                        dim = 100;
                                        break;
                                    case 6:
                                        dim = 1000;
                                        break;
                                }

                                if (deNum >= 4) {
                                    epc.append(":freq:");
                                    int refreq = frequency % dim;
                                    frequency = (int) (frequency / dim);
                                    String freq = String.format("%d.%d", frequency, refreq);
                                    this.frequency = new StringBuilder(freq).toString();
                                    epc.append(this.frequency);
                                }
                            }
                            this.sendCommand(0, 18, 0, epc.toString());
                        }
                        Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + epc.toString());
                    }
                    break;
                    case 63: {
                        if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) + 8 + 6 + 8) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH = " + dataSize);
                            break;
                        }

                        v = dataArray[2] & 0xff;
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + v);

                        // layout after the EPC: 8-byte TID, 6-byte challenge, 8-byte response
                        int idx = 4;
                        final int epcLength = dataArray[3] & 0xff;
                        final byte epcArray[] = new byte[epcLength];
                        System.arraycopy(dataArray, idx, epcArray, 0, epcArray.length);
                        StringBuilder tag = new StringBuilder("epc:" + formatHex(epcArray, false));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + tag);

                        byte[] tidArray = new byte[8];
                        System.arraycopy(dataArray, idx + epcLength, tidArray, 0, tidArray.length);
                        tag.append(";tid:").append(SledUtil.bytesToHex(tidArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + tag);

                        byte[] authenticateArray = new byte[6];
                        System.arraycopy(dataArray, idx + epcLength + tidArray.length, authenticateArray, 0, authenticateArray.length);
                        tag.append(";challenge:").append(SledUtil.bytesToHex(authenticateArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + tag);

                        byte[] responseArray = new byte[8];
                        System.arraycopy(dataArray, idx + epcLength + tidArray.length + authenticateArray.length, responseArray, 0, responseArray.length);
                        tag.append(";response:").append(SledUtil.bytesToHex(responseArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + tag);

                        this.sendCommand(0, 56, 0, tag.toString());

                    }
                    break;
                    case 240: {
                        Logger.log(3, false, TAG, " CODE_E710_ALIVE_REPORT");
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }

        return 0;
    }

	/**
	 * Parses one frame and stores its answer through setDeviceName. Always returns 0, so callers
	 * must read the result string and register 0 rather than the return value.
	 */
	protected int analyzeSbePacket(byte[] packet) {
		int rtnVal = 0;
		// The result string starts as "-1". Every early return below leaves it at "-1", so callers
		// see "-1" when no usable answer was parsed.
		setDeviceName("-1");

		dataReader.parseBarcodeDataE710(packet);

		//sb status field
		int sbStatus = dataReader.getResult();
		if (sbStatus == 0) {
			boolean isError = (dataReader.getStatus() & 0x01) == 1;

			// Bit 0 of the status flags marks an error frame. It returns with "-1" and without
			// touching register 0.
			if (isError)
				return rtnVal;

			int cmdCode = dataReader.getType();

			// These commands return before the end-of-packet check, so they never update register
			// 0. Only command 5 answers the device, echoing the frame payload back.
			if (cmdCode == 5) {
				sendCommand(4, 88, 0, dataReader.getBarcodeData());
				return rtnVal;
			}
			else if (cmdCode == 7) {
				return rtnVal;
			}
			else if (cmdCode == 11) {
				return rtnVal;
			}
			else if (cmdCode == 6) {
				return rtnVal;
			}

			if (cmdCode == 3) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 4) {
				// One field is consumed before the status is stored. Removing it would leave that
				// field to whatever the reader parses next.
				dataReader.getReasonOfNak();
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 12) {
				sendCommand(4, 88, -32, null);
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 9) {
				setDeviceName(dataReader.getRevision());
			} else if (cmdCode == 2) {
				setDeviceName(Integer.toString(sbStatus));
				dataReader.getSupportedBaudrate();
				dataReader.getSupportedParity();
				dataReader.getSupportedOption();
				dataReader.getSupportedCmds();
			} else if (cmdCode == 8) {
				// A battery status of 0 invalidates the cached battery value first. The level is
				// still stored as the result either way.
				if (dataReader.getRequestParam() == 0)
					memValues.setDefaults();
				setDeviceName(Integer.toString(dataReader.getRequestParamData()));
			} else if (cmdCode == 10) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 0) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 1) {
				setDeviceName(Integer.toString(sbStatus));
			} else {
				setDeviceName(Integer.toString(sbStatus));
			}

			// Only the low two bits of the status flags decide this. A value of 2 means more
			// packets follow, so register 0 is left alone. For example, flags 0x06 give 2 (not the
			// end), while 0x01, 0x03 or 0x00 mark the end packet.
			boolean isEndPacket = (dataReader.getStatus() & 0x03) != 2;
			Logger.log(Log.DEBUG, false, TAG, "analyzeSBE710::isEndPacket = " + isEndPacket + " ,SB STATUS = " + (dataReader.getStatus() & 0x03));

			if (isEndPacket) {
				setRegister(0, getLastError());
			}
		} else {
			setRegister(0, getLastError());
		}
		return rtnVal;
	}

	protected int analyzeSdePacket(byte[] packet) {
		int rtnVal = 0;
		int state = getLastError();
		setDeviceName("-1");

		Logger.log(Log.DEBUG, false, TAG, "analyzeSDE710::state = " + state);

		// The branch is chosen by the value getLastError() holds when the packet arrives, not by
		// anything in the packet. Each branch reads packet[6], so packets shorter than 7 bytes are
		// dropped with the result still at "-1".
		if (state == 66112) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractResult(packet));

		} else if (state == 66128) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractResult(packet));

		} else if (state == 66144) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractResult(packet));

		} else if (state == 66640) {
			// This command goes out before the length and command checks, so it is sent even when
			// the packet is then rejected.
			sendCommand(4, 90, 0, null);
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractResult(packet));

		} else if (state == 65552) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName("0");
		} else if (state == 65568) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName("0");
		} else if (state == 65584) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractPayload(packet));
		} else if (state == 66448) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractResult(packet));
		} else if (state == 66064) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractPayload(packet));
		} else if (state == 66944) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(extractPayload(packet));
		} else if (state == 66080) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65616) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66416) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66832) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPreset(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66864) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPreset(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66896) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPreset(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66928) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPreset(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else if (state == 66400) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66560) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66704) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66672) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67088) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67104) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67120) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67136) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67152) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67168) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67184) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67200) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67216) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67328) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractVersion(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65632) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65648) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65664) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65680) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66384) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66048) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65792) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65808) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66688) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66656) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65824) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65888) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66576) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66592) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67344) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67360) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66816) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66848) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66880) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66912) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66336) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65904) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65920) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66368) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65936) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65872) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66352) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65840) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65856) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(getRtcPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66160) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractResult(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else if (state == 66176) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractResult(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66192) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractResult(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66304) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractResult(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66320) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractResult(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else {
			// Any state not listed above lands here and is read as a value. A disconnected
			// response gives "-5", the same as the other connected-checked branches.
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(extractPayload(packet));
			} else
				setDeviceName(Integer.toString(-5));
		}

		// Register 0 is only updated when a branch accepts the packet. The early returns above
		// skip this, so a rejected packet leaves the register unchanged.
		setRegister(0, getLastError());

		return rtnVal;

	}

	protected boolean enableSelection(boolean enable, int postion) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionE710");

		int result = -1;
		int value = (enable == true ? 1 : 0);

		// Two command bytes followed by room for four value bytes from intToBytes.
		byte[] buffer = new byte[6];
		byte[] tmp = SledUtil.intToBytes4(value);

		buffer[0] = 0x00;
		buffer[1] = 0x19;
		System.arraycopy(tmp, 0, buffer, 2, tmp.length);

		result = writeRequestFrame(buffer);

		// True only when writePacket reports a positive count.
		return (result > 0);
	}

	/**
	 * Returns null when the link is unavailable or the write fails. A failed write also copies
	 * getLastError() into register 0.
	 */
	protected String readRegSetting(byte ucRegNumber) {
		Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingInternalE710");

		int rtnCode;

		byte[] buffer = new byte[3];

		//check available
		if(!isAvailable())
			return null;

		// Register 512 is cleared before the request, so a stale value is not read as this
		// request's state.
		setRegister(512, 0);
		buffer[0] = 0x00;
		buffer[1] = 0x1C; // read setting command
		buffer[2] = ucRegNumber; // register number

		rtnCode = writeRequestFrame(buffer);

		if (rtnCode <= 0) {
			setRegister(0, getLastError());
			return null;
		}

		// The value returned below is whatever the response handling stored through setDeviceName
		// during this call. It is null if nothing was stored.
		startIndySettingResponseThread(0L);

		Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingInternalE710");

		if (getDeviceName() == null) {
			Logger.log(Log.DEBUG, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
			return null;
		}

		return getDeviceName();

	}

	private SelectionCriterias readSelectionCriterias() {
		SelectionCriterias selectionCriterias = new SelectionCriterias();
		String result = null;
		BTCommand command = null;

		// Slots 0 to 7 are queried in turn. A reply of "1" means the slot holds a criterion, "0"
		// means it is empty and null means the read failed. Any other reply is ignored.
		for (int i = 0; i < 8; i++) {
			result = readRegSetting((byte)i);

			if(result != null && result.equals("1")) {
				command = getPacketBuilder();
				if (command != null) {
					try{
						Logger.log(Log.DEBUG, true, TAG, "ADD CRITERIA TO LIST::type = " + command.getMemBank() + " ,mask = " + command.getMask() + " ,startPos = " + command.getStartPos() + " ,length = " + command.getLength() + " ,action = " + command.getAction());
						// A criterion whose strings are too short for addCriteria is skipped, and
						// the loop moves on to the next slot.
						selectionCriterias.addCriteria(command.getMemBank(), command.getMask(), command.getStartPos(), command.getLength(), command.getAction());
					}catch(java.lang.StringIndexOutOfBoundsException e){
						// malformed criteria is skipped
					}
				} else {
					Logger.log(Log.DEBUG, true, TAG, "CRITERIA is NULL");
				}

			} else if(result != null && result.equals("0")) {
				Logger.log(Log.DEBUG, true, TAG, "SUCCESS BUT NO CRITERIA");
			} else if(result == null){
				Logger.log(Log.DEBUG, true, TAG, "GET SELECTION FAILED");
			}

		}

		return selectionCriterias;

	}

	/**
	 * Returns 1 when there is nothing to apply. Otherwise it returns the result of the last write
	 * only, since each write overwrites the previous result.
	 */
	private int applySelection() {

		int result = 1;

		if (selectionCriteria != null){
			if(selectionCriteria.getCriteria() != null) {
				if (selectionCriteria.getCriteria().size() > 0) {
					byte[] buf = null;
					byte[] tmp = null;
					int i = 0;
					for (SelectionCriterias.Criteria criteria : selectionCriteria.getCriteria()) {
						Logger.log(Log.DEBUG, true, TAG, "setSelection::idx = " + i + " ,action = " + criteria.getAction() + " ,type = " + criteria.getMemType() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getMaskLength() + " ,bit cnt = " + criteria.getMaskBitCount() + " ,mask = " + criteria.getMask());

						buf = SledUtil.hexToBytes(criteria.getMask());

						// Layout: two command bytes, slot index, 0x04, action, type, four bytes of
						// start position, mask bit length, a zero byte, then the mask. For
						// example, a 4-byte mask gives a 16-byte packet.
						byte[] buffer = new byte[12 + buf.length];

						buffer[0] = 0x00;
						buffer[1] = 0x1D;
						// Slots are numbered in list order from 0. The casts keep only the low 8
						// bits of index, action and type.
						buffer[2] = (byte) i;
						buffer[3] = 0x04;
						buffer[4] = (byte) criteria.getAction();
						buffer[5] = (byte) criteria.getMemType();

						tmp = SledUtil.intToBytes4(criteria.getStartPos());
						System.arraycopy(tmp, 0, buffer, 6, tmp.length);

						buffer[10] = (byte) criteria.getSelectMaskLengthBit();
						buffer[11] = 0x00;
						System.arraycopy(buf, 0, buffer, 12, buf.length);

						result = writeRequestFrame(buffer);

						i++;
					}
				}
			}
		}

		return result;

	}

	private int removeSelection() {
		Logger.log(Log.DEBUG, false, TAG, "removeSelection");

		int result;

		// The local list is emptied before the remove command is sent. If selectionCriteria is
		// null, only the command goes out.
		if (selectionCriteria != null)
			selectionCriteria.getCriteria().clear();

		byte[] buffer = new byte[2];
		buffer[0] = 0x00;
		buffer[1] = 0x34;

		result = writeRequestFrame(buffer);
		return result;

	}

	protected boolean enableFast(boolean enable) {
		Logger.log(Log.DEBUG, false, TAG, "enableFastIDE710");

		int result = -1;
		int value = (enable == true ? 1 : 0);

		byte[] buffer = new byte[6];
		byte[] tmp = SledUtil.intToBytes4(value);

		buffer[0] = 0x00;
		buffer[1] = 0x2F;
		System.arraycopy(tmp, 0, buffer, 2, tmp.length);

		result = writeRequestFrame(buffer);

		// True only when writePacket reports a positive count.
		return (result > 0);

	}

	protected boolean enableCustom(int mode, int intensityMode, int focusMode,
								   String pwd) {
		Logger.log(Log.DEBUG, false, TAG, "enableCustomE710");

		int result = -1;
		int value = SledUtil.makeAccessPwd(pwd);

		byte[] tmp = SledUtil.intToBytes4(value);
		// Two command bytes, three mode bytes, then four bytes from the password starting at
		// offset 5.
		byte[] buffer = new byte[9];

		buffer[0] = 0x00;
		buffer[1] = 0x4D;
		// Each mode keeps only its low byte. For example, 0x1FF is sent as 0xFF.
		buffer[2] = (byte) (mode & 0xff);
		buffer[3] = (byte) (intensityMode & 0xff);
		buffer[4] = (byte) (focusMode & 0xff);

		System.arraycopy(tmp, 0, buffer, 5, tmp.length);

		result = writeRequestFrame(buffer);
		Logger.log(Log.DEBUG, true, TAG, "enableCustomE710::ret = " + result);
		return (result > 0);

	}

	protected int inventoryCustomRead(int memBank, int wordPtr, int wordCount,
									  String accessPwd) {
		Logger.log(Log.DEBUG, false, TAG, "indyInventoryCustomReadE710");

		//check availble
		if(!isAvailable())
			return -1;

		// The four arguments are kept in these fields as they stand.
		this.customReadBank = memBank;
		customReadOffset = wordPtr;
		this.customReadCount = wordCount;
		customReadPassword = accessPwd;

		this.isWriting = false;
		this.isScanning = false;
		this.isStopped = false;
		this.isPaused = false;
		// Unlike inventory(), this path leaves isInventory false.
		this.isInventory = false;

		// Registers 0 and 1 are reset before any queued work or the communication thread is
		// cleared.
		setRegister(0, 13172735);
		setRegister(1, 0);

		operations.resetDefaults();
		this.memValues.setDefaults();
		this.memValues.setRfCommand(47);

		// operations is cleared on both sides of the communication thread reset.
		this.bluetoothInterface.communicationThread.clearCollections();
		this.operations.resetDefaults();

		byte[] buffer = new byte[3];
		buffer[0] = 0x00;
		buffer[1] = 0x01;
		buffer[2] = 0x01;

		writeRequestFrame(buffer);
		// Returns 0 whatever writePacket reports. Only an unavailable link gives -1.
		return 0;
	}

	protected int inventory(boolean sync, boolean mode, int frequncy) {
		Logger.log(Log.DEBUG, false, TAG, "indyInventoryE710 3");
		//check availble
		if(!isAvailable())
			return -1;

		setRegister(0, getLastError());

		// The ignore-abort state is reset before the new inventory command is written.
		bluetoothInterface.resetIgnoreAbort();

		setRegister(2, 0);
		this.memValues.setDefaults();
		this.memValues.setRfCommand(18);

		this.isConnected = sync;
		this.isReading = mode;
		this.isWriting = false;
		this.isScanning = false;
		this.isStopped = false;
		this.isPaused = false;
		this.isInventory = true;

		// The frequncy argument is stored as the RSSI threshold.
		this.rssiThreshold = frequncy;

		operations.resetDefaults();
		byte[] buffer = new byte[3];
		buffer[0] = 0x00;
		buffer[1] = 0x01;
		buffer[2] = 0x00;
		// The last byte is 1 for a sync inventory and 0 otherwise.
		if(sync == true){
			buffer[2] = 0x01;
		}

		writeRequestFrame(buffer);
		// Returns 0 whatever writePacket reports. Only an unavailable link gives -1.
		return 0;
	}

  protected int indyInventory(boolean isConnected, boolean isReading,
                              boolean isWriting, boolean isScanning, boolean isStopped,
                              boolean isPaused) {
    Logger.log(Log.DEBUG, false, TAG, "indyInventoryE710 2");

    if (!isAvailable()) {
      return -1;
    }
    // The current state is recorded before the operation's own register value. Inventory uses 2,
    // read 4, write 8, lock 16, kill 32, block write 64, erase 128, perma-lock 256, get 512 and
    // set 1024.
    setRegister(0, getLastError());

    bluetoothInterface.resetIgnoreAbort();

    setRegister(2, 0);

    memValues.setDefaults();
    memValues.setRfCommand(18);

    this.isConnected = isConnected;

    this.isReading = isReading;
    this.isWriting = isWriting;
    this.isScanning = isScanning;
    this.isStopped = isStopped;
    this.isPaused = isPaused;
    this.isInventory = false;

    // Pending operations are dropped before the new inventory starts.
    operations.resetDefaults();

    // E710 packets start with a zero byte followed by the command code
    byte[] buffer = {
      0,
      1,
      (byte) (isConnected ? 1 : 0)
    };

    writeRequestFrame(buffer);

    return 0;
  }

  protected int indyStop() {
    Logger.log(Log.DEBUG, false, TAG, "indyStopE710::state = " + getLastError());

    if (!isAvailable()) {
      return -1;
    }

    // Stop is accepted only in states 0, 1 or 2; any other state gives -11 and sends nothing.
    if (getLastError() != 2 && getLastError() != 0 && getLastError() != 1) {
      return -11;
    }

    memValues.setDefaults();
    memValues.setRfCommand(1);

    setRegister(0, 13172735);

    // The communication thread is reset before the stop packet goes out, so the stop is not queued
    // behind leftover traffic.
    bluetoothInterface.communicationThread.clearCollections();

    byte[] buffer = {
      0,
      2
    };

    writeRequestFrame(buffer);

    return 0;
  }

  protected int indyRead(int region, int offset, int size, String accessPwd) {
    Logger.log(Log.DEBUG, false, TAG, "indyReadE710");

    if (!isAvailable()) return -1;

    setRegister(0, getLastError());
    setRegister(4, 0);

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(13);

    // The frame is 0, 37, region, offset (4 bytes), size, password (4 bytes), 12 bytes in all.
    // Region and size go out as their low byte only, so 300 is sent as 44.
    byte[] sendData = new byte[12];

    int accPwd = SledUtil.makeAccessPwd(accessPwd);
    byte[] offsetArr = SledUtil.intToBytes4(offset);
    byte[] accessPwdArr = SledUtil.intToBytes4(accPwd);

    sendData[0] = 0;
    sendData[1] = 37;

    sendData[2] = (byte) (region & 0xFF);

    System.arraycopy(offsetArr, 0, sendData, 3, offsetArr.length);
    sendData[7] = (byte) (size & 0xFF);

    System.arraycopy(accessPwdArr, 0, sendData, 8, accessPwdArr.length);

    writeRequestFrame(sendData);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyWrite(int region, int offset, String data,
                          String accessPassword, int sdCmd) {

    Logger.log(Log.DEBUG, false, TAG, "indyWriteE710");

    if (!isAvailable()) {
      return -1;
    }

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(sdCmd);

    // The hex string length must be a multiple of 4, or the call returns -1. memValues and
    // operations are already cleared by then, but the registers are not.
    byte dataSize = (byte) (data.length() / 4);

    if (data.length() % 4 != 0) {
      return -1;
    }

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    setRegister(0, getLastError());
    setRegister(8, 0);

    byte[] offsetArr = SledUtil.intToBytes4(offset);
    byte[] tmpArr = SledUtil.hexToBytes(data);
    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);

    // The frame is 0, 38, region, offset (4 bytes), the data bytes, then the access password. With
    // n data bytes the password sits at 7 + n and the packet is 11 + n bytes long.
    byte[] bufferTmp = new byte[11 + tmpArr.length];

    bufferTmp[0] = 0;
    bufferTmp[1] = 38;

    bufferTmp[2] = (byte) (region & 0xFF);

    System.arraycopy(offsetArr, 0, bufferTmp, 3, offsetArr.length);
    System.arraycopy(tmpArr, 0, bufferTmp, 7, tmpArr.length);

    System.arraycopy(accPwdArr, 0, bufferTmp, 7 + tmpArr.length, 4);

    writeRequestFrame(bufferTmp);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyLock(byte accessBody, byte killBody, String accessPasswd) {
    Logger.log(Log.DEBUG, false, TAG, "indyLockE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getLastError());
    setRegister(16, 0);

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(12);

    int accPwd = SledUtil.makeAccessPwd(accessPasswd);

    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);
    // The frame is 0, 39, access body, kill body, access password (4 bytes), 8 bytes in all.
    byte[] sendData = new byte[4 + accPwdArr.length];

    sendData[0] = 0;
    sendData[1] = 39;

    sendData[2] = accessBody;
    sendData[3] = killBody;

    System.arraycopy(accPwdArr, 0, sendData, 4, accPwdArr.length);
    writeRequestFrame(sendData);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyKill(String killPasswd, String accessPasswd) {
    Logger.log(Log.DEBUG, false, TAG, "indyKillE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getLastError());
    setRegister(32, 0);

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(10);

    int killPwd = SledUtil.makeKillPwd(killPasswd);
    int accPwd = SledUtil.makeAccessPwd(accessPasswd);

    byte[] killPwdArr = SledUtil.intToBytes4(killPwd);
    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);
    // The frame is 0, 40, kill password (4 bytes), access password (4 bytes), 10 bytes in all.
    byte[] buffer = new byte[2 + killPwdArr.length + accPwdArr.length];

    buffer[0] = 0;
    buffer[1] = 40;

    System.arraycopy(killPwdArr, 0, buffer, 2, killPwdArr.length);
    System.arraycopy(accPwdArr, 0, buffer, 6, accPwdArr.length);

    writeRequestFrame(buffer);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyBlockWrite(int region, int offset, String data, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockWriteE710");

    if (!isAvailable()) {
      return -1;
    }

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(2);

    byte blockDataSize = (byte) (data.length() / 4);

    if (data.length() % 4 != 0) return -1;

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    setRegister(0, getLastError());
    setRegister(64, 0);

    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);

    byte[] bufferTmp = new byte[11 + data.length() / 2];

    bufferTmp[0] = 0;
    bufferTmp[1] = 56;

    bufferTmp[2] = (byte) (region & 0xFF);

    byte[] offsetArr = SledUtil.intToBytes4(offset);
    System.arraycopy(offsetArr, 0, bufferTmp, 3, offsetArr.length);

    byte[] tmpArr = SledUtil.hexToBytes(data);
    System.arraycopy(tmpArr, 0, bufferTmp, 7, tmpArr.length);
    System.arraycopy(accPwdArr, 0, bufferTmp, 7 + tmpArr.length, 4);

    writeRequestFrame(bufferTmp);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyBlockErase(int region, int offset, int size, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockEraseE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getLastError());
    setRegister(128, 0);

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(9);

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);
    byte[] offsetArr = SledUtil.intToBytes4(offset);
    byte[] sizeArr = SledUtil.intToBytes4(size);

    // The frame is 0, 58, region, offset (4 bytes), size (4 bytes), password (4 bytes), 19 bytes
    // in all.
    byte[] sendData = new byte[3 + offsetArr.length + sizeArr.length + accPwdArr.length];

    sendData[0] = 0;
    sendData[1] = 58;

    sendData[2] = (byte) region;

    System.arraycopy(offsetArr, 0, sendData, 3, offsetArr.length);
    System.arraycopy(sizeArr, 0, sendData, 7, sizeArr.length);
    System.arraycopy(accPwdArr, 0, sendData, 11, accPwdArr.length);

    writeRequestFrame(sendData);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected int indyBlockPermaLock(int reserved, int mask, int action, int blockCount, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockPermaLockE710");

    if (!isAvailable()) return -1;

    setRegister(0, getLastError());
    setRegister(256, 0);

    operations.resetDefaults();
    memValues.setDefaults();
    memValues.setRfCommand(7);

    byte[] sendData = new byte[12];

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    byte[] arr = SledUtil.intToBytes4(accPwd);

    int index = 0;

    // The frame is 0, 57, reserved, mask (2 bytes, high first), action, block count (2 bytes, high
    // first), password (4 bytes). A mask of 0x1234 is sent as 0x12, 0x34; bits above 16 are
    // dropped.
    sendData[index++] = 0;
    sendData[index++] = 57;

    sendData[index++] = (byte) (reserved & 0xFF);

    sendData[index++] = (byte) (mask >> 8 & 0xFF);
    sendData[index++] = (byte) (mask & 0xFF);

    sendData[index++] = (byte) (action & 0xFF);

    sendData[index++] = (byte) (blockCount >> 8 & 0xFF);
    sendData[index++] = (byte) (blockCount & 0xFF);

    System.arraycopy(arr, 0, sendData, index, arr.length);

    writeRequestFrame(sendData);

    startAccessCmdResponseThreadE710(0L);

    return 0;
  }

  protected String processSDCmdString(byte cmd) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdStringE710 1");

    if (!isAvailable()) return Integer.toString(-1);

    memValues.setDefaults();
    memValues.setSdCommand(cmd);

    // Each accepted command sets its own register value before sending. An unknown cmd restores
    // the register to the current state and returns "-1" without sending.
    switch (cmd) {
      case -71:
        setRegister(66832, 0);
        break;

      case -69:
        setRegister(66864, 0);
        break;

      case -67:
        setRegister(66896, 0);
        break;

      case -65:
        setRegister(66928, 0);
        break;

      case 0:
        setRegister(65616, 0);
        break;

      case 6:
        setRegister(66416, 0);
        break;

      case 9:
        setRegister(66080, 0);
        break;

      case 16:
        setRegister(65856, 0);
        break;

      case 23:
        setRegister(66400, 0);
        break;

      case 24:
        setRegister(66560, 0);
        break;

      case 75:
        setRegister(67328, 0);
        break;

      default:
        setRegister(0, getLastError());
        return Integer.toString(-1);
    }

    // A non-positive send result restores the register and skips waiting for a reply.
    int ret = sendSingleByte(cmd);
    if (ret <= 0) {
      setRegister(0, getLastError());
      return Integer.toString(-1);
    }

    startSDResponseThread(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdStringE710 1");

    // The raw response string is returned as is, with no numeric conversion.
    return getDeviceName();
  }

  protected int processSDCmd(byte cmd) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 1");

    if (!isAvailable()) return -1;

    long delay = 0L;

    memValues.setDefaults();
    memValues.setSdCommand(cmd);

    switch (cmd) {
      // The current time rides along as four bytes after the command byte, e.g. {cmd, t0, t1, t2,
      // t3}. It goes through writeData, not sendSDCommand, and waits with delay still 0.
      case -128:
        setRegister(65792, 0);
        byte[] tmp = getCurrentTimeBytes();
        byte[] buf = new byte[]{cmd, tmp[0], tmp[1], tmp[2], tmp[3]};
        if (writeData(buf) <= 0) return -1;
        startSDResponseThread(delay);

        if (getDeviceName() == null) return -1;

        return SledUtil.strToInt2(getDeviceName());

      case -124:
        setRegister(65808, 0);
        // This command waits up to 10000 ms for its response; every other case here waits with 0.
        delay = 10000L;
        break;

      case -111:
        setRegister(66048, 0);
        break;

      case -96:
        setRegister(66448, 0);
        break;

      // This is fire-and-forget. Event 4/89 goes out first, the send result is ignored and no
      // response is awaited, so 0 is returned even if nothing was sent.
      case -77:
        sendCommand(4, 89, 0, (Object) null);
        setRegister(66640, 0);
        sendSingleByte((byte) -77);
        return 0;

      case -75:
        setRegister(66672, 0);
        break;

      case -73:
        setRegister(66704, 0);
        break;

      case -31:
        setRegister(66160, 0);
        break;
      case -30:
        setRegister(66176, 0);
        break;
      case -29:
        setRegister(66192, 0);
        break;
      case -28:
        setRegister(66304, 0);
        break;
      case -27:
        setRegister(66320, 0);
        break;
      case 1:
        setRegister(65632, 0);
        break;
      case 2:
        setRegister(65648, 0);
        break;
      case 7:
        setRegister(65680, 0);
        break;
      case 8:
        setRegister(65584, 0);
        break;
      case 17:
        setRegister(65920, 0);
        break;
      case 18:
        setRegister(65936, 0);
        break;
      case 19:
        setRegister(65904, 0);
        break;
      case 20:
        setRegister(66064, 0);
        break;
      case 21:
        setRegister(66368, 0);
        break;
      case 22:
        setRegister(66384, 0);
        break;
      case 25:
        setRegister(66944, 0);
        break;
      case 28:
        setRegister(66592, 0);
        break;
      // This command sends a single byte without waiting for a response. The register goes back to
      // the current state before sending, not to a command value.
      case 29:
        setRegister(0, getLastError());
        if (sendSingleByte(cmd) <= 0) return -1;
        return 0;
      case 31:
        setRegister(67360, 0);
        break;
      case 64:
        setRegister(67088, 0);
        break;
      case 65:
        setRegister(67104, 0);
        break;
      case 66:
        setRegister(67120, 0);
        break;
      case 67:
        setRegister(67136, 0);
        break;
      case 68:
        setRegister(67152, 0);
        break;
      case 69:
        setRegister(67168, 0);
        break;
      case 70:
        setRegister(67184, 0);
        break;
      case 71:
        setRegister(67200, 0);
        break;
      case 72:
        setRegister(67216, 0);
        break;
      case 112:
        setRegister(65552, 0);
        break;
      case 113:
        setRegister(65568, 0);
        break;

      default:
        setRegister(0, getLastError());
        return -1;
    }

    int ret = sendSingleByte(cmd);
    if (ret <= 0) {
      setRegister(0, getLastError());
      return -1;
    }

    startSDResponseThread(delay);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 1");

    if (getDeviceName() == null) {
      Logger.log(Log.DEBUG, false, TAG, "SLED_INTERFACE_ERROR");
      return -1;
    }

    int nRet = SledUtil.strToInt2(getDeviceName());

    // A successful cmd 112 makes the reader take its settings again. The 200 ms pause comes before
    // loadSettings replays the cached values.
    if (cmd == 112 && nRet == 0) {
      SledUtil.sleep(200L);
      loadSettingsE710();
    }

    return nRet;
  }

  protected int processSDCmdWithParam(byte cmd, byte param) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 2");

    if (!isAvailable()) return -1;

    memValues.setDefaults();
    memValues.setSdCommand(cmd);

    switch (cmd) {
      case -123:
        setRegister(65824, 0);
        break;

      case -122:
        setRegister(65840, 0);
        break;

      case -119:
        setRegister(65888, 0);
        break;

      case -117:
        setRegister(67344, 0);
        break;

      case -112:
        setRegister(65872, 0);
        break;

      case -109:
        setRegister(66336, 0);
        break;

      case -108:
        setRegister(66352, 0);
        break;

      case -106:
        setRegister(66576, 0);
        break;

      case -76:
        setRegister(66656, 0);
        break;

      case -74:
        setRegister(66688, 0);
        break;

      default:
        setRegister(0, getLastError());
        return -1;
    }

    // The frame is exactly two bytes: the command, then its single parameter.
    int ret = writeData(new byte[]{cmd, param});
    if (ret <= 0) {
      setRegister(0, getLastError());
      return -1;
    }

    startSDResponseThread(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 2");

    if (getDeviceName() == null) {
      return -1;
    }

    return SledUtil.strToInt2(getDeviceName());
  }

  protected int processSDCmdWithData(byte cmd, byte[] data) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 3");

    if (!isAvailable()) return -1;

    memValues.setDefaults();
    memValues.setSdCommand(cmd);

    switch (cmd) {
      case -125:
        setRegister(66432, 0);
        break;

      case -72:
        setRegister(66816, 0);
        break;

      case -70:
        setRegister(66848, 0);
        break;

      case -68:
        setRegister(66880, 0);
        break;

      case -66:
        setRegister(66912, 0);
        break;

      default:
        setRegister(0, getLastError());
        return -1;
    }

    byte[] sendData;
    // A null data sends just the command byte; otherwise data follows the command byte.
    if (data != null) {
      sendData = new byte[data.length + 1];

      // first byte is command
      sendData[0] = cmd;

      for (int i = 0; i < data.length; i++) {
        sendData[i + 1] = data[i];
      }
    } else {
      sendData = new byte[1];
      sendData[0] = cmd;
    }

    int ret = writeData(sendData);
    if (ret <= 0) {
      setRegister(0, getLastError());
      return -1;
    }

    startSDResponseThread(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 3");

    if (getDeviceName() == null) return -1;

    return SledUtil.strToInt2(getDeviceName());
  }

  /**
   * The cached settings are replayed in a fixed order with 20 ms between writes. The selection
   * mask is rewritten only when at least one criterion is stored.
   */
  private void loadSettingsE710() {
    Logger.log(Log.DEBUG, false, TAG, "loadSettingsE710");

    indySetRegSetting(33, Integer.toString(deviceLink.getStartQValue())
      , Integer.toString(deviceLink.getMinQValue())
      , Integer.toString(deviceLink.getMaxQValue())
      , "0");
    SledUtil.sleep(20L);

    indySetRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
    SledUtil.sleep(20L);

    indySetRegSetting(31, Integer.toString(deviceLink.getPowerLevel())
      , null, null, "0");
    SledUtil.sleep(20L);

    indySetRegSetting(40, Integer.toString(deviceLink.getToggle())
      , null, null, "0");
    SledUtil.sleep(20L);

    setSettingValue(25, getSettingValue(25));
    SledUtil.sleep(20L);

    //add select filter mask
    if (selectionCriteria != null && selectionCriteria.getCriteria() != null
      && selectionCriteria.getCriteria().size() > 0) {
      writeSelectionCriterias();
    }
  }

  protected int indyGetRegSetting(int cmd) {
    Logger.log(Log.DEBUG, false, TAG, "indyGetRegSetting");

    if (!isAvailable()) return -1;

    int ret = 0;

    setRegister(0, getLastError());

    memValues.setDefaults();
    memValues.setRfCommand(cmd);

    setRegister(512, 0);

    switch (cmd) {
      case 19:
        ret = writeRequestFrame(new byte[]{0x00, 0x10});
        break;

      case 22:
        ret = writeRequestFrame(new byte[]{0x00, 0x00});
        break;

      case 25:
        ret = writeRequestFrame(new byte[]{0x00, 0x08});
        break;

      case 31:
        ret = writeRequestFrame(new byte[]{0x00, 0x04});
        break;

      case 33:
        ret = writeRequestFrame(new byte[]{0x00, 0x0A});
        break;

      case 36:
        ret = writeRequestFrame(new byte[]{0x00, 0x1E});
        break;

      case 38:
        ret = writeRequestFrame(new byte[]{0x00, 0x14});
        break;

      case 39:
        ret = writeRequestFrame(new byte[]{0x00, 0x16});
        break;

      case 40:
        ret = writeRequestFrame(new byte[]{0x00, 0x0C});
        break;

      case 51:
        ret = writeRequestFrame(new byte[]{0x00, 0x12});
        break;

      case 52:
        ret = writeRequestFrame(new byte[]{0x00, 0x0E});
        break;

      // An unknown cmd sends nothing and leaves ret at 0, so the call returns -1.
      default:
        break;
    }

    if (ret <= 0) {
      setRegister(0, getLastError());
      return -1;
    }

    int delay = 0;

    // Only cmd 36 waits 700 ms for its reply; the others wait with 0.
    if (cmd == 36) {
      delay = 700;
    }

    startIndySettingResponseThread((long) delay);

    Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSetting");

    if (getDeviceName() == null) return -1;

    return SledUtil.strToInt2(getDeviceName());
  }

  protected int indySetChannelTable(int cmd, int region, String[] channelTable) {
    Logger.log(Log.DEBUG, false, TAG, "indySetRegSettingE710 1");

    if (!isAvailable()) {
      return -1;
    }

    // A null or empty table returns -3.
    if (channelTable == null || channelTable.length == 0) {
      Logger.log(Log.DEBUG, true, TAG, "no channel table");
      return -3;
    }

    // Station must be 0..39 inclusive; anything else returns -3 before any register or setting is
    // touched.
    if (region > 39 || region < 0) {

      Logger.log(0, true, TAG,
        "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");

      return -3;
    }

    setRegister(0, getLastError());

    memValues.setDefaults();
    memValues.setRfCommand(cmd);
    int count = 0;
    setRegister(1024, 0);
    sendCommand(0, 21, 0, (Object) null);

    // Region and table are cached before the packet is sent. They stay changed even if the reader
    // does not answer.
    deviceLink.setGlobalBand(region);
    deviceLink.setEnableChannelSetting(channelTable);

    int length = channelTable.length;
    byte[] tmpArr;

    int index = 0;

    // The frame is 0, 55, region, count, then 4 bytes per channel; 3 channels give 4 + 12 = 16
    // bytes. Only the low byte of the count is sent, so counts above 255 wrap.
    byte[] bufferTmp = new byte[4 + (4 * length)];
    bufferTmp[index++] = 0;
    bufferTmp[index++] = 55;

    bufferTmp[index++] = (byte) (region & 0xFF);
    bufferTmp[index++] = (byte) (length & 0xFF);

    for (int i = 0; i < length; i++) {
      int channelValue = SledUtil.strToInt2(channelTable[i]);
      tmpArr = SledUtil.intToBytes4(channelValue);
      System.arraycopy(tmpArr, 0, bufferTmp, index, tmpArr.length);
      index += 4;
    }

    writeRequestFrame(bufferTmp);

    startIndySettingResponseThread(0L);

    if (count == 0) count = 1;

    int result = count > 0 ? 0 : -1;

    return result;
  }

  protected int indySetRegSetting(int cmd, String data1, String data2, String data3, String data4) {
    Logger.log(Log.DEBUG, false, TAG, "indySetRegSettingE710");

    if (!isAvailable()) return -1;

    setRegister(0, getLastError());
    memValues.setDefaults();
    memValues.setRfCommand(cmd);

    int ret = 0;

    // A missing or unparsable data1 becomes 0. Most cases then send it as a 4-byte value after a
    // 2-byte header.
    int data1Int = SledUtil.strToIntWithDefault(data1, 0);
    int data2Int = 0;
    int data3Int = 0;

    setRegister(1024, 0);

    switch (cmd) {
      case 33:
        data2Int = SledUtil.strToIntWithDefault(data2, 0);
        data3Int = SledUtil.strToIntWithDefault(data3, 0);
        deviceLink.setMinQValue(data2Int);
        deviceLink.setStartQValue(data1Int);
        deviceLink.setMaxQValue(data3Int);
        // Each argument fills one byte: mode, then cycle, then option, then a trailing 0. A cycle
        // of 300 is sent as 44.
        ret = writeRequestFrame(new byte[]{0x00, 0x0B, (byte) (data2Int & 0x0FF)
          , (byte) (data1Int & 0xFF)
          , (byte) (data3Int & 0xFF), 0x00}
        );
        break;

      case 19:
        deviceLink.setDwelltime(data1Int);
        byte[] bArr33 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp33 = new byte[bArr33.length + 2];
        bufferTmp33[0] = 0x00;
        bufferTmp33[1] = 0x11;
        System.arraycopy(bArr33, 0, bufferTmp33, 2, bArr33.length);
        ret = writeRequestFrame(bufferTmp33);
        break;

      case 31:
        deviceLink.setPowerLevel(data1Int);
        byte[] bArr34 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp34 = new byte[bArr34.length + 2];
        bufferTmp34[0] = 0x00;
        bufferTmp34[1] = 0x05;
        System.arraycopy(bArr34, 0, bufferTmp34, 2, bArr34.length);
        ret = writeRequestFrame(bufferTmp34);
        break;

      case 27:
        // The query parameters are only cached here; applyQueryParam builds and sends the packet
        // and supplies ret.
        makeSelectCondition(data1Int, data2, SledUtil.strToInt2(data3)
          , SledUtil.strToInt2(data4));
        ret = applyQueryParam();
        break;

      case 25:
        deviceLink.setInventorySessionTarget(data1Int);
        byte[] bArr36 = SledUtil.intToBytes4(deviceLink.getInventorySessionTarget());
        byte[] bufferTmp36 = new byte[2 + bArr36.length];
        bufferTmp36[0] = 0x00;
        bufferTmp36[1] = 0x09;
        System.arraycopy(bArr36, 0, bufferTmp36, 2, bArr36.length);
        ret = writeRequestFrame(bufferTmp36);
        break;

      case 38:
        deviceLink.setSession(data1Int);
        byte[] bArrCounter = SledUtil.intToBytes4(deviceLink.getSession());
        byte[] bufferTmpCounter = new byte[2 + bArrCounter.length];
        bufferTmpCounter[0] = 0x00;
        bufferTmpCounter[1] = 0x15;
        System.arraycopy(bArrCounter, 0, bufferTmpCounter, 2, bArrCounter.length);
        ret = writeRequestFrame(bufferTmpCounter);
        break;

      case 39:
        deviceLink.setSelectionFlag(data1Int);
        byte[] bArrFreq = SledUtil.intToBytes4(deviceLink.getSelectionFlag());
        byte[] bufferTmpFreq = new byte[2 + bArrFreq.length];
        bufferTmpFreq[0] = 0x00;
        bufferTmpFreq[1] = 0x17;
        System.arraycopy(bArrFreq, 0, bufferTmpFreq, 2, bArrFreq.length);
        ret = writeRequestFrame(bufferTmpFreq);
        break;

      case 40:
        deviceLink.setToggle(data1Int);
        byte[] bArr3A = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp3A = new byte[bArr3A.length + 2];
        bufferTmp3A[0] = 0x00;
        bufferTmp3A[1] = 0x0D;
        System.arraycopy(bArr3A, 0, bufferTmp3A, 2, bArr3A.length);
        ret = writeRequestFrame(bufferTmp3A);
        break;

      case 51:
        deviceLink.setAccessTimeout(data1Int);
        byte[] bArr46 = SledUtil.intToBytes4(deviceLink.getAccessTimeout());
        byte[] bufferTmp46 = new byte[2 + bArr46.length];
        bufferTmp46[0] = 0x00;
        bufferTmp46[1] = 0x13;
        System.arraycopy(bArr46, 0, bufferTmp46, 2, bArr46.length);
        ret = writeRequestFrame(bufferTmp46);
        break;

      case 52:
        deviceLink.setIdleTime(data1Int);
        byte[] bArr3C = SledUtil.intToBytes4(deviceLink.getIdleTime());
        byte[] bufferTmp3C = new byte[2 + bArr3C.length];
        bufferTmp3C[0] = 0x00;
        bufferTmp3C[1] = 0x0F;
        System.arraycopy(bArr3C, 0, bufferTmp3C, 2, bArr3C.length);
        ret = writeRequestFrame(bufferTmp3C);
        break;

      case 61:
        if (data1.equals("1")) {
          deviceLink.setHopping(true);
        } else if (data1.equals("0")) {
          deviceLink.setHopping(false);
        }
        // Integer.parseInt throws NumberFormatException unless data1 is a plain decimal string,
        // and data1.equals above throws NullPointerException on null. A value other than "0" or
        // "1" still goes to the reader, but the stored verbose flag keeps its old value.
        ret = writeRequestFrame(new byte[]{0x00, 0x43, (byte) Integer.parseInt(data1)});
        break;

      case 62:
        deviceLink.setChannelNumber(data1Int);
        byte[] bArr48 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp48 = new byte[bArr48.length + 2];
        bufferTmp48[0] = 0x00;
        bufferTmp48[1] = 0x41;
        System.arraycopy(bArr48, 0, bufferTmp48, 2, bArr48.length);
        ret = writeRequestFrame(bufferTmp48);
        break;

      default:
        break;
    }

    // An unhandled cmd leaves ret at 0, so it ends here with -1 and the register reset to the
    // current state. Settings stored by a handled case are kept even when the send fails.
    if (ret <= 0) {
      setRegister(0, getLastError());
      return -1;
    }

    startIndySettingResponseThread(0L);

    Logger.log(Log.DEBUG, false, TAG, "end indySetRegSettingE710");

    // ret is always positive at this point, so a call that reaches here returns 0 whatever the
    // reader answered.
    if (ret > 0) return 0;

    return -1;
  }

  /**
   * Sends the select condition that makeSelectCondition cached in selectParam as one E710 select
   * entry (code 0x1D, slot 0, target 4, action 0), in the layout applySelection uses for each
   * stored criterion. Returns what the sender returns: the sent length, or -1 when nothing went
   * out.
   */
  private int applyQueryParam() {
    Logger.log(Log.DEBUG, false, TAG, "applyQueryParam");

    byte[] mask = SledUtil.hexToBytes(selectParam.getMask());
    byte[] buffer = new byte[12 + mask.length];

    buffer[0] = 0x00;
    buffer[1] = 0x1D;
    buffer[2] = 0x00;
    buffer[3] = 0x04;
    buffer[4] = 0x00;
    buffer[5] = (byte) selectParam.getBank();

    byte[] tmp = SledUtil.intToBytes4(selectParam.getBitptr());
    System.arraycopy(tmp, 0, buffer, 6, tmp.length);

    buffer[10] = (byte) selectParam.getBitcnt();
    buffer[11] = 0x00;
    System.arraycopy(mask, 0, buffer, 12, mask.length);

    return writeRequestFrame(buffer);
  }

  protected int indySetRegSelSetting(int cmd, SelectionCriterias data1) {
    Logger.log(Log.DEBUG, false, TAG, "indySetRegSelSettingE710 1");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getLastError());
    memValues.setDefaults();
    memValues.setRfCommand(cmd);
    int ret = 0;

    setRegister(1024, 0);

    // Only cmd 37 is handled. Any other cmd leaves ret at 0 and returns -1.
    switch (cmd) {
      case 37:
        storeSelectionCriterias(data1);
        ret = applySelection();
        break;
      default:
        break;
    }

    // This runs whether or not applySelection succeeded.
    setRegister(0, 1024);

    if (ret > 0) {
      return 0;
    } else {
      return -1;
    }
  }

	protected int getOemSetting(int type)
	{
		Logger.log(3, false, TAG, "indyGetOemSettingE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		// Clearing the whole state word before setting 2048 leaves exactly that one flag set.
		setRegister(0, getLastError());
		setRegister(2048, 0);
		memValues.setDefaults();
		memValues.setRfCommand(type);	
		
		int ret = -1;
		
		// Each read opcode is one below its write opcode in setOemSetting: 35/36 for 11, 6/7 for
		// 24, 60/61 for 44 and 43, 68/69 for 68.
		switch (type)
		{
			case 11:
				ret = writeRequestFrame(new byte[]{0, 35});
				break;
			case 24:
				ret = writeRequestFrame(new byte[]{0, 6});
				break;
			case 44:
				ret = writeRequestFrame(new byte[]{0, 60});					
				break;
			case 68:
				ret = writeRequestFrame(new byte[]{0, 68});					
				break;
			default:
				return -1;				
		}
		
		// A send length of 0 counts as failure here. The reply is read from lastMessage only after
		// a frame went out.
		if(ret > 0)
		{
			startIndySettingResponseThread(0);
			Logger.log(3, false, TAG, "end indyGetOemSettingE710");

			if(getDeviceName() == null)
				return -1;

			String retVal = getDeviceName();	

			return SledUtil.strToInt2(retVal);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}
	}

	/*************************************************************************************************************************
	*
	*	oem setting
	*
	**************************************************************************************************************************/		
	protected int setOemSetting(int type, String data)
	{
		Logger.log(3, false, TAG, "indySetOemSettingE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}		

		memValues.setDefaults();
		memValues.setRfCommand(type);

		byte[] tmp = null;
		int value = 0, ret = 0;
		
		value = SledUtil.strToIntWithDefault(data, 0);
		switch (type)
		{			
			case 11:
				sendCommand(0, 21, 0, (Object) null);
				// The cached setting is updated before sending, so it changes even when the send
				// fails.
				deviceLink.setGlobalBand(value);
				Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
				tmp = SledUtil.intToBytes4(value);			
				byte[] region_packet = new byte[tmp.length + 2];
				region_packet[0] = 0;
				region_packet[1] = 36;
				System.arraycopy(tmp, 0, region_packet, 2, tmp.length);
				ret = writeRequestFrame(region_packet);
				Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
				break;

			case 24:
				deviceLink.setLinkProfile(value);
				Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + value);
			   
				tmp = SledUtil.intToBytes4(value);			
				byte[] profile_packet = new byte[tmp.length + 2];
				profile_packet[0] = 0;
				profile_packet[1] = 7;
				System.arraycopy(tmp, 0, profile_packet, 2, tmp.length);		
				ret = writeRequestFrame(profile_packet);
				break;

			case 68:
				deviceLink.setLBTMode(value);				
				tmp = new byte[3];		
				tmp[0] = 0;
				tmp[1] = 69;
				// This register takes a single value byte rather than four.
				tmp[2] = SledUtil.intToHexByte(value);
				ret = writeRequestFrame(tmp);
				break;

			case 43:
				deviceLink.setPowerLimitation(value);
				Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + value);	
				tmp = SledUtil.intToBytes4(value);			
				// The fixed size of 6 relies on intToBytes4 returning four bytes; a longer array
				// would overflow the copy.
				byte[] power_packet = new byte[6];
				power_packet[0] = 0;
				power_packet[1] = 61;
				System.arraycopy(tmp, 0, power_packet, 2, tmp.length);
				ret = writeRequestFrame(power_packet);
				break;

			case 75:					
				tmp = new byte[2];		
				tmp[0] = 0;
				tmp[1] = 27;
				ret = writeRequestFrame(tmp);
				break;

			case 74:
				tmp = SledUtil.intToBytes4(value);			
				byte[] tx_packet = new byte[tmp.length + 2];
				tx_packet[0] = 0;				
				tx_packet[1] = 26;
				System.arraycopy(tmp, 0, tx_packet, 2, tmp.length);
				ret = writeRequestFrame(tx_packet);
				break;

			default:
				break;
		}										

		Logger.log(3, false, TAG, "indySetSettingE710::nResult = " + ret);

		// Here 0 also counts as success. Unknown types leave ret at 0, so they still start the
		// response thread and return 0.
		if(ret >= 0)
		{
			startIndySettingResponseThread(0);
			
			if (getDeviceName() == null )
			{
				return -1;
			}
			
			// For these types, register 0x24 is read back only when the send reported 0.
			if(type == 24 || type == 43 || type == 68)
			{
				if( ret == 0)
					indyGetRegSetting(0x24);
			}
			return 0;
		}		
		setRegister(0, getLastError());
		return -1;
	}
		
	/*************************************************************************************************************************
	*
	*	scanner setting
	*
	**************************************************************************************************************************/
	protected boolean restoreDefaultSettings() 
	{
		Logger.log(3, false, TAG, "setSettingsDefaultE710");
		
		if(!isAvailable()) 
		{
			return false;
		}		

		if(deviceLink == null)
			return false;

		// Cached defaults are reset first because the register writes below take their values from
		// them.
		deviceLink.setDefault();
		selectParam.setDefault();
	
		// Writes are spaced 20 ms apart, so the sequence blocks for about 160 ms. No write result
		// is checked; true only means the reader was available.
		indySetRegSetting(0x19, Integer.toString(0), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x21, Integer.toString(deviceLink.getStartQValue()), "0", "15", "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x34, Integer.toString(deviceLink.getIdleTime()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x13, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x33, Integer.toString(deviceLink.getAccessTimeout()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x28, Integer.toString(deviceLink.getToggle()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x1B, "1", null, "0", "0");
		SledUtil.sleep(20);
		// The power level is in tenths of a dBm and the E710 takes hundredths, so 300 is written as "3000".
		indySetRegSetting(0x1F, Integer.toString(deviceLink.getPowerLevel()*10), null, null, "0");
		SledUtil.sleep(20);
		
		return true;
	}	

	/*************************************************************************************************************************
	*
	*	get setting
	*
	**************************************************************************************************************************/
	protected String getSetting(int type)
	{
		Logger.log(3, false, TAG, "indyGetSetting");
		
		if(!isAvailable()) 
		{
			return null;
		}

		// Unknown types return an empty string; null comes back only when the reader is not
		// available.
		String retVal="";

		switch (type)
		{
			case 5:
				retVal = String.format("%d", deviceLink.getContinueMode());
				break;

			case 17:
				retVal = String.format("%d", deviceLink.getRssiTracking());
				break;

			case 21:
				retVal = String.format("5.80.27.15");
				break;

			case 45:
				byte[] accessbyte = new byte[4];
				for (int idx = 0; idx < 4; idx++)
				{
					// Splits the password big-endian: 0x12345678 gives bytes 12 34 56 78 and the
					// string "12345678". Values of zero or less give "0".
					accessbyte[idx]=(byte)((deviceLink.getAccessPassword()>>(24-idx*8))&0xFF);
				}					
				retVal = String.format("%s", (deviceLink.getAccessPassword() > 0) ? SledUtil.bytesToHex(accessbyte) : "0");
				break;

			case 50:
				retVal = String.format("%d", deviceLink.getINVTimeout());				
				break;

			case 61:
				retVal = String.format("%d", deviceLink.getHopping() ? 1 : 0);
				break;

			case 62:
				retVal = String.format("%d", deviceLink.getChannelNumber());
				break;

			case 0x3F:
				retVal = String.format("%d", deviceLink.getSimpleMode());				
				break;

			default:
				break;
		}
		return retVal;
	}

	/*************************************************************************************************************************
	*
	*	set setting
	*
	**************************************************************************************************************************/
	protected int setSetting(int type, String data)
	{
		Logger.log(3, false, TAG, "indySetSetting");
		
		if(!isAvailable()) return -1;

		int ret = 0;
		int value = SledUtil.strToIntWithDefault(data, 0);

		switch (type)
		{
			case 5:
				deviceLink.setContinueMode(value);				
				break;

			case 17:
				deviceLink.setRssiTracking(value);				
				break;

			case 45:
				// The password is cleared first, so data that is not exactly eight characters
				// leaves it at 0. "0000ABCD" is assembled as 0xABCD.
				deviceLink.setAccessPassword(0);
				if (data.length() == 8)
				{
					byte[] accessByte = SledUtil.hexToBytes(data);
					deviceLink.setAccessPassword(
							((0x000000FF & accessByte[0]) << 24) +
							((0x000000FF & accessByte[1]) << 16) +
							((0x000000FF & accessByte[2]) << 8) +
							((0x000000FF & accessByte[3]) << 0));
				}
				break;

			case 50:
				deviceLink.setINVTimeout(value);				
				break;

			case 0x3F:
				deviceLink.setSimpleMode(value);
				setSimpleInventory(value);
				break;

			default:
				break;
		}
		// ret is never changed, so every type returns 0 once the reader is available.
		return ret;
	}

	/*************************************************************************************************************************
	*
	*	hard ware command string return
	*
	**************************************************************************************************************************/
	protected String processStringCommand(byte type)
	{
		Logger.log(3, false, TAG, "processSBCmdStringE710");
		
		if(!isAvailable()) 
		{
			return Integer.toString(-1);
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);	
		int ret = -1;

		switch (type)
		{
			// -93 is the only command accepted; anything else returns "-1" without sending.
			case -93:
				setRegister(66608, 0);
				ret = sendSbCmd(type);
				break;			
			default:
				return Integer.toString(-1);
		}
		if(ret > 0)
		{
			startSDResponseThread(0);
			Logger.log(3, false, TAG, "end processSBCmdStringE710");
			String result = getDeviceName();

			if(result == null)
				return Integer.toString(-1);

			return result;
		}
		else
		{
			setRegister(0, getLastError());
			return Integer.toString(-1);
		}		
	}
	
	/*************************************************************************************************************************
	*
	*	hard ware command
	*
	**************************************************************************************************************************/
	protected int processSbCmd(byte type)
	{
		Logger.log(3, false, TAG, "processSBCmdE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);

		switch (type)
		{
			case -60:
			case -59:
			case -56:
			case -48:
			case -47:
			case -46:
			case -40:
			case -28:
			case -27:
			case -23:
			case -22:
			case 16:
			case 17:
				// Only adds the flag; bits already set stay set.
				setRegister(66624, 0);				
				break;

			case -45:
			case -43:
				setRegister(66608, 0);				
				break;

			// Unsupported commands clear the state word and return -1 without sending.
			default:
				setRegister(0, getLastError());
				return -1;
		}
	
		if(sendSbCmd(type) > 0)
		{
			startSDResponseThread(0);
			Logger.log(3, false, TAG, "end processSBCmdE710");
			String result = getDeviceName();

			if(result == null)
				return -1;

			return SledUtil.strToInt2(result);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}
	}		

	protected int processSbCmdWithData(byte type, byte[] data)
	{
		Logger.log(3, false, TAG, "processSBCmd b");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);

		switch (type)
		{
			case -128:
			case -64:
			case -63:
			case -58:
			case -55:
			case -9:
				setRegister(66624, 0);				
				break;

			case -57:
				setRegister(66608, 0);				
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}

		if(sendSbCmdWithData(type, data) > 0)
		{
			startSDResponseThread(0);
			Logger.log(3, false, TAG, "end processSBCmd b");
			String result = getDeviceName();

			if(result == null)
				return -1;

			return SledUtil.strToInt2(result);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}

	}
	
	/*************************************************************************************************************************
	*
	*	register setting & get
	*
	**************************************************************************************************************************/

	protected SelectionCriterias getRegSelSetting(int address)
	{
		Logger.log(3, false, TAG, "indyGetRegSelSetting");
		
		if(!isAvailable()) 
		{
			return null;
		}	
		
		setRegister(0, getLastError());
		memValues.setDefaults();
		memValues.setRfCommand(address);
		SelectionCriterias criterias = null;

		// Only address 0x1E is read; any other address returns null after the state word is
		// cleared.
		switch (address)
		{
			case 0x1E:				
				criterias = readSelectionCriterias();				
				break;
		}

		Logger.log(3, false, TAG, "end indyGetRegSelSetting");

		return criterias;
	}

	protected boolean reInit(Context context, Handler handler)
	{		
		Logger.log(3, false, TAG, "reInit");

		// On success initialized is left as it was; only enable() turns it on.
		if (null == context || null == handler)
		{
			Logger.log(0, true, TAG, "SLED Open Error");
			initialized = false;
			return false;
		}

		// This runs before retryCount is zeroed. setDeviceName only stores while a state bit is
		// set, so moving it below the reset would make it a no-op.
		setDeviceName("-1");
		retryCount = 0;
		this.setBlocked(false);

		// Existing helpers are kept and only missing ones are created; close() nulls channelList
		// and callbackWrapper but not the others.
		if(pendingPackets == null)
			pendingPackets = new CopyOnWriteArrayList<byte[]>();
		
		if(channelList == null)
			channelList = new ArrayList<String>();
		
		if(memValues == null)
			memValues = new MemoryValues();
		
		if(operations == null)
			operations = new OperationStats();
		
		if(macCommands == null)
			macCommands = new MacCommandBuilder();
		
		if(deviceLink == null)
			deviceLink = new ReaderSettings();
		
		if (selectParam == null)
			selectParam = new SelectParam();
		
		if (dataReader == null)
			dataReader = new SbParser();
		
		if (sbPacketBuilder == null)
			sbPacketBuilder = new SBBarcodePacketBuilder();
		
		this.context = context;
		this.handler = handler;		

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = bluetoothAdapter.getBluetoothLeScanner();

		if(bluetoothInterface == null)
			bluetoothInterface = new BluetoothInterface(this.context, this, interfaceHandler);

		if(bleController == null)
			bleController = new ScanConfig(this.context, handler2);
		else
			bleController.configure(this.context, handler2);

		bleController.start();

		// The barcode scanner is restarted only while isRunning is false, that is, when pauseBarcode
		// has not released it.
		if(!this.isRunning)
		{
            if (callbackWrapper == null)
            {
                callbackWrapper = new BarcodeScanner(this.context, this);
            }
            else
            {
                callbackWrapper.reset(this.context, this);
            }

            callbackWrapper.start();
			callbackWrapper.setResumeListener((BCResumeListener) null);
		}
			
		return true;
	}
 
	/**
	 * The reader starts disabled: isAvailable rejects every command until enable() is called.
	 */
	protected BTProtocol(Context context, Handler handler)
	{	
		Logger.log(3, false, TAG, "BTProtocol");

		retryCount = 0;
		this.setBlocked(false);

		counter = 0;

		pendingPackets = new CopyOnWriteArrayList<byte[]>();		
		channelList = new ArrayList<String>();
		memValues = new MemoryValues();
		operations = new OperationStats();
		macCommands = new MacCommandBuilder();
		deviceLink = new ReaderSettings();
		selectParam = new SelectParam();
		dataReader = new SbParser();	
		sbPacketBuilder = new SBBarcodePacketBuilder();

		setDeviceName("-1");

		this.context = context;
		this.handler = handler;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = bluetoothAdapter.getBluetoothLeScanner();
	
		bluetoothInterface = new BluetoothInterface(this.context, this, interfaceHandler);
		bluetoothInterface.reset();

		bleController = new ScanConfig(this.context, handler2);
		bleController.start();

		this.isRunning = false;
		callbackWrapper = new BarcodeScanner(this.context, this);
		callbackWrapper.start();
		callbackWrapper.setResumeListener((BCResumeListener) null);

		connectedDeviceName = null;
		connectedDeviceAddr = null;
	}

    protected boolean enable()
    {
        initialized = true;

        return true;
    }			

	protected boolean close()
	{
		Logger.log(3, false, TAG, "closeSled");
		
		// Response threads are stopped before resources are released and the handler is dropped.
		stopIndySettingResponseThread();
		stopSDResponseThread();
		stopINVResponseThread();
		stopAccessCmdResponseThread();
		stopAccessCmdTimeoutResponseThread();

		if(callbackWrapper != null)
		{
			callbackWrapper.stop();
			callbackWrapper.release();
			callbackWrapper = null;
		}

		if(channelList != null)
		{
			channelList.clear();
			channelList = null;
		}

		releaseResources();

		if(bleController != null)
			bleController.stop();		

		// After this every command returns -1 until enable(); reInit rebuilds channelList and
		// callbackWrapper.
		initialized = false;
        this.isRunning = false;

		this.handler = null;		
		
		return true;		
	}

	/**
	 * Frees what the Bluetooth link holds when the protocol closes: the ack timer stops and a
	 * link that is still up is disconnected, which also ends the interface's threads.
	 */
	private void releaseResources() {
		Logger.log(3, false, TAG, "releaseResources");

		stopAckDummyTimer();

		if (bluetoothInterface != null && bluetoothInterface.getState() != 0)
			disconnectBT();
	}

	@Override
	protected boolean resumeBarcode(BCResumeListener listener)
	{
		// Creates and starts a scanner only when none exists, and returns true only then.
		// isRunning is cleared either way.
		if(callbackWrapper == null)
		{
			callbackWrapper = new BarcodeScanner(this.context, this);
			callbackWrapper.start();
			callbackWrapper.setResumeListener(listener);
			this.isRunning = false;
			return true;
		}

		this.isRunning = false;
		return false;
	}	

	@Override
	protected boolean pauseBarcode()
	{
		// Stops and releases the scanner and sets isRunning, so reInit will not restart it.
		// Returns false when there was no scanner.
		if(callbackWrapper != null)
		{
			callbackWrapper.stop();
			callbackWrapper.release();
			callbackWrapper = null;
			this.isRunning = true;
			return true;
		}

		this.isRunning = true;
		return false;
	}

    protected boolean isAvailable() {
        if (!initialized) {
            Logger.log(3, false, TAG, "Sled is not available");
        }

        return initialized;
    }   
	
    protected void clearHotswap() {
        this.hotswapState = false;
    }
    
    protected boolean isHotswapState() {

        if (hotswapState) {
            Logger.log(3, false, TAG, "Sled is Hotswap State");
        }

        return hotswapState;
    }
	
    private boolean isConnected(byte[] data) {
        Logger.log(3, false, TAG, "isConnected");
        
        switch (getMode()) {
            case 1:
                Logger.log(3, false, TAG, "isConnected::RFR900");
                // For model 1, a frame of type 0x04 with byte 6 equal to 0x05 means not connected,
                // and data needs at least seven bytes. Model 2 always counts as connected; any
                // other model never does.
                if (data[0] == 'S' &&
                        data[1] == 'P' &&
                        data[2] == 0x04 &&
                        data[6] == 0x05)
                    return false;
                return true;
            case 2:
            	Logger.log(3, false, TAG, "isConnected::RFR901");
                return true;
            default:
                Logger.log(3, false, TAG, "isConnected::Other Error");
                return false;
        }
    }

	@Override
	protected void setDeviceName(String data)
	{
		// lastMessage is written only while the state word is nonzero. With no bits set the call
		// does nothing and the previous reply stays readable.
		if(getLastError() != 0)
		lastMessage =  data;
	}

	@Override
	protected String getDeviceName()
	{
		return lastMessage;
	}

	private String getRtcPayload(byte[] body)
	{
		Logger.log(3, false, TAG, "getRtcPayload");
		
		if((body == null) || (body.length == 0))
            return null;

		// nLen is the big-endian total frame length from bytes 3 and 4. The payload starts at
		// index 7 and has nLen - 9 bytes, leaving out the seven bytes before it and the two sum
		// bytes. A frame with no payload gives null.
		int nLen =((body[3] & 0xFF) * 256) + (body[4] & 0xFF);
		if (nLen <= 9) return null;
		byte[] timeByte = new byte[nLen - 9];
		String result = null;

		System.arraycopy(body, 7, timeByte, 0, nLen - 2 - 7);		
		
		// Multi-byte payloads are read from last byte to first, the reverse of the order
		// getCurrentTimeBytes returns. They are split with the same 6/4/5/5/6/6 bit widths into a
		// 14-digit YYYYMMDDhhmmss string. The split reads 32 bits, so it needs four time bytes;
		// two or three would make substring throw.
		if(timeByte.length > 1)
		{
			StringBuilder sbReverseBit = new StringBuilder();

			for (int idx = timeByte.length - 1 ; idx >= 0 ; idx--)
			{
				String byteHex = String.format("%02X", timeByte[idx]);
				sbReverseBit.append(String.format("%8S", Integer.toBinaryString(SledUtil.strToIntRadix(byteHex, 16))));
			}

			String aReverseBit = sbReverseBit.toString().replaceAll(" ", "0");
			sbReverseBit.delete(0, sbReverseBit.length());

			// The 6-bit year field holds 0..63 and is offset by 2000.
			sbReverseBit.append(String.format("%4S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(0, 6), 2) + 2000)));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(6, 10), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(10, 15), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(15, 20), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(20, 26), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(26, 32), 2))));

			result = sbReverseBit.toString().replaceAll(" ", "0");
		}
		else
		{
			// A single payload byte is returned as its unsigned decimal value, e.g. 0xFF gives
			// "255".
			String nHex = String.format("%02X", timeByte[0]);			
			result = Long.toString((long)Long.parseLong((String)nHex, 16));
		}

		return result;
	}

	private String formatHex(byte[] src, boolean pcRemove)
	{
		if((src == null) || (src.length == 0))
            return null;

		StringBuilder sbBody = new StringBuilder();

		try
		{
			// The top five bits of the first PC byte give the PC+EPC length in 16-bit words, minus
			// one. For example 0x30 gives 7 words, which is 14 bytes. A mismatch is only logged.
			int nHex = SledUtil.strToIntRadix(String.format("%02X", ((int)src[0]) & 0xFF), 16);
			int nPCLeng = (nHex >> 3) + 1;

			if (nPCLeng * 2 != src.length)
				Logger.log(1, false, TAG, "If this value is PC + EPC, PC length Error");

			// skip the two PC bytes when requested
			int index = pcRemove ? 2 : 0;

			for (int idx = index ; idx < src.length ; idx++)
				sbBody.append(String.format("%02X", (int)(src[idx] & 0xFF)));			
		}
		catch(NegativeArraySizeException ex)
		{
		}
		catch(NumberFormatException ex)
		{
		}

		// Conversion errors are swallowed; the result is whatever hex was built before them,
		// possibly empty.
		return sbBody.toString();
	}

	// packs the current date and time into 32 bits: year(6) month(4) day(5) hour(5) minute(6) second(6)
	private final byte[] getCurrentTimeBytes()
	{
		Logger.log(3, false, TAG, "getCurrentTime");
		
		GregorianCalendar cal = new GregorianCalendar();

		String sec = Integer.toBinaryString(cal.get(Calendar.SECOND));
		String min = Integer.toBinaryString(cal.get(Calendar.MINUTE));
		String hour = Integer.toBinaryString(cal.get(Calendar.HOUR_OF_DAY));
		String day = Integer.toBinaryString(cal.get(Calendar.DAY_OF_MONTH));
		String mon = Integer.toBinaryString(cal.get(Calendar.MONTH) + 1);
		String year = Integer.toBinaryString(cal.get(Calendar.YEAR) - 2000);
								
		Logger.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + mon + " year = " + year);

		StringBuilder sbBit = new StringBuilder();
		// Each field is space-padded to its width and the spaces then become zeros. The widths
		// hold only while year - 2000 stays within 0..63; a larger value lengthens the string and
		// shifts every later byte.
		sbBit.append(String.format("%6S", year));
		sbBit.append(String.format("%4S", mon));
		sbBit.append(String.format("%5S", day));
		sbBit.append(String.format("%5S", hour));
		sbBit.append(String.format("%6S", min));
		sbBit.append(String.format("%6S", sec));

		String sTimeDateString = sbBit.toString().replaceAll(" ", "0");

		Logger.log(3, false, TAG, "time string = " + sTimeDateString);
		
		long nTimeBit = 0;
		
		String shotBit = "";		

		byte[] reverseBit = new byte[4];
		
		// The 32-bit string is cut into four bytes, most significant first.
		for (int idx = 0; idx < 4; idx++)
		{
			String sLongBit = sTimeDateString.substring(idx * 8, idx * 8 + 8);
			nTimeBit = Long.parseLong((String)sLongBit, 2);
			reverseBit[idx] = SledUtil.intToHexByte((int)nTimeBit);
			Logger.log(3, false, TAG, String.format("%02X", reverseBit[idx]));
		}

		return reverseBit;
	}
	
	private void setRegSelMode(boolean bCheck)
	{
		if (bCheck)
		{
			// Changes the shared latestAck, so later sendRegSel calls send this mode too.
			latestAck[2] = 1;
		}
		else
		{
			latestAck[2] = 2;
		}		
	}

	protected int sendRegSel()
	{
		return sendPacket(latestAck);
	}

	protected int sendRegSelMode(boolean bCheck)
	{		
		setRegSelMode(bCheck);
		
		byte[] inventoryOPCode = new byte[3];

		inventoryOPCode[0] = 0;
		inventoryOPCode[1] = 32;

		if (bCheck)
		{
			inventoryOPCode[2] = 1;
		}
		else
		{
			inventoryOPCode[2] = 2;
		}

		return sendPacket(inventoryOPCode);
	}

	@Override
	protected int writeResponseFrame(byte[] body) {
		if(!isAvailable()) return -1;
		
		if( (body != null) && (body.length > 0) )
		{
			// Prefixes type byte 0. Null or empty input returns -2 without sending.
			byte[] message = new byte[body.length+1];

			message[0] = 0;
			System.arraycopy(body, 0, message, 1, body.length);

			return sendPacket(message);
		}

		return -2;
	}	

	protected int sendKeyEvent(byte type)
	{
		if(!isAvailable()) return -1;

		byte[] key = new byte[2];
		key[0] = 0;
		key[1] = type;

		return sendPacket(key);
	}

	/*************************************************************************************************************************
	*
	*	Packet Build & Send Command
	*
	**************************************************************************************************************************/
	protected int sendCommandType1(byte[] body) {	
		if(!isAvailable()) return -1;

		if( (body != null) && (body.length > 0) )
		{
			byte[] message = new byte[body.length+1];

			// Same framing as writeResponseFrame, but with type byte 1.
			message[0] = 1;
			System.arraycopy(body, 0, message, 1, body.length);
			return sendPacket(message);			
		}
		return -2;
	}

	protected int sendSbCmd(byte type) {	
		if(!isAvailable()) return -1;

		byte[] cmdBuf = sbPacketBuilder.buildPacket(type);

		// Model 1 uses the framed sendPacket path and model 2 uses sendPacketModel2; other models
		// return -1.
		if(getMode() == 1)
		{
			return sendPacket(cmdBuf);
		}
		else if(getMode() == 2)
		{
			return sendFramed(cmdBuf);
		}

		Logger.log(3, true, TAG, "ERROR OTHER MODEL 1");
		return -1;
	}

	protected int sendSbCmdWithData(byte type, byte[] data) {	
		if(!isAvailable()) return -1;

		byte[] cmdBuf = sbPacketBuilder.buildPacketWithPayload(type, data);

		if(getMode() == 1)
		{
			return sendPacket(cmdBuf);
		}
		else if(getMode() == 2)
		{
			return sendFramed(cmdBuf);
		}

		Logger.log(3, true, TAG, "ERROR OTHER MODEL 2");
		return -1;
	}

	/**
	 * Returns the frame length on success. Returns 0 when the frame is empty or a
	 * NullPointerException occurs, such as for a null body or with no bluetoothInterface. A
	 * non-null empty body throws out of buildPacket uncaught, so callers must pass at least the
	 * type byte.
	 */
	private int sendPacket(byte[] body) {
		int packetLen = -1;
		byte[] aMsg = null;

		try
		{
			aMsg = buildPacket(body);

			if( (aMsg != null) && (aMsg.length > 0) )
			{
				packetLen = aMsg.length;
				
				// Sends under listenerLock so frames from different threads are written one at a
				// time.
				synchronized(listenerLock)
				{
					bluetoothInterface.sendData(aMsg);
				}
			}
			else
			{
				packetLen = 0;
			}
		}
		catch(NullPointerException ex)
		{
			packetLen = 0;
		}

		return packetLen;
	}

	// frame: 'S' 'P', type byte, 2-byte total length, payload, 2-byte byte sum
	private final byte[] buildPacket(byte[] body) {
		// The frame is two marker bytes, the type taken from body[0], a two-byte length, the rest
		// of body and a two-byte sum, so it is body.length + 6 bytes long. For body {0, 6} the
		// frame is 53 50 00 00 08 06 00 B1: the length is 8, and 0x53+0x50+0x00+0x00+0x08+0x06 =
		// 0xB1.
		int packetlength = body.length + 6;
		byte[] mbuf = new byte[packetlength];
		int idx = 0;
		mbuf[idx++] = 'S';
		mbuf[idx++] = 'P';
		mbuf[idx++] = body[0];
		mbuf[idx++] = (byte) ((packetlength >> 8) & 0xFF);
		mbuf[idx++] = (byte) ((packetlength) & 0xFF);
		System.arraycopy(body, 1, mbuf, idx, body.length - 1);
		idx += body.length - 1;

		// The sum adds every byte before it as an unsigned value. Only the low 16 bits are kept,
		// high byte first.
		int crc = 0;

		for (int j = 0; j < idx; j++) {
			crc += mbuf[j] & 0xff;
		}
		mbuf[idx++] = (byte) ((crc >> 8) & 0xFF);
		mbuf[idx++] = (byte) ((crc) & 0xFF);

		return mbuf;
	}
	
	/*************************************************************************************************************************
	*
	*	Barcode State Machine
	*
	**************************************************************************************************************************/
	@Override
	protected void setRegister(int reg, int reg2) {	

		Logger.log(3, false, TAG, "SetState " + getStateName(reg2) + " -> " + getStateName(reg));

			// Bits in reg are set and then bits in reg2 are cleared; zero or negative arguments
			// are ignored. So setRegister(0, getLastError()) clears every bit, e.g. 0x0C becomes
			// 0.
			synchronized (operationLock) { 
	        	if (reg > 0) {
	            	retryCount |= reg;
				}
				
	        	if (reg2 > 0) {
	            	retryCount &= ~reg2;
				}
        }

		Logger.log(3, false, TAG, "SetState = " + retryCount);
	}

	@Override
	protected int getBarcodeState() {
		// The lock is static, so bcState reads and writes are serialized across all instances.
		synchronized (lock) {
			return this.bcState;
		}
	}

	@Override
	protected void setBarcodeState(int data) {
		Logger.log(3, false, TAG, "SetBCState");
		
		synchronized (lock) {
			bcState = data;
		}
		
		Logger.log(3, false, TAG, "SetState = " + bcState);
	}

	@Override
	protected int getLastError() {
		synchronized (operationLock) {
			return retryCount;
		}
	}
	
	/*************************************************************************************************************************
	*
	*	Variables
	*
	**************************************************************************************************************************/
	protected boolean isBlocked() {
		// Reports the blocked flag, not the initialized flag that isAvailable checks; enable() leaves
		// this value unchanged.
		return blocked;
	}

	private void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}	

    /**
     * Feeds one reply into FrameReader and sets the device name from the decoded frame. Unless it
     * returns early, it then stores getLastError in register 0.
     */
    protected int processReply(byte[] data) {
        int result = 0;
        // "-1" is the default name; every early return below leaves it in place.
        setDeviceName("-1");
        dataReader.parseBarcodeData(data);

        int p2 = dataReader.getResult();

        // A nonzero status stores the last error in register 0 and stops before the frame type is
        // read.
        if (p2 != 0) {
            int error = getLastError();
            setRegister(0, error);
            return result;
        }

        // With flag bit 0 set, the reply ends here: the name stays "-1" and register 0 keeps its
        // old value.
        if ((dataReader.getStatus() & 1) == 1) {
            return result;
        }

        int infoCount = dataReader.getType();

        // Type 5 forwards the payload through sendCommand and returns, so neither the name nor
        // register 0 is touched.
        if (infoCount == 5) {
            sendCommand(4, 88, 0, (Object) dataReader.getBarcodeData());
            return result;
        }

        // At this point p2 is always 0, because any nonzero status has already returned above.
        // Every Integer.toString(p2) in these cases therefore sets the name to "0".
        switch (infoCount) {
            // Types 7, 11 and 6 end here with the name still "-1" and register 0 unchanged.
            case 7:
                return result;
            case 11:
                return result;
            case 6:
                return result;
            case 3:
                setDeviceName(Integer.toString(p2));
                break;
            case 4:
                // The reader is reset before the name is set. The flags tested after the switch
                // are read after this reset.
                dataReader.getReasonOfNak();
                setDeviceName(Integer.toString(p2));
                break;
            case 12:
                // Type 12 sends a command with -32 and no payload before recording the status as
                // the name.
                sendCommand(4, 88, -32, (Object) null);
                setDeviceName(Integer.toString(p2));
                break;
            case 9:
                setDeviceName(dataReader.getRevision());
                break;
            case 2:
                setDeviceName(Integer.toString(p2));
                // Type 2 records status 0 as the name, then calls the four read steps in this
                // fixed sequence.
                dataReader.getSupportedBaudrate();
                dataReader.getSupportedParity();
                dataReader.getSupportedOption();
                dataReader.getSupportedCmds();
                break;
            case 8: {
                // memValues is cleared only when the count index is 0. The name comes from
                // getCountValue, not from the index.
                int index = dataReader.getRequestParam();
                if (index == 0) {
                    memValues.setDefaults();
                }
                int value = dataReader.getRequestParamData();
                setDeviceName(Integer.toString(value));
                break;
            }
            case 10: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            case 0: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            case 1: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            default:
                setDeviceName(Integer.toString(p2));
                break;
        }
        // Bit 0 is known to be clear here, so this test only checks bit 1. Flags 0 gives 0 != 2
        // and writes register 0; flags 2 gives 2 == 2 and skips the write.
        boolean cmd = (dataReader.getStatus() & 3) != 2;

        if (cmd) {
            int error = getLastError();
            setRegister(0, error);
        }

        return result;
    }

    /**
     * Decodes a reply to the command identified by getLastError into the device name, then stores
     * getLastError in register 0. The early returns for short or rejected replies skip that
     * register write.
     */
    protected int parseCommandReply(byte[] replyData) {
        int result = 0;
        String versionPart;
        String p1;
        int error = getLastError();
        // Default name, kept when the reply is too short or byte 5 is rejected.
        setDeviceName("-1");

        // The value from getLastError selects the branch. Every branch reads replyData[5], so a
        // reply shorter than 6 bytes returns early with the name still "-1" and register 0 not
        // written. The same happens when isValidCommand rejects byte 5.
        if (error == 66112) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // Serial replies for 66112, 66128, 66144, 66640 and 66448 are parsed without the
            // isConnected check that most other codes use.
            p1 = extractResult(replyData);
            setDeviceName(p1);
        } else if (error == 66128) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = extractResult(replyData);
            setDeviceName(p1);
        } else if (error == 66144) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = extractResult(replyData);
            setDeviceName(p1);
        } else if (error == 65552) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // 65552 and 65568 only need a valid byte 5; the name is then the fixed "0" with no
            // further parsing.
            setDeviceName("0");
        } else if (error == 66640) {
            // This command is sent before the length and validity checks, so it goes out even when
            // the reply is shorter than 6 bytes or byte 5 is rejected.
            sendCommand(4, 90, 0, (Object) null);

            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = extractResult(replyData);
            setDeviceName(p1);
        } else if (error == 65568) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            setDeviceName("0");
        } else if (error == 65584) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // 65584, 66064 and 66944 are likewise parsed with parseVersion without an isConnected
            // check.
            versionPart = extractPayload(replyData);
            setDeviceName(versionPart);
        } else if (error == 66448) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = extractResult(replyData);
            setDeviceName(p1);
        } else if (error == 66064) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            versionPart = extractPayload(replyData);
            setDeviceName(versionPart);
        } else if (error == 66944) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            versionPart = extractPayload(replyData);
            setDeviceName(versionPart);
        } else if (error == 66080) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // From here on, each code first calls isConnected. False sets the name to "-5" instead
            // of parsing the reply.
            boolean challenge = isConnected(replyData);
            if (challenge) {
                String modelPart = extractVersion(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65616) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = extractVersion(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66416) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = extractVersion(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66832) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                // 66832, 66864, 66896 and 66928 use parseRevision. The other connected branches
                // use parseModel, parseVersion, parseSerial or parseExtra.
                String revision = extractPreset(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66864) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = extractPreset(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66896) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = extractPreset(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66928) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = extractPreset(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66400) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String modelPart = extractVersion(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66560) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String modelPart = extractVersion(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66704) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66672) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65632) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65648) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65664) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65680) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66384) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66048) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65792) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                // For this code, and the others whose connected branch sets "0", a connected reply
                // gives the fixed name "0" rather than parsed text.
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65808) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66688) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66656) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65824) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65888) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66576) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66592) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 67344) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 67360) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66432) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66816) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66848) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66880) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66912) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66336) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65904) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65920) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66368) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65936) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65872) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66352) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65840) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65856) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                // 65856 is the only code parsed with parseExtra.
                String versionPart2 = getRtcPayload(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66160) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractResult(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66176) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractResult(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66192) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractResult(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66304) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractResult(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66320) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = extractResult(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                versionPart = extractPayload(replyData);
                setDeviceName(versionPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        }
        // Reached only when the reply passed both the length check and isValidCommand.
        // getLastError is called again here rather than reusing error.
        setRegister(0, getLastError());
        return result;
    }

    /**
     * This dispatches on the value returned by getLastError(). Each register-reply case always
     * ends with setRegister(0, sameValue), even when the reply is too short to parse. pkt_type is
     * returned only from the default branch and is 0 otherwise.
     */
    protected int processResponse(byte[] responseBytes) {
        int pkt_type = 0;
        int command = getLastError();

        // "-1" is the result whenever no branch below sets another value, for example with a short
        // reply or an unknown address.
        setDeviceName("-1");
        switch (command) {
            case 512:
                if (responseBytes.length >= 8) {
                    memValues.setAllValues(SledUtil.readShortLittleEndian(responseBytes, 3), SledUtil.readIntLittleEndian(responseBytes, 7), 0);
                    if (memValues.getAddress() == 0x0706) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        // A raw -1 counts as no value here. The stored setting is then left
                        // unchanged and its previous value is reported.
                        if (ret != -1) {
                            deviceLink.setPowerLevel(ret);
                        }
                        // The report uses integer division. A stored count of 25 reports "2".
                        setDeviceName(Integer.toString(deviceLink.getPowerLevel() / 10));
                    } else if (memValues.getAddress() == 0x0908) {
                        SledUtil.skipBytes(responseBytes, responseBytes.length);
                        // This is a signed 16-bit value, low byte first, in tenths. Bytes 0x9C
                        // 0xFF give -100, which reports "-10.0".
                        double v = ((short) (((responseBytes[4 + 1] & 0xFF) << 8) | (responseBytes[4] & 0xFF)) / 10.0);
                        Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + v);
                        setDeviceName(Double.toString(v));
                    } else if (memValues.getAddress() == 0xc19) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = SledUtil.strToIntWithDefault(rString, 0);
                            Logger.log(3, false, TAG, "DYN RF MODE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDYNRFMode(r);
                        }
                        Logger.log(3, false, TAG, "DYN RF MODE = " + deviceLink.getDYNRFMode());
                        setDeviceName(Integer.toString(deviceLink.getDYNRFMode()));
                    } else if (memValues.getAddress() == 0xc1a) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = SledUtil.strToIntWithDefault(rString, 0);
                            Logger.log(3, false, TAG, "DYN START Q = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDYNStartQ(r);
                        }
                        Logger.log(3, false, TAG, "DYN START Q = " + deviceLink.getDYNStartQ());
                        setDeviceName(Integer.toString(deviceLink.getDYNStartQ()));
                    } else if (memValues.getAddress() == 0xc1b) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = SledUtil.strToIntWithDefault(rString, 0);
                            Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDYNModeSequence(r);
                        }
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + deviceLink.getDYNModeSequence());
                        setDeviceName(Integer.toString(deviceLink.getDYNModeSequence()));
                    } else if (memValues.getAddress() == 0xc1c) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = SledUtil.strToIntWithDefault(rString, 0);
                            Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDYNModeQPerMode(r);
                        }
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + deviceLink.getDYNModeQPerMode());
                        setDeviceName(Integer.toString(deviceLink.getDYNModeQPerMode()));
                    } else if (memValues.getAddress() == 0x201) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setFreqState(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getFreqState()));
                    } else if (memValues.getAddress() == 0xc03) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        double uDouble = 0;
                        String uString = null;
                        if (ret != -1) {
                            // The low 16 bits are multiplied by 6 and divided by the high 16 bits.
                            // For example, 0x00020005 gives 5 * 6 / 2 = 15.0, and stripping the
                            // dot stores "150". When the high half is 0, double division gives
                            // Infinity or NaN rather than an exception.
                            uDouble = (((ret & 0xFFFF) * 6.0) / (ret >> 16));
                            uString = Double.toString(uDouble).replaceAll("\\.", "");
                            deviceLink.setEnabledChannel(uString);
                        }
                        setDeviceName(deviceLink.getEnabledChannel());
                    } else if (memValues.getAddress() == 0xc02) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setOnChannel(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getOnChannel()));
                    } else if (memValues.getAddress() == 0x905) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setToggle(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getToggle()));
                    } else if (memValues.getAddress() == 0x903) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            // The value is split into three 4-bit fields. For example, 0x0321
                            // gives read byte limit 1, max tag buffer size 2 and query sensitivity
                            // 3.
                            deviceLink.setStartQValue(((ret >> 0) & 0xF));
                            deviceLink.setMaxQValue(((ret >> 4) & 0xF));
                            deviceLink.setMinQValue((ret >> 8) & 0xF);
                        }

                        // Which field is reported depends on the pending command. For any command
                        // other than 33, 26 or 28 the result stays "-1".
                        if (memValues.getRfCommand() == 33) {
                            setDeviceName(Integer.toString(deviceLink.getStartQValue()));
                        } else if (memValues.getRfCommand() == 26) {
                            setDeviceName(Integer.toString(deviceLink.getMinQValue()));
                        } else if (memValues.getRfCommand() == 28) {
                            setDeviceName(Integer.toString(deviceLink.getMaxQValue()));
                        }
                    } else if (memValues.getAddress() == 0x0705) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setDwelltime(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getDwelltime()));
                    } else if (memValues.getAddress() == 0x0) {
                        // Bytes 7 down to 4 are joined as signed decimals with no separator. Bytes
                        // 1, 2, 0, 10 give "12010", and a byte 0xFF contributes "-1".
                        String data1 = Integer.toString(SledUtil.strToIntRadix(Byte.toString(responseBytes[7]), 10));
                        String data2 = data1 + Integer.toString(SledUtil.strToIntRadix(Byte.toString(responseBytes[6]), 10));
                        String data3 = data2 + Integer.toString(SledUtil.strToIntRadix(Byte.toString(responseBytes[5]), 10));
                        String data4 = data3 + Integer.toString(SledUtil.strToIntRadix(Byte.toString(responseBytes[4]), 10));
                        setDeviceName(data4);
                    } else if (memValues.getAddress() == 0xB67) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xb68) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xb6f) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xFDBF) {
                        memValues.setValue(SledUtil.readShortLittleEndian(responseBytes, 7));
                        // Only 0xFDBF and 0xFDBE map to results. Any other value leaves the
                        // default "-1".
                        if (memValues.getValue() == 0xFDBF) {
                            setDeviceName(Integer.toString(0));
                        } else if (memValues.getValue() == 0xFDBE) {
                            setDeviceName(Integer.toString(-1));
                        }
                    } else if (memValues.getAddress() == 0x801) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x802) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x803) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x804) {
                        int ret = SledUtil.readIntLittleEndian(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x805 ||
                            memValues.getAddress() == 0x806 ||
                            memValues.getAddress() == 0x807 ||
                            memValues.getAddress() == 0x808 ||
                            memValues.getAddress() == 0x809 ||
                            memValues.getAddress() == 0x80a ||
                            memValues.getAddress() == 0x80b ||
                            memValues.getAddress() == 0x80c) {
                        StringBuilder sb = new StringBuilder();
                        // Everything from byte 4 to the end becomes two uppercase hex digits per
                        // byte. For example, 0x0A 0xFF gives "0AFF".
                        for (int i = 4; i < responseBytes.length; i++) {
                            sb.append(String.format("%02X", responseBytes[i] & 0xFF));
                        }
                        String uidString = sb.toString();
                        setDeviceName(uidString);
                    } else if (memValues.getAddress() == 0xff1) {
                    }
                }

                setRegister(0, 512);
                break;

            case 2048:
                if (responseBytes.length >= 48) {
                    memValues.setAllValues(SledUtil.readIntLittleEndian(responseBytes, 27), SledUtil.readIntLittleEndian(responseBytes, 31), SledUtil.readIntLittleEndian(responseBytes, 47));

                    if (memValues.getAddress() == 0x00AC) {
                        deviceLink.setGlobalBand(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getGlobalBand()));
                    } else if (memValues.getAddress() == 0x008C) {
                        // The channel is the value above the low 8 bits. For example, 0x0305 gives
                        // channel 3.
                        deviceLink.setLinkProfile(memValues.getValue() >> 8);
                        setDeviceName(Integer.toString(deviceLink.getLinkProfile()));
                    } else if (memValues.getAddress() == 0x00A4) {
                        deviceLink.setBaudRate(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getBaudRate()));
                    } else if (memValues.getAddress() == 0x00A6) {
                        deviceLink.setPowerLimitation(memValues.getValue());
                        // The stored dwell is kept whole, and only the report is divided by 10 in
                        // integer arithmetic.
                        setDeviceName(Integer.toString(deviceLink.getPowerLimitation() / 10));
                    } else if (memValues.getAddress() == 0x03c3) {
                        deviceLink.setLBTMode(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getLBTMode()));
                    } else if (memValues.getAddress() == 0x015C) {
                        deviceLink.setLBTOnPossiblity(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getLBTOnPossiblity()));
                    } else if (memValues.getAddress() == 0x0600) {
                        deviceLink.setRFMode4(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getRFMode4()));
                    } else if (memValues.getAddress() == 0x0037) {
                        deviceLink.setModule(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getModule()));
                    }
                }

                setRegister(0, 2048);
                break;

            case 4096:
                if (responseBytes.length >= 32) {
                    memValues.setStatus(SledUtil.readIntLittleEndian(responseBytes, 31));
                    setDeviceName(Integer.toString(0));
                }
                setRegister(0, 4096);
                break;

            case 8192:
                if (responseBytes.length >= 64) {
                    // The status byte is signed. It is compared with 0x0E only after a reply of at
                    // least 64 bytes has arrived.
                    memValues.setStatus(responseBytes[60]);
                    if (memValues.getStatus() == 0x0E) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 8192);
                break;

            case 16384:
                if (responseBytes.length >= 16) {
                    memValues.setStatus(responseBytes[12]);
                    if (memValues.getStatus() == 0x00) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 16384);
                break;

            case 32768:
                if (responseBytes.length >= 16) {
                    memValues.setStatus(responseBytes[12]);
                    if (memValues.getStatus() == 0x0A || memValues.getStatus() == 0x09) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 32768);
                break;

            default:
                pkt_type = processCmdPackets(responseBytes);
                if (pkt_type == 1) {
                    // Bit 2 is tested before bit 1. If both are set, only message 5 is scheduled.
                    if ((command & 2) > 0) {
                        handler2.sendEmptyMessageDelayed(5, deviceLink.getIdleTime());
                    } else if ((command & 1) > 0) {
                        handler2.sendEmptyMessageDelayed(32, deviceLink.getIdleTime());
                    } else {
                        int cmd = toRFCmdMsg(memValues.getRfCommand());
                        switch (cmd) {
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 51:
                            case 52:
                                // On a password mismatch, -32 is reported for the command and the
                                // method returns at once. No delayed message is scheduled in that
                                // case.
                                if (operations.isIdle()) {
                                    if (operations.isWatchExpired(deviceLink.getAccessTimeout(), true)) {
                                        setRegister(0, getLastError());
                                        sendCommand(0, cmd, -32, null);
                                        return pkt_type;
                                    }
                                    // These are exact matches, so a last-error value with several
                                    // bits set falls through to setRegister.
                                    if (command == 4) {
                                        handler2.sendEmptyMessageDelayed(6, deviceLink.getAccessIdleTime());
                                    } else if (command == 8) {
                                        handler2.sendEmptyMessageDelayed(22, deviceLink.getAccessIdleTime());
                                    } else if (command == 16) {
                                        handler2.sendEmptyMessageDelayed(23, deviceLink.getAccessIdleTime());
                                    } else if (command == 32) {
                                        handler2.sendEmptyMessageDelayed(24, deviceLink.getAccessIdleTime());
                                    } else if (command == 64) {
                                        handler2.sendEmptyMessageDelayed(25, deviceLink.getAccessIdleTime());
                                    } else if (command == 256) {
                                        handler2.sendEmptyMessageDelayed(26, deviceLink.getAccessIdleTime());
                                    } else if (command == 128) {
                                        handler2.sendEmptyMessageDelayed(27, deviceLink.getAccessIdleTime());
                                    } else {
                                        setRegister(0, getLastError());
                                    }
                                    break;
                                }
                                setRegister(0, getLastError());
                                // Success takes priority over failure, and failure over error. A
                                // zero fail code is reported as -1 and a zero error code as -32,
                                // so the outcome without any success is never 0.
                                if (operations.getSuccessfulAccessPackets() > 0) {
                                    if (command == 4 ||
                                            command == 4194304 ||
                                            command == 8388608) {
                                        sendCommand(0, cmd, 0, operations.getTagData());
                                    } else {
                                        sendCommand(0, cmd, 0, null);
                                    }
                                } else if (operations.getBackScatteredError() > 0) {
                                    sendCommand(0, cmd, operations.getTagErrorCode() == 0 ? -1 : operations.getTagErrorCode(), null);
                                } else {
                                    sendCommand(0, cmd, operations.getProErrorCode() == 0 ? -32 : operations.getProErrorCode(), null);
                                }
                                break;

                            default:
                                setRegister(0, getLastError());
                                break;
                        }
                    }
                } else if (pkt_type == 4080) {
                    // The inventory start is handled only when bit 2 of the last-error value is
                    // clear.
                    if ((command & 2) == 0) {
                        indyInventoryDefault();
                    }
                } else if (pkt_type == 4081) {
                    indyStop2();
                } else if (pkt_type == 64703) {
                    setDeviceName("0");
                    setRegister(0, 2);
                } else if (pkt_type == -3 && getLastError() != 2) {
                    setRegister(0, getLastError());
                }
                break;
        }
        
        return pkt_type;
    }

    /**
     * This reads the packet type from offset 3 and the data length from offset 5. It returns the
     * packet type, -1 for a tag packet with bit 0 of byte 1 set, or -3 for an unknown type.
     */
    private int processCmdPackets(byte[] responseBytes) {
        Logger.log(3, false, TAG, "processCmdPackets");
        int data_len;
        int pkt_type;

        pkt_type = SledUtil.readShortLittleEndian(responseBytes, 3);
        data_len = SledUtil.readShortLittleEndian(responseBytes, 5);

        switch (pkt_type)
        {
            case 0:
                Logger.log(3, false, TAG, "COMMAND_BEGIN");
                // A new command begins by ending any access response thread still running from the
                // previous one.
                if (accessCmdResponseThread != null) {
                    stopAccessCmdResponseThread();
                }
                int cmd = toRFCmdMsg(memValues.getRfCommand());
                switch (cmd) {
                    case 5:
                        if (isConnected == false)
                            startAccessCmdTimeoutResponseThread((long) (deviceLink.getDwelltime() + 5000));
                        break;

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        startAccessCmdTimeoutResponseThread(0L);
                        break;
                }
                setDeviceName("0");
                break;

            case 1:
                Logger.log(3, false, TAG, "COMMAND_END");
                stopAccessCmdTimeoutResponseThread();
                setDeviceName("0");
                break;

            case 14:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 10:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 4:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;

            case 3:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;

            case 5:
            {
                // The payload length is counted in 4-byte words, three of which are not tag data.
                // For example, data_len 8 gives (8 - 3) * 4 = 20 bytes.
                data_len = (data_len - 3) * 4;

                if (data_len > 0)
                {
                    // Bit 0 of byte 1 set makes the whole packet return -1, so the caller sees
                    // neither a tag nor pkt_type 5.
                    switch (responseBytes[1] & 1) {
                        case 0:
                            // If any bit of 0xC001fc is set in the last-error value, the tag is
                            // neither counted nor reported.
                            if ((getLastError() & 0xC001fc) == 0) {
                                operations.incTotalReadCount();
                                // In tag report mode 0 only the first tag of the operation is
                                // reported, and setRegister(0, 2) runs on that tag. Every later
                                // tag is counted and then dropped.
                                if (deviceLink.getContinueMode() == 0) {
                                    if (operations.getTotalReadCount() != 1) {
                                        break;
                                    }
                                    setRegister(0, 2);
                                }
                                // Bits 6-7 of byte 1 give a padding count from 0 to 3, which is
                                // taken off the end. With 20 bytes and a padding count of 2,
                                // tagDataLen is 18 and 16 bytes are copied from offset 20.
                                int tagDataLen = data_len - (responseBytes[1] >> 6 & 3);
                                // This check holds only when tagDataLen - 2 lies in 0..length-20.
                                // So any packet that gets past it has at least 20 bytes, which
                                // makes bytes 16-18 readable below.
                                if (tagDataLen - 2 < 0 || tagDataLen - 2 > responseBytes.length - 20) {
                                    Logger.log(3, false, TAG, "tag data length out of range = " + tagDataLen);
                                    break;
                                }
                                byte[] dataStorage = new byte[tagDataLen - 2];
                                try
                                {
                                    System.arraycopy(responseBytes, 20, dataStorage, 0, tagDataLen - 2);
                                }
                                catch (ArrayIndexOutOfBoundsException ex)
                                {
                                    ex.printStackTrace();
                                }
                                StringBuilder builder = new StringBuilder(formatHex(dataStorage, isReading));

                                // RSSI in tenths at bytes 16-17, phase at byte 18
                                if (responseBytes.length > 17) {
                                    short phase_short = (short) (responseBytes[18] & 0xFF);
                                    // While scanning, the RSSI goes out as a location value inside
                                    // the tag text on command 5. While writing, only the location
                                    // value goes out, as an Integer, through sendCommandAsync on
                                    // 17.
                                    if(isScanning || isWriting){
                                        double rssi = (short) (((responseBytes[16 + 1] & 0xFF) << 8) | (responseBytes[16] & 0xFF)) / 10.0;
                                        if(isScanning){
                                            builder.append(";loc:");
                                            builder.append(SledUtil.dbmToPercent(rssi));
                                            // Phase is appended only while isStopped. Frequency is
                                            // appended only while isPaused and after a
                                            // carrier-info packet has set frequency.
                                            if( isStopped) {
                                                builder.append(":pha:");
                                                builder.append(phase_short);
                                            }
                                            if( isPaused && frequency != null)
                                            {
                                                builder.append(":freq:");
                                                builder.append(frequency);
                                            }
                                            sendCommand(0, 5, 0, builder.toString());
                                        }else {
                                            sendCommandAsync(0, 17, 0, Integer.valueOf(SledUtil.dbmToPercent(rssi)));
                                        }
                                    } else {
                                        // RSSI is appended only when the RSSI mode is above 0. It
                                        // is printed as a double, so raw -652 becomes "-65.2".
                                        if (deviceLink.getRssiTracking() > 0) {
                                            double rssi = (short) (((responseBytes[16 + 1] & 0xFF) << 8) | (responseBytes[16] & 0xFF)) / 10.0;

                                            builder.append(";rssi:");
                                            builder.append(rssi);
                                            if (isStopped) {
                                                builder.append(":pha:");
                                                builder.append(phase_short);
                                            }
                                            if (isPaused && frequency != null) {
                                                builder.append(":freq:");
                                                builder.append(frequency);
                                            }
                                        }
                                        if (epcDecodeEnabled)
                                        {
                                            // The decoder sees the whole builder text, including
                                            // any ";rssi:" suffix already added. The ";epcdc:"
                                            // part is added only when decoding gives non-empty
                                            // text.
                                            EPCData epcData = EPCConvert.getInstance().decode(builder.toString());
                                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                                builder.append(";epcdc:");
                                                builder.append(epcData.getDecodeData());
                                            }
                                        }

                                        // When bit 0 of the last-error value is set, the tag text
                                        // is kept in pendingData and not sent. The next access
                                        // packet joins it to its read data. When the last-error
                                        // value is 0, nothing is sent.
                                        if((getLastError() & 0x000001) > 0) {
                                            pendingData = builder.toString();
                                        } else  if(getLastError() != 0) {
                                            sendCommand(0, 5, 0, builder.toString());
                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            return -1;
                    }
                }

                break;
            }

            case 6:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_TAG_ACCESS");

                int offset = responseBytes[1] >> 6 & 3;
                int cmd_type = responseBytes[12] & 0xFF;
                operations.setTagErrorCode(responseBytes[13] & 0xFF);
                operations.setProErrorCode(SledUtil.readShortLittleEndian(responseBytes, 15));
                // Bit 1 of byte 1 marks a failure and bit 1 is tested first. Fail code 1 is
                // recorded only while no access has succeeded yet.
                if((responseBytes[1] & 2) > 0) {
                    if (operations.getSuccessfulAccessPackets() == 0)
                    {
                        operations.setBackScatteredError(1);
                    }
                } else if((responseBytes[1] & 1) > 0) {
                    if (operations.getSuccessfulAccessPackets() == 0)
                    {
                        // The error remap runs only while nothing has succeeded. 0xFFFF becomes 10
                        // and 2..4 become 12..14, while other codes keep the raw value read above.
                        int errorcode = operations.getProErrorCode();
                        if(errorcode == 0xFFFF) {
                            errorcode = 10;
                        }
                        else if((errorcode == 2) || (errorcode == 3) || (errorcode == 4)) {
                            errorcode += 10;
                        }
                        operations.setProErrorCode(errorcode);
                    }
                } else {
                    operations.incSuccessfulAccessPackets();
                    switch (cmd_type) {
                        case 194:
                        case 48:
                        case 49:
                        {
                            // This nets to data_len * 4 - 12. Here data_len is still the raw word
                            // count, because the case 5 rescaling never runs for this packet. For
                            // example, data_len 6 gives 12 bytes, and the bits 6-7 padding count
                            // of byte 1 is then subtracted.
                            int data_l = (data_len * 4) + 8 - 20 - 4;
                            data_l += 4;
                            // Data is copied only for the first successful access, or for every
                            // one when bit 0 of the last-error value is set. The bounds test keeps
                            // the copy inside the packet.
                            if (data_l > 0 && data_l - offset >= 0 && data_l - offset <= responseBytes.length - 20
                                    && (operations.getSuccessfulAccessPackets() == 1 || (getLastError() & 0x000001) > 0)) {
                                byte[] dataStorage = new byte[data_l - offset];
                                System.arraycopy(responseBytes, 20, dataStorage, 0, data_l - offset);
                                Logger.log(3, false, TAG, "Message_read -> " + dataStorage);

                                String templateString = formatHex(dataStorage, false);
                                if (templateString != null) {
                                    if((getLastError() & 0x000001) > 0)	{
                                        // This consumes the tag text stored by the preceding tag
                                        // packet and clears it, so each pending tag is joined to
                                        // at most one read result.
                                        templateString = pendingData + "^custom=" + templateString;
                                        pendingData = null;
                                        sendCommand(0, 18, 0, templateString);
                                    } else if(getLastError() == 0) {
                                    }
                                }

                                // The read result is stored even when it was also sent on command
                                // 18. processResponse passes it on for commands 4, 4194304 and
                                // 8388608.
                                if(templateString != null) {
                                    operations.setTagData(templateString);
                                }
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
                break;

            case 11:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 9:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;

            case 8:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_END");
                break;

            case 2:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;

            case 7:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;

            case 12:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_CARRIER_INFO");
                // This reads bytes 12-14 low byte first.
                int freq = (short) (((responseBytes[12 + 2] & 0xFF) << 16) | ((responseBytes[12 + 1] & 0xFF) << 8) | (responseBytes[12] & 0xFF));
                // Whether the value is multiplied by 250 depends only on which values of
                // deviceLink.getGlobalBand() are listed in needsFreqScaling.
                if (needsFreqScaling())
                {
                    freq = 250 * freq;
                    Logger.log(3, true, TAG, "processing freq = " + freq);
                }
                Logger.log(3, true, TAG, "freq = " + freq);

                {
                    int multiple = 10;
                    // The digit count picks where the decimal point goes. For example, 902750 has
                    // 6 digits, so the divisor is 1000 and the text is "902.750". A value of 0 or
                    // less gives a count below 4, so frequency keeps its previous value.
                    int digits = (int) (Math.log10(freq) + 1);
                    if (digits==4)
                        multiple = 10;
                    else if (digits==5)
                        multiple = 100;
                    else if (digits==6)
                        multiple = 1000;

                    if (digits>=4)
                    {
                        int integerPart = freq/multiple;
                        int decimalPart = freq%multiple;

                        frequency = new StringBuilder(String.format("%d.%d", integerPart, decimalPart)).toString();
                        Logger.log(3, true, TAG, "a = " + integerPart + ", b = " + decimalPart + ", final freq = " + frequency);
                    }
                }
                break;

            case 4081:
                Logger.log(3, false, TAG, "STOP_OPERATION");
                break;

            case 2305:
                Logger.log(3, false, TAG, "HST_INV_CFG");
                break;

            case 64703:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                Logger.log(3, false, TAG, "INVENTORY_START");
                break;

            default:
                Logger.log(3, false, TAG, "default error pkt_type = " + pkt_type);
                pkt_type = -3;
                break;
        }

        return pkt_type;
    }

    /**
     * The result depends only on the value of deviceLink.getGlobalBand(), and every unlisted value
     * gives false.
     */
    private boolean needsFreqScaling()
    {
        switch (deviceLink.getGlobalBand())
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
                return true;
            default:
                return false;
        }
    }

    /**
     * The address is written to 1280 before 3 is written to 61440. The return value is the sum of
     * both write results.
     */
    private int readOemData(short address) {
        Logger.log(3, false, TAG, "RF_MacReadOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterInt(61440, 3);
        return ret;
    }

    private int writeOemData(short address, int mask) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterInt(1281, mask);
        ret += writeRegisterInt(61440, 2);
        // Each OEM write pauses with SledUtil.sleep(30) before returning, while readOemData
        // does not.
        SledUtil.sleep(30L);
        return ret;
    }

    private int writeOemDataLong(short address, long mask) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterLong(1281, mask);
        ret += writeRegisterInt(61440, 2);
        SledUtil.sleep(30L);
        return ret;
    }
    
    private int writeRegisterLong(int address, long value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int ret = 0;
        
        // 15 starts the response thread only while disconnected, and the other listed values
        // always start it. Unlike writeRegisterInt, the value 1 is sent unchanged here.
        if (address == 61440) {
            if (value == 15L) {
                if (isConnected == false)
                    startAccessCmdResponseThread(0L);
            } else if (value == 16L ||
                    value == 17L ||
                    value == 18L ||
                    value == 19L ||
                    value == 30L ||
                    value == 31L ||
                    value == 46L
            ) {
                startAccessCmdResponseThread(0L);
            }
        }
        
        byte[] cmd = macCommands.getMacWriteRegisterData(address, value);
        // A null or empty built command is not sent, and 0 is returned.
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }

    private int writeRegisterInt(int address, int value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int ret = 0;

        // The thread is started before the command is sent. This means it is already running when
        // the first response packet arrives.
        if (address == 61440) {
            if (value == 15) {
                if (isConnected == false)
                    startAccessCmdResponseThread(0L);
            } else if (value == 16 ||
                    value == 17 ||
                    value == 18 ||
                    value == 19 ||
                    value == 30 ||
                    value == 31 ||
                    value == 46
            ) {
                startAccessCmdResponseThread(0L);
            } else if (value == 1){
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                // command 1 is sent as 16 without starting the response thread
                value = 16;
            }
        }
        
        byte[] cmd = macCommands.getMacWriteRegisterData(address, value);
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }

    private int readRegister(int address) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        int ret = 0;
        
        byte[] cmd = macCommands.getMacReadRegisterData(address);
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }
	
	private void writeMacMaskRegister(short baseAddr, int bitLen, String mask)
	{
		Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
		byte[] dataBytes  = SledUtil.hexToBytes(mask);
		// Bits are rounded up to whole bytes, e.g. 12 bits gives 2 bytes and 40 bits gives 5. The
		// mask string must hold at least that many bytes. A bitLen of 0 writes nothing.
		int mask_len = (bitLen + 8 - 1) / 8;
		// packs up to four mask bytes per register word, little endian
		for(int i=0, offset=0  ; mask_len>0 ; ++i)
		{
			int dataWord = 0;
			int curWordCnt = mask_len>4 ? 4 : mask_len;
			mask_len -= curWordCnt;
			int j = 0;
			for( ; curWordCnt > 0 ; curWordCnt--){
									
				dataWord |= (dataBytes[offset++] & 0xff) << 8*j++;								
			}
			if (mask_len <= 0) 
			{
				// clears the unused bits of the last, partial byte
				if(bitLen % 8 > 0){
					 // Example: bitLen 12 gives j = 2 and bitLen % 8 = 4, so the shifts give
					 // ~0xFFFFFF00 and only the low byte of the word is kept.
					 dataWord &= ~(-1 << 32 - (8 - bitLen % 8) >> 32 - (8 * j - bitLen % 8));
				}					
			 
			}
			 	
			// Each word goes to the next register, so a 5-byte mask fills baseAddr and baseAddr+1.
			writeRegisterInt(baseAddr++, dataWord);
		
		}
		 
	}
	
	private int setHoppingTable(int hoppingMode){
		
		int result;
		
			// Any mode other than 1 writes 0x210.
			if(hoppingMode == 1){
				result = writeRegisterInt(0x201, 0x212);
			}
			else{
				result = writeRegisterInt(0x201, 0x210);
			}
			
			return  result;	
		
	}
	
	private int buildSelectionConfigValue(){
		int regValue, result=0;
		result+=writeRegisterInt(0x902, 1);
		// Toggling is enabled only when the device link toggle is non-zero. buildMatchConfigValue
		// always enables it.
		regValue=(deviceLink.getToggle() != 0 ? ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled() : 0);
		regValue=regValue | ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
		result+=writeRegisterInt(0x905, regValue);
		return result;
	}
	
	private int buildMatchConfigValue(){
		int regValue, result=0;
		regValue=ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled();
		regValue=regValue | ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
		result+=writeRegisterInt(0x902, 1);
		result+=writeRegisterInt(0x905, regValue);
		return result;
	}
	
	private int writeInventoryMode(){
		int result =0;
		// The dwell time is written to 0x705 unchanged.
		int target = deviceLink.getDwelltime();
		int regValue=target;
		result=writeRegisterInt(0x705, regValue);
		return result;
	}
	
	public int applyPostMatch(boolean isChecked) {
		Logger.log(4, false, TAG ,"postMatch = " + isChecked);
		int ret = -1;
		if(selectionCriteria != null) {

			ArrayList<SelectionCriterias.Criteria> criterias=selectionCriteria.getCriteria();

			if((criterias != null) && (criterias.size()==1)) {

				if(criterias.get(0).getSelectMemType() == 1) {	//support only EPC mem type
					if(isChecked) {
						// The offset is the start position times 4, e.g. a start position of 2 is
						// written as 8.
						int registerValue = 1
								| ParamEncoder
								.encodeInvEpcMatchCfgMatch(0)
								| ParamEncoder.encodeInvEpcMatchCfgLen(criterias
										.get(0).getMaskBitCount()) //masklength
								| ParamEncoder
										.encodeInvEpcMatchCfgOff(criterias
												.get(0).getSelectStartPosByte() * 4) // start postion
								| ParamEncoder.encodeInvEpcMatchCfgRfu1(0);
						ret = ret + writeRegisterInt(0x921, registerValue);

						writeMacMaskRegister((short)0x922,criterias.get(0).getMaskBitCount(), criterias.get(0).getSelectMask());

						Logger.log(3, true, TAG , "postmatch::filter enable, mask = "+criterias.get(0).getSelectMask()
								+" ,start pos = "+((criterias.get(0)).getSelectStartPosByte() * 4)
								+" ,bit cnt = "+(criterias.get(0)).getMaskBitCount()
								+" ,SelEndbit = "+(criterias.get(0)).getMaskLength()
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "+ ParamEncoder.encodeInvEpcMatchCfgMatch(0)
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "+ParamEncoder.encodeInvEpcMatchCfgLen(criterias.get(0).getMaskLength())
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "+ParamEncoder.encodeInvEpcMatchCfgOff((criterias.get(0)).getSelectStartPosByte() * 4)
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "+ParamEncoder.encodeInvEpcMatchCfgRfu1(0)
								+" ,postmatch::registerValue = "+registerValue
								+" ,postmatch::return = "+ret
						);

						// The enable path returns 0 whatever the register writes returned.
						return 0;	//success

					} else {	//disable
						ret = writeRegisterInt(0x921, 0);	//match config unset for off
						Logger.log(3, true, TAG , "postmatch::filter disable, return = "+ret);

						return ret;
					}

				} else { //Support EPC only
					Logger.log(3, true, TAG, "postmatch::support only EPC");
				}

			}
			else {
				Logger.log(3, true, TAG , "postmatch::no criteria item");
			}
		}
		else {
			Logger.log(3, true, TAG , "postmatch::Criterias instance is null");
		}

		// Any state other than a single EPC-bank criterion ends here, with post match switched
		// off.
		ret = writeRegisterInt(0x921, 0);	//match config unset for off
		Logger.log(3, true, TAG , "postmatch::filter disable, return = "+ret);

		return ret;
	}

	/**
	 * 
	 * Enables or disable custom selection of the specified tag type.
	 * 
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	protected boolean enableCustomSelection(boolean isEnable,int cmd) {
		
		int result = 0;
		
	    Logger.log(3, false, TAG, "enableSelectionCustom");

		// The state flags are reset before any register is written.
		isWriting = false;
		isScanning = false;
		isStopped = false;
		isPaused = false;

	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();			
		
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		Logger.log(3, false, TAG, "registerValue = " + registerValue);

		result+=	writeRegisterInt(0x901, registerValue);
		
		// True only when the summed write results are positive.
		return (result > 0) ? true : false;
	}

	/**
	 * Enables or disable selection of the specified tag type.
	 * 
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	protected boolean enableSelectionForInventory(boolean isEnable,int cmd) {
		
		int result = 0;

		Logger.log(3, false, TAG, "enableSelectionForINV");
	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();
 
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		if(cmd==0x12 || cmd == 0x2F) //cmd=18 , INV

		{
			System.out.println("selection inventory");
			// Only bit 0x40 is cleared here: 0x4001 stays 0x4001. The else branch below sets it,
			// turning 0x4001 into 0x4041.
			registerValue = (registerValue & 0xFFFFFFbf);
		}
		else{
			System.out.println("selection else cmd");
			registerValue = (registerValue | 0x40);
		}

		Logger.log(3, true, TAG, "registerValue = " + registerValue);

		result+=	writeRegisterInt(0x901, registerValue);

		return (result > 0) ? true : false;
	}	

	/**
	 * 
	 * Enables or disable selection of the specified tag type and, where the
	 * firmware supports it, the post match filter.
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	
	protected boolean enableSelection2(boolean isEnable, int cmd) {
		
		int result = 0;
	
        Logger.log(3, false, TAG, "enableSelection");
	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();
			
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		if(cmd==0x12 || cmd == 0x2F) //cmd=18
		{
			System.out.println("selection inventory");
			registerValue = (registerValue & 0xFFFFFFbf);
		}
		else{
			System.out.println("selection else cmd");
			registerValue = (registerValue | 0x40);
		}
		Logger.log(3, true, TAG, "registerValue = " + registerValue);
		
		result+=	writeRegisterInt(0x901, registerValue);
		if(result > 0) {

			// Post match is only touched for these two firmware values. For any other value the
			// method returns true without calling applyPostMatch.
			int curFWVer = getOemSetting2(0x4D);

			if(curFWVer == 5374732)
			{

				String moduleVersion = Integer.toString(getRegSetting(0x16));
				// The module version is cut to its first six digits before comparing, e.g.
				// "17121501" becomes 171215.
				if (moduleVersion.length() >= 6) {
					moduleVersion = moduleVersion.substring(0, 6);
				}

				int curModuleFWVer = Integer.parseInt(moduleVersion);

				Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);

				if(curModuleFWVer >= 171212) {
					Logger.log(3, true, TAG, "postMatch "+ (isEnable ? "enable" : "disable") );
					applyPostMatch(isEnable);
				}
				else {
					Logger.log(3, true, TAG, "this fw version is not support postMatch");
					applyPostMatch(false);
				}
			}
			else if(curFWVer == 4326160)
			{
				int curMCUFWVer;
				try {
					String mcuVersion = processSDCmdString2((byte)0);
					// Drops the first seven characters and the last one. A short or non-numeric
					// reply throws, and the method then returns false.
					curMCUFWVer = Integer.parseInt(mcuVersion.substring(7, mcuVersion.length()-1));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);

				if(curMCUFWVer >= 20211110) {
					Logger.log(3, true, TAG, "BURM900 postMatch "+ (isEnable ? "enable" : "disable") );
					applyPostMatch(isEnable);
				}
				else {
					Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
					applyPostMatch(false);
				}

			}
		}
		else {
			return false;
		}

		return true;
	}
	
	private void makeSelectCondition(int maskbank, String mask, int offset, int matchLen) {

		Logger.log(3, false, TAG, "makeSelectCondition");

		selectParam.setDefault();

		if (mask != null) {
			selectParam.setMask(mask);
			selectParam.setBank(maskbank);
			// One hex character is four bits, e.g. "3000" gives 16.
			selectParam.setBitcnt((short) (mask.length() * 4));
			selectParam.setBitptr((short) offset);
			selectParam.setSelEndbit(matchLen);

		} else {

			// With a null mask only the default mask and its bit length are set. Bank, offset and
			// match length keep what clear() left.
			selectParam.setMask(SelectParam.defaultMask);

			selectParam.setBitcnt((short) (SelectParam.defaultMask.length()*4));		// EPC mem only

		}

		Logger.log(3, false, TAG, "make mask = " + selectParam.getMask());

	}
	
	private SelectionCriterias readSelectionCriterias2()
	{
		SelectionCriterias stCriterias=new SelectionCriterias();
		for(int i=0; i<64; i++)
		{
			 writeRegisterInt(0x800, i);						
			int tagmskDescRaw=SledUtil.strToInt2(getRegSettingInternal(0x22));
			// Slots are read in order, and the first slot whose descriptor reads 0 ends the list.
			if(tagmskDescRaw==0)
				break;
						
			String tagmskDesc=Integer.toBinaryString(tagmskDescRaw);
			if(tagmskDesc.length()<=4)
				tagmskDesc="0";
			else
			{
				tagmskDesc=tagmskDesc.substring(0, tagmskDesc.length()-4);
				if(tagmskDesc.length()>3)
					tagmskDesc=tagmskDesc.substring(tagmskDesc.length()-3, tagmskDesc.length());
			}
			
			// The low four descriptor bits are dropped and the next three are kept as the action.
			// For example, raw 0x35 is 110101, which leaves "11", so the action is 3. Raw values
			// of four bits or fewer give action 0.
			int tagmskDescAction=SledUtil.strToIntRadix(tagmskDesc, 2);
			int tagmskBank=SledUtil.strToInt2(getRegSettingInternal(0x4));
			int tagmskLenRaw=SledUtil.strToInt2(getRegSettingInternal(0x17));
			int tagmskBptr=SledUtil.strToInt2(getRegSettingInternal(0x20));
			StringBuilder stBuilder = new StringBuilder();
			// Each mask register holds 32 bits, so this rounds up: a 40-bit mask reads two
			// registers starting at 0x35.
			int nLoop=tagmskLenRaw / 32;
			if(tagmskLenRaw % 32 > 0)
				nLoop++;			
			
			for(int reg=0x35, idx=0; idx<nLoop; idx++, reg++)
			{
				String str=getRegSettingInternal(reg);
				stBuilder.append(str);				
			}
			
			// EPC bank: skip the CRC and PC words
			if(tagmskBank == 1)
				tagmskBptr-=16;
			
			int maskStartPos =  tagmskBptr / 4;
				    
			// The mask is cut to one hex character per four bits, e.g. 40 bits gives 10
			// characters. The start position is in the same units, e.g. a pointer of 32 on a
			// non-EPC bank gives 8.
			stCriterias.addCriteria(tagmskBank, stBuilder.substring(0, tagmskLenRaw/4).toString(), maskStartPos, tagmskLenRaw, tagmskDescAction);
			
		}
		return stCriterias;
	}
 
	private void storeSelectionCriterias(SelectionCriterias stCriterias)
	{
		if(stCriterias !=null)
		{
			// A null or empty input leaves the current criteria untouched. Otherwise their
			// contents are replaced, and the holder is created if it is missing.
			if(stCriterias.getCriteria()!=null && stCriterias.getCriteria().size()>0)
			{
				if(this.selectionCriteria!=null)
				{
					if(this.selectionCriteria.getCriteria()!=null && this.selectionCriteria.getCriteria().size()>0)
						this.selectionCriteria.getCriteria().clear();
				}
				else
					this.selectionCriteria=new SelectionCriterias();
				
				for(SelectionCriterias.Criteria criteria : stCriterias.getCriteria())
				{
					this.selectionCriteria.makeCriteria(
							criteria.getSelectMemType(), 
							criteria.getMask(), 
							criteria.getSelectStartPosByte(), 
							criteria.getSelectMaskLengthBit(), 
							criteria.getSelectAction());
				}
			}
		}
		
	}

	private int writeSelectionCriterias() {
		int result = 0;
		// With no criteria nothing is written, including the slot disabling, and 0 is returned.
		if (this.selectionCriteria != null && this.selectionCriteria.getCriteria() != null
				&& this.selectionCriteria.getCriteria().size() > 0) {
			int idx = 0;
			for (SelectionCriterias.Criteria criteria : this.selectionCriteria.getCriteria()) {
				// Slot index 0x800 must be selected before the per-slot registers 0x801 to 0x805
				// are written.
				result += writeRegisterInt(0x800, idx);

				int registerValue = ParamEncoder.encodeTagmskDescCfgEnabled()
						| ParamEncoder.encodeTagmskDescCfgTarget(4)
						| ParamEncoder.encodeTagmskDescCfgAction(criteria.getAction())
						| 0
						| ParamEncoder.encodeTagmskDescCfgRfu1(0);

				result += writeRegisterInt(0x801, registerValue);

				registerValue = ParamEncoder.encodeTagmskBankBank(criteria.getMemType())
						| ParamEncoder.encodeTagmskBankRfu1(0);

				result += writeRegisterInt(0x802, registerValue);

				result += writeRegisterInt(0x803, criteria.getStartPos());
				result += writeRegisterInt(0x804,
						ParamEncoder.encodeTagmskLenLen(criteria.getMaskLength())
								| ParamEncoder.encodeTagmskLenRfu1(0));

				// Mask writes are not counted in result, so a failed mask write does not show in
				// the sum.
				writeMacMaskRegister((short) 0x805, criteria.getMaskBitCount(), criteria.getMask());

				result += writeRegisterInt(0x800, idx);

				idx++;
			}

			// disables the remaining mask slots
			for (int i = idx; i < 8; i++) {
				writeRegisterInt(0x800, i);
				writeRegisterInt(0x801, 0);
			}
		}
		return result;
	}
 
	private int removeSelection2() {
		
		int result = 0;		
		Logger.log(3, false, TAG, "removeSelection");

		if(selectionCriteria != null)
			selectionCriteria.getCriteria().clear();
		// Each slot from 7 down to 0 is first written with the buffer contents and then disabled
		// by writing 0 to 0x801. Those final writes are not counted in result.
		for (int i = 7; i >=0; i--) {
			writeRegisterInt(0x800, i);
						
			int registerValue=ParamEncoder.encodeTagmskDescCfgEnabled(
					)|ParamEncoder.encodeTagmskDescCfgTarget(4
					)|ParamEncoder.encodeTagmskDescCfgAction(0
					)|0
					|ParamEncoder.encodeTagmskDescCfgRfu1(0);
			
			result += writeRegisterInt(0x801, registerValue);
			
			registerValue=ParamEncoder.encodeTagmskBankBank(selectParam.getBank()
					)|ParamEncoder.encodeTagmskBankRfu1(0);
			result += writeRegisterInt(0x802, registerValue);

			result += writeRegisterInt(0x803, selectParam.getBitptr());
			result += writeRegisterInt(0x804, ParamEncoder.encodeTagmskLenLen(selectParam.getSelEndbit()
					)|ParamEncoder.encodeTagmskLenRfu1(0));

			writeMacMaskRegister((short) 0x805, selectParam.getBitcnt(),selectParam.getMask());

			writeRegisterInt(0x800, i);
			writeRegisterInt(0x801, 0);
		}
		return result;
	}
	
	protected int setQValue(String startQval, String minQval, String maxQval) {
		
		Logger.log(3, false, TAG, "setQvalue");

		int result = 0;
		 
        result+= writeRegisterInt(0x901, ParamEncoder.encodeInvCfgAlgo(1) | ParamEncoder.encodeInvCfgRep(0) | 0 | ParamEncoder.encodeInvCfgRfu1(0));
                				
        result+= writeRegisterInt(0x902, 1);
        
		// The Q strings are parsed with strToInt2, and 0x902 is written before these parameter
		// words, the same order used in buildMatchConfigValue.
		result+= writeRegisterInt(0x903, ParamEncoder.encodeInvAlgParm0Algo1Startq(SledUtil.strToInt2(startQval)) | ParamEncoder.encodeInvAlgParm0Algo1Maxq(SledUtil.strToInt2(maxQval)) | ParamEncoder.encodeInvAlgParm0Algo1Minq(SledUtil.strToInt2(minQval)) | ParamEncoder.encodeInvAlgParm0Algo1Tmult(4) | ParamEncoder.encodeInvAlgParm0Algo1Rfu1(0));
		result+=writeRegisterInt(0x904, ParamEncoder.encodeInvAlgParm1Algo1Retry(0) | ParamEncoder.encodeInvAlgParm1Algo1Rfu1(0));
 			
		result+=writeRegisterInt(0x906, 0);
        result+=writeRegisterInt(0x707, 0);
        
        return result;
	}
	
	private int softResetRadio() {
		
		Logger.log(3, true, TAG, "RF_SoftReset");
		byte [] buffer = null;
		int result = 0;

		buffer = macCommands.getSoftResetData();	
		// A null or empty command buffer is not sent, and 0 is returned.
		if(buffer != null && buffer.length > 0)
		{
			result = sendCommandType1(buffer);
		}

		return result;
	}
	
	private int rebootRadio() {
		
		Logger.log(3, false, TAG, "RF_RadioReboot");
		byte [] buffer = null;
		int result = 0;

		buffer = macCommands.getRadioRebootData();	
		if(buffer != null && buffer.length > 0)
		{
			result = sendCommandType1(buffer);
		}

		return result;
	}
	
	private int abortRadioOperation() {
		
		Logger.log(3, false, TAG, "RF_RadioAbortOperation");
		byte [] buffer = null;

		buffer = macCommands.getRadioAbortData();	
		if(buffer != null && buffer.length > 0)
		{
			sendCommandType1(buffer);
		}

		startINVResponseThread(5000L);
		// The return value is the device name parsed by strToInt2, not the result of the send,
		// which is ignored.
		return SledUtil.strToInt2(getDeviceName());
	}
	
	private double randomUniform(double value) {
		Logger.log(3, false, TAG, "uniform");

		// Keeps the low 15 bits, so n1 below runs from 0 up to, but not including, 1, and a
		// channel count as value never yields the count itself.
		double random_number = new Random().nextInt() & 0x7FFF;

		double n1 = random_number / 32768;
		double result = Math.abs(value) * n1;
		if (value < 0)
			result = Math.abs(value) - (Math.abs(value) * n1) * 2;
		return result;
	}
	
	private int saveFrequencyHoppingTable() {
		Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");
		// The work runs on its own thread, so the 0 returned below only means it was started. The
		// outcome is reported through sendCommand with code 22, carrying -1 on region failure and
		// 0 on completion.
		Thread thread=new Thread(){
			@Override
        	public void run(){        
        		setBlocked(true);
				sendCommand(0,21,0,null);
				int regionResult = setFrequencyHoppingTable(2, true);
				// On a region error nothing in the table is written and the initialized flag is
				// cleared again.
				if(regionResult !=0){
					Logger.log(0, false, TAG, "Region setting error nResult = " + regionResult);
					setBlocked(false);
					sendCommand(0,22,-1,null);
					return;
				}
					int REG_HOP_TABLE_VALUE = 0;
					int hopping_table_size = 0;

					int _hoppingRegNum = deviceLink.getGlobalBand();

					if(mapRegionIndex(_hoppingRegNum) == 1){
						REG_HOP_TABLE_VALUE = 0x14070300 ;
					}
					else
					{
						REG_HOP_TABLE_VALUE = 0x14070100 ;
					}
									
					hopping_table_size = 250;
					
					// 0xAC holds the table size while the entries are written and is set back to
					// the global band at the end.
					writeRegister((short) 0xAC, hopping_table_size);
				
				int often_use = 0x03;		 

				// each table entry takes three registers: repeat count, frequency, table value
				for(int i=0;i<50;i++)
				{
					if (i<deviceLink.getMaxChannel())
					{
						int hop_table_repeat = often_use;
						writeRegister((short) (0xBC+i*3), hop_table_repeat);
						
						int RegValue = hop_table_repeat;
						if(_hoppingRegNum == 0x05){
							if(deviceLink.getChannelArrayValue(i)<10){
								// The channel frequency goes in the low bits and the PLL divide
								// ratio goes in bit 16 and above. For bands 0x05 and 0x20, higher
								// channel indices are counted from a fixed base instead of the
								// start frequency.
								RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
							}else
								RegValue = (((0x0E4D + (( deviceLink.getChannelArrayValue(i)-10)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));
						
						}else if (_hoppingRegNum == 0x20){
							if(deviceLink.getChannelArrayValue(i)<12){
								RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
							}else
								RegValue = (((0x0E75 + (( deviceLink.getChannelArrayValue(i)-12)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));						
						}else if(_hoppingRegNum == 0x0D || _hoppingRegNum == 0x0E){
							
							if( deviceLink.getChannelArrayValue(i) < 3)
							{
								if( deviceLink.getChannelArrayValue(i) == 0)
									RegValue = (deviceLink.getStartFreq() | ( ( deviceLink.getPllDivideRatio() << 16 )));
								else if( deviceLink.getChannelArrayValue(i) == 1)
									RegValue = ( 0x23DC | ( ( deviceLink.getPllDivideRatio() << 16 )));
								else if( deviceLink.getChannelArrayValue(i) ==2)
									RegValue = ( 0x23E8 | ( ( deviceLink.getPllDivideRatio() << 16 )));
								
							}
							else{
								RegValue = (((0x23F4 + (( deviceLink.getChannelArrayValue(i)-3)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));						
							}
												
						}
						else{
							RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
						}
						
						writeRegister((short) (0xBD+i*3), RegValue);
						writeRegister((short) (0xBE+i*3), REG_HOP_TABLE_VALUE);
					}
					else
					{
						// Entries beyond the channel count only get a repeat count of 1. Their
						// frequency and value registers keep whatever they held.
						int hop_table_repeat = 1;
						writeRegister((short) (0xBC+i*3), hop_table_repeat);
					}
				}	

				writeRegister((short) 0xAC, deviceLink.getGlobalBand());
				getOemSetting2(0x0B);
				
				setBlocked(false);
				sendCommand(0,22,0,null);
        	}
        };
        
        thread.setName("save_hopping");
        thread.start();
        
		return 0;
	}
	
    private int setFrequencyHoppingTable (int fs_in,boolean force_update)
    {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int trf7960_region = deviceLink.getGlobalBand();
        if(trf7960_region == -1)
        {
            deviceLink.setGlobalBand(1);
            trf7960_region = deviceLink.getGlobalBand();
        }

        // Channel count, start frequency, channel spacing and PLL divide ratio of the region
        switch (trf7960_region)
        {
            case 0:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9173);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 1:
            case 31:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 2:
            case 33:
            case 35:
                deviceLink.setMaxChannel(50);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 3:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 4:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3701);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 5:
                deviceLink.setMaxChannel(35);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 6:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3693);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 7:
                deviceLink.setMaxChannel(16);
                deviceLink.setStartFreq(7365);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 9:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8651);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 10:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 11:
            case 15:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 12:
                deviceLink.setMaxChannel(1);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 13:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 14:
                deviceLink.setMaxChannel(19);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 16:
                deviceLink.setMaxChannel(8);
                deviceLink.setStartFreq(3677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 17:
                deviceLink.setMaxChannel(2);
                deviceLink.setStartFreq(8677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 18:
                deviceLink.setMaxChannel(11);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 20:
                deviceLink.setMaxChannel(25);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 21:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3673);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 23:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(9156);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 24:
            case 27:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 26:
                deviceLink.setMaxChannel(22);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 28:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 29:
            case 36:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 30:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 32:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(3653);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 34:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 37:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 39:
                deviceLink.setMaxChannel(18);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            default:
                return -1;
        }

        // Fill the channel array with a random order of all channels, without repeats
        deviceLink.clearChannelArray();
        int tmpVal;
        boolean valExists;
        for (int iIndex = 0; iIndex < deviceLink.getMaxChannel(); iIndex++)
        {
            tmpVal = (int)randomUniform(deviceLink.getMaxChannel());
            valExists = false;
            for (int jIndex = 0; jIndex < iIndex; jIndex++)
                if (deviceLink.getChannelArrayValue(jIndex) == tmpVal)
                    valExists = true;
            if (valExists)
            {
                iIndex--;
                continue;
            }
            deviceLink.setChannelArrayValue(iIndex,tmpVal);
        }
        if(fs_in == 0) {
            Logger.log(0,true,TAG,"FS_NONE error");
            return -1;
        }
        int iterate_channel = 0;
        if(fs_in == 2)
            iterate_channel = 50;
        else
            iterate_channel = deviceLink.getMaxChannel();

        int writeCount = 0;
        int regVal = (mapRegionIndex(trf7960_region) == 1) ? 0x14070300 : 0x14070100;

        if (deviceLink.getHopping())
        {
            for (int loop_index = 0; loop_index < iterate_channel; loop_index++)
            {
                writeRegisterInt(0xC01, loop_index);
                if (trf7960_region == 5)
                {
                    if (deviceLink.getChannelArrayValue(loop_index) < 10)
                        writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(loop_index)) | (deviceLink.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3661 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(loop_index) - 10)) | (deviceLink.getPllDivideRatio() << 16));
                }
                else if (trf7960_region == 32)
                {
                    if (deviceLink.getChannelArrayValue(loop_index) < 12)
                        writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(loop_index)) | (deviceLink.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3701 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(loop_index) - 12)) | (deviceLink.getPllDivideRatio() << 16));
                }
                else if ((trf7960_region != 13) && (trf7960_region != 14))
                {
                    writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(loop_index)) | (deviceLink.getPllDivideRatio() << 16));
                }
                else if(deviceLink.getChannelArrayValue(loop_index) < 3)
                {
                    if(deviceLink.getChannelArrayValue(loop_index) == 0)
                    {
                        writeRegisterInt(0xC03, deviceLink.getStartFreq() | (deviceLink.getPllDivideRatio()<<16));
                    }
                    else if(deviceLink.getChannelArrayValue(loop_index) == 1)
                    {
                        writeRegisterInt(0xC03, 0x23dc | (deviceLink.getPllDivideRatio()<<16));
                    }
                    else if(deviceLink.getChannelArrayValue(loop_index) == 2)
                    {
                        writeRegisterInt(0xC03, 0x23e8 | (deviceLink.getPllDivideRatio()<<16));
                    }
                }
                else
                {
                    writeRegisterInt(0xC03, (0x23F4 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(loop_index) - 3)) | (deviceLink.getPllDivideRatio() << 16));
                }

                writeRegisterInt(0xC04, regVal);

                if (force_update == true)
                    writeCount = writeRegisterInt(0xC02, loop_index < deviceLink.getMaxChannel() ? 0x1 : 0x0);
                else
                    writeCount = writeRegisterInt(0xC02, 0x0);
            }
        }
        else 	// No hopping
        {
            for (int loop_index = 0; loop_index < iterate_channel; loop_index++)
            {
                writeRegisterInt(0xC01, loop_index);
                if (trf7960_region == 5)
                {
                    if (loop_index < 10)
                        writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * loop_index) | (deviceLink.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3661 + deviceLink.getChannelSpacing() * (loop_index - 10)) | (deviceLink.getPllDivideRatio() << 16));
                }
                else if (trf7960_region == 32)
                {
                    if(loop_index < 12)
                    {
                        writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * loop_index) | (deviceLink.getPllDivideRatio() << 16));
                    }
                    else
                    {
                        writeRegisterInt(0xC03, (3701 + deviceLink.getChannelSpacing() * (loop_index - 12)) | (deviceLink.getPllDivideRatio() << 16));
                    }
                }
                else if ((trf7960_region != 13) && (trf7960_region != 14))
                {
                    writeRegisterInt(0xC03, (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * loop_index) | (deviceLink.getPllDivideRatio() << 16));
                }
                else if(loop_index < 3)
                {
                    if(loop_index == 0)
                    {
                        writeRegisterInt(0xC03, deviceLink.getStartFreq() | (deviceLink.getPllDivideRatio()<<16));
                    }
                    else if(loop_index == 1)
                    {
                        writeRegisterInt(0xC03, 0x23dc | (deviceLink.getPllDivideRatio()<<16));
                    }
                    else if(loop_index == 2)
                    {
                        writeRegisterInt(0xC03, 0x23e8 | (deviceLink.getPllDivideRatio()<<16));
                    }
                }
                else
                {
                    writeRegisterInt(0xC03, (0x23F4 + deviceLink.getChannelSpacing() * (loop_index - 3)) | (deviceLink.getPllDivideRatio() << 16));
                }

                writeRegisterInt(0xC04, regVal);
                writeCount = writeRegisterInt(0xC02, ((loop_index == deviceLink.getChannelNumber()) ? 0x1 : 0x0));
            }
        }

        if(writeCount <= 0) {
            Logger.log(0,true,TAG,"Region data write error = " + writeCount);
            return -1;
        }
        else {
            return 0;
        }
    }

    private int indySetLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        writeRegister((short) 0x9F, 17895696);
        return writeRegister((short) 0x8C, 1 | (deviceLink.getLinkProfile() << 8));
    }

    private int indySetPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return writeRegister((short) 0xA6, deviceLink.getPowerLimitation());
    }

    private int indySetBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return writeRegister((short) 0xA4, deviceLink.getBaudRate());
    }

    protected int indyPress() {
        Logger.log(3, false, TAG, "indyPress");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(1, 0x29, 0, null);
        return 0;
    }

    protected int indyRelease() {
        Logger.log(3, false, TAG, "indyRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(1, 0x2A, 0, null);
        return 0;
    }

    protected int newTriggerPress() {
        Logger.log(3, false, TAG, "newTriggerPress");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(4, 0x56, 0, null);
        return 0;
    }

    protected int newTriggerRelease() {
        Logger.log(3, false, TAG, "newTriggerRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(4, 0x57, 0, null);
        return 0;
    }

    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        sendCommand(1, 0x2B, value, null);
    }

    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if ((value == 0) || (value == 1))
            sendCommand(1, 0x2D, value, null);
    }

    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if ((value == 0) || (value == 1)) {
            hotswapState = (value == 0);
            sendCommand(1, 0x45, value, null);
        }
    }

    protected void onInventoryStateChanged(int value) {
        if ((getLastError() == 2) || (getLastError() == 0)) {
            setRegister(0, getLastError());
            if (value == 0x14)
                value = -37;
            Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + value);
            sendCommand(1, 0x2E, value, null);
        }
    }

    protected int indyInventoryRssi(boolean isFast, boolean scanOnly, int threshold) {
        Logger.log(3, false, TAG, "indyInventory 3");
        int thres = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        writeResponseFrame(new byte[]{});
        bluetoothInterface.resetIgnoreAbort();
        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(0x12);

        isConnected = isFast;
        isReading = scanOnly;
        isWriting = false;
        isScanning = false;

        isStopped = false;
        isPaused = false;

        if (isFast)
            writeRegisterInt(1792, 0xFFFF);
        else
            writeRegisterInt(1792, 0x0001);
        String thresholdStr = SledUtil.bytesToHex(SledUtil.intToBytes2(~(threshold * (-1) * 10) + 0x1));
        thres = SledUtil.strToIntRadix(thresholdStr, 16);
        Logger.log(3, true, TAG, "threshold = " + thres);
        int result = writeRegisterInt(2311, 0x12);

        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_FILTERING = " + result);
        result = writeRegisterInt(2312, thres);
        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_THRESHOLD = " + result);
        operations.resetDefaults();

        writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyInventoryFlags(boolean isFast, boolean scanOnly, boolean isWrite, boolean isScan, boolean isContinuous, boolean isPause) {
        Logger.log(3, false, TAG, "indyInventory 2");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        writeResponseFrame(new byte[]{});
        bluetoothInterface.resetIgnoreAbort();
        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(0x12);

        isConnected = isFast;
        isReading = scanOnly;
        isWriting = isWrite;
        isScanning = isScan;

        isStopped = isContinuous;
        isPaused = isPause;

        if (isFast)
            writeRegisterInt(1792, 0xFFFF);
        else
            writeRegisterInt(1792, 0x0001);
        if (isPause) {
            temp = writeRegisterInt(513, 0x212);
        } else {
            temp = writeRegisterInt(513, 0x210);
        }
        operations.resetDefaults();

        temp = writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyInventoryDefault() {
        Logger.log(3, false, TAG, "indyInventory");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        writeResponseFrame(new byte[]{});
        bluetoothInterface.resetIgnoreAbort();
        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(0x12);

        operations.resetDefaults();
        temp = writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyStop2() {
        Logger.log(3, false, TAG, "indyStop::state = " + getLastError());
        int index;
        int thres = 0;
        if (!isAvailable()) {
            return -1;
        }

        thres = writeRegisterInt(2311, 0x00);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING = " + thres);
        thres = writeRegisterInt(2312, 0x00);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING_THRESHOLD = " + thres);

        if (getLastError() == 2) {
            memValues.setDefaults();
            memValues.setRfCommand(1);
            if (isConnected) {
                index = abortRadioOperation();
                if (index == 0) {
                    byte[] data = new byte[0];
                    writeResponseFrame(data);
                } else {
                    return -17;
                }
            } else {
                setRegister(0, getLastError());
                byte[] data = new byte[0];
                writeResponseFrame(data);
                SledUtil.sleep(300L);
            }
        } else {
            if (getLastError() == 1) {
                memValues.setDefaults();
                memValues.setRfCommand(1);
                setRegister(0, 0xC8FFFF);
                SledUtil.sleep(300L);
                bluetoothInterface.communicationThread.clearCollections();
            } else
                return -11;
        }
        return 0;
    }

    protected int indyInventoryCustomRead(int memBank, int wordPtr, int wordCount, String accessPwd) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        if (!isAvailable()) {
            return -1;
        }

        customReadBank = memBank;
        customReadOffset = wordPtr;
        customReadCount = wordCount;
        customReadPassword = accessPwd;

        setRegister(0, 0xC8FFFF);
        setRegister(1, 0);

        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(0x2F);

        bluetoothInterface.communicationThread.clearCollections();
        operations.resetDefaults();
        int accessPwdInt = SledUtil.makeAccessPwd(accessPwd);
        writeRegisterInt(2562, memBank);
        writeRegisterInt(2563, wordPtr);
        writeRegisterInt(2564, wordCount);
        writeRegisterInt(2566, accessPwdInt);
        writeRegisterInt(0xF000, 0x1);

        return 0;
    }

    protected int indyInventoryCustomReadNoStart(int memBank, int wordPtr, int wordCount, String accessPwd) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(0x2F);
        operations.resetDefaults();
        int accessPwdInt = SledUtil.makeAccessPwd(accessPwd);
        writeRegisterInt(2562, memBank);
        writeRegisterInt(2563, wordPtr);
        writeRegisterInt(2564, wordCount);
        writeRegisterInt(2566, accessPwdInt);
        writeRegisterInt(0xF000, 0x1);

        return 0;
    }

    protected int indyReadCmd(int mem, int word_address, int wordcount, String pwd) {
        Logger.log(3, false, TAG, "indyRead");
        int accessPwdValue = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(4, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(13);

        accessPwdValue = SledUtil.makeAccessPwd(pwd);
        int ret = writeRegisterInt(2562, mem);
        writeRegisterInt(2563, word_address);
        writeRegisterInt(2564, wordcount);
        writeRegisterInt(2566, accessPwdValue);
        writeRegisterInt(0xF000, 0x10);

        return 0;
    }

    protected int indyWriteCmd(int mem, int word_address, String toWrite, String pwd, int data) {
        Logger.log(3, false, TAG, "indyWrite");
        int ret = 0, accessPwdValue = 0;
        if (!isAvailable()) {
            return -1;
        }
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(data);
        int tagDataLen = toWrite.length();
        int wordCount = 0;
        if (((tagDataLen % 4) == 0)) {
            wordCount = tagDataLen / 4;

            char[] hexPureData = new char[100];
            char[] hexPureCharData = toWrite.toCharArray();

            int[] hexBytePureData = new int[100];
            SledUtil.packChars(hexBytePureData, hexPureCharData);

            accessPwdValue = SledUtil.makeAccessPwd(pwd);

            setRegister(0, getLastError());
            setRegister(8, 0);

            ret = writeRegisterInt(2562, mem);
            ret = writeRegisterInt(2563, word_address);

            ret = writeRegisterInt(2566, accessPwdValue);

            ret = writeRegisterInt(2564, wordCount);
            for (int i = 0; i < wordCount; i++) {
                ret = writeRegisterInt((int) (short) (2569 + i), hexBytePureData[i] | ((i) << 16));
            }

            ret = writeRegisterInt(0xF000, 0x11);
            return 0;
        } else {
            return -1;
        }
    }

    protected int indyLockCmd(String mask, String disMask, String pwd) {
        Logger.log(3, false, TAG, "indyLock");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(16, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(12);
        char[] hexPureData1 = new char[3];
        char[] hexPureCharData1 = disMask.toCharArray();
        char[] hexPureData = new char[3];
        char[] hexPureCharData = mask.toCharArray();
        int[] hexBytePureData = new int[16];
        SledUtil.packChars(hexBytePureData, hexPureCharData1);

        int[] hexBytePureData1 = new int[16];
        SledUtil.packChars(hexBytePureData1, hexPureCharData);

        int accessPwdValue = SledUtil.makeAccessPwd(pwd);

        temp = (hexBytePureData[0] | (hexBytePureData1[0] << 10));

        writeRegisterInt(2566, accessPwdValue);
        writeRegisterInt(2565, temp);
        writeRegisterInt(0xF000, 0x12);

        return 0;
    }

    protected int kill(String killPass, String pwd) {
        Logger.log(3, false, TAG, "indyKill");

        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(32, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(10);

        int ret = 0, killPwdValue = 0;

        killPwdValue = SledUtil.makeKillPwd(killPass);
        int accessPwdValue = SledUtil.makeAccessPwd(pwd);

        ret = writeRegisterInt(2567, killPwdValue);
        ret = writeRegisterInt(2566, accessPwdValue);
        ret = writeRegisterInt(0xF000, 0x13);

        return 0;
    }

    protected int indyBlockWriteCmd(int mem, int wordAdd, String toWrite, String pwd) {
        Logger.log(3, false, TAG, "indyBlockWrite");
        int ret = 0, accessPwdValue = 0;
        if (!isAvailable()) {
            return -1;
        }
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(2);
        int tagDataLen = toWrite.length();
        int wordCount = 0;
        if (((tagDataLen % 4) == 0)) {
            wordCount = tagDataLen / 4;

            char[] hexPureData = new char[100];
            char[] hexPureCharData = toWrite.toCharArray();

            int[] hexBytePureData = new int[100];
            SledUtil.packChars(hexBytePureData, hexPureCharData);

            accessPwdValue = SledUtil.makeAccessPwd(pwd);
            setRegister(0, getLastError());
            setRegister(64, 0);

            ret = writeRegisterInt(2562, mem);
            ret = writeRegisterInt(2563, wordAdd);

            ret = writeRegisterInt(2566, accessPwdValue);

            ret = writeRegisterInt(2564, wordCount);
            for (int i = 0; i < wordCount; i++) {
                ret = writeRegisterInt((int) (short) (2569 + i), hexBytePureData[2 * i] << 16 | hexBytePureData[2 * i + 1]);
            }
            ret = writeRegisterInt(0xF000, 0x1F);

            return 0;

        } else {
            return -1;
        }
    }

    protected int indyBlockEraseCmd(int mem, int wordAdd, int wordCount, String pwd) {
        Logger.log(3, false, TAG, "indyBlockErase");
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(128, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(9);
        int ret = 0, accessPwdValue = 0;
        accessPwdValue = SledUtil.makeAccessPwd(pwd);
        ret = writeRegisterInt(2562, mem);
        ret = writeRegisterInt(2563, wordAdd);
        ret = writeRegisterInt(2564, wordCount);
        ret = writeRegisterInt(2566, accessPwdValue);
        ret = writeRegisterInt(0xF000, 0x1E);
        return 0;
    }

    protected int indyBlockPermaLockCmd(int mem, int mask, int wordtoLock, int lockRange, String pwd) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(256, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(7);
        String paramAction = "0000";
        String paramMask = "0000";
        char[] hexPureData1 = new char[3];
        char[] hexPureCharData1 = paramAction.toCharArray();
        char[] hexPureData = new char[3];
        char[] hexPureCharData = paramMask.toCharArray();
        int[] hexBytePureData = new int[16];
        SledUtil.packChars(hexBytePureData, hexPureCharData);

        int[] hexBytePureData1 = new int[16];
        SledUtil.packChars(hexBytePureData1, hexPureCharData1);

        int accessPwdValue = SledUtil.makeAccessPwd(pwd);

        temp = (hexBytePureData[0] | (hexBytePureData1[0] << 10));

        writeRegisterInt(2586, 49);
        writeRegisterInt(2562, mem);
        writeRegisterInt(2563, mask);
        writeRegisterInt(2564, wordtoLock);
        writeRegisterInt(2569, lockRange);
        writeRegisterInt(2566, accessPwdValue);
        writeRegisterInt(0xF000, 0x2e);
        return 0;
    }

    protected boolean updateDynProfileInternal() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(this);

        boolean begin = rfDynMacUpdater.updateDynMacBegin();
        boolean success = false;
        if (begin) {
            sendCommand(0, 0x35, 0, null);
            success = rfDynMacUpdater.updateDynMacFromTables();
        } else {
            sendCommand(0, 0x35, -1, null);
        }

        boolean end = rfDynMacUpdater.updateDynMacEnd();
        if (begin && success && end) {
            sendCommand(0, 0x37, 0, null);
        } else {
            sendCommand(0, 0x37, -1, null);
        }
        return true;
    }

    @Override
    protected void readRegister(short msg, long data) {
        writeRegisterLong(msg, data);
    }

    protected int startRfOemRegUpdate() {
        Logger.log(3, false, TAG, "");
        if (!isAvailable()) {
            return -1;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RFOemRegUtils rfOemRegUtils = new RFOemRegUtils(BTProtocol.this);
                boolean success = false;

                boolean begin = rfOemRegUtils.writeOemRegBegin();
                setBlocked(true);

                if (begin) {
                    sendCommand(0, 0x39, 0, null);

                    success = rfOemRegUtils.writeLBTAndRFMode4OemReg();
                } else {
                    sendCommand(0, 0x39, -1, null);
                }

                boolean end = rfOemRegUtils.writeOemRegEnd();
                getRegSetting(0x0024);
                setBlocked(false);

                if (begin && success && end) {
                    postMessageDelayed(0, 0x3B, 0, null, 1000L);
                } else {
                    postMessageDelayed(0, 0x3B, -1, null, 1000L);
                }
            }
        };

        t.setName("");
        t.start();

        return 0;
    }

    protected int updateDynProfileFile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");
        if (!isAvailable()) {
            return -1;
        }

        if (!(new File(path)).exists()) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(BTProtocol.this);
                boolean success = false;
                boolean begin = rfDynMacUpdater.updateDynMacBegin();
                setBlocked(true);

                if (begin) {
                    sendCommand(0, 0x35, 0, null);

                    success = rfDynMacUpdater.updateDynMacFromProfile(path);
                } else {
                    sendCommand(0, 0x35, -1, null);
                }

                boolean end = rfDynMacUpdater.updateDynMacEnd();
                setBlocked(false);

                if (begin && success && end) {
                    postMessageDelayed(0, 0x37, 0, null, 1000L);
                } else {
                    postMessageDelayed(0, 0x37, -1, null, 1000L);
                }
            }
        };

        t.setName("indyUpdateDYNProfile");
        t.start();

        return 0;
    }

    protected int updateDynProfileDefault() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if (!isAvailable()) {
            return -1;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(BTProtocol.this);
                boolean success = false;
                boolean begin = rfDynMacUpdater.updateDynMacBegin();
                setBlocked(true);

                if (begin) {
                    sendCommand(0, 0x35, 0, null);

                    success = rfDynMacUpdater.updateDynMacFromTables();
                } else {
                    sendCommand(0, 0x35, -1, null);
                }

                boolean end = rfDynMacUpdater.updateDynMacEnd();
                setBlocked(false);

                if (begin && success && end) {
                    postMessageDelayed(0, 0x37, 0, null, 1000L);
                } else {
                    postMessageDelayed(0, 0x37, -1, null, 1000L);
                }
            }
        };
        t.setName("indyUpdateDYNProfile");
        t.start();
        return 0;
    }

    /**
     * Writes the channel count, start channel, step and divisor for a region code into deviceLink.
     * Returns 0 for a listed code. Any other code returns -1 and writes none of the four values.
     * Several codes share one entry: 1, 11, 15 and 31; 2, 33 and 35; 8, 19, 22 and 25; 24 and 27;
     * 29 and 36.
     */
    private int applyRegionConfig(int region) {
        // -1 means: use the region currently configured
        if (region == -1) {
            deviceLink.setGlobalBand(1);
            region = deviceLink.getGlobalBand();
        }

        switch (region) {
            default:
                return -1;
            case 0:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9173);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 5:
                deviceLink.setMaxChannel(35);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 10:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 9:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8651);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 4:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3701);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 37:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 3:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 38:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(9163);
                deviceLink.setChannelSpacing(12);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 6:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3693);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 17:
                deviceLink.setMaxChannel(2);
                deviceLink.setStartFreq(8677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 21:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3673);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 39:
                deviceLink.setMaxChannel(18);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 1:
            case 11:
            case 15:
            case 31:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 16:
                deviceLink.setMaxChannel(8);
                deviceLink.setStartFreq(3677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 30:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 23:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(9156);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 26:
                deviceLink.setMaxChannel(22);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 24:
            case 27:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            // Code 18 matches 24 and 27 except that it has one channel fewer.
            case 18:
                deviceLink.setMaxChannel(11);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 34:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 28:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 29:
            case 36:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 32:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(3653);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 12:
                deviceLink.setMaxChannel(1);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 14:
                deviceLink.setMaxChannel(19);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 2:
            case 33:
            case 35:
                // The last channel is start + step * (count - 1); here 3611 + 2 * 49 = 3709.
                deviceLink.setMaxChannel(50);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 13:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                return 0;
            case 8:
            case 19:
            case 22:
            case 25:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 20:
                deviceLink.setMaxChannel(25);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                return 0;
            case 7:
                deviceLink.setMaxChannel(16);
                deviceLink.setStartFreq(7365);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(48);
                return 0;
        }
    }

    /**
     * Runs before a firmware upgrade begins: what the read thread still holds from earlier
     * frames is dropped, so the upgrade's replies are read from a clean start.
     */
    private void prepareUpdate() {
        Logger.log(3, false, TAG, "prepareUpdate");
        if (bluetoothInterface != null && bluetoothInterface.communicationThread != null) {
            bluetoothInterface.communicationThread.clearCollections();
        }
    }

    /**
     * Starts a firmware upgrade from a file path on a background thread and returns at once.
     * Returns -1 when isAvailable() is false, -13 when the file does not exist, and 0 once the
     * thread has started. A return of 0 does not mean the upgrade succeeded; the outcome is
     * reported through the commands sent from the thread.
     */
    protected int sledUpdateFirmwareWithDynFile(final String path, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            String version = null;
            // The version is read on the calling thread before the worker starts. For a protocol
            // type other than 1 or 2 it stays null, and FwUpgrader receives null.
            switch (this.getMode()) {
                case 1:
                    version = this.processSDCmdString2((byte) 0);
                    break;
                case 2:
                    version = this.processSDCmdString((byte) 0);
                    break;
                default:
                    break;
            }
            final String fwCmd = version;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    // In both DynFile and DynUri, the initialized flag is set and prepareUpdate
                    // runs before the upgrade begins. The sledUpdateFirmware variants instead
                    // sleep 900 ms and set the flag only after begin returns.
                    BTProtocol.this.setBlocked(true);
                    BTProtocol.this.prepareUpdate();
                    boolean begun = upgrader.beginUpgradeFile(path);
                    if (begun) {
                        // newFormat picks the command pair, 66 and 68 instead of 48 and 50. The
                        // first command of the pair reports the begin result as 0 or -1.
                        if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                        }

                        sent = upgrader.sendFirmwareFile(path);
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                    }
                    // endUpgrade runs on every path, including after a failed begin, and its
                    // result counts toward the final status. The initialized flag is cleared only
                    // after it returns.
                    boolean ended = upgrader.endUpgrade();
                    BTProtocol.this.setBlocked(false);
                    // The final command carries 0 only when begin, send and end all succeeded.
                    // Success is posted after 2000 ms; failure is posted immediately.
                    if (begun && sent && ended) {
                        if (newFormat) {
                            BTProtocol.this.postMessageDelayed(1, 68, 0, (Object)null, 2000L);
                        } else {
                            BTProtocol.this.postMessageDelayed(1, 50, 0, (Object)null, 2000L);
                        }
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                    }
                }
            };
            thread.setName("sledUpdateFWWithDYN 1");
            thread.start();
            return 0;
        }
    }

    /**
     * Same flow as sledUpdateFirmwareWithDynFile, but the firmware comes from a content URI. The
     * stream opened here only checks that the URI resolves; a FileNotFoundException and a null
     * stream both return -13.
     */
    protected int sledUpdateFirmwareWithDynUri(final Uri uri, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                String version = null;
                switch (this.getMode()) {
                    case 1:
                        version = this.processSDCmdString2((byte) 0);
                        break;
                    case 2:
                        version = this.processSDCmdString((byte) 0);
                        break;
                    default:
                        break;
                }
                final String fwCmd = version;

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        BTProtocol.this.setBlocked(true);
                        BTProtocol.this.prepareUpdate();
                        boolean begun = upgrader.beginUpgradeUri(BTProtocol.this.context, uri);
                        if (begun) {
                            if (newFormat) {
                                BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                            } else {
                                BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                            }

                            sent = upgrader.sendFirmwareUri(BTProtocol.this.context, uri);
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                        }
                        boolean ended = upgrader.endUpgrade();
                        BTProtocol.this.setBlocked(false);
                        if (begun && sent && ended) {
                            if (newFormat) {
                                BTProtocol.this.postMessageDelayed(1, 68, 0, (Object)null, 2000L);
                            } else {
                                BTProtocol.this.postMessageDelayed(1, 50, 0, (Object)null, 2000L);
                            }
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                        }
                    }
                };

                thread.setName("sledUpdateFWWithDYN 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Same result codes and commands as sledUpdateFirmwareWithDynFile, but without prepareUpdate.
     * The thread sleeps 900 ms and calls beginUpgradeFile before setBlocked(true).
     */
    protected int sledUpdateFirmwareFile(final String path, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFW 1");

        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Object result = null;
            String version = null;
            switch (this.getMode()) {
                case 1:
                    version = this.processSDCmdString2((byte) 0);
                    break;
                case 2:
                    version = this.processSDCmdString((byte) 0);
                    break;
                default:
                    break;
            }
            final String fwCmd = version;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.beginUpgradeFile(path);
                    BTProtocol.this.setBlocked(true);
                    if (begun) {
                        if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                        }

                        sent = upgrader.sendFirmwareFile(path);
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                    }

                    boolean ended = upgrader.endUpgrade();
                    BTProtocol.this.setBlocked(false);
                    if (begun && sent && ended) {
                        if (newFormat) {
                            BTProtocol.this.postMessageDelayed(1, 68, 0, (Object)null, 2000L);
                        } else {
                            BTProtocol.this.postMessageDelayed(1, 50, 0, (Object)null, 2000L);
                        }
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                    }
                }
            };
            thread.setName("sledUpdateFW 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of sledUpdateFirmwareFile. An unresolvable URI returns -13 before any thread
     * starts.
     */
    protected int sledUpdateFirmwareUri(final Uri uri, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFW 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                String version = null;
                switch (this.getMode()) {
                    case 1:
                        version = this.processSDCmdString2((byte) 0);
                        break;
                    case 2:
                        version = this.processSDCmdString((byte) 0);
                        break;
                    default:
                        break;
                }
                final String fwCmd = version;

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.beginUpgradeUri(BTProtocol.this.context, uri);
                        BTProtocol.this.setBlocked(true);
                        if (begun) {
                            if (newFormat) {
                                BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                            } else {
                                BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                            }
                            sent = upgrader.sendFirmwareUri(BTProtocol.this.context, uri);
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                        }

                        boolean ended = upgrader.endUpgrade();
                        BTProtocol.this.setBlocked(false);
                        if (begun && sent && ended) {
                            if (newFormat) {
                                BTProtocol.this.postMessageDelayed(1, 68, 0, (Object)null, 2000L);
                            } else {
                                BTProtocol.this.postMessageDelayed(1, 50, 0, (Object)null, 2000L);
                            }
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                        }

                    }
                };
                thread.setName("sledUpdateFW 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Upgrade through FirmwareUpgrader under command group 0. Command 23 carries the begin result,
     * and command 25 carries the overall result, posted after 4000 ms whether it succeeded or
     * failed. upgradeFWBegin takes no path; the file is read only by upgradeFWFromPath.
     */
    protected int indyUpgradeFirmwareFile(final String path) {
        Logger.log(3, false, TAG, "indyUpgradeFW 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.upgradeFWBegin();
                    BTProtocol.this.setBlocked(true);
                    if (begun) {
                        BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                        sent = upgrader.upgradeFWFromPath(path);
                    } else {
                        BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                    }

                    boolean ended = upgrader.upgradeFWEnd();
                    // Register setting 36 is read after the upgrade ends, while the initialized
                    // flag is still set.
                    BTProtocol.this.getRegSetting(36);
                    BTProtocol.this.setBlocked(false);
                    if (begun && sent && ended) {
                        BTProtocol.this.postMessageDelayed(0, 25, 0, (Object)null, 4000L);
                    } else {
                        BTProtocol.this.postMessageDelayed(0, 25, -1, (Object)null, 4000L);
                    }

                }
            };
            thread.setName("indyUpdateFW 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of indyUpgradeFirmwareFile, with the same existence check and result codes
     * as the other URI variants.
     */
    protected int indyUpgradeFirmwareUri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpgradeFW 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.upgradeFWBegin();
                        BTProtocol.this.setBlocked(true);
                        if (begun) {
                            BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                            sent = upgrader.upgradeFWFromUri(BTProtocol.this.context, uri);
                        } else {
                            BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                        }

                        boolean ended = upgrader.upgradeFWEnd();
                        BTProtocol.this.getRegSetting(36);
                        BTProtocol.this.setBlocked(false);
                        if (begun && sent && ended) {
                            BTProtocol.this.postMessageDelayed(0, 25, 0, (Object)null, 4000L);
                        } else {
                            BTProtocol.this.postMessageDelayed(0, 25, -1, (Object)null, 4000L);
                        }

                    }
                };
                thread.setName("indyUpdateFW 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * E710 variant: here the begin step already reads the path, and the closing read uses
     * indyGetRegSetting(36) instead of getRegSetting(36). Commands 23 and 25 and the 4000 ms delay
     * are the same as in indyUpgradeFirmwareFile.
     */
    protected int indyUpdateFirmwareE710File(final String path) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.upgradeFWBeginE710FromPath(path);
                    BTProtocol.this.setBlocked(true);
                    if (begun) {
                        BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                        sent = upgrader.upgradeFWE710FromPath(path);
                    } else {
                        BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                    }

                    boolean ended = upgrader.upgradeFWEndE710();
                    BTProtocol.this.indyGetRegSetting(36);
                    BTProtocol.this.setBlocked(false);
                    if (begun && sent && ended) {
                        BTProtocol.this.postMessageDelayed(0, 25, 0, (Object)null, 4000L);
                    } else {
                        BTProtocol.this.postMessageDelayed(0, 25, -1, (Object)null, 4000L);
                    }

                }
            };
            thread.setName("indyUpdateFWE710 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of indyUpdateFirmwareE710File.
     */
    protected int indyUpdateFirmwareE710Uri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.upgradeFWBeginE710FromUri(BTProtocol.this.context, uri);
                        BTProtocol.this.setBlocked(true);
                        if (begun) {
                            BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                            sent = upgrader.upgradeFWE710FromUri(BTProtocol.this.context, uri);
                        } else {
                            BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                        }

                        boolean ended = upgrader.upgradeFWEndE710();
                        BTProtocol.this.indyGetRegSetting(36);
                        BTProtocol.this.setBlocked(false);
                        if (begun && sent && ended) {
                            BTProtocol.this.postMessageDelayed(0, 25, 0, (Object)null, 4000L);
                        } else {
                            BTProtocol.this.postMessageDelayed(0, 25, -1, (Object)null, 4000L);
                        }

                    }
                };
                thread.setName("indyUpdateFWE710 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Sends the two-byte request {0, 54} and starts the settings response thread with 400L.
     * Returns -1, with the last error stored in register 0, when writePacket reports nothing
     * written; otherwise returns 0. channelList is cleared first, so callers that copy it
     * afterwards see only entries from this request.
     */
    protected int internalGetRegEnableChannelE710() {
        int ret = -1;
        setRegister(0, getLastError());
        this.memValues.setDefaults();
        this.memValues.setRfCommand(0);
        this.setRegister(512, 0);
        this.channelList.clear();
        byte[] data = new byte[]{0, 54};

        int written = this.writeRequestFrame(data);
        if (written <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        this.startIndySettingResponseThread(400L);
        Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");
        // written is positive at this point, so this always returns 0.
        return written > 0 ? 0 : -1;
    }

    /**
     * Same as internalGetRegEnableChannelE710 but with request byte 53.
     */
    protected int internalGetRegDefaultChannelsE710() {
        int ret = -1;
        setRegister(0, getLastError());
        this.memValues.setDefaults();
        this.memValues.setRfCommand(0);
        this.setRegister(512, 0);
        this.channelList.clear();
        byte[] data = new byte[]{0, 53};

        int written = this.writeRequestFrame(data);
        if (written <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        this.startIndySettingResponseThread(400L);
        Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
        return written > 0 ? 0 : -1;
    }

    /**
     * Returns null when the request could not be written. Otherwise returns a copy of channelList,
     * which may be empty.
     */
    protected String[] indyGetRegDefaultChannelsE710() {
        Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        String[] channels = null;
        if (this.internalGetRegDefaultChannelsE710() == 0) {
            channels = new String[this.channelList.size()];

            for(int i = 0; i < this.channelList.size(); ++i) {
                channels[i] = (String)this.channelList.get(i);
            }
        }

        return channels;
    }

    protected String[] indyGetRegEnableChannelE710(){
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
        String[] channels = null;
        if(this.internalGetRegEnableChannelE710() == 0) {
            channels = new String[this.channelList.size()];

            for(int i = 0; i < this.channelList.size(); ++i) {
                channels[i] = (String)this.channelList.get(i);
            }
        }

        return channels;
    }

    /**
     * Builds one string per channel for a region, placed in a random hop order. region is a
     * region code accepted by applyRegionConfig, or -1 for the stored region. Count, start, step
     * and divisor are read back from BTSettings after applyRegionConfig has written them.
     */
    protected String[] generateRegionChannels(int region) {
        Logger.log(0, true, TAG, "region Idx = " +region);
        int channel = 0;
        int i = 0;
        this.applyRegionConfig(region);
        deviceLink.clearChannelArray();
        int value;
        String[] stringValues;
        // build a random hop order without duplicates
        for(int j = 0; j < deviceLink.getMaxChannel(); ++j) {
            int candidate = (int)this.randomUniform((double)deviceLink.getMaxChannel());
            boolean duplicate = false;

            for(value = 0; value < j; ++value) {
                int value1 = deviceLink.getChannelArrayValue(value);
                if(value1 == candidate) {
                    duplicate = true;
                    break;
                }
            }

            if(duplicate) {
                // Decrementing j cancels the loop's ++j, so the same slot is retried.
                --j;
            } else {
                deviceLink.setChannelArrayValue(j, candidate);
            }
        }

        stringValues = new String[deviceLink.getMaxChannel()];
        for(i = 0; i < deviceLink.getMaxChannel(); ++i ) {
            // Regions 5, 32, 13 and 14 have a gap in their channel range, so their lists are built
            // from two runs. These checks test the argument itself, so with -1 the stored region
            // always takes the linear formula, even if it is one of these four.
            if(region != 5) {
                if(region != 32) {
                    if(region != 13 && region != 14) {
                        // Linear case: channel i is start + step * i, with the divisor packed
                        // above it. Region 0, i = 1: 9173 + 6 = 9179, then 60 << 16 | 9179 =
                        // 3932160 + 9179 = 3941339. Every channel number in these tables is below
                        // 65536, so it fits in the low 16 bits and never spills into the divisor.
                        channel = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i;
                        channel = deviceLink.getPllDivideRatio() << 16 | channel;
                    } else if(i < 3) {
                        if(i == 0) {
                            channel = deviceLink.getStartFreq();
                        } else if(i == 1) {
                            channel = 9180;
                        } else if(i == 2) {
                            channel = 9192;
                        }
                        channel = deviceLink.getPllDivideRatio() << 16 | channel;
                    } else {
                        channel = 9204 + deviceLink.getChannelSpacing() * (i - 3);
                        channel = deviceLink.getPllDivideRatio() << 16 | channel;
                    }
                } else if(i < 12) {
                    channel = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i;
                    channel = deviceLink.getPllDivideRatio() << 16 | channel;
                } else {
                    channel = 3701 + deviceLink.getChannelSpacing() * (i - 12);
                    channel = deviceLink.getPllDivideRatio() << 16 | channel;
                }
            } else if(i < 10) {
                channel = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i;
                channel = deviceLink.getPllDivideRatio() << 16 | channel;
            } else {
                channel = 3661 + deviceLink.getChannelSpacing() * (i - 10);
                channel = deviceLink.getPllDivideRatio() << 16 | channel;
            }

            // low 16 bits: channel number, high bits: divisor
            double frequency = 6.0D * (double)(channel & '\uffff') / (double)(channel >> 16);
            // Worked values: 6 * 9179 / 60 = 917.9 gives "9179"; 6 * 3613 / 24 = 903.25 gives
            // "90325"; 6 * 7365 / 48 = 920.625 gives "920625". Once the dot is removed the strings
            // have different lengths, so they cannot be compared as fixed-width numbers. Each
            // entry is stored at the position named by its hop slot, so the array comes back in
            // shuffled order, not ascending order.
            stringValues[deviceLink.getChannelArrayValue(i)] = Double.toString(frequency).replaceAll("\\.", "");
        }

        return stringValues;
    }

    /**
     * Lists the names of channels whose on-flag is 1, in channel order. The region comes from
     * register 11, and an unknown region returns null. Names (setting 66) and flags (setting 67)
     * are read one index at a time over the region's channel count, so both arrays have that
     * length.
     */
    protected String[] indyGetRegOnChannels() {
        ArrayList onChannels = new ArrayList();
        // This must run first because it sets the channel count that both reads below loop over.
        if(this.applyRegionConfig(this.getOemSetting2(11)) == -1) return null;
        String[] channelNames = indyGetRegChannelSetting(66);
        int[] onFlags = indyGetRegIsOnChannel(67);
        int count = 0;

        for (int idx = 0; idx < deviceLink.getMaxChannel(); ++idx) {
            if(onFlags[idx] == 1) {
                onChannels.add(channelNames[idx]);
            }
        }

        return (String[]) onChannels.toArray(new String[onChannels.size()]);
    }

    /**
     * Sets the RF command on memValues, then reads one name per channel of the region currently
     * held in deviceLink. Returns null when isAvailable() is false.
     */
    protected String[] indyGetRegChannelSetting(int rfCommand) {
        Logger.log(3, false, TAG, "indyGetRegChannelSetting");
        if (!this.isAvailable()) {
            return null;
        } else {
            setRegister(0, getLastError());
            this.memValues.setDefaults();
            this.memValues.setRfCommand(rfCommand);
            int result = 0;
            String[] channels = this.readChannelSettingNames();
            Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
            return channels;
        }
    }

    protected int[] indyGetRegIsOnChannel(int rfCommand) {
        Logger.log(3, false, TAG, "indyGetRegIsONChannel");
        if(!this.isAvailable()) {
            return null;
        } else {
            setRegister(0, getLastError());
            this.memValues.setDefaults();
            this.memValues.setRfCommand(rfCommand);
            int result = 0;
            int[] flags = this.readChannelOnFlags();
            Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
            return flags;
        }
    }

    private String[] readChannelSettingNames() {
        ArrayList list = new ArrayList();
        Object first = null;
        Object second = null;

        for(int idx = 0; idx < deviceLink.getMaxChannel(); ++idx) {
            list.add(this.indyGetRegSettingChannel(66, idx));
        }

        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * One flag per channel of the region currently held in deviceLink.
     */
    private int[] readChannelOnFlags() {
        Object first = null;
        int[] iArr = new int[deviceLink.getMaxChannel()];
        for(int j = 0; j < deviceLink.getMaxChannel(); ++j){
            // Each reply must be a decimal integer string. Integer.parseInt throws
            // NumberFormatException on a null or non-numeric reply, which aborts the whole read.
            iArr[j] = Integer.parseInt(indyGetRegSettingOnChannel(67, j));
        }
        return iArr;
    }

    /**
     * Requests one channel's entry: the index is written to register 3073, then register 3075 is
     * read. Only setting 66 is handled; any other leaves loopIdx at 0 and returns null. A
     * non-positive read stores the last error in register 0 and returns null. Otherwise the reply
     * text is taken from getDeviceName() after the response thread is started with 0L.
     */
    protected String indyGetRegSettingChannel(int setting, int channelIdx) {
        Logger.log(3, false, TAG, "indyGetRegSettingChannel");
        if (!isAvailable()) {
            return null;
        }
        else {
            this.setRegister(512, 0);
            int loopIdx = 0;
            switch(setting) {
                case 66:
                    this.writeRegisterInt(3073, channelIdx);
                    loopIdx = this.readRegister(3075);
                    break;
                default:
                    break;
            }

            if(loopIdx <= 0) {
                setRegister(0, this.getLastError());
                return null;
            } else {
                startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSettingChannel");
                return this.getDeviceName() == null ? null : this.getDeviceName();
            }
        }
    }

    /**
     * Counterpart of indyGetRegSettingChannel for setting 67, reading register 3074 after the
     * index is written to 3073. Any other setting returns null.
     */
    protected String indyGetRegSettingOnChannel(int setting, int channelIdx) {
        Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
        if(!this.isAvailable()) {
            return null;
        } else {
            this.setRegister(512, 0);
            int loopIdx = 0;
            switch(setting) {
                case 67:
                    this.writeRegisterInt(3073, channelIdx);
                    loopIdx = this.readRegister(3074);
                    break;
                default:
                    break;
            }

            if(loopIdx <= 0) {
                this.setRegister(0, this.getLastError());
                return null;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");
                return this.getDeviceName() == null ? null : this.getDeviceName();
            }
        }
    }

    /********************************************************************************************/
    // private methods
    /********************************************************************************************/

    private int writeChannelTable(int type, boolean sleep) {

        // Writes one slot per hop through registers 0xC01 to 0xC04 and enables the slots whose
        // computed channel is in the channel list. It stores the matching slot numbers in settings
        // for saveHoppingTableAsync. Returns 0 on success, and -1 when the region config fails,
        // type is 0, or the last enable write did not succeed.
        int command = 0;
        int region = deviceLink.getGlobalBand();

        int nResult = applyRegionConfig(region);

        if (nResult == -1) {
            return nResult;
        }

        if (type == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }

        // 2 hops over all 50 channels, anything else uses the configured channel count
        int hopCount = type == 2 ? 50 : deviceLink.getMaxChannel();

        if (mapRegionIndex(deviceLink.getGlobalBand()) == 1) {
            // The command word depends only on the band's register value. saveHoppingTableAsync
            // chooses between the same two words for its table.
            command = 0x14070300;
        } else {
            command = 0x14070100;
        }

        int regValue = 0;

        int i, status;

        String string = "";

        status = 0;

        String[] channelList = deviceLink.getEnableChannelSetting();

        Logger.log(0, true, TAG, "channelList size = " + channelList.length);

        int[] channelIndex = new int[channelList.length];

        for (i = 0; i < hopCount; i++) {
            int index = i;
            writeRegisterInt(0xC01, index);

            // The PLL value holds the divider in the upper 16 bits and the multiplier in the lower
            // 16. saveHoppingTableAsync repeats this band table. Both copies must stay identical,
            // or the slot numbers found here will point at different entries there.
            if (region == 5) {

                if (i < 10) {
                    regValue = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i));

                } else {
                    // For band 5 the multiplier restarts at 3661 from the eleventh slot, so i = 12
                    // gives 3661 + 2 * step.
                    regValue = (deviceLink.getPllDivideRatio() << 16 | (3661 + deviceLink.getChannelSpacing() * (i - 10)));
                }

                writeRegisterInt(0xC03, regValue);

            } else if (region == 32) {

                if (i < 12) {
                    regValue = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i));
                } else {
                    // For band 32 the restart at 3701 happens from the thirteenth slot, so i = 14
                    // gives 3701 + 2 * step.
                    regValue = (deviceLink.getPllDivideRatio() << 16 | (3701 + deviceLink.getChannelSpacing() * (i - 12)));
                }

                writeRegisterInt(0xC03, regValue);

            } else {
                if (region == 13 || region == 14) {
                    // Bands 13 and 14 use fixed multipliers for the first three slots, then step
                    // up from 9204. i = 5 gives 9204 + 2 * step.
                    if (i < 3) {
                        if (i == 0) {
                            regValue = (deviceLink.getPllDivideRatio() << 16 | deviceLink.getStartFreq());
                            writeRegisterInt(0xC03, regValue);
                        } else if (i == 1) {
                            regValue = (deviceLink.getPllDivideRatio() << 16 | 9180);
                            writeRegisterInt(0xC03, regValue);
                        } else if (i == 2) {
                            regValue = (deviceLink.getPllDivideRatio() << 16 | 9192);
                            writeRegisterInt(0xC03, regValue);
                        }

                    } else {
                        regValue = (deviceLink.getPllDivideRatio() << 16 | (9204 + deviceLink.getChannelSpacing() * (i - 3)));
                        writeRegisterInt(0xC03, regValue);
                    }
                } else {
                    regValue = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i));
                    Logger.log(0, true, TAG, "plldivmult = " + regValue);
                    writeRegisterInt(0xC03, regValue);
                }
            }

            writeRegisterInt(0xC04, command);
            // Every slot is written with 0 first, and the loop below switches it to 1 only when
            // its computed channel matches an entry of channelList.
            status = writeRegisterInt(0xC02, 0x00);
            // The channel key is 6.0 * multiplier / divider with the dot removed, so entries in
            // channelList must be written the same way. Divider 30 and multiplier 4530 give 906.0,
            // which becomes "9060".
            string = Double.toString(6.0 * (regValue & 0xFFFF) / (regValue >> 16));

            // Remove the dot
            string = string.replaceAll("\\.", "");

            for (int k = 0; k < channelList.length; k++) {
                Logger.log(0, false, TAG,
                        "channelList[" + k + "] = " + channelList[k] + " ,channel = " + string
                                + " ,ch = " + (6.0 * (regValue & 0xFFFF) / (regValue >> 16)));
                if (channelList[k].equals(string)) {
                    // channelIndex records, for each channelList position, the slot number that
                    // matched. Positions with no match keep the array default of 0.
                    channelIndex[k] = i;
                    Logger.log(0, true, TAG,
                            "set idx = " + i + ", channel = " + string + " ,channel arr idx = " + k);
                    status = writeRegisterInt(0xC02, 0x01);
                    k++;
                }

            }
        }
        deviceLink.setEnableChannelIDXs(channelIndex);

        Logger.log(0, true, TAG, "status = " + status);

        // Only the status of the last register write reaches this check. With a hop count of 0 the
        // loop never runs, status stays 0 and the table is reported as failed.
        if (status <= 0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + status);
            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 as soon as the worker thread starts. The outcome arrives only through
     * sendCommand(0, 22, ...): -1 when writeChannelTable fails, 0 once the table is written.
     * sendCommand(0, 21, ...) marks the start.
     */
    private int saveHoppingTableAsync() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");

        // Start the save hopping table in a separate thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                setBlocked(true);
                sendCommand(0, 21, 0, null);

                // Type 2 walks all 50 slots, matching tableSize below.
                int nResult = writeChannelTable(2, true);

                if (nResult != 0) {
                    /* error */
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setBlocked(false);
                    sendCommand(0, 22, -1, null);
                    return;
                }

                int tableSize = 50;
                int val = 0;
                int plldiv2 = 0;

                final int region = deviceLink.getGlobalBand();

                if (mapRegionIndex(region) == 1) {
                    val = 0x14070300;
                } else {
                    val = 0x14070100;
                }

                // Register 172 is held at 250 while the 50 entries are written and is set back to
                // the global band afterwards. getOemSetting(11) then reads 172 back.
                writeRegister((short) 172, 250);

                // set channel table
                int idx;
                for (idx = 0; idx < tableSize; idx++) {

                    // Entries below the channel count start disabled and are enabled only if their
                    // index appears in the indexes saved by writeChannelTable. Entries at or above
                    // the count stay disabled.
                    if (idx < deviceLink.getMaxChannel()) {
                        // Each entry takes three consecutive registers from 188: flag, PLL value
                        // and command word. Entry 2 uses 194, 195 and 196.
                        writeRegister(
                                (short) (188 + (3 * idx))
                                , 0x01 /* channel disabled */);

                        int[] channelIndex = deviceLink.getEnableChannelIDXs();
                        for (int i = 0; i < channelIndex.length; i++) {
                            if (idx == channelIndex[i]) {
                                // Use this channel
                                writeRegister((short) (188 + (3 * idx))
                                        , 0x03 /* use this channel */);
                                if (region == 5) {
                                    if (idx < 10) {
                                        plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx));

                                    } else {
                                        plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (3661 + deviceLink.getChannelSpacing() * (idx - 10)));
                                    }

                                } else if (region == 32) {

                                    if (idx < 12) {
                                        plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx));
                                    } else {
                                        plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (3701 + deviceLink.getChannelSpacing() * (idx - 12)));
                                    }

                                } else {
                                    if (region == 13 || region == 14) {
                                        if (idx < 3) {
                                            if (idx == 0) {
                                                plldiv2 = (deviceLink.getPllDivideRatio() << 16 | deviceLink.getStartFreq());

                                            } else if (idx == 1) {
                                                plldiv2 = (deviceLink.getPllDivideRatio() << 16 | 9180);

                                            } else if (idx == 2) {
                                                plldiv2 = (deviceLink.getPllDivideRatio() << 16 | 9192);

                                            }

                                        } else {
                                            plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (9204 + deviceLink.getChannelSpacing() * (idx - 3)));
                                        }
                                    } else {
                                        plldiv2 = (deviceLink.getPllDivideRatio() << 16 | (deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx));
                                    }
                                }
                                writeRegister((short) (188 + 1 + (3 * idx))
                                        , plldiv2);

                                writeRegister((short) (188 + 2 + (3 * idx))
                                        , val);
                                break;
                            }
                        }
                    } else {
                        // Don't use this channel
                        writeRegister((short) (188 + (3 * idx))
                                , 0x01 /* channel disabled */);
                    }
                }

                writeRegister((short) 172, deviceLink.getGlobalBand());

                getOemSetting2(11);

                setBlocked(false);
                sendCommand(0, 22, 0, null);
            }
        };

        thread.setName("enable_channel_table save_hopping");
        thread.start();

        return 0;
    }

    /********************************************************************************************/
    // external set methods
    /********************************************************************************************/

    protected int setRegionChannels(int hopping, int region, String[] channelTable) {
        // Only hopping mode 65 does any work. Any other value leaves nResult at 0 and returns -1.
        // A region outside 0..39 or an empty or null table returns -3. A return of 0 means the
        // asynchronous save has started, not that it finished.
        Logger.log(3, false, TAG, "indySetRegSetting 1");

        if (!isAvailable()) return -1;
        if (channelTable == null || channelTable.length == 0) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }
        if (region > 39 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        setRegister(0, getLastError());

        memValues.setDefaults();
        memValues.setRfCommand(hopping);

        int nResult = 0;

        setRegister(1024, 0);

        switch (hopping) {
            case 65:
                // set the region first
                deviceLink.setGlobalBand(region);
                deviceLink.setEnableChannelSetting(channelTable);

                nResult = saveHoppingTableAsync();
                if (nResult == 0) {
                    // saveHoppingTableAsync returns 0 on start. It is raised to 1 so the shared
                    // nResult > 0 check below reports success.
                    nResult += 1;
                }
                break;

            default:
                break;
        }

        setRegister(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /********************************************************************************************/
    // external get methods
    /********************************************************************************************/

    protected String getSettingValue(int idx) {
        // Returns null only when the device is unavailable; an unknown index returns an empty
        // string. Indexes 61 and 62 can be read here, but they are set through setRegSetting.
        Logger.log(3, false, TAG, "indyGetSetting");

        if (!isAvailable()) return null;

        String data = "";

        switch (idx) {
            case 5:
                data = String.format("%d", deviceLink.getContinueMode());
                break;

            case 17:
                data = String.format("%d", deviceLink.getRssiTracking());
                break;

            case 21:
                data = String.format("5.80.27.15");
                break;

            case 25:
                data = String.format("%d", deviceLink.getInventorySessionTarget());
                break;

            case 38:
                data = String.format("%d", deviceLink.getSession());
                break;

            case 39:
                data = String.format("%d", deviceLink.getSelectionFlag());
                break;

            case 45:
                byte[] tmp = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // Splits the match address big-endian: 0x12345678 gives the bytes 0x12, 0x34,
                    // 0x56, 0x78 in that order. Addresses of 0 or below are returned as "0".
                    tmp[i] = (byte) ((deviceLink.getAccessPassword() >> (24 - (i * 8))) & (0xFF));
                }
                data = String.format("%s", (deviceLink.getAccessPassword() > 0 ? SledUtil.bytesToHex(tmp) : "0"));
                break;

            case 50:
                data = String.format("%d", deviceLink.getINVTimeout());
                break;

            case 51:
                data = String.format("%d", deviceLink.getAccessTimeout());
                break;

            case 52:
                data = String.format("%d", deviceLink.getIdleTime());
                break;

            case 61:
                data = String.format("%d", deviceLink.getHopping() ? 1 : 0);
                break;

            case 62:
                data = String.format("%d", deviceLink.getChannelNumber());
                break;

            case 63:
                data = String.format("%d", deviceLink.getSimpleMode());
                break;

            default:
                break;
        }

        return data;
    }

    /**
     * Maps an OEM module to its OEM address and returns the device reply parsed as an int. Unknown
     * modules, failed reads and a missing reply all give -1.
     */
    protected int getOemSetting2(int oem_module) {
        Logger.log(3, false, TAG, "indyGetOemSetting");

        if (!isAvailable()) return -1;

        setRegister(0, getLastError());

        setRegister(2048, 0);

        memValues.setDefaults();
        memValues.setRfCommand(oem_module);

        int nResult;

        switch (oem_module) {
            case 11:
                nResult = readOemData((short) 172);
                break;

            case 24:
                nResult = readOemData((short) 140);
                break;

            case 35:
                nResult = readOemData((short) 164);
                break;

            case 44:
                nResult = readOemData((short) 166);
                break;

            case 68:
                nResult = readOemData((short) 963);
                break;

            case 77:
                nResult = readOemData((short) 55);
                break;

            case 78:
                nResult = readOemData((short) 348);
                break;

            case 79:
                nResult = readOemData((short) 1536);
                break;

            default:
                // Failure exits call setRegister(0, getLastError()) before returning; new failure
                // paths should do the same.
                setRegister(0, getLastError());
                return -1;
        }

        if (nResult <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetOemSetting");

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Only index 30 reads the selection criteria; other indexes return null.
     */
    protected SelectionCriterias getRegSelSetting2(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");

        if (!isAvailable()) return null;

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        SelectionCriterias criteria = null;
        switch (idx) {
            case 30:
                criteria = readSelectionCriterias2();
                break;

            default:
                break;
        }

        Logger.log(3, false, TAG, "end indyGetRegSelSetting");

        return criteria;
    }

    /**
     * Unknown indexes leave nResult at 0 and return -1. Several reads match the writes
     * setRegSetting makes for the same index. 31 reads 1798 (0x706), 69 to 72 read 3097 to 3100
     * (0xC19 to 0xC1C), and 76 reads 2312.
     */
    protected int getRegSetting(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSetting");

        if (!isAvailable()) return -1;

        setRegister(0, getLastError());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        setRegister(512, 0);

        int nResult = 0;

        switch (idx) {
            case 19:
                nResult = readRegister(1797);
                break;

            case 22:
                nResult = readRegister(0);
                break;

            case 26:
                // Register 2306 is written with 1 before reading 2307. Cases 28, 33 and 40 do the
                // same, with 40 reading 2309.
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 28:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 31:
                nResult = readRegister(1798);
                break;

            case 33:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 36:
                nResult = rebootRadio();
                break;

            case 40:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2309);
                break;

            case 64:
                nResult = readRegister(513);
                break;

            case 69:
                nResult = readRegister(3097);
                break;

            case 70:
                nResult = readRegister(3098);
                break;

            case 71:
                nResult = readRegister(3099);
                break;

            case 72:
                nResult = readRegister(3100);
                break;

            case 76:
                nResult = readRegister(2312);
                break;

            default:
                break;
        }

        if (nResult <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetRegSetting");

        if (getDeviceName() == null)
            return -1;

        int result = SledUtil.strToInt2(getDeviceName());

        // Only a reboot answering 0 resets the connection, after a short pause.
        if (idx == 36) {
            if (result == 0) {
                SledUtil.sleep(500L);
                loadSettings();
            }
        }

        return result;
    }

    /**
     * Apart from case 63, which also calls setSimpleInventory, this only calls settings setters.
     * The return value is always 0.
     */
    protected int setSettingValue(int idx, String data) {
        Logger.log(3, false, TAG, "indySetSetting");

        if (!isAvailable()) return -1;

        int nResult = 0;
        final int value = SledUtil.strToIntWithDefault(data, 0);

        switch (idx) {
            case 5:
                deviceLink.setContinueMode(value);
                break;

            case 17:
                deviceLink.setRssiTracking(value);
                break;

            case 25:
                deviceLink.setInventorySessionTarget(value);
                break;

            case 38:
                deviceLink.setSession(value);
                break;

            case 39:
                deviceLink.setSelectionFlag(value);
                break;

            case 45:
                // The address is cleared first, so any input that is not exactly 8 characters
                // leaves it at 0. The four bytes are joined big-endian, the inverse of case 45 in
                // getSettingValue.
                deviceLink.setAccessPassword(0);
                if (data.length() == 8) {
                    byte[] bytes = SledUtil.hexToBytes(data);
                    deviceLink.setAccessPassword(((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16)
                            + ((bytes[2] & 0xff) << 8) + ((bytes[3] & 0xff) << 0));
                }
                break;

            case 50:
                deviceLink.setINVTimeout(value);
                break;

            case 51:
                deviceLink.setAccessTimeout(value);
                break;

            case 52:
                deviceLink.setIdleTime(value);
                break;

            case 63:
                deviceLink.setSimpleMode(value);
                setSimpleInventory(value);
                break;

            default:
                break;
        }

        return nResult;
    }

    /**
     * Returns the raw reply string instead of an int. Unknown indexes, failed reads and a missing
     * reply give null.
     */
    protected String getRegSettingInternal(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");

        if (!isAvailable()) return null;

        setRegister(512, 0);

        int nResult = 0;

        switch (idx) {
            case 4:
                nResult = readRegister(2050);
                break;

            case 23:
                nResult = readRegister(2052);
                break;

            case 32:
                nResult = readRegister(2051);
                break;

            case 34:
                nResult = readRegister(2049);
                break;

            case 53:
                nResult = readRegister(2053);
                break;

            case 54:
                nResult = readRegister(2054);
                break;

            case 55:
                nResult = readRegister(2055);
                break;

            case 56:
                nResult = readRegister(2056);
                break;

            case 57:
                nResult = readRegister(2057);
                break;

            case 58:
                nResult = readRegister(2058);
                break;

            case 59:
                nResult = readRegister(2059);
                break;

            case 60:
                nResult = readRegister(2060);
                break;

            default:
                break;
        }

        if (nResult <= 0) {
            setRegister(0, getLastError());
            return null;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetRegSetting");

        if (getDeviceName() == null)
            return null;
        return getDeviceName();
    }

    /********************************************************************************************/
    // Send commands
    /********************************************************************************************/

    @Override
    protected int sendRfCommand(byte[] data) {
        // Connection modes other than 1 and 2 send nothing and return -1. On success the reply is
        // taken through the response thread with a delay of 2500 and parsed as an int.
        setRegister(0, getLastError());

        setRegister(8192, 0);

        int result = 0;

        switch (getMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = writeRequestFrame(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    @Override
    protected int sendMacCommand(byte[] data) {
        // Pause before every MAC command. The rest of the flow matches sendRfCommand under process
        // code 16384.
        SledUtil.sleep(3L);

        setRegister(0, getLastError());

        setRegister(16384, 0);

        int result = 0;

        switch (getMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = writeRequestFrame(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    @Override
    protected int sendSdCommand(byte[] data) {
        setRegister(0, getLastError());

        setRegister(32768, 0);

        int result = 0;

        switch (getMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = writeRequestFrame(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        // SD commands pass 6000 to the response thread, rather than the 2500 used for RF and MAC
        // commands.
        int delay = 6000;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    /********************************************************************************************/
    // Write data
    /********************************************************************************************/

    private int writeRegisterLong(short address, long value) {

        // Same flow as writeRegister, for 64-bit values.
        setRegister(0, getLastError());

        setRegister(4096, 0);

        int nResult = writeOemDataLong(address, value);

        if (nResult <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Writes one OEM register and returns the reply parsed as an int. Returns -1 when the write
     * fails or no reply string is available. saveHoppingTableAsync does not check this value.
     */
    private int writeRegister(short address, int value) {

        setRegister(0, getLastError());

        setRegister(4096, 0);

        int nResult = writeOemData(address, value);

        if (nResult <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    /********************************************************************************************/
    // external set methods
    /********************************************************************************************/

    protected int setOemSetting2(int oem_module, String data) {
        Logger.log(3, false, TAG, "indySetOemSetting");

        if (!isAvailable()) return -1;

        memValues.setDefaults();
        memValues.setRfCommand(oem_module);

        int nResult = 0;
        // Unknown modules change nothing and return 0. The other cases return the raw result of
        // their apply call, not the 0/-1 mapping used by the other setters. Module 43 can be set
        // here, but getOemSetting has no case for it.
        final int value = SledUtil.strToIntWithDefault(data, 0);

        switch (oem_module) {
            case 11:
                deviceLink.setGlobalBand(value);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
                nResult = saveFrequencyHoppingTable();
                break;

            case 24:
                deviceLink.setLinkProfile(value);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + value);
                nResult = indySetLinkProfile();
                break;

            case 35:
                deviceLink.setBaudRate(value);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = " + value);
                nResult = indySetBaudRate();
                break;

            case 43:
                deviceLink.setPowerLimitation(value);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + value);
                nResult = indySetPowerLimitation();
                break;

            case 68:
                deviceLink.setLBTMode(value);
                Logger.log(3, false, TAG, "SET LBT = " + value);
                // 0x3C3 is address 963, which getOemSetting(68) reads back.
                nResult = writeRegister((short) 0x3C3, value);
                break;

            default:
                break;
        }

        // link profile and power limitation take effect after a radio reset
        if ((oem_module == 24 ||
                oem_module == 43) && nResult == 0) {
            getRegSetting(36);
        }
        return nResult;
    }

    /**
     * Only index 37 writes. The criteria are stored before being written, and other indexes return
     * -1.
     */
    protected int setRegSelSetting(int idx, SelectionCriterias data) {
        Logger.log(3, false, TAG, "indySetRegSelSetting 1");

        if (!isAvailable()) return -1;

        setRegister(0, getLastError());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        int nResult = 0;

        setRegister(1024, 0);

        switch (idx) {
            case 37:
                storeSelectionCriterias(data);
                nResult = writeSelectionCriterias();
                break;
            default:
                break;
        }

        setRegister(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /**
     * Returns 0 when the index's write gives a result above 0, and -1 otherwise, including for
     * unknown indexes. data1 is parsed once into value; the other strings are used only by the
     * cases that need them.
     */
    protected int setRegSetting(int idx, String data1, String data2, String data3, String data4) {
        Logger.log(3, false, TAG, "indySetRegSetting");

        if (!isAvailable()) return -1;
        int selectorSetting = 2;
        boolean autoSupport = true;

        setRegister(0, getLastError());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        int nResult = 0;

        final int value = SledUtil.strToIntWithDefault(data1, 0);

        setRegister(1024, 0);

        switch (idx) {

            case 19:
                deviceLink.setDwelltime(value);
                nResult = writeInventoryMode();
                break;

            case 27:
                makeSelectCondition(value, data2,
                        SledUtil.strToInt2(data3),
                        SledUtil.strToInt2(data4));
                nResult = removeSelection2();
                break;

            case 31:
                deviceLink.setPowerLevel(value);
                nResult = writeRegisterInt(0x706, value);
                break;

            case 33:
                deviceLink.setStartQValue(value);

                deviceLink.setMinQValue(SledUtil.strToIntWithDefault(data2, 0));
                deviceLink.setMaxQValue(SledUtil.strToIntWithDefault(data3, 0));
                // The start, min and max Q are kept in settings so setSimpleInventory can restore
                // them later. The device receives the raw strings.
                nResult = setQValue(data1, data2, data3);
                break;

            case 40:
                deviceLink.setToggle(value);
                nResult = buildSelectionConfigValue();
                break;

            case 61:

                if (data1.equals("1")) {
                    deviceLink.setHopping(true);
                    nResult = setFrequencyHoppingTable(selectorSetting, true);

                } else if (data1.equals("0")) {
                    deviceLink.setHopping(false);
                    nResult = setFrequencyHoppingTable(selectorSetting, false);
                }
                // applyContinuousMode returning 0 counts as success, because only results above 0
                // map to a return of 0 below.
                if (nResult == 0) {
                    nResult += 1;
                }
                break;

            case 62:
                deviceLink.setChannelNumber(value);
                nResult = setFrequencyHoppingTable(selectorSetting, autoSupport);
                if (nResult == 0) {
                    nResult += 1;
                }
                break;

            case 64:
                deviceLink.setFreqState(value);
                nResult = setHoppingTable(value);
                break;

            case 69:
                deviceLink.setDYNRFMode(value);

                // settings receive strToIntWithDefault(data1, 0), while the register receives
                // strToIntRadix(data1, 16), so the stored and written values can differ for the
                // same string. Cases 70 to 72 behave the same way.
                int value3 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYNRFMODE = " + value3);

                nResult = writeRegisterInt(0xC19, value3);
                break;

            case 70:
                deviceLink.setDYNStartQ(value);

                int value4 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_START_Q val = " + value4);

                nResult = writeRegisterInt(0xC1A, value4);
                break;

            case 71:
                deviceLink.setDYNModeSequence(value);

                int value5 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + value5);

                nResult = writeRegisterInt(0xC1B, value5);
                break;

            case 72:
                deviceLink.setDYNModeQPerMode(value);

                int value6 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + value6);

                nResult = writeRegisterInt(0xC1C, value6);

                break;

            case 73:

                // both values are given with a two character prefix
                int mac = Integer.parseInt(data1.substring(2, data1.length()), 16);
                // A string shorter than two characters throws StringIndexOutOfBoundsException, and
                // non-hex digits throw NumberFormatException. Neither is caught here.
                long write = Long.parseLong(data2.substring(2, data2.length()), 16);

                Logger.log(3, false, TAG, "mac = " + mac + " ,write = " + write);

                nResult = writeRegisterLong(mac, write);
                break;

            case 76:

                // negated threshold in tenths
                int rssi = ~(Integer.parseInt(data1) * 10) + 1;

                Logger.log(3, true, TAG, "rssi = " + rssi);

                // rssi is the two's-complement negation of data1 times ten: "65" gives ~650 + 1 =
                // -650. Text that Integer.parseInt rejects throws NumberFormatException, and
                // nothing here catches it.
                byte[] bb = SledUtil.intToBytes4(rssi);

                SledUtil.skipBytes(bb, bb.length);

                int finalRssi = SledUtil.strToIntRadix((SledUtil.bytesToHex(bb)), 16);

                Logger.log(3, true, TAG, "threshold = " + finalRssi);

                // Register 2311 is written with 18 before the threshold goes to 2312. Its result
                // is only logged; the threshold write alone decides nResult.
                int num3 = writeRegisterInt(2311, 18);

                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + num3);

                nResult = writeRegisterInt(2312, finalRssi);

                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);

                break;

            case 80:

                nResult = softResetRadio();

                break;

            default:
                break;
        }

        setRegister(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /**
     * Mode 1 writes Q values 0/0/0, select mode 1 and the simple selection config. Any other value
     * restores the stored start, min and max Q and the normal selection config. Always returns 0,
     * because the results of the individual writes are not checked.
     */
    protected int setSimpleInventory(int data) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");

        if (!isAvailable()) return -1;

        if (data == 1) {
            setRegister(0, getLastError());
            setRegister(1024, 0);
            // setQValue is called directly rather than through setRegSetting(33), so the stored Q
            // values survive for the restore branch.
            setQValue("0", "0", "0");
            setRegister(0, 1024);

            // setRegSetting sets and clears its own process state, so it is called outside the
            // 1024 pair.
            setRegSetting(40, Integer.toString(1), null, null, "0");

            setRegister(0, getLastError());
            setRegister(1024, 0);
            buildMatchConfigValue();
            setRegister(0, 1024);
        } else {
            setRegister(0, getLastError());
            setRegister(1024, 0);
            setQValue(Integer.toString(deviceLink.getStartQValue()),
                    Integer.toString(deviceLink.getMinQValue()),
                    Integer.toString(deviceLink.getMaxQValue()));
            setRegister(0, 1024);

            setRegister(0, getLastError());
            setRegister(1024, 0);
            buildSelectionConfigValue();
            setRegister(0, 1024);
        }

        return 0;
    }

    /********************************************************************************************/
    // process data
    /********************************************************************************************/

    @Override
    protected int sendFwBeginCommand(byte[] data) {
        // Parses an inventory response according to the connection mode; modes other than 1 and 2
        // return -1. Unlike the command senders, the reply goes through startSDResponseThread.
        setRegister(0, getLastError());

        setRegister(66112, 0);

        int result = 0;

        switch (getMode()) {
            case 1:
                result = writeResponseFrame(data);
                break;
            case 2:
                result = writeData(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startSDResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Connection type 1 sends through writeResponseFrame and type 2 through sendCmdPayload. Any other
     * type leaves result at 0 and returns -1. On success it waits with a 2500 ms delay and returns
     * the reply parsed as an int.
     */
    @Override
    protected int sendFwDataCommand(byte[] params) {
        SledUtil.sleep(3L);
        setRegister(0, getLastError());
        setRegister(66128, 0);
        int result = 0;

        switch (getMode()) {
            case 1:
                result = writeResponseFrame(params);
                break;
            case 2:
                result = writeData(params);
                break;
            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSDResponseThread(2500L);

        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    @Override
    protected int sendFwEndCommand(byte[] params) {
        Logger.log(3, false, TAG, "sledFWUpdateEndCmdProcess");
        setRegister(0, getLastError());
        setRegister(66144, 0);
        int result = 0;
        switch (getMode()){
            case 1:
                result = writeResponseFrame(params);
                break;
            case 2:
                result = writeData(params);
                break;
            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        // Same flow as sendFwDataCommand, but with a 4000 ms delay before the reply is read.
        startSDResponseThread(4000L);
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Maps the same command codes to the same values as toSdCmdCodeAlt. Any code not listed gives
     * 0.
     */
    @Override
    protected int mapRegionIndex(int regIndex) {
        switch (regIndex) {
            case 0x01:
            case 0x09:
            case 0x0B:
            case 0x0F:
            case 0x1D:
            case 0x24:
            case 0x25:
                return 1;
            case 0x07:
                return 4;
            case 0x0C:
                return 9;
            case 0x0D:
                return 2;
            case 0x0E:
                return 3;
            case 0x11:
                return 7;
            case 0x1E:
                return 6;
            case 0x1F:
                return 5;
            case 0x20:
                return 8;
        }
        return 0;
    }

    /**
     * Same mapping as mapRegionIndex; unlisted codes give 0.
     */
    protected int toSdCmdCodeAlt(int command){
        switch (command) {
            case 0x01:
            case 0x09:
            case 0x0B:
            case 0x0F:
            case 0x1D:
            case 0x24:
            case 0x25:
                return 1;
            case 0x07:
                return 4;
            case 0x0C:
                return 9;
            case 0x0D:
                return 2;
            case 0x0E:
                return 3;
            case 0x11:
                return 7;
            case 0x1E:
                return 6;
            case 0x1F:
                return 5;
            case 0x20:
                return 8;
        }
        return 0;
    }

    protected String processSBCmdString(byte command) {
        Logger.log(3, false, TAG, "processSBCmdString");
        // Only command 0xA3 is handled. Any other command, or a failed send, yields the text "-1".
        String deviceString = "";
        if (!isAvailable()) {
            return Integer.toString(-1);
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            // Byte values from 0x80 up are negative in Java, so these labels need the (byte) cast
            // to match the signed command value.
            case (byte) 0xA3:
                setRegister(66608, 0);
                result = sendSbCmd(command);
                if (result <= 0) {
                    setRegister(0, getLastError());
                    return Integer.toString(-1);
                }
                startSDResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmdString");
                if (getDeviceName() == null) {
                    return Integer.toString(-1);
                }
                deviceString = getDeviceName();
                return deviceString;
            default:
                break;
        }
        return Integer.toString(-1);
    }

    /**
     * Sends a single-byte SB command and waits for its reply. Each accepted command first zeroes
     * its own register. An unknown command records the last error in register 0 and returns -1
     * without sending.
     */
    protected int processSBCmd(byte command) {
        Logger.log(3, false, TAG, "processSBCmd");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0xC4:
            case (byte) 0xC5:
            case (byte) 0xC8:
            case (byte) 0xD0:
            case (byte) 0xD1:
            case (byte) 0xD2:
            case (byte) 0xD8:
            case (byte) 0xE4:
            case (byte) 0xE5:
            case (byte) 0xE9:
            case (byte) 0xEA:
            case 0x10:
            case 0x11:
                setRegister(66624, 0);
                break;
            case (byte) 0xD3:
            case (byte) 0xD5:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendSbCmd(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Same flow as processSBCmd, but params travel with the command through sendSbCmdWithData.
     */
    protected int processSBCmdWithData(byte command, byte[] params) {
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0x80:
            case (byte) 0xC0:
            case (byte) 0xC1:
            case (byte) 0xC6:
            case (byte) 0xC9:
            case (byte) 0xF7:
                setRegister(66624, 0);
                break;
            case (byte) 0xC7:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendSbCmdWithData(command, params);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd b");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    protected String processSDCmdString2(byte command){
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0xB9:
                setRegister(66832, 0);
                break;
            case (byte) 0xBB:
                setRegister(66864, 0);
                break;
            case (byte) 0xBD:
                setRegister(66896, 0);
                break;
            case (byte) 0xBF:
                setRegister(66928, 0);
                break;
            case 0x00:
                setRegister(65616, 0);
                break;
            case 0x06:
                setRegister(66416, 0);
                break;
            case 0x09:
                setRegister(66080, 0);
                break;
            case 0x10:
                setRegister(65856, 0);
                break;
            case 0x17:
                setRegister(66400, 0);
                break;
            case 0x18:
                setRegister(66560, 0);
                break;
            default:
                setRegister(0, getLastError());
                return Integer.toString(-1);
        }
        result = sendKeyEvent(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return Integer.toString(-1);
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmdString 1");

        // Unlike the int variants, this returns getDeviceName() unchecked, so the caller may
        // receive null as well as "-1".
        return getDeviceName();
    }

    /**
     * Sends a one-byte SD command and returns the reply parsed as an int. It returns -1 when the
     * reader is unavailable, the command is unknown, the send fails or no device name is present.
     */
    protected int processSDCmd1(byte command) {
        Logger.log(3, false, TAG, "processSDCmd 1");
        if (!isAvailable()) {
            return -1;
        }
        long delay = 0L;
        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x80:
                {
                    setRegister(65792, 0);
                    // The command is sent together with the first four bytes from getCurrentTimeBytes()
                    byte[] timeBytes = getCurrentTimeBytes();
                    if (writeResponseFrame(new byte[]{command, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3]}) <= 0) {
                        return -1;
                    }
                    // Delay is still 0 here, because only 0x84 changes it.
                    startSDResponseThread(delay);
                    if (getDeviceName() == null) {
                        return -1;
                    }
                    return SledUtil.strToInt2(getDeviceName());
                }
            case (byte) 0x84:
                setRegister(65808, 0);
                // Only 0x84 waits with a 10000 ms delay; every other command reaching the common
                // send uses 0.
                delay = 10000L;
                break;
            case (byte) 0x91:
                setRegister(66048, 0);
                break;
            case (byte) 0xA0:
                setRegister(66448, 0);
                break;
            case (byte) 0xB3:
                {
                    // For 0xB3, message 4 is posted with arg1 89 before the send. It then returns
                    // 0 without checking the send result or waiting for a response.
                    sendCommand(4, 89, 0, (Object) null);
                    setRegister(66640, 0);
                    sendKeyEvent((byte) 0xB3);
                    return 0;
                }
            case (byte) 0xB5:
                setRegister(66672, 0);
                break;
            case (byte) 0xB7:
                setRegister(66704, 0);
                break;
            case (byte) 0xE1:
                setRegister(66160, 0);
                break;
            case (byte) 0xE2:
                setRegister(66176, 0);
                break;
            case (byte) 0xE3:
                setRegister(66192, 0);
                break;
            case (byte) 0xE4:
                setRegister(66304, 0);
                break;
            case (byte) 0xE5:
                setRegister(66320, 0);
                break;
            case 0x01:
                setRegister(65632, 0);
                break;
            case 0x02:
                setRegister(65648, 0);
                break;
            case 0x07:
                setRegister(65680, 0);
                break;
            case 0x08:
                setRegister(65584, 0);
                break;
            case 0x11:
                setRegister(65920, 0);
                break;
            case 0x12:
                setRegister(65936, 0);
                break;
            case 0x13:
                setRegister(65904, 0);
                break;
            case 0x14:
                setRegister(66064, 0);
                break;
            case 0x15:
                setRegister(66368, 0);
                break;
            case 0x16:
                setRegister(66384, 0);
                break;
            case 0x19:
                setRegister(66944, 0);
                break;
            case 0x1C:
                setRegister(66592, 0);
                break;
            case 0x1D:
                // Sent without waiting for a response
                setRegister(0, getLastError());
                if (sendKeyEvent(command) <= 0) {
                    return -1;
                }
                return 0;
            case 0x1F:
                setRegister(67360, 0);
                break;
            case 0x70:
                setRegister(65552, 0);
                break;
            case 0x71:
                setRegister(65568, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendKeyEvent(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(delay);
        Logger.log(3, false, TAG, "end processSDCmd 1");
        if (getDeviceName() == null) {
            return -1;
        }
        // A null name has already returned -1 above, so parsing here always gets a string.
        int error = SledUtil.strToInt2(getDeviceName());

        // A successful 0x70 command is followed by reinitialization
        if (command == 0x70 && error == 0) {
            // The 200 ms pause sits between the successful reply and loadSettings(). Only command
            // 0x70 with a result of 0 reaches it.
            SledUtil.sleep(200L);
            loadSettings();
        }

        return error;
    }

    /**
     * Sends the command followed by one register byte. For example, command 0x85 with reg 3 goes
     * out as {0x85, 0x03}.
     */
    protected int processSDCmd2(byte command, byte reg) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x85:
                setRegister(65824, 0);
                break;
            case (byte) 0x86:
                setRegister(65840, 0);
                break;
            case (byte) 0x89:
                setRegister(65888, 0);
                break;
            case (byte) 0x8B:
                setRegister(67344, 0);
                break;
            case (byte) 0x90:
                setRegister(65872, 0);
                break;
            case (byte) 0x93:
                setRegister(66336, 0);
                break;
            case (byte) 0x94:
                setRegister(66352, 0);
                break;
            case (byte) 0x96:
                setRegister(66576, 0);
                break;
            case (byte) 0xB4:
                setRegister(66656, 0);
                break;
            case (byte) 0xB6:
                setRegister(66688, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = writeResponseFrame(new byte[]{command, reg});
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 2");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    protected int processSDCmd3(byte command, byte[] params) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x83:
                setRegister(66432, 0);
                break;
            case (byte) 0xB8:
                setRegister(66816, 0);
                break;
            case (byte) 0xBA:
                setRegister(66848, 0);
                break;
            case (byte) 0xBC:
                setRegister(66880, 0);
                break;
            case (byte) 0xBE:
                setRegister(66912, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        // The frame is the command byte followed by params. For command 0x83 with params {1, 2} it
        // is {0x83, 1, 2}; a null params sends just {0x83}.
        byte[] buffer;
        if (params != null) {
            buffer = new byte[params.length + 1];
            buffer[0] = command;
            for (int i = 0; i < params.length; ++i) {
                buffer[i + 1] = params[i];
            }
        } else {
            buffer = new byte[1];
            buffer[0] = command;
        }

        result = writeResponseFrame(buffer);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 3");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Same blocking start as startSDResponseThread, for the Indy setting response thread.
     */
    private synchronized void startIndySettingResponseThread(long delay) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");

        stopIndySettingResponseThread();

        if (getLastError() != 0) {
            indySettingThread = new IndySettingResponseThread(this, delay);
            indySettingThread.setName("IndySettingResponseThread");
            indySettingThread.start();

            try {
                if (indySettingThread.isAlive()) {
                    indySettingThread.join(indySettingThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops the reference without waiting for the thread to end.
     */
    private synchronized void stopIndySettingResponseThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");

        if (indySettingThread != null) {
            indySettingThread.cancel();
            indySettingThread = null;
        }
    }

    /**
     * Blocks the caller until the response thread ends or until its timeout plus 100 ms passes.
     * The process methods read getDeviceName() only after this returns. When getLastError() is 0,
     * no thread is started and nothing waits. Because the method is synchronized, other
     * synchronized methods of this object wait through the whole join.
     */
    private synchronized void startSDResponseThread(long delay) {
        Logger.log(3, false, TAG, "startSDResponseThread");
        // Any earlier SD response thread is cancelled first, so only one exists at a time.
        stopSDResponseThread();

        if (getLastError() != 0) {
            sdResponseThread = new SdResponseThread(this, delay);
            sdResponseThread.setName("SDResponseThread");
            sdResponseThread.start();

            try {
                if (sdResponseThread.isAlive()) {
                    sdResponseThread.join(sdResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops the reference without joining, unlike the access command stop methods.
     */
    private synchronized void stopSDResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");

        if (sdResponseThread != null) {
            sdResponseThread.requestStop();
            sdResponseThread = null;
        }
    }

    /**
     * Same blocking start as startSDResponseThread, for the inventory stop response thread.
     */
    private synchronized void startINVResponseThread(long delay) {
        Logger.log(3, false, TAG, "startINVResponseThread");
        stopINVResponseThread();

        if (getLastError() != 0) {
            inventoryStopResponseThread = new InventoryStopResponseThread(this, delay);
            inventoryStopResponseThread.setName("InventoryStopResponseThread");
            inventoryStopResponseThread.start();

            try {
                if (inventoryStopResponseThread.isAlive()) {
                    inventoryStopResponseThread.join(inventoryStopResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopINVResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");

        if (inventoryStopResponseThread != null) {
            inventoryStopResponseThread.cancel();
            inventoryStopResponseThread = null;
        }
    }

    /**
     * Selection is enabled before the old thread is cancelled, and it stays enabled even when no
     * new thread starts. The previous thread is cancelled and joined, but the new one is not
     * joined, so the caller returns while it runs.
     */
    private synchronized void startAccessCmdResponseThreadE710(long delay) {
        setPendingCommand(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }

        if (getLastError() != 0) {
            // A new thread starts only when getLastError() is nonzero and a command is still
            // pending.
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdResponseThreadE710 = new AccessCmdResponseThreadE710(this, delay);
            accessCmdResponseThreadE710.setName("AccessCmdResponseThreadE710");
            accessCmdResponseThreadE710.start();
        }
    }

    /**
     * Selection is disabled before cancelling. The method then waits up to the thread's timeout
     * plus 100 ms for it to end.
     */
    private synchronized void stopAccessCmdResponseThreadE710() {
        setPendingCommand(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");

        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }
    }

    /**
     * Same sequence as startAccessCmdResponseThreadE710, for the other access response thread.
     */
    private synchronized void startAccessCmdResponseThread(long delay) {
        setPendingCommand(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");

        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }

        if (getLastError() != 0) {
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdResponseThread = new AccessCmdResponseThread(this, delay);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdResponseThread() {
        setPendingCommand(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");

        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
    }

    /**
     * Unlike the access response starters, this does not touch selection. It stops any earlier
     * timeout thread, waiting for it, and starts a new one only when getLastError() is nonzero and
     * a command is pending.
     */
    private synchronized void startAccessCmdTimeoutResponseThread(long delay) {
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
        stopAccessCmdTimeoutResponseThread();

        if (getLastError() != 0) {
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdTimeoutResponseThread = new AccessCmdTimeoutThread(this, delay);
            accessCmdTimeoutResponseThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutResponseThread() {
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");

        if (accessCmdTimeoutResponseThread != null) {
            accessCmdTimeoutResponseThread.cancel();
            if (accessCmdTimeoutResponseThread.isAlive()) {
                try {
                    accessCmdTimeoutResponseThread.join(accessCmdTimeoutResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutResponseThread = null;
        }
    }

    /**
     * The message is dropped without notice when object is null or there is no handler.
     */
    protected void postMessage(int msgId, int arg1, int arg2, Object object) {
        try {
            if (handler != null && object != null) {
                handler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "handler is null");
        }
    }

    /**
     * Unlike postMessage, a null object is still sent.
     */
    @Override
    protected void sendCommand(int msgId, int arg1, int arg2, Object object) {
        try {
            // An empty string is sent as null
            if ((object != null) && "".equals(object)) {
                object = null;
            }

            if (handler != null) {
                handler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }

        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "handler is null");
        }
    }

    @Override
    protected void sendCommandAsync(int msgId, int arg1, int arg2, Object object) {
        try {
            if (handler != null) {
                handler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }
        }catch (NullPointerException e) {
            Logger.log(0, true, TAG, "handler is null");
        }
    }

    /**
     * Same empty-string rule as sendCommand; the message is delivered after delay milliseconds.
     */
    protected void postMessageDelayed(int msgId, int arg1, int arg2, Object object, long delay) {
        Logger.log(3, false, TAG, "sendMessage");
        try {
            // An empty string is sent as null
            if ((object != null) && "".equals(object)) {
                object = null;
            }

            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(msgId, arg1, arg2, object), delay);
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "handler is null");
        }
    }

    /**
     * The barcode response thread starts only when the reader state is 3. It is not joined, so the
     * caller continues at once.
     */
    private synchronized void startBCResponseThread(long delay) {
        Logger.log(3, true, TAG, "startBCResponseThread");
        stopBCResponseThread();

        if (getBarcodeState() == 3) {
            barcodeResponseThread = new BarcodeResponseThread(this, delay);
            barcodeResponseThread.setName("BarcodeResponseThread");
            barcodeResponseThread.start();
        }
    }

    private synchronized void stopBCResponseThread() {
        Logger.log(3, true, TAG, "stopBCResponseThread");

        if (barcodeResponseThread != null) {
            barcodeResponseThread.cancel();
        }
        // The reference is cleared even when it was already null.
        barcodeResponseThread = null;
    }

    /**
     * The first call only creates and starts the scanner and returns true. Later calls set state 3
     * and pause the scanner before calling startBCResponseThread, then return false. Without state
     * 3, startBCResponseThread would start nothing.
     */
    protected boolean checkBCBarcodeStatus() {
        if (callbackWrapper == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            isRunning = false;
            return true;
        } else {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 = " + getBarcodeState());
            synchronized (barcodeLock) {
                setBarcodeState(3);
                callbackWrapper.pause();
                startBCResponseThread(200L);
            }
        }
        return false;
    }

    protected boolean checkBCBarcodeAlive() {
        if (callbackWrapper == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeAlive");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            isRunning = false;
            return true;
        } else {
            Logger.log(3, true, TAG, "checkBCBarcodeAlive #1");
            // The empty block acquires and releases barcodeLock, so it waits for any
            // checkBCBarcodeStatus call still holding it.
            synchronized (barcodeLock) {
            }
        }
        return false;
    }

    /**
     * checkBCBarcodeStatus assigns callbackWrapper when it is null, so the trigger branch is
     * normally taken.
     */
    protected boolean barcodePressed() {
        Logger.log(3, false, TAG, "barcodePressed");
        checkBCBarcodeStatus();

        if (callbackWrapper != null) {
            callbackWrapper.trigger();
            return true;
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return false;
        }
    }

    protected boolean barcodeReleased(boolean released) {
        Logger.log(3, false, TAG, "barcodeReleased");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            callbackWrapper.setReleased(released);
            return true;
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return false;
        }
    }

    /**
     * Returns -35 when there is no scanner; the String variants return it as the text "-35".
     */
    protected int barcodeGetParamInt(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeGetParamInt");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParamInt(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected int barcodeSetParamStr(int param1, String param2, String param3) {
        Logger.log(3, false, TAG, "barcodeSetParamStr");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.setParamStr(param1, param2, param3);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String barcodeGetParamStr(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeGetParamStr");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParamStr(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }

    protected int barcodeSetParameter(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeSetParameter");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.setParameter(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String barcodeGetParameter(int param1) {
        Logger.log(3, false, TAG, "barcodeGetParameter");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParameter(param1);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }

	/**
	 * Checks whether the command byte of a response matches the given state.
	 */
	private boolean isValidCommand(int state, byte ccmd) {
		boolean result = false;
		// Masking and casting back to byte leaves the value signed, so command bytes of 0x80 and
		// above are matched as negatives below: 0x80 is -128, 0x84 is -124, 0xF1 is -15.
		ccmd = (byte) (ccmd & 0xFF);
		switch (state) {
			// The state codes here are 0x10000 plus a multiple of 0x10. For example, 65552 is
			// 0x10010.
			case 65552: // RS_SD_CONNECT
				if (ccmd == 112) result = true;
				break;
			case 65568: // RS_SD_DISCONNECT
				if (ccmd == 113) result = true;
				break;
			case 65584: // RS_SD_CONNECT_STATE
				if (ccmd == 8) result = true;
				break;
			case 65616: // RS_SD_GET_VERSION
				if (ccmd == 0) result = true;
				break;
			case 65632: // RS_SD_GET_BATTERY_STATUS
				if (ccmd == 1) result = true;
				break;
			case 65648: // RS_SD_GET_BATCH_TOTAL_COUNT
				if (ccmd == 2) result = true;
				break;
			case 65664: // RS_SD_GET_BATCH_RECORD
				if (ccmd == 3) result = true;
				break;
			case 65680: // RS_SD_GET_TRIGGER_MODE
				if (ccmd == 7) result = true;
				break;
			case 65792: // RS_SD_SET_RTC_TIME
				if (ccmd == -128) result = true;
				break;
			case 65808: // RS_SD_REMOVE_ALL_BATCH
				if (ccmd == -124) result = true;
				break;
			case 65824: // RS_SD_SET_BUZZER_LEVEL
				if (ccmd == -123) result = true;
				break;
			case 65840: // RS_SD_SET_AUTO_SLEEP_TIMEOUT
				if (ccmd == -122) result = true;
				break;
			case 65856: // RS_SD_GET_RTC_TIME
				if (ccmd == 16) result = true;
				break;
			case 65872: // RS_SD_SET_TRIGGER_MODE
				if (ccmd == -112) result = true;
				break;
			case 65888: // RS_SD_SET_BUZZER_MUTE
				if ((byte) (ccmd & 0xFF) == -119) result = true;
				break;
			case 65904: // RS_SD_GET_BUZZER_MUTE
				if ((byte) (ccmd & 0xFF) == 19) result = true;
				break;
			case 65920: // RS_SD_GET_BUZZER_LEVEL
				if (ccmd == 17) result = true;
				break;
			case 65936: // RS_SD_GET_AUTO_SLEEP_TIMEOUT
				if (ccmd == 18) result = true;
				break;
			case 66080: // RS_SD_GET_SERIAL_NUMBER
				if (ccmd == 9) result = true;
				break;
			case 66048: // RS_SD_RFID_REBOOT
				if (ccmd == -111) result = true;
				break;
			case 66064: // RS_SD_GET_CHARGE_STATE
				if (ccmd == 20) result = true;
				break;
			case 66944: // RS_SD_GET_SLED_BOARD_TYPE
				if (ccmd == 25) result = true;
				break;
			case 67088: // RS_SD_GET_SMART_BATT_STATUS
				if (ccmd == 64) result = true;
				break;
			case 67104: // RS_SD_GET_SMART_BATT_VOLTAGE
				if (ccmd == 65) result = true;
				break;
			case 67120: // RS_SD_GET_SMART_BATT_PRESENT_STATUS
				if (ccmd == 66) result = true;
				break;
			case 67136: // RS_SD_GET_SMART_BATT_LEVEL
				if (ccmd == 67) result = true;
				break;
			case 67152: // RS_SD_GET_SMART_BATT_LIFE_TIME
				if (ccmd == 68) result = true;
				break;
			case 67168: // RS_SD_GET_SMART_BATT_HEALTH
				if (ccmd == 69) result = true;
				break;
			case 67184: // RS_SD_GET_SMART_BATT_TEMPERATURE
				if (ccmd == 70) result = true;
				break;
			case 67200: // RS_SD_GET_SMART_BATT_CYCLE_COUNT
				if (ccmd == 71) result = true;
				break;
			case 67216: // RS_SD_GET_SMART_BATT_CAPACITY
				if (ccmd == 72) result = true;
				break;
			case 67328: // RS_SD_GET_SMART_BATT_SERIAL
				if (ccmd == 75) result = true;
				break;
			case 66816: // RS_SB_SET_PREFIX
				if (ccmd == -72) result = true;
				break;
			case 66832: // RS_SB_GET_PREFIX
				if (ccmd == -71) result = true;
				break;
			case 66848: // RS_SB_SET_SUFFIX
				if (ccmd == -70) result = true;
				break;
			case 66864: // RS_SB_GET_SUFFIX
				if (ccmd == -69) result = true;
				break;
			case 66880: // RS_SB_SET_PREAMBLE
				if (ccmd == -68) result = true;
				break;
			case 66896: // RS_SB_GET_PREAMBLE
				if (ccmd == -67) result = true;
				break;
			case 66912: // RS_SB_SET_POSTAMBLE
				if (ccmd == -66) result = true;
				break;
			case 66928: // RS_SB_GET_POSTAMBLE
				if (ccmd == -65) result = true;
				break;
			// These two states, and the carrier-on state, accept any command byte.
			case 66608: // RS_SB_REQ_COMMAND
				result = true;
				break;
			case 66624: // RS_SB_SET_COMMAND
				result = true;
				break;
			case 66640:
				if (ccmd == -77) result = true;
				break;
			case 66656:
				if (ccmd == -76) result = true;
				break;
			case 66672:
				if (ccmd == -75) result = true;
				break;
			case 66688:
				if (ccmd == -74) result = true;
				break;
			case 66704:
				if (ccmd == -73) result = true;
				break;
			case 2097152: // RS_CARRIER_ON
				result = true;
				break;
			case 66112: // RS_SD_UPDATE_FW_BEGIN
				if (ccmd == -15) result = true;
				break;
			case 66128: // RS_SD_UPDATE_FW
				if (ccmd == -14) result = true;
				break;
			case 66144: // RS_SD_UPDATE_FW_END
				if (ccmd == -13) result = true;
				break;
			case 66160: // RS_SD_TEST_LED_COMM
				if (ccmd == -31) result = true;
				break;
			case 66176: // RS_SD_TEST_LED_BATT
				if (ccmd == -30) result = true;
				break;
			case 66192: // RS_SD_TEST_LED_MODE
				if (ccmd == -29) result = true;
				break;
			case 66304: // RS_SD_TEST_LED_POWER
				if (ccmd == -28) result = true;
				break;
			case 66320: // RS_SD_TEST_LED_STATUS
				if (ccmd == -27) result = true;
				break;
			case 66448: // RS_SD_SLED_RESET_DEFAULT
				if (ccmd == -96) result = true;
				break;
			case 66400: // RS_SD_GET_BT_VERSION
				if (ccmd == 23) result = true;
				break;
			case 66432: // RS_SD_SET_BT_NAME
				if (ccmd == -125) result = true;
				break;
			case 66416: // RS_SD_GET_BT_NAME
				if (ccmd == 6) result = true;
				break;
			case 66336: // RS_SD_SET_MODE_KEY_ENABLE
				if (ccmd == -109) result = true;
				break;
			case 66352: // RS_SD_SET_TRIGGER_KEY_ENABLE
				if (ccmd == -108) result = true;
				break;
			case 66368: // RS_SD_GET_MODE_KEY_ENABLE_STATE
				if (ccmd == 21) result = true;
				break;
			case 66384: // RS_SD_GET_TRIGGER_KEY_ENABLE_STATE
				if (ccmd == 22) result = true;
				break;
			case 66560: // RS_SD_GET_BOOTLOADER_VERSION
				if (ccmd == 24) result = true;
				break;
			case 67344: // RS_SD_SET_LED_ENABLE
				if ((byte) (ccmd & 0xFF) == -117) result = true;
				break;
			case 67360: // RS_SD_GET_LED_ENABLE_STATE
				if ((byte) (ccmd & 0xFF) == 31) result = true;
				break;
			case 66576: // RS_SD_SET_TAG_BUZZER_ENABLE
				if ((byte) (ccmd & 0xFF) == -106) result = true;
				break;
			case 66592: // RS_SD_GET_TAG_BUZZER_STATE
				if ((byte) (ccmd & 0xFF) == 28) result = true;
				break;
			// Unlisted states, including ones that getStateName can name, fall through here and
			// are rejected.
			default:
				break;
		}
		if (!result) {
			Logger.log(3, false, TAG, "invalidCommnad result = " + result + " state = " + getStateName(state) + " ccmd = " + ccmd);
		}
		return result;
	}

	/**
	 * Used only to build log text. A state without a case yields "RS_SD_UNKNOWN = " followed by
	 * its number, so logging never fails on an unknown state.
	 */
	private String getStateName(int state) {
		String stateName;
		switch (state) {
			case 13172735:
				stateName = "RS_ALL";
				break;
			case 0:
				stateName = "RS_NONE";
				break;
			case 65552:
				stateName = "RS_SD_CONNECT";
				break;
			case 65568:
				stateName = "RS_SD_DISCONNECT";
				break;
			case 65584:
				stateName = "RS_SD_CONNECT_STATE";
				break;
			case 65616:
				stateName = "RS_SD_GET_VERSION";
				break;
			case 65632:
				stateName = "RS_SD_GET_BATTERY_STATUS";
				break;
			case 65648:
				stateName = "RS_SD_GET_BATCH_TOTAL_COUNT";
				break;
			case 65664:
				stateName = "RS_SD_GET_BATCH_RECORD";
				break;
			case 65680:
				stateName = "RS_SD_GET_TRIGGER_MODE";
				break;
			case 65792:
				stateName = "RS_SD_SET_RTC_TIME";
				break;
			case 65808:
				stateName = "RS_SD_REMOVE_ALL_BATCH";
				break;
			case 65824:
				stateName = "RS_SD_SET_BUZZER_LEVEL";
				break;
			case 65840:
				stateName = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65856:
				stateName = "RS_SD_GET_RTC_TIME";
				break;
			case 65872:
				stateName = "RS_SD_SET_TRIGGER_MODE";
				break;
			case 65888:
				stateName = "RS_SD_SET_BUZZER_MUTE";
				break;
			case 65904:
				stateName = "RS_SD_GET_BUZZER_MUTE";
				break;
			case 65920:
				stateName = "RS_SD_GET_BUZZER_LEVEL";
				break;
			case 65936:
				stateName = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
				break;
			case 66080:
				stateName = "RS_SD_GET_SERIAL_NUMBER";
				break;
			case 66096:
				stateName = "RS_SD_UPDATE_SD_FIRMWARE";
				break;
			case 66048:
				stateName = "RS_SD_RFID_REBOOT";
				break;
			case 66064:
				stateName = "RS_SD_GET_CHARGE_STATE";
				break;
			case 66944:
				stateName = "RS_SD_GET_SLED_BOARD_TYPE";
				break;
			case 67088:
				stateName = "RS_SD_GET_SMART_BATT_STATUS";
				break;
			case 67104:
				stateName = "RS_SD_GET_SMART_BATT_VOLTAGE";
				break;
			case 67120:
				stateName = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
				break;
			case 67136:
				stateName = "RS_SD_GET_SMART_BATT_LEVEL";
				break;
			case 67152:
				stateName = "RS_SD_GET_SMART_BATT_LIFE_TIME";
				break;
			case 67168:
				stateName = "RS_SD_GET_SMART_BATT_HEALTH";
				break;
			case 67184:
				stateName = "RS_SD_GET_SMART_BATT_TEMPERATURE";
				break;
			case 67200:
				stateName = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
				break;
			case 67216:
				stateName = "RS_SD_GET_SMART_BATT_CAPACITY";
				break;
			case 67328:
				stateName = "RS_SD_GET_SMART_BATT_SERIAL";
				break;
			case 2:
				stateName = "RS_INVENTORY";
				break;
			case 4:
				stateName = "RS_READ";
				break;
			case 8:
				stateName = "RS_WRITE";
				break;
			case 16:
				stateName = "RS_LOCK";
				break;
			case 32:
				stateName = "RS_KILL";
				break;
			case 524288:
				stateName = "RS_STOP";
				break;
			case 1048576:
				stateName = "RS_SD_COMMAND";
				break;
			case 66608:
				stateName = "RS_SB_REQ_COMMAND";
				break;
			case 66624:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66640:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66656:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66672:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66688:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66704:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66816:
				stateName = "RS_SB_SET_PREFIX";
				break;
			case 66832:
				stateName = "RS_SB_GET_PREFIX";
				break;
			case 66848:
				stateName = "RS_SB_SET_SUFFIX";
				break;
			case 66864:
				stateName = "RS_SB_GET_SUFFIX";
				break;
			case 66880:
				stateName = "RS_SB_SET_PREAMBLE";
				break;
			case 66896:
				stateName = "RS_SB_GET_PREAMBLE";
				break;
			case 66912:
				stateName = "RS_SB_SET_POSTAMBLE";
				break;
			case 66928:
				stateName = "RS_SB_GET_POSTAMBLE";
				break;
			case 2048:
				stateName = "RS_READ_OEMDATA";
				break;
			case 4096:
				stateName = "RS_WRITE_OEMDATA";
				break;
			case 2097152:
				stateName = "RS_CARRIER_ON";
				break;
			case 64:
				stateName = "RS_BLOCKWRITE";
				break;
			case 128:
				stateName = "RS_BLOCKERASE";
				break;
			case 256:
				stateName = "RS_BLCOKPERMALOCK";
				break;
			case 512:
				stateName = "RS_READ_REGISTER";
				break;
			case 1024:
				stateName = "RS_WRITE_REGISTER";
				break;
			case 8192:
				stateName = "RS_UPDATE_FW_BEGIN";
				break;
			case 16384:
				stateName = "RS_UPDATE_FW";
				break;
			case 32768:
				stateName = "RS_UPDATE_FW_END";
				break;
			case 66112:
				stateName = "RS_SD_UPDATE_FW_BEGIN";
				break;
			case 66128:
				stateName = "RS_SD_UPDATE_FW";
				break;
			case 66144:
				stateName = "RS_SD_UPDATE_FW_END";
				break;
			case 66160:
				stateName = "RS_SD_TEST_LED_COMM";
				break;
			case 66176:
				stateName = "RS_SD_TEST_LED_BATT";
				break;
			case 66192:
				stateName = "RS_SD_TEST_LED_MODE";
				break;
			case 66304:
				stateName = "RS_SD_TEST_LED_POWER";
				break;
			case 66320:
				stateName = "RS_SD_TEST_LED_STATUS";
				break;
			case 66448:
				stateName = "RS_SD_SLED_RESET_DEFAULT";
				break;
			case 66400:
				stateName = "RS_SD_GET_BT_VERSION";
				break;
			case 66416:
				stateName = "RS_SD_GET_BT_NAME";
				break;
			case 66432:
				stateName = "RS_SD_SET_BT_NAME";
				break;
			case 66336:
				stateName = "RS_SD_SET_MODE_KEY_ENABLE";
				break;
			case 66352:
				stateName = "RS_SD_SET_TRIGGER_KEY_ENABLE";
				break;
			case 66368:
				stateName = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
				break;
			case 66384:
				stateName = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
				break;
			case 66560:
				stateName = "RS_SD_GET_BOOTLOADER_VERSION";
				break;
			case 67344:
				stateName = "RS_SD_SET_LED_ENABLE";
				break;
			case 67360:
				stateName = "RS_SD_GET_LED_ENABLE_STATE";
				break;
			case 1073741824:
				stateName = "RS_EXIT";
				break;
			case 66576:
				stateName = "RS_SD_SET_TAG_BUZZER_ENABLE";
				break;
			case 66592:
				stateName = "RS_SD_GET_TAG_BUZZER_STATE";
				break;
			case 65536:
				stateName = "RS_SD_TRIGGER_PRESSED";
				break;
			case 131072:
				stateName = "RS_SD_TRIGGER_RELEASED";
				break;
			case 262144:
				stateName = "RS_SD_TRIGGER_LOW_BAT";
				break;
			default:
				stateName = "RS_SD_UNKNOWN = " + state;
		}
		return stateName;
	}

	/**
	 * Takes one whole received frame (what 1 on handler2) and hands it to the parser for its
	 * header, as BluetoothInterface's read thread does: 'S''P' to parseCommandReply, 's''p' and
	 * 0x83 0x80 to processReply, 0xA3 0xA0 to analyzeSdePacket, 0xB3 0xB0 (payload without the
	 * 6 header and 2 checksum bytes) to analyzeRFE710, 0xC3 0xC0 and 0xD3 0xD0 to
	 * analyzeSbePacket. Other headers and short frames are only logged.
	 */
	private void processCommand(byte[] data) {
		if (data == null || data.length < 8) {
			Logger.log(1, false, TAG, "processCommand::short frame");
			return;
		}
		int h0 = data[0] & 0xff;
		int h1 = data[1] & 0xff;
		Logger.log(3, false, TAG, "processCommand::header = " + String.format("%02X%02X", h0, h1) + " ,len = " + data.length);
		if (h0 == 'S' && h1 == 'P') {
			synchronized (dataLock) {
				parseCommandReply(data);
			}
		} else if ((h0 == 's' && h1 == 'p') || (h0 == 0x83 && h1 == 0x80)) {
			processReply(data);
		} else if (h0 == 0xA3 && h1 == 0xA0) {
			synchronized (dataLock) {
				analyzeSdePacket(data);
			}
		} else if (h0 == 0xB3 && h1 == 0xB0) {
			byte[] payload = new byte[data.length - 8];
			System.arraycopy(data, 6, payload, 0, payload.length);
			analyzeRFE710(payload);
		} else if ((h0 == 0xC3 && h1 == 0xC0) || (h0 == 0xD3 && h1 == 0xD0)) {
			analyzeSbePacket(data);
		} else {
			Logger.log(1, false, TAG, "processCommand::not handled here");
		}
	}

	/**
	 * Cases 15, 28, 30 and 35 cast msg.obj to Bundle, and case 1 casts it to byte[]. A message of
	 * those kinds carrying anything else fails here with ClassCastException, or
	 * NullPointerException when obj is null.
	 */
	public void dispatchMessage(Message msg) {
		String name;
		String addr;
		int bondResult;
		BluetoothDevice bluetoothDevice;
		switch (msg.what) {
			case 1:
				processCommand((byte[]) msg.obj);
				break;
			case 2:
				// The next-command state is handled before the event is sent: 1 triggers resetSD
				// and 2 triggers tempSD, while any other value does neither.
				if (getMode() == 1) {
					indyStop2();
				} else if (getMode() == 2) {
					indyStop();
				}
				// arg1 selects the event code: 2 gives -12, 9 gives -16 and anything else gives
				// -32.
				int event = -32;
				if (msg.arg1 == 2) {
					event = -12;
				} else if (msg.arg1 == 9) {
					event = -16;
				}
				sendCommand(1, 46, event, null);
				break;
			case 3:
				sendCommand(0, 24, msg.arg1, null);
				break;
			case 4:
				sendCommand(1, 49, msg.arg1, null);
				break;
			// Each of these cases writes register 61440 only when the last error equals one
			// specific value; otherwise the message is ignored. The pairs are 2→15, 4→16, 8→17,
			// 16→18, 32→19, 64→31, 256→46 and 128→30.
			case 5:
				if (getLastError() == 2) {
					writeRegisterInt(61440, 15);
				}
				break;
			case 6:
				if (getLastError() == 4) {
					writeRegisterInt(61440, 16);
				}
				break;
			case 9:
				// Order matters here. The error is stored in register 0 and the initialized flag
				// is cleared before the notification goes out.
				setRegister(0, getLastError());
				setBlocked(false);
				sendCommand(1, 51, 0, null);
				break;
			case 10:
				postMessage(3, 52, 0, msg.obj);
				break;
			case 11:
				Logger.log(2, true, TAG, "BOND_STATE_CHANGED");
				postMessage(3, 53, 0, msg.obj);
				Logger.log(2, false, TAG, "getState = " + bluetoothInterface.getState());
				break;
			case 12:
				Logger.log(2, true, TAG, "PAIRING_REQUEST");
				sendCommand(3, 54, 0, null);
				break;
			case 13:
				Logger.log(2, true, TAG, "DISCOVERY_STARTED");
				sendCommand(3, 55, 0, null);
				break;
			case 14:
				Logger.log(2, true, TAG, "DISCOVERY_FINISHED");
				sendCommand(3, 56, 0, null);
				break;
			case 15:
				Logger.log(2, true, TAG, "STATE_CHANGED");
				// The link is dropped only when the bundle's new_state is 10 and the interface
				// state is nonzero. The event is forwarded in either case.
				if (((Bundle) msg.obj).getInt("new_state") == 10 && bluetoothInterface.getState() != 0) {
					bluetoothInterface.lostConnection();
				}
				postMessage(3, 57, 0, msg.obj);
				break;
			case 16:
				Logger.log(2, true, TAG, "CONNECTION_STATE_CHANGED");
				postMessage(3, 59, 0, msg.obj);
				break;
			case 20:
				sendCommand(2, 81, 0, null);
				break;
			case 21:
				sendCommand(2, 82, 0, null);
				break;
			case 22:
				if (getLastError() == 8) {
					writeRegisterInt(61440, 17);
				}
				break;
			case 23:
				if (getLastError() == 16) {
					writeRegisterInt(61440, 18);
				}
				break;
			case 24:
				if (getLastError() == 32) {
					writeRegisterInt(61440, 19);
				}
				break;
			case 25:
				if (getLastError() == 64) {
					writeRegisterInt(61440, 31);
				}
				break;
			case 26:
				if (getLastError() == 256) {
					writeRegisterInt(61440, 46);
				}
				break;
			case 27:
				if (getLastError() == 128) {
					writeRegisterInt(61440, 30);
				}
				break;
			case 28:
				Logger.log(2, true, TAG, "ACL_CONNECTED");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				Logger.log(2, true, TAG, "ACL_CONNECTED::Name=" + name + ", addr=" + addr);
				postMessage(3, 63, 0, msg.obj);
				break;
			case 29:
				Logger.log(2, true, TAG, "ACL_DISCONNECT_REQUESTED");
				postMessage(3, 64, 0, msg.obj);
				break;
			case 30: {
				Logger.log(2, true, TAG, "ACL_DISCONNECTED");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				String connectedAddr = deviceLink.getConnectedBTInfo();
				Logger.log(2, true, TAG, "ACL_DISCONNECTED::disconnect Name=" + name + ", addr=" + addr + ", connected addr=" + connectedAddr);
				if (connectedAddr != null) {
					// Only report the disconnect when it concerns the connected device
					if (connectedAddr.equals(addr)) {
						// lostConnection is skipped when the interface state is already 0, but the
						// disconnect event is still forwarded.
						if (bluetoothInterface.getState() != 0) {
							bluetoothInterface.lostConnection();
						}
						postMessage(3, 65, 0, msg.obj);
					}
					// Leaves the case whether or not the address matched, so a known connected
					// address never reaches the fallback below.
					break;
				}
				// No connected address known: report any disconnect that names a device
				if (addr != null) {
					if (bluetoothInterface.getState() != 0) {
						bluetoothInterface.lostConnection();
					}
					postMessage(3, 65, 0, msg.obj);
				}
				break;
			}
			case 31:
				sendCommand(1, 67, msg.arg1, null);
				break;
			case 32:
				// Sends the stored fields again, so those fields must be set before message 32 is
				// posted.
				indyInventoryCustomReadNoStart(this.customReadBank, customReadOffset, this.customReadCount, customReadPassword);
				break;
			case 33:
				sendCommand(0, 54, msg.arg1, null);
				break;
			case 34:
				// Same reset/temp handling as case 2, followed by a fixed event code of -50.
				if (getMode() == 1) {
					indyStop2();
				} else if (getMode() == 2) {
					indyStop();
				}
				Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
				sendCommand(1, 43, -50, null);
				break;
			case 35:
				Logger.log(2, true, TAG, "MSG_PAIRING_WITH_UNKNOWN_DEVICE");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				Logger.log(4, false, TAG, "MSG_PAIRING_DONE::Name=" + name + ", addr=" + addr);
				bondResult = msg.arg1;
				Logger.log(3, false, TAG, "bondResult = " + bondResult);
				// Bond results act only while the interface state is 0. Any result other than 0 or
				// -1 is just logged.
				if (bluetoothInterface.getState() == 0) {
					if (bondResult == 0) {
						Logger.log(1, false, TAG, "bond SUCCESS -> connectBT");
						connect(addr);
						// Leaving here keeps a successful bond from also starting a BLE
						// connection.
						break;
					}
					if (bondResult == -1) {
						Logger.log(1, false, TAG, "bond NONE -> connectBLE");
						// addr must be a valid Bluetooth address, because getRemoteDevice throws
						// IllegalArgumentException otherwise.
						bluetoothDevice = bluetoothAdapter.getRemoteDevice(addr);
						bluetoothInterface.connectBLE(bluetoothDevice, false);
						// The connect state is set right after starting the BLE connection, not
						// when it completes.
						setBtType(2);
					}
				}
				break;
			case 36:
				sendCommand(0, 58, msg.arg1, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a command state to the RF message type sent for it. Any unmapped state, including 0,
	 * maps to 50; 48 and 49 map to 51 and 52, next to that default.
	 */
	protected int toRFCmdMsg(int cmd_state) {
		Logger.log(3, false, TAG, "getRFCmdMsgFromRFCmd");
		int rf_msg_type;
		switch (cmd_state) {
			case 1:
				rf_msg_type = 6;
				break;
			case 2:
				rf_msg_type = 12;
				break;
			case 7:
				rf_msg_type = 13;
				break;
			case 9:
				rf_msg_type = 14;
				break;
			case 10:
				rf_msg_type = 16;
				break;
			case 11:
				rf_msg_type = 21;
				break;
			case 12:
				rf_msg_type = 15;
				break;
			case 13:
				rf_msg_type = 7;
				break;
			case 14:
				rf_msg_type = 8;
				break;
			case 15:
				rf_msg_type = 9;
				break;
			case 16:
				rf_msg_type = 10;
				break;
			case 18:
				rf_msg_type = 5;
				break;
			case 20:
				rf_msg_type = 11;
				break;
			case 48:
				rf_msg_type = 51;
				break;
			case 49:
				rf_msg_type = 52;
				break;
			default:
				rf_msg_type = 50;
				break;
		}
		return rf_msg_type;
	}

    /**
     * Every disconnect path clears connectedDeviceName and connectedDeviceAddr.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.log(3, false, TAG, "MESSAGE_STATE_CHANGE");
                this.sendCommand(3, 58, msg.arg1, (Object)null);
                Logger.log(2, true, TAG, "CONNECTION STATE CHANGED : " + msg.arg2 + " -> " + msg.arg1);
                // Only state 0 clears the cached name and address; other states leave them as they
                // are.
                switch (msg.arg1) {
                    case 0:
                        this.connectedDeviceName = null;
                        this.connectedDeviceAddr = null;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                Logger.log(2, true, TAG, "CONNECTION_ESTABLISHED");
                // Either value is null if the bundle lacks the key.
                this.connectedDeviceName = msg.getData().getString("device_name");
                this.connectedDeviceAddr = msg.getData().getString("device_addr");
                this.sendCommand(3, 60, msg.arg1, (Object)null);
                Logger.log(3, false, TAG, "Name = " + this.connectedDeviceName + " ,Addr = " + this.connectedDeviceAddr);
                break;
            case 5:
                // The register is updated before listeners hear of the lost link.
                this.setRegister(0, this.getLastError());
                Logger.log(2, true, TAG, "LOST_CONNECTION");
                this.sendCommand(3, 62, msg.arg1, (Object)null);
                this.connectedDeviceName = null;
                this.connectedDeviceAddr = null;
                break;
            case 7:
                this.setRegister(0, this.getLastError());
                Logger.log(2, true, TAG, "MESSAGE_DISCONNECTED");
                this.sendCommand(3, 61, msg.arg1, (Object)null);
                this.connectedDeviceName = null;
                this.connectedDeviceAddr = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void writeRegister(short reg, long value) {
        this.writeRegisterLong(reg, value);
    }

    @Override
    protected void setCredentials(String identity, String secret) {
        // The last two arguments are always null for this command.
        this.setRegSetting(73, identity, secret, null, null);
    }

    @Override
    protected void handleMessage2(Message msg) {
        handler2.dispatchMessage(msg);
    }

    @Override
    protected void clearBarcodeResumeListener() {
        if (this.callbackWrapper != null) {
            this.callbackWrapper.setResumeListener((BCResumeListener) null);
        }
    }

    @Override
    protected void onAccessCmdFailed() {
        // Selection is cleared on every call. Error 0 reports nothing, and error 1 is only logged.
        Logger.log(0, true, TAG, "indyAccessCmdFailed " + this.getLastError());
        this.setPendingCommand(false);
        if (this.getLastError() != 0) {
            if (this.getLastError() == 1) {
                Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
            } else {
                this.setRegister(0, this.getLastError());
                int rc = this.toRFCmdMsg(this.memValues.getRfCommand());
                // A code of 5 raised while writing is reported as 17, so listeners can tell a
                // failed write from a failed read.
                if (rc == 5 && this.isWriting) {
                    rc = 17;
                }

                this.sendCommand(0, rc, -32, (Object)null);
            }

        }
    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, TAG, "indyAccessCmdTimeout " + this.getLastError());
        this.setRegister(0, this.getLastError());
        int rc = this.toRFCmdMsg(this.memValues.getRfCommand());
        if (rc == 5 && this.isWriting) {
            rc = 17;
        }

        // Same mapping as onAccessCmdFailed, but the status sent is 10 instead of -32.
        this.sendCommand(0, rc, 10, (Object)null);
    }

    @Override
    protected void setPendingCommand(boolean enabled) {
        Logger.log(3, false, TAG, "setAccessCndRunningState " + enabled);
        // The flag is written and read under dataLock so that the other thread sees the update.
        synchronized(this.dataLock) {
            this.pendingCommand = enabled;
        }
    }

    @Override
    protected boolean hasPendingCommand() {
        boolean running;
        synchronized(this.dataLock) {
            running = this.pendingCommand;
        }

        return running;
    }

    // Maps an ISO country code to the reader's region index; 250 when the country is not known.
    protected int countryToRegion(String country) {
        int nResult;
        // A null country throws NullPointerException. Matching is case-sensitive, so "us" gives
        // 250.
        switch(country) {
            case "AE":
            case "AM":
            case "AT":
            case "AZ":
            case "BE":
            case "BG":
            case "BA":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "ES":
            case "EE":
            case "FI":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "LT":
            case "LU":
            case "LV":
            case "MK":
            case "MT":
            case "MD":
            case "NL":
            case "NO":
            case "NG":
            case "OM":
            case "PL":
            case "PT":
            case "RO":
            case "RS":
            case "SA":
            case "SK":
            case "SI":
            case "SE":
            case "TN":
            case "TR":
            case "UA":
            case "AD":
            case "AL":
            case "BH":
            case "GE":
            case "KW":
            case "KZ":
            case "LB":
            case "MC":
            case "ME":
            case "QA":
            case "XK":
                nResult = 1;
                break;
            case "PY":
                nResult = 39;
                break;
            case "IN":
                nResult = 9;
                break;
            case "IR":
                nResult = 11;
                break;
            case "JO":
                nResult = 15;
                break;
            case "PK":
                nResult = 19;
                break;
            case "RU":
                nResult = 29;
                break;
            case "KH":
                nResult = 36;
                break;
            case "MM":
                nResult = 37;
                break;
            case "AR":
            case "CA":
            case "CO":
            case "CR":
            case "DO":
            case "MX":
            case "PA":
            case "US":
            case "HN":
            case "SV":
                nResult = 2;
                break;
            case "AU":
                nResult = 3;
                break;
            case "BD":
                nResult = 4;
                break;
            case "BR":
                nResult = 5;
                break;
            case "BN":
                nResult = 6;
                break;
            case "ID":
                nResult = 10;
                break;
            case "HK":
                nResult = 8;
                break;
            case "SG":
                nResult = 22;
                break;
            case "TH":
                nResult = 25;
                break;
            case "VN":
                nResult = 28;
                break;
            case "IL":
                nResult = 12;
                break;
            case "KR":
                nResult = 0;
                break;
            case "MY":
                nResult = 16;
                break;
            case "NZ":
                nResult = 18;
                break;
            case "PE":
                nResult = 20;
                break;
            case "PH":
                nResult = 21;
                break;
            case "ZA":
                nResult = 23;
                break;
            case "UY":
                nResult = 26;
                break;
            case "TW":
                nResult = 24;
                break;
            case "VE":
                nResult = 27;
                break;
            case "CN":
                nResult = 7;
                break;
            case "JP":
                nResult = 13;
                break;
            case "DZ":
                nResult = 30;
                break;
            case "MA":
                nResult = 17;
                break;
            case "EG":
                nResult = 31;
                break;
            case "CL":
                nResult = 32;
                break;
            case "GT":
                nResult = 33;
                break;
            case "NI":
                nResult = 35;
                break;
            case "MO":
                nResult = 34;
                break;
            default:
                nResult = 250;
                break;
        }

        return nResult;
    }

    /**
     * Returns -1 when the reader is not available or the key length is not a multiple of 4, and 0
     * once the registers are written.
     */
    public int keyInsertion(int keyGroup, String key) {
        Logger.log(3, false, TAG, "indy_ND_KeyInsertion");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(14);
            byte bank = 0;
            int ptr = 0;
            int keyLen = bank;
            int len = key.length();
            // Four key characters make one word, so len becomes a word count. An 80-character key
            // gives 20 words.
            if (len % 4 != 0) {
                return -1;
            } else {
                len /= 4;
                char[] wrData = new char[100];
                char[] iKeyBuffer = key.toCharArray();
                int[] iEpcBuffer = new int[100];
                SledUtil.packChars(iEpcBuffer, iKeyBuffer);
                this.setRegister(0, this.getLastError());
                this.setRegister(8, 0);
                this.writeRegisterInt(2562, 3);
                // Only keyGroup 1 selects 192; every other value, including 0 or negative ones,
                // falls through to 208.
                if (keyGroup == 1) {
                    this.writeRegisterInt(2563, 192);
                } else {
                    this.writeRegisterInt(2563, 208);
                }

                this.writeRegisterInt(2564, len);
                keyLen = bank;
                // Words past the sixteenth go in a second pass. For 20 words keyLen is 4; for 16
                // or fewer it stays 0.
                if (len >= 17) {
                    keyLen = len - 16;
                }

                Logger.log(3, true, TAG, "nWcount = " + len + " ,nWcount17Over = " + keyLen);
                // Register 2568 is 0 for the first block and 1 for the overflow block. The
                // overflow block reuses the same 2569-based registers.
                this.writeRegisterInt(2568, bank);

                // Each register holds the word index in the high half and the key word in the low half.
                for(int i = 0; i < 16; ++i) {
                    int val = bank;
                    val |= i << 16;
                    // The word must fit in the low 16 bits, or it spills into the index bits.
                    // Index 2 with word 0x1234 gives 0x21234.
                    val |= iEpcBuffer[i];
                    this.writeRegisterInt((short)(2569 + i), val);
                }

                if (keyLen > 0) {
                    this.writeRegisterInt(2568, 1);
                    int word = 0;

                    for(int i = 0; i < keyLen; ++i) {
                        ptr = 0;
                        // Addition binds tighter than the shift, so this is (i + 16) << 16. The
                        // overflow words keep their real index: the first one is 16.
                        ptr |= i + 16 << 16;
                        word = 0 | iEpcBuffer[i + 16];
                        Logger.log(3, true, TAG, "regValue = " + (ptr | word));
                        this.writeRegisterInt((short)(2569 + i), ptr | word);
                        ptr = 0;
                    }
                }

                // Written last, after every parameter register, as every command method in this
                // class does.
                this.writeRegisterInt(61440, 17);
                return 0;
            }
        }
    }

    public int keyVerification(int keyGroup) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerification");
        if (!this.isAvailable()) {
            return -1;
        } else {
            // Each authentication command sets register 0 first, then its own flag register,
            // before resetting the operation state.
            this.setRegister(0, 13172735);
            this.setRegister(4, 0);
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(13);
            this.writeRegisterInt(2562, 3);
            if (keyGroup == 1) {
                this.writeRegisterInt(2563, 192);
            } else {
                this.writeRegisterInt(2563, 208);
            }

            // The verification length is fixed at 8 here, whatever key was inserted.
            this.writeRegisterInt(2564, 8);
            this.writeRegisterInt(61440, 16);
            return 0;
        }
    }

    public int keyActivation(int keyGroup) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivation");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(8, 0);
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(14);
            byte bank = 0;
            int ptr = 0;
            // This is a fixed 4-character value, so len is always 1 and only register 2569 is
            // written, with index 0.
            String epcStr = "E200";
            int len = epcStr.length();
            if (len % 4 != 0) {
                return -1;
            } else {
                len /= 4;
                char[] wrData = new char[100];
                char[] iEpcBuffer = epcStr.toCharArray();
                int[] iLongEpc = new int[100];
                SledUtil.packChars(iLongEpc, iEpcBuffer);
                this.writeRegisterInt(2562, 3);
                if (keyGroup == 1) {
                    // These values are 200/216, not the 192/208 used by insertion and
                    // verification.
                    this.writeRegisterInt(2563, 200);
                } else {
                    this.writeRegisterInt(2563, 216);
                }

                this.writeRegisterInt(2564, len);

                for(int i = 0; i < len; ++i) {
                    int val = bank;
                    val |= i << 16;
                    val |= iLongEpc[i];
                    this.writeRegisterInt((short)(2569 + i), val);
                }

                this.writeRegisterInt(61440, 17);
                return 0;
            }
        }
    }

    public int authenticateTam1() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(4194304, 0);
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(48);
            this.writeRegisterInt(61440, 48);
            return 0;
        }
    }

    public int authenticateTam2(int bank, int pointer, int length) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(8388608, 0);
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(49);
            // The bank, pointer and length go to the reader unchecked.
            this.writeRegisterInt(2562, bank);
            this.writeRegisterInt(2563, pointer);
            this.writeRegisterInt(2564, length);
            this.writeRegisterInt(61440, 49);
            return 0;
        }
    }

    public int authenticateImj(String password) {
        Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(4194304, 0);
            this.operations.resetDefaults();
            this.memValues.setDefaults();
            this.memValues.setRfCommand(50);
            // Two header bytes come first, then the encoded password. If the encoded form is
            // longer than 4 bytes, arraycopy throws IndexOutOfBoundsException.
            byte[] writeBuf = new byte[6];
            byte[] tmpBuf = SledUtil.intToBytes4(SledUtil.makeAccessPwd(password));
            writeBuf[0] = 0;
            writeBuf[1] = 62;
            System.arraycopy(tmpBuf, 0, writeBuf, 2, tmpBuf.length);
            // Returns 0 once the buffer is handed to writeRequestFrame, whatever the reader later answers.
            this.writeRequestFrame(writeBuf);
            return 0;
        }
    }

}
