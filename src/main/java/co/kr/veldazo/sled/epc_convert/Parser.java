package co.kr.veldazo.sled.epc_convert;

/**
 * Counterpart of Decoder for the other direction. EPCConvert only constructs it; no call uses it.
 */
class Parser {
}
