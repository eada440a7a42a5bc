/*
 * Parcelable lounge comment holding its number, parent comment number, text, author profile and
 * creation time. A new comment is built from its text alone. A received comment is restored from a
 * parcel with all five fields, in a fixed order shared with writeToParcel.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.moot.model.User.LoungeUserProfile;

/** A comment on a lounge post (or a reply, under parentCommentNo). */
public class Comment implements Parcelable {
    long commentNo;
    long parentCommentNo;
    String content;
    LoungeUserProfile author;
    long createdAt;

    /**
     * Only the text is set; the numbers and time stay 0 and the author stays null until the
     * comment comes back from elsewhere.
     */
    public Comment(String content) {
        this.content = content;
    }

    public long getCommentNo() {
        return commentNo;
    }

    public String getContent() {
        return content;
    }

    public LoungeUserProfile getAuthor() {
        return author;
    }

    protected Comment(Parcel in) {
        commentNo = in.readLong();
        parentCommentNo = in.readLong();
        content = in.readString();
        // The author is read as a nested Parcelable using its class loader, and it comes back null
        // if a null author was written.
        author = in.readParcelable(LoungeUserProfile.class.getClassLoader());
        createdAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentNo);
        dest.writeLong(parentCommentNo);
        dest.writeString(content);
        dest.writeParcelable(author, flags);
        dest.writeLong(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
