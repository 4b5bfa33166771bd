package co.kr.veldazo.sled;

/**
 * Common base of Reader (serial sled service) and BTReader (Bluetooth).
 */
public abstract class AbstractReader implements IRfidConfig, IRfidInventory, IRfidAccess, ISledConfig,
        ISledBarcodeController, IBarcodeController, ISledCommunicationManager {
}
