/*
 * Draws a vertical wheel of strings and picks one by dragging. The pair selected and offset decide
 * every position: item i sits at the center plus (i - selected) unit heights plus offset,
 * currentIndex rounds offset back to the item nearest the center, and on release that item becomes
 * selected and offset returns to 0. Listeners hear selecting whenever the centered item changes
 * during a drag and endSelect on every release.
 */
package com.sybetia.zhongrentong.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sybetia.zhongrentong.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> data = new ArrayList<String>();
	// 选中项的下标
	private int selected;
	// 拖动中的偏移（像素）
	private float offset;
	private float lastY;

	private int normalTextColor;
	private float normalTextSize;
	private int selectedTextColor;
	private float selectedTextSize;
	private float unitHeight;
	private int itemNumber;
	private int lineColor;
	private float maskHeight;
	private boolean isEnable;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xff999999);
		normalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
		selectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xff333333);
		selectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 18 * density);
		unitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, 40 * density);
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xffcccccc);
		// The masks default to one row's height, so with the default five rows the top and bottom
		// rows are shaded.
		maskHeight = a.getDimension(R.styleable.NumberPicker_maskHight, unitHeight);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public interface OnSelectListener {
		// 停止滚动，选中 id 项
		void endSelect(int id, String text);

		// 滚动中经过 id 项
		void selecting(int id, String text);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setData(ArrayList<String> data) {
		// Copied so later changes to the caller's list do not reach the wheel; a selection now
		// past the end falls back to 0.
		this.data = new ArrayList<String>(data);
		if (selected >= this.data.size()) {
			selected = 0;
		}
		offset = 0;
		invalidate();
	}

	/**
	 * 默认选中 index 项，不通知监听
	 */
	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height ignores the parent's spec: unitHeight times itemNumber, by default 5 rows of
		// 40 dp.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (unitHeight * itemNumber));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		int current = currentIndex();
		for (int i = 0; i < data.size(); i++) {
			float y = center + (i - selected) * unitHeight + offset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setColor(i == current ? selectedTextColor : normalTextColor);
			paint.setTextSize(i == current ? selectedTextSize : normalTextSize);
			// Ascent is negative, so subtracting half of descent plus ascent puts the text's
			// vertical middle on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(lineColor);
		// The two lines sit half a row above and below the center, framing the selected row.
		canvas.drawLine(0, center - unitHeight / 2, getWidth(), center - unitHeight / 2, paint);
		canvas.drawLine(0, center + unitHeight / 2, getWidth(), center + unitHeight / 2, paint);
		// 上下两端的半透明遮罩
		paint.setColor(0x88ffffff);
		canvas.drawRect(0, 0, getWidth(), maskHeight, paint);
		canvas.drawRect(0, getHeight() - maskHeight, getWidth(), getHeight(), paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even here consumes the gesture, so a disabled or empty wheel still takes
		// the touch.
		if (!isEnable || data.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int before = currentIndex();
			// Dragging down makes offset positive and brings earlier items to the center.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 不能拖过第一项和最后一项
			offset = Math.max(Math.min(offset, selected * unitHeight), -(data.size() - 1 - selected) * unitHeight);
			int now = currentIndex();
			if (now != before && onSelectListener != null) {
				onSelectListener.selecting(now, data.get(now));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without movement still lands here and reports the unchanged selection.
			selected = currentIndex();
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, data.get(selected));
			}
			break;
		}
		return true;
	}

	// 离中线最近的一项
	private int currentIndex() {
		// Rounds to the nearest row: selected 3, offset 50 and unitHeight 40 give 3 - round(1.25)
		// = 2; the clamp also keeps 0 for empty data.
		int index = selected - Math.round(offset / unitHeight);
		return Math.max(0, Math.min(index, data.size() - 1));
	}
}
