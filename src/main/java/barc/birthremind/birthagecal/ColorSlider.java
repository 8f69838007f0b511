/*
 * Draws equal-width colour swatches across the view and turns touches into swatch positions for a
 * listener. Touches only report positions; the outline moves when the owner calls setSelection, so
 * whoever handles the listener must also update the selection.
 */
package barc.birthremind.birthagecal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of swatches, one for each colour of R.array.colorcode. Touching a swatch tells the
 * listener its position and colour; the selected swatch is outlined.
 */
public class ColorSlider extends View {

    public interface OnColorSelectedListener {
        void onColorChanged(int position, int color);
    }

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectedListener listener;
    /**
     * Index of the outlined swatch; 0 until setSelection is called.
     */
    private int selection = 0;

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = getResources().getIntArray(R.array.colorcode);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width of one swatch, e.g. 300 px and 10 colours give 30 px each.
        float width = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
        }
        // The outline is an eighth of the height, e.g. 5 px for 40 px. It is inset by half its
        // width because a stroke is centred on the rectangle's edge, and this keeps it inside the
        // swatch.
        float stroke = getHeight() / 8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawRect(selection * width + stroke / 2, stroke / 2, (selection + 1) * width - stroke / 2, getHeight() - stroke / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The touch x is scaled to a swatch index: x = 145 on 300 px with 10 colours gives
            // 4.83, which becomes 4.
            int position = (int) (event.getX() * colors.length / getWidth());
            // Clamping keeps drags past either edge on the first or last swatch; x = 310 would
            // give 10, which becomes 9.
            position = Math.max(0, Math.min(colors.length - 1, position));
            if (listener != null) {
                listener.onColorChanged(position, colors[position]);
            }
        }
        // Returning true even for other actions consumes the gesture; without consuming
        // ACTION_DOWN the view would not receive the MOVE events that follow.
        return true;
    }
}
