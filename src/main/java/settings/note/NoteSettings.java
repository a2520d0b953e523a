package settings.note;

/** The note editor's settings: which draft it has open now (null when none). */
public class NoteSettings {

    private static volatile String editingDraftCid;

    public static String getEditingDraftCid() {
        return editingDraftCid;
    }

    public static void setEditingDraftCid(String cid) {
        editingDraftCid = cid;
    }
}
