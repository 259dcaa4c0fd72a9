package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TResult;

/** Stand-in for TakePhoto: picks pictures and crops them through the system's screens. */
public interface TakePhoto {
    void onCreate(Bundle savedInstanceState);

    /**
     * TakePhoto's own interface also offers camera, gallery and compression calls, which are
     * absent here.
     */
    void onPickMultiple(int limit);

    void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException;

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
