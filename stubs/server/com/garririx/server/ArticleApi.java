// The community API replacement's article part, beside CommunityApi's article store: an article's
// detail (its read count goes up), its comments and replies in pages of 20 (page -1: the newest),
// writing, editing and deleting one's own comments, likes, reports and deleting one's own article.
// The member is the one of the lounge session whose token the request carries.
package com.garririx.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ArticleApi {
    /**
     * Group 1 is the article id, group 2 the whole suffix, group 3 a comment number and group 4
     * "/replies" or "/delete". For "articles/1005/comments/3/replies" they are 1005,
     * "/comments/3/replies", 3 and "/replies"; the bare "articles/1005" leaves groups 2 to 4 null.
     */
    private static final Pattern PATH = Pattern.compile("articles/(\\d+)(/report|/delete|/likes|/comments(?:/(\\d+)(/replies|/delete))?)?");
    private static final int PAGE_SIZE = 20;
    /**
     * Every comment of every article, in writing order. A comment's commentNo is its index plus
     * one, which find relies on, so entries are never removed, only flagged "deleted".
     */
    static final List<Map<String, Object>> COMMENTS = new ArrayList<>();
    /**
     * Article id to the numbers of the members who like it; a second like call by the same member
     * takes the like back.
     */
    static final Map<Integer, Set<Integer>> LIKES = new HashMap<>();
    /**
     * Article id to the numbers of the members who reported it; being a set, a member's repeated
     * reports count once.
     */
    private static final Map<Integer, Set<Integer>> REPORTS = new HashMap<>();

    /** Answers a call on one article; false when the path is none of these. */
    static boolean handle(HttpExchange exchange, boolean post, String path, JsonObject body, Map<String, String> query) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            return false;
        }
        int articleId = Integer.parseInt(m.group(1));
        CommunityApi.Post article = CommunityApi.findArticle(articleId);
        Object[] member = member(exchange);
        // Folds the suffix into one key: "" for the article itself, group 2 when no comment number
        // follows ("/likes", "/report", "/delete", "/comments"), else "/comments" plus group 4, so
        // "/comments/3/replies" becomes "/comments/replies".
        String part = m.group(2) == null ? "" : m.group(3) == null ? m.group(2) : "/comments" + m.group(4);
        // findBoard only searches the channel shown, so an article of another channel answers 404
        // here just like a missing one.
        if (article == null || CommunityApi.findBoard(article.menuId) == null) {
            CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "The post does not exist."));
        } else if (!post && part.isEmpty()) {
            CommunityApi.send(exchange, 200, detail(article, member));
        } else if (!post && part.equals("/comments")) {
            // With no page parameter, page -1 asks for the last page, which page() picks for any
            // number out of range.
            CommunityApi.send(exchange, 200, page(articleId, -1, Integer.parseInt(query.getOrDefault("page", "-1")), member));
        } else if (!post && part.equals("/comments/replies")) {
            CommunityApi.send(exchange, 200, page(articleId, Integer.parseInt(m.group(3)), Integer.parseInt(query.getOrDefault("page", "-1")), member));
        } else if (!post && part.equals("/likes")) {
            CommunityApi.send(exchange, 200, likes(articleId, member));
        } else if (member == null) {
            CommunityApi.send(exchange, 401, CommunityApi.error("login_required", "Log in first."));
        } else if (part.equals("/likes")) {
            // Toggling: remove succeeds when the member already liked, which takes the like back;
            // otherwise the member is added. With likes {7, 9}, member 7 leaves {9} and likeCount
            // 1.
            Set<Integer> likes = LIKES.computeIfAbsent(articleId, id -> new HashSet<>());
            if (!likes.remove((Integer) member[0])) {
                likes.add((Integer) member[0]);
            }
            article.likeCount = likes.size();
            CommunityApi.send(exchange, 200, likes(articleId, member));
        } else if (part.equals("/report")) {
            REPORTS.computeIfAbsent(articleId, id -> new HashSet<>()).add((Integer) member[0]);
            CommunityApi.send(exchange, 200, Map.of("success", true));
        } else if (part.equals("/delete")) {
            // equals compares the boxed member number with writerNo, so only the writer's own
            // number passes.
            boolean writer = member[0].equals(article.writerNo);
            if (writer) {
                // Once removed, findArticle misses the article, so later calls on this id answer
                // 404; its comments, likes and reports stay where they are.
                CommunityApi.ARTICLES.remove(article);
            }
            CommunityApi.send(exchange, writer ? 200 : 403, writer ? Map.of("success", true) : CommunityApi.error("no_permission", "Only its writer may delete it."));
        } else if (part.equals("/comments")) {
            write(exchange, article, body, member);
        } else {
            // Any other part here carries a comment number in group 3, and delete handles it.
            delete(exchange, article, Integer.parseInt(m.group(3)), member);
        }
        // True even for error answers, since a response was already sent; CommunityApi only sends
        // its own 404 on false.
        return true;
    }

    /** The lounge member whose session token the request carries: number and nickname, or null. */
    static Object[] member(HttpExchange exchange) {
        // The header value is passed whole to LoungeApi.member, whatever scheme prefix it carries.
        return LoungeApi.member(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /** The article (read once more) as the member sees it. */
    private static Map<String, Object> detail(CommunityApi.Post article, Object[] member) {
        // CommunityApi.detail raises readCount; the writeDateTime it sets is replaced just below
        // by the formatted date.
        Map<String, Object> detail = CommunityApi.detail(article);
        detail.put("writeDateTime", date(article.writeDateTimestamp));
        detail.put("writerId", String.valueOf(article.writerNo));
        detail.put("isWriter", member != null && member[0].equals(article.writerNo));
        // These flags are always true here, whether or not a member is signed in.
        detail.put("isLikeable", true);
        detail.put("isCommentWritable", true);
        return detail;
    }

    private static Map<String, Object> likes(int articleId, Object[] member) {
        // An article no one liked reads as an empty set: count 0, and nothing is added to LIKES.
        Set<Integer> likes = LIKES.getOrDefault(articleId, Set.of());
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("reactionType", "like");
        like.put("count", likes.size());
        like.put("isReacted", member != null && likes.contains((Integer) member[0]));
        return Map.of("contentsId", String.valueOf(articleId), "reactions", List.of(like));
    }

    /** A page of an article's comments (parent -1) or of one comment's replies, oldest first. */
    private static Map<String, Object> page(int articleId, int parent, int page, Object[] member) {
        // Deleted comments stay in the thread with their deleted flag, so deleting one does not
        // shift the pages.
        List<Map<String, Object>> thread = new ArrayList<>();
        for (Map<String, Object> c : COMMENTS) {
            if (c.get("articleId").equals(articleId) && c.get("parentCommentNo").equals(parent)) {
                thread.add(view(c, member));
            }
        }
        // Ceiling of size / 20, at least 1: 45 comments give (45 + 19) / 20 = 3 pages, and none
        // gives 1.
        int pages = Math.max(1, (thread.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pages below 1 (the -1 default) or past the end become the last page, the newest
        // comments; with 45 comments, page -1 shows indexes 40 to 44.
        page = page < 1 || page > pages ? pages : page;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("commentList", thread.subList((page - 1) * PAGE_SIZE, Math.min(thread.size(), page * PAGE_SIZE)));
        // prevPage is 0 on the first page.
        result.put("pageModel", Map.of("page", page, "prevPage", page - 1));
        // count holds all the article's undeleted comments and replies together, not just this
        // thread.
        result.put("count", count(articleId));
        return Map.of("success", true, "result", result);
    }

    private static void write(HttpExchange exchange, CommunityApi.Post article, JsonObject body, Object[] member) throws IOException {
        // -1 writes a new comment and any other number edits that comment; a missing commentNo
        // throws and CommunityApi.register answers 500.
        int commentNo = body.get("commentNo").getAsInt();
        String content = body.has("content") ? body.get("content").getAsString().trim() : "";
        Map<String, Object> comment = commentNo == -1 ? null : find(commentNo);
        // Refusals go out through answer with HTTP 200 and success false, not as an error status.
        if (content.isEmpty()) {
            answer(exchange, null, "Write something first.", article, member);
        } else if (commentNo == -1) {
            comment = new LinkedHashMap<>();
            // size + 1 keeps commentNo equal to index + 1, as find expects; numbers are unique
            // across all articles because entries are never removed.
            comment.put("commentNo", COMMENTS.size() + 1);
            comment.put("articleId", article.articleId);
            // -1 for a comment on the article, else the number of the comment replied to; the
            // field is required for new comments.
            comment.put("parentCommentNo", body.get("parentCommentNo").getAsInt());
            // Stored as a string, so every writer check compares with String.valueOf(member[0]).
            comment.put("userIdNo", String.valueOf(member[0]));
            comment.put("userName", member[1]);
            comment.put("writeDate", date(System.currentTimeMillis()));
            // replyToUserName decides; replyToUserIdNo must then be present too.
            if (body.has("replyToUserName")) {
                comment.put("replyToUserIdNo", body.get("replyToUserIdNo").getAsString());
                comment.put("replyToUserName", body.get("replyToUserName").getAsString());
            }
            comment.put("content", content);
            COMMENTS.add(comment);
            answer(exchange, comment, null, article, member);
        } else if (comment == null || !comment.get("userIdNo").equals(String.valueOf(member[0])) || Boolean.TRUE.equals(comment.get("deleted"))) {
            answer(exchange, null, "Only its writer may change it.", article, member);
        } else {
            comment.put("content", content);
            answer(exchange, comment, null, article, member);
        }
    }

    private static void delete(HttpExchange exchange, CommunityApi.Post article, int commentNo, Object[] member) throws IOException {
        Map<String, Object> comment = find(commentNo);
        // A comment already deleted passes this check again and simply stays deleted.
        if (comment == null || !comment.get("userIdNo").equals(String.valueOf(member[0]))) {
            answer(exchange, null, "Only its writer may delete it.", article, member);
        } else {
            // Only flagged, so commentNo still matches its index; count and replyCount skip
            // flagged comments.
            comment.put("deleted", true);
            answer(exchange, comment, null, article, member);
        }
    }

    /** The written or deleted comment with its parent and the article's comment count, or the refusal. */
    private static void answer(HttpExchange exchange, Map<String, Object> comment, String refusal, CommunityApi.Post article, Object[] member) throws IOException {
        int articleId = article.articleId;
        // commentCount is recomputed on each answer, refusals included, so it follows deletions.
        article.commentCount = (Integer) count(articleId).get("total");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", comment != null);
        if (comment != null) {
            // A top-level comment's parent number -1 is out of find's range, so parent comes out
            // null.
            Map<String, Object> parent = find((Integer) comment.get("parentCommentNo"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("comment", view(comment, member));
            result.put("parent", parent == null ? null : view(parent, member));
            result.put("count", count(articleId));
            answer.put("result", result);
        } else {
            answer.put("message", refusal);
        }
        CommunityApi.send(exchange, 200, answer);
    }

    /** A comment as the member sees it: its reply count and whether the member wrote it. */
    private static Map<String, Object> view(Map<String, Object> comment, Object[] member) {
        // A copy, so isWriter and replyCount, which depend on the viewer, are never written into
        // COMMENTS.
        Map<String, Object> view = new LinkedHashMap<>(comment);
        view.put("isWriter", member != null && comment.get("userIdNo").equals(String.valueOf(member[0])));
        int replies = 0;
        for (Map<String, Object> c : COMMENTS) {
            // Counts undeleted direct replies; commentNo is unique across articles, so only this
            // comment's replies match.
            replies += c.get("parentCommentNo").equals(comment.get("commentNo")) && !Boolean.TRUE.equals(c.get("deleted")) ? 1 : 0;
        }
        view.put("replyCount", replies);
        return view;
    }

    private static Map<String, Object> find(int commentNo) {
        // Number n sits at index n - 1; 0, -1 and numbers past the end give null.
        return commentNo >= 1 && commentNo <= COMMENTS.size() ? COMMENTS.get(commentNo - 1) : null;
    }

    private static Map<String, Object> count(int articleId) {
        int total = 0;
        for (Map<String, Object> c : COMMENTS) {
            total += c.get("articleId").equals(articleId) && !Boolean.TRUE.equals(c.get("deleted")) ? 1 : 0;
        }
        return Map.of("total", total);
    }

    private static String date(long time) {
        // Formats in the JVM's default time zone as year.month.day hour:minute, with a new
        // SimpleDateFormat on each call.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date(time));
    }
}
