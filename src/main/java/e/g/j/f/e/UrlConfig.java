/*
 * Addresses of the course tools' web pages; the getters return format strings whose %s take the
 * arguments their callers pass, in order.
 */
package e.g.j.f.e;

public class UrlConfig {
    private static final String HOST = "https://mooc-api.example/";

    public static String getTeacherWorkUrl() {
        return HOST + "work/teacher/list?courseId=%s";
    }

    public static String getStudentWorkUrl() {
        return HOST + "work/student/list?courseId=%s&classId=%s";
    }

    public static String getVoteUrl() {
        return HOST + "widget/vote?courseId=%s&classId=%s";
    }

    /**
     * Arguments in order: courseId, classId, puid, isTeacher, type.
     */
    public static String getSignInUrl() {
        return HOST + "widget/sign?courseId=%s&classId=%s&puid=%s&isTeacher=%s&type=%s";
    }

    /**
     * Here isTeacher comes before puid, the reverse of getSignInUrl. The order is courseId,
     * classId, isTeacher, puid, activeId, type; getPreemptiveAnswerUrl and getSelectPersonUrl use
     * the same order.
     */
    public static String getGradeUrl() {
        return HOST + "widget/grade?courseId=%s&classId=%s&isTeacher=%s&puid=%s&activeId=%s&type=%s";
    }

    public static String getPreemptiveAnswerUrl() {
        return HOST + "widget/answer?courseId=%s&classId=%s&isTeacher=%s&puid=%s&activeId=%s&type=%s";
    }

    public static String getSelectPersonUrl() {
        return HOST + "widget/pick?courseId=%s&classId=%s&isTeacher=%s&puid=%s&activeId=%s&type=%s";
    }

    /**
     * Takes both puid and uid, then isTeacher and type, six arguments in all.
     */
    public static String getVoteQuestionUrl() {
        return HOST + "widget/question?courseId=%s&classId=%s&puid=%s&uid=%s&isTeacher=%s&type=%s";
    }

    public static String getTestMissionUrl() {
        return HOST + "widget/test?courseId=%s&classId=%s&puid=%s";
    }

    public static String getQuestionUrl() {
        return HOST + "question/list?courseId=%s";
    }

    public static String getTeacherExamUrl() {
        return HOST + "exam/teacher/list?courseId=%s";
    }

    public static String getStudentExamUrl() {
        return HOST + "exam/student/list?courseId=%s&classId=%s";
    }

    /**
     * Unlike the getters above, this builds the finished address by concatenation. The values go
     * in as given, and a null becomes the text "null".
     */
    public static String getMissionUrl(String courseId, String classId) {
        return HOST + "widget/missions?courseId=" + courseId + "&classId=" + classId;
    }

    public static String getMaterialUrl(String courseId, String classId) {
        return HOST + "material/list?courseId=" + courseId + "&classId=" + classId;
    }
}
