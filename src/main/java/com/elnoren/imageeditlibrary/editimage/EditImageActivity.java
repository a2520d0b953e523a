/*
 * The image editor: it loads the image at the "filePath" extra, shows the tool menu, keeps the
 * text stickers placed on the image and the tool panels, and saves the edited image back to the
 * file. Text comes back from AddTextActivity, and a cropped or painted image from the crop and
 * palette screens.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImage;
import com.elnoren.imageeditlibrary.editimage.contorl.PanelManager;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.view.ImageViewTouch;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.editimage.fragment.MainMenuFragment;
import app.editimage.panel.EditCallback;
import app.editimage.panel.EditPanel;

public class EditImageActivity extends AppCompatActivity {
    public static final int REQUEST_ADD_TEXT = 65280;

    public String filePath;
    public Bitmap mainBitmap;
    public ImageViewTouch mainImage;
    public PanelManager panelManager;
    public List<TextStickerView> textStickerViews = new ArrayList<>();
    public ViewGroup stickerLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        filePath = getIntent().getStringExtra("filePath");
        mainImage = findViewById(R.id.main_image);
        stickerLayer = findViewById(R.id.sticker_layer);
        changeMainBitmap(BitmapFactory.decodeFile(filePath));
        panelManager = new PanelManager(this);
        findViewById(R.id.btn_save).setOnClickListener(new SaveClickListener(true, null));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_container, MainMenuFragment.create(this)).commit();
        }
    }

    /** Leaves the current tool: no mode, the image without a tool's preview. */
    public void backToMain() {
        SaveMode.getInstance().setMode(SaveMode.EditMode.NONE);
        EditPanel current = panelManager.getCurrentPanel();
        if (current != null) {
            current.showMainPanel();
        }
        panelManager.setCurrentPanel(null);
        mainImage.setImageBitmap(mainBitmap);
    }

    public void changeMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }

    /** Places a new text on the middle of the image; operationType 1 edits the last one instead. */
    public void addText(String text, int color, int operationType) {
        TextStickerView sticker;
        if (operationType == 1 && !textStickerViews.isEmpty()) {
            sticker = textStickerViews.get(textStickerViews.size() - 1);
        } else {
            sticker = new TextStickerView(this);
            sticker.setPosition(mainImage.getWidth() / 2f, mainImage.getHeight() / 2f);
            stickerLayer.addView(sticker, new ViewGroup.LayoutParams(-1, -1));
            textStickerViews.add(sticker);
        }
        sticker.setText(text);
        sticker.setTextColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_TEXT) {
            addText(data.getStringExtra("text"), data.getIntExtra("textcolor", 0), data.getIntExtra("operationType", 0));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == PaletteActivity.REQUEST_PALETTE) {
            changeMainBitmap(BitmapFactory.decodeFile(data.getData().getPath()));
        }
    }

    /**
     * Applies the text stickers on the image, or else what the current panel put on it, writes the
     * image to filePath and then tells next; with exit the editor closes with the file, and the
     * "images" list it was given, as its result.
     */
    public class SaveClickListener implements View.OnClickListener {
        private final boolean exit;
        private final EditCallback next;

        public SaveClickListener(boolean exit, EditCallback next) {
            this.exit = exit;
            this.next = next;
        }

        @Override
        public void onClick(View v) {
            EditPanel current = textStickerViews.isEmpty() ? panelManager.getCurrentPanel() : panelManager.getPanel(SaveMode.EditMode.TEXT);
            if (current != null) {
                current.applyStickers(this::save);
            } else {
                save();
            }
        }

        private void save() {
            Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream out = new FileOutputStream(filePath)) {
                mainBitmap.compress(format, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (next != null) {
                next.onComplete();
            }
            if (exit) {
                setResult(RESULT_OK, new Intent().putExtra("filePath", filePath)
                        .putExtra("images", getIntent().getStringExtra("images")));
                finish();
            }
        }
    }
}
