/*
 * Turns an encoded EPC string into an EPCData by first asking Decoder which scheme the string uses
 * and then calling that scheme's decode method. One shared instance, holding its Decoder and
 * Parser, is built on the first getInstance call and reused by every later one.
 */
package co.kr.veldazo.sled.epc_convert;

public class EPCConvert {
    private static final String TAG = EPCConvert.class.getSimpleName();
    private static EPCConvert instance = null;

    private Decoder decoder = null;
    private Parser parser = null;

    public static EPCConvert getInstance() {
        if (instance == null) {
            instance = new EPCConvert();
        }
        return instance;
    }

    private EPCConvert() {
        decoder = new Decoder();
        parser = new Parser();
    }

    public EPCData decode(String encodeData) {
        int schemeNum = decoder.detectScheme(encodeData);

        return decodeByScheme(schemeNum, encodeData);
    }

    /**
     * Scheme numbers 0 through 8 each select one Decoder method; for example, 3 selects
     * decodeSchemeB170. Any other number returns null, so decode can return null.
     */
    private EPCData decodeByScheme(int schemeNum, String encodeStr) {
        switch (schemeNum) {
            case 0: {
                return decoder.decodeSchemeA96(encodeStr);
            }
            case 1: {
                return decoder.decodeSchemeA202(encodeStr);
            }
            case 2: {
                return decoder.decodeSchemeB96(encodeStr);
            }
            case 3: {
                return decoder.decodeSchemeB170(encodeStr);
            }
            case 4: {
                return decoder.decodeSchemeC96(encodeStr);
            }
            case 5: {
                return decoder.decodeSchemeD96(encodeStr);
            }
            case 6: {
                return decoder.decodeSchemeE96(encodeStr);
            }
            case 7: {
                return decoder.decodeSchemeE195(encodeStr);
            }
            case 8: {
                return decoder.decodeSchemeF(encodeStr);
            }
            default:
                return null;
        }
    }
}
