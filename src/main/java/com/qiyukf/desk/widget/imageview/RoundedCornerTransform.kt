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
import box.IntBox
import p0.b_2
import w0.d_2

class RoundedCornerTransform : d_2 {

  private val radius: Int

  constructor(context: Context, radius: Int) : super(context) {
    this.radius = radius
  }

  /**
   * The width and height arguments are not used. The output always has the source bitmap's size.
   */
  override fun b(pool: b_2, bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
    if (bitmap == null) {
      return null
    }
    var result: Bitmap? = pool.b(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    // Falls back to a new ARGB_8888 bitmap of the same size when pool.b returns null.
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
    // Clears whatever the target already holds, so only the rounded rect remains and the corners
    // stay transparent.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
    // Detaches the canvas from the result before it is returned.
    canvas.setBitmap(null)
    return result
  }

  override fun getId(): String {
    // Radius is part of the id, so transforms with different radii are told apart.
    return this::class.java.name + IntBox.of(radius)
  }
}
