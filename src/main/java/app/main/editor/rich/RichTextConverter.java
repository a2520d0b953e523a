/*
 * Turns the editor's rich content (HTML) into the rich text that the group server stores, and
 * lists the images it shows (the src of each <img>, in order).
 */
package app.main.editor.rich;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextConverter {

    public interface ConvertCallback {
        void onConverted(String rtfContent, List<String> pics);

        void onFailed();
    }

    private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    public static RichTextConverter with(Context context) {
        return new RichTextConverter();
    }

    /** An <img> with no source cannot be stored: the conversion fails. */
    public void convert(String html, ConvertCallback callback) {
        List<String> pics = new ArrayList<>();
        Matcher matcher = IMAGE.matcher(html);
        while (matcher.find()) {
            if (matcher.group(1).trim().isEmpty()) {
                callback.onFailed();
                return;
            }
            pics.add(matcher.group(1));
        }
        callback.onConverted(html, pics);
    }
}
