/*
 * Gathers the picture steps of the web screen: taking a photo, cropping it, turning a bitmap into
 * Base64 text, and saving pictures to the shared gallery. openCamera has the camera write into one
 * fixed file shared through a FileProvider, and cropTempFile later crops that same file. The two
 * must run in that order, and each new photo replaces the last one. Results come back to the
 * calling activity's onActivityResult under REQUEST_CAMERA and REQUEST_CROP. Downloads run on
 * their own threads and hand each decoded picture to the main thread for saving.
 */
package com.pelreza.huabo.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Base64
import com.alibaba.fastjson.JSONArray
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * 拍照、裁剪、转base64及保存到相册
 */
object ImageUtils {
    /** WebViewActivity's request codes: the camera's answer, then the cropped picture. */
    private const val REQUEST_CAMERA = 102
    private const val REQUEST_CROP = 103

    /**
     * The app's own external files folder needs no storage permission; the file name is fixed, so
     * every capture overwrites the previous one.
     */
    private fun cameraFile(context: Context) = File(context.getExternalFilesDir(null), "temp_photo.jpg")

    /**
     * The authority must match the FileProvider declared in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    private fun cameraUri(context: Context): Uri =
            FileProvider.getUriForFile(context, "com.pelreza.huabo.fileprovider", cameraFile(context))

    fun openCamera(activity: Activity) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri(activity))
        // The grant lets the camera app write through a content URI that it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    /** Crops the picture that openCamera took. */
    fun cropTempFile(activity: Activity) = cropImage(activity, cameraUri(activity))

    /** The crop screen hands the cropped picture back in its "data" extra. */
    fun cropImage(activity: Activity, uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // Together with the next three extras, this asks the crop app for a 1:1 square of 300 by
        // 300 pixels.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("return-data", true)
        // The read grant lets the crop app open the FileProvider URI that cropTempFile passes in.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CROP)
    }

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality of 100; NO_WRAP keeps the Base64 text on
        // one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Returns null when the file is missing or doesn't hold a picture.
     */
    fun decodeFile(file: File): Bitmap? = BitmapFactory.decodeFile(file.path)

    /** Each URL is fetched off the main thread, then saved on it. */
    fun downloadAndSaveImages(context: Context, urls: JSONArray) {
        val mainThread = Handler(Looper.getMainLooper())
        // One thread runs per URL, so the saves finish in no set order; a URL that fails or
        // doesn't decode is logged or skipped, and the others go on.
        for (url in urls) {
            Thread {
                try {
                    // use closes the stream even when decoding throws, and decodeStream gives null
                    // for data that isn't a picture.
                    val bitmap = URL(url.toString()).openStream().use { BitmapFactory.decodeStream(it) }
                    if (bitmap != null) {
                        mainThread.post { saveBitmapToGallery(context, bitmap) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        }
    }

    /** Saves into Pictures/HuaBo and lets the media scanner add it to the gallery. */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap): File {
        // On older Android versions, writing to the shared Pictures folder needs the storage
        // permission; mkdirs does nothing when the folder already exists.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HuaBo")
        dir.mkdirs()
        // createTempFile adds a random part between HuaBo and .png, so two saves don't overwrite
        // each other.
        val file = File.createTempFile("HuaBo", ".png", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The scan broadcast makes the gallery list the new file without a rescan of the whole
        // storage.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return file
    }
}
