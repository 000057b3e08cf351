package com.daltenor.trainmoney.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A code input drawn as one box per character. The number of boxes is the field's maxLength
 * (android:maxLength in the layout). The listener hears onInputComplete when
 * every box is filled and onInputIncomplete on any other change.
 */
public class SeparatedEditText extends AppCompatEditText {

    public interface TextChangeListener {
        void onInputComplete(CharSequence text);

        void onInputIncomplete(CharSequence text);
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Taken from the last LengthFilter. With no maxLength it stays 0: no boxes are drawn and every
     * change counts as complete.
     */
    private int boxCount;
    private TextChangeListener listener;

    public SeparatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                boxCount = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        // The cursor is hidden; the highlighted box marks where the next character goes.
        setCursorVisible(false);

        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        // A 1 dp stroke; onDraw derives the gap and corner radius from it.
        boxPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                // Reaching or passing the box count is complete, so deleting a character after
                // that reports incomplete.
                if (s.length() >= boxCount) {
                    listener.onInputComplete(s);
                } else {
                    listener.onInputIncomplete(s);
                }
            }
        });
    }

    public void setTextChangedListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Draws the boxes and one character centred in each instead of the plain text line; the
     * background is still drawn by the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = boxPaint.getStrokeWidth() * 6;
        // E.g. 300 px wide at density 2 with 6 boxes: stroke 2, gap 12, box width (300 - 60) / 6 =
        // 40.
        float boxWidth = (width - gap * (boxCount - 1)) / boxCount;
        // Insetting by half the stroke keeps each outline inside its box.
        float half = boxPaint.getStrokeWidth() / 2;

        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this puts the text's vertical middle on the box centre.
        float baseline = top + height / 2 - (fm.ascent + fm.descent) / 2;

        // Once every box is full, length equals boxCount and no box is highlighted.
        for (int i = 0; i < boxCount; i++) {
            float x = left + i * (boxWidth + gap);
            box.set(x + half, top + half, x + boxWidth - half, top + height - half);
            // The box that takes the next character is drawn in the text colour, the others grey.
            boxPaint.setColor(i == length && isFocused() ? getCurrentTextColor() : Color.LTGRAY);
            canvas.drawRoundRect(box, half * 4, half * 4, boxPaint);
            if (i < length) {
                canvas.drawText(text, i, i + 1, x + boxWidth / 2, baseline, textPaint);
            }
        }
    }
}
