/*
 * The tag that a reply in a course group carries for the class it is meant for.
 */
package app.core.mobile.group.course;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

public class TagHelper {

    public static String buildTag(CourseGroupClassItem item, int type) {
        return item.getClassId() + "_" + type;
    }
}
