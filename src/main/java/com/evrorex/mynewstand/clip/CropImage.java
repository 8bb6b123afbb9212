package com.evrorex.mynewstand.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.talvarex.evrorex.utils.AppLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts an image crop: {@code CropImage.activity(source)...start(activity)}. The crop runs in
 * {@link CropImage.CropActivity}, which writes the JPEG to the output Uri and finishes with
 * {@link #CROP_RESULT_CODE} (or RESULT_CANCELED when the image can't be read or written).
 */
public final class CropImage {

    /** The request code the crop is started with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** The result code of a finished crop. */
    public static final int CROP_RESULT_CODE = 6709;

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The crop's options, carried to the crop activity as extras. */
    public static final class ActivityBuilder {
        private final Intent extras = new Intent();

        ActivityBuilder(Uri source) {
            extras.putExtra("source", source);
        }

        public ActivityBuilder setOutputUri(Uri output) {
            extras.putExtra("output", output);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            extras.putExtra("aspectX", x).putExtra("aspectY", y);
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            extras.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            extras.putExtra("shape", shape.name());
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            extras.putExtra("reqWidth", width).putExtra("reqHeight", height);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            extras.putExtra("autoZoom", enabled);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropActivity.class).putExtras(extras);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** Crops the source image as the extras say and returns it through the output Uri. */
    public static class CropActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Uri source = in.getParcelableExtra("source");
            Uri output = in.getParcelableExtra("output");
            String shape = in.getStringExtra("shape");
            try (InputStream is = getContentResolver().openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                Bitmap cropped = CropImageView.crop(bitmap, in.getIntExtra("aspectX", 0), in.getIntExtra("aspectY", 0),
                        shape == null ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.valueOf(shape),
                        in.getIntExtra("reqWidth", 0), in.getIntExtra("reqHeight", 0));
                try (OutputStream os = getContentResolver().openOutputStream(output)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                setResult(CROP_RESULT_CODE, new Intent().setData(output));
            } catch (Exception e) {
                AppLog.error("CropImage", "crop failed: " + e);
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
