/*
 * What the signed-in user may do in a group; addMem is 1 for a manager, modifyName 1 for one who
 * may rename the group.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class GroupAuth implements Serializable {
    private int addMem;
    private int modifyName;

    public int getAddMem() {
        return addMem;
    }

    public int getModifyName() {
        return modifyName;
    }
}
