/*
 * The tools of the editor and course task panels, by the names the server's panel config uses.
 */
package com.elnoren.mobile.webapp;

public enum ToolType {
    cx_camera, cx_image, cx_cloud, cx_video, cx_subscribe, cx_note, cx_copy_link, cx_chapter,
    cx_clazz_notice, cx_course_resource, cx_class_discuss, cx_discuss, cx_web, cx_file, cx_group,
    cx_organization_chat, cx_record
}
