/*
 * A page of departments: the unit they belong to, the paging, the list's mcode (a digest that
 * tells whether it changed) and when the unit's departments last changed.
 */
package com.elnoren.study.contacts;

import com.fanzhou.to.DeptPh;
import com.fanzhou.to.DeptUnit;

import java.util.List;

public class ListContactsDepartmentInfo {
    private DeptUnit unit;
    private DeptPh ph;
    private String mcode;
    private long lastUpdateTime;
    private List<ContactsDepartmentInfo> depts;

    public DeptUnit getUnit() {
        return unit;
    }

    public DeptPh getPh() {
        return ph;
    }

    public String getMcode() {
        return mcode;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }
}
