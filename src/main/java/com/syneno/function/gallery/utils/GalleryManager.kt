package com.syneno.function.gallery.utils

import android.os.Handler
import android.os.Looper
import com.android.absbase.AppContext
import com.syneno.bean.EncodedPhoto
import com.syneno.bean.ThumbnailBean
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.Executors

/**
 * The secret vault: its folder, the byte cipher of the records, and moving media into it.
 *
 * A vault file is the photo's EncodedPhoto record followed by the media bytes with one random
 * padding byte before them, one after their first half and one at the end, the layout
 * GapSkipInputStream reads back once the stream sits past the record.
 */
object GalleryManager {

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val random = Random()

    /**
     * A thumbnail as the vault stores it in SharedPrefs: the plain fields, the uri as text.
     */
    class LocalThumbnail(thumbnail: ThumbnailBean) : Serializable {
        val path: String? = thumbnail.path
        val originalPath: String? = thumbnail.originalPath
        val uri: String? = thumbnail.uri?.toString()
        val date: Long = thumbnail.date
        val mediaType: Int = thumbnail.mediaType
        val sourceType: Int = thumbnail.sourceType
    }

    /** The vault folder in the app's private storage, made if missing. */
    fun getVaultDir(): File {
        val dir = File(AppContext.getContext().filesDir, "vault")
        dir.mkdirs()
        return dir
    }

    /**
     * XORs every byte with the key, so the output is as long as the input and the same call
     * decrypts.
     */
    fun crypt(bytes: ByteArray, key: Int): ByteArray {
        val result = ByteArray(bytes.size)
        for (i in bytes.indices) {
            result[i] = (bytes[i].toInt() xor key).toByte()
        }
        return result
    }

    fun toLocal(thumbnail: ThumbnailBean): LocalThumbnail = LocalThumbnail(thumbnail)

    /**
     * Writes the photo's file into a new vault file of its own, on a worker thread. The
     * listener hears onStart, then onSuccess or onFailed, on the main thread.
     */
    fun encrypt(photo: EncodedPhoto, listener: SelectionListener) {
        mainHandler.post { listener.onStart() }
        executor.execute {
            try {
                val source = File(photo.getOriginalPath())
                val data = FileInputStream(source).use { it.readBytes() }
                val half = data.size / 2
                FileOutputStream(File.createTempFile("vault", source.name, getVaultDir())).use {
                    it.write(photo.toBytes())
                    it.write(random.nextInt(256))
                    it.write(data, 0, half)
                    it.write(random.nextInt(256))
                    it.write(data, half, data.size - half)
                    it.write(random.nextInt(256))
                }
                mainHandler.post { listener.onSuccess(photo) }
            } catch (e: IOException) {
                mainHandler.post { listener.onFailed(e.toString(), photo) }
            }
        }
    }

    /**
     * The media of a vault file as a plain copy in the app's cache, read past its record through
     * GapStreamFactory, which leaves the padding bytes out.
     */
    fun decrypt(vaultFile: File, record: EncodedPhoto): File {
        val copy = File(AppContext.getContext().cacheDir, "vault/" + vaultFile.name)
        copy.parentFile?.mkdirs()
        FileInputStream(vaultFile).use { input ->
            input.skip(record.getTotalLength().toLong())
            GapStreamFactory.create(input.fd).use { media -> FileOutputStream(copy).use { media.copyTo(it) } }
        }
        return copy
    }

    /** Drops the results not yet delivered, so a closed screen hears no more of them. */
    fun clear() {
        mainHandler.removeCallbacksAndMessages(null)
    }
}
