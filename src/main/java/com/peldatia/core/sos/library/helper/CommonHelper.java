/*
 * Static helpers that describe the running device and support retries: a display name built from
 * the build's maker and model, an "Android[version:codename]" label chosen from the SDK level, a
 * retry wait that grows with the square of the attempt number up to a cap, and an exception's
 * stack trace as text. No state is kept between calls.
 */
package com.peldatia.core.sos.library.helper;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 공용유틸 핼퍼 클래스
 * 
 */
public final class CommonHelper {

	private static final String DEVICE_NAME_FORMAT = "%s %s";

	private static final String ANDROID_VERSION_INFO_FORMAT = "Android[%s:%s]";

	/**
	 * The retry wait in seconds is the retry count raised to this power, then limited by the cap
	 * below.
	 */
	private static final int RETRY_INTERVAL_TIME_EXPONENT = 2;

	private static final int RETRY_MAX_INTERVAL_TIME_SEC = 10;

	private CommonHelper() {
		// Preventing instantiation
	}

	/**
	 * Android 기기 이름 가져오는 method.
	 * 
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This is a case-sensitive prefix test: when the model already begins with the maker text,
		// only the model is shown, so the maker is not repeated; e.g. maker "abc" with model "Z1"
		// gives "Abc Z1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return String.format(DEVICE_NAME_FORMAT, capitalize(manufacturer), model);
		}
	}

	/**
	 * 대문자화 하는 method.
	 * @param s
	 * @return String
	 */
	private static String capitalize(String s) {
		// A null or empty input yields an empty string instead of an exception; otherwise only the
		// first character may change.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (!Character.isUpperCase(first)) {
			return Character.toUpperCase(first) + s.substring(1);
		} else {
			return s;
		}
	}

	/**
	 * 안드로이드 버전 식별코드 얻는 method.
	 * 
	 */
	public static String getAndroidVersionInfo() {
		String version;
		String codename;

		// Listed levels map to a release number and codename; e.g. level 19 yields
		// "Android[4.4:Kitkat]", while an unlisted level such as 21 yields "Android[21:Other]".
		switch (Build.VERSION.SDK_INT) {
		case 1:
			version = "1.0";
			codename = "Base";
			break;
		case 2:
			version = "1.1";
			codename = "Base";
			break;
		case 3:
			version = "1.5";
			codename = "Cupcake";
			break;
		case 4:
			version = "1.6";
			codename = "Donut";
			break;
		case 5:
			version = "2.0";
			codename = "Eclair";
			break;
		case 6:
			version = "2.0.1";
			codename = "Eclair";
			break;
		case 7:
			version = "2.1";
			codename = "Eclair";
			break;
		case 8:
			version = "2.2";
			codename = "Froyo";
			break;
		case 9:
			version = "2.3";
			codename = "Gingerbread";
			break;
		case 10:
			version = "2.3.3";
			codename = "Gingerbread";
			break;
		case 11:
			version = "3.0";
			codename = "Honeycomb";
			break;
		case 12:
			version = "3.1";
			codename = "Honeycomb";
			break;
		case 13:
			version = "3.2";
			codename = "Honeycomb";
			break;
		case 14:
			version = "4.0";
			codename = "IceCreamSandwich";
			break;
		case 15:
			version = "4.0.3";
			codename = "IceCreamSandwich";
			break;
		case 16:
			version = "4.1";
			codename = "JellyBean";
			break;
		case 17:
			version = "4.2";
			codename = "JellyBean";
			break;
		case 18:
			version = "4.3";
			codename = "JellyBean";
			break;
		case 19:
			version = "4.4";
			codename = "Kitkat";
			break;
		case 10000:
			version = "-";
			codename = "Development Build";
			break;
		default:
			version = String.valueOf(Build.VERSION.SDK_INT);
			codename = "Other";
			break;
		}

		return String.format(ANDROID_VERSION_INFO_FORMAT, version, codename);
	}

	/**
	 * 재시도 횟수에 따른 재시도 간격 시간(ms)을 계산하는 method.
	 * 재시도 횟수의 제곱(초)이며 최대 RETRY_MAX_INTERVAL_TIME_SEC 초로 제한된다.
	 * 
	 */
	public static long getRetryIntervalTimeMillis(int retryCount) {
		// Trace: retry 1 gives 1 s, 2 gives 4 s, 3 gives 9 s, and 4 would give 16 s but is capped
		// at 10 s, so 10000 ms is the largest result.
		long intervalTimeSec = (long) Math.pow(retryCount,
				RETRY_INTERVAL_TIME_EXPONENT);
		if(intervalTimeSec > RETRY_MAX_INTERVAL_TIME_SEC){
			intervalTimeSec = RETRY_MAX_INTERVAL_TIME_SEC;
		}
		return intervalTimeSec * 1000;
	}

	/**
	 * 스택트레이스 반환하는 메소드.
	 * @param e
	 * @return
	 */
	public static String getStackTrace(Exception e){
		// The trace, with any causes, is printed into an in-memory writer and returned as one
		// string.
		Writer sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
}
