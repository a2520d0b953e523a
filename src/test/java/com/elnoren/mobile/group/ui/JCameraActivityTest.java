/*
 * Checks that choosing a camera tool from the editor's common panel opens JCameraActivity, and
 * that this activity closes at once with a cancelled result. The page message sets up the panel,
 * the tap starts an activity for result, and the captured intent is then used to build
 * JCameraActivity.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import e.g.u.n2.b0.u.EditorCommonPanelProtocolTest;

@RunWith(RobolectricTestRunner.class)
public class JCameraActivityTest {

    @Test
    public void theCameraToolsScreenHasNoCameraAndAnswersCancelled() throws Exception {
        WebAppViewerActivity editor = EditorCommonPanelProtocolTest.openEditor();
        // The panel is told to show exactly one tool, cx_camera, with a camera value of 3, so
        // index 0 in the click below selects that tool.
        WebAppViewerActivityTest.postFromPage(editor.findViewById(R.id.web_view), "CLIENT_OPEN_EDITOR_COMMON_PANNEL",
                "{\"show\":1,\"tools\":[{\"name\":\"cx_camera\",\"info\":{\"camera\":3}}]}");
        EditorCommonPanelProtocolTest.clickTool((CommonEditorBottomOptionsPanel) ((ViewGroup) editor.findViewById(R.id.bottom_container)).getChildAt(0), 0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor must pass a type extra of 257 for this tool setup; a default of 0 means the
        // extra was missing.
        assertEquals(257, started.getIntExtra("type", 0));
        // setup() runs the full create-start-resume sequence, so by the next line JCameraActivity
        // has already chosen to finish.
        JCameraActivity camera = Robolectric.buildActivity(JCameraActivity.class, started).setup().get();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
