/*
 * Addresses of the app's web pages.
 */
package lib.study.mobile;

public class ApiUrls {
    public static final String COURSE_URL = "https://mooc.example/mobile/course/index.html";

    public static String getCourseUrl() {
        return COURSE_URL;
    }
}
