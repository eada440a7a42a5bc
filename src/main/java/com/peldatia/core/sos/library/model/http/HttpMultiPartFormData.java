/*
 * Builds and streams a multipart form body of text parts, at most one file part and a closing
 * tail. write first renders all text parts and the file part's headers into one string, so that
 * the exact body length can be set as Content-Length before streaming: string plus inclusive file
 * range plus tail. It then writes that string and hands the file range to writeFileData, which
 * reads it in chunks, reports progress and times the writes. It ends with the tail. Parameters and
 * the file param must be set before write, and getFileDataTransferInfo reads the time recorded by
 * it.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Fields are filled by addStringParam and setFileParam; write reads them, and
 * fileDataTransferTimeMillis keeps the result of the last write.
 */
public class HttpMultiPartFormData extends HttpData {

    /**
     * Charset used to turn encoded bytes back into one-char-per-byte strings, and the default
     * charset named for text parts.
     */
    private static final String CHARSET_NAME = "ISO-8859-1";

    private HttpContentType stringContentType;
    private List<NameValuePair> stringParams = new ArrayList<>();

    private FileParam fileParam = null;
    /**
     * Stays -1 until a write that has a file param; then it holds the milliseconds spent in the
     * file-data write calls.
     */
    private long fileDataTransferTimeMillis = -1;

    private String charSet;

    public HttpMultiPartFormData(HttpContentType httpContentType) {
        super(httpContentType);
        this.stringContentType = HttpContentType.TEXT_PLAIN_TYPE;
        this.charSet = CHARSET_NAME;
    }

    public HttpMultiPartFormData(HttpContentType httpContentType, HttpContentType stringContentType, String charSet) {
        super(httpContentType);
        this.stringContentType = stringContentType;
        this.charSet = charSet;
    }

    public HttpMultiPartFormData addStringParam(NameValuePair stringNameValuePair) {
        stringParams.add(stringNameValuePair);
        return this;
    }

    public void setFileParam(FileParam fileParam) {
        this.fileParam = fileParam;
    }

    public FileParam getFileParam() {
        return fileParam;
    }

    /**
     * Needs a file param; reports its inclusive range size with the time from the last write, or
     * -1 if write has not sent file data.
     */
    @Override public FileDataTransferInfo getFileDataTransferInfo() {
        return new FileDataTransferInfo(fileParam.getFileDataTransferByteSize(), fileDataTransferTimeMillis);
    }

    @Override public void write(HttpURLConnection httpURLConnection, boolean retry, FileUploadListener fileUploadListener) throws Exception {
        // 전송될 데이터 길이 구하기 위한 Multi-Part Form Data
        StringBuffer multiPartStringBuffer = new StringBuffer();
        if (stringParams != null && !stringParams.isEmpty()) {
            for (NameValuePair nameValuePair : stringParams) {
                String multiPartStringEntity = HttpMultiPartFormData.buildMultiPartStringEntity(stringContentType, nameValuePair.getName(), nameValuePair.getValue(), charSet);
                multiPartStringBuffer.append(multiPartStringEntity);
            }
        }

        long fileDataTransferBytes = 0;
        if (fileParam != null) {
            // Offsets are inclusive, so 0 to 9999 gives 10000 bytes.
            fileDataTransferBytes = fileParam.getEndByteOffset() - fileParam.getStartByteOffset() + 1;
            String multiPartFileStringEntity =
                    HttpMultiPartFormData.buildMultiPartFileStringEntity(fileParam.getName(), CHARSET_NAME, fileParam.getFile(), fileParam.getStartByteOffset(), fileParam.getEndByteOffset());
            multiPartStringBuffer.append(multiPartFileStringEntity);
        }

        // Multi-Part Form Data 전송 길이 구하기
        long postContentLength = multiPartStringBuffer.toString().length() + fileDataTransferBytes + TAIL.length();

        // 생성한 Multi-Part Form Data 전송 설정
        httpURLConnection.setDoOutput(true);
        // Content-Type carries the boundary that separates the parts: the content type value
        // followed by '; boundary=***SOS-HTTP-REQUEST***'.
        httpURLConnection.setRequestProperty(HttpField.CONTENT_TYPE.getValue(),
                httpContentType.getValue() + SEMICOLON_SPACE + BOUNDARY + "=" + HttpData.MULTIPART_BOUNDARY);
        httpURLConnection.setRequestProperty(HttpField.CONTENT_LENGTH.getValue(), String.valueOf(postContentLength));
        // Fixed-length mode makes the connection stream the body without buffering it, so the
        // bytes written below must add up to exactly postContentLength. The string part's char
        // count equals its byte count because writeBytes sends one byte per char.
        httpURLConnection.setFixedLengthStreamingMode((int)postContentLength);

        // Multi-Part Form Data 전송
        DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
        // Text parts and the file part's headers go first; the file bytes then follow the file
        // part's blank line.
        dos.writeBytes(multiPartStringBuffer.toString());
        dos.flush();

        if (fileParam != null) {
            // Stores the time spent writing file bytes for getFileDataTransferInfo.
            fileDataTransferTimeMillis = HttpMultiPartFormData.writeFileData(dos, fileParam.getFile(), fileParam.getUnitIndex(),
                    fileParam.getUnitCount(), fileParam.getStartByteOffset(), fileParam.getEndByteOffset(), fileParam.getBufferSize(), retry, fileUploadListener);
        }

        // Ends the body after the file bytes, or after the text parts when there is no file.
        dos.writeBytes(TAIL);

        dos.flush();
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * The value is encoded in the given charset, and its bytes are read back as ISO-8859-1. Each
     * byte becomes one char, so writeBytes, which keeps only the low byte of each char, sends the
     * encoded bytes unchanged.
     */
    private static String buildMultiPartStringEntity(HttpContentType stringContentType, String key, String value, String charset) throws Exception {
        // Each part starts with CRLF, so the first part's CRLF comes before the first delimiter,
        // and every later one ends the previous part's data.
        StringBuffer entity = new StringBuffer()
                .append(CRLF).append(HttpData.DELIMITER + HttpData.MULTIPART_BOUNDARY).append(CRLF)
                .append(HttpField.CONTENT_DISPOSITION.getValue() + COLON_SPACE + FORM_DATA + SEMICOLON_SPACE + NAME + "=" + HttpData.convertToDoubleQuotedValue(key) + CRLF)
                .append(HttpField.CONTENT_TYPE.getValue() + COLON_SPACE + stringContentType.getValue() + SEMICOLON_SPACE + CHARSET + "=" + charset).append(CRLF)
                .append(CRLF).append(new String(value.getBytes(charset), CHARSET_NAME));
        return entity.toString();
    }

    /**
     * The file name's platform-default bytes are read back as the given charset, ISO-8859-1, one
     * char per byte. The part's own Content-Length repeats the inclusive range size.
     */
    private static String buildMultiPartFileStringEntity(String key, String charset, File file, long startByteOffset, long endByteOffset) throws Exception {
        StringBuffer value = new StringBuffer();
        value.append(CRLF).append(HttpData.DELIMITER + HttpData.MULTIPART_BOUNDARY).append(CRLF)
             .append(HttpField.CONTENT_DISPOSITION.getValue() + COLON_SPACE + FORM_DATA + SEMICOLON_SPACE + NAME + EQUALS + HttpData.convertToDoubleQuotedValue(key)
                     + SEMICOLON_SPACE + FILENAME + EQUALS + HttpData.convertToDoubleQuotedValue(new String(file.getName().getBytes(), charset)) + CRLF)
             .append(HttpField.CONTENT_TYPE.getValue() + COLON_SPACE + HttpContentType.APPLICATION_OCTET_STREAM_TYPE.getValue() + CRLF)
             .append(HttpField.CONTENT_TRANSFER_ENCODING.getValue() + COLON_SPACE + BINARY + CRLF)
             .append(HttpField.CONTENT_LENGTH.getValue() + COLON_SPACE + (endByteOffset - startByteOffset + 1)).append(CRLF)
             .append(CRLF);
        return value.toString();
    }

    /**
     * Sends the inclusive range startByteOffset..endByteOffset of the file in chunks of at most
     * bufferSize bytes. It returns the total milliseconds spent in the write calls, which leaves
     * out the file reads.
     */
    private static long writeFileData(DataOutputStream dos, File file, int unitIndex, int unitCount,
            long startByteOffset, long endByteOffset, int bufferSize, boolean isRetry, FileUploadListener fileUploadListener) throws Exception {
        long fileDataStreamSendTimeMillis = 0;

        long startByte = startByteOffset;
        long endByte = endByteOffset;
        // A reversed range is narrowed to the single byte at startByteOffset.
        if (endByteOffset < startByteOffset) {
            endByte = startByteOffset;
        }

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");

            int remainedByteSize = (int)(endByte - startByte + 1);
            int totalByteSizeToRead = remainedByteSize;
            int byteSizeToWriteAtOnce = remainedByteSize;

            // A bufferSize of zero or less sends the whole range as one chunk.
            if (bufferSize > 0) {
                byteSizeToWriteAtOnce = Math.min(remainedByteSize, bufferSize);
            }

            byte[] fileDataBuffer = new byte[byteSizeToWriteAtOnce];
            Arrays.fill(fileDataBuffer, (byte)0);

            // Reading starts at the given startByteOffset; the narrowing above only changes the
            // count.
            randomAccessFile.seek(startByteOffset);
            // 매번 버퍼 단위 크기만큼 전송하여 전체 전송 크기를 Content-Length 와 맞춘다
            while (randomAccessFile.read(fileDataBuffer, 0, byteSizeToWriteAtOnce) != -1) {
                long fileDataSendStartTime = System.currentTimeMillis();
                dos.write(fileDataBuffer, 0, byteSizeToWriteAtOnce);
                fileDataStreamSendTimeMillis += System.currentTimeMillis() - fileDataSendStartTime;

                // Progress is reported once per chunk, with the chunk size and the range total,
                // and not at all on retries.
                if (fileUploadListener != null && !isRetry) {
                    fileUploadListener.publishFileDataUploadProgress(byteSizeToWriteAtOnce, totalByteSizeToRead, unitIndex, unitCount);
                }
                // Example: range 0..9999 with bufferSize 4096 gives chunks of 4096, 4096 and 1808;
                // after the third, remainedByteSize is 0 and the loop stops, having sent 10000
                // bytes.
                remainedByteSize -= byteSizeToWriteAtOnce;
                if (remainedByteSize <= 0) {
                    break;
                }
                // The chunk only shrinks, down to the bytes still owed.
                byteSizeToWriteAtOnce = Math.min(remainedByteSize, byteSizeToWriteAtOnce);
            }
        } finally {
            // The file is closed even if a read or write throws; a failure while closing is
            // ignored.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {}
            }
        }
        return fileDataStreamSendTimeMillis;
    }

    /**
     * Describes one file part: the form field name, the file, its unit position among unitCount
     * units, the inclusive byte range to send and the chunk size.
     */
    public static class FileParam {

        private String name;
        private File file;
        private int unitIndex;
        private int unitCount;

        private long startByteOffset;
        private long endByteOffset;
        private int bufferSize;

        public FileParam(String name, File file, int unitIndex, int unitCount,
                long startByteOffset, long endByteOffset, int bufferSize) {
            this.name = name;
            this.file = file;
            this.unitIndex = unitIndex;
            this.unitCount = unitCount;
            this.startByteOffset = startByteOffset;
            this.endByteOffset = endByteOffset;
            this.bufferSize = bufferSize;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        public int getUnitIndex() {
            return unitIndex;
        }

        public int getUnitCount() {
            return unitCount;
        }

        public long getEndByteOffset() {
            return endByteOffset;
        }

        public long getStartByteOffset() {
            return startByteOffset;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Inclusive range size, matching the count write uses for Content-Length.
         */
        public long getFileDataTransferByteSize() {
            return endByteOffset - startByteOffset + 1;
        }
    }

}
