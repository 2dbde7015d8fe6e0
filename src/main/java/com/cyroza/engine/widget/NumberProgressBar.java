package com.cyroza.engine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of 0 to 100 that prints its progress as a percentage at the end of the reached
 * part.
 */
public class NumberProgressBar extends View {

	int progress;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				(int) (paint.getTextSize() * 2));
	}

	/** The reached line, the percentage after it, then the unreached line up to the right edge. */
	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		float middle = getHeight() / 2f;
		float reached = (getWidth() - textWidth) * progress / 100;
		paint.setColor(0xff2e9e4f);
		canvas.drawRect(0, middle - 2, reached, middle + 2, paint);
		canvas.drawText(text, reached, middle - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xffcccccc);
		canvas.drawRect(reached + textWidth, middle - 1, getWidth(), middle + 1, paint);
	}
}
