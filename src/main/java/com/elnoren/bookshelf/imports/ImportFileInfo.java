/*
 * A local file picked for import or upload.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;

public class ImportFileInfo extends File {
    public ImportFileInfo(String path) {
        super(path);
    }
}
