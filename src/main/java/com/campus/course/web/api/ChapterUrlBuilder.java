package com.campus.course.web.api;

/**
 * Builds the address of a course chapter's page.
 */
public class ChapterUrlBuilder {

    public static String build(String clazzId, String courseId, String knowledgeId, int num, int mooc,
                               String isMicroCourse, String cpi) {
        return "https://mooc1.example/knowledge/cards?clazzid=" + clazzId + "&courseid=" + courseId
                + "&knowledgeid=" + knowledgeId + "&num=" + num + "&v=" + mooc + "&isMicroCourse=" + isMicroCourse
                + "&cpi=" + cpi;
    }
}
