/*
 * Bundles what a web page screen needs to open a page. It holds the address and the content to
 * show or share, how to load the page, request details such as method, headers, referer and POST
 * fields, and integer flags for buttons, orientation, caching and toolbar style. It travels
 * between Android components as a Parcelable: writeToParcel and the Parcel constructor list the
 * fields in one shared order, so a field added to only one side misaligns every value after it.
 * The int constants name the values the flag fields take, and getUrl falls back to webUrl when url
 * is empty.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 进入网页参数
 */
public class WebViewerParams implements Parcelable {

    /**
     * Values for loadType; the field's default of 0 equals LOAD_TYPE_SELF.
     */
    public static final int LOAD_TYPE_SELF = 0;//默认，自身页面加载
    public static final int LOAD_TYPE_NEW_PAGE = 1;//新页面加载
    public static final int LOAD_TYPE_BROWSER = 2;//浏览器加载
    public static final int LOAD_TYPE_VISIT_ADDRESS = 3;//访问网址
    public static final int LOAD_TYPE_BOOKMARK_REMARKS = 4;// 打开收藏详情


    /**
     * Numbers repeat across these groups; for example, STATE_SHOW_WEB_HOME_BTN and
     * STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE are both 1. Compare each field only with the
     * constants meant for it.
     */
    public static final int STATE_UNSHOW_WEB_HOME_BTN = 0; // 不显示
    public static final int STATE_SHOW_WEB_HOME_BTN = 1;  // 显示
    /**
     * For the front-page flags the sense is reversed, with 0 meaning shown and 1 hidden. An
     * untouched field (0) therefore shows the button on the front page.
     */
    public static final int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1; // 不在首页显示
    public static final int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;  // 在首页显示

    /**
     * The same reversed sense applies here: the default 0 in showBackBtnOnFrontPage shows the back
     * button on the front page.
     */
    public static final int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1; // 不在首页显示
    public static final int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;  // 在首页显示


    /**
     * systemBtnCanBack starts at 0, so by default the system back key goes to the previous page.
     */
    public static final int STATE_SYSTEMT_BTN_BACK_TRUE = 0;  //  点击返回按钮  返回到上一页面
    public static final int STATE_SYSTEMT_BTN_BACK_FALSE = 1;  // 不可返回

    /**
     * showCloseBtnOnForwardPage is initialized to 1, the show value here, so child pages show the
     * close button unless a caller sets 0.
     */
    public static final int STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE = 1;  //  显示X关闭按钮
    public static final int STATE_UNSHOW_CLOSE_BTN_ON_FORWARD_PAGE = 0;  //  不显示


    /**
     * Values for useClientTool; 2 has no constant, and the default 0 means the client tool is not
     * used.
     */
    public static final int STATE_USE_CLIENT_TOOL = 1;// 使用客户端分享
    public static final int STATE_UNUSE_CLIENT_TOOL = 0;// 不使用客户端分享
    public static final int STATE_USE_CLIENT_TOOL_RED_PACKET = 3;// 使用客户端分享,显示红包按钮

    /**
     * requestMethod is held as a String, so its values are not limited to these two names.
     */
    public enum METHOD_TYPES {
        GET, POST
    }

    /**
     * These empty-string defaults hold only for objects built directly; the Parcel constructor
     * stores null wherever null was written.
     */
    public String title = "";//标题
    public String url = "";//爬取页面进入的地址
    public String webUrl = "";//官网进入的地址
    public String imgUrl = "";//图片链接
    public String content = "";//分享的文字或内容
    public String postData = "";//参数
    public String extraUrl = "";//扩展地址
    public int loadType;//加载类型
    public int checkLogin;//1，已登陆，0，未登陆
    public int accountType;
    public boolean canPull = false;//能否下拉刷新
    public int isOffline = 0; // 是否需要插入缓存数据；1为需要，0为不需要
    public int fullScreenEnable; // 显示半屏模式(0)还是全屏模式(1)，默认为半屏
    public String html = ""; //  本地数据

    public int useClientTool;// 使用客户端分享

    /**
     * Compared with STATE_SHOW_WEB_HOME_BTN (1) and STATE_UNSHOW_WEB_HOME_BTN (0).
     */
    public int showWebHomeBtn; // 显示X关闭按钮

    public boolean scalability = false; // 网页缩放

    public String action;

    public int favoritesType; //  收藏类型


    public int showBackBtnOnFrontPage; // 在首页是否显示返回按钮

    public int showWebHomeBtnOnFrontPage; // 在首页是否显示最左上角的X按钮
    public String homeAction;// 访问home界面的方式
    public String homeBroadcastAction;

    public int systemBtnCanBack;  // 点击系统返回按钮的情况  默认0  点击系统返回按钮  返回到上一页 1  点击系统返回按钮   直接关闭当前窗口


    public int showCloseBtnOnForwardPage = 1;  // 进入子页面 显示 X 按钮


    public int toolbarType = -1; // 使用的toolbar样式 -1，不做处理。0，wite模式，1，Dark模式

    public boolean canLandscape = false; //  是否可以横屏  默认竖屏

    public int curriculumJSInsertFlag; // 该字段用来设置课程js的插入位置，1，设置头部，2设置尾部。

    public String extras;// 扩展字段


    public int cacheMode = -1;// Webview缓存模式 -1：默认缓存模式。其他请参考 WebSettings.LOAD_CACHE_ELSE_NETWORK


    public String referer;
    public int autoRotateFlag;//重力感应是否横竖屏切换  1，自动横竖切换，0，不进行横竖切换

    public int screenCastEnable;//是否启用投屏服务功能 1 启用   0 关闭（默认值）

    public int volumeEnable;//是否启用全局音量调节

    /**
     * Carried through the parcel with writeSerializable, so it comes back as a HashMap; it is null
     * unless set.
     */
    public HashMap<String, String> postFields;


    public String reqHeader; // 类似cookie字段 请求头传递方式

    public String requestMethod; // 请求类型：GET\POST

    /**
     * Null until set; it is written with writeStringList and read back as an ArrayList, or as
     * null.
     */
    public List<String> hosts;//传进来的地址集合

    /**
     * Leaves url and the other strings as "", toolbarType and cacheMode at -1, and
     * showCloseBtnOnForwardPage at 1.
     */
    public WebViewerParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Falls back to webUrl when url is null or empty and stores that value in url, so this getter
     * changes the object. Example: with url "" and webUrl "a" it returns "a", and url stays "a"
     * even if webUrl changes later. If webUrl is also empty or null, that value is stored and
     * returned.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(url))
            url = webUrl;
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * Still stores the value, and postData is always written to the parcel.
     */
    @Deprecated
    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public void setFullScreenEnable(int fullScreenEnable) {
        this.fullScreenEnable = fullScreenEnable;

    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }


    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
        this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    public int getCurriculumJSInsertFlag() {
        return curriculumJSInsertFlag;
    }

    public void setCurriculumJSInsertFlag(int curriculumJSInsertFlag) {
        this.curriculumJSInsertFlag = curriculumJSInsertFlag;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    public int getScreenCastEnable() {
        return screenCastEnable;
    }

    /**
     * Writes screenCastEnable even though its name says Control; the matching getter is
     * getScreenCastEnable.
     */
    public void setScreenCastControl(int screenCastEnable) {
        this.screenCastEnable = screenCastEnable;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }


    public String getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(String reqHeader) {
        this.reqHeader = reqHeader;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.webUrl);
        dest.writeString(this.imgUrl);
        dest.writeString(this.content);
        dest.writeString(this.postData);
        dest.writeString(this.extraUrl);
        dest.writeInt(this.loadType);
        dest.writeInt(this.checkLogin);
        // accountType sits here in the stream, between checkLogin and canPull, although its
        // accessors are declared at the end of the class.
        dest.writeInt(this.accountType);
        dest.writeByte(this.canPull ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isOffline);
        dest.writeInt(this.fullScreenEnable);
        dest.writeString(this.html);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.showWebHomeBtn);
        dest.writeByte(this.scalability ? (byte) 1 : (byte) 0);
        dest.writeString(this.action);
        dest.writeInt(this.favoritesType);
        dest.writeInt(this.showBackBtnOnFrontPage);
        dest.writeInt(this.showWebHomeBtnOnFrontPage);
        dest.writeString(this.homeAction);
        dest.writeString(this.homeBroadcastAction);
        dest.writeInt(this.systemBtnCanBack);
        dest.writeInt(this.showCloseBtnOnForwardPage);
        dest.writeInt(this.toolbarType);
        dest.writeByte(this.canLandscape ? (byte) 1 : (byte) 0);
        dest.writeInt(this.curriculumJSInsertFlag);
        dest.writeString(this.extras);
        dest.writeInt(this.cacheMode);
        dest.writeString(this.referer);
        dest.writeInt(this.autoRotateFlag);
        dest.writeInt(this.screenCastEnable);
        dest.writeInt(this.volumeEnable);
        // Uses Java serialization for the map, so it is read back with readSerializable and a
        // cast; a null map comes back as null.
        dest.writeSerializable(this.postFields);
        dest.writeString(this.reqHeader);
        dest.writeString(this.requestMethod);
        dest.writeStringList(this.hosts);
    }

    /**
     * Mirrors writeToParcel line for line. For example, reading scalability before showWebHomeBtn
     * would take a byte where an int was written and misread everything after it.
     */
    public WebViewerParams(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.webUrl = in.readString();
        this.imgUrl = in.readString();
        this.content = in.readString();
        this.postData = in.readString();
        this.extraUrl = in.readString();
        this.loadType = in.readInt();
        this.checkLogin = in.readInt();
        this.accountType = in.readInt();
        // Any nonzero byte reads as true, so the 1 and 0 bytes written above round-trip exactly.
        this.canPull = in.readByte() != 0;
        this.isOffline = in.readInt();
        this.fullScreenEnable = in.readInt();
        this.html = in.readString();
        this.useClientTool = in.readInt();
        this.showWebHomeBtn = in.readInt();
        this.scalability = in.readByte() != 0;
        this.action = in.readString();
        this.favoritesType = in.readInt();
        this.showBackBtnOnFrontPage = in.readInt();
        this.showWebHomeBtnOnFrontPage = in.readInt();
        this.homeAction = in.readString();
        this.homeBroadcastAction = in.readString();
        this.systemBtnCanBack = in.readInt();
        this.showCloseBtnOnForwardPage = in.readInt();
        this.toolbarType = in.readInt();
        this.canLandscape = in.readByte() != 0;
        this.curriculumJSInsertFlag = in.readInt();
        this.extras = in.readString();
        this.cacheMode = in.readInt();
        this.referer = in.readString();
        this.autoRotateFlag = in.readInt();
        this.screenCastEnable = in.readInt();
        this.volumeEnable = in.readInt();
        // The cast is unchecked; it holds because only this field's HashMap<String, String>, or
        // null, is written at this position.
        this.postFields = (HashMap<String, String>) in.readSerializable();
        this.reqHeader = in.readString();
        this.requestMethod = in.readString();
        // createStringArrayList yields null when null was written, so an unset hosts stays unset.
        this.hosts = in.createStringArrayList();
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray only allocates, leaving every entry
     * null.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel source) {
            return new WebViewerParams(source);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
