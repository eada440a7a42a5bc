/*
 * Pairs the request type with the parsed response body and the transfer info from one finished
 * attempt. isSucceed() and convertToResult() pass straight through to the body, so both need the
 * body to be non-null.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.response.ResponseBody;

public class RequestResult<T extends ResponseBody> {

  private RequestType requestType;
  private T responseBody;
  private FileDataTransferInfo fileDataTransferInfo;

  public RequestResult(RequestType requestType, T responseBody, FileDataTransferInfo fileDataTransferInfo) {
    this.requestType = requestType;
    this.responseBody = responseBody;
    this.fileDataTransferInfo = fileDataTransferInfo;
  }

  public RequestType getRequestType() {
    return requestType;
  }

  public void setRequestType(RequestType requestType) {
    this.requestType = requestType;
  }

  public T getResponseBody() {
    return responseBody;
  }

  public FileDataTransferInfo getFileDataTransferInfo() {
    return fileDataTransferInfo;
  }

  public boolean isSucceed() {
    return responseBody.isSucceed();
  }

  public Result convertToResult() {
    return responseBody.convertToResult();
  }

  @Override
  public String toString() {
    return RequestResult.class.getSimpleName() +
        "[" +
        "requestType=" + requestType +
        ", responseBody=" + responseBody +
        ", fileDataTransferInfo=" + fileDataTransferInfo +
        "]";
  }
}
