/*
 * Loads a picture from a content URI, scales it into a bounding box, and then either compresses it
 * into a size-capped JPEG data URI or writes it as a PNG and shares it. Other functions share or
 * open files through a FileProvider whose authority is the package name plus ".provided_files",
 * and the receiving app gets access through URI permission flags instead of a path. The last
 * functions copy one stream to a file or pack several named streams into one zip.
 */
package ch.ergon.android.util

import ch.ergon.android.util.LogManager.TagLogger

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import ch.evvarix.nfcapp.evvarix_devices.R
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private val LOG = TagLogger("FileSharingUtil")

/**
 * Compresses an image to JPEG, lowering the quality until it fits into [maxBytesToSend] bytes.
 * Returns a data URI with the base64 encoded image.
 */
fun compressToJpegDataUri(bitmap: Bitmap, maxBytesToSend: Int = 60_000): String {
    val byteArrayOutputStream = ByteArrayOutputStream()
    var quality = 100
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)

    // Quality drops in steps of 10 from 100. The loop also stops at quality 0 even if the output
    // is still too large, so the result is not bounded by maxBytesToSend.
    while (byteArrayOutputStream.size() > maxBytesToSend && quality > 0) {
        // Without the reset, the next compress would append to the previous encoding and the size
        // check would never fall.
        byteArrayOutputStream.reset()
        quality -= 10
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
    }

    LOG.debug("compressed image to byte size: ${byteArrayOutputStream.size()} with quality $quality")

    return "data:image/jpeg;base64,${Base64.encodeToString(byteArrayOutputStream.toByteArray(),
            Base64.DEFAULT)}"
}

fun loadScaledBitmap(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
    // The result is null only when loading returns null. Scaling keeps the aspect ratio.
    return loadBitmap(context, uri)?.let { scaleBitmap(it, maxWidth, maxHeight) }
}

private fun loadBitmap(context: Context, uri: Uri): Bitmap? {
    // ImageDecoder is used from API 29 on, and older versions go through MediaStore.
    return if (Build.VERSION.SDK_INT < 29) {
        MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
    } else {
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri))
    }
}

private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
    var bitmap = bitmap
    // Width is fitted first, then height. For example, 4000x3000 in a 1000x500 box becomes
    // 1000x750, then 666x500, because toInt truncates 666.67.
    if (bitmap.width > maxWidth) {
        val ratio = maxWidth.toFloat() / bitmap.width
        val height = ratio * bitmap.height
        bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height.toInt(), true)
    }
    if (bitmap.height > maxHeight) {
        val ratio = maxHeight.toFloat() / bitmap.height
        val width = ratio * bitmap.width
        bitmap = Bitmap.createScaledBitmap(bitmap, width.toInt(), maxHeight, true)
    }
    return bitmap
}

fun saveBitmapAsPngAndShare(context: Context, bitmap: Bitmap, filename: String) {
    // The file goes into the app cache under the given name plus .png, and any earlier file with
    // that name is removed first.
    val file = File(context.cacheDir, "$filename.png")
    file.delete()
    FileOutputStream(file).use { out ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
    }

    val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"

        // NEW_TASK lets the share be started from a Context that is not an Activity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the receiving app open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provided_files", file))
    }
    context.startActivity(shareIntent)
}

fun shareFileAsText(context: Context, file: File, subject: String, message: String) {
    val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"

        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, message)
        val uri = FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provided_files", file)
        putExtra(Intent.EXTRA_STREAM, uri)
    }
    context.startActivity(shareIntent)
}

fun openPdfFile(
        activity: ComponentActivity,
        file: File,
        pdfViewLauncher: ActivityResultLauncher<Intent>,
        after: (() -> Unit)?
) {
    val pdfUri = FileProvider.getUriForFile(activity, "${activity.applicationContext.packageName}.provided_files", file)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setData(pdfUri)
        // Assigning flags replaces them, so only the read grant is set.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }
    try {
        pdfViewLauncher.launch(intent)
    } catch (e: ActivityNotFoundException) {
        pdfViewLauncher.unregister()
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.error_no_pdf_viewer_title)
            setMessage(R.string.error_no_pdf_viewer_message)
            setPositiveButton(android.R.string.ok, null)
            setOnDismissListener { after?.invoke() }
            show()
        }
    }
}

fun copyStreamToFile(input: InputStream, file: File?) {
    // Only the output stream is closed here, and the caller still owns the input.
    FileOutputStream(file).use { out ->
        input.copyTo(out)
    }
}

fun zipInputs(inputs: List<Pair<String, InputStream>>, dest: FileOutputStream) {
    val bufferedOutputStream = BufferedOutputStream(dest)

    val zipOutputStream = ZipOutputStream(bufferedOutputStream)
    val byteArray = ByteArray(100)
    try {
        inputs.forEach { (zipEntryName, inputStream) ->
            val zipEntryFilename = zipEntryName.substring(zipEntryName.lastIndexOf("/") + 1)
            zipOutputStream.putNextEntry(ZipEntry(zipEntryFilename))

            var bytesRead = inputStream.read(byteArray, 0, 100)
            while (bytesRead != -1) {
                zipOutputStream.write(byteArray, 0, bytesRead)
                bytesRead = inputStream.read(byteArray, 0, 100)
            }
            inputStream.close()
        }
    } finally {
        // This closes every input again and ignores errors, so streams left open by an exception
        // are released. Closing the zip stream finishes the archive and closes dest through the
        // buffer.
        inputs.forEach { (_, inputStream) -> runCatching { inputStream.close() } }
        zipOutputStream.close()
    }
}
