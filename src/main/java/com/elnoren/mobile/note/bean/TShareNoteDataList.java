package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.note.NoteInfo;

import java.util.List;

/** The server's share-note list: its notes of one notebook with praise, reply and read counters. */
public class TShareNoteDataList {

    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<NoteInfo> list;

        public List<NoteInfo> getList() {
            return list;
        }
    }
}
