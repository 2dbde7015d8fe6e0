// Stand-in for the HoloGraph pie chart (small working replacement): a View that draws its slices' values as
// a pie, each slice's share of the circle in its colour, shown at once at their goal values.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {

	private final List<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieGraph(Context context) {
		this(context, null);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public void setDuration(int duration) {
	}

	public void setInterpolator(Interpolator interpolator) {
	}

	/** Shows every slice at its goal value at once; the stand-in draws no animation frames. */
	public void animateToGoalValues() {
		for (PieSlice slice : slices) {
			slice.setValue(slice.getGoalValue());
			slice.setOldValue(slice.getGoalValue());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (PieSlice slice : slices)
			total += Math.max(slice.getValue(), 0);
		if (total <= 0)
			return;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		oval.set(left, top, left + size, top + size);
		float start = -90;
		for (PieSlice slice : slices) {
			float sweep = 360 * Math.max(slice.getValue(), 0) / total;
			paint.setColor(slice.getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
