/*
 * The page that the linked-courses list opens for a course in homework mode; %s takes the course
 * id.
 */
package com.campus.course.web.api;

import e.g.j.f.e.UrlConfig;

public class ChapterUrlBuilder {
    public static String baseUrl() {
        return UrlConfig.getTeacherWorkUrl();
    }

    /** The address of a course chapter's page. */
    public static String build(String clazzId, String courseId, String knowledgeId, int num, int mooc,
                               String isMicroCourse, String cpi) {
        return "https://mooc1.example/knowledge/cards?clazzid=" + clazzId + "&courseid=" + courseId
                + "&knowledgeid=" + knowledgeId + "&num=" + num + "&v=" + mooc + "&isMicroCourse=" + isMicroCourse
                + "&cpi=" + cpi;
    }
}
