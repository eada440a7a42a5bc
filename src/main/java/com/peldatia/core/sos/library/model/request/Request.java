/*
 * Runs one HTTP API request as a Callable, retrying failed attempts with a growing back-off and
 * longer timeouts. Subclasses supply the URL, the parameter map, response parsing and result
 * wrapping, and call() drives them in a fixed order: check for interruption, connect, send, check
 * the status, parse, check the result code, cache upload metadata, then wrap. SuspendedException
 * and InterruptedException end the call at once, while other exceptions retry until maxRetryCount
 * runs out. The timeouts and the retryRequest flag live in fields, so later attempts and later
 * calls on the same instance keep the changed values.
 */
package com.peldatia.core.sos.library.model.request;

import android.util.Log;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.SuspendedException;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CacheDataHelper;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.helper.HttpRequester;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.parameter.Parameter;
import com.peldatia.core.sos.library.model.request.parameter.UploadParameter;
import com.peldatia.core.sos.library.model.response.Response;
import com.peldatia.core.sos.library.model.response.ResponseBody;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 서비스 API 요청에 대한 구현
 */
public abstract class Request<T extends RequestResult<K>, K extends ResponseBody> implements Callable<T> {

  private static final String TAG = Request.class.getSimpleName();

  /**
   * Generated once per instance and sent with every attempt, so retries of one request share the
   * same id.
   */
  protected String requestId;

  protected File cacheRootDir;
  protected RequestType requestType;
  protected Parameter parameter;

  protected String udServer;
  /**
   * Counts retries after the first attempt. With a value of 2, attempts run at retryCount 0, 1 and
   * 2, and a failure at 2 is rethrown.
   */
  protected int maxRetryCount;
  protected int retryCount;
  protected int connectTimeoutMillis;
  protected int readTimeoutMillis;
  /**
   * False for the first attempt and set true after any retried failure, then passed to
   * sendSosRequest. call() never sets it back to false.
   */
  protected boolean retryRequest;
  protected HttpRequestInterceptor httpRequestInterceptor;
  protected FileUploadListener listener;

  public Request(File cacheRootDir, RequestType requestType, Parameter parameter, String udServer,
                 int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener) {
    this.requestId = UUID.randomUUID().toString();
    this.cacheRootDir = cacheRootDir;
    this.requestType = requestType;
    this.parameter = parameter;
    this.udServer = udServer;
    this.maxRetryCount = maxRetryCount;
    this.retryCount = 0;
    this.httpRequestInterceptor = httpRequestInterceptor;
    this.listener = listener;
    this.connectTimeoutMillis = HttpRequester.DEFAULT_CONNECT_TIMEOUT_MILLIS;
    this.readTimeoutMillis = HttpRequester.DEFAULT_READ_TIMEOUT_MILLIS;
    this.retryRequest = false;
  }

  public abstract String getUri();
  public abstract String getUrl() throws Exception;
  public abstract Map<String, Object> getParameterMap() throws Exception;
  public abstract String getSimpleInfo();

  /**
   * Package-private, so only subclasses in this package can implement the parsing and result
   * wrapping.
   */
  abstract K parseResponse(Response response) throws Exception;
  abstract T createResponseResult(RequestType requestType, K response, FileDataTransferInfo fileDataTransferInfo);

  @Override
  public T call() throws Exception {
    HttpURLConnection httpURLConnection = null;
    T responseResult = null;

    // Only the counter is reset here; the timeouts and retryRequest keep the values from any
    // earlier call.
    retryCount = 0;
    while (true) {
      try {

        // The interrupt is checked before connecting, after the response arrives and after
        // parsing, so a cancelled task neither starts network work nor writes the metadata cache.
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("|INTERRUPTED|");
        }

        // getParameterMap() is called again for the send below, so an interceptor's parameter
        // handler runs twice per attempt.
        httpURLConnection = HttpRequester.getHttpURLConnection(
            getUrl(), requestId, requestType, getParameterMap(), connectTimeoutMillis, readTimeoutMillis, httpRequestInterceptor
        );
        Response response = HttpRequester.sendSosRequest(
            httpURLConnection, requestId, requestType, getParameterMap(), this.retryRequest, this.listener
        );
        Log.d(TAG, getSimpleInfo() + "{RetryCount:" + retryCount + "} Response = " + response.toString());

        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("|INTERRUPTED|");
        }

        // checking http status code
        response.checkStatusCode();
        // parsing response(for json)
        K responseBody = parseResponse(response);
        // checking result code and format
        responseBody.checkCode(requestType).checkSOSAndSetGeoIpLocationToDefault();
        Log.d(TAG, getSimpleInfo() + "{RetryCount:" + retryCount + "} ResponseBody = " + responseBody.toString());

        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("|INTERRUPTED|");
        }

        // creating meta data cache
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
          // For these two types the parameter must be an UploadParameter, or the cast throws. That
          // exception would then fall into the generic catch and be retried.
          CacheDataHelper.arrangeCachedMetaData(
              cacheRootDir, (UploadParameter)parameter, responseBody.convertToResult()
          );
        }

        responseResult = createResponseResult(requestType, responseBody, response.getFileDataTransferInfo());

        // The finally block still runs on this break, and retryCount is not incremented on
        // success.
        break;

      } catch (SuspendedException e) {
        // These two catches must stay before the generic one, because they end the call without
        // retrying.
        Log.w(TAG, getSimpleInfo() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + CommonHelper.getStackTrace(e));
        throw e;
      } catch (InterruptedException e) {
        Log.w(TAG, getSimpleInfo() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + CommonHelper.getStackTrace(e));
        throw e;

      } catch (Exception e) {

        // On a ConnectException the connect timeout is raised, and on a SocketTimeoutException the
        // read timeout, each according to the current retry number. The listener is told about the
        // retry before the sleep. If the thread is interrupted while sleeping, the
        // InterruptedException leaves call() directly.
        if (retryCount < maxRetryCount) {

          if (e instanceof ConnectException) {
            connectTimeoutMillis = HttpRequester.getRetryConnectTimeoutMillis(retryCount);
          }

          if (e instanceof SocketTimeoutException) {
            readTimeoutMillis = HttpRequester.getRetryReadTimeoutMillis(retryCount);
          }

          long retryIntervalTimeMillis = CommonHelper.getRetryIntervalTimeMillis(retryCount);

          if (listener != null) {
            listener.onRequestRetry(requestType, retryCount, retryIntervalTimeMillis, e);
          }

          Log.w(TAG, getSimpleInfo() +  " Attempt Retry After " + retryIntervalTimeMillis + "(ms)" +
              " With ConnectTimeout|ReadTimeout[" + connectTimeoutMillis + "|" + readTimeoutMillis  + "](ms)" +
              " : RetryCount/MaxRetryCount(" + retryCount + "/" + maxRetryCount + ")" +
              " Caused By Exception = " + CommonHelper.getStackTrace(e));
          Thread.sleep(retryIntervalTimeMillis);
          retryRequest = true;

        } else {
          Log.e(TAG, getSimpleInfo() + "|ERROR| Exception = " + CommonHelper.getStackTrace(e));
          throw e;
        }

      } finally {
        // Disconnects after every attempt, whether it succeeded or failed. Nulling the field keeps
        // a later iteration from disconnecting the same connection twice.
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
          httpURLConnection = null;
          Log.d(TAG, getSimpleInfo() + "|DISCONNECTED|");
        }
        Log.d(TAG, getSimpleInfo() + "|COMPLETED|");
      }

      // Only reached after a retried failure, because success breaks out of the loop and the other
      // paths throw.
      retryCount++;
    }

    return responseResult;
  }

  public String getRequestId() {
    return requestId;
  }

  public RequestType getRequestType() {
    return requestType;
  }

  public Parameter getParameter() {
    return parameter;
  }

  public String getUdServer() {
    return udServer;
  }

  public int getMaxRetryCount() {
    return maxRetryCount;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public int getConnectTimeoutMillis() {
    return connectTimeoutMillis;
  }

  public int getReadTimeoutMillis() {
    return readTimeoutMillis;
  }

  public void setRetryRequest(boolean retryRequest) {
    this.retryRequest = retryRequest;
  }

  @Override
  public String toString() {
    return Request.class.getSimpleName() + "{" +
        "requestId=" + requestId +
        ", cacheRootDir=" + cacheRootDir +
        ", requestType=" + requestType +
        ", parameter=" + parameter +
        ", udServer=" + udServer +
        ", maxRetryCount=" + maxRetryCount +
        ", retryCount=" + retryCount +
        ", httpRequestInterceptor=" + httpRequestInterceptor +
        '}';
  }

}
