/*
 * Uploads the picked files to the cloud disk (extras "selectFile", "mode"); its result "data" lists the uploaded files.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;

public class UploadListActivity extends Activity {
}
