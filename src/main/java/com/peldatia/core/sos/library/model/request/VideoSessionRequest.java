/*
 * Builds video session API calls for Request. The URI template is filled from the parameter's
 * arguments, the port is left to the protocol default when the request type gives none, and the
 * JSON body is parsed into a Session wrapped in a VideoSessionResponse. URL and parameter-map
 * handling through the optional interceptor match SosRequest.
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
import com.peldatia.core.sos.library.model.response.Session;
import com.peldatia.core.sos.library.model.response.VideoSessionResponse;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 비디오 Session API 요청에 대한 구현
 */
public class VideoSessionRequest extends Request<RequestResult<VideoSessionResponse>, VideoSessionResponse>  {

  public VideoSessionRequest(File cacheRootDir, RequestType requestType, Parameter parameter, String udServer, int maxRetryCount,
                             HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener) {
    super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, listener);
  }

  @Override
  public String getUri() {
    // Unlike getParameterMap(), this reads the parameter without a null check, so it requires a
    // parameter.
    return String.format(requestType.getUri(), parameter.getArguments());
  }

  @Override
  public String getUrl() throws Exception {
    URL url;
    // A positive port is used as given. Otherwise the three-argument URL constructor leaves the
    // port unset, so the protocol's default applies.
    if (requestType.getPort() > 0) {
      url = new URL(requestType.getProtocol(), udServer, requestType.getPort(), getUri());
    } else {
      url = new URL(requestType.getProtocol(), udServer, getUri());
    }
    return httpRequestInterceptor != null ? httpRequestInterceptor.handleUrl(url.toString()) : url.toString();
  }

  @Override
  public Map<String, Object> getParameterMap() throws Exception {
    return parameter == null ? null : httpRequestInterceptor != null ? httpRequestInterceptor.handleParameterMap(parameter.getParameterMap()) : parameter.getParameterMap();
  }

  @Override
  public String getSimpleInfo() {
    StringBuffer simpleInfo = new StringBuffer(Request.class.getSimpleName() +
        "[" + requestId + "]" +
        requestType);
    // The unit index suffix appears only for upload types, which need an UploadParameter.
    if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
      simpleInfo.append("(UnitIndex:" + ((UploadParameter) parameter).getUnitIndex() + ")");
    }
    return simpleInfo.toString();
  }

  @Override
  VideoSessionResponse parseResponse(Response response) throws Exception {
    // When no session is parsed the body stays null. The checkCode call in Request.call then
    // throws, so the attempt counts as failed and is retried.
    Session session = JsonHelper.parseJsonVideoSession(new JSONObject(response.getRawResponseBody()));
    VideoSessionResponse videoSessionResponse = null;
    if (session != null) {
      videoSessionResponse = new VideoSessionResponse();
      videoSessionResponse.setObject(session);
    }
    return videoSessionResponse;
  }

  @Override
  RequestResult<VideoSessionResponse> createResponseResult(RequestType requestType, VideoSessionResponse response, FileDataTransferInfo fileDataTransferInfo) {
    return new RequestResult<VideoSessionResponse>(requestType, response, fileDataTransferInfo);
  }

}
