/*
 * Copies the caller's map at construction, so later changes to that map do not reach the request.
 * encode joins URL-encoded key=value pairs with '&'.
 */
package com.hy.mid.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form parameters of one request. */
public class RequestParams {
	/**
	 * LinkedHashMap keeps the keys in the copied map's iteration order.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * A null map makes putAll throw NullPointerException.
	 */
	public RequestParams(Map<String, String> params) {
		this.params.putAll(params);
	}

	/** application/x-www-form-urlencoded body; a null value is sent empty. */
	public String encode() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				// URLEncoder turns spaces into '+' and escapes reserved characters: {"a b": "x&y"}
				// becomes a+b=x%26y.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this path is unreachable.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
