/*
 * Checks the upload server's parsed answer. checkCode turns a suspended or error code into an
 * exception and then checks that the object holds the fields the request type needs. isSucceed
 * reads only the code, and convertToResult copies the upload fields into a Result. One Data type
 * carries both upload state and GeoIP location fields, so which fields are filled depends on the
 * request; convertToGeoIpLocation copies the location ones.
 */
package com.peldatia.core.sos.library.model.response;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.SuspendedException;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Result;

/**
 * The upload server's answer: a code (0 is success), a message, the "sos" flag that sends the
 * library back to its default server, and the object of the request.
 */
public class SosResponseBody extends ResponseBody<SosResponseBody.Data> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SUSPENDED = 503;

    private int code;
    private String message;
    private boolean sos;

    public SosResponseBody(int code, String message, boolean sos, Data object) {
        this.code = code;
        this.message = message;
        this.sos = sos;
        this.object = object;
    }

    @Override
    public SosResponseBody checkCode(RequestType requestType) throws Exception {
        // Must stay ahead of the non-success check, or a 503 would come out as a plain
        // IllegalStateException and callers could not tell a suspension from other errors.
        if (code == CODE_SUSPENDED) {
            throw new SuspendedException("[" + code + "] " + message);
        }
        if (code != CODE_SUCCESS) {
            throw new IllegalStateException("[" + code + "] " + message);
        }
        // Only reached with code 0, because a success code can still come with an ill-formed
        // object.
        boolean formed;
        switch (requestType) {
            case GEOIPLOCATION_UPDATE:
                // All three location values must be non-empty; TextUtils.isEmpty treats null and
                // "" alike.
                formed = object != null && !TextUtils.isEmpty(object.ipAddr)
                        && !TextUtils.isEmpty(object.countryCode) && !TextUtils.isEmpty(object.udServer);
                break;
            case CHUNK_UPLOAD_PREPARATION:
            case NORMAL_UPLOAD:
            case CHUNK_UPLOAD:
                // An upload answer needs only an id; url, length and complete may be empty or
                // zero.
                formed = object != null && !TextUtils.isEmpty(object.id);
                break;
            default:
                // Every other request type passes with any object, null included.
                formed = true;
        }
        if (!formed) {
            // The message includes this whole answer, so the missing field shows in the log.
            throw new IllegalStateException("Incorrect " + requestType + " Response Format : " + this);
        }
        return this;
    }

    @Override
    public void checkSOSAndSetGeoIpLocationToDefault() {
        // Does nothing unless the server set the flag; the reset is a static call on SOS, not a
        // change to this object.
        if (sos) {
            SOS.setGeoIpLocationBySOS();
        }
    }

    @Override
    public boolean isSucceed() {
        // Unlike checkCode it ignores the object, so a code-0 answer with no id still counts as
        // success.
        return code == CODE_SUCCESS;
    }

    @Override
    public Result convertToResult() {
        // Null when there is no object; for a GeoIP answer the upload fields are copied as they
        // are and may be null or zero.
        return object == null ? null : new Result(object.id, object.url, object.length, object.complete);
    }

    @Override
    public String toString() {
        return SosResponseBody.class.getSimpleName() + "{code=" + code + ", message=" + message + ", sos=" + sos + ", object=" + object + "}";
    }

    /** The object of an answer: an upload's id and state, or a GeoIP location. */
    public static class Data {
        String id;
        String url;
        long length;
        boolean complete;
        String ipAddr;
        String countryCode;
        String udServer;
        long expiryTimeInMillis;

        public Data(String id, String url, long length, boolean complete,
                    String ipAddr, String countryCode, String udServer, long expiryTimeInMillis) {
            this.id = id;
            this.url = url;
            this.length = length;
            this.complete = complete;
            this.ipAddr = ipAddr;
            this.countryCode = countryCode;
            this.udServer = udServer;
            this.expiryTimeInMillis = expiryTimeInMillis;
        }

        public String getId() {
            return id;
        }

        /**
         * Builds a new GeoIpLocation on each call from the four location fields only; the upload
         * fields are not copied.
         */
        public GeoIpLocation convertToGeoIpLocation() {
            GeoIpLocation geoIpLocation = new GeoIpLocation();
            geoIpLocation.setIpAddr(ipAddr);
            geoIpLocation.setCountryCode(countryCode);
            geoIpLocation.setUdServer(udServer);
            geoIpLocation.setExpiryTimeInMillis(expiryTimeInMillis);
            return geoIpLocation;
        }

        @Override
        public String toString() {
            return "Data{id=" + id + ", url=" + url + ", length=" + length + ", complete=" + complete + ", ipAddr=" + ipAddr
                    + ", countryCode=" + countryCode + ", udServer=" + udServer + ", expiryTimeInMillis=" + expiryTimeInMillis + "}";
        }
    }
}
