/*
 * Static device helpers: the language code, dp-to-pixel conversion, two maps of device and app
 * fields for server requests, and an MD5 hex digest. generateMD5BasedOnUserDeviceCredentials
 * builds the UserDevice map, joins each key with its value and hashes the result with
 * getMD5EncryptedString. The UserDevice map also reads the current user from AppController for the
 * push flag, token and auth token. The registration map instead takes its token from the caller.
 */
package com.wellenix.helpers;

import android.content.Context;
import android.util.TypedValue;

import com.pelrotor.eventyalibrary.helpers.DeviceInfo;
import com.wellenix.AppController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
	
	/***
	 * This will retrieve
	 * the language code and return it to the app
	 * @return a string
	 */
	public static String getLanguageCode() {
        // the ISO 639 code, such as "en" or "es"
        return Locale.getDefault().getLanguage();
	}
	
	/***
	 * Convert DP to PX
	 * @param dp
	 * @return pixels
	 */
	public static int getPxFromDp(Context ctx, int dp) {
		// applyDimension multiplies by the display density, and the cast truncates: 10 dp at
		// density 1.5 gives 15, and 3 dp gives 4.5, stored as 4.
		int  pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
		return pixels;
	}

	/***
	 * This will return the md5 hash of the device credentials for the user
	 * @return string
	 */
	public static String generateMD5BasedOnUserDeviceCredentials(Context context) {
		String keyValues = "";

		HashMap<String, String> allParams = getPostParamsHashMap(context);

		// Pairs are appended in HashMap iteration order, which is not sorted by key, with no
		// separator between key and value.
		for (Map.Entry<String, String> entry : allParams.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			keyValues += key + value;
		}

		String md5Encrypted = DeviceUtils.getMD5EncryptedString(keyValues);

		return md5Encrypted;
	}
	
	/*
	 * Returns the postParams for the user device
	 * This hash map MUST be without nested arrays, as it is also used to generate the md5 code
	 */
	public static HashMap<String, String> getPostParamsHashMap(Context context)
	{
		DeviceInfo deviceInfo = new DeviceInfo(context);
		User user = AppController.getInstance().getCurrentUser();

		HashMap<String, String> postParams = new HashMap<String, String>();
		
		// Prefixing "" makes each device value a string, so a null value is stored as the text
		// "null".
		postParams.put("UserDevice[device_id]", "" + deviceInfo.getDeviceId());
		postParams.put("UserDevice[device_name]", "" + deviceInfo.getDeviceBrand());
		postParams.put("UserDevice[device_model]", "" + deviceInfo.getDeviceModel());
		postParams.put("UserDevice[screen_resolution_pixels]", "" + deviceInfo.getScreen_resolution_pixels());
		postParams.put("UserDevice[screen_resolution_dp]", "" + deviceInfo.getScreen_resolution_dp());
		postParams.put("UserDevice[screen_density]", "" + deviceInfo.getScreen_density());		
		postParams.put("UserDevice[kernel]", "" + deviceInfo.getScreen_density());
		postParams.put("UserDevice[os]", "" + deviceInfo.getOs());
		postParams.put("UserDevice[os_version]", "" + deviceInfo.getOsVersion());
		postParams.put("UserDevice[mobile_network_name]", "" + deviceInfo.getCarrierName());
		postParams.put("UserDevice[mobile_network_code]", "" + deviceInfo.getMobileNetworkCode());
		postParams.put("UserDevice[mobile_network_country_code]", "" + deviceInfo.getMobileCountryCode());
		postParams.put("UserDevice[mobile_country_code]", "" + deviceInfo.getMobileCountryCode());
		postParams.put("UserDevice[app_version]", "" + deviceInfo.getAppVersionName());
		postParams.put("UserDevice[app_build]", "" + deviceInfo.getAppBuild());
		postParams.put("UserDevice[owner_name]", "" + deviceInfo.getName());
		// Boolean flags are sent as "1" or "0".
		postParams.put("UserDevice[push_notification]", user.getUserPNotifications() ? "1" : "0");
		postParams.put("UserDevice[is_production]", deviceInfo.getIsProduction() ? "1" : "0");
		// The token and auth token are stored as the user object returns them, without the ""
		// prefix.
		postParams.put("UserDevice[token]", user.getGcmDeviceId());
		postParams.put("UserDevice[auth_token]", user.getUserAuthToken());

		return postParams;
	}
	
	/*
	 * Returns the postParams for the user device for ICAT server registration
	 * 
	 */
	public static HashMap<String, String> getICATPostParamsHashMap(Context context, String regId)
	{
		DeviceInfo deviceInfo = new DeviceInfo(context);

		HashMap<String, String> postParams = new HashMap<String, String>();

		// These values are stored as returned by DeviceInfo, so a null value stays null in the
		// map.
		postParams.put("token", regId);
		postParams.put("device_id", deviceInfo.getDeviceId());
		postParams.put("os", deviceInfo.getOs());
		postParams.put("name", deviceInfo.getName());
		postParams.put("model", deviceInfo.getDeviceModel());
		postParams.put("system_name", deviceInfo.getSystemName());
		postParams.put("platform", deviceInfo.getPlatform());
		postParams.put("platform_string", deviceInfo.getPlatformString());
		postParams.put("system_version", deviceInfo.getSystemVersion());
		postParams.put("carrier_name", deviceInfo.getCarrierName());
		postParams.put("iso_country_code", deviceInfo.getIsoCountryCode());
		postParams.put("mobile_network_code", deviceInfo.getMobileNetworkCode());
		postParams.put("mobile_country_code", deviceInfo.getMobileCountryCode());
		// Unlike the UserDevice map, this flag is sent as "true" or "false".
		postParams.put("is_production", deviceInfo.getIsProduction().toString());
		postParams.put("available", deviceInfo.getIsAvailable());
		postParams.put("app_version", deviceInfo.getAppVersionName());
		postParams.put("build_version", deviceInfo.getAppBuild());

		return postParams;
	}
	
	/*
	 * Generate MD5 encrypted hash
	 */
	public static String getMD5EncryptedString(String encTarget)
	{
		MessageDigest mdEnc = null;
		try
		{
			mdEnc = MessageDigest.getInstance("MD5");

		}
		catch(NoSuchAlgorithmException e)
		{
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
		}
		// getBytes uses the platform default charset.
		mdEnc.update(encTarget.getBytes(), 0, encTarget.length());
		// Signum 1 makes the 16-byte digest a non-negative number, and toString(16) drops leading
		// zeros, so a digest whose first byte is below 16 yields 31 hex digits; the loop pads it
		// back to 32.
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		// Encrypted string might be less than 32,
		// so add 0's to make it 32
		while(md5.length() < 32)
		{
			md5 = "0" + md5;
		}

		return md5;
	}
}
