/*
 * Declares the sled's barcode engine controls: reset, sound, trigger mode, scanner, aim,
 * illumination, scan start, numeric parameters and preset strings. Results are ints, except the
 * revision and preset values, which are Strings.
 */
package co.kr.veldazo.sled;

public interface ISledBarcodeController {

    public int SB_ResetBarcodeConfiguration();

    public int SB_EnableBarcodeSound(boolean enable);

    public int SB_GetBarcodeSoundState();

    public int SB_SetBarcodeTriggerMode(int mode);

    public int SB_GetBarcodeTriggerMode();

    public int SB_EnableBarcodeScanner(boolean enable);

    public int SB_EnableAim(boolean enable);

    public int SB_EnableIllumination(boolean enable);

    public int SB_EnableIllumination(boolean enable, byte[] brightness);

    public String SB_GetRevision();

    public int SB_StartScan(boolean start);

    public int SB_GetParamValue(int type);

    public int SB_SetParamValue(int param, int value);

    public int SB_SetBarcodePresetValue(int prefixValueType, String prefixValue);

    public String SB_GetBarcodePresetValue(int valueType);

}
