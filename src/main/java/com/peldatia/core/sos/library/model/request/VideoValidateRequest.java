/*
 * Builds and reads a video validation request. It is assembled like the chunk upload request, but
 * the parsed JSON reply is a VideoStatus wrapped in a VideoValidateResponse. The URL uses the
 * request type's protocol, the server host, a port only when one is set, and a URI template filled
 * from the parameter's arguments. An optional HttpRequestInterceptor can rewrite the URL and the
 * form fields before use.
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
import com.peldatia.core.sos.library.model.response.VideoStatus;
import com.peldatia.core.sos.library.model.response.VideoValidateResponse;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class VideoValidateRequest extends Request<RequestResult<VideoValidateResponse>, VideoValidateResponse>{

    public VideoValidateRequest(File cacheRootDir,
                                RequestType requestType,
                                Parameter parameter,
                                String udServer,
                                int maxRetryCount,
                                HttpRequestInterceptor httpRequestInterceptor,
                                FileUploadListener listener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, listener);
    }

    @Override
    public String getUri() {

        // Reads the parameter field directly, so a null parameter throws here, while
        // getParameterMap returns null for it. A VideoValidateParameter supplies no arguments, so
        // the template needs no placeholders.
        return String.format(requestType.getUri(), parameter.getArguments());
    }

    @Override
    public String getUrl() throws Exception {
        URL url = null;
        // Only a positive port is written into the URL. For example, port 8080 gives host:8080,
        // while 0 or -1 falls back to the constructor without a port, so the protocol's default
        // applies.
        if (requestType.getPort()>0)
            url = new URL(requestType.getProtocol(), udServer, requestType.getPort(),getUri());
        else
            url = new URL(requestType.getProtocol(), udServer ,getUri());

        // The interceptor, if present, gets the last word on the URL text.
        return (httpRequestInterceptor != null) ? httpRequestInterceptor.handleUrl(url.toString()) : url.toString();
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {
        // Returns null when there is no parameter. Otherwise it returns the parameter's fields,
        // possibly replaced by the interceptor's version.
        return (parameter == null) ?  null : ((httpRequestInterceptor != null) ?
                httpRequestInterceptor.handleParameterMap(parameter.getParameterMap()) : parameter.getParameterMap());
    }

    @Override
    public String getSimpleInfo() {
        StringBuffer simpleInfo = new StringBuffer(Request.class.getSimpleName() + "[" + requestId + "]" + this.requestType);
        // These request types need an UploadParameter, since the cast is unchecked and any other
        // parameter class throws here.
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            simpleInfo.append("(UnitIndex:" + ((UploadParameter) parameter).getUnitIndex() + ")");
        }

        return simpleInfo.toString();
    }

    @Override
    VideoValidateResponse parseResponse(Response response) throws Exception {

        // A body that is not a JSON object makes the JSONObject constructor throw. A null status
        // from the helper leads to a null response.
        VideoStatus videoStatus = JsonHelper.parseJsonVideoStatus(new JSONObject(response.getRawResponseBody()));
        VideoValidateResponse validateResponse = null;
        if(videoStatus != null) {
            validateResponse = new VideoValidateResponse();
            validateResponse.setObject(videoStatus);
        }

        return validateResponse;
    }

    @Override
    RequestResult<VideoValidateResponse> createResponseResult(RequestType requestType, VideoValidateResponse data, FileDataTransferInfo fileDataTransferInfo) {
        // Pairs the request type and transfer info with the validated status for the caller.
        return new RequestResult<VideoValidateResponse>(requestType, data, fileDataTransferInfo);
    }
}
