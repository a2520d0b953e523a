/*
 * What the cloud-disk picker lets the user pick: how many, which types, folders, library
 * resources and course materials.
 */
package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Passed as a Serializable Bundle argument under "rules", so every field must stay serializable.
 */
public class CloudSelectRules implements Serializable {
    /**
     * Returned by CloudFragment.maxCount as the limit on picks.
     */
    public int maxCount;
    public int titleClickAble;
    public int folderEnable;
    /**
     * Matched against file suffixes by CloudFragment. When it is null, every suffix is allowed.
     */
    public List<String> supportExp;
    public List<String> subscribeSupportExp;
    public int chooseResource;
    public int chooseSuKe;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public void setChooseResource(int chooseResource) {
        this.chooseResource = chooseResource;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }
}
