/*
 * The address of a course's homework page.
 */
package e.g.u.g2.b;

public class WorkUrls {
    public static String getWorkUrl(String courseId, String classId, int isTeacher) {
        return "https://mooc-api.example/work/list?courseId=" + courseId + "&classId=" + classId
                + "&isTeacher=" + isTeacher;
    }
}
