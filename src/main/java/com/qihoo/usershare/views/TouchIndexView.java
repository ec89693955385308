/*
 * A vertical strip of 27 index entries, A to Z plus #, for jumping through a list by touch. The
 * view's height is split into 27 equal slots. onDraw paints one letter centred in each slot near
 * the right edge, and dispatchTouchEvent maps the touch's y position to a slot index. While the
 * finger is down, each change of slot is reported to the listener with down true; lifting or
 * cancelling reports the final letter with down false and clears the selection. Width offset and
 * font colours can come from XML attributes.
 */
package com.qihoo.usershare.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.usershare.AppResourceIds;

public class TouchIndexView extends View {
	private OnTouchLetterChangedListener listener;
	float widthOffset = 30;
    int tipSize = 52;
	int fontColor = 0xff555555;
	int selectedColor = 0xff767877;
	int tipFontColor = 0xff555555;
    private final String indexLetters[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private int selectedIndex = -1;
    
    private Paint paint = new Paint();
    private int type = 0;

    public TouchIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public TouchIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }
    
    public void setType(int type) {
		this.type = type;
		invalidate();
	}
    
    private void initAttributes(Context context, AttributeSet attrs) {
		// Without an attribute set the defaults above stay in effect.
		if (context == null || attrs == null) return;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppResourceIds.StyleableIds.TouchIndexView, 0, 0);        
        widthOffset = typedArray.getDimension(AppResourceIds.StyleableIds.TouchIndexView_widthOffset, widthOffset);
        fontColor = typedArray.getColor(AppResourceIds.StyleableIds.TouchIndexView_fontColor, fontColor);
        tipFontColor = typedArray.getColor(AppResourceIds.StyleableIds.TouchIndexView_tipFontColor, tipFontColor);
        
        typedArray.recycle();
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	int totalHeight = getHeight();
        int widthCenter = getWidth();
        // With a 540 px height each slot is 20 px tall, giving a 16 px font, or 20 px when type is
        // 1.
        float singleHeight = totalHeight / (float) indexLetters.length;
        int offset=0;
        paint.reset();
        
        int count = canvas.save();
        for (int i = 0; i < indexLetters.length; i++) {
            paint.setAntiAlias(true);
            if (type == 1) {
            	paint.setColor(fontColor);
            } else {
            	paint.setColor(fontColor);
            }
            // Letters sit a third of widthOffset in from the right edge: width 60 and offset 30
            // give x = 50, with the text centred on that x.
            float xPos = widthCenter - widthOffset / 3;
            float yPos = singleHeight/2 + offset;
            int textSize = (int)(singleHeight * 0.8);
            if (type == 1) {
            	textSize = (int)(singleHeight * 1);
			}
            // The next slot's top is truncated to int at each step, so a 500 px height (slot
            // 18.52) yields tops 0, 18, 36 and so on.
            offset = (int)(offset + singleHeight);
            paint.setTextSize(textSize);
            drawLetter(canvas, indexLetters[i], xPos, yPos);
            paint.reset();
        }
        canvas.restoreToCount(count);
    }
    
    private void drawLetter(Canvas canvas, String letter, float xPos, float yPos) {
		Paint.FontMetrics fMetrics = paint.getFontMetrics();
		// Shifts the slot centre down to a text baseline, then clamps it so the first glyph is not
		// cut off at the top and no baseline lies below the view.
		yPos = yPos + paint.getFontSpacing() / 2 - fMetrics.descent;
		if (yPos < -fMetrics.ascent - fMetrics.descent) {
			yPos = -fMetrics.ascent - fMetrics.descent;
		}
		if (yPos > getHeight()) {
			yPos = getHeight();
		}
		
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(letter, xPos, yPos, paint);
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        // Slot index from the touch height: y = 100 on a 540 px view gives (int)(100/540*27) = 5,
        // the letter F. Touches far enough above or below the view give values outside 0..26.
        final int c = (int) (y / getHeight() * indexLetters.length);

        switch (action) {
            case 0: // ACTION_DOWN
            	// A down touch left of the right-hand widthOffset band is refused, so the rest of
            	// that gesture is not delivered here. The check is skipped when the view is no
            	// wider than widthOffset.
            	if (getWidth() > widthOffset 
            			&& event.getX() < getWidth() - widthOffset) {
            		return false;
            	}

                if (oldSelectedIndex != c) {
                    // Out-of-range indexes are ignored, and selectedIndex only advances when a
                    // listener is set.
                    if (listener != null && c >= 0 && c < indexLetters.length) {
                        listener.onLetterChanged(indexLetters[c], true);
                        selectedIndex = c;
                    }
                }
                invalidate();
                break;
			case 2: // ACTION_MOVE
                // 移动导致的onTouchEvent事件不需要判断down事件的位置
                invalidate();
                if (oldSelectedIndex != c) {
                    if (listener != null && c >= 0 && c < indexLetters.length) {
                        listener.onLetterChanged(indexLetters[c], true);
                        selectedIndex = c;
                    }
                }
                break;
            case 1: // ACTION_UP
            case 3: // ACTION_CANCEL
                postInvalidate();
                if (listener != null) {
                    // 手指在控件调上方时，可认为当前选中的是第一个字母，即selectedIndex为0
                    final int index = c < 0 ? 0 : c >= indexLetters.length ? indexLetters.length - 1 : c;
                    listener.onLetterChanged(indexLetters[index], false);
                    selectedIndex = -1;
                }
                break;
            default:
                break;
        }
        return true;
    }
    
    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    
    public interface OnTouchLetterChangedListener {
        void onLetterChanged(String letter, boolean down);
    }
}
