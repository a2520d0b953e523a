/*
 * Robolectric tests that drive the image editor over a solid blue 80×60 PNG. The setup writes the
 * PNG into the app's files folder and opens EditImageActivity with its path as the "filePath"
 * extra. The tests then check several things: how tool taps change the shared SaveMode singleton
 * and the current panel, the round trip through CropImageActivity, adding text through
 * AddTextActivity, and how saving draws text stickers into the image file. The tap and
 * saveAndAwaitFinish helpers idle the main looper, so work the editor posts has run before each
 * assertion.
 */
package app.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImageActivity;
import com.elnoren.imageeditlibrary.editimage.AddTextActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {
    /**
     * Source image; the editor reads it by path, and saving writes back to the same path.
     */
    private File image;
    private ActivityController<EditImageActivity> controller;
    private EditImageActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Lives in the app's own files folder, so the editor and the cropper can both open it by
        // plain path.
        image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Blue has zero red and zero green, so in the native-graphics test any pixel whose red or
        // green channel is above 128 can only come from drawn text.
        bitmap.eraseColor(Color.BLUE);
        // The stream is closed before the activity is built, so the PNG is complete on disk when
        // the editor decodes it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start and resume, so the views and panelManager exist before any
        // tap.
        controller = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra("filePath", image.getPath())).setup();
        editor = controller.get();
    }

    /**
     * Idling after the click lets posted work, such as starting another activity or swapping
     * panels, finish before the caller asserts.
     */
    private void tap(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the intent it returns from the shadow's queue, so a second call returns
     * the next launch, not the same one.
     */
    private Intent nextStarted() {
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void eachToolSwitchesTheModeAndTappingItAgainLeavesIt() {
        tap(R.id.btn_paint);
        assertEquals(SaveMode.EditMode.PAINT, SaveMode.getInstance().getMode());
        assertTrue(editor.findViewById(R.id.btn_paint).isSelected());
        assertSame(editor.panelManager.getPanel(SaveMode.EditMode.PAINT), editor.panelManager.getCurrentPanel());

        // Only one tool button is selected at a time: picking mosaic clears the paint selection.
        tap(R.id.btn_mosaic);
        assertEquals(SaveMode.EditMode.MOSAIC, SaveMode.getInstance().getMode());
        assertFalse(editor.findViewById(R.id.btn_paint).isSelected());
        assertTrue(editor.findViewById(R.id.btn_mosaic).isSelected());

        // Tapping the active tool again returns the mode to NONE and leaves no current panel.
        tap(R.id.btn_mosaic);
        assertEquals(SaveMode.EditMode.NONE, SaveMode.getInstance().getMode());
        assertFalse(editor.findViewById(R.id.btn_mosaic).isSelected());
        assertNull(editor.panelManager.getCurrentPanel());

        // The text tool opens no panel; it starts AddTextActivity for a result with
        // REQUEST_ADD_TEXT.
        tap(R.id.btn_text);
        assertEquals(SaveMode.EditMode.TEXT, SaveMode.getInstance().getMode());
        ShadowActivity.IntentForResult text = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AddTextActivity.class.getName(), text.intent.getComponent().getClassName());
        assertEquals(EditImageActivity.REQUEST_ADD_TEXT, text.requestCode);
    }

    @Test
    public void cropWritesTheCropWindowIntoAFileThatTheEditorTakes() {
        tap(R.id.btn_crop);
        assertEquals(SaveMode.EditMode.CROP, SaveMode.getInstance().getMode());
        Intent crop = nextStarted();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper writes its result to this Uri; the test expects a file named like the source
        // image, not a folder.
        Uri output = crop.getParcelableExtra("output");
        assertEquals("photo.png", new File(output.getPath()).getName());
        assertFalse(new File(output.getPath()).isDirectory());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Rect(10, 10, 50, 40) is 50 − 10 = 40 wide and 40 − 10 = 30 high, the sizes checked in
        // the file and then in the editor's bitmap.
        cropper.cropImageView.setCropRect(new Rect(10, 10, 50, 40));
        cropper.findViewById(com.elnoren.mobile.R.id.crop_btn).performClick();
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals(40, BitmapFactory.decodeFile(output.getPath()).getWidth());

        // Hands the cropper's result to the editor as if it returned for the crop intent; the
        // editor then reloads the cropped 40×30 image.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, result);
        assertEquals(40, editor.mainBitmap.getWidth());
        assertEquals(30, editor.mainBitmap.getHeight());
    }

    /** Taps Save and waits for the stickers to be applied in the background and the editor to close. */
    private void saveAndAwaitFinish() throws InterruptedException {
        // Polls at most 1000 times at 20 ms, about 20 s, idling the main looper each round so
        // callbacks posted from the background save can run.
        editor.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 1000 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
    }

    private AddTextActivity openTextInput(Intent intent) {
        // Idles once after setup, so work the activity posted while starting is done before the
        // caller reads its views.
        AddTextActivity input = Robolectric.buildActivity(AddTextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    @Test
    public void typedTextInThePickedColourIsDrawnIntoTheSavedImage() throws Exception {
        tap(R.id.btn_text);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        AddTextActivity input = openTextInput(request.intent);
        ((EditText) input.findViewById(R.id.text_input)).setText("Hello");
        MainColorSelectorView slider = input.findViewById(R.id.colorSlider);
        // The slider gets an 800 px width by hand; on that width the test expects an ACTION_UP at
        // x = 150 to pick COLORS[1].
        slider.layout(0, 0, 800, 32);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 10, 0));
        input.findViewById(R.id.save_btn).performClick();
        assertTrue(input.isFinishing());
        Intent typed = shadowOf(input).getResultIntent();
        assertEquals("Hello", typed.getStringExtra("text"));
        assertEquals(MainColorSelectorView.COLORS[1], typed.getIntExtra("textcolor", 0));

        // Feeding the typed result back makes the editor add exactly one TextStickerView carrying
        // that text and colour.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, typed);
        assertEquals(1, editor.textStickerViews.size());
        TextStickerView sticker = editor.textStickerViews.get(0);
        assertEquals("Hello", sticker.getText());
        assertEquals(MainColorSelectorView.COLORS[1], sticker.getTextColor());
        Bitmap before = editor.mainBitmap;
        saveAndAwaitFinish();
        // Saving replaces mainBitmap with a different bitmap of the same width. It clears the
        // sticker's text and the sticker list, and returns the original path as "filePath".
        assertNotEquals(before, editor.mainBitmap);
        assertEquals(before.getWidth(), editor.mainBitmap.getWidth());
        assertEquals("", sticker.getText());
        assertTrue(editor.textStickerViews.isEmpty());
        assertEquals(image.getPath(), shadowOf(editor).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textsOnThePictureAreSavedAfterSwitchingToAnotherTool() throws Exception {
        String[] texts = {"Hello", "Hi"};
        int[] colours = {Color.RED, Color.GREEN};
        // Each round adds a sticker straight through receiveResult, skipping AddTextActivity, then
        // switches to paint. The stickers must outlive the switch to another tool.
        for (int i = 0; i < 2; i++) {
            tap(R.id.btn_text);
            Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
            shadowOf(editor).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra("text", texts[i]).putExtra("textcolor", colours[i]));
            tap(R.id.btn_paint);
        }
        // Paint is already active after the loop, so this tap leaves it and no panel stays open
        // when saving.
        tap(R.id.btn_paint);
        assertNull(editor.panelManager.getCurrentPanel());
        saveAndAwaitFinish();
        // Reads the file back from disk, because the save writes the stickers into the original
        // image path.
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        int red = 0, green = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int pixel = saved.getPixel(x, y);
                red += Color.red(pixel) > 128 ? 1 : 0;
                green += Color.green(pixel) > 128 ? 1 : 0;
            }
        }
        // At least one red and one green pixel proves both stickers, drawn in different colours,
        // reached the saved file.
        assertTrue(red + " red, " + green + " green", red > 0 && green > 0);
    }

    @Test
    public void blankTextIsNotSavedAndEditingPrefillsTheText() {
        // An empty intent opens the input for new text; text of only spaces is refused and the
        // activity stays open.
        AddTextActivity input = openTextInput(new Intent());
        ((EditText) input.findViewById(R.id.text_input)).setText("   ");
        input.findViewById(R.id.save_btn).performClick();
        assertFalse(input.isFinishing());

        // With operationType 1 the field is prefilled with "abc" and the cursor sits at its end,
        // index 3. The result echoes operationType 1, and the colour falls back to Color.RED when
        // none was picked.
        AddTextActivity edit = openTextInput(new Intent().putExtra("operationType", 1).putExtra("inputText", "abc"));
        EditText field = edit.findViewById(R.id.text_input);
        assertEquals("abc", field.getText().toString());
        assertEquals(3, field.getSelectionStart());
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("operationType", 0));
        assertEquals(Color.RED, shadowOf(edit).getResultIntent().getIntExtra("textcolor", 0));
    }
}
