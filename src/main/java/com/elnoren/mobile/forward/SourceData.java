/*
 * Carries the item a forward is about, with its source type number, across a Parcel. Any of the
 * seven item fields may be set; unset ones travel as null. Only sourceType, noteBook and
 * chatAttachment have setters. Within this class, topic, group, noteInfo, noticeInfo and user get
 * values only in createFromParcel. writeToParcel and createFromParcel must list the fields in the
 * same order, and noticeInfo is handled apart from the rest.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.bean.NoticeInfo;
import com.elnoren.study.account.model.Account;

/** What a forward carries: its source type (9 notes, 10 a notebook...) and the item (a topic, group, note, notice or user). */
public class SourceData implements Parcelable {

    private int sourceType;
    private NoteBook noteBook;
    private Attachment chatAttachment;
    private Topic topic;
    private Group group;
    private NoteInfo noteInfo;
    private NoticeInfo noticeInfo;
    private Account user;

    /**
     * createFromParcel uses this to make a blank object and then assigns every field directly.
     */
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

    public Topic getTopic() {
        return topic;
    }

    public Group getGroup() {
        return group;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public Account getUser() {
        return user;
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
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(noteInfo, flags);
        // noticeInfo goes through writeSerializable while every other item uses writeParcelable.
        // NoticeInfo therefore has to be Serializable, and it is read back with readSerializable
        // and a cast.
        dest.writeSerializable(noticeInfo);
        dest.writeParcelable(user, flags);
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            SourceData data = new SourceData();
            data.sourceType = source.readInt();
            // Each read passes its type's own class loader so the nested object can be rebuilt.
            // The order follows writeToParcel exactly: one swapped or missing read shifts every
            // read after it.
            data.noteBook = source.readParcelable(NoteBook.class.getClassLoader());
            data.chatAttachment = source.readParcelable(Attachment.class.getClassLoader());
            data.topic = source.readParcelable(Topic.class.getClassLoader());
            data.group = source.readParcelable(Group.class.getClassLoader());
            data.noteInfo = source.readParcelable(NoteInfo.class.getClassLoader());
            // The cast matches the writeSerializable call above. A null written there comes back
            // as null.
            data.noticeInfo = (NoticeInfo) source.readSerializable();
            data.user = source.readParcelable(Account.class.getClassLoader());
            return data;
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
