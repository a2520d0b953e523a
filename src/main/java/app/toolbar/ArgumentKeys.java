/*
 * Names of the extras that screens hand each other, and the values they take.
 */
package app.toolbar;

public class ArgumentKeys {
    public static final String KEY_FROM = "from";
    public static final String EXTRA_FROM = "from";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MODE = "mode";
    public static final String KEY_TOOLBAR_STYLE = "toolbarStyle";

    public static final int FROM_COURSE = 1;
    public static final int FROM_MESSAGE_LIST = 2;
    public static final int FROM_SHARE = 3;
    public static final int FROM_PRIVATE_CHAT = 4;
    public static final int FROM_CHAT_GROUP = 5;
    public static final int FROM_CHAT_NOTE = 6;
    public static final int FROM_MAIN_PAGE = 7;
    public static final int FROM_MY_INFO = 8;
    public static final int FROM_NOTE = 9;
    public static final int FROM_NOTE_HOME = 10;
    public static final int FROM_NOTICE = 11;
    public static final int FROM_SELECT = 12;

    /** The forward screen puts the one and PersonalInfoFragment checks the other: one value. */
    public static final int SOURCE_COURSE_CHAT = 1;
    public static final int SOURCE_CHAT_COURSE = SOURCE_COURSE_CHAT;

    public static final int TYPE_CLOSE = 1;
    public static final int MODE_NO_UPLOAD = 1;
    public static final int NOTE_LIST_MODE = 1;
    public static final int STYLE_RED_PAPER = 1;
}
