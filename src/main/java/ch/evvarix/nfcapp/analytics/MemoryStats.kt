/*
 * Reports free native heap and free internal or external storage in a chosen unit, and these
 * values fill the memory fields of log entries.
 */
package ch.evvarix.nfcapp.analytics

import android.content.Context
import android.os.Debug
import android.os.Environment
import android.os.StatFs

fun availableNativeHeap(memoryUnit: MemoryUnit) =
        convertBytes(Debug.getNativeHeapFreeSize(), memoryUnit)

/**
 * Gives null when there is no data directory; otherwise gives the available bytes of its file
 * system.
 */
fun availableInternalStorage(memoryUnit: MemoryUnit): Float? =
        Environment.getDataDirectory()?.let { convertBytes(StatFs(it.path).availableBytes, memoryUnit) }

/**
 * Gives null unless external storage is mounted and the app's external files directory can be
 * obtained.
 */
fun availableExternalStorage(context: Context, memoryUnit: MemoryUnit): Float? =
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            context.getExternalFilesDir(null)?.let { convertBytes(StatFs(it.path).availableBytes, memoryUnit) }
        else {
            null
        }

/**
 * Each step divides by 1024, so 1048576 bytes is 1.0 MB and 512 bytes is 0.5 KB.
 */
private fun convertBytes(memoryStat: Long, memoryUnit: MemoryUnit): Float = when (memoryUnit) {
  MemoryUnit.B -> memoryStat * 1F
  MemoryUnit.KB -> memoryStat / 1024F
  MemoryUnit.MB -> memoryStat / 1048576F
}
