/*
 * Builds and reads one video chunk upload request. The URL comes from the request type's protocol
 * and port, the server host, and a URI template filled with the parameter's arguments. The form
 * fields come from the parameter's map. When an HttpRequestInterceptor is set, it can rewrite both
 * the URL and the fields. The JSON reply becomes a VideoChunkResponse, which createResponseResult
 * wraps together with transfer info.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.JsonHelper;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.parameter.Parameter;
import com.peldatia.core.sos.library.model.request.parameter.UploadParameter;
import com.peldatia.core.sos.library.model.response.ChunkResponse;
import com.peldatia.core.sos.library.model.response.Response;
import com.peldatia.core.sos.library.model.response.VideoChunkResponse;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class VideoUploadRequest extends Request<RequestResult<VideoChunkResponse>, VideoChunkResponse>{

    public VideoUploadRequest(File cacheRootDir,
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
        // String.format fills the template's placeholders in order, one per string from
        // getArguments. For example, a VideoChunkParameter supplies its version. An empty array
        // suits only templates with no argument placeholders.
        return String.format(requestType.getUri(), getParameter().getArguments());
    }

    @Override
    public String getUrl() throws Exception {
        // The request type's port; -1 leaves the protocol's default.
        URL url = new URL(requestType.getProtocol(), udServer, requestType.getPort(), getUri());
        // When an interceptor is set, it receives the finished URL text, and whatever it returns
        // becomes the request URL.
        return (httpRequestInterceptor != null) ? httpRequestInterceptor.handleUrl(url.toString()) : url.toString();
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {
        // A missing parameter yields a null map rather than an empty one. Otherwise the
        // parameter's fields pass through the interceptor, if any, which may replace them.
        return (parameter == null) ?  null : ((httpRequestInterceptor != null) ?
                httpRequestInterceptor.handleParameterMap(parameter.getParameterMap()) : parameter.getParameterMap());
    }

    @Override
    public String getSimpleInfo() {
        StringBuffer simpleInfo = new StringBuffer(Request.class.getSimpleName() + "[" + requestId + "]" + this.requestType);
        // For these two request types the parameter must be an UploadParameter, because it is cast
        // here to read the unit index.
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            simpleInfo.append("(UnitIndex:" + ((UploadParameter) parameter).getUnitIndex() + ")");
        }

        return simpleInfo.toString();
    }

    @Override
    VideoChunkResponse parseResponse(Response response) throws Exception {
        // The raw body must parse as a JSON object, or the JSONObject constructor throws. When the
        // helper returns null, this method returns null instead of an empty wrapper.
        ChunkResponse chunkResponse = JsonHelper.parseJsonVideoChunkResponse(new JSONObject(response.getRawResponseBody()));
        VideoChunkResponse videoChunkResponse = null;
        if(chunkResponse != null)
        {
            videoChunkResponse = new VideoChunkResponse();
            videoChunkResponse.setObject(chunkResponse);
        }

        return videoChunkResponse;
    }

    @Override
    RequestResult<VideoChunkResponse> createResponseResult(RequestType requestType, VideoChunkResponse videoChunkResponse, FileDataTransferInfo fileDataTransferInfo) {
        // The result carries the request type with the parsed reply, so a caller can tell which
        // step produced it.
        return new RequestResult<VideoChunkResponse>(requestType, videoChunkResponse, fileDataTransferInfo);
    }
}
