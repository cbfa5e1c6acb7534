/*
 * Packs a photo's metadata into a binary record and reads it back: timestamp, modified time,
 * original path, album, edit data and extra data. toBytes writes a magic marker and the record
 * length, then both times. It follows with each string as a 4-byte length plus its bytes passed
 * through GalleryManager.crypt with cipherKey, and ends with the key as one byte. decode reads the
 * fields in the same order, takes the trailing byte as decodeKey, and runs crypt with it over the
 * four strings. loadFromFile reads a file in chunks until the header's length is covered, then
 * hands the bytes to decode.
 */
package com.syneno.bean

import android.util.Log
import com.syneno.function.gallery.utils.ByteConverter
import com.syneno.function.gallery.utils.GalleryManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.Random

/**
 * Photo encode data
 */
class EncodedPhoto {
    companion object {
        private val TAG = EncodedPhoto::class.java.name
        /**
         * decode reads exactly four bytes for the marker, so this value must stay four bytes long
         * in UTF-8.
         */
        private var MAGIC = "-PE-"
    }

    /**
     * Random().nextInt(8) + 1 yields 1 to 8. Each instance draws its own key once, so repeated
     * toBytes calls on one instance share it.
     */
    val cipherKey: Int = Random().nextInt(8) + 1
    /**
     * Stays 0 until decode reads the trailing key byte.
     */
    private var decodeKey: Int = 0
    /**
     * Set by toBytes to the packed size, or by decode to the value read from the header.
     */
    private var totalLength: Int = 0

    private var magicValue: String = ""
    private var originalPath: String = ""
    private var album: String = ""
    var editData: String = ""
    var extraData: String = ""

    private var timestamp: Long = 0
    private var modifiedTime: Long = 0

    /**
     * All fields keep their defaults until decode or loadFromFile fills them.
     */
    constructor() {

    }

    /**
     * editData and extraData are not taken here; assign them through their public properties
     * before calling toBytes.
     */
    constructor(timestamp: Long, modifiedTime: Long, originalPath: String, album: String) {
        this.timestamp = timestamp
        this.modifiedTime = modifiedTime
        this.originalPath = originalPath
        this.album = album
    }

    fun getOriginalPath() = originalPath

    fun getDecodeKey() = decodeKey

    fun getTotalLength() = totalLength

    /**
     * Pack all data as binary.
     * <pre>
     *    1. 4 bytes magic value
     *    2. 4 bytes total length
     *    3. 8 bytes timestamp
     *    4. 8 bytes last modified time
     *    5. 4 bytes original length , ? bytes original path
     *    6. 4 bytes album length , ? bytes  album
     *    7. 4 bytes edit data length , ? bytes edit data
     *    8. 4 bytes extra data length , ? bytes extra data
     *    9. 1 byte cipher key
     * </pre>
     *
     * @return packed data, empty if nothing could be packed
     */
    fun toBytes(): ByteArray {
        // Stays empty if an exception is thrown before the buffer is allocated; the catch only
        // logs, so whatever result holds is returned.
        var result = ByteArray(0)

        // The strings are encoded to UTF-8 before sizing, so the lengths count bytes, not
        // characters; "é" counts as 2.
        val originalPathArray = originalPath.toByteArray()
        val albumArray = album.toByteArray()
        val editDataArray = editData.toByteArray()
        val extraDataArray = extraData.toByteArray()

        try {
            val magicArray = MAGIC.toByteArray()
            val timestampArray = ByteConverter.longToBytes(timestamp)
            val modifiedTimeArray = ByteConverter.longToBytes(modifiedTime)

            // 4 bytes total length, four 4-byte length fields and 1 byte cipher key
            val totalSize = magicArray.size + 4 + timestampArray.size + modifiedTimeArray.size +
                    originalPathArray.size + albumArray.size + editDataArray.size + extraDataArray.size + 17
            // With every string empty, totalSize is 4 + 4 + 8 + 8 + 17 = 41; an original path of 7
            // bytes with the rest empty gives 48.
            result = ByteArray(totalSize)
            var offset = 0

            magicArray.let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            ByteConverter.intToBytes(totalSize).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            timestampArray.let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            modifiedTimeArray.let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            ByteConverter.intToBytes(originalPathArray.size).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }
            // The length written just before this is the plain byte count, and decode allocates
            // exactly that many bytes to read this crypt output back.
            GalleryManager.crypt(originalPathArray, cipherKey).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            ByteConverter.intToBytes(albumArray.size).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }
            GalleryManager.crypt(albumArray, cipherKey).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            ByteConverter.intToBytes(editDataArray.size).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }
            GalleryManager.crypt(editDataArray, cipherKey).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            ByteConverter.intToBytes(extraDataArray.size).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }
            GalleryManager.crypt(extraDataArray, cipherKey).let {
                System.arraycopy(it, 0, result, offset, it.size)
                offset += it.size
            }

            // The key goes right after the extra data; decode finds it at that running offset, not
            // by using the header length.
            result[offset] = ByteConverter.intToByte(cipherKey)

            // This equals totalSize: 40 bytes of fixed fields plus the string bytes, plus 1 for
            // the key, e.g. 41 when every string is empty.
            totalLength = offset + 1

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Decode photo data as binary.
     *
     * @param bytes packed photo data
     * @return true if success else false
     */
    fun decode(bytes: ByteArray): Boolean {
        // A truncated input or a negative length makes arraycopy or the array allocation throw,
        // which the catch turns into false. The time fields may already have been overwritten by
        // then.
        try {

            if (bytes.isEmpty()) {
                return false
            }

            var startIndex = 0
            var byteBlock: ByteArray

            // Read magic value
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size
            magicValue = String(byteBlock)

            // Data that does not start with MAGIC is rejected before the length, times or strings
            // are read.
            if (magicValue != MAGIC) {
                Log.e(TAG, "invalid photo")
                return false
            }

            // Read total length
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size
            totalLength = ByteConverter.bytesToInt(byteBlock)

            // Read timestamp
            byteBlock = ByteArray(8)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size
            timestamp = ByteConverter.bytesToLong(byteBlock)

            // Read last modified time
            byteBlock = ByteArray(8)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size
            modifiedTime = ByteConverter.bytesToLong(byteBlock)

            // Read original path
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size

            // The length field sets the buffer size. A length of 0 gives an empty array and an
            // empty string after crypt.
            val originalPath = ByteArray(ByteConverter.bytesToInt(byteBlock))
            System.arraycopy(bytes, startIndex, originalPath, 0, originalPath.size)
            startIndex += originalPath.size

            // Read album
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size

            val album = ByteArray(ByteConverter.bytesToInt(byteBlock))
            System.arraycopy(bytes, startIndex, album, 0, album.size)
            startIndex += album.size

            // Read edit data
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size

            val editData = ByteArray(ByteConverter.bytesToInt(byteBlock))
            System.arraycopy(bytes, startIndex, editData, 0, editData.size)
            startIndex += editData.size

            // Read extra data
            byteBlock = ByteArray(4)
            System.arraycopy(bytes, startIndex, byteBlock, 0, byteBlock.size)
            startIndex += byteBlock.size

            val extraDataArray = ByteArray(ByteConverter.bytesToInt(byteBlock))
            System.arraycopy(bytes, startIndex, extraDataArray, 0, extraDataArray.size)
            startIndex += extraDataArray.size

            // Get cipher key
            decodeKey = ByteConverter.byteToInt(bytes[startIndex])

            // The string fields are assigned only after every read has succeeded, so a failure
            // partway through leaves the previous path, album, edit data and extra data in place.
            GalleryManager.crypt(originalPath, decodeKey).let {
                this.originalPath = String(it)
            }

            GalleryManager.crypt(album, decodeKey).let {
                this.album = String(it)
            }

            GalleryManager.crypt(editData, decodeKey).let {
                this.editData = String(it)
            }

            GalleryManager.crypt(extraDataArray, decodeKey).let {
                this.extraData = String(it)
            }

            return true

        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns false for a missing or empty file, and otherwise returns what decode returns. Errors
     * thrown while opening or reading the stream are not caught here.
     */
    fun loadFromFile(path: String): Boolean {
        val photoFData = File(path)

        if (!photoFData.exists()) {
            Log.e(TAG, "file is not found : path $path")
            return false
        }

        val streamIn = FileInputStream(path)
        // The file is read in chunks of at most 1024 bytes until the record's total length,
        // kept in bytes 4 to 7, is in, so the media after the record is not read.
        val byteBuffer = ByteArray(1024)
        val realLength = streamIn.read(byteBuffer)
        if (realLength <= 0) {
            // empty file
            streamIn.close()
            return false
        }
        val byteOutputStream = ByteArrayOutputStream()
        byteOutputStream.write(byteBuffer, 0, realLength)
        // With fewer than 8 bytes read, recordLength is 0 and the loop never runs; decode then
        // returns false on the short data.
        val recordLength = if (realLength >= 8) ByteConverter.bytesToInt(byteBuffer.copyOfRange(4, 8)) else 0
        var readLength = realLength
        // Example: a recordLength of 3000 with full reads collects 1024, then 2048, then 3072
        // bytes and stops. The loop also stops when read returns -1 at the end of the file. decode
        // ignores any bytes after the key.
        while (readLength > 0 && byteOutputStream.size() < recordLength) {
            readLength = streamIn.read(byteBuffer)
            if (readLength > 0) {
                byteOutputStream.write(byteBuffer, 0, readLength)
            }
        }
        val originalByteArray = byteOutputStream.toByteArray()
        byteOutputStream.close()
        streamIn.close()

        return decode(originalByteArray)
    }
}
