/*
 * Turns touches on subtitle text into word selections, where the text holds a TouchableSpan per
 * word. A press selects the span under the finger, dragging widens the selection, and lifting the
 * finger reports the selected text through a SubtitlesTouchListener. touchedSpan_ carries the span
 * pressed on down across the move events that follow.
 */
package com.zalrevia.splayer;

import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

// TODO: don't select dots, exclamation signs, etc. Use Word breaker
class SubtitlesTouchHandler extends LinkMovementMethod {

    public SubtitlesTouchHandler(SubtitlesTouchListener listener) {
        listener_ = listener;
    }

    /**
     * Down selects the touched word span, move extends the selection over the span under the
     * finger, backwards or forwards, and up reports the selected text. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event)
    {
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            final TouchableSpan pressedSpan = getPressedSpan(widget, buffer, event);
            // Stored even when null, so later move events know the press did not start on a word.
            touchedSpan_ = pressedSpan;
            if (pressedSpan != null) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
            listener_.onSubtitlesTouchDown();
        }
        else if (action == MotionEvent.ACTION_MOVE) {
            final TouchableSpan pressedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null && touchedSpan_ != null) {
                // Both the touched word and the one under the finger stay selected.
                Selection.setSelection(buffer,
                        Math.min(buffer.getSpanStart(touchedSpan_), buffer.getSpanStart(pressedSpan)),
                        Math.max(buffer.getSpanEnd(touchedSpan_), buffer.getSpanEnd(pressedSpan)));
            } else if (pressedSpan != null) {
                // With no span under the initial press, only the selection end follows the finger.
                Selection.extendSelection(buffer, buffer.getSpanEnd(pressedSpan));
            }
        }
        else if (action == MotionEvent.ACTION_UP) {
            // The selection built up during down and move events is read back as text here.
            listener_.onSubtitlesTouchUp(getSelected(buffer));
        }
        // Returning true for every action, including ones not handled above, keeps these events
        // from being handled further.
        return true;
    }

    /**
     * Splits the selected range at every TouchableSpan boundary and joins the pieces, dropping the
     * first or last piece when it is a single non-word character; for pieces "Hi" and "!" the
     * result is "Hi".
     */
    private static String getSelected(Spannable text) {
        int selStart = Selection.getSelectionStart(text);
        int selEnd = Selection.getSelectionEnd(text);
        // Dragging backwards leaves the selection anchor after its focus, so the bounds are
        // swapped into ascending order.
        if (selStart > selEnd) {
            int tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }

        int start = selStart;
        String ret = "";
        ArrayList<String> wordList = new ArrayList<>();
        while (true) {
            // nextSpanTransition returns the limit selEnd + 1 when no further span boundary lies
            // before it, which ends the loop.
            int end = text.nextSpanTransition(start, selEnd + 1, TouchableSpan.class);
            if (end == selEnd + 1) {
                break;
            }
            wordList.add(text.subSequence(start, end).toString());
            start = end;
        }

        for (int i = 0; i < wordList.size(); ++i) {
            String word = wordList.get(i);
            if ((i == 0 || i == wordList.size() - 1) && word.matches("\\W")) {
                // Skip punctuations
            } else {
                ret = ret + word;
            }
        }

        return ret;
    }

    /**
     * Maps the touch point to a text offset and returns the first TouchableSpan covering that
     * offset, or null when the point lies on no span.
     */
    private static TouchableSpan getPressedSpan(TextView textView,
                                         Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Event coordinates are relative to the view, while the layout starts inside the padding
        // and is shifted by scrolling, so both are corrected before the offset lookup.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] spans = spannable.getSpans(off, off, TouchableSpan.class);
        TouchableSpan pressedSpan = null;
        if (spans.length > 0) {
            pressedSpan = spans[0];
        }
        return pressedSpan;
    }


    private SubtitlesTouchListener listener_;
    private TouchableSpan touchedSpan_;
}
