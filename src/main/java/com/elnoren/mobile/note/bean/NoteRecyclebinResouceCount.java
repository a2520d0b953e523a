package com.elnoren.mobile.note.bean;

/** How many deleted notes wait in the user's recycle bin on the server. */
public class NoteRecyclebinResouceCount {

    private int count;

    public int getCount() {
        return count;
    }
}
