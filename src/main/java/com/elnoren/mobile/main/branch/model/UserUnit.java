/*
 * The units of a user: their fids and the unit items that the units configure.
 */
package com.elnoren.mobile.main.branch.model;

import java.util.List;

public class UserUnit {
    private List<Integer> fidList;
    private List<UserUnitItem> configList;

    public List<Integer> getFidList() {
        return fidList;
    }

    public void setFidList(List<Integer> fidList) {
        this.fidList = fidList;
    }

    public List<UserUnitItem> getConfigList() {
        return configList;
    }

    public void setConfigList(List<UserUnitItem> configList) {
        this.configList = configList;
    }
}
