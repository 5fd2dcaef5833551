/*
 * Keeps one custom background image per uid in local storage. save reads a content Uri, shrinks it
 * in two stages (power-of-two sampling, then exact scaling so the longer side is at most MAX_W),
 * applies EXIF orientation, writes a JPEG through a temp file and records the absolute path in
 * SharedPreferences. file and has report no wallpaper when the path is unrecorded or the file is
 * gone or empty. clear removes the file, any leftover temp file and the path. The dim alpha is
 * stored per uid and clamped to 0..MAX_DIM on both write and read.
 */
package com.ralmevio.community.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * 用户个人空间自定义背景图。本地保存（每个 uid 一份），无需后端。
 * 文件落到 filesDir/wallpaper/<uid>.jpg，路径经 SharedPreferences 记录。
 * dim 遮罩 alpha 以 SP 持久化（0=完全不遮罩，MAX_DIM=最暗）。
 */
object Wallpaper {
    /**
     * KEY_PATH and KEY_DIM are prefixes; the uid is appended, so each uid gets its own path and
     * dim entries.
     */
    private const val SP = "wallpaper_prefs"
    private const val KEY_PATH = "wp_path_"
    private const val KEY_DIM = "wp_dim_"
    /**
     * decodeScaled checks this limit against the longer side, not only the width.
     */
    private const val MAX_W = 1440 // 等比缩放，保证清晰度同时控体积

    /** 默认遮罩（轻）；可调范围 0..MAX_DIM */
    const val DEFAULT_DIM = 0.25f
    const val MAX_DIM = 0.6f

    private fun sp(ctx: Context) = ctx.applicationContext.getSharedPreferences(SP, Context.MODE_PRIVATE)

    /**
     * Creates the directory on first use so save can write into it.
     */
    private fun dir(ctx: Context): File {
        val d = File(ctx.applicationContext.filesDir, "wallpaper")
        if (!d.exists()) d.mkdirs()
        return d
    }

    /**
     * A stale path (file deleted or truncated to zero bytes) reads as null, just like a blank uid
     * or no recorded path.
     */
    fun file(ctx: Context, uid: String): File? {
        if (uid.isBlank()) return null
        val p = sp(ctx).getString(KEY_PATH + uid, null) ?: return null
        val f = File(p)
        return if (f.exists() && f.length() > 0) f else null
    }

    fun has(ctx: Context, uid: String) = file(ctx, uid) != null

    /** 自定义背景遮罩透明度 */
    fun dim(ctx: Context, uid: String): Float =
        sp(ctx).getFloat(KEY_DIM + uid, DEFAULT_DIM).coerceIn(0f, MAX_DIM)

    /**
     * Blank uids are ignored. Out-of-range values are clamped before storing, e.g. 0.9 is stored
     * as 0.6 and -0.1 as 0; dim clamps again on read.
     */
    fun setDim(ctx: Context, uid: String, v: Float) {
        if (uid.isBlank()) return
        sp(ctx).edit().putFloat(KEY_DIM + uid, v.coerceIn(0f, MAX_DIM)).apply()
    }

    /** 从 Uri 保存为本地背景。返回是否成功 */
    fun save(ctx: Context, uid: String, uri: Uri): Boolean {
        // A blank uid returns false without touching disk or prefs.
        if (uid.isBlank()) return false
        // Any Throwable, including an out-of-memory error while decoding, yields false.
        return try {
            val bmp = decodeScaled(ctx, uri) ?: return false
            val target = File(dir(ctx), "$uid.jpg")
            val tmp = File(dir(ctx), "$uid.tmp")
            // The JPEG (quality 88) goes to a temp file first, so the old wallpaper is only
            // replaced once the new bytes are fully written.
            FileOutputStream(tmp).use { bmp.compress(Bitmap.CompressFormat.JPEG, 88, it) }
            bmp.recycle()
            if (target.exists()) target.delete()
            // If rename fails, the temp file is copied over the target and then deleted.
            if (!tmp.renameTo(target)) { tmp.copyTo(target, overwrite = true); tmp.delete() }
            sp(ctx).edit().putString(KEY_PATH + uid, target.absolutePath).apply()
            // Success is judged by the file actually on disk.
            target.exists() && target.length() > 0
        } catch (_: Throwable) { false }
    }

    /** 清除自定义背景 */
    fun clear(ctx: Context, uid: String) {
        if (uid.isBlank()) return
        try {
            // file() returns null when nothing valid exists, so the delete is skipped.
            file(ctx, uid)?.delete()
            File(dir(ctx), "$uid.tmp").delete()
        } catch (_: Throwable) {}
        // Runs outside the try, so the path is removed even if a delete throws.
        sp(ctx).edit().remove(KEY_PATH + uid).apply()
    }

    private fun decodeScaled(ctx: Context, uri: Uri): Bitmap? {
        val cr = ctx.contentResolver
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass decodes bounds only and allocates no pixels.
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opt) }
        val w = opt.outWidth; val h = opt.outHeight
        if (w <= 0 || h <= 0) return null
        var sample = 1
        // 先 inSample 粗缩，再精确缩到 MAX_W，控制内存峰值
        val maxDim = maxOf(w, h)
        // Example: for 6000x4000, 6000 > 2880 gives sample 2; 3000 > 2880 gives 4; 1500 stops the
        // loop, so sample = 4.
        while (maxDim / sample > MAX_W * 2) sample *= 2
        val opt2 = BitmapFactory.Options().apply { inSampleSize = sample }
        var bmp = cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opt2) } ?: return null
        // 精确缩放
        val curMax = maxOf(bmp.width, bmp.height)
        if (curMax > MAX_W) {
            // Continuing the example: a 1500-wide result gives ratio 0.96, so 1500x1000 becomes
            // 1440x960.
            val ratio = MAX_W.toFloat() / curMax
            val nw = (bmp.width * ratio).toInt().coerceAtLeast(1)
            val nh = (bmp.height * ratio).toInt().coerceAtLeast(1)
            val scaled = Bitmap.createScaledBitmap(bmp, nw, nh, true)
            // createScaledBitmap may return the same instance, so the source is recycled only when
            // a new bitmap came back.
            if (scaled != bmp) bmp.recycle()
            bmp = scaled
        }
        // Rotation runs after scaling, so it works on the smaller bitmap.
        return applyExif(ctx, uri, bmp)
    }

    private fun applyExif(ctx: Context, uri: Uri, src: Bitmap): Bitmap {
        // Orientation is read from a fresh stream; if reading fails, the bitmap is returned
        // unrotated.
        val orient = try {
            ctx.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (_: Throwable) { return src }
        return try {
            val m = Matrix()
            // Only these five orientations change the bitmap. Normal, transpose, transverse and
            // unknown values return src unchanged.
            when (orient) {
                ExifInterface.ORIENTATION_ROTATE_90 -> m.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> m.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> m.postRotate(270f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.postScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> m.postScale(1f, -1f)
                else -> return src
            }
            val r = Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
            // createBitmap may return src itself, which must then stay alive.
            if (r != src) src.recycle()
            r
        } catch (_: Throwable) { src }
    }
}
