/*
 * Carries one unit item, one department and a list of classes together as a Parcelable, so the
 * three can be written to a Parcel and rebuilt from it.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;

import java.util.List;

public class UnitDept implements Parcelable {
    public UserUnitItem unit;
    public DeptDesc dept;
    public List<UserUnitClass> clazzList;

    public List<UserUnitClass> getClazzList() {
        return clazzList;
    }

    public DeptDesc getDept() {
        return dept;
    }

    public UserUnitItem getUnit() {
        return unit;
    }

    public void setClazzList(List<UserUnitClass> clazzList) {
        this.clazzList = clazzList;
    }

    public void setDept(DeptDesc dept) {
        this.dept = dept;
    }

    public void setUnit(UserUnitItem unit) {
        this.unit = unit;
    }

    public static final Creator<UnitDept> CREATOR = new Creator<UnitDept>() {
        @Override
        public UnitDept createFromParcel(Parcel source) {
            return new UnitDept(source);
        }

        @Override
        public UnitDept[] newArray(int size) {
            return new UnitDept[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order unit, dept, clazzList must match the read order in the Parcel
        // constructor; otherwise fields are read from the wrong positions.
        dest.writeParcelable(unit, flags);
        dest.writeParcelable(dept, flags);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(clazzList);
    }

    public UnitDept(Parcel in) {
        // Each nested Parcelable is read with its own class loader, and the list is rebuilt
        // through UserUnitClass.CREATOR.
        this.unit = in.readParcelable(UserUnitItem.class.getClassLoader());
        this.dept = in.readParcelable(DeptDesc.class.getClassLoader());
        this.clazzList = in.createTypedArrayList(UserUnitClass.CREATOR);
    }

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public UnitDept() {
    }
}
