package ui;

/**
 * State of the EPG assignment screens kept for the running session: which user's playlist they
 * show (sessionKey "userId:playlistId") and the group last selected in it, forgotten when another
 * playlist is opened.
 */
public final class EpgAssignmentConstants {
    public static String sessionKey;
    private static Long lastSelectedGroupId;

    private EpgAssignmentConstants() {
    }

    public static synchronized void setActiveSession(long userId, long playlistId) {
        String key = userId + ":" + playlistId;
        if (!key.equals(sessionKey)) {
            sessionKey = key;
            lastSelectedGroupId = null;
        }
    }

    public static synchronized Long getLastSelectedGroupId() {
        return lastSelectedGroupId;
    }

    public static synchronized void setLastSelectedGroupId(Long groupId) {
        lastSelectedGroupId = groupId;
    }
}
