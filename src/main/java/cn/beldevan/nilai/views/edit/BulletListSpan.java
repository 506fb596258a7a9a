/*
 * A leading-margin span that indents a paragraph and draws a filled circle as its bullet on the
 * paragraph's first line. Its indent width and colour can round-trip through a Parcel.
 */
package cn.beldevan.nilai.views.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class BulletListSpan implements LeadingMarginSpan {
	public static final int INDENT = 20;
	private static final int BULLET_RADIUS = 10;

	private final int indentWidth;
	private final int bulletColor;

	public BulletListSpan() {
		this.indentWidth = INDENT;
		this.bulletColor = Color.BLACK;
	}

	/**
	 * Reads the indent width and then the colour, the same order writeFieldsToParcel writes them.
	 */
	public BulletListSpan(Parcel src) {
		this.indentWidth = src.readInt();
		this.bulletColor = src.readInt();
	}

	public int getSpanTypeId() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeFieldsToParcel(dest, flags);
	}

	public void writeFieldsToParcel(Parcel dest, int flags) {
		dest.writeInt(indentWidth);
		dest.writeInt(bulletColor);
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// With the default constructor this is 20 plus 20, a margin of 40.
		return indentWidth + INDENT;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
		if (!first) {
			return;
		}
		int oldColor = p.getColor();
		Paint.Style oldStyle = p.getStyle();
		p.setColor(bulletColor);
		p.setStyle(Paint.Style.FILL);

		// The centre sits one radius in from x in the text direction, so x 0 and dir 1 give a
		// centre at 10, and it is centred vertically on the line.
		int l = x + dir * BULLET_RADIUS;
		float t = (top + bottom) / 2.0F;
		c.drawCircle(l, t, BULLET_RADIUS, p);
		// The caller's paint colour and style are restored so later drawing with this Paint is
		// unaffected.
		p.setColor(oldColor);
		p.setStyle(oldStyle);
	}
}
