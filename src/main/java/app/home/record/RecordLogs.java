/*
 * Builds and recognizes placeholder ResourceLog entries, namely dividers and edit or expansion
 * buttons, that are marked by fixed cataid strings rather than real resources. Each create method
 * stamps one constant as the cataid, and the matching is method compares a cataid against that
 * same constant, so the pair must share it.
 */
package app.home.record;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.home.state.BoolHolder;
import app.home.state.IntHolder;

public class RecordLogs {

    public static final String DIVIDER_RECENT_ID = "id_record_divider_recent";
    public static final String DIVIDER_RECOMMEND_ID = "id_record_divider_record_recommend";

    public static final String BUTTON_EDIT_ID = "id_record_button_edit";
    public static final String BUTTON_EXPANSION_ID = "id_record_button_expansion";

    public static ResourceLog createEditLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordLogs.BUTTON_EDIT_ID);
        return log;
    }

    public static ResourceLog createRecentDividerLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordLogs.DIVIDER_RECENT_ID);
        return log;
    }

    public static ResourceLog createRecommendDividerLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordLogs.DIVIDER_RECOMMEND_ID);
        return log;
    }

    /**
     * equals is called on the constant, so a null cataid returns false instead of throwing.
     */
    public static boolean isRecommendDivider(String cataid) {
        return DIVIDER_RECOMMEND_ID.equals(cataid);
    }

    /**
     * The IntHolder is stored as params by reference, so whoever reads the log can read or update
     * the same position object.
     */
    public static ResourceLog createExpansionLog(IntHolder position) {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordLogs.BUTTON_EXPANSION_ID);
        log.setParams(position);

        return log;
    }

    public static boolean isExpansionButton(String cataid) {
        return BUTTON_EXPANSION_ID.equals(cataid);
    }

    public static boolean isRecentDivider(String cataid) {
        return DIVIDER_RECENT_ID.equals(cataid);
    }

    public static boolean isEditButton(String cataid) {
        return BUTTON_EDIT_ID.equals(cataid);
    }

    /**
     * True only when params is a BoolHolder holding true; null or any other param type, IntHolder
     * included, gives false.
     */
    public static boolean isExpanded(ResourceLog log) {
        return log.getParams() instanceof BoolHolder
                && ((BoolHolder) log.getParams()).value;
    }
}
