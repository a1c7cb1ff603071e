// Stand-in for the badge view library's QBadgeView (q.rorbin.badgeview): a rounded label added to
// the view group it is bound to, its offsets as space before it; empty or hidden, it takes no room.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String badgeText;
    private float padding;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        background.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextSize(dp(11));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        setVisibility(badgeText == null || badgeText.isEmpty() ? GONE : VISIBLE);
        requestLayout();
        return this;
    }

    @Override
    public String getBadgeText() {
        return getVisibility() == VISIBLE ? badgeText : null;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored and the badge hides at once; the library's QBadgeView plays
        // a hide animation when animate is true.
        setBadgeText(null);
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        text.setColor(color);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        text.setTextSize(isDpValue ? dp(size) : size);
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        // The flag is ignored and no shadow is drawn, while the library's QBadgeView draws one
        // when it is true.
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        // Here the badge is added as a child only when the target is a ViewGroup, and any other
        // target is ignored. The library's QBadgeView instead moves the target into a new
        // container in the target's parent and places the badge over it.
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    private float boxHeight() {
        return text.getTextSize() + 2 * padding + dp(4);
    }

    private float boxWidth() {
        return Math.max(boxHeight(), text.measureText(badgeText) + 2 * padding + dp(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean empty = badgeText == null || badgeText.isEmpty();
        setMeasuredDimension(empty ? 0 : (int) Math.ceil(offsetX + boxWidth()), empty ? 0 : (int) Math.ceil(offsetY + boxHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null || badgeText.isEmpty()) {
            return;
        }
        RectF box = new RectF(offsetX, offsetY, offsetX + boxWidth(), offsetY + boxHeight());
        canvas.drawRoundRect(box, box.height() / 2, box.height() / 2, background);
        canvas.drawText(badgeText, box.centerX() - text.measureText(badgeText) / 2, box.centerY() - (text.ascent() + text.descent()) / 2, text);
    }
}
