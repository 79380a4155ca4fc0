/*
 * Shows images loaded by the image loader as circles or ellipses rather than rounded rectangles.
 * display wraps each bitmap in CircleDrawable. That drawable paints through a bitmap shader whose
 * matrix is rebuilt whenever the bounds change, and clips the result to an oval the size of the
 * bounds.
 */
package com.talmelia.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class Displayer extends RoundedBitmapDisplayer {


	public Displayer(int roundPixels) {
		super(roundPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

		// margin is the inherited rounding value from the constructor. Here it is passed on as the
		// bitmap inset.
		imageAware.setImageDrawable(
				new CircleDrawable(bitmap, margin));

	}


	public static class CircleDrawable extends Drawable {


		private final BitmapShader bitmapShader;
		private final int margin;
		private final Paint paint;
		private final RectF mRect = new RectF();
		private RectF mBitmapRect;         

		public CircleDrawable(Bitmap bitmap, int margin) {        	    	

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			// The margin field is zero, so mRect fills the whole bounds. mBitmapRect uses the
			// argument, which crops that many pixels off each bitmap edge.
			this.margin = 0;
			mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin,
					bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);

		}

		@Override  
		protected void onBoundsChange(Rect bounds) {  
			super.onBoundsChange(bounds);  
			mRect.set(margin, margin, bounds.width() - margin, bounds.height()  
					- margin);  

			Matrix shaderMatrix = new Matrix();  
			// FILL maps the cropped bitmap onto the bounds without keeping the aspect ratio, so a
			// non-square bitmap is stretched.
			shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);  
			bitmapShader.setLocalMatrix(shaderMatrix);  
		}  

		@Override  
		public void draw(Canvas canvas) {  
			// Corner radii of half the width and height turn the rectangle into an ellipse, which
			// is a circle when the bounds are square.
			canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2,  
					paint);         
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Translucent because the area outside the oval is left transparent.
			return PixelFormat.TRANSLUCENT;
		}

	}
}
