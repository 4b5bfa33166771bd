package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

/**
 * Sled command API. Almost every command first checks its argument, then runs the readiness
 * guards, then dispatches on protocol.getProtocolType(). Negative returns are error codes. -3
 * means a bad argument, -7 not ready, -4 blocked or busy, -5 sled not connected, -1 unknown
 * protocol type, -36 not supported and -14 battery or charge too low for an update.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static final String TAG = Reader.class.getSimpleName();

    private static Reader instance = null;

    private Context context;

    private Connection connection;
    private ReaderHelper helper;
    private SerProtocol protocol;
    private Handler handler;

    private boolean initialized = false;

    private static final String[] TRIGGER_MODE_NAMES = { "Level", "Pulse", "Edge", "Autostand" };
    private int mode;


    /**
     * SD 트리거 모드 설정
     * @param SDTriggerMode = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTriggerMode(int SDTriggerMode) {
        Logger.log(3, true, TAG, "SD_SetTriggerMode");

        // The range check runs before the readiness guards. An out-of-range value returns -3 even
        // when the sled is not ready or disconnected. Only 0 and 1 pass.
        if ((SDTriggerMode < 0) || (SDTriggerMode > 1)){
            Logger.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }
        // The guard order fixes which code wins. A sled that is busy and also disconnected reports
        // -4, not -5, and one that is not ready reports -7 before anything else.
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // modify state
        if (SDTriggerMode == 0) protocol.setTriggerModeFlag(true);

        switch(protocol.getProtocolType()){
            case 1:
                // Setters send data through processSBCmdWithData for type 1 and
                // processSDCmdWithData for type 2. Getters use processSDCmd for type 1 and
                // processSDCmdE710 for type 2, so keep that pairing when adding commands. (byte)
                // -112 is 0x90 written as a signed Java byte.
                return processSBCmdWithData((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
            case 2:
                return processSDCmdWithData((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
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
        Logger.log(3, true, TAG, "SD_SetBuzzerLevel int");

        // Levels 0 to 2 are accepted, so 3 or -1 return -3 before any guard.
        if ((SDBuzzerLevel > 2) || (SDBuzzerLevel < 0)) {
            Logger.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                return processSBCmdWithData((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
            case 2:
                return processSDCmdWithData((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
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
        Logger.log(3, true, TAG, "SD_GetBuzzerLevel");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // Getters return the sled's value for the setting, or a negative code. A caller tells them
        // apart by sign alone.
        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_SetAutoSleepTimeout int");

        // Values 0 to 6 are accepted. The value is converted with SledUtil.intToHexByte before
        // sending, as in the other data setters.
        if ((SDSleepTimeout > 6) || (SDSleepTimeout < 0)){
            Logger.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                return processSBCmdWithData((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
            case 2:
                return processSDCmdWithData((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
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

        switch(protocol.getProtocolType()){
            case 1:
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

        // Unlike the other commands there is no isSDConnected guard and no protocol dispatch.
        // processSDCmd is used for every protocol type.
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
        Logger.log(3, true, TAG, "SD_SetTagBuzzerSound");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // processSDCmd is used for every protocol type, and there is no E710 variant for this
        // command.
        return processSDCmd((byte) 29);
    }


    /**
     * SD 태그 버저 설정
     * @param SDTagBuzzerState = SDConsts.SDTagBuzzerState.DISABLE 또는 SDConsts.SDTagBuzzerState.ENABLE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState){
        Logger.log(3, true, TAG, "SD_SetTagBuzzerEnable");

        if ((SDTagBuzzerState < 0) || (SDTagBuzzerState > 1)){
            Logger.log(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        // Tag buzzer enable has no protocol dispatch, so processSDCmdWithParam serves every type.
        // The byte cast loses nothing because the range check limits the value to 0 or 1.
        return processSDCmdWithParam((byte) -106, (byte)SDTagBuzzerState);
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

        return processSDCmd((byte) 28);
    }


    /**
     * SD 버저 설정
     * @param SDBuzzerMute = SDConsts.SDBuzzerState.NOISY 또는 SDConsts.SDBuzzerState.MUTE
     * @return 결과 또는 에러 코드 리턴
     */
    @Override
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        Logger.log(3, true, TAG, "SD_SetBuzzerEnable");

        if ((SDBuzzerMute < 0) || (SDBuzzerMute > 1)){
            Logger.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                // Buzzer enable and LED enable use the WithParam senders, not the SB/SD data
                // senders that the trigger, mode key and trigger key setters use.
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
        Logger.log(3, true, TAG, "SD_GetBuzzerState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_SetLEDEnable");

        if ((SDLEDState < 0) || (SDLEDState > 1)){
            Logger.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetLEDEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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

        // For model type 1 the answer comes from protocol.getSledChargeInfo(), ahead of every
        // guard. So it returns 0 or 1 even when the sled is not ready or not connected. Only the
        // exact string "0" maps to 0, and any other text maps to 1.
        if (protocol.getModelType() == 1) {
            return protocol.getSledChargeInfo().equals("0") ? 0 : 1;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSerialNumber");
        if (!isReady()) return Integer.toString(-7);
        if (isBlocked()) return Integer.toString(-4);
        if (isBusy()) return Integer.toString(-4);
        // A disconnected sled yields the literal "Error", while not-ready and blocked or busy
        // yield codes as decimal strings such as "-7" or "-4". Callers must handle both forms as
        // well as a real serial.
        if (!isSDConnected()) return "Error";

        switch(protocol.getProtocolType()){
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
        // No readiness or connection guards apply, because both branches read the host device, not
        // the sled. This works with no sled attached.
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

        // Only null is rejected here, and any other path is handed to protocol.updateFirmware.
        if (filepath == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // The OR short-circuits, so the charge state is queried only when the battery reading is
        // below 30. A reading of 25 while charging proceeds, and 25 while not charging returns
        // -14. Any negative value from SD_GetBatteryStatus also counts as below 30 and falls
        // through to the charge check.
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        return protocol.updateFirmware(filepath, false, false);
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

        // The null test must come first, because uri.toString() on a null uri would throw.
        if (uri == null || uri.toString() == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        return protocol.updateFirmwareFromUri(uri, false, false);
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
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        switch(protocol.getProtocolType()){
            case 1:
                return protocol.updateFirmwareAndDyn(filepath, false, false);
            case 2:
                // Type 2 gets -36 only after the battery and charge check. A type 2 sled with 20
                // percent battery that is not charging reports -14, not -36.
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

        // Same checks as the path-based overload, in the same order. A null uri gives -3 before
        // the sled is consulted.
        if (uri == null || uri.toString() == null) return -3;
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        if (!(SD_GetBatteryStatus() >= 30 || SD_GetChargeState() == 1)) return -14;

        switch(protocol.getProtocolType()){
            case 1:
                return protocol.updateFirmwareAndDynFromUri(uri, false, false);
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
        // The file model check runs before the readiness guards. A file that fails it returns -3
        // without the sled being queried.
        if (!isRfrFileModel(filepath)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        // Unlike SD_UpdateSLEDFirmware there is no battery threshold here. The charge state must
        // read exactly 1, so any error code from SD_GetChargeState also gives -14.
        if (SD_GetChargeState() != 1) return -14;

        switch(protocol.getProtocolType()){
            case 1:
                // Type 1 needs isVersionAtLeast(20160523), and older type 1 sleds get -36. This
                // call differs from SD_UpdateSLEDFirmware only in passing true as the second
                // argument.
                if (isVersionAtLeast(20160523)) return protocol.updateFirmware(filepath, true, false);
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
        if (!isRfrUriModel(uri)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;
        if (SD_GetChargeState() != 1) return -14;

        switch(protocol.getProtocolType()){
            case 1:
                // Same version gate and flag as the path-based SD_SmartUpdateSLEDFirmware. Type 2
                // sleds always get -36.
                if (isVersionAtLeast(20160523)) return protocol.updateFirmwareFromUri(uri, true, false);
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
        Logger.log(3, true, TAG, "SD_SetModeKeyEnable");

        if ((SDModeKeyState > 1) || (SDModeKeyState < 0)){
            Logger.log(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                return processSBCmdWithData((byte) -109, SledUtil.intToHexByte(SDModeKeyState));
            case 2:
                return processSDCmdWithData((byte) -109, SledUtil.intToHexByte(SDModeKeyState));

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
        Logger.log(3, true, TAG, "SD_GetModeKeyEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_SetTriggerKeyEnable");

        if ((SDTriggerKeyState > 1) || (SDTriggerKeyState < 0)){
            Logger.log(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }
        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                return processSBCmdWithData((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));
            case 2:
                return processSDCmdWithData((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));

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
        Logger.log(3, true, TAG, "SD_GetTriggerKeyEnableState");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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

        // Returns -36 without any guard. The result is the same whether or not a sled is
        // connected, and the name argument is ignored. SD_GetBTName and SD_GetBTVersion likewise
        // return fixed text with no guard.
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
        Logger.log(3, true, TAG, "SD_ResetConfiguration");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                // Type 1 resets only when isVersionAtLeast(20160608), and older type 1 sleds get
                // -36 without any command sent. Type 2 has no version gate.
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
        Logger.log(3, true, TAG, "SD_GetSmartBatterySerial");

        if (!isReady()) return Integer.toString(-7);
        if (isBlocked()) return Integer.toString(-4);
        if (isBusy()) return Integer.toString(-4);
        // Here a disconnected sled yields "-5" as a string, unlike SD_GetSerialNumber. Type 1
        // sleds get the text "Not Supported API" rather than "-36".
        if (!isSDConnected()) return Integer.toString(-5);

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryStatus");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                // Type 1 returns -36 without sending anything, but only after the guards pass. A
                // disconnected type 1 sled therefore reports -5, not -36. The same holds for every
                // smart battery getter below.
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryVoltage");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryPresentStatus");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLevel");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLifeTime");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryHealth");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryTemperature");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCycleCnt");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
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
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCapacity");

        if (!isReady()) return -7;
        if (isBlocked()) return -4;
        if (isBusy()) return -4;
        if (!isSDConnected()) return -5;

        switch(protocol.getProtocolType()){
            case 1:
                return -36;
            case 2:
                // Every smart battery getter sends a single E710 query with its own command byte.
                // The returned int is passed through unchanged, so a negative result is an error
                // code, not a reading.
                return processSDCmdE710((byte) 72);

            default:
                return -1;
        }
    }
}
