/*
 * Holds the state of one file upload: the target server, the file, and how the file is split into
 * fixed-size units with a per-unit upload flag. The constructor records the settings and fills the
 * file-derived fields with -1 or null, and initiate() must run next to read the file's length,
 * modification time and unit count and to allocate the flag array. After that,
 * areAllUnitsUploaded() and getTransferByteSize() read the flags, where 1 marks a finished unit.
 * isExpired() measures age from preparedTime, which only its setter assigns.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.helper.FileHelper;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.Service;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 파일 업로드 요청에 대한 meta data
 */
public class MetaData {

  private Version sosVersion;
  private Service service;
  private String udServer;
  private UploadType uploadType;
  private UploadWay uploadWay;
  private File file;
  private long fileLength;
  private long fileLastModifiedTime;
  private FileType fileType;

  private String id;
  private long unitSize = 0L;
  private int unitCount = 0;
  /**
   * One slot per unit, with 1 meaning that unit is uploaded; the atomic array lets several upload
   * threads mark units without locking.
   */
  private AtomicIntegerArray unitUploadInfo;
  private Result result;

  /**
   * Epoch milliseconds used by isExpired(); while it is never set it stays 0, so isExpired()
   * reports true.
   */
  private long preparedTime;

  private static final int EXPIRE_HOUR = 8;

  public MetaData() {
  }

  /**
   * File-derived fields get -1 or null here and stay that way until initiate() runs.
   */
  public MetaData(Version sosVersion, Service service, String udServer,
      UploadType uploadType, UploadWay uploadWay,
      File file, FileType fileType, long unitSize)  {
    this.sosVersion = sosVersion;
    this.service = service;
    this.udServer = udServer;
    this.uploadType = uploadType;
    this.uploadWay = uploadWay;
    this.file = file;
    this.fileLength = -1;
    this.fileLastModifiedTime = -1;
    this.fileType = fileType;
    this.id = null;
    this.unitSize = unitSize;
    this.unitCount = -1;
    this.unitUploadInfo = null;
    this.result = null;
  }

  /**
   * Must be called before areAllUnitsUploaded() or getTransferByteSize(), which read
   * unitUploadInfo and would throw on null. It snapshots the file's length and modification time
   * at this moment, and it resets every unit flag to 0.
   */
  public MetaData initiate() throws Exception {
    fileLength = file.length();
    fileLastModifiedTime = file.lastModified();
    unitCount = FileHelper.calculateUnitCount(file, unitSize);
    unitUploadInfo = new AtomicIntegerArray(unitCount);
    return this;
  }

  /**
   * Returns true only if every slot equals 1, so an empty array also gives true. The loop does not
   * stop at the first missing unit.
   */
  public boolean areAllUnitsUploaded() {
    boolean uploaded = true;
    for (int i=0; i<unitUploadInfo.length(); i++) {
      if (unitUploadInfo.get(i) != 1) {
        uploaded = false;
      }
    }

    return uploaded;
  }

  /**
   * Sums the bytes of units not yet marked 1, giving full units unitSize each and the last unit
   * only what is left of the file. For example, with a 2500-byte file, unitSize 1000 and unitCount
   * 3, lastByteOffset is 2499 and the last unit counts 2499 - 2000 + 1 = 500. It uses the file's
   * current length, not the cached fileLength.
   */
  public long getTransferByteSize() {
    long transferByteSize = 0;
    long lastByteOffset = file.length() - 1;
    for (int i=0; i<unitCount; i++) {
      if (unitUploadInfo.get(i) != 1) {
        // UpperBound 아님
        if (i != unitCount-1) {
          transferByteSize += unitSize;
        } else {
          transferByteSize += lastByteOffset - (i * unitSize) + 1;
        }
      }
    }

    return transferByteSize;
  }

  public Version getSosVersion() {
    return sosVersion;
  }

  public void setSosVersion(Version sosVersion) {
    this.sosVersion = sosVersion;
  }

  public Service getService() {
    return service;
  }

  public void setService(Service service) {
    this.service = service;
  }

  public String getUdServer() {
    return udServer;
  }

  public void setUdServer(String udServer) {
    this.udServer = udServer;
  }

  public UploadType getUploadType() {
    return uploadType;
  }

  public void setUploadType(UploadType uploadType) {
    this.uploadType = uploadType;
  }

  public UploadWay getUploadWay() {
    return uploadWay;
  }

  public void setUploadWay(UploadWay uploadWay) {
    this.uploadWay = uploadWay;
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public long getFileLength() {
    return fileLength;
  }

  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }

  public long getFileLastModifiedTime() {
    return fileLastModifiedTime;
  }

  public void setFileLastModifiedTime(long fileLastModifiedTime) {
    this.fileLastModifiedTime = fileLastModifiedTime;
  }

  public FileType getFileType() {
    return fileType;
  }

  public void setFileType(FileType fileType) {
    this.fileType = fileType;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getUnitSize() {
    return unitSize;
  }

  public void setUnitSize(long unitSize) {
    this.unitSize = unitSize;
  }

  public int getUnitCount() {
    return unitCount;
  }

  public void setUnitCount(int unitCount) {
    this.unitCount = unitCount;
  }

  public AtomicIntegerArray getUnitUploadInfo() {
    return unitUploadInfo;
  }

  public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo) {
    this.unitUploadInfo = unitUploadInfo;
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

  public long getPreparedTime() {
    return preparedTime;
  }

  public void setPreparedTime(long preparedTime) {
    this.preparedTime = preparedTime;
  }

  /**
   * toHours truncates, so the result turns true only once 9 full hours have passed. At 8h59m
   * elapsed it gives 8, which is not greater than 8.
   */
  public boolean isExpired() {
    return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - this.preparedTime) > EXPIRE_HOUR;
  }

  @Override
  public String toString() {
    return MetaData.class.getSimpleName() + "{" +
        "sosVersion=" + sosVersion +
        ", service=" + service +
        ", udServer=" + udServer +
        ", uploadType=" + uploadType +
        ", uploadWay=" + uploadWay +
        ", file=" + file +
        ", fileLength=" + fileLength +
        ", fileLastModifiedTime=" + fileLastModifiedTime +
        ", fileLength=" + fileLength +
        ", fileType=" + fileType +
        ", id=" + id +
        ", unitSize=" + unitSize +
        ", unitCount=" + unitCount +
        ", unitUploadInfo=" + unitUploadInfo +
        ", result=" + result +
        '}';
  }
}
