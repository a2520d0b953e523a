/*
 * Tests AttachmentParser on JSON text. The first test parses a list holding a voice, a note and a
 * chat-course attachment into their beans, including a field that is not an object and a JSON
 * string nested in a field. The second shows that malformed input gives null for one attachment
 * and an empty list for a list, and that non-object list elements are dropped.
 */
package app.attachment.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentParserTest {

    @Test
    public void eachKnownPartIsParsedIntoItsBean() {
        // The third element's liveParams is a JSON string inside a string, decoded only when
        // getLiveParams is asked for a type.
        List<Attachment> list = AttachmentParser.parseAttachmentList("["
                + "{\"attachmentType\":26,\"cid\":\"c1\",\"att_voice\":{\"objectId\":\"o1\",\"duration\":3000}},"
                + "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\",\"title\":\"Plan\"},\"att_notebook\":\"not an object\"},"
                + "{\"attachmentType\":7,\"att_chat_course\":{\"liveParams\":\"{\\\"liveId\\\":\\\"L1\\\"}\"}}]");
        assertEquals(3, list.size());
        assertEquals("c1", list.get(0).getCid());
        assertEquals(3000, list.get(0).getAtt_voice().getDuration());
        assertEquals("Plan", list.get(1).getAtt_note().title);
        // An att_notebook that is a plain string leaves that field null while the rest of the
        // element is still parsed.
        assertNull(list.get(1).getAtt_notebook());
        assertEquals("L1", list.get(2).getAtt_chat_course().getLiveParams(com.elnoren.mobile.live.LiveParams.class).getLiveId());
    }

    @Test
    public void malformedJsonGivesNothingAndAListSkipsANonObject() {
        assertNull(AttachmentParser.parseAttachment("{not json"));
        // The bare 5 is skipped, so two of the three elements remain.
        assertEquals(2, AttachmentParser.parseAttachmentList("[{\"attachmentType\":1}, 5, {\"attachmentType\":2}]").size());
        assertEquals(0, AttachmentParser.parseAttachmentList("oops").size());
    }
}
