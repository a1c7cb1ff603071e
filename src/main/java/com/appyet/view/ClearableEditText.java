/*
 * An EditText that draws a close icon as a compound drawable on the chosen side. It treats a
 * finger lifted inside that side's compound padding as a request to clear the text. The icon
 * appears only after setClearIconLocation has been called. Before that, location is RIGHT and the
 * hit test uses only the plain right padding.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** A text field with a clear icon at its left or right end; a tap on the icon clears the text. */
public class ClearableEditText extends AppCompatEditText {
    public enum Location { LEFT, RIGHT }

    public interface Listener {
        void didClearText();
    }

    private Location location = Location.RIGHT;
    private Listener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        Drawable icon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized to a square one text line high. setCompoundDrawables draws it at these
        // bounds, not at its intrinsic size.
        icon.setBounds(0, 0, getLineHeight(), getLineHeight());
        setCompoundDrawables(location == Location.LEFT ? icon : null, null, location == Location.RIGHT ? icon : null, null);
    }

    /** Clears the text and tells the listener. */
    public void clear() {
        setText("");
        if (listener != null) {
            listener.didClearText();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compound padding includes the drawable's width, and X is relative to the view. Only the
        // up event is checked, so down and move events on the icon still reach the superclass.
        boolean onIcon = location == Location.LEFT ? event.getX() < getCompoundPaddingLeft() : event.getX() > getWidth() - getCompoundPaddingRight();
        if (event.getAction() == MotionEvent.ACTION_UP && onIcon) {
            clear();
            // Consuming the up event keeps the default handling, such as placing the cursor, from
            // running.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
