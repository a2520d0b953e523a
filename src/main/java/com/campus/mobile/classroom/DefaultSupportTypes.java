package com.campus.mobile.classroom;

import java.util.Arrays;
import java.util.List;

/**
 * The file types that may be attached when a tool names none.
 */
public class DefaultSupportTypes {

    public static List<String> getTypes() {
        return Arrays.asList("doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "txt", "jpg", "png", "mp3", "mp4");
    }
}
