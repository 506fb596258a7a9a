/*
 * Draws the image clipped to a rounded rectangle whose four corners can each have their own
 * radius. setCornerRadiusesDP converts dp values to pixels and stores them in radii; onDraw
 * rebuilds the clip path from them on every frame.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四角可分别设置圆角的图片
 */
public class SelectableRoundedImageView extends ImageView {
	/** 左上、右上、右下、左下，每角两个值 */
	private float[] radii = new float[8];
	/**
	 * Reused on every draw to avoid allocating during onDraw.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public SelectableRoundedImageView(Context context) {
		super(context);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadiusesDP(int leftTop, int rightTop, int rightBottom, int leftBottom) {
		float density = getResources().getDisplayMetrics().density;
		int[] dps = {leftTop, rightTop, rightBottom, leftBottom};
		for (int i = 0; i < 4; i++) {
			// Each corner gets the same x and y radius; for example 10 dp at density 2 gives 20 px
			// for both.
			radii[2 * i] = radii[2 * i + 1] = dps[i] * density;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		// Path.addRoundRect reads radii in pairs in the order top-left, top-right, bottom-right,
		// bottom-left, which matches the order of the dps array.
		path.addRoundRect(rect, radii, Path.Direction.CW);
		// Saving before the clip and restoring after keeps the clip from affecting anything drawn
		// later on this canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
