package app.session;

/**
 * Corp switches of the customer panels: visitor tags follow the corp permission VISITOR_TAGS; the
 * group leader row has no switch of its own and always shows.
 */
public class FeatureSwitch {

    public static boolean isTagEnabled() {
        return AccountSession.getCorpPermission().VISITOR_TAGS > 0;
    }

    public static boolean isTagsEnabled() {
        return isTagEnabled();
    }

    public static boolean isLeaderEnabled() {
        return true;
    }
}
