/*
 * Codec helpers for media work. One limits a requested video bitrate using the codec's reported
 * range, or the device camcorder profiles on older platforms. The other filters codecs by name
 * against secure variants and exclusion lists keyed on API level, manufacturer, device and model.
 * Both hold no state and read only their arguments, Build fields and platform media APIs.
 */
package com.syneno.utils

import android.media.CamcorderProfile
import android.media.MediaCodec
import android.os.Build

object MediaCodecUtils {
    // Keeps the bitrate within the codec's supported range; before API 21 the camcorder profiles give the limit.
    @JvmStatic
    fun clampBitrate(
        codec: MediaCodec?,
        type: String,
        bitrate: Int,
    ): Int {
        // With no codec there is nothing to query, so the requested value passes through.
        if (codec == null) return bitrate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val capabilities =
                codec.codecInfo.getCapabilitiesForType(type)
            // Audio-only capabilities have no videoCapabilities, which leaves range null and
            // returns the bitrate unchanged.
            val range =
                capabilities?.videoCapabilities?.bitrateRange
            var clampedBitrate = bitrate
            // An out-of-range request becomes half the upper bound, not the bound itself; e.g.
            // range 64000..20000000 with a request of 30000000 returns 10000000. A request below
            // the lower bound also gets upper / 2.
            if (range == null || !range.contains(bitrate)) {
                if (range != null) {
                    val upper: Int? = range.upper
                    if (upper != null) {
                        clampedBitrate = upper / 2
                    }
                }
            }
            return clampedBitrate
        } else {
            // Tries 1080p, then 720p, then 480p and uses the first profile the device has; if none
            // exists, the bitrate is returned unchanged.
            var recordingProfile = CamcorderProfile.QUALITY_1080P
            if (!CamcorderProfile.hasProfile(recordingProfile)) {
                recordingProfile = CamcorderProfile.QUALITY_720P
                if (!CamcorderProfile.hasProfile(recordingProfile)) {
                    recordingProfile = CamcorderProfile.QUALITY_480P
                    if (!CamcorderProfile.hasProfile(recordingProfile)) {
                        return bitrate
                    }
                }
            }
            // This path only caps from above; e.g. a profile rate of 17000000 with a request of
            // 20000000 yields 17000000, while a request of 8000000 passes through.
            return if (bitrate > CamcorderProfile.get(recordingProfile).videoBitRate) {
                CamcorderProfile.get(recordingProfile).videoBitRate
            } else {
                bitrate
            }
        }
    }

    // Rejects secure codecs and codecs known to misbehave on particular devices and API levels.
    @JvmStatic
    fun isCodecAllowed(
        codecName: String,
        mimeType: String,
    ): Boolean {
        // Secure variants are refused on every API level, before any device check runs.
        if (codecName.endsWith(".secure")) return false
        if (Build.VERSION.SDK_INT < 21) {
            if ("CIPAACDecoder" == codecName
                || "CIPMP3Decoder" == codecName
                || "CIPVorbisDecoder" == codecName
                || "CIPAMRNBDecoder" == codecName
                || "AACDecoder" == codecName
                || "MP3Decoder" == codecName
            ) {
                return false
            }
        }
        if (Build.VERSION.SDK_INT < 18) {
            if ("OMX.SEC.MP3.Decoder" == codecName) return false
        }
        // Here both the codec name and the device model must match for the codec to be refused.
        if ("OMX.SEC.mp3.dec" == codecName) {
            if ("SM-T530" == Build.MODEL) {
                return false
            }
        }
        if (Build.VERSION.SDK_INT < 18) {
            if ("OMX.MTK.AUDIO.DECODER.AAC" == codecName) {
                if ("a70" == Build.DEVICE) return false
                if ("Xiaomi" == Build.MANUFACTURER && Build.DEVICE.startsWith("HM")) return false
            }
        }
        // This block and the next apply only on API 16 exactly, matching Build.DEVICE against
        // exact names or a prefix.
        if (Build.VERSION.SDK_INT == 16) {
            if ("OMX.qcom.audio.decoder.mp3" == codecName) {
                if ("dlxu" == Build.DEVICE || "protou" == Build.DEVICE || "ville" == Build.DEVICE || "villeplus" == Build.DEVICE
                        || "villec2" == Build.DEVICE || Build.DEVICE.startsWith("gee") || "C6602" == Build.DEVICE
                        || "C6603" == Build.DEVICE || "C6606" == Build.DEVICE || "C6616" == Build.DEVICE
                        || "L36h" == Build.DEVICE || "SO-02E" == Build.DEVICE) {
                    return false
                }
            }
        }
        if (Build.VERSION.SDK_INT == 16) {
            if ("OMX.qcom.audio.decoder.aac" == codecName) {
                if ("C1504" == Build.DEVICE || "C1505" == Build.DEVICE || "C1604" == Build.DEVICE || "C1605" == Build.DEVICE) {
                    return false
                }
            }
        }
        // The device checks run only when the manufacturer string matches exactly, case included,
        // and only below API 24.
        if (Build.VERSION.SDK_INT < 24) {
            if ("OMX.SEC.aac.dec" == codecName || "OMX.Exynos.AAC.Decoder" == codecName) {
                if ("samsung" == Build.MANUFACTURER) {
                    if (Build.DEVICE.startsWith("zeroflte")) return false
                    if (Build.DEVICE.startsWith("zerolte")) return false
                    if (Build.DEVICE.startsWith("zenlte")) return false
                    if ("SC-05G" == Build.DEVICE) return false
                    if ("marinelteatt" == Build.DEVICE) return false
                    if ("404SC" == Build.DEVICE) return false
                    if ("SC-04G" == Build.DEVICE) return false
                    if ("SCV31" == Build.DEVICE) return false
                }
            }
        }
        // This VP8 block and the next cover API 19 and below.
        if (Build.VERSION.SDK_INT <= 19) {
            if ("OMX.SEC.vp8.dec" == codecName) {
                if ("samsung" == Build.MANUFACTURER) {
                    if (Build.DEVICE.startsWith("d2")) return false
                    if (Build.DEVICE.startsWith("serrano")) return false
                    if (Build.DEVICE.startsWith("jflte")) return false
                    if (Build.DEVICE.startsWith("santos")) return false
                    if (Build.DEVICE.startsWith("t0")) return false
                }
            }
        }
        if (Build.VERSION.SDK_INT <= 19) {
            if (Build.DEVICE.startsWith("jflte")
                    && "OMX.qcom.video.decoder.vp8" == codecName) {
                return false
            }
        }
        // On API 18 the listed AVC decoder and its secure name are refused; below API 18, every
        // codec that got this far is refused, whatever its name.
        if (Build.VERSION.SDK_INT >= 18) {
            if (Build.VERSION.SDK_INT == 18) {
                if ("OMX.SEC.avc.dec" == codecName || "OMX.SEC.avc.dec.secure" == codecName) {
                    return false
                }
            }
        } else {
            return false
        }
        // On API 19, the Exynos AVC decoders are refused when the model name starts with the
        // listed prefix.
        if (Build.VERSION.SDK_INT == 19) {
            if (Build.MODEL.startsWith("SM-G800")) {
                if ("OMX.Exynos.avc.dec" == codecName || "OMX.Exynos.avc.dec.secure" == codecName) {
                    return false
                }
            }
        }
        // For any MIME type other than E-AC3 JOC, a codec that passed all the earlier checks is
        // allowed.
        return if ("audio/eac3-joc" == mimeType) {
            // The MTK DSPAC3 decoder is not used for E-AC3 JOC.
            "OMX.MTK.AUDIO.DECODER.DSPAC3" != codecName
        } else true
    }
}
