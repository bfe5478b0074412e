package com.duanqu.qupai.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView in which one part of the text is clickable. A click on that part goes to this view's
 * click listener, or to its parent when it has none.
 */
public class PartClickableTextView extends TextView {

    public PartClickableTextView(Context context) {
        super(context);
    }

    public PartClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Makes the first occurrence of part in the current text clickable. */
    public void setClickableText(String part) {
        CharSequence text = getText();
        int start = part == null ? -1 : text.toString().indexOf(part);
        if (start < 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (hasOnClickListeners() || !(getParent() instanceof View)) {
                    performClick();
                } else {
                    ((View) getParent()).performClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
