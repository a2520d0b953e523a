/*
 * Describes one tool entry: a title and logo in two languages, a target url and a toolbar style.
 * It also holds picker settings for camera capture, albums, documents and course or class
 * selection, and it moves between Android components as a Parcelable. Instances are built by the
 * no-arg or four-argument constructor and filled through public fields or setters, and the Parcel
 * constructor rebuilds them from the stream that writeToParcel produces. Both methods list the
 * fields in one fixed order that differs from the declaration order, starting with camera,
 * captureType, albumShowType and maxSelectLimitCount, so the two must be edited together.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ToolInfo implements Parcelable {

    public int from = 0;
    public String title;
    public String enTitle;
    public String logo;
    public String enLogo;
    public String url;

    public String option;

    public int toolbarType;

    public int camera;//打开摄像机
    public int captureType;
    public int albumShowType;
    public int maxSelectLimitCount;
    /**
     * The default of 1 holds only for objects built directly; the Parcel constructor overwrites it
     * with whatever value was sent.
     */
    public int folderEnable = 1;//是否可选择文件夹 1 是  0，否
    public int titleClick = 0;
    // 数量限制 文档
    public int maxSize = 10;
    // 过滤扩展名 文件
    public List<String> supports = new ArrayList<>();
    public int showType;

    public int show;
    public String courseName;
    public String courseId;
    public String clazzName;
    public String clazzId;
    /**
     * -1 is a third state apart from 0 and 1, so a value that was never set can be told from an
     * explicit 0. The parcel round trip keeps -1 intact.
     */
    public int isSelectSuke = -1;
    public int isSelectRes = -1;
    /**
     * Starts empty, so a freshly built object never returns null here. The Parcel constructor can
     * replace it with null when a null list was written.
     */
    public List<String> cataInfoList = new ArrayList<>();
    public int optionType;
    //是否可以选择文件，默认是0不可以，1可以选择
    public int canSelectFile;

    public ToolInfo() {
    }

    /**
     * Sets only these four fields; every other field keeps its declared default, for example
     * maxSize 10, folderEnable 1 and isSelectSuke -1.
     */
    public ToolInfo(String title, String logo, String url, int toolbarType) {
        this.title = title;
        this.logo = logo;
        this.url = url;
        this.toolbarType = toolbarType;
    }

    /**
     * Reads values by position in exactly the order writeToParcel wrote them. One misplaced read
     * shifts every value after it; for example, swapping the first two reads would put captureType
     * into camera.
     */
    public ToolInfo(Parcel in) {
        camera = in.readInt();
        captureType = in.readInt();
        albumShowType = in.readInt();
        maxSelectLimitCount = in.readInt();
        from = in.readInt();
        title = in.readString();
        enTitle = in.readString();
        logo = in.readString();
        enLogo = in.readString();
        url = in.readString();
        option = in.readString();
        toolbarType = in.readInt();
        folderEnable = in.readInt();
        titleClick = in.readInt();
        maxSize = in.readInt();
        showType = in.readInt();
        // createStringArrayList returns null when writeStringList was given null, so supports can
        // be null after unparcelling despite its initializer.
        supports = in.createStringArrayList();
        show = in.readInt();
        courseName = in.readString();
        courseId = in.readString();
        clazzName = in.readString();
        clazzId = in.readString();
        isSelectSuke = in.readInt();
        isSelectRes = in.readInt();
        cataInfoList = in.createStringArrayList();
        optionType = in.readInt();
        canSelectFile = in.readInt();
    }

    public static final Creator<ToolInfo> CREATOR = new Creator<ToolInfo>() {
        @Override
        public ToolInfo createFromParcel(Parcel in) {
            return new ToolInfo(in);
        }

        @Override
        public ToolInfo[] newArray(int size) {
            return new ToolInfo[size];
        }
    };

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getEnLogo() {
        return enLogo;
    }

    public void setEnLogo(String enLogo) {
        this.enLogo = enLogo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getCaptureType() {
        return captureType;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public int getAlbumShowType() {
        return albumShowType;
    }

    public void setAlbumShowType(int albumShowType) {
        this.albumShowType = albumShowType;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public void setMaxSelectLimitCount(int maxSelectLimitCount) {
        this.maxSelectLimitCount = maxSelectLimitCount;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }



    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns the stored list itself, so a caller that adds extensions changes this object's
     * filter directly.
     */
    public List<String> getSupports() {
        return supports;
    }

    /**
     * Keeps the passed reference without copying; null is accepted and is carried through a parcel
     * as null.
     */
    public void setSupports(List<String> supports) {
        this.supports = supports;
    }


    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }



    public int getTitleClick() {
        return titleClick;
    }

    public void setTitleClick(int titleClick) {
        this.titleClick = titleClick;
    }



    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public int getIsSelectSuke() {
        return isSelectSuke;
    }

    public void setIsSelectSuke(int isSelectSuke) {
        this.isSelectSuke = isSelectSuke;
    }

    public int getIsSelectRes() {
        return isSelectRes;
    }

    public void setIsSelectRes(int isSelectRes) {
        this.isSelectRes = isSelectRes;
    }

    /**
     * Like getSupports, this hands out the live list rather than a copy.
     */
    public List<String> getCataInfoList() {
        return cataInfoList;
    }

    public void setCataInfoList(List<String> cataInfoList) {
        this.cataInfoList = cataInfoList;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public int getCanSelectFile() {
        return canSelectFile;
    }

    public void setCanSelectFile(int canSelectFile) {
        this.canSelectFile = canSelectFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // camera, captureType, albumShowType and maxSelectLimitCount lead the stream even though
        // they are declared after url, and the Parcel constructor relies on this order.
        parcel.writeInt(camera);
        parcel.writeInt(captureType);
        parcel.writeInt(albumShowType);
        parcel.writeInt(maxSelectLimitCount);
        parcel.writeInt(from);
        parcel.writeString(title);
        parcel.writeString(enTitle);
        parcel.writeString(logo);
        parcel.writeString(enLogo);
        parcel.writeString(url);
        parcel.writeString(option);
        parcel.writeInt(toolbarType);
        parcel.writeInt(folderEnable);
        parcel.writeInt(titleClick);
        parcel.writeInt(maxSize);
        parcel.writeInt(showType);
        // A null list is written as a marker that the reading side turns back into null, and an
        // empty list stays empty.
        parcel.writeStringList(supports);
        parcel.writeInt(show);
        parcel.writeString(courseName);
        parcel.writeString(courseId);
        parcel.writeString(clazzName);
        parcel.writeString(clazzId);
        parcel.writeInt(isSelectSuke);
        parcel.writeInt(isSelectRes);
        parcel.writeStringList(cataInfoList);
        parcel.writeInt(optionType);
        parcel.writeInt(canSelectFile);
    }
}
