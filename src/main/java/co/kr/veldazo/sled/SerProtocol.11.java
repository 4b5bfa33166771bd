/*
 * Runs long sled operations on background threads and reads sled settings into plain Java values.
 * Each operation method checks that the sled is available, validates its input and returns at
 * once, and a worker thread then does the work. The worker runs a begin step and calls
 * setReady(true), then reports a start status of 0 or -1. It runs the transfer step only if begin
 * succeeded, always runs the end step, calls setReady(false), and posts a result status. The
 * getters share static BTSettings and CommandInfo state with the rest of the program, so each one
 * resets CommandInfo before it reads anything.
 */
package co.kr.veldazo.sled;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls helpers it does not declare itself (isSledAvailable, setReady, sendCommand,
 * sendMessageDelayed, setRegister, getLastError), so they come from BaseProtocol or its ancestors.
 */
class SerProtocol extends BaseProtocol {
  private static final String TAG = SerProtocol.class.getSimpleName();
  private String deviceName;
  /**
   * The handler is given this protocol instance when it is built, so the two objects hold
   * references to each other.
   */
  protected final SerialHandler handler3 = new SerialHandler(this);
  int lastStatus = 0;
  int flags;
  int address;
  int errorCode;
  String commandData;
  /**
   * Starts at 2. The firmware methods below branch on getProtocolVersion() to choose between the
   * two version-string readers.
   */
  int protocolVersion = 2;

	/**
	 * Static, so one lock is shared by every instance, unlike syncLock, which belongs to each
	 * object.
	 */
	protected static final Object lock = new Object();

  private final Object syncLock = new Object();

  /*
   * Method description : Write LBT oem reg and rf mode.
   * Parameters         : void
   * Return value       : error code
   */
  protected int writeLbtAndRfMode4OemReg() {
    Logger.log(3, false, TAG, "indyWriteLBTAndRFMode4OemReg");
    // When the sled is unavailable this returns -1 before any thread starts, so no start or result
    // message is ever sent.
    if (!isSledAvailable()) {
      return -1;
    }
    // The work runs on its own thread, so the caller's return value of 0 only means the job
    // started. The real outcome reaches listeners through the messages the thread sends.
    Thread t = new Thread() {
      @Override
      public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        RFOemRegUtils rfOemRegUtils = new RFOemRegUtils(SerProtocol.this);

        // The result of the begin step decides whether the LBT init write is attempted at all.
        isSuccessed = rfOemRegUtils.writeOemRegBegin();
        setReady(true);
        if (isSuccessed) {
          // Reports start status 0 and only then performs the init write, so listeners learn of
          // the start before the write finishes.
          sendCommand(0, 57, 0, null);
          isSuccessed &= rfOemRegUtils.writeLBTOemRegInit();
        } else {
          // Reports start status -1 and skips the init write, but control still falls through to
          // the end step below.
          sendCommand(0, 57, -1, null);
        }

        // The end step runs on both paths so the register session is always closed. Its result is
        // ANDed in, so any failing step fails the whole job. For example, begin true, init false
        // and end true give false.
        isSuccessed &= rfOemRegUtils.writeOemRegEnd();
        // Register 36 is read while ready is still true, before setReady(false) below.
        originErr = getRegSetting2(36);
        setReady(false);

        // Both outcomes are posted with the same 1000 ms delay and differ only in status, 0 or -1.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 59, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 59, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyWriteLBTAndRFMode4OemReg");
    t.start();
    return 0;
  }

  /*
   * Method description : Update Sled's DYN profile.
   * Parameters         : void
   * Return value       : error code
   */
  protected int updateDynProfile() {
    Logger.log(3, false, TAG, "indyUpdateDYNProfile");
    if (!isSledAvailable()) {
      return -1;
    }

  	// Uses the same begin, report, transfer, end and delayed-result sequence as
  	// writeLbtAndRfMode4OemReg, with start code 53 and result code 55.
  	Thread t = new Thread() {
		  @Override
		  public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(SerProtocol.this);

        // Only a successful begin leads to the table update. On failure, -1 is reported and the
        // end step still runs.
        isSuccessed = rfDynMacUpdater.updateDynMacBegin();
        setReady(true);
        if (isSuccessed) {
          sendCommand(0, 53, 0, null);
          isSuccessed &= rfDynMacUpdater.updateDynMacFromTables();
        } else {
          sendCommand(0, 53, -1, null);
        }

        // The ANDed result is false if begin, the table update or the end step failed.
        isSuccessed &= rfDynMacUpdater.updateDynMacEnd();
        setReady(false);

		    if (isSuccessed) {
	        final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 55, 0, null, DELAY_SEND_RESULT);
	      } else {
          final int DELAY_SEND_RESULT = 1000;
	        sendMessageDelayed(0, 55, -1, null, DELAY_SEND_RESULT);
	      }
      }
    };
    t.setName("indyUpdateDYNProfile");
    t.start();
	  return 0;
  }

  /*
   * Method description : Update sled firmware with DYN from a file.
   * Parameters         : path : firmware file path, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwWithDynFile(final String path, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing file returns -13 synchronously, before the version read or the thread start.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    String firmwareVersion = null;
    // Reads the current firmware version with the reader that matches protocol version 1 or 2. Any
    // other protocol version leaves firmwareVersion null, and the null is passed to FwUpgrader.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    // Copied to a final local so the anonymous thread can capture it.
    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        int timeOutErr = 0;
        boolean isSucessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // In the DYN variants, setReady(true) and prepareFwUpdate() run before the begin step and
        // there is no 900 ms settling sleep. The non-DYN variants below sleep first and call begin
        // before setReady.
        setReady(true);
        prepareFwUpdate();
        isSucessed = firmwareUpgrader.beginUpgradeFile(path);
        if (isSucessed) {
          // checkSED selects the message codes: 66 for the start report and 68 for the result,
          // otherwise 48 and 50.
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          // The file is sent only after a successful begin. Its result is ANDed so one failure
          // sticks.
          isSucessed &= firmwareUpgrader.sendFirmwareFile(path);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        // The end step always runs, even when begin failed, so the upgrader can finish its
        // session.
        isSucessed &= firmwareUpgrader.endUpgrade();
        setReady(false);

        // Success is posted after a 2000 ms delay, while failure is sent at once through
        // sendCommand with status -1.
        if (isSucessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFWWithDYN 1");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware with DYN from a uri.
   * Parameters         : uri : firmware file uri, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwWithDynUri(final Uri uri, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // Opens the uri only to confirm that it resolves. A FileNotFoundException is printed and
    // leaves is null, which returns -13.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    String firmwareVersion = null;
    // Uses the same protocol-version switch as the file variant: version 1 or 2 chooses the
    // reader, and anything else leaves the version null.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        setReady(true);
        prepareFwUpdate();
        // Begin and send receive the context and the uri rather than the stream opened above.
        isSuccessed = firmwareUpgrader.beginUpgradeUri(context, uri);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareUri(context, uri);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        // As in the file variant, the end step runs on every path and its result is ANDed into the
        // outcome.
        isSuccessed &= firmwareUpgrader.endUpgrade();
        setReady(false);

        // Success is delayed by 2000 ms and failure is immediate, with codes 68 or 50 chosen by
        // checkSED.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFWWithDYN 2");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware from a file.
   * Parameters         : path : firmware file path, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwFromFile(final String path, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFW 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13 before any thread starts.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    String firmwareVersion = null;
    // Picks the version reader by protocol version. An unmatched version leaves currentVersion
    // null.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        // Sleeps 900 ms on the worker thread before any step, so the caller is not blocked by the
        // wait.
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // Here the begin step runs before setReady(true), the reverse of the DYN variants.
        isSuccessed = firmwareUpgrader.beginUpgradeFile(path);
        setReady(true);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareFile(path);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        isSuccessed &= firmwareUpgrader.endUpgrade();
        setReady(false);

        // Success is posted after 2000 ms, and failure is sent immediately with status -1.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFW 1");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware from a uri.
   * Parameters         : uri : firmware file uri, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwFromUri(final Uri uri, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFW 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // Opening the content checks that the uri is readable. A null stream, or a
    // FileNotFoundException that leaves it null, returns -13.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    String firmwareVersion = null;
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        // Uses the same 900 ms settling sleep as upgradeFwFromFile, on the worker thread.
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // Begin and send take the context and the uri, and the begin result again gates the send.
        isSuccessed = firmwareUpgrader.beginUpgradeUri(context, uri);
        setReady(true);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareUri(context, uri);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        isSuccessed &= firmwareUpgrader.endUpgrade();
        setReady(false);

        // Success is delayed by 2000 ms and failure is sent immediately, with checkSED choosing 68
        // or 50.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFW 2");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File Information are passed via File.
 * Parameters         : file Path
 * Return value       : error code
 */
  protected int upgradeFwFile(final String path) {
    Logger.log(3, false, TAG, "indyUpgradeFW 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13. No firmware version is read in this variant, since
    // FirmwareUpgrader takes only this protocol.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        // Uses FirmwareUpgrader with start code 23 and result code 25, instead of FwUpgrader's
        // 48/50 or 66/68.
        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // This begin step takes no path, so a bad file shows up only in the transfer step after
        // the start report of 0.
        isSuccessed = firmwareUpgrader.upgradeFWBegin();
        setReady(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWFromPath(path);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // The end step runs on every path, and register 36 is then read through getRegSetting2
        // before ready is cleared.
        isSuccessed &= firmwareUpgrader.upgradeFWEnd();
        originErr = getRegSetting2(36);
        setReady(false);

        // Both outcomes wait 4000 ms, the longest delay in this class, and differ only in status.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFW 1");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File Information are handled via uri.
 * Parameters         : uri of firmware file
 * Return value       : error code
 */
  protected int upgradeFwUri(final Uri uri) {
    Logger.log(3, false, TAG, "indyUpgradeFW 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // The stream is opened only to confirm that the uri resolves. A null stream returns -13
    // synchronously.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // Same sequence as upgradeFwFile, but the transfer reads from the uri through the context.
        isSuccessed = firmwareUpgrader.upgradeFWBegin();
        setReady(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWFromUri(context, uri);
        } else {
          sendCommand(0, 23, -1, null);
        }

        isSuccessed &= firmwareUpgrader.upgradeFWEnd();
        originErr = getRegSetting2(36);
        setReady(false);

        // Posts code 25 after 4000 ms with status 0 on success or -1 on failure.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFW 2");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File E710 Information are passed via File.
 * Parameters         : file Path
 * Return value       : error code
 */
  protected int updateFwE710File(final String path) {
    Logger.log(3, false, TAG, "indyUpdateFWE710 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13 before the E710 thread starts.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // Unlike upgradeFwFile, the E710 begin step receives the path, so it can fail before any
        // start report is sent.
        isSuccessed = firmwareUpgrader.upgradeFWBeginE710FromPath(path);
        setReady(true);

        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWE710FromPath(path);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // The E710 end step always runs. Register 36 is then read with getRegSetting rather than
        // getRegSetting2.
        isSuccessed &= firmwareUpgrader.upgradeFWEndE710();
        originErr = getRegSetting(36);
        setReady(false);

        // Reuses code 25 and the 4000 ms delay of the non-E710 upgrade, so listeners cannot tell
        // the two apart by message.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFWE710 1");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File E710 Information are handled via uri.
 * Parameters         : uri of firmware file
 * Return value       : error code
 */
  protected int updateFwE710Uri(final Uri uri) {
    Logger.log(3, false, TAG, "indyUpdateFWE710 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // A uri that cannot be opened returns -13 before any thread starts.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // The begin and transfer steps both take the context and the uri.
        isSuccessed = firmwareUpgrader.upgradeFWBeginE710FromUri(context, uri);
        setReady(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWE710FromUri(context, uri);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // Same closing order as the file variant: end step, read register 36 with getRegSetting,
        // then setReady(false).
        isSuccessed &= firmwareUpgrader.upgradeFWEndE710();
        originErr = getRegSetting(36);
        setReady(false);

        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFWE710 2");
    t.start();
    return 0;
  }

  /*
 * Method description : get Indy's setting (RF/non-RF).
 * Parameters         : regIdx : register index
 * Return value       : String value
 */
  protected String getSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetSetting");
    if (!isSledAvailable()) {
      // Null is returned only when the sled is unavailable. An index with no case below returns an
      // empty string.
      return null;
    }

    String regValue = "";

    // Each case formats a BTSettings value as decimal text. Nothing is sent to the sled here.
    switch (regIdx) {
      case 5:
        regValue = String.format("%d", BTSettings.getBeepOnOff());
        break;
      case 17:
        regValue = String.format("%d", BTSettings.getLedOnOff());
        break;
      case 21:
        // This index returns a fixed string no matter what state the device is in.
        regValue = "5.80.27.15";
        break;
      case 25:
        regValue = String.format("%d", BTSettings.getHwRevision());
        break;
      case 38:
        regValue = String.format("%d", BTSettings.getVibrationOnOff());
        break;
      case 39:
        regValue = String.format("%d", BTSettings.getSlotSelect());
        break;
      case 45:
        // Splits the preamble into four bytes, most significant first, using shifts of 24, 16, 8
        // and 0. For example, 0x1A2B3C4D becomes {0x1A, 0x2B, 0x3C, 0x4D} before hex conversion.
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
          int shiftBit = 24 - (i * 8);
          data[i] = (byte) ((BTSettings.getBarcodePreamble() >> shiftBit) & 0xff);
        }
        // A preamble of zero or below, which includes any value with its top bit set, is reported
        // as "0" instead of hex.
        regValue = String.format("%s", BTSettings.getBarcodePreamble() > 0 ? SledUtil.bytesToHex(data) : "0");
        break;
      case 50:
        regValue = String.format("%d", BTSettings.getAntennaTx());
        break;
      case 51:
        regValue = String.format("%d", BTSettings.getAntennaRx());
        break;
      case 52:
        regValue = String.format("%d", BTSettings.getPowerMode0());
        break;
      case 61:
        // The derating flag is converted to 1 or 0 before formatting.
        regValue = String.format("%d", (BTSettings.isDeratingMode()) ? 1 : 0);
        break;
      case 62:
        regValue = String.format("%d", BTSettings.getDerate());
        break;
      case 63:
        regValue = String.format("%d", BTSettings.getPowerLimit());
        break;
    }
    return regValue;
  }

  /*
 * Method description : Get oem setting
 * Parameters         : regIdx : register index
 * Return value       : int value
 */
  protected int getOemSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetOemSetting");
    if (!isSledAvailable()) {
      return -1;
    }

    int regValue = -1;
    // Before the lookup, this records the last error in register 0 and writes 0 to register 2048.
    setRegister(0, getLastError());
    setRegister(2048, 0);
    // CommandInfo is cleared and tagged with the requested index before the read.
    CommandInfo.reset();
    CommandInfo.setRegIndex(regIdx);
    int oemRegIdx = -1;

    // Maps a settings index to an OEM register index. Any unlisted index records the last error
    // again and returns -1 without a read.
    switch (regIdx) {
      case 11:
        oemRegIdx = 172;
        break;
      case 24:
        oemRegIdx = 140;
        break;
      case 35:
        oemRegIdx = 164;
        break;
      case 44:
        oemRegIdx = 166;
        break;
      case 68:
        oemRegIdx = 963;
        break;
      case 77:
        oemRegIdx = 55;
        break;
      case 78:
        oemRegIdx = 348;
        break;
      case 79:
        oemRegIdx = 1536;
        break;
      default:
        setRegister(0, getLastError());
        return regValue;
    }

    // Every mapped register index fits in a short, so the cast keeps its value.
    regValue = readOemData((short) oemRegIdx);

    // A positive read starts the setting response thread with no delay. The value returned is the
    // device name parsed by SledUtil.strToInt2, not regValue, or -1 if the name is null.
    if (regValue > 0) {
      final int DELAY_SEND_RESULT = 0;
      startIndySettingResponseThread(DELAY_SEND_RESULT);
      Logger.log(3, false, TAG, "end indyGetOemSetting");
      if (getDeviceName() != null) {
        return SledUtil.strToInt2(getDeviceName());
      } else {
        return -1;
      }
    }

    // A read of zero or below records the last error and returns -1.
    setRegister(0, getLastError());
    return -1;
  }

  /*
 * Method description : Get selection criteria setting.
 * Parameters         : regIdx : register index
 * Return value       : selection criteria, or null
 */
  protected SelectionCriterias getRegSelSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegSelSetting");
    if (!isSledAvailable()) {
      return null;
    }

    // CommandInfo is reset and tagged even for indices that will read nothing.
    CommandInfo.reset();
    CommandInfo.setRegIndex(regIdx);
    SelectionCriterias selectionCriterias = null;

    // Only index 30 reads selections. Every other index returns null.
    switch (regIdx) {
      case 30:
        selectionCriterias = readSelections();
        break;
    }

    Logger.log(3, false, TAG, "end indyGetRegSelSetting");
    return selectionCriterias;
  }

  // Builds the channel frequency list of a region, stored in a random channel order.
  protected String[] getRegionFrequencies(int regIdx) {
    final int INDEX_DELIMITER_BIT = 16;
    Logger.log(0, true, TAG, "region Idx = " + regIdx);
    int channelNum = 0;
    // Called before any BTSettings channel value is read. Its return value is ignored here, unlike
    // in getRegEnabledChannels.
    configureRegionParams(regIdx);
    BTSettings.resetChannelOrder();

    // Builds a random channel order by rejection: a candidate already stored in an earlier slot
    // triggers idx-- and a redraw for the same slot. With a count of 3, draws of 2, 2, 0, 1 give
    // the order [2, 0, 1].
    for (int idx = 0; idx < BTSettings.getChannelCount(); idx++) {
      int num = (int) uniformRandom(BTSettings.getChannelCount());

      boolean onlyOnce = false;
      for (int idx2 = 0; idx2 < idx; idx2++) {
        if (BTSettings.getChannelOrder(idx2) == num) {
          onlyOnce = true;
          break;
        }
      }
      if (onlyOnce) {
        idx--;
        continue;
      }
      BTSettings.setChannelOrder(idx, num);
    }


    // Each channel is written at the position given by its random order, so the returned list is
    // shuffled.
    String[] freqeuncyList = new String[BTSettings.getChannelCount()];
    for (int idx = 0; idx < BTSettings.getChannelCount(); idx++) {
      // Region 5 uses the start frequency for its first 10 channels and a second base of 3661 from
      // the 11th channel on, with the same step.
      if (regIdx == 5) {
        if (idx < 10) {
          // Packs the frequency value into the low 16 bits and the divider into the high 16 bits,
          // and they are unpacked again after the if-chain.
          channelNum = (BTSettings.getStartFreq() + (BTSettings.getFreqStep() * idx)) | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT);
        } else {
          channelNum = (3661 + (BTSettings.getFreqStep() * (idx - 10))) | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT);
        }
      } else if (regIdx == 32) {
        // Region 32 follows the same rule, with the switch after 12 channels and a second base of
        // 3701.
        if (idx < 12) {
          channelNum = (BTSettings.getStartFreq() + (BTSettings.getFreqStep() * idx)) | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT);
        } else {
          channelNum = (3701 + (BTSettings.getFreqStep() * (idx - 12))) | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT);
        }
      } else {
        // Regions 13 and 14 use three fixed first channels (the start frequency, 0x23dc and
        // 0x23e8), then step upward from 9204 starting at the fourth channel.
        if (regIdx == 13 || regIdx == 14) {
          if (idx < 3) {
            if (idx == 0) {
              channelNum = (BTSettings.getStartFreq() | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT));
            } else if (idx == 1) {
              channelNum = (0x23dc | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT));
            } else if (idx == 2) {
              channelNum = (0x23e8 | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT));
            }
          } else {
            channelNum = (9204 + (BTSettings.getFreqStep() * (idx - 3))) | (BTSettings.getFreqDivider() << INDEX_DELIMITER_BIT);
          }
        } else {
          // Every other region is a plain arithmetic series from the start frequency.
          channelNum = (BTSettings.getStartFreq() + (BTSettings.getFreqStep() * idx)) | (BTSettings.getFreqDivider() << 16);
        }
      }
      int startFreq = channelNum & 0x0000ffff;
      int chFrequencyStep = channelNum >> INDEX_DELIMITER_BIT;
      // Computes 6 × frequency ÷ divider as a double and strips the decimal point. With a
      // frequency of 100 and a divider of 4, this gives 150.0, then "150.0", then "1500".
      String frequencyVal = Double.toString(6 * startFreq / (double) chFrequencyStep).replaceAll("\\.", "");
      freqeuncyList[BTSettings.getChannelOrder(idx)] = frequencyVal;
    }
   return freqeuncyList;
  }

  /*
 * Method description : get the enabled RF Channel Settings.
 * Parameters         : void
 * Return value       : RF Channel frequency list
 */
  protected String[] getRegEnabledChannels() {
    List<String> regEnable = new ArrayList<>();
    // The region index comes from getOemSetting2(11), which on a positive read returns the parsed
    // device name, or -1 otherwise.
    int regIdx = getOemSetting2(11);

    // A -1 from the region setup returns null before any channel registers are read.
    if (configureRegionParams(regIdx) == -1) {
      return null;
    }

    // The names come from register 66 and the on/off flags from register 67, both indexed by
    // channel. Only channels whose flag is exactly 1 are kept, in channel order.
    String[] regEnableChannels = getRegChannels(66);
    int[] regChannels = getRegOnChannelFlags(67);
    int isOn = 0;

    for (int idx = 0; idx < BTSettings.getChannelCount(); idx++) {
      isOn = regChannels[idx];
      if (isOn == 1) {
        regEnable.add(regEnableChannels[idx]);
      }
    }
    // Converts to an array sized to the kept channels, so a region with no enabled channels yields
    // an empty array.
    String[] asStr = regEnable.toArray(new String[regEnable.size()]);
    return asStr;
  }

  /*
 * Method description : Get Channel Settings.
 * Parameters         : regIdx : register index
 * Return value       : RF Channel frequency list
 */
  protected String[] getRegChannels(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegChannelSetting");
    if (!isSledAvailable()) {
      return null;
    }
    // Records the last error in register 0 and retags CommandInfo with regIdx. collectChannelNames
    // reads register 66 no matter what regIdx is.
    setRegister(0, getLastError());
    CommandInfo.reset();
    CommandInfo.setRegIndex(regIdx);
    String[] regChannels = null;
    regChannels = collectChannelNames();
    Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");

    return regChannels;
  }

  /*
 * Method description : Get Each RF Channel ON/OFF Flag Settings.
 * Parameters         : regIdx : register index
 * Return value       : RF Channel ON/OFF flag list
 */
  protected int[] getRegOnChannelFlags(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegIsONChannel");
    if (!isSledAvailable()) {
      return null;
    }

    // Same preparation as getRegChannels. collectChannelFlags always reads register 67 for every
    // channel.
    setRegister(0, getLastError());
    CommandInfo.reset();
    CommandInfo.setRegIndex(regIdx);
    int[] isONChannels = null;
    isONChannels = collectChannelFlags();

    Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
    return isONChannels;
  }

  /**
   * Returns one name per channel, up to BTSettings.getChannelCount(), in channel index order.
   */
  private String[] collectChannelNames() {
    List<String> names = new ArrayList<String>();
    String regChannel = null;

    for (int idx = 0; idx < BTSettings.getChannelCount(); idx++) {
      regChannel = getRegSettingChannel(66, idx);
      names.add(regChannel);
    }

    return names.toArray(new String[names.size()]);
  }

  private int[] collectChannelFlags() {
    String regOnChannel = null;
    int[] regOnChannels = new int[BTSettings.getChannelCount()];

    for (int idx = 0; idx < BTSettings.getChannelCount(); idx++) {
      regOnChannel = getRegSettingOnChannel(67, idx);
      // Integer.parseInt throws NumberFormatException if a reported flag is null or is not a
      // decimal integer.
      regOnChannels[idx] = Integer.parseInt(regOnChannel);
    }

    return regOnChannels;
  }
}
