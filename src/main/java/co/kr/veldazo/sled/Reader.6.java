package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.mypidion.custommanager.ICustomService;

/**
 * Every SB_ call checks in the same order: ready (-7), then blocked or busy (-4), then sled
 * connected (-5). It then dispatches on protocol type. Type 1 needs firmware 20161104 or later,
 * otherwise -36. Type 2 has no version gate. Any other type gives -1, or null from the String
 * methods.
 */
public class Reader extends AbstractReader implements ISerialManager
{
	// +++++ Logs
	private static final String TAG = Reader.class.getSimpleName();
	// ----- Logs

	private static final String[] TRIGGER_MODE_NAMES = { "Level", "Pulse", "Edge", "Autostand" };

	private SerProtocol protocol;

	private Context context;
	private Handler handler;

	private boolean initialized = false;

	private static Reader instance = null;

	private int mode;

	private SbParameters helper;
	private Connection connection;

	@Override
	public int SB_ResetBarcodeConfiguration()
	{
		Logger.log( 3, true, TAG, "SB_ResetBarcodeConfiguration" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		// A 0xFF reply from the sled is reported as -36
		switch ( protocol.getProtocolType() )
		{
			case 1:

				// Protocol 1 also reports -36 when getBarcodeModuleType() is 0, and sends nothing
				// in that case.
				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( getBarcodeModuleType() == 0 )
						return -36;

					int ret = processSDCmd( (byte)-77 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-77 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	@Override
	public int SB_EnableBarcodeSound( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableBarcodeSound" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		byte data = (byte)( enable ? 1 : 0 );

		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmdWithParam( (byte)-76, data );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;


			case 2:

				int val = processSDCmdE710WithParam( (byte)-76, data );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	@Override
	public int SB_GetBarcodeSoundState()
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodeSoundState" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmd( (byte)-75 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-75 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}


	/**
	 * The range 0..3 is checked before readiness, so an out-of-range mode gives -3 even when the
	 * reader is not ready. The byte cast is lossless inside that range.
	 */
	@Override
	public int SB_SetBarcodeTriggerMode( int SBBarcodeTriggerMode )
	{
		Logger.log( 3, true, TAG, "SB_SetBarcodeTriggerMode" );

		if ( 0 > SBBarcodeTriggerMode
				|| 3 < SBBarcodeTriggerMode )
		{
			Logger.log( 0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND" );
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		byte data = (byte)SBBarcodeTriggerMode;

		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmdWithParam( (byte)-74, data );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710WithParam( (byte)-74, data );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	@Override
	public int SB_GetBarcodeTriggerMode()
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodeTriggerMode" );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					int ret = processSDCmd( (byte)-73 );
					if ( ret == 0xFF )
						ret = -36;

					return ret;
				}

				return -36;

			case 2:

				int val = processSDCmdE710( (byte)-73 );

				if ( val == 0xFF )
					val = -36;

				return val;

			default:
				break;
		}

		return -1;
	}

	/**
	 * enable selects between the two commands -23 and -22 on both protocols. The same 0xFF to -36
	 * mapping applies to the reply.
	 */
	@Override
	public int SB_EnableBarcodeScanner( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableBarcodeScanner " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmd( (byte)-23 );
					else
						val = processSBCmd( (byte)-22 );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710( (byte)-23 );
				else
					val = processSBCmdE710( (byte)-22 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_EnableAim( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableAim " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{

					if ( enable )
						val = processSBCmd( (byte)-59 );
					else
						val = processSBCmd( (byte)-60 );

					if ( val == 0xFF )
						val = -36;

				}
				else
					val = -36;

				break;

			case 2:

				if ( enable )
					val = processSBCmdE710( (byte)-59 );
				else
					val = processSBCmdE710( (byte)-60 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_EnableIllumination( boolean enable )
	{
		Logger.log( 3, true, TAG, "SB_EnableIllumination " + enable );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmdWithData( (byte)-63, null );
					else
						val = processSBCmdWithData( (byte)-64, null );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710WithData( (byte)-63, null );
				else
					val = processSBCmdE710WithData( (byte)-64, null );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * imageData may be null, which gives the same command as the one-argument overload. Otherwise
	 * it may hold at most 251 bytes.
	 */
	@Override
	public int SB_EnableIllumination( boolean enable, byte [] imageData )
	{
		Logger.log( 3, true, TAG, "SB_EnableIllumination " + enable );

		// This limit is checked before readiness, so oversized data gives -3 whatever the reader
		// state.
		if ( imageData != null && ( imageData.length < 0 || imageData.length > 251 ) )
		{
			Logger.log( 0, true, TAG, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE" );
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					if ( enable )
						val = processSBCmdWithData( (byte)-63, imageData );
					else
						val = processSBCmdWithData( (byte)-64, imageData );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				if ( enable )
					val = processSBCmdE710WithData( (byte)-63, imageData );
				else
					val = processSBCmdE710WithData( (byte)-64, imageData );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Error codes come back as their decimal strings, for example "-7". An unknown protocol type
	 * returns null.
	 */
	@Override
	public String SB_GetRevision()
	{
		Logger.log( 3, true, TAG, "SB_GetRevision" );

		if ( false == isReady() )
			return Integer.toString( -7 );

		if ( isBlocked() )
			return Integer.toString( -4 );

		if ( isBusy() )
			return Integer.toString( -4 );

		if ( false == isSDConnected() )
			return Integer.toString( -5 );

		String val = null;

		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSBCmdString( (byte)-93 );

					// The 0xFF reply arrives as the string "255" and is turned into "-36".
					if ( Integer.toString( 0xFF ).equals( val ) )
						val = Integer.toString( -36 );
				}
				else
					val = Integer.toString( -36 );

				break;


			case 2:

				val = processSBCmdStringE710( (byte)-93 );

				if ( Integer.toString( 0xFF ).equals( val ) )
					val = Integer.toString( -36 );

				break;

			default:
				break;
		}

		return val;
	}

	@Deprecated
	public int SD_StartScanSLEDBarcode( boolean isStart )
	{
		Logger.log( 1, true, TAG, "This api is deprecated, use SB_StartScan" );
		return SB_StartScan( isStart );
	}

	@Override
	public int SB_StartScan( boolean isStart )
	{
		Logger.log( 3, true, TAG, "SB_StartScan " + isStart );

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					// In any trigger mode other than 1, an enabled mode key blocks a scan with -6
					// before any command is sent.
					if ( SD_GetTriggerMode() != 1 )
					{
						if ( SD_GetModeKeyEnableState() == 1 )
							return -6;
					}

					if ( isStart )
						val = processSBCmd( (byte)-28 );
					else
						val = processSBCmd( (byte)-27 );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			// Protocol 2 applies the same mode key rule but has no firmware version gate.
			case 2:

				if ( SD_GetTriggerMode() != 1 )
				{
					if ( SD_GetModeKeyEnableState() == 1 )
						return -6;
				}

				if ( isStart )
					val = processSBCmdE710( (byte)-28 );
				else
					val = processSBCmdE710( (byte)-27 );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Parameter checks come before the readiness checks, so an unknown SBParam gives -3 even when
	 * the reader is not ready.
	 */
	@Override
	public int SB_GetParamValue( int SBParam )
	{
		Logger.log( 3, true, TAG, "SB_GetParamValue" );

		if ( !helper.isValidParam( SBParam ) )
		{
			Logger.log( 0, true, TAG, "Value of SBParam argument is not available" );
			return -3;
		}

		byte[] paramData = helper.toParamBytes( SBParam );
		if ( paramData == null )
		{
			return -3;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:
				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSBCmdWithData( (byte)-57, paramData );
					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSBCmdE710WithData( (byte)-57, paramData );
				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	@Override
	public int SB_SetParamValue( int SBParam, int paramData )
	{
		Logger.log( 3, true, TAG, "SB_SetParamValue" );

		if ( !helper.isValidParam( SBParam ) )
		{
			Logger.log( 0, true, TAG, "Value of SBParam argument is not available" );
			return -3;
		}

		if ( !helper.isValidParamValue( SBParam, paramData ) )
		{
			Logger.log( 0, true, TAG, "Value of paramData argument is not available" );
			return -3;
		}

		byte[] bSBParam = helper.toParamBytes( SBParam );
		if ( bSBParam == null )
		{
			return -3;
		}

		// Parameter bytes followed by the value byte
		byte[] data = new byte[bSBParam.length + 1];
		System.arraycopy( bSBParam, 0, data, 0, bSBParam.length );
		// Only the low 8 bits of paramData are sent. For example, 200 goes out as (byte)-56, which
		// is 0xC8 on the wire.
		data[data.length - 1] = (byte)paramData;

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSBCmdWithData( (byte)-58, data );
					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSBCmdE710WithData( (byte)-58, data );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * Preset types 0..3 map to set commands -72, -70, -68 and -66. The matching get commands in
	 * SB_GetBarcodePresetValue are each one higher.
	 */
	@Override
	public int SB_SetBarcodePresetValue( int SBPresetType, String presetValue )
	{
		Logger.log( 3, true, TAG, "SB_SetBarcodePresetValue" );

		int cmd = 0;
		switch ( SBPresetType )
		{
			case 0:
				cmd = -72;
				break;
			case 1:
				cmd = -70;
				break;
			case 2:
				cmd = -68;
				break;
			case 3:
				cmd = -66;
				break;

			default:
				Logger.log( 0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE" );
				return -3;
		}

		byte[] data = null;
		// A null or empty presetValue sends null data. Otherwise at most 15 characters are
		// allowed, each in 0..127, so the byte cast keeps the exact ASCII value.
		if ( presetValue != null && presetValue.length() > 0 )
		{
			int size = presetValue.length();

			if ( size > 15 )
			{
				Logger.log( 0, true, TAG, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH" );
				return -3;
			}

			data = new byte[size];

			for ( int i = 0; i < presetValue.length(); ++i )
			{
				char ch = presetValue.charAt( i );
				if ( ch < 0 || ch > 127 )
				{
					Logger.log( 0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)" );
					return -3;
				}

				data[i] = (byte)ch;
			}
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		if ( false == isSDConnected() )
			return -5;

		int val = 0;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSDCmdWithData( (byte)cmd, data );

					if ( val == 0xFF )
						val = -36;
				}
				else
					val = -36;

				break;


			case 2:

				val = processSDCmdE710WithData( (byte)cmd, data );

				if ( val == 0xFF )
					val = -36;

				break;

			default:
				val = -1;
				break;
		}

		return val;
	}

	/**
	 * A bad preset type gives "-3" as a string, before any readiness check.
	 */
	@Override
	public String SB_GetBarcodePresetValue( int SBPresetType )
	{
		Logger.log( 3, true, TAG, "SB_GetBarcodePresetValue" );

		int cmd = 0;
		switch ( SBPresetType )
		{
			case 0:
				cmd = -71;
				break;
			case 1:
				cmd = -69;
				break;
			case 2:
				cmd = -67;
				break;
			case 3:
				cmd = -65;
				break;

			default:
				Logger.log( 0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE" );
				return Integer.toString( -3 );
		}

		if ( false == isReady() )
			return Integer.toString( -7 );

		if ( isBlocked() )
			return Integer.toString( -4 );

		if ( isBusy() )
			return Integer.toString( -4 );

		if ( false == isSDConnected() )
			return Integer.toString( -5 );

		String val = null;
		switch ( protocol.getProtocolType() )
		{
			case 1:

				if ( isVersionAtLeast( 20161104 ) )
				{
					val = processSDCmdString( (byte)cmd );
					if ( Integer.toString( 0xFF ).equals( val ) )
						val = Integer.toString( -36 );
				}
				else
					val = Integer.toString( -36 );

				break;


			case 2:

				val = processSDCmdStringE710( (byte)cmd );

				if ( Integer.toString( 0xFF ).equals( val ) )
					val = Integer.toString( -36 );

				break;

			default:
				break;
		}

		return val;
	}

	@Override
	public int BC_SetTriggerState( boolean isPress )
	{
		Logger.log( 3, true, TAG, "BC_SetTriggerState" );

		// Low battery (level 4 or less) pauses the barcode and returns -12 before any other check,
		// even when the reader is not ready.
		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		// The mode key check runs only while the sled is connected. Without a sled the press or
		// release still goes to the protocol.
		if ( isSDConnected() )
		{
			if ( SD_GetTriggerMode() != 1 )
			{
				if ( SD_GetModeKeyEnableState() == 1 )
					return -6;
			}
		}

		if ( isPress )
		{
			if ( protocol.barcodePressed() )
				return 0;

			return -35;
		}
		else
		{
			if ( protocol.barcodeReleased( false ) )
				return 0;

			return -35;
		}
	}

	/**
	 * A failed pause gives -34, which is different from -33 for a failed resume.
	 */
	@Override
	public int BC_PauseBarcode()
	{
		Logger.log( 3, true, TAG, "BC_PauseBarcode" );

		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		boolean ret = protocol.pauseBarcode();

		return ret ? 0 : -34;
	}

	@Override
	public int BC_ResumeBarcode()
	{
		Logger.log( 3, true, TAG, "BC_ResumeBarcode" );

		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			return -12;
		}

		if ( false == isReady() )
			return -7;

		if ( isBlocked() )
			return -4;

		if ( isBusy() )
			return -4;

		// A null listener means no completion callback. Success is reported only after a fixed 500
		// ms pause, while failure returns -33 at once.
		boolean ret = protocol.setResumeListener( null );

		int result = ret ? 0 : -33;

		if ( result == 0 )
		{
			SledUtil.sleep( 500 );
		}

		return result;
	}

	/**
	 * The listener gets onCompleted only for early failures. On success it is handed to the
	 * protocol and this method does not call it. A null listener returns without any result.
	 */
	@Override
	public void BC_ResumeBarcode( BCResumeListener listener )
	{
		Logger.log( 3, true, TAG, "BC_ResumeBarcode BCResumeListener" );

		if ( listener == null )
		{
			Logger.log( 0, true, TAG, "BCResumeListener is null" );
			return;
		}

		// The low battery case still pauses the barcode before reporting -12 to the listener.
		if ( getBatteryLevel() <= 4 )
		{
			protocol.pauseBarcode();
			listener.onCompleted( -12 );
			return;
		}

		if ( false == isReady() )
		{
			listener.onCompleted( -7 );
			return;
		}

		if ( isBlocked() )
		{
			listener.onCompleted( -4 );
			return;
		}

		if ( isBusy() )
		{
			listener.onCompleted( -4 );
			return;
		}

		boolean ret = protocol.setResumeListener( listener );

		int result = ret ? 0 : -33;

		if ( result != 0 )
		{
			listener.onCompleted( result );
		}
	}

	/**
	 * Returns 1 on low battery or when no callback wrapper is set, 0 when one is set, and 2 when
	 * there is no protocol. Readiness is not checked here.
	 */
	@Override
	public int BC_GetBarcodeState()
	{
		Logger.log( 3, true, TAG, "BC_GetBarcodeState" );

		if ( getBatteryLevel() <= 4 )
		{
			if ( protocol != null )
				protocol.pauseBarcode();

			return 1;
		}

		if ( protocol != null )
		{
			return protocol.callbackWrapper != null ? 0 : 1;
		}

		return 2;
	}

	/**
	 * Validates 0..3 and then remaps the two PTT scan keys. It never touches the sled, so none of
	 * the ready, busy or connection checks apply.
	 */
	@Override
	public int BC_SetBarcodeKeyFormat( int BCKeyFormat )
	{
		Logger.log( 3, true, TAG, "BC_SetBarcodeKeyFormat" );

		if ( BCKeyFormat > 3 || BCKeyFormat < 0 )
		{
			Logger.log( 0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN" );
			return -3;
		}

		// keyCodeFromString returns KEYCODE_UNKNOWN (0) for names the platform does not define, so
		// both codes can be 0 on such devices.
		int ptt_scan = KeyEvent.keyCodeFromString( "KEYCODE_PTT_SCAN_L" );
		int scan_scan = KeyEvent.keyCodeFromString( "KEYCODE_PTT_SCAN_R" );

		Logger.log( 0, true, TAG, "BCKeyFormat = " + BCKeyFormat );

		try
		{
			KeyMapperManager keyMapperManager = (KeyMapperManager)context.getSystemService( "keymapper" );

			if ( keyMapperManager == null )
				return -36;

			try
			{
				// 0 clears both mappings, 1 swaps L and R, 2 maps only R to L, and 3 maps only L
				// to R.
				switch ( BCKeyFormat )
				{
					case 0:
						keyMapperManager.removeKeyMapSetting( ptt_scan );
						keyMapperManager.removeKeyMapSetting( scan_scan );
						break;
					case 1:
						keyMapperManager.setKeyMapping( ptt_scan, scan_scan );
						keyMapperManager.setKeyMapping( scan_scan, ptt_scan );
						break;
					case 2:
						keyMapperManager.removeKeyMapSetting( ptt_scan );
						keyMapperManager.setKeyMapping( scan_scan, ptt_scan );
						break;
					case 3:
						keyMapperManager.setKeyMapping( ptt_scan, scan_scan );
						keyMapperManager.removeKeyMapSetting( scan_scan );
						break;
					default:
						break;
				}
			}
			catch ( NoSuchMethodError e )
			{
				Logger.log( 0, true, TAG, "not supported API." );
				return -36;
			}
			catch ( NoClassDefFoundError e )
			{
				Logger.log( 0, true, TAG, "not supported Class." );
				return -36;
			}
			catch ( NullPointerException e )
			{
				Logger.log( 0, true, TAG, "NullPointerException" );
				return -36;
			}

			return 0;
		}
		catch ( NoClassDefFoundError e )
		{
			// No key mapper on this device: fall back to the key custom broadcast or system property
			Logger.log( 0, true, TAG, "Can't find KeyMapper class" );

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				String device = Build.DEVICE;
				String product = Build.PRODUCT;
				String model = Build.MODEL;

				// From API 23 the format goes out as a broadcast with a "mode" extra. This returns
				// 0 whether or not anything receives it; the 20 ms sleep only spaces the return
				// from the send.
				Intent intent = new Intent();
				intent.setAction( "com.bluebird.action.key_custom.switch" );
				intent.putExtra( "mode", BCKeyFormat );
				context.sendBroadcast( intent );

				SledUtil.sleep( 20 );

				return 0;
			}
			else
			{
				try
				{
					// Below API 23 the format is written as a system property through
					// "customservice". A null service falls through to -1, a RemoteException gives
					// -1, and a missing class or other exception gives -36.
					ICustomService svc = ICustomService.Stub.asInterface( ServiceManager.getService( "customservice" ) );
					if ( svc != null )
					{
						try
						{
							svc.setBBProperty( "persist.bluebird.key_custom", Integer.toString( BCKeyFormat ) );
							return 0;
						}
						catch ( RemoteException e3 )
						{
							return -1;
						}
					}
				}
				catch ( Exception e2 )
				{
					Logger.log( 0, true, TAG, "This API is not supported in this device." );
					return -36;
				}
				catch ( NoClassDefFoundError e3 )
				{
					Logger.log( 0, true, TAG, "This API is not supported in this device." );
					return -36;
				}
			}
		}

		return -1;
	}
}
