package co.kr.veldazo.sled;

/**
 * Protocol on top of ProtocolBase that turns device replies into a device-name string and a value
 * in register 0. Both reply handlers first set the name to "-1", report through setDeviceName and
 * setRegister, and always return 0.
 */
class BTProtocol extends ProtocolBase {

    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler btHandler = new BTHandler(this);

    int counter = 0;
    int mode = 1;

    int stage = 2;

    /**
     * Feeds one reply into FrameReader and sets the device name from the decoded frame. Unless it
     * returns early, it then stores getLastError in register 0.
     */
    protected int processReply(byte[] data) {
        int result = 0;
        // "-1" is the default name; every early return below leaves it in place.
        setDeviceName("-1");
        FrameReader.feed(data);

        int p2 = FrameReader.getStatus();

        // A nonzero status stores the last error in register 0 and stops before the frame type is
        // read.
        if (p2 != 0) {
            int error = getLastError();
            setRegister(0, error);
            return result;
        }

        // With flag bit 0 set, the reply ends here: the name stays "-1" and register 0 keeps its
        // old value.
        if ((FrameReader.getFlags() & 1) == 1) {
            return result;
        }

        int infoCount = FrameReader.getType();

        // Type 5 forwards the payload through sendCommand and returns, so neither the name nor
        // register 0 is touched.
        if (infoCount == 5) {
            sendCommand(4, 88, 0, (Object) FrameReader.getPayload());
            return result;
        }

        // At this point p2 is always 0, because any nonzero status has already returned above.
        // Every Integer.toString(p2) in these cases therefore sets the name to "0".
        switch (infoCount) {
            // Types 7, 11 and 6 end here with the name still "-1" and register 0 unchanged.
            case 7:
                return result;
            case 11:
                return result;
            case 6:
                return result;
            case 3:
                setDeviceName(Integer.toString(p2));
                break;
            case 4:
                // The reader is reset before the name is set. The flags tested after the switch
                // are read after this reset.
                FrameReader.reset();
                setDeviceName(Integer.toString(p2));
                break;
            case 12:
                // Type 12 sends a command with -32 and no payload before recording the status as
                // the name.
                sendCommand(4, 88, -32, (Object) null);
                setDeviceName(Integer.toString(p2));
                break;
            case 9:
                setDeviceName(FrameReader.getText());
                break;
            case 2:
                setDeviceName(Integer.toString(p2));
                // Type 2 records status 0 as the name, then calls the four read steps in this
                // fixed sequence.
                FrameReader.readHeader();
                FrameReader.readBody();
                FrameReader.readTrailer();
                FrameReader.readChecksum();
                break;
            case 8: {
                // memValues is cleared only when the count index is 0. The name comes from
                // getCountValue, not from the index.
                int index = FrameReader.getCount();
                if (index == 0) {
                    memValues.reset();
                }
                int value = FrameReader.getCountValue();
                setDeviceName(Integer.toString(value));
                break;
            }
            case 10: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            case 0: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            case 1: {
                setDeviceName(Integer.toString(p2));
                break;
            }
            default:
                setDeviceName(Integer.toString(p2));
                break;
        }
        // Bit 0 is known to be clear here, so this test only checks bit 1. Flags 0 gives 0 != 2
        // and writes register 0; flags 2 gives 2 == 2 and skips the write.
        boolean cmd = (FrameReader.getFlags() & 3) != 2;

        if (cmd) {
            int error = getLastError();
            setRegister(0, error);
        }

        return result;
    }

    /**
     * Decodes a reply to the command identified by getLastError into the device name, then stores
     * getLastError in register 0. The early returns for short or rejected replies skip that
     * register write.
     */
    protected int parseCommandReply(byte[] replyData) {
        int result = 0;
        String versionPart;
        String p1;
        int error = getLastError();
        // Default name, kept when the reply is too short or byte 5 is rejected.
        setDeviceName("-1");

        // The value from getLastError selects the branch. Every branch reads replyData[5], so a
        // reply shorter than 6 bytes returns early with the name still "-1" and register 0 not
        // written. The same happens when isValidCommand rejects byte 5.
        if (error == 66112) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // Serial replies for 66112, 66128, 66144, 66640 and 66448 are parsed without the
            // isConnected check that most other codes use.
            p1 = parseSerial(replyData);
            setDeviceName(p1);
        } else if (error == 66128) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = parseSerial(replyData);
            setDeviceName(p1);
        } else if (error == 66144) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = parseSerial(replyData);
            setDeviceName(p1);
        } else if (error == 65552) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // 65552 and 65568 only need a valid byte 5; the name is then the fixed "0" with no
            // further parsing.
            setDeviceName("0");
        } else if (error == 66640) {
            // This command is sent before the length and validity checks, so it goes out even when
            // the reply is shorter than 6 bytes or byte 5 is rejected.
            sendCommand(4, 90, 0, (Object) null);

            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = parseSerial(replyData);
            setDeviceName(p1);
        } else if (error == 65568) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            setDeviceName("0");
        } else if (error == 65584) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // 65584, 66064 and 66944 are likewise parsed with parseVersion without an isConnected
            // check.
            versionPart = parseVersion(replyData);
            setDeviceName(versionPart);
        } else if (error == 66448) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            p1 = parseSerial(replyData);
            setDeviceName(p1);
        } else if (error == 66064) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            versionPart = parseVersion(replyData);
            setDeviceName(versionPart);
        } else if (error == 66944) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            versionPart = parseVersion(replyData);
            setDeviceName(versionPart);
        } else if (error == 66080) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            // From here on, each code first calls isConnected. False sets the name to "-5" instead
            // of parsing the reply.
            boolean challenge = isConnected(replyData);
            if (challenge) {
                String modelPart = parseModel(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65616) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = parseModel(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66416) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = parseModel(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66832) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                // 66832, 66864, 66896 and 66928 use parseRevision. The other connected branches
                // use parseModel, parseVersion, parseSerial or parseExtra.
                String revision = parseRevision(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66864) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = parseRevision(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66896) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = parseRevision(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66928) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String revision = parseRevision(replyData);
                setDeviceName(revision);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66400) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String modelPart = parseModel(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66560) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String modelPart = parseModel(replyData);
                setDeviceName(modelPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66704) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66672) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65632) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65648) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65664) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65680) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66384) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66048) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65792) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                // For this code, and the others whose connected branch sets "0", a connected reply
                // gives the fixed name "0" rather than parsed text.
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65808) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66688) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66656) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65824) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65888) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66576) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66592) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 67344) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 67360) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66432) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66816) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66848) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66880) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66912) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66336) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65904) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65920) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66368) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65936) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseVersion(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65872) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66352) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65840) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean challenge = isConnected(replyData);
            if (challenge) {
                setDeviceName("0");
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 65856) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                // 65856 is the only code parsed with parseExtra.
                String versionPart2 = parseExtra(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66160) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseSerial(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66176) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseSerial(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66192) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseSerial(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66304) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseSerial(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else if (error == 66320) {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                String versionPart2 = parseSerial(replyData);
                setDeviceName(versionPart2);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        } else {
            if (replyData.length < 6)
                return result;
            if (!isValidCommand(error, replyData[5])) return result;

            boolean extra = isConnected(replyData);
            if (extra) {
                versionPart = parseVersion(replyData);
                setDeviceName(versionPart);
            } else {
                setDeviceName(Integer.toString(-5));
            }
        }
        // Reached only when the reply passed both the length check and isValidCommand.
        // getLastError is called again here rather than reusing error.
        setRegister(0, getLastError());
        return result;
    }
}
