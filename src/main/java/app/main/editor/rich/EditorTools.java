/*
 * The tools that the topic editor offers, by id, in the order of its tool bar: the thirteen tools
 * of every writer and the two that only group managers get.
 */
package app.main.editor.rich;

public class EditorTools {
    public static final int FIRST_TOOL = 1;
    public static final int SECOND_TOOL = 2;
    public static final int THIRD_TOOL = 3;
    public static final int FOURTH_TOOL = 4;
    public static final int FIFTH_TOOL = 5;
    public static final int SIXTH_TOOL = 6;
    public static final int SEVENTH_TOOL = 7;
    public static final int EIGHTH_TOOL = 8;
    public static final int NINTH_TOOL = 9;
    public static final int TENTH_TOOL = 10;
    public static final int ELEVENTH_TOOL = 11;
    public static final int TWELFTH_TOOL = 12;
    public static final int THIRTEENTH_TOOL = 13;
    public static final int FIRST_MANAGER_TOOL = 14;
    public static final int SECOND_MANAGER_TOOL = 15;
}
