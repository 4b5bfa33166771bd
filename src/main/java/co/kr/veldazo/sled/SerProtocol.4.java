/*
 * Builds the binary request frames for an RFID reader sled reached over a serial link, and returns
 * results that come back through shared state. Every request is a byte array that starts with 0x00
 * and a command byte, with multi-byte values packed by SledUtil.intToBytes4, and it goes out
 * through readData. Most operations follow one order: check isSledAvailable, set registers, reset
 * memValues and tag them with an operation type, clear pending operations, send, then start a
 * response thread. Setting queries read their answer from getDeviceName after
 * startIndySettingResponseThread returns, and channel queries read it from channelNames. Inventory
 * and stop also reset or begin inventory on the read thread before sending.
 */
package co.kr.veldazo.sled;
import java.util.ArrayList;

/**
 * Each public-facing call returns -1 when the sled is unavailable. Most then return 0 once the
 * request is sent, whatever readData reports, so a 0 means the request went out, not that the tag
 * operation worked.
 */
class SerProtocol extends BaseProtocol {
    /**
     * Log tag taken from the simple class name, shared by every log call here.
     */
    final private static String TAG = SerProtocol.class.getSimpleName();

    private Thread readThread;

    /**
     * Handler built with a reference to this protocol instance, so it is tied to this object for
     * its whole life.
     */
    protected final SerialHandler handler3 = new SerialHandler(this) ;
    int status = 0;
    int address;
    int flags;
    int errorCode;
    String commandData;
    /**
     * Static, so one monitor object is shared by every SerProtocol instance rather than held per
     * instance.
     */
    protected static final Object lock = new Object();
    /**
     * Filled from channel replies after fetchEnableChannels or fetchDefaultChannels clears it, and
     * copied out by getRegDefaultChannels and getRegEnableChannels.
     */
    private ArrayList<String> channelNames;
    int mode = 2;
    int subMode = 0;

    /**
     * Becomes true once setRegion has run and stays true, since nothing shown resets it.
     */
    private boolean channelTableSet = false;
    /**
     * Sends a 6-byte frame: 0x00, 0x19, then a 4-byte value of 1 when bState is true and 0
     * otherwise. nAction is not used in the frame. Returns true only when readData reports a
     * positive length.
     */
    protected boolean enableSelection(boolean bState, int nAction)
    {
        Logger.log(3, false, TAG, "enableSelectionE710");
        int nSize = 2;
        int nCmdID = 0;

        if( bState )
            nCmdID = 1;

        byte[] reqArray = new byte[nSize+4];

        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x19;

        byte[] cmd = SledUtil.intToBytes4(nCmdID);
        System.arraycopy(cmd, 0, reqArray, 2, cmd.length);

        return (readData(reqArray) > 0);
    }

    /**
     * Queries one slot by sending 0x00, 0x1C and the slot number, then waits on the setting
     * response thread and returns getDeviceName. On a failed send it restores register 0 from
     * getLastError and returns null, so null means either no sled, a failed send or no reply
     * string.
     */
    protected String getRegSettingInternal(byte mode)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        int len = -1;

        if (!isSledAvailable())
            return null;

        setRegister( 0x0200, 0 );
        len = readData(new byte[]{0x00, 0x1C, mode});
        if (len <= 0) {
            setRegister(0, getLastError());
            return null;
        }
        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");

        if(getDeviceName() == null) {
            Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
            return null;
        }

        return getDeviceName();
    }

    /**
     * Walks slots 0 to 7 in order, issuing one getRegSettingInternal request per slot. A reply of
     * "1" means the slot holds a criterion, which is then read from getResultCallback. A reply of
     * "0" means an empty slot, and null means the query failed. Always returns a set, which is
     * empty when every slot is "0" or fails.
     */
    private SelectionCriterias readSelectionCriteria()
    {
        SelectionCriterias scs = new SelectionCriterias();
        String s = null ;
        BTCommand cmd = null;
        for(int i = 0; i < 8; i++)
        {

            s = getRegSettingInternal((byte)i);

            if(s != null && s.equals("1"))
            {
                cmd  = getResultCallback();

                if(cmd != null)
                {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + cmd.getType() + " ,mask = " + cmd.getMask() + " ,startPos = " + cmd.getStartPos() + " ,length = " + cmd.getLength() + " ,action = " + cmd.getAction());
                        scs.addCriteria( cmd.getMemBank(), cmd.getMask(), cmd.getStartPos(), cmd.getLength(), cmd.getAction() ) ;
                    }catch(StringIndexOutOfBoundsException ex) {
                        continue;
                    }
                } else
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
            } else if (s != null && s.equals("0")) {
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
                continue;
            } else if (s == null)
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
        }
        return scs;
    }

    /**
     * With no criteria it returns 1 without sending anything, so an empty selection counts as
     * success. Otherwise each criterion becomes its own request with a slot index counting from 0.
     * Only the result of the last readData is returned, so an earlier failure is hidden when a
     * later one succeeds.
     */
    private int setSelection()
    {
        int nCmdID = 0x1D;
        int nRet = 1;

        if( selectionCriteria == null || selectionCriteria.getCriteria() == null || selectionCriteria.getCriteria().size() <= 0)
        {
            return nRet;
        }

        int nBankID = 0;
        int nIndex = 0, nFlag = 0;

        for (SelectionCriterias.Criteria criteria : selectionCriteria.getCriteria())
        {
            Logger.log(3,true, TAG, "setSelection::idx = "+nIndex+" ,action = " + criteria.getAction()
                    + " ,type = " + criteria.getMemType() + " ,startPos = " + criteria.getStartPos()
                    + " ,length = " + criteria.getMaskLength() + " ,bit cnt = " + criteria.getMaskBitCount()
                    + " ,mask = " + criteria.getMask());
            // The mask hex string is converted first because its byte length sets the frame size.
            byte[] bKillPw = SledUtil.hexToBytes(criteria.getMask());

            // Fixed header of 12 bytes plus the mask bytes. For a mask that converts to 2 bytes
            // the frame is 14 bytes, with the mask at offsets 12 and 13.
            byte[] reqArray = new byte[2+1+1+1+1+4+1+1+bKillPw.length];

            reqArray[0] = 0x00;
            reqArray[1] = (byte)nCmdID;

            // The index is cast to a byte, so the slot number wraps once it passes 255.
            reqArray[2] = (byte)nIndex;
            reqArray[3] = (byte)0x04;
            reqArray[4] = (byte)criteria.getAction();
            reqArray[5] = (byte)criteria.getMemType();

            byte[] cmd = SledUtil.intToBytes4(criteria.getStartPos());
            // The start position fills offsets 6 to 9, which is why the mask bit length goes at
            // offset 10.
            System.arraycopy(cmd, 0, reqArray, 6, cmd.length);

            reqArray[10] = (byte)criteria.getSelectMaskLengthBit();
            reqArray[11] = (byte)0x00;

            System.arraycopy(bKillPw, 0, reqArray, 12, bKillPw.length);

            nRet = readData(reqArray);
            nIndex++;
        }

        return nRet;
    }

    /**
     * Clears the local criteria list before sending command 0x34. The local list is therefore
     * empty even if the send fails, and the caller receives the raw readData result.
     */
    private int removeSelection()
    {
        Logger.log(3, false, TAG, "removeSelection");
        int i, nCmdID = 0x34;
        int nBankID = 0, nFlag = 0;
        int nRet = 0;

        if(selectionCriteria != null) {
            selectionCriteria.getCriteria().clear();
        }

        byte[] reqArray = new byte[2];

        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        return readData(reqArray);
    }

    /**
     * Starts an inventory without a count. skipRestart is stored in isStopped and forceStart in
     * isPaused, and isInventory is false here, unlike in inventoryWithCount. The last byte of the
     * 0x00 0x01 frame is 1 when connected and 0 otherwise.
     */
    protected int inventoryFlags(boolean isConnected, boolean isReading, boolean isWriting, boolean isScanning, boolean skipRestart, boolean forceStart)
    {
        Logger.log(3, false, TAG, "indyInventoryE710 2");

        if (!isSledAvailable())
            return -1;

        // Register 0 is refreshed from getLastError before the read thread is told an inventory is
        // beginning. The cast throws ClassCastException if readThread is not a SerialReadThread2.
        setRegister( 0, getLastError() );

        ((SerialReadThread2)readThread).beginInventory();

        setRegister(2, 0);
        // memValues is reset and typed 18 before the flags change, so replies to this inventory
        // are recorded under a fresh type.
        memValues.reset();
        memValues.setType(18);

        this.isConnected = isConnected;
        this.isReading = isReading;
        this.isWriting = isWriting;
        this.isScanning = isScanning;
        isStopped = skipRestart;
        isPaused = forceStart;
        isInventory = false;

        operations.clear();

        int conn = 0;
        if( this.isConnected )
            conn = 1;
        readData(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }

    /**
     * Same frame and set-up as inventoryFlags, but it marks isInventory true, clears the write,
     * scan, stop and pause flags, stores skipStop in isReading and keeps rssiThreshold for later
     * use.
     */
    protected int inventoryWithCount(boolean isConnected, boolean skipStop, int rssiThreshold)
    {
        Logger.log(3, false, TAG, "indyInventory 3");

        if (!isSledAvailable())
            return -1;

        setRegister( 0, getLastError() );

        ((SerialReadThread2)readThread).beginInventory();

        setRegister(2, 0);
        memValues.reset();
        memValues.setType(18);

        this.isConnected = isConnected;
        isReading = skipStop;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        isInventory = true;
        this.rssiThreshold = rssiThreshold;

        int conn = 0;
        if( this.isConnected )
            conn = 1;
        operations.clear();
        readData(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }

    /**
     * Refuses with -11 unless getLastError reports 0, 1 or 2, so a stop is only sent from those
     * states. The read thread's inventory is reset before the 0x00 0x02 frame is sent, so the
     * thread does not keep treating input as inventory data.
     */
    protected int stop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + getLastError());

        if (!isSledAvailable())
            return -1;

        // check the current state
        if (getLastError() != 2
                && getLastError() != 0
                && getLastError() != 1)
            return -11;

        memValues.reset();
        memValues.setType(1);
        setRegister(0, getLastError());

        ((SerialReadThread2)readThread).resetInventory();

        readData(new byte[]{0x00, 0x02});
        return 0;
    }

    /**
     * Same shape as enableSelection: 0x00, 0x2F, then a 4-byte 1 or 0. Returns true only for a
     * positive readData length.
     */
    protected boolean enableFastId(boolean isEnable) {
        Logger.log(3, false, TAG, "enableFastIDE710");
        int nCmdID = 0;

        if (isEnable)
            nCmdID = 1;
        byte[] reqArray = new byte[6];

        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x2F;

        byte[] cmd = SledUtil.intToBytes4(nCmdID);

        System.arraycopy(cmd, 0, reqArray, 2, cmd.length);

        return (readData(reqArray) > 0);
    }

    /**
     * Nine-byte frame: 0x00, 0x4D, the low bytes of region, nCPC and nPC, then the 4-byte value
     * made from szWordPtr. Values above 255 are truncated, so 0x105 is sent as 0x05.
     */
    protected boolean enableCustom(int nRegionType, int nCPC, int nPC, String szWordPtr) {
        Logger.log(3, false, TAG, "enableCustomE710");
        int RetCode = -1;
        int nAccessPwd = SledUtil.makeAccessPwd(szWordPtr);
        byte[] bWP = SledUtil.intToBytes4(nAccessPwd);
        byte[] reqArray = new byte[9];
        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x4D;
        reqArray[2] = (byte) (nRegionType & 0xFF);
        reqArray[3] = (byte) (nCPC & 0xFF);
        reqArray[4] = (byte) (nPC & 0xFF);
        System.arraycopy(bWP, 0, reqArray, 5, bWP.length);
        RetCode = readData(reqArray);
        Logger.log(3, true, TAG,"enableCustomE710::ret = " + RetCode);
        return (RetCode > 0);
    }
    /**
     * Stores its four arguments in the address, flags, errorCode and commandData fields instead of
     * putting them in the frame. It then sends the inventory start frame with the connection byte
     * always set to 1.
     */
    protected int inventoryCustomRead(int nRegionType, int nCPC, int nPC, String szWordPtr)
    {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");

        if (!isSledAvailable())
            return -1;

        address = nRegionType;
        flags = nCPC;
        errorCode = nPC;
        commandData = szWordPtr;

        isWriting = false;

        isScanning = false;
        isStopped = false;
        isPaused = false;
        isInventory = false;

        // Register 0 gets a fixed value here instead of getLastError as in the other operations.
        setRegister( 0, 0xC8FFFF );
        setRegister(1, 0);

        operations.clear();

        memValues.reset();
        memValues.setType(47);

        ((SerialReadThread2)readThread).resetInventory();
        operations.clear();
        int conn = 1;
        readData(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }
    /**
     * Twelve-byte frame: 0x00, 0x25, bank, 4-byte offset, 1-byte count, 4-byte access password.
     * nCount is masked to 8 bits, so 256 is sent as 0.
     */
    protected int read(int nBank, int nOffset, int nCount, String szPassword)
    {
        Logger.log(3, false, TAG, "indyReadE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(4, 0);
        operations.clear();

        memValues.reset();
        memValues.setType(13);
        int nCmdID = 0x25;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        int nSize = 2+1+4+1+4;
        byte[] reqArray = new byte[nSize];

        reqArray[0] = (byte)0x00;
        reqArray[1] = (byte)nCmdID;
        reqArray[2] = (byte)(nBank & 0xFF);
        byte[] tmp = SledUtil.intToBytes4(nOffset);
        System.arraycopy(tmp, 0, reqArray, 3, tmp.length);
        reqArray[7] = (byte)(nCount & 0xFF);
        byte[] tmp2 = SledUtil.intToBytes4(nAccessPwd);
        System.arraycopy(tmp2, 0, reqArray, 8, tmp2.length);
        readData(reqArray);

        // The access response thread is started only after the request is sent.
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Frame layout is 0x00, 0x26, bank, 4-byte offset, data bytes, 4-byte password. szData must be
     * a whole number of 4-character groups: "12345678" passes, while "123" returns -1 before any
     * register is set or anything is sent. operations and memValues are cleared even in that
     * rejected case.
     */
    protected int write(int nBank, int nOffset, String szData, String szPassword, int nMemType)
    {
        Logger.log(3, false, TAG, "indyWriteE710");

        if (!isSledAvailable())
            return -1;

        operations.clear();
        memValues.reset();
        memValues.setType(nMemType);

        int nCmdID = 0x26;
        int nAccessPwd = 0;
        int nDataLen = szData.length();
        if( (nDataLen % 4) != 0 )
            return -1;

        int nWordCnt = nDataLen / 4;

        nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        setRegister( 0, getLastError() );
        setRegister(8, 0);

        byte[] bWP = SledUtil.intToBytes4( nOffset );
        byte[] bWD = SledUtil.hexToBytes( szData );
        byte[] bAP = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+1+4+bWD.length+4];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWP, 0, reqArray, 3, bWP.length);
        System.arraycopy(bWD, 0, reqArray, 7, bWD.length);
        // The password goes right after the variable-length data. With 4 data bytes it lands at
        // offsets 11 to 14.
        System.arraycopy(bAP, 0, reqArray, 7 + bWD.length, 4);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Eight-byte frame: 0x00, 0x27, the two lock bytes exactly as passed, then the 4-byte access
     * password.
     */
    protected int lock(byte buisng, byte uisng, String szPassword)
    {
        Logger.log(3, false, TAG, "indyLockE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(0x10, 0);

        operations.clear();
        memValues.reset();
        memValues.setType(12);

        int nCmdID = 0x27;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+1+1+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = buisng;
        reqArray[3] = uisng;

        System.arraycopy(bAccessPwd, 0, reqArray, 4, bAccessPwd.length);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }


    /**
     * Ten-byte frame: 0x00, 0x28, the 4-byte kill password, then the 4-byte access password. The
     * two passwords are converted by different SledUtil helpers.
     */
    protected int kill(String szKillPassword, String szPassword)
    {
        Logger.log(3, false, TAG, "indyKillE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(0x20, 0);

        operations.clear();
        memValues.reset();
        memValues.setType(10);

        int nCmdID = 0x28;
        int nKillPwd = SledUtil.makeKillPwd( szKillPassword );
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bKillPwd = SledUtil.intToBytes4( nKillPwd );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+bKillPwd.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        System.arraycopy(bKillPwd, 0, reqArray, 2, bKillPwd.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 2+bKillPwd.length, bAccessPwd.length);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Same layout as write but with command 0x38 and memValues type 2. It has the same 4-character
     * length rule, and register 0x40 is set only after that check passes.
     */
    protected int blockWrite(int nBank, int nOffset, String szData, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = " + szData + " ,szData.length = " + szData.length());

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );

        operations.clear();
        memValues.reset();
        memValues.setType(2);

        int nCmdID = 0x38;
        int nAccessPwd = 0;
        int nDataLen = szData.length();
        if( (nDataLen % 4) != 0 )
            return -1;

        int nWordCnt = nDataLen / 4;

        setRegister( 0x40, 0 );

        nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        byte[] bWD = SledUtil.hexToBytes( szData );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );
        byte[] bWptr = SledUtil.intToBytes4( nOffset );

        byte[] reqArray = new byte[2+1+bWptr.length+bWD.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWptr, 0, reqArray, 3, bWptr.length);
        System.arraycopy(bWD, 0, reqArray, 3+bWptr.length, bWD.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 3+bWptr.length+bWD.length, bAccessPwd.length);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Fifteen-byte frame: 0x00, 0x3A, bank, then offset, count and password as 4 bytes each at
     * offsets 3, 7 and 11. Unlike read, the count here is not cut to one byte.
     */
    protected int blockErase(int nBank, int nOffset, int nCount, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockEraseE710");
        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister( 0x80, 0 );
        operations.clear();

        memValues.reset();
        memValues.setType(9);

        int nCmdID = 0x3A;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );
        byte[] bWOffset = SledUtil.intToBytes4( nOffset );
        byte[] nWordCnt = SledUtil.intToBytes4( nCount );

        byte[] reqArray = new byte[2+1+bWOffset.length+nWordCnt.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWOffset, 0, reqArray, 3, bWOffset.length);
        System.arraycopy(nWordCnt, 0, reqArray, 7, nWordCnt.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 11, bAccessPwd.length);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Twelve-byte frame built with a running index. Offset and mask are each packed as two
     * big-endian bytes, so an offset of 0x0102 becomes 0x01 then 0x02. Any bits above 16 are
     * dropped.
     */
    protected int blockPermaLock(int nBank, int nOffset, int nRFU_size, int nMask, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");

        if (!isSledAvailable())
            return -1;

        setRegister( 0, getLastError() );
        setRegister( 0x100, 0 );
        operations.clear();

        memValues.reset();
        memValues.setType(7);

        int nCmdID = 0x39;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        int nSize = 2+1+2+1+2+bAccessPwd.length;
        byte[] reqArray = new byte[nSize];
        int index = 0;

        reqArray[index++] = 0x00;
        reqArray[index++] = (byte)nCmdID;
        reqArray[index++] = (byte)(nBank & 0xFF);
        reqArray[index++] = (byte)((nOffset>>8) & 0xFF);
        reqArray[index++] = (byte)(nOffset & 0xFF);
        reqArray[index++] = (byte)(nRFU_size & 0xFF);
        reqArray[index++] = (byte)((nMask>>8) & 0xFF);
        reqArray[index++] = (byte)(nMask & 0xFF);

        // index is 8 at this point, so the password fills the last four bytes.
        System.arraycopy(bAccessPwd, 0, reqArray, index, bAccessPwd.length);

        readData(reqArray);

        startAccessCmdResponseThreadE710(0);

        return 0;
    }


    /**
     * Answers from values cached in deviceLink without sending any request. Returns null when the
     * sled is unavailable and an empty string for an unknown index.
     */
    protected String getSetting(int index)
    {
        Logger.log(3, false, TAG, "indyGetSettingE710");
        if (!isSledAvailable())
            return null;
        String szRet = "";

        switch(index)
        {
            case 5:
                szRet = String.format( "%d", deviceLink.getBarcodeMode() );
                break;
            case 17:
                szRet = String.format( "%d", deviceLink.getDecodeSecurity() );
                break;
            case 21:
                szRet = "5.80.27.15";
                break;
            case 25:
                szRet = String.format( "%d", deviceLink.getTargetDis() );
                break;
            case 38:
                szRet = String.format( "%d", deviceLink.getTriggerType() );
                break;
            case 39:
                szRet = String.format( "%d", deviceLink.getPotTagPopulation() );
                break;
            case 45:
            {
                // big-endian bytes of the flags, shown as hex
                byte [] flag3 = new byte[4];
                // Writes the least significant byte at position 3. For example, flags 0x0102 give
                // bytes 00 00 01 02.
                for( int i = 0, tmp = deviceLink.getAutoSelectFlags(), pos = 3; i < 4; i++, pos-- )
                {
                    flag3[pos] =  (byte)(0x000000FF & (tmp >> (8*i)));
                }
                // Flags of zero or below are reported as "0" rather than as hex.
                if( deviceLink.getAutoSelectFlags() > 0 )
                    szRet = String.format( "%s", SledUtil.bytesToHex(flag3) );
                else
                    szRet = String.format( "0" );
                break;
            }
            case 50:
                szRet = String.format( "%d", deviceLink.getTarget() );
                break;
            case 51:
                szRet = String.format( "%d", deviceLink.getSession() );
                break;
            case 52:
                szRet = String.format( "%d", deviceLink.getInitialQ() );
                break;
            case 61:
                szRet = String.format( "%d", deviceLink.isFastIdEnabled() ? 1 : 0 );
                break;
            case 62:
                szRet = String.format( "%d", deviceLink.getProfile() );
                break;
            case 63:
                szRet = String.format( "%d", deviceLink.getOperationMode() );
                break;
            default:
                break;
        }
        return szRet;
    }

    /**
     * Maps each supported menu to a two-byte request. Any other menu returns -1 without sending.
     * The reply text from getDeviceName is parsed with strToInt2, and -1 is returned when no reply
     * string is present.
     */
    protected int getOemSetting(int menu)
    {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");

        if (!isSledAvailable())
            return -1;

        int len;

        setRegister( 0, getLastError() );
        setRegister(2048, 0);
        memValues.reset();
        memValues.setType(menu);

        switch (menu) {
            case 11:
                len = readData(new byte[]{0x00, 0x23});
                break;
            case 24:
                len = readData(new byte[]{0x00, 0x06});
                break;
            case 44:
                len = readData(new byte[]{0x00, 0x3C});
                break;
            case 68:
                len = readData(new byte[]{0x00, 0x44});
                break;
            default:

                setRegister( 0, getLastError() );
                return -1;
        }

        if( len <= 0 )
        {
            setRegister( 0, getLastError() );
            return -1;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetOemSettingE710");

        if(getDeviceName() == null)
        {
            return -1;
        }
        else
        {
            return SledUtil.strToInt2(getDeviceName());
        }
    }
    /**
     * Clears channelNames before sending 0x00 0x36, so the list holds only this reply. The 400
     * passed to the response thread gives the multi-part channel reply time to arrive. Returns 0
     * after a positive send and -1 otherwise.
     */
    protected int fetchEnableChannels()
    {
        int len = -1;
        setRegister( 0, getLastError() );
        memValues.reset();
        memValues.setType(0);
        setRegister( 0x0200, 0 );
        channelNames.clear();
        len = readData(new byte[]{0x00, 0x36});
        if( len <= 0 )
        {
            setRegister( 0, getLastError() );
            return -1;
        }
        startIndySettingResponseThread(400);

        Logger.log(3, false, TAG,"end internalGetRegEnableChannelE710");
        if (len > 0)
            return 0;
        return -1;
    }
    /**
     * Same as fetchEnableChannels but sends 0x00 0x35 for the default channel list.
     */
    protected int fetchDefaultChannels()
    {
        int len = -1;
        setRegister( 0, getLastError() );
        memValues.reset();
        memValues.setType(0);
        setRegister( 0x0200, 0 );
        channelNames.clear();
        len = readData(new byte[]{0x00, 0x35});
        if(len <= 0)
        {
            setRegister( 0, getLastError() );
            return -1;
        }
        startIndySettingResponseThread(400);

        Logger.log(3, false, TAG,"end internalGetRegDefaultChannelsE710");
        if (len > 0)
            return 0;
        return -1;
    }

    /**
     * Copies channelNames into a new array after a successful fetch, and returns null when the
     * fetch fails.
     */
    protected String[] getRegDefaultChannels()
    {
        Logger.log(3, false, TAG,"indyGetRegDefaultChannelsE710");
        if(fetchDefaultChannels() == 0) {
            String channels[] = new String[channelNames.size()];
            for (int i = 0; i < channelNames.size(); i++) {
                channels[i] = channelNames.get(i);
            }
            return channels;
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when the fetch succeeds but no channel names arrive.
     */
    protected String[] getRegEnableChannels()
    {
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");

        if(fetchEnableChannels() == 0) {

            String channels[] = new String[channelNames.size()];

            for (int i = 0; i < channelNames.size(); i++) {
                channels[i] = channelNames.get(i);
            }
            return channels;
        }
        return null;
    }

    /**
     * Six-byte frame: 0x00, 0x24, then the region as 4 bytes. It marks channelTableSet before
     * sending, whatever readData returns.
     */
    private int setRegion(int region)
    {
        int len;

        channelTableSet = true;
        byte[] tmp = SledUtil.intToBytes4(region);
        byte[] buff = new byte[2+tmp.length];

        buff[0] = (byte) 0x00;
        buff[1] = (byte) 0x24;

        System.arraycopy(tmp, 0, buff, 2, tmp.length);
        len = readData(buff);
        return len;
    }

    /**
     * Scales each channel string by its digit count. "9025" has 4 digits and becomes "902500",
     * "91475" has 5 and becomes "914750", and any other length is kept as is. Integer.parseInt
     * throws NumberFormatException on non-numeric text.
     */
    private String[] convertChannels(String[] channels)
    {
        int multiply = 1;
        String[] converted = new String[channels.length];

        for(int i = 0; i < channels.length; i++)
        {
            if(channels[i].length() == 4) multiply = 100;
            else if(channels[i].length() == 5) multiply = 10;
            else multiply = 1;

            int temp = (Integer.parseInt(channels[i])) * multiply;
            converted[i] = String.valueOf(temp);    //set the converted [String Type] value into the Converted array

            Logger.log(0, true, TAG, "Channel(int) = " + temp + " ,Channel(str) = " + converted[i] + " ,channels["+i+"] = " + channels[i] + " ,Convert Channels["+i+"]" + converted[i] );

        }

        return converted;
    }

    /**
     * Returns -3 for a missing or empty channel table, or for a region outside 0 to 39. The region
     * frame is sent first, then the channels are converted and deviceLink is updated with both.
     * Only then is the channel table frame sent.
     */
    protected int setRegSetting(int sendCmdId, int region, String[] channels)
    {
        int len = 0;
        Logger.log(3, false, TAG, "indySetRegSettingE710 1");

        if (!isSledAvailable())
            return -1;

        if( channels == null || channels.length == 0) {
            Logger.log(3,true, TAG, "no channel table");
            return -3;
        }

        if(region <= 39 && region >= 0) {

            setRegister( 0, getLastError() );
            memValues.reset();
            memValues.setType(sendCmdId);
            setRegister(0x400, 0);

            setRegion(region);

            String[] temp = convertChannels(channels);
            sendCommand(0, 21, 0, (Object) null);
            deviceLink.setRegion(region);
            deviceLink.setChannels(temp);
            int nLen = temp.length;
            // Four header bytes plus 4 bytes per channel, so two channels give a 12-byte frame.
            // The channel count is masked to one byte.
            byte[] reqArray = new byte[4 + nLen*4];

            reqArray[0] = (byte) 0x00;
            reqArray[1] = (byte) 0x37;

            reqArray[2] = (byte)(region&0xFF);
            reqArray[3] = (byte)(nLen&0xFF);

            int nPos = 4;
            byte[] temp2 = null;

            for(int i = 0; i < nLen; i++)
            {
                int nValue = SledUtil.strToInt2(temp[i]);
                temp2 = SledUtil.intToBytes4(nValue);

                System.arraycopy(temp2, 0, reqArray, nPos, temp2.length);
                nPos+=4;
            }

            readData(reqArray);
            startIndySettingResponseThread(0);

            if( len==0 )
                len++;
            return (len > 0) ? 0:-1;
        }
        else {
            Logger.log(0, true,TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }
    }
    /**
     * Maps each supported menu to a two-byte read. An unknown menu leaves len at 0 and so returns
     * -1 without sending. Menu 36 waits 700 on the response thread, and every other menu waits 0.
     * The reply string is parsed to an int, and -1 is returned when it is absent.
     */
    protected int getRegSetting(int menu)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710");

        if (!isSledAvailable())
            return -1;

        int len = 0;

        setRegister( 0, getLastError() );
        memValues.reset();
        memValues.setType(menu);
        setRegister(0x0200, 0);

        switch (menu) {
            case 19:
                len = readData(new byte[]{0x00, 0x10});
                break;
            case 22:
                len = readData(new byte[]{0x00, 0x00});
                break;
            case 25:
                len = readData(new byte[]{0x00, 0x08});
                break;
            case 31:
                len = readData(new byte[]{0x00, 0x04});
                break;
            case 33:
                len = readData(new byte[]{0x00, 0x0A});
                break;
            case 36:
                len = readData(new byte[]{0x00, 0x1E});
                break;
            case 38:
                len = readData(new byte[]{0x00, 0x14});
                break;
            case 39:
                len = readData(new byte[]{0x00, 0x16});
                break;
            case 40:
                len = readData(new byte[]{0x00, 0x0C});
                break;
            case 51:
                len = readData(new byte[]{0x00, 0x12});
                break;
            case 52:
                len = readData(new byte[]{0x00, 0x0E});
                break;
            default:
                break;
        }

        if( len <= 0 ) {
            setRegister(0, getLastError());
            return -1;
        }
        int nDelay = 0;
        if( menu == 36 )
        {
            nDelay = 700;
        }
        startIndySettingResponseThread(nDelay);

        Logger.log(3, false, TAG, "end indyGetRegSettingE710");

        if(getDeviceName() == null)
        {
            return -1;
        }
        else
        {
            return SledUtil.strToInt2(getDeviceName());
        }
    }

}
