/*
 * Rows of the people who have not clocked in: name and department.
 */
package e.g.u.p2.z0.statistics;

import com.elnoren.mobile.wifi.bean.ClockUser;

import java.util.List;

public class ClockUserAdapter extends PunchRowAdapter<ClockUser> {
    public ClockUserAdapter(List<ClockUser> users) {
        super(users);
    }

    @Override
    String nameOf(ClockUser user) {
        return user.name;
    }

    @Override
    String infoOf(ClockUser user) {
        return user.deptName;
    }
}
