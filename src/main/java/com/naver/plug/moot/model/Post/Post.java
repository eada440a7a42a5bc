/*
 * Models a post, its ordered content blocks and its comments, so it can be built from JSON with
 * Gson and passed between Android components as a Parcelable. PostDeserializer reads each block's
 * contentType member, picks the matching Content subclass, and calls initialize so the block's
 * transient class name is set. For parcelling, Post writes each block's class name ahead of it so
 * its reader can find a class loader. Each Content then writes its class name, number and type
 * string before its payload, and the reader picks the payload class from that type again. Every
 * writeToParcel and its Parcel constructor must keep the same field order, because the parcel
 * carries no field names.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.naver.plug.cafe.util.ParcelUtil;
import com.naver.plug.cafe.util.TextValidator;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.moot.model.User.LfgUserProfile;
import com.naver.plug.moot.model.User.LoungeUserProfile;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.comment.PhotoMetadata;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Post implements Parcelable {
    private String groupId;
    private String loungeName;
    private String boardName;
    private long loungeNo;
    private long boardNo;
    private long postNo;
    private int readCount;
    private int likeCount;
    private int dislikeCount;
    private int commentCount;
    private int mediaCount;
    private long createdAt;
    private String shareUrl;
    /**
     * The current viewer's own emotion on the post, parcelled as a Serializable.
     */
    private Viewer viewer;
    private String title;
    private String loungeIconUrl;

    private LoungeUserProfile author;
    private List<Content> contents;

    /**
     * Parcelled as one Serializable map, so its keys and values travel as Java-serialized strings.
     */
    private HashMap<String, String> postRequestParams;

    private List<Comment> comments;
    private boolean hidden;
    private boolean deleted;
    /**
     * Parcelled with writeSerializable, which enum constants support directly.
     */
    private TAG sortingTag;
    private String deleteReason;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.loungeName);
        dest.writeString(this.boardName);
        dest.writeLong(this.loungeNo);
        dest.writeLong(this.boardNo);
        dest.writeLong(this.postNo);
        dest.writeInt(this.readCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.dislikeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.mediaCount);
        dest.writeLong(this.createdAt);
        dest.writeString(this.shareUrl);
        // Viewer holds only the emotion's name string, so Java serialization carries it whole, and
        // a null viewer comes back as null.
        dest.writeSerializable(this.viewer);
        dest.writeString(this.title);
        dest.writeParcelable(this.author, flags);
        // A null list is written as a count of 0, so the rebuilt post has an empty list rather
        // than null. Two blocks give the stream 2, name1, block1, name2, block2.
        int contentSize = this.contents == null ? 0 : this.contents.size();
        dest.writeInt(contentSize);
        for (int i = 0; i < contentSize; i++) {
            // This outer class name lets Post(Parcel) choose a class loader before calling
            // readParcelable. Content.writeToParcel writes the same name again inside the block
            // for Content(Parcel) to read.
            dest.writeString(this.contents.get(i).className);
            dest.writeParcelable(this.contents.get(i), flags);
        }

        // A null comment list is written as a marker that createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.comments);
        dest.writeSerializable(this.postRequestParams);
        // Booleans go out as one byte each and are read back with == 1.
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.sortingTag);
        dest.writeString(this.deleteReason);
        dest.writeString(this.loungeIconUrl);
    }

    /**
     * Given to Photo.imageType by the public Photo constructor; Photos built by Gson take
     * imageType from the JSON instead.
     */
    private static final String IMAGE_TYPE_PHOTO = "PHOTO";

    public String getBoardName() {
        return boardName;
    }


    /**
     * Gson deserializer for one content block. It reads the contentType member, maps it with
     * TYPE.parseOf and builds the matching subclass with the Gson from GsonProvider. A missing or
     * JSON-null contentType gives null instead of a Content. An unrecognised string maps to
     * UNKNOWN and becomes an UnknownContent whose payload is an Unknown map of the raw members.
     */
    public static class PostDeserializer implements JsonDeserializer<Content> {

        @Override
        public Content deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {
            // getAsJsonObject throws if the element is not a JSON object, so each block must
            // arrive as an object.
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement contentTypeElement = jsonObject.get(JSON_CONTENT_TYPE);

            Content content = null;
            if (contentTypeElement != null && !contentTypeElement.isJsonNull()) {
                // parseOf matches without regard to case, so "text" and "TEXT" both select
                // TextContent.
                Content.TYPE contentType = Content.TYPE.parseOf(contentTypeElement.getAsString());
                if (contentType != null) {
                    switch (contentType) {
                        case TEXT:
                            content = GsonProvider.getGson().fromJson(json, TextContent.class);
                            break;
                        case PHOTO:
                            content = GsonProvider.getGson().fromJson(json, PhotoContent.class);
                            break;
                        case MEME:
                            content = GsonProvider.getGson().fromJson(json, MemeContent.class);
                            break;
                        case GIPHY:
                            content = GsonProvider.getGson().fromJson(json, GiphyContent.class);
                            break;
                        case VIDEO:
                            content = GsonProvider.getGson().fromJson(json, VideoContent.class);
                            break;
                        case POLL:
                            content = GsonProvider.getGson().fromJson(json, PollContent.class);
                            break;
                        case SNIPPET:
                            content = GsonProvider.getGson().fromJson(json, SnippetContent.class);
                            break;
                        case LFG:
                            content = GsonProvider.getGson().fromJson(json, LfgContent.class);
                            break;
                        case UNKNOWN:
                            content = GsonProvider.getGson().fromJson(json, UnknownContent.class);
                            break;
                    }
                }
            }

            // initialize sets className, which Gson leaves unset. The field is transient, so it is
            // never read from JSON, and the subclasses have no no-argument constructor, so its
            // field initializer may not have run.
            if (content != null) {
                content.initialize();
            }
            return content;
        }
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public void setLoungeNo(long loungeNo) {
        this.loungeNo = loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(long boardNo) {
        this.boardNo = boardNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public void setPostNo(long postNo) {
        this.postNo = postNo;
    }

    /**
     * The stored title stays raw. Each call runs normalize, then sanitize, then strip from
     * TextValidator, so getTitle after setTitle need not return the exact string that was set.
     */
    public String getTitle() {
        return TextValidator.strip(TextValidator.sanitize(TextValidator.normalize(title)));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LoungeUserProfile getAuthor() {
        return author;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns the held list itself, so changes made through it change this post.
     */
    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Serializable so Post can write it with writeSerializable. The emotion is kept as the enum
     * constant's name: LIKE is stored as "LIKE" and getEmotion turns it back with valueOf. A null
     * string gives null, and a string matching no constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static class Viewer implements Serializable {
        String emotion;

        /**
         * Calls name() on the argument, so a null emotion throws here; to have no emotion, leave
         * the viewer null instead.
         */
        public Viewer(EMOTION emotion) {
            this.emotion = emotion.name();
        }

        public EMOTION getEmotion() {
            return emotion != null ? EMOTION.valueOf(emotion) : null;
        }

        public enum EMOTION {LIKE, DISLIKE}
    }

    /**
     * The member PostDeserializer reads to pick a subclass; it has the same name as the
     * Content.contentType field, so Gson also copies it into that field.
     */
    public static final String JSON_CONTENT_TYPE = "contentType";

    /**
     * The serialized names equal the constant names, so JSON values must match them exactly,
     * including case.
     */
    public enum TAG {
        @SerializedName("POPULAR") POPULAR,
        @SerializedName("CONTROVERSIAL") CONTROVERSIAL
    }

    /**
     * Base of every content block. contentNo and contentType come from JSON, content holds the
     * typed payload T, and className is the concrete subclass's name. className is transient, so
     * JSON never supplies it. It is set by the field initializer on normal construction, by
     * initialize after Gson, and from the parcel in Content(Parcel).
     */
    public abstract static class Content<T extends Parcelable> implements Parcelable {
        long contentNo;
        String contentType;
        T content;
        /**
         * The initializer calls the abstract getClassName while the object is still being built.
         * This works because every subclass returns the name of a class literal and touches none
         * of its own fields.
         */
        transient String className = getClassName();

        public Content() {
        }

        /**
         * Used by the public constructors of TextContent, PhotoContent and VideoContent, which
         * pass their TYPE name; contentNo stays 0.
         */
        public Content(String contentType, T content) {
            this();
            this.contentType = contentType;
            this.content = content;
        }

        /**
         * Reads in the order writeToParcel writes: className, contentNo, contentType, then the
         * payload. The payload's class loader is chosen from the parsed type, and TYPE values
         * without a case of their own, UNKNOWN included, use Unknown's loader. parseOf never
         * returns null, so the switch cannot fail on a null or empty type string; both give
         * UNKNOWN.
         */
        protected Content(Parcel in) {
            this();
            this.className = in.readString();
            this.contentNo = in.readLong();
            this.contentType = in.readString();
            switch (TYPE.parseOf(this.contentType)) {
                case TEXT:
                    this.content = in.readParcelable(Text.class.getClassLoader());
                    break;

                case PHOTO:
                    this.content = in.readParcelable(Photo.class.getClassLoader());
                    break;

                case MEME:
                    this.content = in.readParcelable(Meme.class.getClassLoader());
                    break;

                case GIPHY:
                    this.content = in.readParcelable(Giphy.class.getClassLoader());
                    break;

                case VIDEO:
                    this.content = in.readParcelable(Video.class.getClassLoader());
                    break;

                case POLL:
                    this.content = in.readParcelable(Poll.class.getClassLoader());
                    break;

                case SNIPPET:
                    this.content = in.readParcelable(Snippet.class.getClassLoader());
                    break;

                case UNKNOWN:
                default:
                    this.content = in.readParcelable(Unknown.class.getClassLoader());
                    break;
            }
        }

        /**
         * Each subclass returns its own class's name; the name is written into the parcel ahead of
         * the block.
         */
        protected abstract String getClassName();
        /**
         * Payload for UNKNOWN blocks: a HashMap holding whatever members the JSON object had. It
         * parcels itself as one Serializable map, so every value in it has to be Serializable for
         * the write to succeed.
         */
        public static class Unknown extends HashMap<String, Object> implements Parcelable {
            /** Gson builds the map of an unrecognised content's JSON object through this. */
            Unknown() {
            }

            Unknown(Parcel in) {
                // The map read back is copied into this empty instance with putAll; the cast is
                // unchecked.
                putAll((Map) in.readSerializable());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeSerializable(this);
            }

            public static final Creator<Unknown> CREATOR = new Creator<Unknown>() {
                public Unknown createFromParcel(final Parcel source) {
                    return new Unknown(source);
                }

                public Unknown[] newArray(final int size) {
                    return new Unknown[size];
                }
            };
        }

        /**
         * Parses the stored string on each call, so an unrecognised or null type reports UNKNOWN
         * rather than failing.
         */
        public TYPE getContentType() {
            return TYPE.parseOf(this.contentType);
        }

        public long getContentNo() {
            return contentNo;
        }

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }

        /**
         * Package-private and called by PostDeserializer after Gson has filled the block.
         */
        void initialize() {
            className = getClassName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.className);
            dest.writeLong(this.contentNo);
            dest.writeString(this.contentType);
            dest.writeParcelable(this.content, 0);
        }

        public static enum TYPE {
            TEXT, PHOTO, MEME, GIPHY, VIDEO, POLL, SNIPPET, LFG, UNKNOWN;

            /**
             * Compares names after upper-casing both sides, so "photo" and "Photo" both give
             * PHOTO. Null, empty or unmatched names such as "sticker" give UNKNOWN, so the method
             * never returns null.
             */
            public static TYPE parseOf(String name) {
                if (name == null || name.isEmpty()) {
                    return UNKNOWN;
                }

                for (TYPE type : values()) {
                    if (name.toUpperCase().equals(type.name().toUpperCase())) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        /**
         * Payload of TEXT blocks; only text and hashtags reach JSON and the parcel.
         */
        public static class Text implements Parcelable {
            String text;
            /**
             * Only text and hashtags are parcelled and written to JSON. spannedText is null after
             * unparcelling or reading, and getText() works from the plain string.
             */
            transient CharSequence spannedText;
            List<String> hashtags;

            public Text(String text) {
                this.text = text;
            }

            /**
             * A null or empty text, as judged by TextValidator.isEmpty, gives ""; otherwise the
             * text is sanitized on each call.
             */
            public String getText() {
                return TextValidator.isEmpty((CharSequence) this.text) ? "" : TextValidator.sanitize(this.text);
            }

            public List<String> getHashtags() {
                return hashtags;
            }

            public void setHashtags(List<String> hashtags) {
                this.hashtags = hashtags;
            }

            /**
             * Keeps both the plain string used for JSON and parcelling and the caller's
             * CharSequence; a null argument clears both.
             */
            public void setText(CharSequence text) {
                this.text = text != null ? text.toString() : null;
                this.spannedText = text;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // A null hashtag list is written as a marker that createStringArrayList reads back
                // as null, so null survives the round trip.
                dest.writeString(this.text);
                dest.writeStringList(this.hashtags);
            }

            protected Text(Parcel in) {
                this.text = in.readString();
                this.hashtags = in.createStringArrayList();
            }

            public static final Creator<Text> CREATOR = new Creator<Text>() {
                @Override
                public Text createFromParcel(Parcel source) {
                    return new Text(source);
                }

                @Override
                public Text[] newArray(int size) {
                    return new Text[size];
                }
            };
        }

        /**
         * Payload of PHOTO blocks and the base class of Meme and Giphy. isNew and original are
         * transient, so they never appear in JSON, yet they are parcelled and survive a round trip
         * between components.
         */
        public static class Photo implements Parcelable {
            String imageUrl;
            String imageType;
            PhotoMetadata metadata;
            transient boolean isNew;
            transient boolean original;

            /**
             * Sets imageType to "PHOTO"; Gson-built photos take imageType from the JSON instead.
             */
            public Photo(String imageUrl, boolean isNew) {
                this.imageUrl = imageUrl;
                this.isNew = isNew;
                this.imageType = IMAGE_TYPE_PHOTO;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public PhotoMetadata getMetadata() {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            public boolean isNew() {
                return isNew;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order is imageType, imageUrl, metadata, isNew, original. Meme and Giphy append
                // their own fields after these, so their readers call super(in) first to use up
                // these five.
                dest.writeString(this.imageType);
                dest.writeString(this.imageUrl);
                dest.writeParcelable(this.metadata, flags);
                dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
                dest.writeByte(this.original ? (byte) 1 : (byte) 0);
            }

            protected Photo(Parcel in) {
                this.imageType = in.readString();
                this.imageUrl = in.readString();
                this.metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
                this.isNew = in.readByte() != 0;
                this.original = in.readByte() != 0;
            }

            public static final Creator<Photo> CREATOR = new Creator<Photo>() {
                @Override
                public Photo createFromParcel(Parcel source) {
                    return new Photo(source);
                }

                @Override
                public Photo[] newArray(int size) {
                    return new Photo[size];
                }
            };
        }

        /**
         * Payload of VIDEO blocks. path is transient and is not written to the parcel, so it is
         * null after unparcelling; isNew is parcelled even though JSON skips it.
         */
        public static class Video implements Parcelable {
            String videoId;
            String imageUrl;
            transient String path;
            transient boolean isNew;
            PhotoMetadata metadata;

            public Video(String imageUrl, boolean isNew) {
                this.imageUrl = imageUrl;
                this.isNew = isNew;
            }

            public String getVideoId() {
                return videoId;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public boolean isNew() {
                return isNew;
            }

            public PhotoMetadata getMetadata() {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order is videoId, imageUrl, isNew, metadata, and the Parcel constructor reads
                // the same order.
                dest.writeString(this.videoId);
                dest.writeString(this.imageUrl);
                dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
                dest.writeParcelable(this.metadata, flags);
            }

            protected Video(Parcel in) {
                this.videoId = in.readString();
                this.imageUrl = in.readString();
                this.isNew = in.readByte() != 0;
                this.metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
            }

            public static final Creator<Video> CREATOR = new Creator<Video>() {
                @Override
                public Video createFromParcel(Parcel source) {
                    return new Video(source);
                }

                @Override
                public Video[] newArray(int size) {
                    return new Video[size];
                }
            };
        }

        /**
         * A Photo with a meme base. It has no public constructor, so instances come from Gson or
         * from a parcel.
         */
        public static class Meme extends Photo {
            int memeBaseNo;
            MemeBase memeBase;

            /**
             * super(in) first reads the five Photo fields, then memeBaseNo and memeBase, matching
             * the write order in writeToParcel.
             */
            Meme(Parcel in) {
                super(in);
                this.memeBaseNo = in.readInt();
                this.memeBase = in.readParcelable(MemeBase.class.getClassLoader());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeInt(memeBaseNo);
                dest.writeParcelable(memeBase, flags);
            }

            public static final Creator<Meme> CREATOR = new Creator<Meme>() {
                public Meme createFromParcel(final Parcel source) {
                    return new Meme(source);
                }

                public Meme[] newArray(final int size) {
                    return new Meme[size];
                }
            };
        }

        /**
         * A Photo with a still-image URL; like Meme, it is built only by Gson or from a parcel.
         */
        public static class Giphy extends Photo {
            String stillImageUrl;

            /**
             * The Photo fields come first through super(in), then stillImageUrl, mirroring
             * writeToParcel.
             */
            Giphy(Parcel in) {
                super(in);
                stillImageUrl = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeString(stillImageUrl);
            }

            public static final Creator<Giphy> CREATOR = new Creator<Giphy>() {
                public Giphy createFromParcel(final Parcel source) {
                    return new Giphy(source);
                }

                public Giphy[] newArray(final int size) {
                    return new Giphy[size];
                }
            };
        }

        /**
         * Payload of POLL blocks. Subjects hold the options, myVotes holds the subjectNo values
         * the viewer picked, and voteCount is a single count for the whole poll.
         */
        public static class Poll implements Parcelable {
            long createdAt;
            String title;
            List<Subject> subjects;
            boolean multiSelectAllowed;
            long votingPeriod;
            boolean closed;

            boolean modifiable;
            List<Integer> myVotes;
            int voteCount;

            /**
             * Order is title, subjects, multiSelectAllowed, votingPeriod, closed, modifiable,
             * voteCount, createdAt; createdAt is last here although it is declared first. myVotes
             * is not in the parcel, so after unparcelling isMyVote is false for every subject.
             */
            Poll(Parcel in) {
                this.title = in.readString();
                this.subjects = in.createTypedArrayList(Subject.CREATOR);
                this.multiSelectAllowed = in.readByte() != 0;
                this.votingPeriod = in.readLong();
                this.closed = in.readByte() != 0;
                this.modifiable = in.readByte() != 0;
                this.voteCount = in.readInt();
                this.createdAt = in.readLong();
            }

            public static final Creator<Poll> CREATOR = new Creator<Poll>() {
                public Poll createFromParcel(final Parcel source) {
                    return new Poll(source);
                }

                public Poll[] newArray(final int size) {
                    return new Poll[size];
                }
            };

            public String getTitle() {
                // Sanitized through TextValidator on each call; the stored title stays raw.
                return TextValidator.sanitize(title);
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<Subject> getSubjects() {
                return subjects;
            }

            /**
             * A null myVotes counts as no votes. subjectNo is boxed for contains, so it is
             * compared by value.
             */
            public boolean isMyVote(int subjectNo) {
                return myVotes != null && myVotes.contains(subjectNo);
            }

            /**
             * Flips one subject in myVotes. With [3, 5], toggling 5 gives [3] and toggling 7 gives
             * [3, 5, 7]. Only myVotes changes: multiSelectAllowed, closed and all vote counts are
             * left as they are.
             */
            public void toggleMyVote(int subjectNo) {
                if (isMyVote(subjectNo)) {
                    // The Integer cast picks remove(Object). Without it, remove(int) would treat 5
                    // as an index and throw IndexOutOfBoundsException on the two-item list [3, 5].
                    myVotes.remove((Integer) subjectNo);
                    return;
                }

                // Created on first use, since JSON or a parcel may leave the list null.
                if (myVotes == null) {
                    myVotes = new ArrayList<>();
                }
                myVotes.add(subjectNo);
            }

            public boolean isMultiSelectAllowed() {
                return multiSelectAllowed;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public long getVotingPeriod() {
                return votingPeriod;
            }

            public int getVoteCount() {
                return voteCount;
            }

            public boolean isClosed() {
                return closed;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.title);
                dest.writeTypedList(this.subjects);
                dest.writeByte(this.multiSelectAllowed ? (byte) 1 : (byte) 0);
                dest.writeLong(this.votingPeriod);
                dest.writeByte(this.closed ? (byte) 1 : (byte) 0);
                dest.writeByte(this.modifiable ? (byte) 1 : (byte) 0);
                dest.writeInt(this.voteCount);
                dest.writeLong(this.createdAt);
            }

            /**
             * One poll option. Its subjectNo is the value that toggleMyVote stores and isMyVote
             * looks up.
             */
            public static class Subject implements Parcelable {
                int subjectNo;
                String subject;
                int voteCount;

                /**
                 * Order is subjectNo, subject, voteCount, matching writeToParcel.
                 */
                Subject(Parcel in) {
                    this.subjectNo = in.readInt();
                    this.subject = in.readString();
                    this.voteCount = in.readInt();
                }

                public static final Creator<Subject> CREATOR = new Creator<Subject>() {
                    public Subject createFromParcel(final Parcel source) {
                        return new Subject(source);
                    }

                    public Subject[] newArray(final int size) {
                        return new Subject[size];
                    }
                };

                public int getSubjectNo() {
                    return subjectNo;
                }

                public String getSubject() {
                    return subject;
                }

                public void setSubject(String subject) {
                    this.subject = subject;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                public void setVoteCount(int voteCount) {
                    this.voteCount = voteCount;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(subjectNo);
                    dest.writeString(subject);
                    dest.writeInt(voteCount);
                }
            }
        }

        /**
         * Payload of SNIPPET blocks: a link preview with text, image size and an optional nested
         * video.
         */
        public static class Snippet implements Parcelable {
            String title;
            String image;
            String url;
            String description;
            String domain;
            String type;
            /**
             * Gson writes image_width and reads either image_width or imageWidth; the same holds
             * for the height below.
             */
            @SerializedName(value = "image_width", alternate = "imageWidth")
            int imageWidth;
            @SerializedName(value = "image_height", alternate = "imageHeight")
            int imageHeight;
            Video video;

            /**
             * Reads the six strings, the two sizes, then the nested video, in writeToParcel's
             * order; a null video round-trips as null.
             */
            Snippet(Parcel in) {
                title = in.readString();
                image = in.readString();
                url = in.readString();
                description = in.readString();
                domain = in.readString();
                type = in.readString();
                imageWidth = in.readInt();
                imageHeight = in.readInt();
                video = in.readParcelable(Video.class.getClassLoader());
            }

            public static final Creator<Snippet> CREATOR = new Creator<Snippet>() {
                public Snippet createFromParcel(final Parcel source) {
                    return new Snippet(source);
                }

                public Snippet[] newArray(final int size) {
                    return new Snippet[size];
                }
            };

            /**
             * Title and description are sanitized on each call; the other strings are returned as
             * stored.
             */
            public String getTitle() {
                return TextValidator.sanitize(title);
            }

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            public String getDescription() {
                return TextValidator.sanitize(description);
            }

            public String getDomain() {
                return domain;
            }

            public String getType() {
                return type;
            }

            public Video getVideo() {
                return video;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeString(image);
                dest.writeString(url);
                dest.writeString(description);
                dest.writeString(domain);
                dest.writeString(type);
                dest.writeInt(imageWidth);
                dest.writeInt(imageHeight);
                dest.writeParcelable(video, flags);
            }

            /**
             * Inside Snippet the simple name Video means this nested class, not Content.Video, so
             * Snippet's reader loads this one.
             */
            public static class Video implements Parcelable {
                String url;
                String secureUrl;
                String type;
                int width;
                int height;

                /**
                 * Order is url, secureUrl, type, width, height; secureUrl is parcelled but has no
                 * getter.
                 */
                protected Video(Parcel in) {
                    url = in.readString();
                    secureUrl = in.readString();
                    type = in.readString();
                    width = in.readInt();
                    height = in.readInt();
                }

                public static final Creator<Video> CREATOR = new Creator<Video>() {
                    @Override
                    public Video createFromParcel(Parcel in) {
                        return new Video(in);
                    }

                    @Override
                    public Video[] newArray(int size) {
                        return new Video[size];
                    }
                };

                public String getUrl() {
                    return url;
                }

                public String getType() {
                    return type;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {
                    parcel.writeString(url);
                    parcel.writeString(secureUrl);
                    parcel.writeString(type);
                    parcel.writeInt(width);
                    parcel.writeInt(height);
                }
            }
        }

        /**
         * Payload of LFG blocks. lfgNo and createdAt are boxed Longs so they can be absent; they
         * go through ParcelUtil's nullable helpers, which must be read back in the order they were
         * written.
         */
        public static class Lfg implements Parcelable {
            Long lfgNo;
            Long createdAt;
            long closedAt;
            int maxMemberCount;
            String platform;
            boolean mic;

            boolean closed;
            long hostUserNo;
            boolean notify;
            List<LfgUserProfile> memberList;

            @Expose(deserialize = false, serialize = false)
            long closedTimePeriod;

            /**
             * Order is lfgNo, createdAt, closedAt, maxMemberCount, platform, mic, closed,
             * hostUserNo, notify, memberList, closedTimePeriod, as writeToParcel writes them.
             */
            Lfg(Parcel in) {
                this.lfgNo = ParcelUtil.readNullableLong(in);
                this.createdAt = ParcelUtil.readNullableLong(in);
                this.closedAt = in.readLong();
                this.maxMemberCount = in.readInt();
                this.platform = in.readString();
                this.mic = in.readByte() != 0;
                this.closed = in.readByte() != 0;
                this.hostUserNo = in.readLong();
                this.notify = in.readByte() != 0;
                this.memberList = in.createTypedArrayList(LfgUserProfile.CREATOR);
                this.closedTimePeriod = in.readLong();
            }

            public boolean isMic() {
                return mic;
            }

            public void setMic(boolean mic) {
                this.mic = mic;
            }

            public static final Creator<Lfg> CREATOR = new Creator<Lfg>() {
                @Override
                public Lfg createFromParcel(Parcel in) {
                    return new Lfg(in);
                }

                @Override
                public Lfg[] newArray(int size) {
                    return new Lfg[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                ParcelUtil.writeNullableLong(dest, this.lfgNo);
                ParcelUtil.writeNullableLong(dest, this.createdAt);
                dest.writeLong(this.closedAt);
                dest.writeInt(this.maxMemberCount);
                dest.writeString(this.platform);
                dest.writeByte(this.mic ? (byte) 1 : (byte) 0);
                dest.writeByte(this.closed ? (byte) 1 : (byte) 0);
                dest.writeLong(this.hostUserNo);
                dest.writeByte(this.notify ? (byte) 1 : (byte) 0);
                dest.writeTypedList(this.memberList);
                dest.writeLong(this.closedTimePeriod);
            }
        }

    }

    /**
     * Block with an Lfg payload. It has no public constructor, so it comes from PostDeserializer
     * for LFG or from a parcel.
     */
    public static class LfgContent extends Content<Content.Lfg> {
        LfgContent(Parcel in) {
            super(in);
        }

        /**
         * readParcelable finds this creator from the class name inside the parcel, after
         * Post(Parcel) has picked a class loader.
         */
        public static final Creator<Post.LfgContent> CREATOR = new Creator<Post.LfgContent>() {
            @Override
            public LfgContent createFromParcel(Parcel in) {
                return new LfgContent(in);
            }

            @Override
            public LfgContent[] newArray(int size) {
                return new LfgContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return LfgContent.class.getName();
        }
    }

    /**
     * Block with a Snippet payload; built by PostDeserializer or from a parcel.
     */
    public static class SnippetContent extends Content<Content.Snippet> {
        SnippetContent(Parcel in) {
            super(in);
        }

        public static final Creator<SnippetContent> CREATOR = new Creator<SnippetContent>() {
            @Override
            public SnippetContent createFromParcel(Parcel in) {
                return new SnippetContent(in);
            }

            @Override
            public SnippetContent[] newArray(int size) {
                return new SnippetContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return SnippetContent.class.getName();
        }
    }

    /**
     * Block with a Poll payload; built by PostDeserializer or from a parcel.
     */
    public static class PollContent extends Content<Content.Poll> {
        PollContent(Parcel in) {
            super(in);
        }

        public static final Creator<PollContent> CREATOR = new Creator<PollContent>() {
            @Override
            public PollContent createFromParcel(Parcel in) {
                return new PollContent(in);
            }

            @Override
            public PollContent[] newArray(int size) {
                return new PollContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return PollContent.class.getName();
        }
    }

    /**
     * Block with a Content.Video payload; the public constructor fixes the type string to "VIDEO".
     */
    public static class VideoContent extends Content<Content.Video> {

        public VideoContent(Video content) {
            super(TYPE.VIDEO.name(), content);
        }

        VideoContent(Parcel in) {
            super(in);
        }

        public static final Creator<VideoContent> CREATOR = new Creator<VideoContent>() {
            public VideoContent createFromParcel(final Parcel source) {
                return new VideoContent(source);
            }

            public VideoContent[] newArray(final int size) {
                return new VideoContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return VideoContent.class.getName();
        }
    }

    /**
     * Block with a Giphy payload; built by PostDeserializer or from a parcel.
     */
    public static class GiphyContent extends Content<Content.Giphy> {
        GiphyContent(Parcel in) {
            super(in);
        }

        public static final Creator<GiphyContent> CREATOR = new Creator<GiphyContent>() {
            public GiphyContent createFromParcel(final Parcel source) {
                return new GiphyContent(source);
            }

            public GiphyContent[] newArray(final int size) {
                return new GiphyContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return GiphyContent.class.getName();
        }
    }

    /**
     * Block with a Meme payload; built by PostDeserializer or from a parcel.
     */
    public static class MemeContent extends Content<Content.Meme> {
        MemeContent(Parcel in) {
            super(in);
        }

        public static final Creator<MemeContent> CREATOR = new Creator<MemeContent>() {
            public MemeContent createFromParcel(final Parcel source) {
                return new MemeContent(source);
            }

            public MemeContent[] newArray(final int size) {
                return new MemeContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return MemeContent.class.getName();
        }
    }

    /**
     * Block with a Photo payload; the public constructor fixes the type string to "PHOTO".
     */
    public static class PhotoContent extends Content<Content.Photo> {
        PhotoContent(Parcel in) {
            super(in);
        }

        public PhotoContent(Photo content) {
            super(TYPE.PHOTO.name(), content);
        }

        public static final Creator<PhotoContent> CREATOR = new Creator<PhotoContent>() {
            @Override
            public PhotoContent createFromParcel(Parcel source) {
                return new PhotoContent(source);
            }

            @Override
            public PhotoContent[] newArray(int size) {
                return new PhotoContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return PhotoContent.class.getName();
        }
    }

    /**
     * Block whose payload is the raw member map of an unrecognised type; its parcel layout is the
     * one from Content.
     */
    public static class UnknownContent extends Content<Content.Unknown> {
        UnknownContent(Parcel in) {
            super(in);
        }

        public static final Creator<UnknownContent> CREATOR = new Creator<UnknownContent>() {
            public UnknownContent createFromParcel(final Parcel source) {
                return new UnknownContent(source);
            }

            public UnknownContent[] newArray(final int size) {
                return new UnknownContent[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        @Override
        protected String getClassName() {
            return UnknownContent.class.getName();
        }
    }

    /**
     * Block with a Text payload; the public constructor fixes the type string to "TEXT".
     */
    public static class TextContent extends Content<Content.Text> {
        TextContent(Parcel in) {
            super(in);
        }

        public TextContent(Text content) {
            super(TYPE.TEXT.name(), content);
        }

        public static final Creator<TextContent> CREATOR = new Creator<TextContent>() {
            @Override
            public TextContent createFromParcel(Parcel source) {
                return new TextContent(source);
            }

            @Override
            public TextContent[] newArray(int size) {
                return new TextContent[size];
            }
        };


        @Override
        protected String getClassName() {
            return TextContent.class.getName();
        }

        /**
         * Passes through to the payload, so this and setText need a non-null content.
         */
        public String getText() {
            return content.getText();
        }

        public void setText(CharSequence text) {
            content.setText(text);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with deleteReason and
     * loungeIconUrl.
     */
    protected Post(Parcel in) {
        this.groupId = in.readString();
        this.loungeName = in.readString();
        this.boardName = in.readString();
        this.loungeNo = in.readLong();
        this.boardNo = in.readLong();
        this.postNo = in.readLong();
        this.readCount = in.readInt();
        this.likeCount = in.readInt();
        this.dislikeCount = in.readInt();
        this.commentCount = in.readInt();
        this.mediaCount = in.readInt();
        this.createdAt = in.readLong();
        this.shareUrl = in.readString();
        this.viewer = (Viewer) in.readSerializable();
        this.title = in.readString();
        this.author = in.readParcelable(LoungeUserProfile.class.getClassLoader());
        // A fresh list is created even when the count is 0, so contents is never null after
        // unparcelling.
        this.contents = new ArrayList<>();
        int totalContentSize = in.readInt();
        String className;
        for (int i = 0; i < totalContentSize; i++) {
            // Each content is preceded by its class name; unknown classes fall back to UnknownContent's loader.
            className = in.readString();
            ClassLoader loader = null;
            try {
                // The class found by name supplies the loader that readParcelable uses. The
                // creator itself is resolved from the class name written inside the block.
                loader = Class.forName(className).getClassLoader();
            } catch (ClassNotFoundException e) {
                loader = UnknownContent.class.getClassLoader();
            } finally {
                // Because the read sits in finally, it runs on both paths, so the stream stays
                // aligned for the next block and for the fields that follow.
                this.contents.add(in.readParcelable(loader));
            }
        }

        // Uses Comment.CREATOR; a list written as null comes back null.
        this.comments = in.createTypedArrayList(Comment.CREATOR);
        // Unchecked cast of the map written by writeSerializable.
        this.postRequestParams = (HashMap<String, String>) in.readSerializable();
        // Only a byte of 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        this.hidden = in.readByte() == 1;
        this.deleted = in.readByte() == 1;
        this.sortingTag = (TAG) in.readSerializable();
        this.deleteReason = in.readString();
        this.loungeIconUrl = in.readString();
    }

    /**
     * Sets only the lounge and board numbers; every other field keeps its default, and contents
     * and comments stay null.
     */
    public Post(long loungeNo, long boardNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
    }

    /**
     * Leaves every field at its default value.
     */
    public Post() {
    }

    /**
     * Used by readParcelable and by Intent or Bundle extras to rebuild a Post through the Parcel
     * constructor.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
