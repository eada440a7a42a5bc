package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.Result;

/**
 * A parsed answer that carries one object. checkCode throws when the answer is an error or lacks
 * what the request type needs.
 */
public abstract class ResponseBody<T> {
    protected T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public abstract ResponseBody<T> checkCode(RequestType requestType) throws Exception;

    /** Resets the upload server to the environment's default when the server asks for it. */
    public void checkSOSAndSetGeoIpLocationToDefault() {
    }

    public abstract boolean isSucceed();

    public abstract Result convertToResult();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{object=" + object + "}";
    }
}
