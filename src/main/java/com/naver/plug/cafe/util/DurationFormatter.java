package com.naver.plug.cafe.util;

import android.os.Looper;

import java.util.Formatter;
import java.util.Locale;

/**
 * One shared StringBuilder and Formatter are reused across calls, so use is restricted to the main
 * thread.
 */
public class DurationFormatter {
	private static DurationFormatter instance;
	private StringBuilder builder = new StringBuilder();
	private Formatter formatter = new Formatter(builder, Locale.getDefault());

	/**
	 * 주어진 duration 정보를 사람이 읽기 쉬운 포맷으로 반환합니다.
	 *
	 * @param durationMs 포맷할 밀리초 단위의 시간
	 * @return 시, 분, 초 단위로 포맷된 시간. 한시간 미만일 경우 시 단위를 제외하고 (00)분:(00)초 형식으로 표시
	 */
	public static String formatDuration(int durationMs) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("format accessed from non-main thread " + Looper.myLooper());
		}

		if (instance == null) {
			instance = new DurationFormatter();
		}

		return instance.formatTime(durationMs);
	}

	public String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Formatter appends to the builder, so it must be emptied first. Example: 3,725,000 ms is
		// 3725 s and gives "1:02:05". 59,999 ms truncates to 59 s and gives "00:59".
		builder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
