/*
 * The department whose attendance the statistics show: the deptId setting in the attendance
 * SharedPreferences, 0 (the whole unit) until one is chosen.
 */
package e.g.u.p2.z0.statistics;

import framework.app.AppContext;

public class DepartmentProvider {
    public static final String PREFS_NAME = "attendance";
    public static final String KEY_DEPT_ID = "deptId";

    public static int getDeptId() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0).getInt(KEY_DEPT_ID, 0);
    }
}
