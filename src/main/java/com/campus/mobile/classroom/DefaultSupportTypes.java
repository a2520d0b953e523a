/*
 * The resource types that the course task panel takes, and the conversions of picked items into
 * resources and into the request parameter.
 */
package com.campus.mobile.classroom;

import android.content.Context;

import com.campus.mobile.clouddisk.CloudFileConverter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import e.o.g.GsonProvider;

public class DefaultSupportTypes {
    /**
     * The catalog id set on every resource made from a note.
     */
    public static final String CATA_NOTE = "100000006";

    /**
     * Builds a new modifiable list on each call, so a caller may add or remove types without
     * affecting other callers.
     */
    public static List<String> getDefaultSupports() {
        return new ArrayList<>(Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt",
                "jpg", "png", "mp3", "mp4", "zip"));
    }

    public static List<Resource> fromCloudFiles(List<CloudDiskFile1> files) {
        List<Resource> resources = new ArrayList<>();
        // Makes one resource per file, in list order; the current account is read again for each
        // file.
        for (CloudDiskFile1 file : files) {
            resources.add(CloudFileConverter.toResource(file, AccountManager.getInstance().getAccount()));
        }
        return resources;
    }

    /**
     * The context is not used.
     */
    public static List<Resource> fromNotes(Context context, ArrayList<Note> notes) {
        List<Resource> resources = new ArrayList<>();
        for (Note note : notes) {
            Resource resource = new Resource();
            resource.setCataid(CATA_NOTE);
            // The note's cid becomes the resource key, and the whole note, as JSON, becomes its
            // content.
            resource.setKey(note.cid);
            resource.setContent(GsonProvider.getGson().toJson(note));
            resources.add(resource);
        }
        return resources;
    }

    /**
     * A JSON array of the resources, written with the shared Gson; toParam returns this same text.
     */
    public static String toJson(List<Resource> resources) {
        return GsonProvider.getGson().toJson(resources);
    }

    /**
     * Another name for getDefaultSupports.
     */
    public static List<String> getDefaultTypes() {
        return getDefaultSupports();
    }

    /**
     * Another name for toJson.
     */
    public static String toParam(List<Resource> resources) {
        return toJson(resources);
    }

    /** The file types that may be attached when a tool names none. */
    public static List<String> getTypes() {
        // Another name for getDefaultSupports, and likewise a new list on each call.
        return getDefaultSupports();
    }
}
