/*
 * Builds the JSON-based upload and service API calls for Request. It forms the URL from the
 * request type's protocol, port and URI template plus the server host, passes the URL and
 * parameter map through the optional interceptor, parses the raw body as JSON into a
 * SosResponseBody, and wraps that body in a plain RequestResult.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.JsonHelper;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.parameter.Parameter;
import com.peldatia.core.sos.library.model.request.parameter.UploadParameter;
import com.peldatia.core.sos.library.model.response.Response;
import com.peldatia.core.sos.library.model.response.SosResponseBody;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * SOS API 요청에 대한 구현
 */
public class SosRequest extends Request<RequestResult<SosResponseBody>, SosResponseBody> {

  public SosRequest(File cacheRootDir, RequestType requestType, Parameter parameter, String udServer, int maxRetryCount,
                    HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener) {
    super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, listener);
  }

  @Override
  public String getUri() {
    // Every type except GEOIPLOCATION_UPDATE treats its URI as a format template filled with the
    // parameter's content type. The geo-IP update uses its URI unchanged.
    String uri = requestType.getUri();
    if (requestType != RequestType.GEOIPLOCATION_UPDATE) {
      uri = String.format(requestType.getUri(), parameter.getContentType());
    }
    return uri;
  }

  @Override
  public String getUrl() throws Exception {
    // The port is always given explicitly. The interceptor, when present, may rewrite the final
    // URL string.
    URL url = new URL(requestType.getProtocol(), udServer, requestType.getPort(), getUri());
    return httpRequestInterceptor != null ? httpRequestInterceptor.handleUrl(url.toString()) : url.toString();
  }

  @Override
  public Map<String, Object> getParameterMap() throws Exception {
    // A null parameter yields a null map. Otherwise the interceptor, when present, gets the map to
    // adjust.
    return parameter == null ? null : httpRequestInterceptor != null ? httpRequestInterceptor.handleParameterMap(parameter.getParameterMap()) : parameter.getParameterMap();
  }

  @Override
  public String getSimpleInfo() {
    // Serves as the prefix of every log line in Request.call. Upload types add the unit index so
    // that concurrent unit uploads can be told apart.
    StringBuffer simpleInfo = new StringBuffer(Request.class.getSimpleName() +
        "[" + requestId + "]" +
        requestType);
    if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
      simpleInfo.append("(UnitIndex:" + ((UploadParameter) parameter).getUnitIndex() + ")");
    }
    return simpleInfo.toString();
  }

  @Override
  SosResponseBody parseResponse(Response response) throws Exception {
    // A body that is not a JSON object makes this throw, which Request.call treats as a failed
    // attempt and retries.
    return JsonHelper.parseJsonResponseBody(new JSONObject(response.getRawResponseBody()));
  }

  @Override
  RequestResult createResponseResult(RequestType requestType, SosResponseBody response, FileDataTransferInfo fileDataTransferInfo) {
    return new RequestResult<SosResponseBody>(requestType, response, fileDataTransferInfo);
  }

}
