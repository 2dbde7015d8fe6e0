// Stand-in for the HoloGraph pie chart (small working replacement): a View that draws its slices' values as
// a pie, each slice's share of the circle in its colour, and animates them to their goal values.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
	private int duration = 300;
	private Interpolator interpolator;
	private ValueAnimator animator;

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
		if (animator != null)
			animator.cancel();
		slices.clear();
		invalidate();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Moves every slice from its old value to its goal value over the duration. */
	public void animateToGoalValues() {
		if (animator != null)
			animator.cancel();
		final List<PieSlice> animated = new ArrayList<PieSlice>(slices);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		if (interpolator != null)
			animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				for (PieSlice slice : animated)
					slice.setValue(slice.getOldValue() + (slice.getGoalValue() - slice.getOldValue()) * f);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				for (PieSlice slice : animated) {
					slice.setValue(slice.getGoalValue());
					slice.setOldValue(slice.getGoalValue());
				}
				invalidate();
			}
		});
		animator.start();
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
