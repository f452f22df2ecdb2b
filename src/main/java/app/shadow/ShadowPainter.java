/*
 * Draws soft drop shadows on a Canvas. drawArcShadow paints a rounded corner with a radial
 * gradient, and drawRectShadow paints a straight edge with a vertical linear gradient. Both take
 * their colours from three alpha levels of one base colour: strong, medium and clear. updateColors
 * recomputes those levels, and each later draw call reads them. The static colour and stop arrays
 * are shared by every instance; each draw call fills them in just before it builds its gradient,
 * and both draw calls change the caller's RectF in place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

    /**
     * Radial stops 1 and 2 are placeholders; drawArcShadow overwrites them on every call according
     * to the corner size and radius.
     */
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[] {0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[] {0.0F, 0.5F, 1.0F};
    /**
     * Both gradient paints are created with DITHER_FLAG so the faint alpha ramps band less;
     * rectPaint copies arcPaint's flags and fill style.
     */
    private final Paint arcPaint;
    private final Paint rectPaint;
    private final Path path;
    /**
     * Fully transparent (colour 0); used only to paint the clipped-out sector in drawArcShadow.
     */
    private Paint clipPaint;
    private final Paint shadowPaint;
    private int strongShadow;
    private int mediumShadow;
    private int clearShadow;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    /**
     * @param color The shadow color; its alpha is replaced by the alpha of each gradient stop.
     */
    public ShadowPainter(int color) {
        // shadowPaint must exist before updateColors runs, because updateColors writes its colour.
        this.path = new Path();
        clipPaint = new Paint();

        shadowPaint = new Paint();

        updateColors(color);
        clipPaint.setColor(0);

        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);

        rectPaint = new Paint(arcPaint);
    }

    public void drawArcShadow(Canvas cs, Matrix matrixs, RectF rectF, int corner, float startAngle, float sweepAngle) {
        // A negative sweep keeps the caller's rect as it is, skips the clip, and reverses the
        // gradient so the shadow grows stronger toward the outer edge.
        boolean reversed = sweepAngle < 0;
        Path p = path;
        if (reversed) {
            radialColors[0] = 0;
            radialColors[1] = clearShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = strongShadow;
        } else {
            // The sector from the centre along the arc is clipped away below, so only the ring
            // outside the original rect gets shadow.
            p.rewind();
            p.moveTo(rectF.centerX(), rectF.centerY());
            p.arcTo(rectF, startAngle, sweepAngle);
            p.close();

            float innerBounds = -corner;
            // Grows the rect outward by corner on each side; for example, width 40 with corner 8
            // becomes width 56.
            rectF.inset(innerBounds, innerBounds);

            radialColors[0] = 0;
            radialColors[1] = strongShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = clearShadow;
        }

        float radius = rectF.width() / 2.0F;
        // Guards the division below; an empty or inverted rect draws nothing.
        if (radius <= 0.0F) {
            return;
        }
        // The solid part ends where the ring begins; for example, radius 28 and corner 8 give
        // stop0 = 1 - 8/28 ≈ 0.714, and the medium stop lands halfway to the edge at ≈ 0.857.
        float stop0 = 1.0F - corner / radius;
        radialStops[1] = stop0;
        radialStops[2] = stop0 + (1.0F - stop0) / 2.0F;

        RadialGradient radialgradient = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);

        arcPaint.setShader(radialgradient);

        cs.save();
        cs.concat(matrixs);
        // The gradient is circular, so the canvas is stretched vertically by height/width to turn
        // it into an ellipse matching a non-square rect.
        cs.scale(1.0F, rectF.height() / rectF.width());

        if (!reversed) {
            cs.clipPath(p, Region.Op.DIFFERENCE);
            cs.drawPath(p, clipPaint);
        }
        cs.drawArc(rectF, startAngle, sweepAngle, true, arcPaint);
        cs.restore();
    }

    public void drawRectShadow(Canvas cs, Matrix matrixs, RectF rectF, int offsetY) {
        // Extends the rect upward by offsetY while keeping its bottom; for example, top 10 and
        // bottom 50 with offset 5 become top 5 and bottom 50.
        rectF.bottom += offsetY;
        rectF.offset(0.0F, -offsetY);
        linearColors[0] = clearShadow;
        linearColors[1] = mediumShadow;
        linearColors[2] = strongShadow;
        // A vertical ramp running from clear at the top to strong at the bottom.
        LinearGradient gradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        rectPaint.setShader(gradient);
        cs.save();
        cs.concat(matrixs);
        cs.drawRect(rectF, rectPaint);
        cs.restore();
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public void updateColors(int newColor) {
        // Only the alpha differs between the three levels (68, 20 and 0 out of 255), so they share
        // the caller's RGB.
        strongShadow = ColorUtils.setAlphaComponent(newColor, 68);
        mediumShadow = ColorUtils.setAlphaComponent(newColor, 20);
        clearShadow = ColorUtils.setAlphaComponent(newColor, 0);
        shadowPaint.setColor(strongShadow);
    }
}
