/*
 * Serial-port protocol layer that forwards commands to mHandler as Android messages, runs
 * short-lived watchdog threads for pending access commands and barcode status, and creates and
 * drives a BarcodeScanner on demand. Each watchdog has a start and stop pair: the access-command
 * starts run only while getLastError() is nonzero and a command is pending, and the barcode start
 * runs only while the reader state is 3. Every stop cancels its thread and nulls the field, so the
 * next start begins fresh. The barcode helpers create the scanner on first use before forwarding
 * to it. isValidCommand checks a response byte against the one byte expected for a command state.
 */
package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol{

	
    private static final String TAG = SerProtocol.class.getSimpleName();
	protected final SerialHandler handler3 = new SerialHandler(this);
	int protocolVersion 	= 2;

	/**
	 * Its thread name, not its declared type, decides which clear method clearThreadCollection
	 * calls.
	 */
	private Thread readThread;
	
	/*For Access Thread*/
	private AccessCmdResponseThread accessCmdResponseThread;

	int errorCode;

	int address;
	int flags;  
	String commandData;
	int lastStatus = 0;

	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;

	/**
	 * Watchdog for access-command timeouts; each startAccessCmdTimeoutResponseThread call replaces
	 * it, and a stop call nulls it.
	 */
	private AccessCmdTimeoutResponseThread accessCmdState;
	
	/** stop Access CMD E710 Response Thread*/
	private synchronized void stopAccessCmdResponseThreadE710() {
		// Selection is turned off before the thread is cancelled, undoing the true set in
		// startAccessCmdResponseThread.
		setSelectionEnabled(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		if(accessCmdResponseThreadE710 != null) {
			accessCmdResponseThreadE710.cancel();
			if(accessCmdResponseThreadE710.isAlive()) {
				try {
					// The wait is capped at the thread's own timeout plus 100 ms, so a thread that
					// ignores cancel cannot hold this synchronized method forever; after an
					// interruption the field is still cleared.
					accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThreadE710 = null;
		}
	}
	
	/** start Access CMD Response Thread*/
	private synchronized void startAccessCmdResponseThread(long timeout) {
		// Selection stays on while a response thread may run; only the stop methods turn it off
		// again.
		setSelectionEnabled(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		// An earlier thread is cancelled and joined first, so at most one AccessCmdResponseThread
		// is referenced at a time.
		if(accessCmdResponseThread != null) {
			accessCmdResponseThread.cancel();
			if(accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The field is cleared even if the join timed out, so the old thread is dropped and a
			// new one can be created below.
			accessCmdResponseThread = null;
		}
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState="+getLastError() + " ,getAccessCmdRunningState="+hasPendingCommand());
		// A new thread starts only when getLastError() is nonzero and a command is pending;
		// otherwise the field stays null while selection remains enabled until a stop call.
		if(getLastError() != 0 && hasPendingCommand()) {
			accessCmdResponseThread = new AccessCmdResponseThread(this, timeout);
			accessCmdResponseThread.setName("AccessCmdResponseThread");
			accessCmdResponseThread.start();
		}
	}
	
	/** stop Access CMD Response Thread*/
	private synchronized void stopAccessCmdResponseThread() {
		setSelectionEnabled(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		if(accessCmdResponseThread != null) {
			accessCmdResponseThread.cancel();
			if(accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;
		}
	}
	
	/** start Access CMD timeout Response Thread*/
	private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		// The previous watchdog is stopped first, so repeated calls never leave two running; if
		// the guard below fails, nothing replaces it.
		stopAccessCmdTimeoutResponseThread();
		if(getLastError() != 0 && hasPendingCommand()) {
			accessCmdState = new AccessCmdTimeoutResponseThread(this, timeout);
			accessCmdState.setName("AccessCmdTimeoutResponseThread");
			accessCmdState.start();
		}
	}
	
	/** stop Access CMD timeout Response Thread*/
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
		if(accessCmdState != null) {
			accessCmdState.cancel();
			if(accessCmdState.isAlive()) {
				try {
					// Same bounded join as the other stops: at most the thread's timeout plus 100
					// ms.
					accessCmdState.join(accessCmdState.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdState = null;
		}
	}

    protected void clearThreadCollection(){
    	if(readThread != null) {
			// SerialReadThread clears its buffers; a thread named SerialReadThreadE710 is cast to
			// SerialReadThread2 and clears its collections; a null thread or any other name does
			// nothing.
			if (readThread.getName().equals("SerialReadThread")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThread");
				((SerialReadThread) readThread).clearBuffers();
			}
			else if(readThread.getName().equals("SerialReadThreadE710")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThreadE710");
				((SerialReadThread2) readThread).clearCollections();
			}
		}
    }
		
	@Override
	protected void sendCommand(final int message, final int arg1, final int arg2, Object obj) {
		try {
			// An obj that is the same reference as the "" literal is sent as null; any other value
			// is passed on as is.
			if (obj != null && (String)obj == "") obj = null;
			if (mHandler != null) {
				// Queues the message on mHandler's looper and returns at once; with no handler the
				// command is dropped without a log entry.
				mHandler.obtainMessage(message, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			// A NullPointerException raised while building or sending the message is logged here,
			// not rethrown.
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	
	@Override
	protected void sendCommandAsync(final int message, final int arg1, final int arg2, Object obj) {
		try {
			// Unlike sendCommand, obj is forwarded untouched, so a "" reference reaches the
			// handler.
			if (mHandler != null) {
				mHandler.obtainMessage(message, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	
	protected void sendMessageDelayed(final int message, final int arg1, final int arg2, Object obj, long delay) {
		Logger.log(3, false, TAG, "sendMessage");
		try {
			if (obj != null && (String)obj == "") obj = null;
			if (mHandler != null) {
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");
				// The message runs after delay milliseconds; unlike sendCommand, a missing handler
				// is logged in the else branch.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(message,arg1,arg2,obj), delay);
			}
			else {
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	
	/*Barcode status lock*/
	private final Object barcodeLock = new Object();

	/*Barcode Response Thread*/	
	private BarcodeResponseThread barcodeResponseThread;
	
	/**
	 * Replaces any running barcode watchdog; checkBCBarcodeStatus sets reader state 3 just before
	 * calling this, which satisfies the guard below.
	 */
	private synchronized void startBarcodeResponseThread(long timeout) {
		Logger.log(3, true, TAG, "startBCResponseThread");
		stopBarcodeResponseThread();
		if(getReaderState() == 3) {
			barcodeResponseThread = new BarcodeResponseThread(this, timeout);
			barcodeResponseThread.setName("BarcodeResponseThread");
			barcodeResponseThread.start();
		}
	}
	
	private synchronized void stopBarcodeResponseThread() {
		Logger.log(3, true, TAG, "stopBCResponseThread");
		if(barcodeResponseThread != null) {
			// Unlike the access-command stops, the thread is only cancelled, not joined, so it may
			// still be finishing when this returns.
			barcodeResponseThread.cancel();
		}
		barcodeResponseThread = null;
	}

	/**
	 * Returns true when this call had to create and initialize the scanner, and then sends no
	 * status request. Otherwise it sets reader state 3, asks the scanner for its status, starts a
	 * 200 ms watchdog and returns false.
	 */
	protected boolean checkBCBarcodeStatus(){
		
		if(barcodeScanner == null){
			Logger.log(3, true, TAG, "checkBCBarcodeStatus");
            barcodeScanner = new BarcodeScanner(mContext, this);
            barcodeScanner.initialize();
            barcodeScanner.setResumeListener((BCResumeListener) null);
            // A newly created scanner always starts unpaused.
            isBarcodeScannerPaused = false;
            return true;
        }
        else{
        	Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 = " + getReaderState());
        	// State 3 is set before startBarcodeResponseThread runs, so its getReaderState() == 3
        	// check passes and the watchdog starts. The lock groups the state set, the request and
        	// the start against other code holding barcodeLock.
        	synchronized(barcodeLock){
        		setReaderState(3);
        		barcodeScanner.requestStatus();
        		startBarcodeResponseThread(200);
        	}
            return false;
        }
	}

	/**
	 * Same on-demand creation as checkBCBarcodeStatus, but with no status request or watchdog;
	 * returns true only when the scanner was created here.
	 */
	protected boolean checkBCBarcodeAlive(){
		
		if(barcodeScanner == null){
			Logger.log(3, true, TAG, "checkBCBarcodeAlive");
            barcodeScanner = new BarcodeScanner(mContext, this);
            barcodeScanner.initialize();
            barcodeScanner.setResumeListener((BCResumeListener) null);
            isBarcodeScannerPaused = false;
            return true;
        }
        else{
            return false;
        }
	}
	
	protected boolean barcodePressed() {
		Logger.log(3, false, TAG, "barcodePressed");
		
		// A press always goes through the status check, so an existing scanner also gets a status
		// request and a 200 ms watchdog before press().
		checkBCBarcodeStatus();
		if(barcodeScanner != null) {
			barcodeScanner.press();
			return true;
		}
		else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected boolean barcodeReleased(boolean bBeepandVibrator) {
		Logger.log(3, false, TAG, "barcodeReleased");
		
		// Release only makes sure a scanner exists; unlike barcodePressed, it sends no status
		// request.
		checkBCBarcodeAlive();

		if(barcodeScanner != null) {
			barcodeScanner.release(bBeepandVibrator);
			return true;
		}
		else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected int barcodeGetParamInt(int paramnum, String func){
        Logger.log(3, false, TAG, "barcodeGetParamInt"); 

		checkBCBarcodeAlive();
        if(barcodeScanner != null) {
        	// The parameter number and func go straight to the scanner, and its result is returned
        	// unchanged.
        	return barcodeScanner.getParamInt(paramnum, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		// -35 is the return code when no scanner is available; the other int helpers use the
    		// same value.
    		return -35;
        }
	}

    protected int barcodeSetParamStr(int paramnum, String paramvalue, String func){
        Logger.log(3, false, TAG, "barcodeSetParamStr");   
        
		checkBCBarcodeAlive();
        if(barcodeScanner != null) {
            return barcodeScanner.setParamStr(paramnum, paramvalue, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return -35;
        }
    }
    
    protected String barcodeGetParamStr(int paramnum, String func){
        Logger.log(3, false, TAG, "barcodeGetParamStr");   
        
		checkBCBarcodeAlive();
        if(barcodeScanner != null) {
            return barcodeScanner.getParamStr(paramnum, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		// The String helpers report the same -35 code as text, "-35".
    		return Integer.toString(-35);
        }
    }
    
    protected int barcodeSetParameter(int paramnum, String paramvalue){
        Logger.log(3, false, TAG, "barcodeSetParameter");   
        
		checkBCBarcodeAlive();
        if(barcodeScanner != null) {
            return barcodeScanner.setParameter(paramnum, paramvalue);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return -35;
        }
    }
    
    protected String barcodeGetParameter(int paramnum){
        Logger.log(3, false, TAG, "barcodeGetParameter");   
        
		checkBCBarcodeAlive();
        if(barcodeScanner != null) {
            return barcodeScanner.getParameter(paramnum);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return Integer.toString(-35);
        }
    }

    /* Checks that the response command byte matches the command expected for the given state */
    private boolean isValidCommand(int commandID, byte ccmd) {
    	// Each case pairs one command state with the single response byte it accepts; unknown
    	// states reach default and yield false.
    	boolean bValid = false;
		// Masking with 0xFF and casting back to byte leaves the value unchanged. Cases that
		// compare ccmd directly therefore behave the same, and negative literals such as -128
		// match response bytes from 0x80 upward.
		byte ccmdtemp = (byte)(ccmd & 0xFF);
    	switch(commandID) {
    		// Example: commandID 65552 with ccmd 112 returns true; the same state with ccmd 113
    		// returns false and is logged below.
    		case 65552:
    			if(ccmdtemp == 112)
    				bValid = true;
    			break;
    		case 65568:
    			if(ccmdtemp == 113)
    				bValid = true;
    			break;
    		case 65584:
    			if(ccmdtemp == 8)
    				bValid = true;
    			break;
    		case 65616:
    			if(ccmdtemp == 0)
    				bValid = true;
    			break;
    		case 65632:
    			if(ccmdtemp == 1)
    				bValid = true;
    			break;
    		case 65648:
    			if(ccmdtemp == 2)
    				bValid = true;
    			break;
    		case 65664:
    			if(ccmdtemp == 3)
    				bValid = true;
    			break;
    		case 65680:
    			if(ccmdtemp == 7)
    				bValid = true;
    			break;
    		case 65792:
    			if(ccmdtemp == -128)
    				bValid = true;
    			break;
    		case 65808:
    			if(ccmdtemp == -124)
    				bValid = true;
    			break;
    		case 65824:
    			if(ccmdtemp == -123)
    				bValid = true;
    			break;
    		case 65840:
    			if(ccmdtemp == -122)
    				bValid = true;
    			break;
    		case 65856:
    			if(ccmdtemp == 16)
    				bValid = true;
    			break;
    		case 65872:
    			if(ccmdtemp == -112)
    				bValid = true;
    			break;
    		case 65888:
    			if(ccmdtemp == -119)
    				bValid = true;
    			break;
    		case 65904:
    			if(ccmdtemp == 19)
    				bValid = true;
    			break;
    		case 65920:
    			if(ccmdtemp == 17)
    				bValid = true;
    			break;
    		case 65936:
    			if(ccmdtemp == 18)
    				bValid = true;
    			break;
    		case 66048:
    			if(ccmdtemp == -111)
    				bValid = true;
    			break;
    		case 66064:
    			if(ccmdtemp == 20)
    				bValid = true;
    			break;
    		case 66080:
    			if(ccmdtemp == 9)
    				bValid = true;
    			break;
    		case 66112:
    			if(ccmdtemp == -15)
    				bValid = true;
    			break;
    		case 66128:
    			if(ccmdtemp == -14)
    				bValid = true;
    			break;
    		case 66144:
    			if(ccmdtemp == -13)
    				bValid = true;
    			break;
    		case 66160:
    			if(ccmdtemp == -31)
    				bValid = true;
    			break;
    		case 66176:
    			if(ccmdtemp == -30)
    				bValid = true;
    			break;
    		case 66192:
    			if(ccmdtemp == -29)
    				bValid = true;
    			break;
    		case 66304:
    			if(ccmdtemp == -28)
    				bValid = true;
    			break;
    		case 66320:
    			if(ccmdtemp == -27)
    				bValid = true;
    			break;
    		case 66336:
    			if(ccmdtemp == -109)
    				bValid = true;
    			break;
    		case 66352:
    			if(ccmdtemp == -108)
    				bValid = true;
    			break;
    		case 66368:
    			if(ccmdtemp == 21)
    				bValid = true;
    			break;
    		case 66384:
    			if(ccmdtemp == 22)
    				bValid = true;
    			break;
    		case 66400:
    			if(ccmdtemp == 23)
    				bValid = true;
    			break;
    		case 66416:
    			if(ccmdtemp == 6)
    				bValid = true;
    			break;
    		case 66432:
    			if(ccmdtemp == -125)
    				bValid = true;
    			break;
    		case 66448:
    			if(ccmdtemp == -96)
    				bValid = true;
    			break;
    		case 66560:
    			if(ccmdtemp == 24)
    				bValid = true;
    			break;
    		case 66576:
    			if(ccmd == -106)
    				bValid = true;
    			break;
    		case 66592:
    			if(ccmd == 28)
    				bValid = true;
    			break;
    		case 66608:
    			// States 66608 and 66624 accept any response byte.
    			bValid = true;
    			break;
    		case 66624:
    			bValid = true;
    			break;
    		case 66640:
    			if(ccmdtemp == -77)
    				bValid = true;
    			break;
    		case 66656:
    			if(ccmdtemp == -76)
    				bValid = true;
    			break;
    		case 66672:
    			if(ccmdtemp == -75)
    				bValid = true;
    			break;
    		case 66688:
    			if(ccmdtemp == -74)
    				bValid = true;
    			break;
    		case 66704:
    			if(ccmdtemp == -73)
    				bValid = true;
    			break;
    		case 66816:
    			if(ccmdtemp == -72)
    				bValid = true;
    			break;
    		case 66832:
    			if(ccmdtemp == -71)
    				bValid = true;
    			break;
    		case 66848:
    			if(ccmdtemp == -70)
    				bValid = true;
    			break;
    		case 66864:
    			if(ccmdtemp == -69)
    				bValid = true;
    			break;
    		case 66880:
    			if(ccmdtemp == -68)
    				bValid = true;
    			break;
    		case 66896:
    			if(ccmdtemp == -67)
    				bValid = true;
    			break;
    		case 66912:
    			if(ccmdtemp == -66)
    				bValid = true;
    			break;
    		case 66928:
    			if(ccmdtemp == -65)
    				bValid = true;
    			break;
    		case 66944:
    			if(ccmdtemp == 25)
    				bValid = true;
    			break;
    		case 67088:
    			if(ccmdtemp == 64)
    				bValid = true;
    			break;
    		case 67104:
    			if(ccmdtemp == 65)
    				bValid = true;
    			break;
    		case 67120:
    			if(ccmdtemp == 66)
    				bValid = true;
    			break;
    		case 67136:
    			if(ccmdtemp == 67)
    				bValid = true;
    			break;
    		case 67152:
    			if(ccmdtemp == 68)
    				bValid = true;
    			break;
    		case 67168:
    			if(ccmdtemp == 69)
    				bValid = true;
    			break;
    		case 67184:
    			if(ccmdtemp == 70)
    				bValid = true;
    			break;
    		case 67200:
    			if(ccmdtemp == 71)
    				bValid = true;
    			break;
    		case 67216:
    			if(ccmdtemp == 72)
    				bValid = true;
    			break;
    		case 67328:
    			if(ccmdtemp == 75)
    				bValid = true;
    			break;
    		case 67344:
    			if(ccmd == -117)
    				bValid = true;
    			break;
    		case 67360:
    			if(ccmd == 31)
    				bValid = true;
    			break;
    		case 67376:
    			if(ccmdtemp == -46)
    				bValid = true;
    			break;
    		case 67392:
    			if(ccmdtemp == -47)
    				bValid = true;
    			break;
    		case 67408:
    			if(ccmdtemp == -45)
    				bValid = true;
    			break;
    		case 67424:
    			if(ccmdtemp == -44)
    				bValid = true;
    			break;
    		// State 2097152 likewise accepts every byte.
    		case 2097152:
    			bValid = true;
    			break;
    		default: 
                break;

    	}

    	// Only mismatches are logged, with the state's name from getRsName and the raw byte value.
    	if(bValid == false) {
    		Logger.log(3, false, TAG, "invalidCommnad result = " + bValid + " state = " + getRsName(commandID) + " ccmd = " + ccmd);
    	}

    	return bValid;
    }
}
