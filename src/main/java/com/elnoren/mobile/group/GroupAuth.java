/*
 * What the signed-in user may do in a group; addMem is 1 for a manager.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class GroupAuth implements Serializable {
    private int addMem;

    public int getAddMem() {
        return addMem;
    }
}
