package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for TakePhoto's implementation: the system picker (several pictures) and crop screen;
 * picked pictures are copied to files, whose paths go to the listener.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int PICK_MULTIPLE = 2001;
    private static final int CROP = 2002;

    private final Activity activity;
    private final TakeResultListener listener;
    private int limit;
    private Uri cropOutput;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Nothing to restore: no state is saved across a screen's restart. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        // This uses the system's content picker, whereas TakePhoto opens its own gallery screen
        // for choosing several pictures.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, PICK_MULTIPLE);
    }

    @Override
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        if (imageUri == null || outPutUri == null) {
            throw new TException("no picture to crop");
        }
        cropOutput = outPutUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shared(imageUri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, shared(outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CROP);
    }

    /** Files go to other apps through the app's FileProvider ("<package>.fileprovider"). */
    private Uri shared(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(uri.getPath()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_MULTIPLE && requestCode != CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        if (requestCode == CROP) {
            images.add(new TImage(cropOutput.getPath()));
        } else {
            try {
                ClipData clip = data.getClipData();
                int count = clip != null ? clip.getItemCount() : 1;
                for (int i = 0; i < count && i < limit; i++) {
                    images.add(new TImage(copyToFile(clip != null ? clip.getItemAt(i).getUri() : data.getData(), i)));
                }
            } catch (Exception e) {
                listener.takeFail(TResult.of(images), e.getMessage());
                return;
            }
        }
        listener.takeSuccess(TResult.of(images));
    }

    private String copyToFile(Uri uri, int index) throws Exception {
        // Each picked picture is reported as a copy in the app's cache, whereas TakePhoto reports
        // the picked picture's own path.
        File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + "_" + index);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
