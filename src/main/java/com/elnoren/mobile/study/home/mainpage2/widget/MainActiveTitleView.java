/*
 * Shows a title followed by a smaller, separately colored tail text, and when the two together
 * exceed the view's max lines, cuts the last allowed line of the title and ends it with an
 * ellipsis so the tail stays visible. setTitleAndTail stores both strings and requests layout.
 * onMeasure then runs ellipsizeWithTail, which lays the text out with StaticLayout at the measured
 * width and replaces the shown text. TailSpan draws the tail with its own size and color, centered
 * vertically in the line.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import app.common.util.DisplayUtils;
import app.common.util.StringUtils;

public class MainActiveTitleView extends AppCompatTextView {

    public static final String ELLIPSIS = "...";

    public String tailText;
    public String title;

    public int tailColor = Color.parseColor("#00B368");
    public int tailSize = 11;

    public MainActiveTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleAndTail(String title, String tailText) {
        this.title = title;
        this.tailText = tailText;
        // The plain title is shown first; the tail is only added in onMeasure, once a width is
        // known.
        setText(title);
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so getMeasuredWidth holds the final width. Any exception
        // while building layouts is printed, and the text set before it stays.
        if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(tailText)) {
            try {
                ellipsizeWithTail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTailColor(@ColorInt int color) {
        this.tailColor = color;
    }

    public void setTailSize(int sizeSp) {
        this.tailSize = sizeSp;
    }

    // 标题后追加尾注，超出最大行数时截断最后一行并以省略号结尾，保证尾注可见
    private void ellipsizeWithTail() {
        // The two separating spaces sit inside the span, so they are measured and drawn at the
        // tail size.
        SpannableString spannableTail = createTailSpan("  " + tailText);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.append(spannableTail);
        StaticLayout layout = buildLayout(getMeasuredWidth(), builder);
        int lineCount = layout.getLineCount();
        int maxLines = getMaxLines();
        if (lineCount <= maxLines) {
            setText(builder);
            return;
        }

        // Line breaks come from the title alone, so lineStart and lineEnd are indexes into title
        // and can be passed to substring.
        StaticLayout mainLayout = buildLayout(getMeasuredWidth(), new SpannableStringBuilder(title));
        int lastLine = maxLines - 1;
        int lineStart = mainLayout.getLineStart(lastLine);
        int lineEnd = mainLayout.getLineEnd(lastLine);
        String lastLineText = title.substring(lineStart, lineEnd);

        float ellipsisAndTailWidth = getPaint().measureText(ELLIPSIS) + measureTail(spannableTail);
        int deleteIndex = -1;
        // Scans from one character short of the full line downward and keeps the first prefix
        // whose width plus ellipsis and tail fits. For example, with width 300, ellipsis plus tail
        // 80 and a 12-character line, it tries 11 characters, then 10, and so on until the prefix
        // is at most 220 wide.
        for (int index = lastLineText.length() - 1; index >= 0; index--) {
            if (getPaint().measureText(lastLineText.substring(0, index)) + ellipsisAndTailWidth <= getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
                deleteIndex = index;
                break;
            }
        }

        // When no prefix fits, deleteIndex stays -1 and the plain title set earlier remains.
        if (deleteIndex >= 0) {
            setText(new SpannableStringBuilder()
                    .append(new SpannableString(title.substring(0, lineStart)))
                    .append(lastLineText.substring(0, deleteIndex))
                    .append(ELLIPSIS)
                    .append(spannableTail)
            );
        }
    }

    private StaticLayout buildLayout(int widthMeasureSpec, SpannableStringBuilder text) {
        int textWidth = widthMeasureSpec - getPaddingLeft() - getPaddingRight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), textWidth);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setIncludePad(getIncludeFontPadding());
            builder.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier());
            return builder.build();
        } else {
            return new StaticLayout(
                    text,
                    getPaint(),
                    textWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(),
                    getLineSpacingExtra(),
                    getIncludeFontPadding()
            );
        }
    }

    private SpannableString createTailSpan(String text) {
        SpannableString spannableString = new SpannableString(text);
        ReplacementSpan replacementSpan = new TailSpan(DisplayUtils.toPx(getContext(), tailSize), tailColor);
        spannableString.setSpan(replacementSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private float measureTail(SpannableString spannableString) {
        TextPaint p = new TextPaint();
        p.setTextSize(DisplayUtils.toPx(getContext(), tailSize));
        return p.measureText(spannableString, 0, spannableString.length());
    }

    public static class TailSpan extends ReplacementSpan {

        public int textSize;
        public int color;

        public TailSpan(int textSize, @ColorInt int color) {
            this.textSize = textSize;
            this.color = color;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            text = text.subSequence(start, end);
            // Copies the paint so the size and color changes do not leak into the paint used for
            // the title.
            paint = new TextPaint(paint);
            ((TextPaint) paint).setTextSize(textSize);
            ((TextPaint) paint).setColor(color);
            //降低基线让tag垂直居中显示
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Moves the baseline so the midpoint of the tail's ascent and descent lands on the
            // midpoint of top and bottom. For example, with y 40, ascent -10, descent 3, top 0 and
            // bottom 50, the text center is 36.5 and the line center is 25, so transY is 40 - 11.5
            // = 28.5.
            float transY = y - ((float) (y + fm.descent + y + fm.ascent) / 2 - (float) (bottom + top) / 2);//计算文字居中的偏移量
            canvas.drawText(text.toString(), x, transY, paint);//绘制文字

        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @android.support.annotation.Nullable Paint.FontMetricsInt fm) {
            text = text.subSequence(start, end);
            // Width is reported at the span's own size, so the layout reserves room for the
            // smaller tail. fm is left untouched, so line height follows the surrounding text.
            paint = new TextPaint(paint);
            ((TextPaint) paint).setTextSize(textSize);
            return (int) paint.measureText(text.toString());
        }
    }
}
