package co.kr.veldazo.sled;

/**
 * Told when BC_ResumeBarcode(BCResumeListener) has finished resuming the barcode scanner.
 */
public interface BCResumeListener {

    public void onCompleted(int result);
}
