/*
 * True only when a session is logged in and its staff account's authority has
 * WORKSHEET_OPERATE_ALL above zero; a missing staff account or authority gives false.
 */
package permission;

import app.model3.PermissionCodes;
import app.model3.StaffAccount;
import app.session.AccountSession;
import app.session.SessionManager2;

public class PermissionChecker {
    public static boolean canOperateWorksheet() {
        if (!AccountSession.isLoggedIn()) {
            return false;
        }
        StaffAccount sessionStaff = SessionManager2.getSessionStaff();
        PermissionCodes authority = sessionStaff == null ? null : sessionStaff.getAuthority();
        return authority != null && authority.WORKSHEET_OPERATE_ALL > 0;
    }
}
