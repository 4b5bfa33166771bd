package co.kr.veldazo.sled;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Protocol layer on top of BaseProtocol. It maps region codes to channel settings, builds shuffled
 * channel lists, runs firmware upgrades on background threads and reads per-channel register
 * values.
 */
class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);

    int counter = 0;
    int resultCode;
    int resultType;
    int resultValue;
    String resultText;
    private ArrayList<String> channelList;

    int mode2 = 2;

    protected static final Object lock = new Object();
    protected int bcState = 0;

    /**
     * Writes the channel count, start channel, step and divisor for a region code into BTSettings.
     * Returns 0 for a listed code. Any other code returns -1 and writes none of the four values.
     * Several codes share one entry: 1, 11, 15 and 31; 2, 33 and 35; 8, 19, 22 and 25; 24 and 27;
     * 29 and 36.
     */
    private int applyRegionConfig(int paramInt) {
        // -1 means: use the region currently configured
        if (paramInt == -1) {
            BTSettings.loadRegion(1);
            paramInt = BTSettings.getRegion();
        }

        switch (paramInt) {
            default:
                return -1;
            case 0:
                BTSettings.setChannelCount(6);
                BTSettings.setStartChannel(9173);
                BTSettings.setChannelStep(6);
                BTSettings.setDivisor(60);
                return 0;
            case 5:
                BTSettings.setChannelCount(35);
                BTSettings.setStartChannel(3611);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 10:
                BTSettings.setChannelCount(6);
                BTSettings.setStartChannel(3681);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 9:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(8651);
                BTSettings.setChannelStep(6);
                BTSettings.setDivisor(60);
                return 0;
            case 4:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(3701);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 37:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(8663);
                BTSettings.setChannelStep(6);
                BTSettings.setDivisor(60);
                return 0;
            case 3:
                BTSettings.setChannelCount(12);
                BTSettings.setStartChannel(3681);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 38:
                BTSettings.setChannelCount(3);
                BTSettings.setStartChannel(9163);
                BTSettings.setChannelStep(12);
                BTSettings.setDivisor(60);
                return 0;
            case 6:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(3693);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 17:
                BTSettings.setChannelCount(2);
                BTSettings.setStartChannel(8677);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(60);
                return 0;
            case 21:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(3673);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 39:
                BTSettings.setChannelCount(18);
                BTSettings.setStartChannel(3675);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 1:
            case 11:
            case 15:
            case 31:
                BTSettings.setChannelCount(4);
                BTSettings.setStartChannel(8657);
                BTSettings.setChannelStep(6);
                BTSettings.setDivisor(60);
                return 0;
            case 16:
                BTSettings.setChannelCount(8);
                BTSettings.setStartChannel(3677);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 30:
                BTSettings.setChannelCount(12);
                BTSettings.setStartChannel(3661);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 23:
                BTSettings.setChannelCount(17);
                BTSettings.setStartChannel(9156);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(60);
                return 0;
            case 26:
                BTSettings.setChannelCount(22);
                BTSettings.setStartChannel(3665);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 24:
            case 27:
                BTSettings.setChannelCount(12);
                BTSettings.setStartChannel(3689);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            // Code 18 matches 24 and 27 except that it has one channel fewer.
            case 18:
                BTSettings.setChannelCount(11);
                BTSettings.setStartChannel(3689);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 34:
                BTSettings.setChannelCount(10);
                BTSettings.setStartChannel(3681);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 28:
                BTSettings.setChannelCount(10);
                BTSettings.setStartChannel(3675);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 29:
            case 36:
                BTSettings.setChannelCount(3);
                BTSettings.setStartChannel(8663);
                BTSettings.setChannelStep(6);
                BTSettings.setDivisor(60);
                return 0;
            case 32:
                BTSettings.setChannelCount(17);
                BTSettings.setStartChannel(3653);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 12:
                BTSettings.setChannelCount(1);
                BTSettings.setStartChannel(3665);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 14:
                BTSettings.setChannelCount(19);
                BTSettings.setStartChannel(9168);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(60);
                return 0;
            case 2:
            case 33:
            case 35:
                // The last channel is start + step * (count - 1); here 3611 + 2 * 49 = 3709.
                BTSettings.setChannelCount(50);
                BTSettings.setStartChannel(3611);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 13:
                BTSettings.setChannelCount(6);
                BTSettings.setStartChannel(9168);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(60);
                return 0;
            case 8:
            case 19:
            case 22:
            case 25:
                BTSettings.setChannelCount(10);
                BTSettings.setStartChannel(3681);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 20:
                BTSettings.setChannelCount(25);
                BTSettings.setStartChannel(3661);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(24);
                return 0;
            case 7:
                BTSettings.setChannelCount(16);
                BTSettings.setStartChannel(7365);
                BTSettings.setChannelStep(2);
                BTSettings.setDivisor(48);
                return 0;
        }
    }

    /**
     * Starts a firmware upgrade from a file path on a background thread and returns at once.
     * Returns -1 when isAvailable() is false, -13 when the file does not exist, and 0 once the
     * thread has started. A return of 0 does not mean the upgrade succeeded; the outcome is
     * reported through the commands sent from the thread.
     */
    protected int sledUpdateFirmwareWithDynFile(final String path, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            String version = null;
            // The version is read on the calling thread before the worker starts. For a protocol
            // type other than 1 or 2 it stays null, and FwUpgrader receives null.
            switch (this.getProtocolType()) {
                case 1:
                    version = this.readVersionType1((byte) 0);
                    break;
                case 2:
                    version = this.readVersionType2((byte) 0);
                    break;
                default:
                    break;
            }
            final String fwCmd = version;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    // In both DynFile and DynUri, the initialized flag is set and prepareUpdate
                    // runs before the upgrade begins. The sledUpdateFirmware variants instead
                    // sleep 900 ms and set the flag only after begin returns.
                    BTProtocol.this.setInitialized(true);
                    BTProtocol.this.prepareUpdate();
                    boolean begun = upgrader.beginUpgradeFile(path);
                    if (begun) {
                        // newFormat picks the command pair, 66 and 68 instead of 48 and 50. The
                        // first command of the pair reports the begin result as 0 or -1.
                        if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                        }

                        sent = upgrader.sendFirmwareFile(path);
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                    }
                    // endUpgrade runs on every path, including after a failed begin, and its
                    // result counts toward the final status. The initialized flag is cleared only
                    // after it returns.
                    boolean ended = upgrader.endUpgrade();
                    BTProtocol.this.setInitialized(false);
                    // The final command carries 0 only when begin, send and end all succeeded.
                    // Success is posted after 2000 ms; failure is posted immediately.
                    if (begun && sent && ended) {
                        if (newFormat) {
                            BTProtocol.this.sendCommandDelayed(1, 68, 0, (Object)null, 2000L);
                        } else {
                            BTProtocol.this.sendCommandDelayed(1, 50, 0, (Object)null, 2000L);
                        }
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                    }
                }
            };
            thread.setName("sledUpdateFWWithDYN 1");
            thread.start();
            return 0;
        }
    }

    /**
     * Same flow as sledUpdateFirmwareWithDynFile, but the firmware comes from a content URI. The
     * stream opened here only checks that the URI resolves; a FileNotFoundException and a null
     * stream both return -13.
     */
    protected int sledUpdateFirmwareWithDynUri(final Uri uri, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                String version = null;
                switch (this.getProtocolType()) {
                    case 1:
                        version = this.readVersionType1((byte) 0);
                        break;
                    case 2:
                        version = this.readVersionType2((byte) 0);
                        break;
                    default:
                        break;
                }
                final String fwCmd = version;

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        BTProtocol.this.setInitialized(true);
                        BTProtocol.this.prepareUpdate();
                        boolean begun = upgrader.beginUpgradeUri(BTProtocol.this.context, uri);
                        if (begun) {
                            if (newFormat) {
                                BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                            } else {
                                BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                            }

                            sent = upgrader.sendFirmwareUri(BTProtocol.this.context, uri);
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                        }
                        boolean ended = upgrader.endUpgrade();
                        BTProtocol.this.setInitialized(false);
                        if (begun && sent && ended) {
                            if (newFormat) {
                                BTProtocol.this.sendCommandDelayed(1, 68, 0, (Object)null, 2000L);
                            } else {
                                BTProtocol.this.sendCommandDelayed(1, 50, 0, (Object)null, 2000L);
                            }
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                        }
                    }
                };

                thread.setName("sledUpdateFWWithDYN 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Same result codes and commands as sledUpdateFirmwareWithDynFile, but without prepareUpdate.
     * The thread sleeps 900 ms and calls beginUpgradeFile before setInitialized(true).
     */
    protected int sledUpdateFirmwareFile(final String path, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFW 1");

        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Object result = null;
            String version = null;
            switch (this.getProtocolType()) {
                case 1:
                    version = this.readVersionType1((byte) 0);
                    break;
                case 2:
                    version = this.readVersionType2((byte) 0);
                    break;
                default:
                    break;
            }
            final String fwCmd = version;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.beginUpgradeFile(path);
                    BTProtocol.this.setInitialized(true);
                    if (begun) {
                        if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                        }

                        sent = upgrader.sendFirmwareFile(path);
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                    }

                    boolean ended = upgrader.endUpgrade();
                    BTProtocol.this.setInitialized(false);
                    if (begun && sent && ended) {
                        if (newFormat) {
                            BTProtocol.this.sendCommandDelayed(1, 68, 0, (Object)null, 2000L);
                        } else {
                            BTProtocol.this.sendCommandDelayed(1, 50, 0, (Object)null, 2000L);
                        }
                    } else if (newFormat) {
                        BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                    } else {
                        BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                    }
                }
            };
            thread.setName("sledUpdateFW 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of sledUpdateFirmwareFile. An unresolvable URI returns -13 before any thread
     * starts.
     */
    protected int sledUpdateFirmwareUri(final Uri uri, final boolean secure, final boolean newFormat) {
        Logger.log(3, false, TAG, "sledUpdateFW 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                String version = null;
                switch (this.getProtocolType()) {
                    case 1:
                        version = this.readVersionType1((byte) 0);
                        break;
                    case 2:
                        version = this.readVersionType2((byte) 0);
                        break;
                    default:
                        break;
                }
                final String fwCmd = version;

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FwUpgrader upgrader = new FwUpgrader(BTProtocol.this, fwCmd, secure, newFormat);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.beginUpgradeUri(BTProtocol.this.context, uri);
                        BTProtocol.this.setInitialized(true);
                        if (begun) {
                            if (newFormat) {
                                BTProtocol.this.sendCommand(1, 66, 0, (Object)null);
                            } else {
                                BTProtocol.this.sendCommand(1, 48, 0, (Object)null);
                            }
                            sent = upgrader.sendFirmwareUri(BTProtocol.this.context, uri);
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 66, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 48, -1, (Object)null);
                        }

                        boolean ended = upgrader.endUpgrade();
                        BTProtocol.this.setInitialized(false);
                        if (begun && sent && ended) {
                            if (newFormat) {
                                BTProtocol.this.sendCommandDelayed(1, 68, 0, (Object)null, 2000L);
                            } else {
                                BTProtocol.this.sendCommandDelayed(1, 50, 0, (Object)null, 2000L);
                            }
                        } else if (newFormat) {
                            BTProtocol.this.sendCommand(1, 68, -1, (Object)null);
                        } else {
                            BTProtocol.this.sendCommand(1, 50, -1, (Object)null);
                        }

                    }
                };
                thread.setName("sledUpdateFW 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Upgrade through FirmwareUpgrader under command group 0. Command 23 carries the begin result,
     * and command 25 carries the overall result, posted after 4000 ms whether it succeeded or
     * failed. upgradeFWBegin takes no path; the file is read only by upgradeFWFromPath.
     */
    protected int indyUpgradeFirmwareFile(final String path) {
        Logger.log(3, false, TAG, "indyUpgradeFW 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.upgradeFWBegin();
                    BTProtocol.this.setInitialized(true);
                    if (begun) {
                        BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                        sent = upgrader.upgradeFWFromPath(path);
                    } else {
                        BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                    }

                    boolean ended = upgrader.upgradeFWEnd();
                    // Register setting 36 is read after the upgrade ends, while the initialized
                    // flag is still set.
                    BTProtocol.this.getRegSetting(36);
                    BTProtocol.this.setInitialized(false);
                    if (begun && sent && ended) {
                        BTProtocol.this.sendCommandDelayed(0, 25, 0, (Object)null, 4000L);
                    } else {
                        BTProtocol.this.sendCommandDelayed(0, 25, -1, (Object)null, 4000L);
                    }

                }
            };
            thread.setName("indyUpdateFW 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of indyUpgradeFirmwareFile, with the same existence check and result codes
     * as the other URI variants.
     */
    protected int indyUpgradeFirmwareUri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpgradeFW 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.upgradeFWBegin();
                        BTProtocol.this.setInitialized(true);
                        if (begun) {
                            BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                            sent = upgrader.upgradeFWFromUri(BTProtocol.this.context, uri);
                        } else {
                            BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                        }

                        boolean ended = upgrader.upgradeFWEnd();
                        BTProtocol.this.getRegSetting(36);
                        BTProtocol.this.setInitialized(false);
                        if (begun && sent && ended) {
                            BTProtocol.this.sendCommandDelayed(0, 25, 0, (Object)null, 4000L);
                        } else {
                            BTProtocol.this.sendCommandDelayed(0, 25, -1, (Object)null, 4000L);
                        }

                    }
                };
                thread.setName("indyUpdateFW 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * E710 variant: here the begin step already reads the path, and the closing read uses
     * indyGetRegSetting(36) instead of getRegSetting(36). Commands 23 and 25 and the 4000 ms delay
     * are the same as in indyUpgradeFirmwareFile.
     */
    protected int indyUpdateFirmwareE710File(final String path) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 1");
        if (!this.isAvailable()) {
            return -1;
        } else if (!(new File(path)).exists()) {
            return -13;
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SledUtil.sleep(900L);
                    FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                    int i = 0;
                    int j = 0;
                    boolean sent = false;
                    boolean begun = upgrader.upgradeFWBeginE710FromPath(path);
                    BTProtocol.this.setInitialized(true);
                    if (begun) {
                        BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                        sent = upgrader.upgradeFWE710FromPath(path);
                    } else {
                        BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                    }

                    boolean ended = upgrader.upgradeFWEndE710();
                    BTProtocol.this.indyGetRegSetting(36);
                    BTProtocol.this.setInitialized(false);
                    if (begun && sent && ended) {
                        BTProtocol.this.sendCommandDelayed(0, 25, 0, (Object)null, 4000L);
                    } else {
                        BTProtocol.this.sendCommandDelayed(0, 25, -1, (Object)null, 4000L);
                    }

                }
            };
            thread.setName("indyUpdateFWE710 1");
            thread.start();
            return 0;
        }
    }

    /**
     * URI counterpart of indyUpdateFirmwareE710File.
     */
    protected int indyUpdateFirmwareE710Uri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            InputStream is = null;

            try {
                is = this.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is == null) {
                return -13;
            } else {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        SledUtil.sleep(900L);
                        FirmwareUpgrader upgrader = new FirmwareUpgrader(BTProtocol.this);
                        int i = 0;
                        int j = 0;
                        boolean sent = false;
                        boolean begun = upgrader.upgradeFWBeginE710FromUri(BTProtocol.this.context, uri);
                        BTProtocol.this.setInitialized(true);
                        if (begun) {
                            BTProtocol.this.sendCommand(0, 23, 0, (Object)null);
                            sent = upgrader.upgradeFWE710FromUri(BTProtocol.this.context, uri);
                        } else {
                            BTProtocol.this.sendCommand(0, 23, -1, (Object)null);
                        }

                        boolean ended = upgrader.upgradeFWEndE710();
                        BTProtocol.this.indyGetRegSetting(36);
                        BTProtocol.this.setInitialized(false);
                        if (begun && sent && ended) {
                            BTProtocol.this.sendCommandDelayed(0, 25, 0, (Object)null, 4000L);
                        } else {
                            BTProtocol.this.sendCommandDelayed(0, 25, -1, (Object)null, 4000L);
                        }

                    }
                };
                thread.setName("indyUpdateFWE710 2");
                thread.start();
                return 0;
            }
        }
    }

    /**
     * Sends the two-byte request {0, 54} and starts the settings response thread with 400L.
     * Returns -1, with the last error stored in register 0, when writePacket reports nothing
     * written; otherwise returns 0. channelList is cleared first, so callers that copy it
     * afterwards see only entries from this request.
     */
    protected int internalGetRegEnableChannelE710() {
        int ret = -1;
        setRegister(0, getLastError());
        this.memValues.setDefaults();
        this.memValues.setRfCommand(0);
        this.setRegister(512, 0);
        this.channelList.clear();
        byte[] data = new byte[]{0, 54};

        int written = this.writePacket(data);
        if (written <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        this.startIndySettingResponseThread(400L);
        Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");
        // written is positive at this point, so this always returns 0.
        return written > 0 ? 0 : -1;
    }

    /**
     * Same as internalGetRegEnableChannelE710 but with request byte 53.
     */
    protected int internalGetRegDefaultChannelsE710() {
        int ret = -1;
        setRegister(0, getLastError());
        this.memValues.setDefaults();
        this.memValues.setRfCommand(0);
        this.setRegister(512, 0);
        this.channelList.clear();
        byte[] data = new byte[]{0, 53};

        int written = this.writePacket(data);
        if (written <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        this.startIndySettingResponseThread(400L);
        Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
        return written > 0 ? 0 : -1;
    }

    /**
     * Returns null when the request could not be written. Otherwise returns a copy of channelList,
     * which may be empty.
     */
    protected String[] indyGetRegDefaultChannelsE710() {
        Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        String[] channels = null;
        if (this.internalGetRegDefaultChannelsE710() == 0) {
            channels = new String[this.channelList.size()];

            for(int i = 0; i < this.channelList.size(); ++i) {
                channels[i] = (String)this.channelList.get(i);
            }
        }

        return channels;
    }

    protected String[] indyGetRegEnableChannelE710(){
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
        String[] channels = null;
        if(this.internalGetRegEnableChannelE710() == 0) {
            channels = new String[this.channelList.size()];

            for(int i = 0; i < this.channelList.size(); ++i) {
                channels[i] = (String)this.channelList.get(i);
            }
        }

        return channels;
    }

    /**
     * Builds one string per channel for a region, placed in a random hop order. paramInt is a
     * region code accepted by applyRegionConfig, or -1 for the stored region. Count, start, step
     * and divisor are read back from BTSettings after applyRegionConfig has written them.
     */
    protected String[] generateRegionChannels(int paramInt) {
        Logger.log(0, true, TAG, "region Idx = " +paramInt);
        int channel = 0;
        int i = 0;
        this.applyRegionConfig(paramInt);
        BTSettings.resetHopTable();
        int value;
        String[] stringValues;
        // build a random hop order without duplicates
        for(int j = 0; j < BTSettings.getChannelCount(); ++j) {
            int candidate = (int)this.random((double)BTSettings.getChannelCount());
            boolean duplicate = false;

            for(value = 0; value < j; ++value) {
                int value1 = BTSettings.getHopSlot(value);
                if(value1 == candidate) {
                    duplicate = true;
                    break;
                }
            }

            if(duplicate) {
                // Decrementing j cancels the loop's ++j, so the same slot is retried.
                --j;
            } else {
                BTSettings.setHopSlot(j, candidate);
            }
        }

        stringValues = new String[BTSettings.getChannelCount()];
        for(i = 0; i < BTSettings.getChannelCount(); ++i ) {
            // Regions 5, 32, 13 and 14 have a gap in their channel range, so their lists are built
            // from two runs. These checks test the argument itself, so with -1 the stored region
            // always takes the linear formula, even if it is one of these four.
            if(paramInt != 5) {
                if(paramInt != 32) {
                    if(paramInt != 13 && paramInt != 14) {
                        // Linear case: channel i is start + step * i, with the divisor packed
                        // above it. Region 0, i = 1: 9173 + 6 = 9179, then 60 << 16 | 9179 =
                        // 3932160 + 9179 = 3941339. Every channel number in these tables is below
                        // 65536, so it fits in the low 16 bits and never spills into the divisor.
                        channel = BTSettings.getStartChannel() + BTSettings.getChannelStep() * i;
                        channel = BTSettings.getDivisor() << 16 | channel;
                    } else if(i < 3) {
                        if(i == 0) {
                            channel = BTSettings.getStartChannel();
                        } else if(i == 1) {
                            channel = 9180;
                        } else if(i == 2) {
                            channel = 9192;
                        }
                        channel = BTSettings.getDivisor() << 16 | channel;
                    } else {
                        channel = 9204 + BTSettings.getChannelStep() * (i - 3);
                        channel = BTSettings.getDivisor() << 16 | channel;
                    }
                } else if(i < 12) {
                    channel = BTSettings.getStartChannel() + BTSettings.getChannelStep() * i;
                    channel = BTSettings.getDivisor() << 16 | channel;
                } else {
                    channel = 3701 + BTSettings.getChannelStep() * (i - 12);
                    channel = BTSettings.getDivisor() << 16 | channel;
                }
            } else if(i < 10) {
                channel = BTSettings.getStartChannel() + BTSettings.getChannelStep() * i;
                channel = BTSettings.getDivisor() << 16 | channel;
            } else {
                channel = 3661 + BTSettings.getChannelStep() * (i - 10);
                channel = BTSettings.getDivisor() << 16 | channel;
            }

            // low 16 bits: channel number, high bits: divisor
            double frequency = 6.0D * (double)(channel & '\uffff') / (double)(channel >> 16);
            // Worked values: 6 * 9179 / 60 = 917.9 gives "9179"; 6 * 3613 / 24 = 903.25 gives
            // "90325"; 6 * 7365 / 48 = 920.625 gives "920625". Once the dot is removed the strings
            // have different lengths, so they cannot be compared as fixed-width numbers. Each
            // entry is stored at the position named by its hop slot, so the array comes back in
            // shuffled order, not ascending order.
            stringValues[BTSettings.getHopSlot(i)] = Double.toString(frequency).replaceAll("\\.", "");
        }

        return stringValues;
    }

    /**
     * Lists the names of channels whose on-flag is 1, in channel order. The region comes from
     * register 11, and an unknown region returns null. Names (setting 66) and flags (setting 67)
     * are read one index at a time over the region's channel count, so both arrays have that
     * length.
     */
    protected String[] indyGetRegOnChannels() {
        ArrayList onChannels = new ArrayList();
        // This must run first because it sets the channel count that both reads below loop over.
        if(this.applyRegionConfig(this.readRegValue(11)) == -1) return null;
        String[] channelNames = indyGetRegChannelSetting(66);
        int[] onFlags = indyGetRegIsOnChannel(67);
        int count = 0;

        for (int idx = 0; idx < BTSettings.getChannelCount(); ++idx) {
            if(onFlags[idx] == 1) {
                onChannels.add(channelNames[idx]);
            }
        }

        return (String[]) onChannels.toArray(new String[onChannels.size()]);
    }

    /**
     * Sets the RF command on memValues, then reads one name per channel of the region currently
     * held in BTSettings. Returns null when isAvailable() is false.
     */
    protected String[] indyGetRegChannelSetting(int rfCommand) {
        Logger.log(3, false, TAG, "indyGetRegChannelSetting");
        if (!this.isAvailable()) {
            return null;
        } else {
            setRegister(0, getLastError());
            this.memValues.setDefaults();
            this.memValues.setRfCommand(rfCommand);
            int result = 0;
            String[] channels = this.readChannelSettingNames();
            Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
            return channels;
        }
    }

    protected int[] indyGetRegIsOnChannel(int rfCommand) {
        Logger.log(3, false, TAG, "indyGetRegIsONChannel");
        if(!this.isAvailable()) {
            return null;
        } else {
            setRegister(0, getLastError());
            this.memValues.setDefaults();
            this.memValues.setRfCommand(rfCommand);
            int result = 0;
            int[] flags = this.readChannelOnFlags();
            Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
            return flags;
        }
    }

    private String[] readChannelSettingNames() {
        ArrayList list = new ArrayList();
        Object first = null;
        Object second = null;

        for(int idx = 0; idx < BTSettings.getChannelCount(); ++idx) {
            list.add(this.indyGetRegSettingChannel(66, idx));
        }

        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * One flag per channel of the region currently held in BTSettings.
     */
    private int[] readChannelOnFlags() {
        Object first = null;
        int[] iArr = new int[BTSettings.getChannelCount()];
        for(int j = 0; j < BTSettings.getChannelCount(); ++j){
            // Each reply must be a decimal integer string. Integer.parseInt throws
            // NumberFormatException on a null or non-numeric reply, which aborts the whole read.
            iArr[j] = Integer.parseInt(indyGetRegSettingOnChannel(67, j));
        }
        return iArr;
    }

    /**
     * Requests one channel's entry: the index is written to register 3073, then register 3075 is
     * read. Only setting 66 is handled; any other leaves loopIdx at 0 and returns null. A
     * non-positive read stores the last error in register 0 and returns null. Otherwise the reply
     * text is taken from getDeviceName() after the response thread is started with 0L.
     */
    protected String indyGetRegSettingChannel(int setting, int channelIdx) {
        Logger.log(3, false, TAG, "indyGetRegSettingChannel");
        if (!isAvailable()) {
            return null;
        }
        else {
            this.setRegister(512, 0);
            int loopIdx = 0;
            switch(setting) {
                case 66:
                    this.writeRegister(3073, channelIdx);
                    loopIdx = this.readRegister(3075);
                    break;
                default:
                    break;
            }

            if(loopIdx <= 0) {
                setRegister(0, this.getLastError());
                return null;
            } else {
                startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSettingChannel");
                return this.getDeviceName() == null ? null : this.getDeviceName();
            }
        }
    }

    /**
     * Counterpart of indyGetRegSettingChannel for setting 67, reading register 3074 after the
     * index is written to 3073. Any other setting returns null.
     */
    protected String indyGetRegSettingOnChannel(int setting, int channelIdx) {
        Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
        if(!this.isAvailable()) {
            return null;
        } else {
            this.setRegister(512, 0);
            int loopIdx = 0;
            switch(setting) {
                case 67:
                    this.writeRegister(3073, channelIdx);
                    loopIdx = this.readRegister(3074);
                    break;
                default:
                    break;
            }

            if(loopIdx <= 0) {
                this.setRegister(0, this.getLastError());
                return null;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");
                return this.getDeviceName() == null ? null : this.getDeviceName();
            }
        }
    }

}
