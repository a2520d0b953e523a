package app;

/**
 * Addresses of the server's pages and calls.
 */
public class ContactsApi {

    public static String getResourceLibraryUrl() {
        return "https://mobile.example/resource/library";
    }

    public static String getFileUploadUrl(String folderId, int maxCount, String supports) {
        return "https://pan.example/pcupload?folderId=" + (folderId == null ? "" : folderId) + "&maxCount=" + maxCount
                + "&supports=" + supports;
    }
}
