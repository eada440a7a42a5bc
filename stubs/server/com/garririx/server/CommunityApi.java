// The local replacement of the community ("plug") API: in memory, under /plug/ on LocalServer.
// It keeps the language channels (one lounge each, plus the Korean cafe), the channel shown, each
// channel's notice and event boards with the time of their newest post, and game user links.
// Each channel's boards hold articles (ids, subjects, contents, writers, times and counts): lists
// by board (paged by the last article id), search and category, one article, writing, and the
// game popups (each shows a notice post). Other server parts read the store (BOARDS, ARTICLES).
package com.garririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityApi {
    private static final Gson GSON = new Gson();

    /**
     * A language channel. loungeNo -1 means it has no lounge (the Korean cafe), and a menu id of
     * -1 means it has no notice or event board.
     */
    static class Channel {
        final String language;
        final String langCode;
        final int channelId;
        final long loungeNo;
        final int noticeMenuId;
        final int eventMenuId;
        long noticeUpdateTimestamp;
        long eventUpdateTimestamp;

        Channel(String language, String langCode, int channelId, long loungeNo, int noticeMenuId, int eventMenuId) {
            this.language = language;
            this.langCode = langCode;
            this.channelId = channelId;
            this.loungeNo = loungeNo;
            this.noticeMenuId = noticeMenuId;
            this.eventMenuId = eventMenuId;
            // A channel without the board gets 0; otherwise it gets the construction time, which
            // addPost only raises.
            long now = System.currentTimeMillis();
            this.noticeUpdateTimestamp = noticeMenuId < 0 ? 0 : now;
            this.eventUpdateTimestamp = eventMenuId < 0 ? 0 : now;
        }
    }

    /** A board of a channel. */
    static class Board {
        final int channelId;
        final int menuId;
        final String menuName;

        Board(int channelId, int menuId, String menuName) {
            this.channelId = channelId;
            this.menuId = menuId;
            this.menuName = menuName;
        }
    }

    /** An article; its JSON is the list row of the app's Article model. */
    static class Post {
        /**
         * articleId comes from lastArticleId, so the first article is 1001 and ids rise in writing
         * order.
         */
        final int articleId;
        final int menuId;
        final String menuName;
        String subject;
        final String writerNickname;
        final long writeDateTimestamp;
        int readCount;
        int commentCount;
        int likeCount;
        /** The lounge member who wrote it (0: none of them). */
        int writerNo;
        /**
         * Transient, so Gson leaves the contents out of list rows; detail() adds them explicitly
         * for one article.
         */
        transient String contents;

        Post(Board board, String subject, String contents, String writer, long time) {
            this.articleId = ++lastArticleId;
            this.menuId = board.menuId;
            this.menuName = board.menuName;
            this.subject = subject;
            this.contents = contents;
            this.writerNickname = writer;
            this.writeDateTimestamp = time;
        }
    }

    /**
     * Every channel's boards. Menu ids are distinct across channels, yet findBoard still matches
     * on the channel shown.
     */
    static final List<Board> BOARDS = new ArrayList<>();
    /** Every article, oldest first. */
    static final List<Post> ARTICLES = new ArrayList<>();
    /**
     * Static initializers run in text order, so this and the lists below must stay above the
     * static block: its seed articles read lastArticleId, and addPost walks CHANNELS.
     */
    private static int lastArticleId = 1000;
    private static final List<Channel> CHANNELS = new ArrayList<>();
    /**
     * Game user id to the language code of the channel shown when it was linked; a repeated id
     * overwrites.
     */
    private static final Map<String, String> GAME_USERS = new LinkedHashMap<>();
    /**
     * The channel shown, shared by every request; most answers and every board lookup are scoped
     * to it.
     */
    private static Channel current;

    static {
        // Japanese has no event board, Thai has neither board, and Korean has no lounge.
        CHANNELS.add(new Channel("English", "en", 1, 101, 11, 12));
        CHANNELS.add(new Channel("日本語", "ja", 2, 102, 21, -1));
        CHANNELS.add(new Channel("ภาษาไทย", "th", 3, 103, -1, -1));
        CHANNELS.add(new Channel("한국어", "ko", 4, -1, 41, 42));
        // English is shown until a channel change.
        current = CHANNELS.get(0);
        long now = System.currentTimeMillis();
        for (Channel channel : CHANNELS) {
            int id = channel.channelId;
            if (channel.noticeMenuId >= 0) {
                Board notice = board(id, channel.noticeMenuId, "Notice");
                // (4 - i) hours back: Notice 1 is three hours old and Notice 3 one hour, so Notice
                // 3 is the newest.
                for (int i = 1; i <= 3; i++) {
                    write(notice, "Notice " + i + " (" + channel.language + ")", "Notice text " + i, "GM", now - (4 - i) * 3600_000L);
                }
            }
            if (channel.eventMenuId >= 0) {
                write(board(id, channel.eventMenuId, "Event"), "Weekend event", "Double rewards", "GM", now - 7200_000L);
            }
            // Menu ids channelId * 10 + 3 and + 4: English gets 13 and 14 and Korean 43 and 44,
            // clear of the notice and event ids.
            Board free = board(id, id * 10 + 3, "Free board");
            Board tips = board(id, id * 10 + 4, "Tips");
            // 25 posts, more than the default 20 per page, so a free board list has a second page;
            // post i is written 30 - i minutes back.
            for (int i = 1; i <= 25; i++) {
                write(free, "Free post " + i, "Hello from player " + i, "Player" + i, now - (30 - i) * 60_000L);
            }
            // Three days old but written last, so its id is the channel's highest; lists order by
            // writing order, not by time. English's seed ids run 1001 to 1030: notices 1001-1003,
            // event 1004, free posts 1005-1029, tips 1030.
            write(tips, "Boss guide", "Dodge the red circles", "Hero", now - 86400_000L * 3);
        }
    }

    private static Board board(int channelId, int menuId, String name) {
        Board board = new Board(channelId, menuId, name);
        BOARDS.add(board);
        return board;
    }

    /** A new article; its text is kept in the app's saved-contents form (a JSON array of blocks). */
    static Post write(Board board, String subject, String text, String writer, long time) {
        List<Map<String, Object>> blocks = new ArrayList<>();
        // Map.of's key order is unspecified, so the block's JSON key order may vary.
        blocks.add(Map.of("type", "text", "content", text));
        return addPost(board, subject, GSON.toJson(blocks), writer, time);
    }

    static Post addPost(Board board, String subject, String contents, String writer, long time) {
        Post post = new Post(board, subject, contents, writer, time);
        ARTICLES.add(post);
        // Raises the notice or event timestamp of the channel owning the board; Math.max keeps the
        // old value when the new post is older, as with the seed posts written hours back.
        for (Channel channel : CHANNELS) {
            if (channel.noticeMenuId == board.menuId) {
                channel.noticeUpdateTimestamp = Math.max(channel.noticeUpdateTimestamp, time);
            } else if (channel.eventMenuId == board.menuId) {
                channel.eventUpdateTimestamp = Math.max(channel.eventUpdateTimestamp, time);
            }
        }
        return post;
    }

    /** The board of the channel shown (0: all its boards). */
    static Board findBoard(int menuId) {
        // No board has menu id 0, so findBoard(0) gives null; callers then show "All posts" or
        // refuse the write.
        for (Board board : BOARDS) {
            // Matching the channel shown is what confines lists, articles and ArticleApi calls to
            // the current channel.
            if (board.channelId == current.channelId && board.menuId == menuId) {
                return board;
            }
        }
        return null;
    }

    /**
     * A linear search by id over every channel; a deleted article is no longer in ARTICLES and
     * gives null.
     */
    static Post findArticle(int articleId) {
        for (Post post : ARTICLES) {
            if (post.articleId == articleId) {
                return post;
            }
        }
        return null;
    }

    static void register(HttpServer server) {
        server.createContext("/plug/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error("server", String.valueOf(e)));
            }
        });
    }

    /**
     * Synchronized on the class, so only one request at a time changes the static state here and
     * in ArticleApi.
     */
    private static synchronized void handle(HttpExchange exchange) throws IOException {
        // "/plug/articles/1005" gives "articles/1005".
        String path = exchange.getRequestURI().getPath().substring("/plug/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        // Only POST bodies are parsed, as a JSON object; the GET handlers get null.
        JsonObject body = post ? GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class) : null;
        // The key joins the method flag and the path: GET /plug/cafe is "false cafe", and any
        // method other than POST counts as false.
        switch (post + " " + path) {
            case "false cafe":
                send(exchange, 200, cafeInfo());
                return;
            case "false lounges":
                send(exchange, 200, lounges());
                return;
            case "true channel":
                changeChannel(exchange, body);
                return;
            case "true notices":
                // Sets the shown channel's notice timestamp to the request time, with no article
                // written.
                current.noticeUpdateTimestamp = System.currentTimeMillis();
                send(exchange, 200, success());
                return;
            case "false popups":
                send(exchange, 200, popups());
                return;
            case "false menus":
                send(exchange, 200, menus());
                return;
            case "false articles":
            case "false articles/search":
            case "false articles/category":
                send(exchange, 200, articles(path, query(exchange)));
                return;
            case "true articles":
                writeArticle(exchange, body);
                return;
            case "true members/game-user":
                // Links the game user id to the current channel's language code.
                GAME_USERS.put(body.get("gameUserId").getAsString(), current.langCode);
                send(exchange, 200, success());
                return;
            default:
                // Paths with an article id go on to ArticleApi with the parsed body and query.
                if (ArticleApi.handle(exchange, post, path, body, query(exchange))) {
                    return;
                }
                send(exchange, 404, error("not_found", "No such API: " + exchange.getRequestMethod() + " " + path));
        }
    }

    private static Map<String, Object> cafeInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        // English (channel 1) answers cafeId 1001.
        info.put("cafeId", 1000 + current.channelId);
        info.put("cafeName", "Garririx Community");
        info.put("desc", "The game's community (" + current.language + ")");
        // Menu ids of -1 and their 0 timestamps go out as they are.
        info.put("noticeMenuId", current.noticeMenuId);
        info.put("eventMenuId", current.eventMenuId);
        info.put("noticeUpdateTimestamp", current.noticeUpdateTimestamp);
        info.put("eventUpdateTimestamp", current.eventUpdateTimestamp);
        info.put("channelId", current.channelId);
        List<Map<String, Object>> channels = new ArrayList<>();
        for (Channel channel : CHANNELS) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("language", channel.language);
            c.put("channelId", channel.channelId);
            c.put("langCode", channel.langCode);
            channels.add(c);
        }
        info.put("channels", channels);
        return info;
    }

    private static Map<String, Object> lounges() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Channel channel : CHANNELS) {
            // The Korean cafe (loungeNo -1) is left out, so three lounges are listed.
            if (channel.loungeNo >= 0) {
                Map<String, Object> lounge = new LinkedHashMap<>();
                lounge.put("loungeNo", channel.loungeNo);
                lounge.put("langCode", channel.langCode);
                data.add(lounge);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    /** The lounge number chooses the channel; -1 with "ko" is the Korean cafe. */
    private static void changeChannel(HttpExchange exchange, JsonObject body) throws IOException {
        // Both fields are required; a missing one throws, and register answers 500.
        long loungeNo = body.get("loungeNo").getAsLong();
        String langCode = body.get("langCode").getAsString();
        for (Channel channel : CHANNELS) {
            // Both must match: loungeNo -1 with "ko" picks Korean, and an unknown pair answers 400
            // and leaves the channel unchanged.
            if (channel.loungeNo == loungeNo && channel.langCode.equals(langCode)) {
                current = channel;
                send(exchange, 200, cafeInfo());
                return;
            }
        }
        send(exchange, 400, error("no_channel", "No channel " + langCode + " / " + loungeNo));
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // No query gives an empty map.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            // Splits at the first "=": a key without one maps to "", and a repeated key keeps its
            // last value.
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** One popup a channel: its first notice post; "don't show again" is offered. */
    private static Map<String, Object> popups() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Post post : ARTICLES) {
            // data.isEmpty() keeps only the first match. ARTICLES is oldest first, so this is the
            // oldest notice, "Notice 1" in a seeded channel; a channel without a notice board
            // (menu id -1) matches no post and gets no popup.
            if (post.menuId == current.noticeMenuId && data.isEmpty()) {
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("title", post.subject);
                details.put("postNo", post.articleId);
                details.put("targetType", "ARTICLE");
                Map<String, Object> popup = new LinkedHashMap<>();
                // The English popup id is 501.
                popup.put("id", 500 + current.channelId);
                popup.put("popupType", "ARTICLE");
                popup.put("stopOption", true);
                popup.put("details", details);
                data.add(popup);
            }
        }
        return Map.of("data", data);
    }

    private static Map<String, Object> menuJson(int menuId, String name) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("menuId", menuId);
        menu.put("menuName", name);
        return menu;
    }

    /** The boards of the channel shown, and its article count. */
    private static Map<String, Object> menus() {
        List<Map<String, Object>> menus = new ArrayList<>();
        for (Board board : BOARDS) {
            if (board.channelId == current.channelId) {
                menus.add(menuJson(board.menuId, board.menuName));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("menus", menus);
        // allPosts is the channel's article count as a string: 30 for the seeded English channel.
        answer.put("metadata", Map.of("allPosts", String.valueOf(channelArticles(0, "").size())));
        return answer;
    }

    /** The channel's articles of a board (0: every board) whose subject or text holds the words, newest first. */
    private static List<Post> channelArticles(int menuId, String words) {
        List<Post> found = new ArrayList<>();
        // Walking backwards gives the newest written first.
        for (int i = ARTICLES.size() - 1; i >= 0; i--) {
            Post post = ARTICLES.get(i);
            // A post whose board is not in the channel shown gets null here and is skipped.
            Board board = findBoard(post.menuId);
            if (board != null && (menuId == 0 || menuId == post.menuId)
                    && (post.subject + " " + post.contents).toLowerCase().contains(words.toLowerCase())) {
                found.add(post);
            }
        }
        return found;
    }

    /**
     * A page of a list. A board pages by the last article id shown (-1: the first page, which
     * also carries the newest notices unless it is the notice board); a search by page number
     * (sort 1 puts subject matches first); the category "A" is every article at once.
     */
    private static Map<String, Object> articles(String path, Map<String, String> query) {
        // Defaults: menu 0 (every board) and 20 per page.
        int menuId = Integer.parseInt(query.getOrDefault("menuId", "0"));
        int perPage = Integer.parseInt(query.getOrDefault("perPage", "20"));
        Map<String, Object> metadata = new LinkedHashMap<>();
        List<Post> page = new ArrayList<>();
        List<Post> notices = new ArrayList<>();
        Board board = findBoard(menuId);
        Map<String, Object> answer = new LinkedHashMap<>();
        // No board is found for menu 0 or an unknown id, hence "All posts".
        answer.put("menu", menuJson(menuId, board != null ? board.menuName : "All posts"));
        if (path.endsWith("search")) {
            String words = query.getOrDefault("query", "");
            List<Post> found = channelArticles(menuId, words);
            if ("1".equals(query.get("sort"))) {
                // List.sort is stable, so subject matches come first and each group keeps the
                // newest first.
                found.sort((a, b) -> Boolean.compare(!a.subject.toLowerCase().contains(words.toLowerCase()), !b.subject.toLowerCase().contains(words.toLowerCase())));
            }
            // Page 1 starts at 0, and a page past the end clamps to an empty sublist: page 3 of 30
            // results at 20 per page starts at 40 and shows nothing.
            int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
            page.addAll(found.subList(Math.min(from, found.size()), Math.min(from + perPage, found.size())));
            // Page 2 of 30 results at 20 per page is the last page, since 40 >= 30.
            metadata.put("isLastPage", from + perPage >= found.size());
            metadata.put("totalCount", found.size());
        } else if (path.endsWith("category")) {
            // The category list ignores menuId and perPage.
            page.addAll(channelArticles(0, ""));
            metadata.put("isLast", true);
            answer.put("menu", menuJson(-4, "All posts"));
        } else {
            int last = Integer.parseInt(query.getOrDefault("lastArticleId", "-1"));
            List<Post> all = channelArticles(menuId, "");
            // Keeps only ids below the last one shown, the older posts. In the seeded English free
            // board (menu 13, ids 1005 to 1029) the first call shows 1029 down to 1010; passing
            // 1010 next gives 1009 to 1005, with isLast true.
            all.removeIf(post -> last >= 0 && post.articleId >= last);
            page.addAll(all.subList(0, Math.min(perPage, all.size())));
            metadata.put("isLast", all.size() <= perPage);
            // totalCount counts what remains after the cut, not the whole board: 25, then 5.
            metadata.put("totalCount", all.size());
            // An empty page keeps the caller's lastArticleId.
            metadata.put("lastArticleId", page.isEmpty() ? last : page.get(page.size() - 1).articleId);
            // Only the first page of a board other than the notice board, in a channel that has
            // one, carries notices.
            if (last < 0 && menuId != current.noticeMenuId && current.noticeMenuId >= 0) {
                notices.addAll(channelArticles(current.noticeMenuId, ""));
                // Trims to the two newest; English gets Notice 3 and Notice 2.
                notices.subList(Math.min(2, notices.size()), notices.size()).clear();
            }
        }
        answer.put("articles", page);
        answer.put("notices", notices);
        answer.put("metadata", metadata);
        return answer;
    }

    /** One article, read once more. */
    static Map<String, Object> detail(Post post) {
        // Each call counts as one read; ArticleApi's detail goes through here.
        post.readCount++;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("articleId", post.articleId);
        answer.put("menuId", post.menuId);
        answer.put("menuName", post.menuName);
        answer.put("subject", post.subject);
        answer.put("contents", post.contents);
        answer.put("writerNickname", post.writerNickname);
        // Date.toString in the JVM's default time zone; ArticleApi replaces it.
        answer.put("writeDateTime", new java.util.Date(post.writeDateTimestamp).toString());
        answer.put("readCount", post.readCount);
        return answer;
    }

    /** A new article in a board of the channel shown (its writer: the lounge member of the request; none is refused), or its writer's edit; it needs a subject. */
    private static void writeArticle(HttpExchange exchange, JsonObject body) throws IOException {
        // menuId is required, and only a board of the channel shown is found.
        Board board = findBoard(body.get("menuId").getAsInt());
        String subject = body.has("subject") ? body.get("subject").getAsString().trim() : "";
        if (board == null || board.menuId == 0 || subject.isEmpty()) {
            send(exchange, 400, error("bad_article", board == null ? "No such board" : "No subject"));
            return;
        }
        // Missing contents become "[]", an empty block array.
        String contents = body.has("contents") ? body.get("contents").getAsString() : "[]";
        Object[] member = ArticleApi.member(exchange);
        // With an articleId the write is an edit; an id that matches no article falls through to
        // writing a new one.
        Post post = body.has("articleId") ? findArticle(body.get("articleId").getAsInt()) : null;
        if (member == null) {
            send(exchange, 401, error("login_required", "Log in first."));
            return;
        } else if (post != null && !member[0].equals(post.writerNo)) {
            send(exchange, 403, error("no_permission", "Only its writer may edit it."));
            return;
        } else if (post != null) {
            // An edit changes subject and contents only; the article stays in its own board
            // whatever menuId was sent.
            post.subject = subject;
            post.contents = contents;
        } else {
            // member[1], the nickname, is the writer shown; writerNo is set after addPost, since
            // the constructor takes no number.
            post = addPost(board, subject, contents, (String) member[1], System.currentTimeMillis());
            post.writerNo = (Integer) member[0];
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("menuId", post.menuId);
        answer.put("articleId", post.articleId);
        answer.put("success", true);
        send(exchange, 200, answer);
    }

    static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        // Gson output is never empty ("null" at least), so the length passed is never 0, which
        // HttpServer would take as a chunked body.
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
