/*
 * The drawing board of the image editor: strokes drawn with a finger go onto a copy of the image
 * at "inputUrl", and saving writes it to "outputUrl", which goes back as the result's data.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Each drag segment is drawn straight into the bitmap, so the shown image and the saved file are
 * the same pixels.
 */
public class PaletteActivity extends Activity {
    /**
     * EditImageActivity matches this code to decode the returned file as the new main image.
     */
    public static final int REQUEST_PALETTE = 65281;

    /**
     * A mutable copy, because a Canvas can only draw into a mutable bitmap.
     */
    public Bitmap board;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch point, where the next segment starts.
     */
    private float lastX;
    private float lastY;

    /**
     * The bundle must hold "inputUrl" and "outputUrl" as Uri parcelables; onCreate and save read
     * them and fail on null.
     */
    public static void start(Activity activity, Bundle bundle) {
        activity.startActivityForResult(new Intent(activity, PaletteActivity.class).putExtras(bundle), REQUEST_PALETTE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette);
        Uri input = getIntent().getParcelableExtra("inputUrl");
        // An unreadable file decodes to null and throws here.
        board = BitmapFactory.decodeFile(input.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(8);
        final ImageView image = findViewById(R.id.palette_image);
        image.setImageBitmap(board);
        final Canvas canvas = new Canvas(board);
        image.setOnTouchListener((v, event) -> {
            // A down only records the point, so a new stroke does not join the end of the last
            // one. Moves and ups draw in view coordinates, used as bitmap coordinates without
            // conversion.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
                image.invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        });
        findViewById(R.id.palette_save).setOnClickListener(v -> save());
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra("outputUrl");
        File file = new File(output.getPath());
        // The result of mkdirs is ignored; a failure shows up as an IOException when the file is
        // opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            board.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The output Uri goes back as the result's data.
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }
}
