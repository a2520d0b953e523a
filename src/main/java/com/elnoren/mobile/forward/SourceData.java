package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;

/** What a forward carries: its source type (9 notes, 10 a notebook) and the item. */
public class SourceData implements Parcelable {

    private int sourceType;
    private NoteBook noteBook;
    private Attachment chatAttachment;

    public SourceData() {
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeParcelable(noteBook, flags);
        dest.writeParcelable(chatAttachment, flags);
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            SourceData data = new SourceData();
            data.sourceType = source.readInt();
            data.noteBook = source.readParcelable(NoteBook.class.getClassLoader());
            data.chatAttachment = source.readParcelable(Attachment.class.getClassLoader());
            return data;
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
