package com.naver.plug.moot.model;

import java.util.HashMap;
import java.util.Map;

/** A page of a list answer; the next page is asked for with its page number and size. */
public class Paging {
    public int page;
    public int size;
    public boolean hasNext;

    public Map<String, String> getNextPageParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page + 1));
        params.put("size", String.valueOf(size));
        return params;
    }
}
