/*
 * A note as the note list holds it; the pickers treat it as a Note.
 */
package com.elnoren.mobile.note;

public class NoteInfo extends Note {
}
