/*
 * A server answer with one page of contacts and their total count.
 */
package com.elnoren.study.contacts.bean;

import java.util.List;

public class TContactDataList<T> {
    private int result;
    private ContactData<T> data;

    public int getResult() {
        return result;
    }

    public ContactData<T> getData() {
        return data;
    }

    public static class ContactData<T> {
        private int allCount;
        private List<T> list;

        public int getAllCount() {
            return allCount;
        }
    }
}
