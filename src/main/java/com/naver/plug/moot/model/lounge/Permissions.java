package com.naver.plug.moot.model.lounge;

import java.util.List;
import java.util.Map;

/** What a user may do in a lounge: lounge-wide permissions and those of each board (by board number). */
public class Permissions {
    public enum Permission {
        READ, WRITE_POST, WRITE_COMMENT, LIKE, VOTE, MANAGE
    }

    private List<Permission> loungePermissions;
    private Map<String, List<Permission>> boardPermissions;

    public List<Permission> getLoungePermissions() {
        return loungePermissions;
    }

    public List<Permission> getBoardPermissions(String boardId) {
        return boardPermissions == null ? null : boardPermissions.get(boardId);
    }
}
