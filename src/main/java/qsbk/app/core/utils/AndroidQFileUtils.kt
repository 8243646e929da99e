/*
 * Checks whether a content URI string can be opened for reading, and writes images into the shared
 * Pictures collection through MediaStore. Both save functions insert a new image row with a
 * display name, PNG MIME type and relative path, then open an output stream on the URI that insert
 * returns. They report true only once the write call has returned. saveImageWithAndroidQ copies
 * the raw bytes of an existing file, while saveImage encodes a Bitmap as PNG. All three work
 * through the context's ContentResolver and close every stream they open.
 */
package qsbk.app.core.utils

import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

/**
 * Returns true when the resolver can open a read descriptor for the parsed URI. A
 * FileNotFoundException, which the resolver throws for missing or inaccessible content, gives
 * false. Other exceptions are not caught here. The descriptor is opened only for this test and is
 * closed in finally.
 */
fun isAndroidQFileExists(context: Context, path: String): Boolean {
    var afd: AssetFileDescriptor? = null
    val contentResolver = context.contentResolver
    return try {
        val uri = Uri.parse(path)
        afd = contentResolver.openAssetFileDescriptor(uri, "r")
        afd != null
    } catch (e: FileNotFoundException) {
        false
    } finally {
        afd?.close()
    }
}

fun saveImageWithAndroidQ(context: Context, sourceFile: File, saveFileName: String): Boolean {
    val contentValues = ContentValues()
    @Suppress("DEPRECATION")
    contentValues.put(MediaStore.Images.Media.DESCRIPTION, "This is an image")
    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName)
    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    contentValues.put(MediaStore.Images.Media.TITLE, "Image.png")
    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
    val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val contentResolver = context.contentResolver
    // insert may return null. In that case no output stream is opened, success stays false and the
    // function returns false.
    val insertUri = contentResolver.insert(external, contentValues)
    var bis: BufferedInputStream? = null
    var bos: OutputStream? = null
    var success = false
    try {
        // The source file is opened before insertUri is checked. A missing file throws
        // FileNotFoundException, which is an IOException, so it is caught below and success stays
        // false.
        bis = BufferedInputStream(FileInputStream(sourceFile))
        if (insertUri != null) {
            bos = contentResolver.openOutputStream(insertUri)
        }
        if (bos != null) {
            val buffer = ByteArray(4096)
            var len = 0
            // Copies in 4096-byte chunks, and len holds each chunk's size until read returns -1 at
            // end of file. For example, a 10000-byte file is written as 4096, 4096 and 1808 bytes.
            while (bis.read(buffer).also { len = it } != -1) {
                bos.write(buffer, 0, len)
            }
            bos.flush()
            success = true
        }
    } catch (ignored: IOException) {
    } finally {
        try {
            // Errors while closing are swallowed, so they cannot change the result that has
            // already been decided.
            bos?.close()
            bis?.close()
        } catch (ignored: Exception) {
        }
    }
    // A copy that did not finish leaves no broken row in the gallery.
    if (!success && insertUri != null) {
        contentResolver.delete(insertUri, null, null)
    }
    return success
}

fun saveImage(context: Context, bitmap: Bitmap, nameWithSuffix: String): Boolean {
    val contentValues = ContentValues()
    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, nameWithSuffix)

    @Suppress("DEPRECATION")
    contentValues.put(MediaStore.Images.Media.DESCRIPTION, "an image")

    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    contentValues.put(MediaStore.Images.Media.TITLE, "Image.png")
    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures")

    val external =MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val contentResolver = context.contentResolver
    val insertUri = contentResolver.insert(external, contentValues)

    var outputStream:OutputStream? = null
    var success = false
    try {
        if (insertUri != null) {
            // Uses the same insert-then-open order as saveImageWithAndroidQ, but there is no
            // source file here. The bitmap is encoded straight into the stream.
            outputStream = contentResolver.openOutputStream(insertUri)
        }

        if (outputStream != null) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            success = true
        }
    } catch (e: IOException) {
    } finally {
        outputStream?.close()
    }

    return success
}
