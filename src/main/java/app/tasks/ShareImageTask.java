/*
 * Prepares an issue image for sharing. It downloads the image, saves it as a JPEG in a hidden
 * folder on external storage, and wraps a FileProvider content Uri with the share text and a
 * share-by code. Loading tries Glide first and falls back to a plain URL stream. The result, or
 * null on failure, reaches the ShareImageCallback that the context must implement. Callers pass
 * four strings in order: image URL, share text, share-by number and share link.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.models.IssueSharingProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareImageTask extends BackgroundTask {

    private ShareImageCallback listener;

    private Context context;
    private RequestManager requestManager;

    public ShareImageTask(Context context) {
        // The cast throws ClassCastException unless the context implements ShareImageCallback.
        listener = (ShareImageCallback) context;
        this.context = context;
        // The Glide request manager is bound to the given context here, on the constructing
        // thread.
        requestManager = Glide.with(context);
    }

    protected IssueSharingProperty createShareImage(String... params) {
        String imageUrl = params[0];
        String shareText = params[1];
        String shareBy = params[2];
        String shareLink = params[3];

        Bitmap bitmap = null;
        try {
            // submit().get() blocks this worker thread until Glide finishes; any failure leaves
            // bitmap null and triggers the fallback below.
            bitmap = requestManager.asBitmap().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            try {
                // The fallback opens the URL content as a stream and decodes it; decodeStream
                // returns null for data it cannot decode.
                InputStream stream = (InputStream) new URL(imageUrl).getContent();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File file;
        // Dot-prefixed folder names keep the folder out of listings that hide dot files.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex/" + ".EvrorexShare";
        File dir = new File(path);
        // mkdirs creates both levels when missing; its false result when they already exist is
        // ignored.
        dir.mkdirs();

        // Naming by the current millisecond time gives each share a new file, and earlier files
        // stay in the folder.
        String imgName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        file = new File(dir, imgName);

        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 80; if both loads failed, bitmap is null, the call throws and the
            // catch returns null to the listener.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        IssueSharingProperty issueSharingProperty = new IssueSharingProperty();

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared with paths covering this folder, or getUriForFile throws.
        issueSharingProperty.setScreenShotUri(FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".provider", file));
        issueSharingProperty.setShareUrl(shareText + " " + shareLink);
        // shareBy must be an integer string; parseInt throws on anything else.
        issueSharingProperty.setShareBy(Integer.parseInt(shareBy));

        return issueSharingProperty;
    }

    protected void deliverShareImage(IssueSharingProperty property) {
        super.onPostExecute(property);
        // The listener receives null when the image could not be written.
        if (listener != null) {
            listener.onShareImageReady(property);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createShareImage((String[]) params);
    }

    @Override
    protected void onPostExecute(Object issueSharingProperty) {
        deliverShareImage((IssueSharingProperty) issueSharingProperty);
    }

    public interface ShareImageCallback {
        void onShareImageReady(IssueSharingProperty issueSharingProperty);
    }
}
