/*
 * The cloud disk's page; the file picker only names its kinds of disk.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.support.v4.app.Fragment;

public class CloudFragment extends Fragment {
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD
    }
}
