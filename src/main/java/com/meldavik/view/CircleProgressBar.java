/*
 * Draws a square ring progress indicator: a full background circle, then an arc whose length
 * depends on progress out of maxProgress, and the progress number centred inside. The setters only
 * store values. setProgress and setProgressNotInUiThread also ask for a redraw, and onDraw reads
 * the fields each time while reusing one Paint and one RectF.
 */
package com.meldavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldavik.phoneface.ui.view.Tools;
import com.meldavik.utils.Logs;

public class CircleProgressBar extends View {
	private int maxProgress = 10;
	private int progress = 10;
	private int mTextColor = Color.WHITE;
	private int mCircleColor = 0xff63b8ff;
	private int mCircleRollColor = Color
			.parseColor("#0039ff");
	private int mCircleBgColor = Color.parseColor("#55e4eaff");
	private int mTempMaxProgress;

	private int progressStrokeWidth;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();

		// A view that is not square is drawn in a square of its smaller side, anchored at the
		// top-left corner, so the ring stays circular.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}

		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		paint.setColor(mCircleBgColor);// 设置进度条背景颜色
		canvas.drawColor(Color.TRANSPARENT); // 透明背景
		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		// The oval is inset by half the stroke so the stroke stays inside the square; a 200 px
		// square with a 12 px stroke gives an oval spanning 6 to 194.
		oval.left = progressStrokeWidth / 2; // 左上角x
		oval.top = progressStrokeWidth / 2; // 左上角y
		oval.right = width - progressStrokeWidth / 2; // 右下角x
		oval.bottom = height - progressStrokeWidth / 2; // 右下角y
        /*画出背景*/
		paint.setColor(mCircleBgColor);
		canvas.drawArc(oval, -90, 360, false, paint); // 画出整圆
		/*圆角*/
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawArc(oval, -90, 360, false, paint); // 画出整圆
		/*画出蓝色*/
		paint.setColor(mCircleColor);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The sweep starts at the top and is computed in integers with the multiplication first:
		// progress 3 of 10 gives 360 - 1080 / 10 = 252 degrees, and progress equal to maxProgress
		// gives 0. maxProgress must not be zero.
		canvas.drawArc(oval, -90, 360 - progress * 360 / maxProgress, false, paint);
		paint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density); // 设置文字描边宽度

		String text = (progress) + "";
		int textHeight = height / 3;
		paint.setTextSize(textHeight); // 设置字体大小
		paint.setColor(mTextColor);
		int textWidth = (int) paint.measureText(text, 0, text.length()); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		paint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充并描边
		// The baseline sits a third of the text size below the centre so the digits look
		// vertically centred; a 120 px square gives text size 40 and baseline 73.
		canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + textHeight / 3, paint); // 画出进度数字

		String text2 = "%";
		paint.setStrokeWidth(1);
		int text2Height = height / 4;
		int text2Width = (int) paint.measureText(text2, 0, text2.length()); // 测量字体宽度
		paint.setTextSize(height / 4); // 设置字体大小
		paint.setStyle(Paint.Style.FILL); // 设置填充
	}

    /*设置数字的颜色*/
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

    /*进度颜色*/
	public void setCircleColor(int circleColor) {
		mCircleColor = circleColor;
	}

	public void setCircleRollColor(int circleRollColor) {
		mCircleRollColor = circleRollColor;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * The value is stored only when it differs from the last one passed. Because mTempMaxProgress
	 * starts at 0, passing 0 first keeps the default of 10, and no redraw is requested.
	 */
	public void setMaxProgress(int maxProgress) {
		if (mTempMaxProgress != maxProgress) {
			mTempMaxProgress = maxProgress;
			this.maxProgress = mTempMaxProgress;
		}
	}

	Paint paint = new Paint();
	RectF oval = new RectF();

	/**
	 * Must be called on the UI thread, because invalidate requires it; from other threads use
	 * setProgressNotInUiThread, which posts the redraw instead.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressStrokeWidth = Tools.dipToPx(context, 4);
		Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
	}

	public CircleProgressBar(Context context) {
		super(context);
		progressStrokeWidth = Tools.dipToPx(context, 4);
		Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
	}
}
