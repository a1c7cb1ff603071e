// Stand-in for the circular progress indicator library (antonkozyriatskyi), which no registry
// serves: a ring whose arc shows progress out of 100.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public double getProgress() {
        return progress;
    }

    public void setCurrentProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    /** Progress is drawn at once; there is no animation to turn on or off. */
    public void setAnimationEnabled(boolean enabled) {
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, (float) (3.6 * progress), false, paint);
    }
}
