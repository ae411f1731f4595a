/*
 * Produces an identifier string for the device by trying platform sources in turn and returning
 * the first non-null one, with a random UUID as the last resort. Each hardware read sits in its
 * own try block, so a failing or unsupported service only moves the chain on to the next source.
 * The two overloads share the placeholder-address filter and the Bluetooth step but try the
 * sources in different orders.
 */
package rmkj.lib.utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 *	获取设备系统相关信息的工具类
 */
public class RMDeviceUtils {

	/** The Wi-Fi and Bluetooth address that Android 6 and later report on every device. */
	private static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

	/**
	 * Tries sources in order: Wi-Fi MAC, Bluetooth address, ANDROID_ID, telephony device ID, then
	 * a random UUID, passing over the placeholder address. Only the last step never yields null, and
	 * it gives a different value on every call.
	 */
	public static String getDeviceUniqueString(Context context){
		String deviceId = null;
		try {
			WifiManager m_wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo m_wInfo = m_wm.getConnectionInfo();
			deviceId = m_wInfo.getMacAddress();
			if (PLACEHOLDER_MAC.equals(deviceId)) {
				deviceId = null;
			}
		} catch (Exception e) {
			System.out.print("###############");
		}catch (VerifyError e) {
			System.out.print("###############");
		}
		if (deviceId != null) {
			return deviceId;
		}
		if (Build.VERSION.SDK_INT > 4){
			try {
				// The Bluetooth step runs only when SDK_INT is above 4; an absent or disabled
				// adapter skips the address read and leaves deviceId null.
				if(BluetoothAdapter.getDefaultAdapter()==null  || !BluetoothAdapter.getDefaultAdapter().isEnabled() ){
				}else {
					deviceId = BluetoothAdapter.getDefaultAdapter().getAddress();
					if (PLACEHOLDER_MAC.equals(deviceId)) {
						deviceId = null;
					}
				}
			} catch (Exception e) {
				System.out.print("###############");
			}catch (VerifyError e) {
				System.out.print("###############");
			}
			if (deviceId != null) {
				return deviceId;
			}
		}

		// deviceId is always null here, because every non-null value has already been returned.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (deviceId !=null){
			return deviceId;
		}

		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = TelephonyMgr.getDeviceId();
		} catch (Exception e) {
			System.out.print("###############");
		}catch (VerifyError e) {
			System.out.print("###############");
		}
		if (deviceId != null) {
			return deviceId;
		}

		if (deviceId == null) {
			deviceId = ""
					+ UUID.randomUUID();
		}
		return deviceId;
	}

	/**
	 * The order here is ANDROID_ID, then the Bluetooth address, then a random UUID; Wi-Fi and
	 * telephony are never consulted.
	 */
	public static String getDeviceUniqueString(Application app){
		String deviceId = null;
		
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(app.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (deviceId !=null){
			return deviceId;
		}
		if (Build.VERSION.SDK_INT > 4){
			try {
				if(BluetoothAdapter.getDefaultAdapter()==null  || !BluetoothAdapter.getDefaultAdapter().isEnabled() ){
				}else {
					deviceId = BluetoothAdapter.getDefaultAdapter().getAddress();
					if (PLACEHOLDER_MAC.equals(deviceId)) {
						deviceId = null;
					}
				}
			} catch (Exception e) {
				System.out.print("###############");
			}catch (VerifyError e) {
				System.out.print("###############");
			}
			if (deviceId != null) {
				return deviceId;
			}
		}

		
		
		// Reached only when both ANDROID_ID and the Bluetooth step gave null, so the result
		// differs on every such call.
		if (deviceId == null) {
			deviceId = ""
					+ UUID.randomUUID();
		}
		
		return deviceId;
	}
}
