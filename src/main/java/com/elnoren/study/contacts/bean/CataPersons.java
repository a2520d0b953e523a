/*
 * A page of the people of a unit.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

public class CataPersons {
    private String fid;
    private List<ContactPersonInfo> userList;

    /** Marks the page as the people of unit fid. */
    public void updateCata(String fid) {
        this.fid = fid;
    }

    public List<ContactPersonInfo> getAllUserList() {
        return userList == null ? new ArrayList<>() : userList;
    }
}
