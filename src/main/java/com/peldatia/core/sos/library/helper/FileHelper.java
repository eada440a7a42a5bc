package com.peldatia.core.sos.library.helper;

import android.graphics.Point;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 파일과 관련된 유틸리티 Helper 클래스
 * 
 */
public final class FileHelper {

	private static final String TAG = FileHelper.class.getSimpleName();

	/**
	 * 기본 생성자
	 */
	private FileHelper() {
		// Empty
	}

	/**
	 * 파일 바이트데이터 얻기 method.
	 * @param file 파일
	 * @param startByteOffset
	 * @param endByteOffset
	 * @param bufferSize
	 * @return
	 * @throws Exception
	 */
	public static byte[] getFileData(final File file, long startByteOffset, long endByteOffset, final int bufferSize)
			throws Exception {
		// A reversed range collapses to the single byte at startByteOffset.
		if (endByteOffset < startByteOffset) {
			endByteOffset = startByteOffset;
		}

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			int bufferWriteOffset = 0;
			// Both offsets are inclusive, so 0..99 reads 100 bytes. The length is cast to int,
			// which sets the range limit.
			int remainByteSize = (int) (endByteOffset - startByteOffset + 1);
			byte[] buffer = new byte[remainByteSize];
			Arrays.fill(buffer, (byte) 0);

			int readByteSizeAtOnce = remainByteSize;
			// A bufferSize of zero or less reads the whole range in one call.
			if (bufferSize > 0) {
				readByteSizeAtOnce = Math.min(remainByteSize, bufferSize);
			}
			raf.seek(startByteOffset);
			// Reads chunk by chunk into the buffer. Each pass advances by the requested chunk
			// size. If the file ends first, the bytes not read stay zero.
			while (raf.read(buffer, bufferWriteOffset, readByteSizeAtOnce) != -1) {
				remainByteSize -= readByteSizeAtOnce;
				if (remainByteSize <= 0) {
					break;
				}
				bufferWriteOffset += readByteSizeAtOnce;
				readByteSizeAtOnce = Math.min(remainByteSize, readByteSizeAtOnce);
			}

			return buffer;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (final IOException ignore) {
					// Empty ignored
				}
			}
		}
	}

	/**
	 * 파일 바이트데이터 쓰기 method.
	 * @param file 파일
	 * @param data 바이트데이터
	 * @throws Exception
	 */
	public static void setFileData(final File file, final byte[] data) throws Exception {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so its old content is replaced, not
			// appended to.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException ignore) {
					// Empty ignored
				}
			}
		}
	}

	/**
	 * 파일 존재여부 확인하는 method.
	 * @param file
	 * @return
	 */
	public static boolean isFileExist(final File file) {
		return file != null && file.exists();
	}

	/**
	 * 파일 삭제하는 method.
	 * @param file
	 */
	public static void deleteFile(final File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 해당 디렉토리 파일 전체 삭제 method.
	 * @param fileDir
	 * @return
	 */
	public static int deleteAllFile(final File fileDir) {
		final File[] files = fileDir.listFiles();
		int deletedCount = 0;
		if (files != null && files.length != 0) {
			for (final File file : files) {
				// Only plain files are deleted; subdirectories and their contents stay. The count
				// covers only deletes that succeeded.
				if (file.isFile()) {
					if (file.delete()) {
						deletedCount++;
					}
				}
			}
		}
		return deletedCount;
	}

	/**
	 * 파일리스트 삭제하는 데 사용하는 method.
	 * @param files
	 * @return
	 */
	public static int deleteFiles(final File[] files) {
		int deletedCount = 0;
		if (files != null && files.length > 0) {
			for (final File file : files) {
				if (file.isFile()) {
					if (file.delete()) {
						deletedCount++;
					}
				}
			}
		}
		return deletedCount;
	}

	/**
	 * 디렉토리 삭제하는 method.
	 * @param fileDir 디렉토리
	 * @return
	 */
	public static boolean deleteDirectory(final File fileDir) {
		boolean result = false;
		if (fileDir.exists()) {
			final File[] files = fileDir.listFiles();
			// Goes depth first, because a directory can only be deleted once it is empty. The
			// result reflects only the deletion of fileDir itself.
			for (final File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
			if (fileDir.delete()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 폴더안에 해당 이름이 매칭되는 파일리스트를 필터링해서 얻기 method.
	 * @param fileDir 폴더
	 * @param nameMatchPattern 이름 정규식
	 * @return
	 */
	public static File[] listFilesByNameMatching(final File fileDir, final String nameMatchPattern) {
		File[] files = null;
		if (fileDir.exists() && fileDir.isDirectory()) {
			final Pattern p = Pattern.compile(nameMatchPattern);
			files = fileDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(final File file) {
					// matches() needs the whole name to match, not just part of it.
					return p.matcher(file.getName()).matches();
				}
			});
		}
		// Null when fileDir is missing or is not a directory.
		return files;
	}

	/**
	 * 유닛별 갯수를 계산하는 method.
	 * @param file
	 * @param unitSize 유닛사이즈
	 * @return
	 * @throws Exception
	 */
	public static int calculateUnitCount(final File file, final long unitSize) throws Exception {
		if (unitSize <= 0) {
			throw new IllegalArgumentException("Invalid Unit Size(" + unitSize + ").");
		}

		final long fileLength = file.length();
		final long restSize = fileLength % unitSize;

		// For a 10-byte file and unit 4 this gives 2 full units, then 3 once the rest is counted.
		// An empty file gives 0.
		int unitCount = (int) (fileLength / unitSize);

		// a remaining partial unit counts as one more unit
		if (restSize != 0) {
			unitCount++;
		}
		return unitCount;
	}

	/**
	 * 유닛별 청크수를 계산 method.
	 * @param file
	 * @param unitSize 유닛사이즈
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Point> calculateUnitChunks(final File file, final long unitSize) throws Exception {
		if (unitSize <= 0) {
			throw new IllegalArgumentException("Invalid Unit Size(" + unitSize + ").");
		}

		final ArrayList<Point> units = new ArrayList<Point>();

		final long fileLength = file.length();
		final long restSize = fileLength % unitSize;

		final int fullUnitCount = (int) (fileLength / unitSize);

		for (int idx = 0; idx < fullUnitCount; idx++) {
			// Point.x is the unit index and Point.y its byte size. For 10 bytes and unit 4 the
			// list is (0,4),(1,4),(2,2). An empty file gives an empty list.
			units.add(new Point(idx, (int) unitSize));
		}

		// a remaining partial unit is added as the last unit
		if (restSize != 0) {
			units.add(new Point(fullUnitCount, (int) restSize));
		}
		return units;
	}

}
