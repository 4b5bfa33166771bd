package co.kr.veldazo.sled;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bluetooth-side command layer. Each operation checks availability, clears memValues and tags the
 * command, sets a register value, sends one packet and, for access and settings calls, waits for
 * the reply. -1 means unavailable or a failed send.
 */
class BTProtocol extends BaseProtocol {

  private static final String TAG = BTProtocol.class.getSimpleName();

  private BluetoothInterface bluetoothInterface;

  private BarcodeResponseThread barcodeResponseThread;

  private CopyOnWriteArrayList<byte[]> pendingPackets;

  int channelCount;
  String firmwareVersion;
  int bandHoppingMode = 2;

  protected final BTHandler btHandler = new BTHandler(this);

  protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

  int counter = 0;
  private String frequency = null;
  private boolean hotswapState;

  private String lastResult;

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
    setRegister(0, getState());

    bluetoothInterface.prepareInventory();

    setRegister(2, 0);

    memValues.clear();
    memValues.setIndyCommand(18);

    this.isConnected = isConnected;

    this.isReading = isReading;
    this.isWriting = isWriting;
    this.isScanning = isScanning;
    this.isStopped = isStopped;
    this.isPaused = isPaused;
    this.isInventory = false;

    // Pending operations are dropped before the new inventory starts.
    operations.clear();

    // E710 packets start with a zero byte followed by the command code
    byte[] buffer = {
      0,
      1,
      (byte) (isConnected ? 1 : 0)
    };

    sendIndyPacket(buffer);

    return 0;
  }

  protected int indyStop() {
    Logger.log(Log.DEBUG, false, TAG, "indyStopE710::state = " + getState());

    if (!isAvailable()) {
      return -1;
    }

    // Stop is accepted only in states 0, 1 or 2; any other state gives -11 and sends nothing.
    if (getState() != 2 && getState() != 0 && getState() != 1) {
      return -11;
    }

    memValues.clear();
    memValues.setIndyCommand(1);

    setRegister(0, 13172735);

    // The communication thread is reset before the stop packet goes out, so the stop is not queued
    // behind leftover traffic.
    bluetoothInterface.communicationThread.reset();

    byte[] buffer = {
      0,
      2
    };

    sendIndyPacket(buffer);

    return 0;
  }

  protected int indyRead(int region, int offset, int size, String accessPwd) {
    Logger.log(Log.DEBUG, false, TAG, "indyReadE710");

    if (!isAvailable()) return -1;

    setRegister(0, getState());
    setRegister(4, 0);

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(13);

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

    sendIndyPacket(sendData);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyWrite(int region, int offset, String data,
                          String accessPassword, int sdCmd) {

    Logger.log(Log.DEBUG, false, TAG, "indyWriteE710");

    if (!isAvailable()) {
      return -1;
    }

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(sdCmd);

    // The hex string length must be a multiple of 4, or the call returns -1. memValues and
    // operations are already cleared by then, but the registers are not.
    byte dataSize = (byte) (data.length() / 4);

    if (data.length() % 4 != 0) {
      return -1;
    }

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    setRegister(0, getState());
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

    sendIndyPacket(bufferTmp);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyLock(byte accessBody, byte killBody, String accessPasswd) {
    Logger.log(Log.DEBUG, false, TAG, "indyLockE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getState());
    setRegister(16, 0);

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(12);

    int accPwd = SledUtil.makeAccessPwd(accessPasswd);

    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);
    // The frame is 0, 39, access body, kill body, access password (4 bytes), 8 bytes in all.
    byte[] sendData = new byte[4 + accPwdArr.length];

    sendData[0] = 0;
    sendData[1] = 39;

    sendData[2] = accessBody;
    sendData[3] = killBody;

    System.arraycopy(accPwdArr, 0, sendData, 4, accPwdArr.length);
    sendIndyPacket(sendData);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyKill(String killPasswd, String accessPasswd) {
    Logger.log(Log.DEBUG, false, TAG, "indyKillE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getState());
    setRegister(32, 0);

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(10);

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

    sendIndyPacket(buffer);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyBlockWrite(int region, int offset, String data, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockWriteE710");

    if (!isAvailable()) {
      return -1;
    }

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(2);

    byte blockDataSize = (byte) (data.length() / 4);

    if (data.length() % 4 != 0) return -1;

    int accPwd = SledUtil.makeAccessPwd(accessPassword);

    setRegister(0, getState());
    setRegister(64, 0);

    byte[] accPwdArr = SledUtil.intToBytes4(accPwd);

    byte[] bufferTmp = new byte[11 + accPwdArr.length];

    bufferTmp[0] = 0;
    bufferTmp[1] = 56;

    bufferTmp[2] = (byte) (region & 0xFF);

    byte[] offsetArr = SledUtil.intToBytes4(offset);
    System.arraycopy(offsetArr, 0, bufferTmp, 3, offsetArr.length);

    byte[] tmpArr = SledUtil.hexToBytes(data);
    System.arraycopy(tmpArr, 0, bufferTmp, 7, tmpArr.length);

    sendIndyPacket(bufferTmp);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyBlockErase(int region, int offset, int size, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockEraseE710");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getState());
    setRegister(128, 0);

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(9);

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

    sendIndyPacket(sendData);

    waitAccessResponse(0L);

    return 0;
  }

  protected int indyBlockPermaLock(int reserved, int mask, int action, int blockCount, String accessPassword) {
    Logger.log(Log.DEBUG, false, TAG, "indyBlockPermaLockE710");

    if (!isAvailable()) return -1;

    setRegister(0, getState());
    setRegister(256, 0);

    operations.clear();
    memValues.clear();
    memValues.setIndyCommand(7);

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

    sendIndyPacket(sendData);

    waitAccessResponse(0L);

    return 0;
  }

  protected String processSDCmdString(byte cmd) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdStringE710 1");

    if (!isAvailable()) return Integer.toString(-1);

    memValues.clear();
    memValues.setSDCommand(cmd);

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
        setRegister(0, getState());
        return Integer.toString(-1);
    }

    // A non-positive send result restores the register and skips waiting for a reply.
    int ret = sendSDCommand(cmd);
    if (ret <= 0) {
      setRegister(0, getState());
      return Integer.toString(-1);
    }

    waitCommandResponse(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdStringE710 1");

    // The raw response string is returned as is, with no numeric conversion.
    return getResponse();
  }

  protected int processSDCmd(byte cmd) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 1");

    if (!isAvailable()) return -1;

    long delay = 0L;

    memValues.clear();
    memValues.setSDCommand(cmd);

    switch (cmd) {
      // The current time rides along as four bytes after the command byte, e.g. {cmd, t0, t1, t2,
      // t3}. It goes through processCmdPackets, not sendSDCommand, and waits with delay still 0.
      case -128:
        setRegister(65792, 0);
        byte[] tmp = getCurrentTimeBytes();
        byte[] buf = new byte[]{cmd, tmp[0], tmp[1], tmp[2], tmp[3]};
        if (processCmdPackets(buf) <= 0) return -1;
        waitCommandResponse(delay);

        if (getResponse() == null) return -1;

        return SledUtil.strToInt(getResponse());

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
        sendEvent(4, 89, 0, (Object) null);
        setRegister(66640, 0);
        sendSDCommand((byte) -77);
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
        setRegister(0, getState());
        if (sendByteCommand(cmd) <= 0) return -1;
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
        setRegister(0, getState());
        return -1;
    }

    int ret = sendSDCommand(cmd);
    if (ret <= 0) {
      setRegister(0, getState());
      return -1;
    }

    waitCommandResponse(delay);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 1");

    if (getResponse() == null) {
      Logger.log(Log.DEBUG, false, TAG, "SLED_INTERFACE_ERROR");
      return -1;
    }

    int nRet = SledUtil.strToInt(getResponse());

    // A successful cmd 112 makes the reader take its settings again. The 200 ms pause comes before
    // loadSettings replays the cached values.
    if (cmd == 112 && nRet == 0) {
      SledUtil.sleep(200L);
      loadSettings();
    }

    return nRet;
  }

  protected int processSDCmdWithParam(byte cmd, byte param) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 2");

    if (!isAvailable()) return -1;

    memValues.clear();
    memValues.setSDCommand(cmd);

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
        setRegister(0, getState());
        return -1;
    }

    // The frame is exactly two bytes: the command, then its single parameter.
    int ret = processCmdPackets(new byte[]{cmd, param});
    if (ret <= 0) {
      setRegister(0, getState());
      return -1;
    }

    waitCommandResponse(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 2");

    if (getResponse() == null) {
      return -1;
    }

    return SledUtil.strToInt(getResponse());
  }


  protected int processSDCmdWithData(byte cmd, byte[] data) {
    Logger.log(Log.DEBUG, false, TAG, "processSDCmdE710 3");

    if (!isAvailable()) return -1;

    memValues.clear();
    memValues.setSDCommand(cmd);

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
        setRegister(0, getState());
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

    int ret = processCmdPackets(sendData);
    if (ret <= 0) {
      setRegister(0, getState());
      return -1;
    }

    waitCommandResponse(0L);

    Logger.log(Log.DEBUG, false, TAG, "end processSDCmdE710 3");

    if (getResponse() == null) return -1;

    return SledUtil.strToInt(getResponse());
  }

  /**
   * The cached settings are replayed in a fixed order with 20 ms between writes. The selection
   * mask is rewritten only when at least one criterion is stored.
   */
  private void loadSettings() {
    Logger.log(Log.DEBUG, false, TAG, "loadSettingsE710");

    indySetRegSetting(33, Integer.toString(settings.getInventCycle())
      , Integer.toString(settings.getInventCycleMode())
      , Integer.toString(settings.getInventCycleOption())
      , "0");
    SledUtil.sleep(20L);

    indySetRegSetting(19, Integer.toString(settings.getInventTg()), null, null, "0");
    SledUtil.sleep(20L);

    indySetRegSetting(31, Integer.toString(settings.getOperationMode())
      , null, null, "0");
    SledUtil.sleep(20L);

    indySetRegSetting(40, Integer.toString(settings.getReportMode())
      , null, null, "0");
    SledUtil.sleep(20L);

    applySetting(25, getSettingValue(25));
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

    setRegister(0, getState());

    memValues.clear();
    memValues.setIndyCommand(cmd);

    setRegister(512, 0);

    switch (cmd) {
      case 19:
        ret = sendIndyPacket(new byte[]{0x00, 0x10});
        break;

      case 22:
        ret = sendIndyPacket(new byte[]{0x00, 0x00});
        break;

      case 25:
        ret = sendIndyPacket(new byte[]{0x00, 0x08});
        break;

      case 31:
        ret = sendIndyPacket(new byte[]{0x00, 0x04});
        break;

      case 33:
        ret = sendIndyPacket(new byte[]{0x00, 0x0A});
        break;

      case 36:
        ret = sendIndyPacket(new byte[]{0x00, 0x1E});
        break;

      case 38:
        ret = sendIndyPacket(new byte[]{0x00, 0x14});
        break;

      case 39:
        ret = sendIndyPacket(new byte[]{0x00, 0x16});
        break;

      case 40:
        ret = sendIndyPacket(new byte[]{0x00, 0x0C});
        break;

      case 51:
        ret = sendIndyPacket(new byte[]{0x00, 0x12});
        break;

      case 52:
        ret = sendIndyPacket(new byte[]{0x00, 0x0E});
        break;

      // An unknown cmd sends nothing and leaves ret at 0, so the call returns -1.
      default:
        break;
    }

    if (ret <= 0) {
      setRegister(0, getState());
      return -1;
    }

    int delay = 0;

    // Only cmd 36 waits 700 ms for its reply; the others wait with 0.
    if (cmd == 36) {
      delay = 700;
    }

    waitSettingResponse((long) delay);

    Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSetting");

    if (getResponse() == null) return -1;

    return SledUtil.strToInt(getResponse());
  }


  protected int indySetChannelTable(int cmd, int station, String[] channelTable) {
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
    if (station > 39 || station < 0) {

      Logger.log(0, true, TAG,
        "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");

      return -3;
    }

    setRegister(0, getState());

    memValues.clear();
    memValues.setIndyCommand(cmd);
    int count = 0;
    setRegister(1024, 0);
    sendEvent(0, 21, 0, (Object) null);

    // Region and table are cached before the packet is sent. They stay changed even if the reader
    // does not answer.
    settings.setRfRegion(station);
    settings.setChannelTable(channelTable);

    int length = channelTable.length;
    byte[] tmpArr;

    int index = 0;

    // The frame is 0, 55, station, count, then 4 bytes per channel; 3 channels give 4 + 12 = 16
    // bytes. Only the low byte of the count is sent, so counts above 255 wrap.
    byte[] bufferTmp = new byte[4 + (4 * length)];
    bufferTmp[index++] = 0;
    bufferTmp[index++] = 55;

    bufferTmp[index++] = (byte) (station & 0xFF);
    bufferTmp[index++] = (byte) (length & 0xFF);

    for (int i = 0; i < length; i++) {
      int channelValue = SledUtil.strToInt(channelTable[i]);
      tmpArr = SledUtil.intToBytes4(channelValue);
      System.arraycopy(tmpArr, 0, bufferTmp, index, tmpArr.length);
      index += 4;
    }

    sendIndyPacket(bufferTmp);

    waitSettingResponse(0L);

    if (count == 0) count = 1;

    int result = count > 0 ? 0 : -1;

    return result;
  }


  protected int indySetRegSetting(int cmd, String data1, String data2, String data3, String data4) {
    Logger.log(Log.DEBUG, false, TAG, "indySetRegSettingE710");

    if (!isAvailable()) return -1;

    setRegister(0, getState());
    memValues.clear();
    memValues.setIndyCommand(cmd);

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
        settings.setInventCycleMode(data2Int);
        settings.setInventCycle(data1Int);
        settings.setInventCycleOption(data3Int);
        // Each argument fills one byte: mode, then cycle, then option, then a trailing 0. A cycle
        // of 300 is sent as 44.
        ret = sendIndyPacket(new byte[]{0x00, 0x0B, (byte) (data2Int & 0x0FF)
          , (byte) (data1Int & 0xFF)
          , (byte) (data3Int & 0xFF), 0x00}
        );
        break;

      case 19:
        settings.setInventTg(data1Int);
        byte[] bArr33 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp33 = new byte[bArr33.length + 2];
        bufferTmp33[0] = 0x00;
        bufferTmp33[1] = 0x11;
        System.arraycopy(bArr33, 0, bufferTmp33, 2, bArr33.length);
        ret = sendIndyPacket(bufferTmp33);
        break;

      case 31:
        settings.setOperationMode(data1Int);
        byte[] bArr34 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp34 = new byte[bArr34.length + 2];
        bufferTmp34[0] = 0x00;
        bufferTmp34[1] = 0x05;
        System.arraycopy(bArr34, 0, bufferTmp34, 2, bArr34.length);
        ret = sendIndyPacket(bufferTmp34);
        break;

      case 27:
        // The query parameters are only cached here; applyQueryParam builds and sends the packet
        // and supplies ret.
        storeQueryParam(data1Int, data2, SledUtil.strToInt(data3)
          , SledUtil.strToInt(data4));
        ret = applyQueryParam();
        break;

      case 25:
        settings.setRssiOutputMode(data1Int);
        byte[] bArr36 = SledUtil.intToBytes4(settings.getRssiOutputMode());
        byte[] bufferTmp36 = new byte[2 + bArr36.length];
        bufferTmp36[0] = 0x00;
        bufferTmp36[1] = 0x09;
        System.arraycopy(bArr36, 0, bufferTmp36, 2, bArr36.length);
        ret = sendIndyPacket(bufferTmp36);
        break;

      case 38:
        settings.setCounterParameters(data1Int);
        byte[] bArrCounter = SledUtil.intToBytes4(settings.getCounterParameters());
        byte[] bufferTmpCounter = new byte[2 + bArrCounter.length];
        bufferTmpCounter[0] = 0x00;
        bufferTmpCounter[1] = 0x15;
        System.arraycopy(bArrCounter, 0, bufferTmpCounter, 2, bArrCounter.length);
        ret = sendIndyPacket(bufferTmpCounter);
        break;

      case 39:
        settings.setFrequencyTableValue(data1Int);
        byte[] bArrFreq = SledUtil.intToBytes4(settings.getFrequencyTableValue());
        byte[] bufferTmpFreq = new byte[2 + bArrFreq.length];
        bufferTmpFreq[0] = 0x00;
        bufferTmpFreq[1] = 0x17;
        System.arraycopy(bArrFreq, 0, bufferTmpFreq, 2, bArrFreq.length);
        ret = sendIndyPacket(bufferTmpFreq);
        break;

      case 40:
        settings.setReportMode(data1Int);
        byte[] bArr3A = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp3A = new byte[bArr3A.length + 2];
        bufferTmp3A[0] = 0x00;
        bufferTmp3A[1] = 0x0D;
        System.arraycopy(bArr3A, 0, bufferTmp3A, 2, bArr3A.length);
        ret = sendIndyPacket(bufferTmp3A);
        break;

      case 51:
        settings.setRfRegister(data1Int);
        byte[] bArr46 = SledUtil.intToBytes4(settings.getRfRegister());
        byte[] bufferTmp46 = new byte[2 + bArr46.length];
        bufferTmp46[0] = 0x00;
        bufferTmp46[1] = 0x13;
        System.arraycopy(bArr46, 0, bufferTmp46, 2, bArr46.length);
        ret = sendIndyPacket(bufferTmp46);
        break;

      case 52:
        settings.setPostFilter(data1Int);
        byte[] bArr3C = SledUtil.intToBytes4(settings.getPostFilter());
        byte[] bufferTmp3C = new byte[2 + bArr3C.length];
        bufferTmp3C[0] = 0x00;
        bufferTmp3C[1] = 0x0F;
        System.arraycopy(bArr3C, 0, bufferTmp3C, 2, bArr3C.length);
        ret = sendIndyPacket(bufferTmp3C);
        break;

      case 61:
        if (data1.equals("1")) {
          settings.setVerboseFeedbackMode(true);
        } else if (data1.equals("0")) {
          settings.setVerboseFeedbackMode(false);
        }
        // Integer.parseInt throws NumberFormatException unless data1 is a plain decimal string,
        // and data1.equals above throws NullPointerException on null. A value other than "0" or
        // "1" still goes to the reader, but the stored verbose flag keeps its old value.
        ret = sendIndyPacket(new byte[]{0x00, 0x43, (byte) Integer.parseInt(data1)});
        break;

      case 62:
        settings.setCounterOption(data1Int);
        byte[] bArr48 = SledUtil.intToBytes4(data1Int);
        byte[] bufferTmp48 = new byte[bArr48.length + 2];
        bufferTmp48[0] = 0x00;
        bufferTmp48[1] = 0x41;
        System.arraycopy(bArr48, 0, bufferTmp48, 2, bArr48.length);
        ret = sendIndyPacket(bufferTmp48);
        break;

      default:
        break;
    }

    // An unhandled cmd leaves ret at 0, so it ends here with -1 and the register reset to the
    // current state. Settings stored by a handled case are kept even when the send fails.
    if (ret <= 0) {
      setRegister(0, getState());
      return -1;
    }

    waitSettingResponse(0L);

    Logger.log(Log.DEBUG, false, TAG, "end indySetRegSettingE710");

    // ret is always positive at this point, so a call that reaches here returns 0 whatever the
    // reader answered.
    if (ret > 0) return 0;

    return -1;
  }

  protected int indySetRegSelSetting(int cmd, SelectionCriterias data1) {
    Logger.log(Log.DEBUG, false, TAG, "indySetRegSelSettingE710 1");

    if (!isAvailable()) {
      return -1;
    }

    setRegister(0, getState());
    memValues.clear();
    memValues.setIndyCommand(cmd);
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
}
