/*
 * Stand-in for the image cropper library's crop screen: it shows the "source" image in a
 * CropImageView and writes the crop window to the "output" file.
 */
package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.imageeditlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    public CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = findViewById(R.id.crop_image_view);
        // Only the source and output extras are read; the builder's guideline and border settings
        // go unused, while the cropper library draws its crop window with them.
        Uri source = getIntent().getParcelableExtra("source");
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(source.getPath()));
        findViewById(R.id.crop_btn).setOnClickListener(v -> crop());
    }

    private void crop() {
        Uri output = getIntent().getParcelableExtra("output");
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }
}
