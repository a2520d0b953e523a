/*
 * Persons picked to be sent or shown as contact cards.
 */
package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.List;

public class SelPersonInfo {
    public List<ContactPersonInfo> list_person = new ArrayList<>();

    public void addPersonList(List<ContactPersonInfo> persons) {
        list_person.addAll(persons);
    }
}
