/*
 * Accumulates a byte count and an elapsed time in milliseconds for file data sent over HTTP, and
 * derives throughput from them. The add methods sum values across several sends, while the setters
 * replace them.
 */
package com.peldatia.core.sos.library.model;

/**
 * Http 프로토콜로 파일 데이터 전송에 대한 요청시 요청 정보를 가지고 있는 model class.<br>
 * Transfer 속도 계산을 위해 총 전송 byte 크기와 전송하는 데 소요된 시간을 제공한다.
 */
public class FileDataTransferInfo {

    private long transferByteSize;
    private long transferTimeMillis;

    public FileDataTransferInfo() {
        this.transferByteSize = 0;
        this.transferTimeMillis = 0;
    }

    public FileDataTransferInfo(long transferByteSize, long transferTimeMillis) {
        this.transferByteSize = transferByteSize;
        this.transferTimeMillis = transferTimeMillis;
    }

    public long getTransferByteSize() {
        return transferByteSize;
    }

    public void setTransferByteSize(long transferByteSize) {
        this.transferByteSize = transferByteSize;
    }

    public void addTransferByteSize(long transferByteSize) {
        this.transferByteSize += transferByteSize;
    }

    public long getTransferTimeMillis() {
        return transferTimeMillis;
    }

    public void setTransferTimeMillis(long transferTimeMillis) {
        this.transferTimeMillis = transferTimeMillis;
    }

    public void addTransferTimeMillis(long transferTimeMillis) {
        this.transferTimeMillis += transferTimeMillis;
    }

    /**
     * Divides kilobytes by seconds: 2048 bytes over 500 ms gives 2 / 0.5 = 4.0. With zero
     * milliseconds the double division yields Infinity, or NaN if the byte count is also zero.
     */
    public double getKiloBytesPerSecond() {
        return (transferByteSize / 1024d) / (transferTimeMillis / 1000d);
    }

    /**
     * Same ratio without the 1024 step: 2048 bytes over 500 ms gives 4096.0.
     */
    public double getBytesPerSecond() {
        return transferByteSize / (transferTimeMillis / 1000d);
    }

    @Override
    public String toString() {
        return FileDataTransferInfo.class.getSimpleName() + "{" +
                "transferByteSize=" + transferByteSize +
                ", transferTimeMillis=" + transferTimeMillis + "}";
    }
}
