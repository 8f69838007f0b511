/*
 * Is an EditText that shrinks its text to fit its box and paints sticker effects in layers. Every
 * change to size, typeface or text runs reAdjust. reAdjust binary-searches the largest size up to
 * maxTextSize whose wrapped layout fits the height, optionally caching the answer. onDraw calls
 * the normal TextView drawing several times: once per shadow, once for the outline, and last for
 * the fill with an optional gradient. The frozen flag keeps the colour changes made between those
 * passes from scheduling another draw.
 */
package barc.birthremind.birthagecal.Text_sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The text of a text sticker. It fits its text into its box: the size given by setTextSize is the
 * largest it may take. It also draws the sticker's effects: a gradient, outer shadows and an
 * outline.
 */
public class ResizeTextView extends EditText {

    /**
     * The cap in pixels. It starts as the XML size and is replaced by setTextSize. The size
     * actually drawn is set by reAdjust and may be smaller.
     */
    private float maxTextSize;
    private boolean enableSizeCache;
    /**
     * Keyed by text, box and cap. It is cleared when the cache is toggled or the typeface changes,
     * because the same key would then need a different size.
     */
    private HashMap<String, Float> sizeCache;
    /**
     * A slot holding 0 is skipped, so the three zeros at start mean no gradient.
     */
    private int[] gradientColors = new int[3];
    private ArrayList<Shadow> outerShadows;
    private float strokeWidth;
    private int strokeColor;
    /** True while onDraw changes colours for one pass, so those changes ask for no new drawing. */
    private boolean frozen;

    private static class Shadow {
        float radius, dx, dy;
        int color;
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        sizeCache = new HashMap<>();
        // The overrides below check sizeCache for null because TextView's constructor can call
        // setTypeface and onTextChanged before this constructor's body has run.
        outerShadows = new ArrayList<>();
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        reAdjust();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (sizeCache != null) {
            sizeCache.clear();
            reAdjust();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (sizeCache != null) {
            reAdjust();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reAdjust();
    }

    /**
     * Sets the largest text size, up to the maximum, at which the text fits the box.
     */
    public void reAdjust() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the box is 0 by 0, so nothing is fitted; onSizeChanged runs reAdjust again
        // once real sizes exist.
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        // Example key: text "Hi" in a 200 by 80 box with cap 48 gives "Hi\n200x80/48.0".
        String key = text + "\n" + width + "x" + height + "/" + maxTextSize;
        Float size = enableSizeCache ? sizeCache.get(key) : null;
        if (size == null) {
            size = fitTextSize(text, width, height);
            if (enableSizeCache) {
                sizeCache.put(key, size);
            }
        }
        // The boxed Float is unboxed for the comparison. Skipping an equal size avoids the
        // relayout that super.setTextSize would request.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float fitTextSize(String text, int width, int height) {
        // Measures with a copy of the paint, so trial sizes never change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        if (fits(text, paint, maxTextSize, width, height)) {
            return maxTextSize;
        }
        // Binary search between 1 and the cap until the gap is at most half a pixel. With cap 48,
        // if 24.5 fits and 36.25 does not, the range narrows to 24.5 to 36.25 and so on, about
        // seven steps in all. It returns the last size known to fit, or 1 if none did.
        float low = 1, high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            if (fits(text, paint, mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(String text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // Lines wrap at the box width, so text that is too wide shows up as extra lines. That is
        // why only the height is compared. Line spacing and font padding are included, as they are
        // in the real layout.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height;
    }

    /**
     * The colours that are not 0 run from top to bottom over the text; fewer than two give none.
     */
    public void setGradient(int color1, int color2, int color3) {
        gradientColors = new int[]{color1, color2, color3};
        invalidate();
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        Shadow shadow = new Shadow();
        shadow.radius = radius;
        shadow.dx = dx;
        shadow.dy = dy;
        shadow.color = color;
        outerShadows.add(shadow);
        invalidate();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
        invalidate();
    }

    /**
     * An outline of the given width round the letters; colour 0 draws none.
     */
    public void setOuterStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setShadowLayer and setTextColor below call invalidate; without the flag, each draw would
        // schedule another draw.
        frozen = true;
        TextPaint paint = getPaint();
        // Saved before the outline pass changes the text colour, so the fill pass gets the real
        // colour back.
        int textColor = getCurrentTextColor();
        if (!outerShadows.isEmpty()) {
            // Each shadow needs its own full draw of the text, because a paint holds only one
            // shadow layer. These passes come first so the outline and fill cover them.
            for (Shadow shadow : outerShadows) {
                setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
                super.onDraw(canvas);
            }
            // Clears the shadow so the outline and fill passes draw none.
            setShadowLayer(0, 0, 0, 0);
        }
        // The stroke is centred on the glyph edges; the fill drawn later covers its inner half, so
        // about half of strokeWidth shows outside the letters.
        if (strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        ArrayList<Integer> colors = new ArrayList<>();
        for (int color : gradientColors) {
            if (color != 0) {
                colors.add(color);
            }
        }
        // For example, colours red, 0, blue become red and blue. The gradient runs from the view's
        // top (y 0) to its full height and clamps beyond that. In the fill pass the shader takes
        // the place of the text colour.
        if (colors.size() >= 2) {
            int[] shaderColors = new int[colors.size()];
            for (int i = 0; i < shaderColors.length; i++) {
                shaderColors[i] = colors.get(i);
            }
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), shaderColors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }
        super.onDraw(canvas);
        frozen = false;
    }

    @Override
    public void invalidate() {
        // Swallowed only while onDraw is running; at any other time it invalidates as usual.
        if (!frozen) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!frozen) {
            super.requestLayout();
        }
    }
}
