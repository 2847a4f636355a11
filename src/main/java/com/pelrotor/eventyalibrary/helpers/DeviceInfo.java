/*
 * Collects one snapshot of device, display, telephony, account and preference values in the
 * constructor and stores each in a field, mostly as strings, which the getters return unchanged.
 * The constructor sets context and tel first because the setters after it read from them. The
 * public setters can be called again later to refresh a single value. getAppVersionName and
 * getAppBuild are not cached; they query the package manager on every call.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class DeviceInfo {
	private String os;
	private String name;
	private String deviceId;
	private String deviceModel;
	private String deviceBrand;
	private String token;
	private String systemName;
	private String systemVersion;
	private String platform;
	private String platformString;
	private String carrierName;
	private String isoCountryCode;
	private String mobileNetworkCode;
	private String mobileCountryCode;
	private String screen_resolution_pixels;
	private String screen_resolution_dp;
	private String screen_density;
    private String kernel;
    private String osVersion;
	/**
	 * Starts as true and the constructor sets it to true again, so it only changes when a caller
	 * uses setIsProduction.
	 */
	private Boolean isProduction = true;
	/**
	 * Holds "true" or "false" as text; it stays "true" when the "enablePush" preference has never
	 * been written.
	 */
	private String available = "true";
	private Context context;
	private SharedPreferences prefs;
	private TelephonyManager tel;
	
	/**
	 * The context is kept for later calls such as getAppVersionName. tel is fetched before any
	 * setter because setCarrierName and setIsoCountryCode read it directly.
	 */
	public DeviceInfo(Context _context){
		context = _context;
		tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		setScreen_resolution_pixels();
		setScreen_resolution_dp();
		setScreen_density();
        setKernel();
        setOsVersion();
		setDeviceId();
		setToken();
		setOs();
		setName();
		setDeviceBrand();
		setDeviceModel();
		setSystemName();
		setSystemVersion();
		setPlatform();
		setPlatformString();
		setCarrierName();
		setIsoCountryCode();
		setMobileNetworkCode();
		setMobileCountryCode();
		setIsProduction(true);
		setIsAvailable();
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	private void setDeviceId() {
		// Uses the platform's ANDROID_ID setting as the identifier, with no fallback if it comes
		// back null.
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
	    this.deviceId = android_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken() {
		this.token = "?????????????????";
	}
	public String getOs() {
		return os;
	}
	public void setOs() {
		this.os = "android";
	}
	public String getName() {
		return name;
	}
	public void setName() {
		// Holds the account name picked by tryToGetMainEmailAdress, or an empty string when the
		// device has no accounts.
		this.name = tryToGetMainEmailAdress(context);
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel() {
		this.deviceModel = android.os.Build.MODEL;
	}
	public String getDeviceBrand() {
		return deviceBrand;
	}
	public void setDeviceBrand() {
		this.deviceBrand = android.os.Build.BRAND;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName() {
		this.systemName = "Android";
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform() {
		// Uses the API level number, for example "Android 19". setPlatformString uses the release
		// name instead, for example "Android 4.4".
		this.platform = "Android " + android.os.Build.VERSION.SDK_INT;
	}
	public String getPlatformString() {
		return platformString;
	}
	public void setPlatformString() {
		this.platformString = "Android " + android.os.Build.VERSION.RELEASE;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public void setSystemVersion() {
		this.systemVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
	}
	public String getCarrierName() {
		return carrierName;
	}
	public void setCarrierName() {
		// This is the name of the network the device is registered on, which can differ from the
		// SIM's own operator.
		String carrierName = tel.getNetworkOperatorName();
		this.carrierName = carrierName;
	}
	public String getIsoCountryCode() {
		return isoCountryCode;
	}
	public void setIsoCountryCode() {
		
		// this will determine the country code to display what country the device is from
		this.isoCountryCode = tel.getSimCountryIso();
	}
	public String getMobileNetworkCode() {
		return mobileNetworkCode;
	}
	public void setMobileNetworkCode() {
		int mnc = 0;
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String networkOperator = tel.getNetworkOperator();

		// operator string is MCC (3 digits) followed by MNC
		if (networkOperator != null && networkOperator.length() > 3) {
		     int mcc = Integer.parseInt(networkOperator.substring(0, 3));
		     mnc = Integer.parseInt(networkOperator.substring(3));
		}
		this.mobileNetworkCode = "" + mnc;
	}
	public String getMobileCountryCode() {
		return mobileCountryCode;
	}
	public void setMobileCountryCode() {
		int mcc = 0;
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String networkOperator = tel.getNetworkOperator();

		// Uses the same length rule as setMobileNetworkCode: "310260" gives 310, and a null or
		// short operator string gives "0".
		if (networkOperator != null && networkOperator.length() > 3) {
		     mcc = Integer.parseInt(networkOperator.substring(0, 3));
		     Integer.parseInt(networkOperator.substring(3));
		}
		this.mobileCountryCode = "" + mcc;
	}
	public Boolean getIsProduction() {
		return isProduction;
	}
	public void setIsProduction(Boolean _isProduction) {
		this.isProduction = _isProduction;
	}
	public String getIsAvailable() {
		return available;
	}

    public String getAppVersionName(){
        // "0" is returned when the package manager cannot find this app's own package.
        String versionName = "0";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

	/**
	 * Reads the same versionName field as getAppVersionName, not the numeric versionCode.
	 */
	public String getAppBuild(){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo.versionName;
	}
	public void setIsAvailable() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// "enablePush" is read from the default shared preferences, and the default is true when
		// the key is missing.
		this.available = String.valueOf(prefs.getBoolean("enablePush", true));
	}
	
	/**
	 * Makes two passes. The first returns the first account whose name matches the email pattern
	 * and whose type matches "com.google". If none does, it returns the first account's name
	 * whatever its type or format, and an empty string if there are no accounts.
	 */
	private static String tryToGetMainEmailAdress(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		 for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		    	if(account.type.matches("com.google")) {
		    		return account.name;
		    	}
		    }
		}
		 String possibleEmail = "";
		 if(accounts != null && accounts.length >= 1) {
			 if(accounts[0].name != null) {
				 possibleEmail = accounts[0].name;
			 }
		 }
		    
		return possibleEmail;
	}

	public String getScreen_resolution_pixels() {
		return screen_resolution_pixels;
	}

	public void setScreen_resolution_pixels() {
		// Gives the default display's width and height in raw pixels, width first, for example
		// "1080 X 1920".
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		
		this.screen_resolution_pixels = screenWidth + " X " + screenHeight;
	}

	public String getScreen_resolution_dp() {
		return screen_resolution_dp;
	}

	public void setScreen_resolution_dp() {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Converts pixels to dp by dividing by the density factor: 1920 / 3.0 gives 640.0. The
		// string is height then width, which is the reverse of setScreen_resolution_pixels.
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		this.screen_resolution_dp = dpHeight + " X " + dpWidth;
	}

	public String getScreen_density() {
		return screen_density;
	}

	public void setScreen_density() {
		// Stores the density scale factor as text, for example "3.0".
		float density = context.getResources().getDisplayMetrics().density;
		this.screen_density = "" + density;
	}

    public String getKernel() {
        return kernel;
    }

    public void setKernel() {
        // Reads the JVM's os.version property, which on Android reports the Linux kernel version.
        this.kernel = System.getProperty("os.version");
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion() {
        // Stores the numeric API level as text, for example "19", while setSystemVersion keeps the
        // release name.
        this.osVersion = "" + android.os.Build.VERSION.SDK_INT;
    }
}
