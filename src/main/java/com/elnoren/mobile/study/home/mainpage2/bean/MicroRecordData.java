/*
 * A unit's apps grouped by classification, as the unit-apps server returns them.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * No constructor arguments or setters. list and each group's fields stay null unless filled from
 * an answer.
 */
public class MicroRecordData {
    private List<MicroRecord> list;

    public List<MicroRecord> getList() {
        return list;
    }

    /**
     * One classification group: its id, its name and the apps filed under it.
     */
    public static class MicroRecord {
        private String classifyId;
        private String classifyName;
        private List<Resource> appList;

        public String getClassifyId() {
            return classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public List<Resource> getAppList() {
            return appList;
        }
    }
}
