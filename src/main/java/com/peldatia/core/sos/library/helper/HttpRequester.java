/*
 * Builds an HttpURLConnection with the SOS identification headers and timeouts, writes a request
 * body for POST types, and turns the reply into a Response. Callers first obtain a connection from
 * getHttpURLConnection and then pass it to sendSosRequest. That method picks a body format per
 * RequestType in buildHttpData, writes it, and then reads the status and text in getResponse. The
 * two retry timeout methods widen connect and read timeouts as the retry count grows, so callers
 * can open a new connection with larger limits on each attempt.
 */
package com.peldatia.core.sos.library.helper;

import android.os.Build;
import android.util.Log;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.ExtendedHttpRequestInterceopter;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.http.HttpData;
import com.peldatia.core.sos.library.model.http.HttpDataFactory;
import com.peldatia.core.sos.library.model.http.HttpGraphQlData;
import com.peldatia.core.sos.library.model.http.HttpJsonData;
import com.peldatia.core.sos.library.model.http.HttpMultiPartFormData;
import com.peldatia.core.sos.library.model.http.HttpUrlEncodedFormData;
import com.peldatia.core.sos.library.model.response.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Http통신을 위한 유틸리티헬퍼 클래스
 * 
 */
public final class HttpRequester {

	/**
	 * Log tag used by the request trace in sendSosRequest.
	 */
	private static final String TAG = HttpRequester.class.getSimpleName();

	public static final String PROTOCOL = "http";

	public static final String HTTP_METHOD_GET = "GET";

	public static final String HTTP_METHOD_POST = "POST";

	private static final String REQUEST_HEADER_SOS_OS = "X-SOS-OS";

	private static final String REQUEST_HEADER_SOS_DEVICE = "X-SOS-Device";

	private static final String REQUEST_HEADER_SOS_NETWORK = "X-SOS-Network";

	private static final String REQUEST_HEADER_SOS_SERVICE = "X-SOS-Service";

	private static final String REQUEST_HEADER_SOS_VERSION = "X-SOS-Version";

	private static final String REQUEST_HEADER_SOS_REQUEST_ID = "X-SOS-Request-Id";

	public static final String CLOSE = "Close";

	/**
	 * Retry timeouts add retryCount raised to these powers, in seconds, to the defaults below, and
	 * are then clamped to the maximum values.
	 */
	private static final int READ_TIMEOUT_TIME_EXPONENT = 2;

	private static final int CONNECT_TIMEOUT_TIME_EXPONENT = 2;

	private static final int CONNECT_TIMEOUT_MAX_TIME_MILLIS = 30 * 1000;

	private static final int READ_TIMEOUT_MAX_TIME_MILLIS = 60 * 1000;

	// multiplier applied to the exponential read timeout increment
	private static final int READ_TIMEOUT_TIME_MULTIPLIER = 2;

	/**
	 * ConnectTimeout 기본값
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 10 * 1000;

	/**
	 * ReadTimeout 기본값
	 */
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 20 * 1000;

	static {
		// disable HTTP keep-alive before Froyo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// This runs once, when the class is loaded, so the property is set before any
			// connection from this class is opened on API levels below 8.
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Request URL 지정하는 method.
	 * @param baseURL 기본 URL
	 * @param requestType 요청타입
	 * @param parameterMap 파라미터맵
	 * @return
	 * @throws Exception
	 */
	private static String getURLSpec(String baseURL
			, RequestType requestType
			, Map<String, Object> parameterMap) throws Exception {
		StringBuffer urlBuilder = new StringBuffer(baseURL);
		// Only GET requests carry parameters in the query string, encoded as UTF-8; POST
		// parameters go into the body through buildHttpData instead, and a null or empty map
		// leaves the base URL unchanged.
		if (HTTP_METHOD_GET.equalsIgnoreCase(requestType.getHttpMethod()) && parameterMap != null) {
			if (!parameterMap.isEmpty()) {
				urlBuilder.append("?").append(HttpData.buildQueryString(parameterMap, "UTF-8"));
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * Request Http Header 추가하는 method.
	 * @param httpURLConnection
	 * @param requestId
	 * @param httpRequestInterceptor
	 * @throws Exception
	 */
	private static void addRequestHeader(HttpURLConnection httpURLConnection, String requestId, HttpRequestInterceptor httpRequestInterceptor) throws Exception {
		// setRequestProperty replaces any existing Connection value, so each request asks the
		// server to close the socket after the reply.
		httpURLConnection.setRequestProperty(HttpField.CONNECTION.getValue(), CLOSE);
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_OS, CommonHelper.getAndroidVersionInfo());
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_DEVICE, CommonHelper.getDeviceName());
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_NETWORK, NetworkHelper.getNetworkInfoSummary(SOS.getContext()));
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_SERVICE, SOS.getServiceInfo());
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_VERSION, SOS.VERSION.convertToString());
		// The request id is sent so that server entries can be matched with the "Request[id]" log
		// line written in sendSosRequest.
		httpURLConnection.addRequestProperty(REQUEST_HEADER_SOS_REQUEST_ID, requestId);

		//add custom header
		if (httpRequestInterceptor != null && httpRequestInterceptor instanceof ExtendedHttpRequestInterceopter) {
			Map<String, String> customHeader = new HashMap<String, String>();
			((ExtendedHttpRequestInterceopter) httpRequestInterceptor).handleCustomHeader(customHeader);
			for (String key : customHeader.keySet()) {
				httpURLConnection.addRequestProperty(key, customHeader.get(key));
			}
		}
	}

	/**
	 * 기본 HttpURLConnection 얻기 method.
	 * @param baseURL
	 * @param requestId
	 * @param requestType
	 * @param parameterMap
	 * @param connectTimeoutMillis
	 * @param readTimeoutMillis
	 * @param httpRequestInterceptor
	 * @return
	 * @throws Exception
	 */
	public static HttpURLConnection getHttpURLConnection(String baseURL
			, String requestId
			, RequestType requestType
			, Map<String, Object> parameterMap
			, int connectTimeoutMillis
			, int readTimeoutMillis
			, HttpRequestInterceptor httpRequestInterceptor) throws Exception {

		// All headers and options are set here, before anything triggers the connection, because
		// HttpURLConnection rejects request properties once it has connected.
		final String urlSpec = getURLSpec(baseURL, requestType, parameterMap);
		final URL connectionURL = new URL(urlSpec);
		final HttpURLConnection httpURLConnection = (HttpURLConnection) connectionURL.openConnection();

		addRequestHeader(httpURLConnection, requestId, httpRequestInterceptor);

		httpURLConnection.setConnectTimeout(connectTimeoutMillis);
		httpURLConnection.setReadTimeout(readTimeoutMillis);
		httpURLConnection.setDoInput(true);
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setDefaultUseCaches(false);
		httpURLConnection.setRequestMethod(requestType.getHttpMethod());

		return httpURLConnection;
	}

	/**
	 * SOS 요청을 보내는 method.
	 * @param httpURLConnection
	 * @param requestId
	 * @param requestType
	 * @param parameterMap
	 * @param retryRequest
	 * @param fileUploadListener
	 * @return
	 * @throws Exception
	 */
	public static <T> Response sendSosRequest(HttpURLConnection httpURLConnection,
			String requestId,
			RequestType requestType,
			Map<String, Object> parameterMap,
			boolean retryRequest,
			FileUploadListener fileUploadListener) throws Exception {

		// This logs the method, headers, URL, parameters and retry flag before any body is
		// written.
		Log.i(TAG, "Request[" + requestId + "] RequestType = " + requestType
			+ ", RequestMethod = " + httpURLConnection.getRequestMethod()
			+ ", RequestProperties = " + (httpURLConnection.getRequestProperties() == null ? httpURLConnection.getRequestProperties() : httpURLConnection.getRequestProperties().toString())
			+ ", URL = " + httpURLConnection.getURL().toString()
			+ ", ParameterMap = " + parameterMap
			+ ", RetryRequest = " + retryRequest);

		// This stays null for GET, and for POST when no body is built, so the Response then
		// carries no transfer info.
		FileDataTransferInfo fileDataTransferInfo = null;
		if (HTTP_METHOD_POST.equalsIgnoreCase(requestType.getHttpMethod())) {
			// buildHttpData returns null for an empty map or an unhandled type; in that case
			// nothing is written and the connection is read as is.
			final HttpData httpData = buildHttpData(requestType, parameterMap);
			if (httpData != null) {
				// The body must be fully written before getResponse asks for the input stream,
				// because that call sends the request.
				httpData.write(httpURLConnection, retryRequest, fileUploadListener);
				fileDataTransferInfo = httpData.getFileDataTransferInfo();
			}
		}
		
		return getResponse(httpURLConnection, fileDataTransferInfo);
	}

	/**
	 * 응답을 읽어 응답정보를 구축하는 method.
	 * @param httpURLConnection
	 * @param fileDataTransferInfo
	 * @return
	 * @throws Exception
	 */
	public static Response getResponse(HttpURLConnection httpURLConnection
			, FileDataTransferInfo fileDataTransferInfo) throws Exception {

		BufferedReader reader = null;
		InputStream is = null;
		int responseCode = -1;
		// HttpURLConnection throws from getInputStream for error statuses, so the catch switches
		// to the error stream to keep the server's error body. If getResponseCode fails there too,
		// as it does when no reply arrives at all, that exception reaches the caller.
		try {
			is = httpURLConnection.getInputStream();
			responseCode = httpURLConnection.getResponseCode();
		} catch (Exception e) {
			try {
				is = httpURLConnection.getErrorStream();
				responseCode = httpURLConnection.getResponseCode();
			} catch (Exception e2) {
				throw e2;
			}
		}

		// An error answer without a body has no error stream: its body is empty.
		if (is == null) {
			return new Response(responseCode, "", fileDataTransferInfo);
		}

		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer response = new StringBuffer();
			String readLine = null;
			// readLine drops line terminators, so a multi-line body such as "a\nb" is stored as
			// "ab".
			while ((readLine = reader.readLine()) != null) {
				response.append(readLine);
			}
			return new Response(responseCode, response.toString(), fileDataTransferInfo);
		} catch (Exception e) {
			throw e;
		} finally {
			// Closing the reader also closes the wrapped input stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
					// Empty ignored
				}
			}
		}
	}

	/**
	 * 재시도에서의 Http연결될 때의 connectionTimeout 얻기 method.
	 * @param retryCount 재시도 횟수
	 * @return
	 */
	public static int getRetryConnectTimeoutMillis(int retryCount) {
		// Example: retry 0 gives 10000 ms and retry 3 gives 10000 + 9×1000 = 19000 ms, while retry
		// 5 would give 35000 ms and is clamped to 30000 ms.
		int retryTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS + ((int) Math.pow(retryCount, CONNECT_TIMEOUT_TIME_EXPONENT) * 1000);
		if(retryTimeout > CONNECT_TIMEOUT_MAX_TIME_MILLIS) {
			retryTimeout = CONNECT_TIMEOUT_MAX_TIME_MILLIS;
		}
		return retryTimeout;
	}

	/**
	 * 재시도에서의 Http연결될 때의 readTimeout 얻기 method.
	 * @param retryCount 재시도 횟수
	 * @return
	 */
	public static int getRetryReadTimeoutMillis(int retryCount) {
		// Example: retry 3 gives 20000 + 9×2×1000 = 38000 ms, while retry 5 would give 70000 ms
		// and is clamped to 60000 ms.
		int retryTimeout = DEFAULT_READ_TIMEOUT_MILLIS +
				((int) Math.pow(retryCount, READ_TIMEOUT_TIME_EXPONENT)
						* READ_TIMEOUT_TIME_MULTIPLIER * 1000);
		if (retryTimeout > READ_TIMEOUT_MAX_TIME_MILLIS) {
			retryTimeout = READ_TIMEOUT_MAX_TIME_MILLIS;
		}
		return retryTimeout;
	}

	/**
	 * 전송될 Http Data구축 method.
	 *@param requestType 요청타입
	 *@param parameterMap
	 *@return HttpData
	 */
	private static HttpData buildHttpData(final RequestType requestType, final Map<String, Object> parameterMap) throws Exception {
		// An empty map means no body, even for POST types that usually send one.
		if (parameterMap == null || parameterMap.isEmpty()) {
			return null;
		}

		HttpData httpData = null;
		switch (requestType) {
		// This sends a whole-file or single-unit upload as multipart form data. The casts require
		// the map to hold a String, File, Integer or Long under each key, or a ClassCastException
		// is thrown. The file part carries the unit position and the byte range to send.
		case NORMAL_UPLOAD:
			final HttpMultiPartFormData multipartData = (HttpMultiPartFormData) HttpDataFactory
					.create(HttpContentType.MULTIPART_FORM_DATA);
			multipartData
					.addStringParam(new BasicNameValuePair("userId", (String) parameterMap.get("userId")))
					.addStringParam(
							new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
					.setFileParam(
							new HttpMultiPartFormData.FileParam("file",
									(File) parameterMap.get("file"),
									(Integer) parameterMap.get("unitIndex"),
									(Integer) parameterMap.get("unitCount"),
									(Long) parameterMap.get("startByteOffset"),
									(Long) parameterMap.get("endByteOffset"),
									(Integer) parameterMap.get("bufferSize")));
			// maxEncodeTime is optional and is sent as decimal text only when the key is present.
			if (parameterMap.containsKey("maxEncodeTime")) {
				multipartData.addStringParam(
						new BasicNameValuePair("maxEncodeTime", Integer
								.toString(((Integer) parameterMap
								.get("maxEncodeTime")).intValue())));
			}
			httpData = multipartData;
			break;
		// The preparation step sends only text fields, url-encoded; "length" must already be a
		// String in the map.
		case CHUNK_UPLOAD_PREPARATION:
			final HttpUrlEncodedFormData urlEncodedData = (HttpUrlEncodedFormData) HttpDataFactory
					.create(HttpContentType.APPLICATION_X_WWW_FORM_URLENCODED);
			urlEncodedData
					.addStringParam(
							new BasicNameValuePair("userId", (String) parameterMap.get("userId")))
					.addStringParam(
							new BasicNameValuePair("length", (String) parameterMap.get("length")))
					.addStringParam(
							new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
					.addStringParam(
							new BasicNameValuePair("filename", (String) parameterMap.get("filename")));
			httpData = urlEncodedData;
			break;
		// This has the same multipart layout as NORMAL_UPLOAD, but it identifies the upload by id
		// and range instead of userId.
		case CHUNK_UPLOAD:
			final HttpMultiPartFormData chunkMultipartData = (HttpMultiPartFormData) HttpDataFactory
					.create(HttpContentType.MULTIPART_FORM_DATA);
			chunkMultipartData.addStringParam(
					new BasicNameValuePair("id", (String) parameterMap.get("id")))
					.addStringParam(new BasicNameValuePair("range", (String) parameterMap.get("range")))
					.addStringParam(
							new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
					.setFileParam(
							new HttpMultiPartFormData.FileParam("file",
									(File) parameterMap.get("file"),
									(Integer) parameterMap.get("unitIndex"),
									(Integer) parameterMap.get("unitCount"),
									(Long) parameterMap.get("startByteOffset"),
									(Long) parameterMap.get("endByteOffset"),
									(Integer) parameterMap.get("bufferSize")));
			if (parameterMap.containsKey("maxEncodeTime")) {
				chunkMultipartData.addStringParam(new BasicNameValuePair("maxEncodeTime", Integer
						.toString(((Integer) parameterMap.get("maxEncodeTime")).intValue())));
			}
			httpData = chunkMultipartData;
			break;
		// The whole parameter map is sent as a JSON body.
		case ERROR_LOG_DISPATCH:
			final HttpJsonData jsonData = (HttpJsonData) HttpDataFactory.create(HttpContentType.APPLICATION_JSON_TYPE);
			jsonData.addParam(parameterMap);
			httpData = jsonData;
			break;
		case VIDEO_SESSION:
				final HttpJsonData videoSessionJsonData = (HttpJsonData) HttpDataFactory.create(HttpContentType.APPLICATION_JSON_TYPE);
				videoSessionJsonData.addParam(parameterMap);
				httpData = videoSessionJsonData;
				break;
		// The numeric fields go through String.valueOf, so a missing key is sent as the text
		// "null" rather than failing. The file part takes its index, count and read size from the
		// chunk keys.
		case VIDEO_UPLOAD:
			final HttpMultiPartFormData videoMultipartData = (HttpMultiPartFormData) HttpDataFactory
			.create(HttpContentType.VIDEO_MULTIPART_FORM_DATA);
			videoMultipartData
				.addStringParam(new BasicNameValuePair("fileName", (String) parameterMap.get("fileName")))
				.addStringParam(new BasicNameValuePair("fileSize", String.valueOf(parameterMap.get("fileSize"))))
				.addStringParam(new BasicNameValuePair("key", (String) parameterMap.get("key")))
				.addStringParam(new BasicNameValuePair("chunkIndex", String.valueOf(parameterMap.get("chunkIndex"))))
				.addStringParam(new BasicNameValuePair("chunkSize", String.valueOf(parameterMap.get("chunkSize"))))
				.addStringParam(new BasicNameValuePair("currentChunkSize", String.valueOf(parameterMap.get("currentChunkSize"))))
				.addStringParam(new BasicNameValuePair("chunkUpload", String.valueOf(parameterMap.get("chunkUpload"))))
				.setFileParam(
					new HttpMultiPartFormData.FileParam("file",
							(File) parameterMap.get("file"),
							(Integer) parameterMap.get("chunkIndex"),
							(Integer) parameterMap.get("chunkCount"),
							(Long) parameterMap.get("startByteOffset"),
							(Long) parameterMap.get("endByteOffset"),
							(Integer) parameterMap.get("chunkSize")));
				httpData = videoMultipartData;
				break;
			// Only the "key" value is passed to the GraphQL body; all other entries in the map are
			// ignored.
			case VIDEO_VALIDATE:
				final HttpGraphQlData videoValidateJsonData = (HttpGraphQlData) HttpDataFactory.create(HttpContentType.GRAPH_QL_QUERY);
				videoValidateJsonData.addParam(String.valueOf(parameterMap.get("key")));
				httpData = videoValidateJsonData;
				break;
		// Any other request type builds no body, so sendSosRequest writes nothing.
		default:
			break;
		}
		return httpData;
	}
}
