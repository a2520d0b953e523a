/*
 * Holds the units shown by SelectMicroUnitActivity, copied from the invite-code data cached by
 * InviteCodeManager and filtered down to the visible ones.
 */
package com.elnoren.mobile.study.home.micro.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;

import app.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MicroUnitViewModel extends AndroidViewModel {

    public List<InviteCode> units = new ArrayList<>();

    public MicroUnitViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Clears first, so a reload never duplicates rows and missing data leaves the list empty. The
     * list object itself is kept, so adapters bound to it see the change.
     */
    public void loadUnits() {
        units.clear();
        InviteCodeData data = InviteCodeManager.getInstance().getInviteCodeData(getApplication());
        if (data == null || data.getList() == null) {
            return;
        }
        for (InviteCode code : data.getList()) {
            if (isVisibleUnit(code)) {
                units.add(code);
            }
        }
    }

    public List<InviteCode> getUnits() {
        return units;
    }


    @Override
    public void onCleared() {
        super.onCleared();
    }


    /**
     * Returns null instead of throwing for positions outside the list.
     */
    public InviteCode getUnit(int position) {
        if (position >= 0 && position < units.size()) {
            return units.get(position);
        } else {
            return null;
        }
    }

    /**
     * A code with source 1 is always shown. Any other code needs a non-empty web URL that starts
     * with one of two fixed prefixes, which differ only in http or https.
     */
    private boolean isVisibleUnit(InviteCode code) {
        if (code == null) return false;
        if (code.getSource() == 1) return true;
        return StringUtils.isNotEmpty(code.getWeburl()) &&
                (code.getWeburl().startsWith("https://unit.example")
                        || code.getWeburl().startsWith("http://unit.example"));
    }
}
