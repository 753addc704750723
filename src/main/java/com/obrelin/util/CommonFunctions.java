/*
 * Static helpers for connectivity checks, centered toasts and finding the device's IPv4 address.
 * isConnectedToInternet first looks for any network in the CONNECTED state. Only if none is found
 * does it fall back to the Network helper, which sorts the telephony network type into shared
 * static flags that the check reads right after refreshing them.
 */
package com.obrelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class CommonFunctions {
	
	/**
	 * Returns true if any network is CONNECTED. Otherwise it also returns true when Wi-Fi is
	 * merely enabled or the telephony type maps to a 2G, 3G or 4G class, even without an active
	 * connection. Any exception yields false.
	 */
	public static boolean isConnectedToInternet(Context context) {
		Boolean network1 = false;
		try {

			NetworkInfo[] networks = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getAllNetworkInfo();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
						network1 = true;
					}
				}
				if (network1 == false) {
					// Refreshes the Speed flags; this must run before they are read in the
					// condition below.
					Network.getNetworkClass(context);
					if (((WifiManager) context
							.getSystemService(Context.WIFI_SERVICE))
							.isWifiEnabled() == true
							|| Network.Speed2G == true
							|| Network.Speed3G == true
							|| Network.Speed4G == true) {
						network1 = true;
					} else {
						network1 = false;
					}
				}
			} else {
				network1 = false;
			}

		} catch (Exception ex) {
			network1 = false;
		}
		return network1;

	}

	/**
	 * Shows a long toast centered on screen. Toast.makeText needs a thread with a Looper, normally
	 * the UI thread.
	 */
	@SuppressLint("ShowToast")
	public static void toastLong(Context context, String mssg) {
		Toast toast = Toast.makeText(context,
				mssg, Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Same as toastLong but with the short duration.
	 */
	@SuppressLint("ShowToast")
	public static void toastShort(Context context, String mssg) {
		Toast toast = Toast.makeText(context,
				mssg, Toast.LENGTH_SHORT);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Walks every interface and address and keeps the last non-loopback IPv4 address found, so
	 * with several active interfaces the one enumerated last wins. Returns "" when none is found,
	 * and keeps any earlier match if the enumeration throws.
	 */
	public static String getIpAddress() {
		String ip = "";
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isLoopbackAddress()) {

					} else if (InetAddressUtils.isIPv4Address(inetAddress
							.getHostAddress())) {
						ip = inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ip;
	}

	public static class Network {
		public static boolean Speed2G;
		public static boolean Speed3G;
		public static boolean Speed4G;

		/**
		 * The cases fall through, so the flags add up: EDGE sets all three, HSPA sets Speed3G and
		 * Speed4G, LTE sets only Speed4G, and an unlisted type leaves all three false.
		 */
		public static void getNetworkClass(Context context) {
			try {
				// Cleared first, so only the current network type's flags are set.
				Speed2G = false;
				Speed3G = false;
				Speed4G = false;
				switch (((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					Speed2G = true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					Speed3G = true;
				case TelephonyManager.NETWORK_TYPE_LTE:
					Speed4G = true;
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				// On failure all flags are cleared, so the connectivity check sees no mobile
				// class.
				Speed2G = false;
				Speed3G = false;
				Speed4G = false;
			}
		}
	}
}
