/*
 * Checks how resources become model objects according to their cata id. For 100000002, the key
 * prefix chooses a teacher's Course (tea_) or a student's Clazz (stu_). 100000015 gives a ResWeb
 * and 100000019 gives a YunPan, while an unknown cata id or empty content gives null.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceClassBridgeTest {
    /**
     * Builds a resource with only the cata id, key and JSON content set.
     */
    private static Resource resource(String cataid, String key, String content) {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setKey(key);
        resource.setContent(content);
        return resource;
    }

    @Test
    public void courseCataGivesTeacherCourseOrClassWithTheMirrorPrefixRemoved() {
        Course course = (Course) ResourceClassBridge.toResourceObject(resource("100000002", "tea_1",
                "{\"id\":\"m_fy_42\",\"name\":\"数据结构\",\"clazz\":[{\"clazzId\":\"k1\",\"clazzName\":\"一班\"}]}"));
        // The id loses everything up to and including _fy_, so m_fy_42 becomes 42.
        assertEquals("42", course.id);
        assertEquals("k1", course.clazzList.get(0).id);

        Clazz clazz = (Clazz) ResourceClassBridge.toResourceObject(resource("100000002", "stu_1",
                "{\"id\":\"x_fy_7\",\"isthirdaq\":1,\"course\":{\"data\":[{\"id\":\"9\",\"name\":\"算法\"}]}}"));
        assertEquals("7", clazz.id);
        // The content's isthirdaq of 1 is expected to come out as 0.
        assertEquals(0, clazz.isthirdaq);
        assertEquals("算法", clazz.course.name);
        assertNull(ResourceClassBridge.toResourceObject(resource("999", "k", "{}")));
    }

    @Test
    public void webAndCloudFileCatasGiveTheirObjects() throws Exception {
        Resource web = resource("100000015", "w", "{\"resTitle\":\"主页\",\"resUrl\":\"https://learn.example\"}");
        assertEquals("主页", ((ResWeb) ResourceClassBridge.toResourceObject(web)).getResTitle());
        YunPan file = (YunPan) ResourceClassBridge.toYunPan(resource("100000019", "f", "{\"fileId\":\"F\"}"));
        assertEquals("F", file.getId());
        assertTrue(ResourceClassBridge.toYunPan(resource("100000019", "f", "")) == null);
    }
}
