package com.naver.plug.moot.model.lounge;

import com.naver.plug.core.model.PlugBase;

/** A lounge: the community of one language channel. */
public class Lounge extends PlugBase {
    public long loungeNo;
    public String langCode;

    /** A board of the lounge. */
    public static class Board {
        public long boardNo;
        public String boardName;
    }
}
