/*
 * Glide bitmap transformation that redraws the source into a same-sized ARGB_8888 bitmap clipped
 * to rounded corners of a fixed radius, and folds that radius into the cache key.
 */
package com.qiyukf.desk.widget.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import java.security.MessageDigest
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class RoundedCornerTransform : BitmapTransformation {

  private val radius: Int

  constructor(context: Context, radius: Int) : super() {
    this.radius = radius
  }

  override fun transform(pool: BitmapPool, bitmap: Bitmap, width: Int, height: Int): Bitmap {
    // The size comes from the source, not from the requested width and height; a new bitmap is
    // created when the pool has none.
    var result: Bitmap? = pool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    if (result == null) {
      result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }
    result.setHasAlpha(true)
    val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    val paint = Paint().apply {
      isAntiAlias = true
      setShader(shader)
    }
    val rectF = RectF(0f, 0f, result.width.toFloat(), result.height.toFloat())
    val canvas = Canvas(result)
    // A pooled bitmap may hold old pixels, so it is cleared to transparent before drawing.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
    // Detaches the canvas from result before returning it.
    canvas.setBitmap(null)
    return result
  }

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    // Radius is part of the key, so transforms with different radii are told apart.
    messageDigest.update((this::class.java.name + radius).toByteArray())
  }
}
