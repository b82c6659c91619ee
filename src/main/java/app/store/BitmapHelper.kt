/*
 * Turns text and drawable resources into ARGB_8888 bitmaps and recolours bitmaps with a
 * per-channel colour matrix. All the work happens in static companion functions, and the class
 * itself holds only an integer variant. loadTintedBitmap first renders the resource at its
 * intrinsic size through loadDrawableBitmap and then tints a mutable copy. The first four
 * functions catch every Exception, log it and return null, while loadLargeIcon catches only
 * Resources.NotFoundException.
 */
package app.store

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.content.ContextCompat

import weather.TypefaceCache

class BitmapHelper(@JvmField val variant: Int) {


    companion object{
        @JvmField
        var instance: BitmapHelper? = null


        @JvmStatic
        fun buildTextImage(context: Context?, text: String?, text_color: Int, back_color: Int, size: Float, ttf_file: String?): Bitmap? {
            try {
                // Font size is given in scaled units, so a size of 14 at scaled density 2 gives a
                // 28-pixel text size.
                val unscaledTextSize =  size* TypefaceCache.getScaledDensity()

                val myTextPaint = Paint()
                var tf2: Typeface? = when(ttf_file!!){
                    "DEFAULT"->Typeface.DEFAULT
                    else->TypefaceCache.getTypeface(context, ttf_file)
                }
                val tf: Typeface? = if(tf2!=null) tf2 else TypefaceCache.getTypeface(context, "sans_extended.ttf")

                myTextPaint.isAntiAlias = true
                myTextPaint.typeface =tf
                myTextPaint.color=text_color
                myTextPaint.textSize = unscaledTextSize;
                myTextPaint.textAlign = Paint.Align.LEFT;
                myTextPaint.isFakeBoldText = false;
                // The shadow uses back_color with radius 2, offset one pixel right and one pixel
                // down.
                myTextPaint.setShadowLayer(2f, 1f,1f,back_color)

                // get text dimensions
                val textBounds: Rect = Rect()
                // padRight adds to the bitmap height, not its width. The width gets padLeft plus a
                // fixed 20 pixels. At density 1, with bounds 100 wide and 38 high, the bitmap is
                // 138 x 62.
                val padLeft = (TypefaceCache.getScaledDensity() * 18f).toInt();
                val padRight = (TypefaceCache.getScaledDensity() * 24f).toInt();

                myTextPaint.getTextBounds(text!!, 0, text.length, textBounds);
                // The baseline sits at the text height minus its descent plus half the right padding. At scaled
                // density 1 with bounds bottom 8 and height 38 it is 38 - 8 + 12 = 42 in a
                // 62-pixel-high bitmap.
                val baseLine_x:Float = textBounds.height() - textBounds.bottom +  padRight/2f
                // createBitmap
                val bmp = Bitmap.createBitmap(
                    textBounds.width()+ padLeft+20, textBounds.height()+ padRight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                canvas.drawText(text, textBounds.left.toFloat(), baseLine_x,myTextPaint)
                canvas.setDensity(Bitmap.DENSITY_NONE)
                return bmp
            } catch (e: Exception) {
                Log.e("buildImage", "", e)
            }
            return null
        }

        @JvmStatic
        fun loadTintedBitmap(context: Context, icon_id: Int, color: Int): Bitmap? {
            try{
                val src = loadDrawableBitmap(context, icon_id, -1)
                var red = Color.red(color)
                var blue = Color.blue(color)
                var green = Color.green(color)
                val colorMatrix: ColorMatrix = ColorMatrix()
                colorMatrix.setSaturation(0f)
                // The diagonal matrix scales each colour channel by the matching channel of color
                // divided by 255 and leaves alpha as it is. With color (255, 128, 64), a white
                // pixel becomes (255, 128, 64) and a grey pixel of 100 becomes (100, 50, 25).
                colorMatrix.set(floatArrayOf(
                    red / 255f, 0f, 0f, 0f, 0f,
                    0f, green / 255f, 0f, 0f, 0f,
                    0f, 0f, blue / 255f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                ))

                val f: ColorMatrixColorFilter = ColorMatrixColorFilter(colorMatrix)
                val paint: Paint = Paint()
                paint.colorFilter = f
                val dest = src!!.copy(Bitmap.Config.ARGB_8888, true)
                // Only the copy outlives this call. The source bitmap is recycled here, and the
                // caller owns dest.
                src.recycle()
                val c: Canvas = Canvas(dest)
                c.drawBitmap(dest, 0f, 0f, paint)
                return dest
            }
            catch (ex:Exception){
                Log.e("devex_Bitmap", ex.message, ex)
                return null
            }
        }

        @JvmStatic
        fun tintBitmap(src:Bitmap, color: Int):Bitmap?{
            try {
                var red = Color.red(color)
                var blue = Color.blue(color)
                var green = Color.green(color)
                val colorMatrix: ColorMatrix = ColorMatrix()
                colorMatrix.setSaturation(0f)
                colorMatrix.set(floatArrayOf(
                    red / 255f, 0f, 0f, 0f, 0f,
                    0f, green / 255f, 0f, 0f, 0f,
                    0f, 0f, blue / 255f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                ))

                val f: ColorMatrixColorFilter = ColorMatrixColorFilter(colorMatrix)
                val paint: Paint = Paint()
                paint.colorFilter = f
                val dest = src.copy(Bitmap.Config.ARGB_8888, true)
                val c: Canvas = Canvas(dest)
                c.drawBitmap(dest,0f,0f, paint)
                return dest

            }
            catch (ex: Exception){
                Log.e("devex_Bitmap", ex.message, ex)
                return null
            }
        }




        @JvmStatic
        fun loadDrawableBitmap(context: Context, resId: Int, maxWidth: Int): Bitmap? {


            try {
                // отрисовываем drawable ресурс в bitmap
                val drawable = ContextCompat.getDrawable(context, resId) ?: return null
                // A drawable without an intrinsic size reports -1, so createBitmap throws and the
                // function returns null.
                val bitmap =
                    Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)

                // масштабируем bitmap с учетом maxWidth
                val aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
                val canvasWidth = if (maxWidth == -1) bitmap.width else maxWidth
                // The height follows the source aspect ratio. For a 48 x 32 drawable with maxWidth
                // 96, the ratio is 1.5 and the height is 64. With filter false, the scaled bitmap
                // gets no smoothing.
                val canvasHeight = Math.round((canvasWidth / aspectRatio))
                return Bitmap.createScaledBitmap(bitmap, canvasWidth, canvasHeight, false)

            } catch (e: Exception) {
                Log.e("devex_BitmapHelper", e.message, e)
            }

            return null
        }

        @JvmStatic
        fun loadLargeIcon(ctx: Context, id: Int, originId: Int): Bitmap? {
            return try {
                // The width is fixed to the platform's notification large-icon width, and the
                // height keeps the aspect ratio using integer arithmetic. An icon of 200 x 100
                // with a width of 64 gives a height of 100 * 64 / 200 = 32.
                val nh = ctx.resources.getDimension(android.R.dimen.notification_large_icon_width).toInt()
                var drawable: Drawable = ctx.resources.getDrawable(id)
                val wi = drawable.intrinsicWidth
                val hi = drawable.intrinsicHeight
                val hNew = hi * nh / wi
                val w = nh
                val h = hNew
                val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val c = Canvas(b)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(c)
                b
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
    }

}
