/*
 * Turns notes, notebooks and resources into Attachment objects whose type code tells which inner
 * model (AttNote, AttNoteBook or AttResource) is filled in. forward picks a single attachment from
 * a SourceData, and forwardMultiple and share send a prepared list. Every path ends in the same
 * ACTION_SEND chooser, with the list serialised by Gson into the text extra and the SourceData
 * under EXTRA_SOURCE_DATA.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Forwards notes, notebooks and resources as attachment cards: the send intent carries the cards' JSON as
 * text and the SourceData, and the system lets the user choose where it goes.
 */
public class ShareHelper {

    /**
     * These type codes go into Attachment.setAttachmentType by the builders below.
     */
    public static final int ATTACHMENT_TYPE_NOTE = 2;
    public static final int ATTACHMENT_TYPE_NOTEBOOK = 3;
    public static final int ATTACHMENT_TYPE_RESOURCE = 25;
    public static final String EXTRA_SOURCE_DATA = "sourceData";

    /**
     * A chat attachment wins over a notebook. If SourceData has neither, an empty list is sent and
     * the text extra becomes "[]".
     */
    public static void forward(Activity activity, SourceData data) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (data.getChatAttachment() != null) {
            attachments.add(data.getChatAttachment());
        } else if (data.getNoteBook() != null) {
            attachments.add(noteBookToAttachment(data.getNoteBook()));
        }
        forwardMultiple(activity, 1, data, attachments);
    }

    public static void forwardMultiple(Activity activity, int mode, SourceData data, ArrayList<Attachment> attachments) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Gson writes the whole list as one JSON array. The receiver must parse EXTRA_TEXT as a
        // list of Attachment.
        send.putExtra(Intent.EXTRA_TEXT, new Gson().toJson(attachments));
        send.putExtra(EXTRA_SOURCE_DATA, data);
        // The chooser has a null title, so the system shows its default title.
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void share(Activity activity, int mode, SourceData data, ArrayList<Attachment> attachments) {
        forwardMultiple(activity, mode, data, attachments);
    }

    /**
     * uid is copied into the card as given, next to the resource's cataid, key and content.
     */
    public static Attachment toAttachment(Resource resource, String uid) {
        AttResource att = new AttResource();
        att.cataid = resource.getCataid();
        att.key = resource.getKey();
        att.content = resource.getContent();
        att.uid = uid;
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(ATTACHMENT_TYPE_RESOURCE);
        attachment.setAtt_resource(att);
        return attachment;
    }

    /**
     * A NoteInfo is passed to noteAttachment(Note), so it is handled as a Note. Only the creator
     * puid is added, and createrName stays unset.
     */
    public static Attachment noteInfoToAttachment(Context context, NoteInfo noteInfo) {
        Attachment attachment = noteAttachment(noteInfo);
        attachment.getAtt_note().createrPuid = noteInfo.getCreaterPuid();
        return attachment;
    }

    /**
     * The creator fields come from the given account, not from the note.
     */
    public static Attachment noteToAttachment(Context context, Note note, Account account) {
        Attachment attachment = noteAttachment(note);
        attachment.getAtt_note().createrPuid = account.getPuid();
        attachment.getAtt_note().createrName = account.getName();
        return attachment;
    }

    private static Attachment noteAttachment(Note note) {
        AttNote att = new AttNote();
        // The note's cid is set both on the inner AttNote and, below, on the Attachment itself.
        att.cid = note.getCid();
        att.title = note.getTitle();
        att.notebookCid = note.getNotebookCid();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(ATTACHMENT_TYPE_NOTE);
        attachment.setCid(note.getCid());
        attachment.setAtt_note(att);
        return attachment;
    }

    /**
     * The notebook cid goes on the inner card and on the Attachment. openedState is copied
     * unchanged.
     */
    public static Attachment noteBookToAttachment(NoteBook book) {
        AttNoteBook att = new AttNoteBook();
        att.cid = book.getCid();
        att.name = book.getName();
        att.openedState = book.getOpenedState();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(ATTACHMENT_TYPE_NOTEBOOK);
        attachment.setCid(book.getCid());
        attachment.setAtt_notebook(att);
        return attachment;
    }
}
