package com.naver.plug.cafe.ui.article.viewholder;

/** A list row's holder (the row's tag) that lets go of what it shows when the list recycles the row. */
public interface RecyclableViewHolder {
    void recycle();
}
