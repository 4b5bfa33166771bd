/*
 * Declares the barcode controls a reader offers: trigger, pause and resume, key format, trigger
 * mode, multi-scan settings and string parameters keyed by prefix. Results come back as ints, and
 * BC_ResumeBarcode also has a form that reports through a BCResumeListener.
 */
package co.kr.veldazo.sled;

public interface IBarcodeController {

    public int BC_SetTriggerState(boolean enable);

    public int BC_PauseBarcode();

    public int BC_ResumeBarcode();

    public void BC_ResumeBarcode(BCResumeListener listener);

    public int BC_GetBarcodeState();

    public int BC_SetBarcodeKeyFormat(int format);

    public int BC_GetBarcodeKeyFormat();

    public int BC_SetBarcodeTriggerMode(int mode);

    public int BC_GetBarcodeTriggerMode();

    public int BC_SetBarcodeMultiScan(int enable);

    public int BC_GetBarcodeMultiScanState();

    public int BC_SetBarcodeMultiScanNumber(int number);

    public int BC_GetBarcodeMultiScanNumber();

    public int BC_SetBarcodeMultiScanType(int type);

    public int BC_GetBarcodeMultiScanType();

    public int BC_SetBarcodeParam(int prefix, String data);

    public String BC_GetBarcodeParam(int prefix);

}
