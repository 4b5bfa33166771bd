/*
 * Decodes one response frame from the sled for whichever request is pending and turns it into a
 * string outcome stored through setDeviceName. The pending value comes from getLastError and picks
 * a branch. Each branch checks the frame length and the byte at index 6, then extracts a result,
 * region, version, preset, charge or clock payload, or a plain "0" acknowledgement. "-1" is stored
 * first as the default, and "-5" is stored when isConnected rejects the frame. Only a branch that
 * finishes without an early return goes on to record the pending value in register slot 0.
 */
package co.kr.veldazo.sled;

/**
 * Protocol variant that adds frame decoding on top of BaseProtocol, whose getters and setters hold
 * the pending request, the stored outcome, the register and the sled type.
 */
class SerProtocol extends BaseProtocol {

    /**
     * Tag passed to every Logger.log call in this class, so log lines carry the simple class name.
     */
    private static final String TAG = SerProtocol.class.getSimpleName();

    /**
     * Handler created once per instance, during field initialisation, and bound to this protocol
     * object through the constructor argument.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);

    int errorCode;

    /**
     * Starts at 0 through an explicit initialiser.
     */
    int lastStatus = 0;

    int address;

    // Parses a response packet according to the pending command state and publishes the result string.
    protected int parseResponse4(byte[] data) {
        // Nothing below ever assigns this, so every path returns 0. Callers must read the outcome
        // from the stored device name, not from the return value.
        int result = 0;
        // Read once, and every branch compares against this snapshot. The final setRegister call
        // reads getLastError again instead of reusing this local, so the register gets whatever
        // that getter returns after the branch has run.
        int lastError = this.getLastError();
        // Default outcome for every early return. A frame that is too short or fails
        // isValidCommand leaves "-1", which callers can tell apart from "-5" (not connected), "0"
        // (acknowledged) and a real payload.
        this.setDeviceName("-1");
        // Logs the pending value before any branch runs, so rejected frames still leave a trace of
        // which request they were matched against.
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + lastError);

        // The three branches 0x10240, 0x10250 and 0x10260 pass the frame to getResult without
        // calling isConnected. A valid frame is never turned into "-5" here.
        if (lastError == 0x10240) {
            // The guard is needed because index 6 is read next. For example, a 6-byte frame
            // returns 0 at once with "-1" stored, and setRegister is not called.
            if (data.length < 7) {
                return result;
            }

            // isValidCommand pairs the pending value with byte 6 of the frame. A false result
            // drops the frame with the "-1" default still in place.
            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The outcome string is whatever getResult derives from the whole frame.
            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10250) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10260) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10450) {
            // The follow-up sendCommand(4, 90, 0, null) is issued before the length and command
            // checks. It therefore goes out even when this frame is too short or is rejected.
            this.sendCommand(4, 90, 0, (Object) null);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10740) {
            // skipBytes runs over the full length before the length guard, so it is called even
            // for frames shorter than 7 bytes.
            SledUtil.skipBytes(data, data.length);
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This branch reads the region-specific payload through getRegionInfoPayload instead
            // of getResult.
            this.setDeviceName(this.getRegionInfoPayload(data));
        } else if (lastError == 0x10730) {
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This response only confirms the request. Its payload is never read, and the fixed
            // "0" marks success.
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            this.setDeviceName("0");
        } else if (lastError == 0x10760) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            // As in the other region branches, skipBytes is applied to the whole frame before
            // validation.
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // getRegionInfoPayload may return null. In that case the outcome stays "-1", but the
            // method still reaches setRegister, unlike the early returns above.
            String tmp = getRegionInfoPayload(data);
            if (tmp != null) {
                // tmp is passed to SledUtil.strToIntRadix with radix 16, and Integer.toString
                // renders the returned int in base 10. If that call reads tmp as hexadecimal, a
                // payload of 1A becomes 26 and the stored outcome is "26".
                String val = Integer.toString(SledUtil.strToIntRadix(tmp, 16), 10);
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + tmp + " ,val = " + val);
                this.setDeviceName(val);
            }
        } else if (lastError == 0x10750) {
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The payload is fetched only for the log line. The stored outcome is "0" whatever it
            // contains.
            String tmp = getRegionInfoPayload(data);
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + tmp);
            this.setDeviceName("0");
        } else if (lastError == 0x10010) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // detectSledType is called only when the frame has more than 7 bytes. A frame of
            // exactly 7 bytes passes both guards, skips detection and still reports "0".
            if (data != null && data.length > 7) {
                this.detectSledType(data[6]);
            }

            this.setDeviceName("0");
        } else if (lastError == 0x10020) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This acknowledgement branch stores "0" without reading the payload or checking
            // isConnected.
            this.setDeviceName("0");
        } else if (lastError == 0x10030) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The raw payload is taken from getPayload, with no isConnected check in this branch.
            this.setDeviceName(this.getPayload(data));
        } else if (lastError == 0x10390) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // Same shape as the first getResult branches: no connection check, and the outcome
            // comes straight from getResult.
            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10210) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The choice depends on getSledType, not on this frame. When it returns 1, the outcome
            // comes from getSledChargeInfo and the frame is used only for validation.
            if (this.getSledType() == 1) {
                this.setDeviceName(this.getSledChargeInfo());
            } else {
                // For any other sled type value, the charge outcome is the frame payload from
                // getPayload.
                this.setDeviceName(this.getPayload(data));
            }
        } else if (lastError == 0x10580) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // No isConnected check here either, so a valid frame always yields the getPayload
            // string.
            this.setDeviceName(this.getPayload(data));
        } else if (lastError == 0x10220) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // From this branch on, most branches gate extraction on isConnected(data). A false
            // result replaces the payload with "-5", even though the frame already passed
            // isValidCommand.
            if (this.isConnected(data)) {
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                // Integer.toString(-5) yields "-5", the outcome that marks a frame isConnected
                // rejected.
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10050) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // Version-type requests (0x10220, 0x10050, 0x10360, 0x10400, 0x10700) are decoded
                // by getVersionPayload rather than getPayload.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10510) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The odd-numbered preset requests 0x10510, 0x10530, 0x10550 and 0x10570 are
                // decoded by getPresetPayload. The even-numbered neighbours further down use
                // getPayload.
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10530) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10550) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10570) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10360) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // Same version decoding as above, for 0x10360.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10400) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10490) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10490 and 0x10470 use the generic getPayload after the connection check.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10470) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10610) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The consecutive requests 0x10610 through 0x10690 share one pattern: validate,
                // check isConnected, then store getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10620) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10630) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10640) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10650) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10660) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10670) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10680) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10690) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10700) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10700 breaks the run of getPayload branches and uses getVersionPayload.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10060) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10060 through 0x10090 follow the generic getPayload pattern.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10070) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10080) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10090) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10350) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10200) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10200 is decoded with the generic payload extractor.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10100) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // For 0x10100 the reply carries no data the caller needs. A connected frame is
                // reported only as "0".
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10110) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10110 is likewise acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10480) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10460) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10460 pairs with 0x10480 above. Both return the generic payload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10120) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10120, 0x10160 and 0x10410 are acknowledgement-only requests: "0" when
                // connected, "-5" otherwise.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10160) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10410) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10420) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10420 returns data, so getPayload is used instead of the fixed "0".
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10710) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10710 is acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10720) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10720 is decoded with getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10730) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10500) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The even-numbered requests 0x10500, 0x10520, 0x10540 and 0x10560 use getPayload,
                // unlike their odd-numbered neighbours that go through getPresetPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10520) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10540) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10560) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10320) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10320 is acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10170) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10170, 0x10180, 0x10340 and 0x10190 return their data through getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10180) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10340) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10190) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10150) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10150, 0x10330 and 0x10130 are acknowledgement-only requests.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10330) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10130) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10140) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10140 is the only request decoded with getRtcPayload. A disconnected frame
                // still yields "-5".
                this.setDeviceName(this.getRtcPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10270) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10270 through 0x10310 use getResult like the first branches, but unlike those
                // they go through the isConnected check first.
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10280) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10290) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10300) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10310) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }
            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        }

        // Reached only when no early return fired, including the null-payload region-version case.
        // It records the value getLastError returns now into register slot 0.
        this.setRegister(0, this.getLastError());

        // Always 0. Success or failure is visible only through the stored outcome string and
        // whether the register was updated.
        return result;
    }

}
