/*
 * Clips the drawn image to the largest centred circle, inset by the border width, then strokes an
 * optional border around that circle. The border setters update borderPaint and redraw, and
 * addShadow adds a shadow to the same paint.
 */
package com.talmelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框和阴影的圆形图片
 */
public class CircularImageView extends ImageView {

	private int borderWidth = 0;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public CircularImageView(Context context) {
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	public void addShadow() {
		setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
		// The view switches to a software layer before the shadow is set. The shadow shows only
		// when borderWidth is above 0, since only then is the border drawn.
		borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A 100×100 view with border 4 has centre 50 and radius 46.
		float radius = Math.min(cx, cy) - borderWidth;
		path.reset();
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		// save and restore confine the clip to the image, so the border below is drawn without it.
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centred on the radius, so in the example above a 4-pixel border covers
			// 44 to 48.
			canvas.drawCircle(cx, cy, radius, borderPaint);
		}
	}
}
