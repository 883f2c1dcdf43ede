/*
 * Paints one filled shape (a circle, rounded rectangle or triangle) or a cross of two lines, all
 * in a single colour. Mode, colour, corner radius, triangle direction and line width come from XML
 * attributes read once in init. onDraw chooses a branch by mode and works out all geometry again
 * from the current view size on each draw, and setColor is the only runtime setter.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.caltador.lz_hzz.R;

import org.xutils.common.util.DensityUtil;

public class BottomView extends View {

    /**
     * Shape selector: the bv_mode attribute's integer is looked up against these int values, and
     * the capitalised statics are aliases for the same constants.
     */
    enum Mode {
        CIRCLE(0), ROUNDRECT(1), TRIANGLE(2), CROSSLINE(3);

        public static Mode Crircle = CIRCLE;
        public static Mode RoundRect = ROUNDRECT;
        public static Mode Triangle = TRIANGLE;
        public static Mode CrossLine = CROSSLINE;

        private int mIntValue;

        Mode(int intValue) {
            mIntValue = intValue;
        }

        /**
         * Linear search over the constants; an unknown number such as 7 falls back to CIRCLE
         * instead of failing.
         */
        static Mode mapIntToValue(final int intValue) {
            for (Mode mode : values()) {
                if (intValue == mode.getIntValue()) {
                    return mode;
                }
            }
            return getDefault();
        }

        static Mode getDefault() {
            return Crircle;
        }

        int getIntValue() {
            return mIntValue;
        }

    }

    private static final int DEFAULT_ROUND_RADIUS = 0;
    private Paint paint = new Paint();
    private int mColor = Color.TRANSPARENT;
    private Mode mMode = Mode.getDefault();
    /**
     * Corner radius in dp; 0 means "use half the rectangle's bottom coordinate", which gives
     * rounded, pill-like ends.
     */
    private int mRoundRadius = DEFAULT_ROUND_RADIUS;


    private static final boolean DEFAULT_TRIANGLE_UP = true;

    private static final int DEFAULT_LINE_STROKE_WIDTH = 1;
    private boolean mTriangleUp = DEFAULT_TRIANGLE_UP;
    private int mLineStrokeWidth = DEFAULT_LINE_STROKE_WIDTH;

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public BottomView(Context context) {
        super(context);

        init(context, null);
    }

    /**
     * Each attribute overrides its field default only when it is present; with null attrs from the
     * one-argument constructor all defaults stay. The typed array is recycled at the end, so no
     * reads may follow it.
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BottomView);

        if (typedArray.hasValue(R.styleable.BottomView_bv_mode)) {
            mMode = Mode.mapIntToValue(typedArray.getInteger(R.styleable.BottomView_bv_mode, 0));
        }
        if (typedArray.hasValue(R.styleable.BottomView_bv_roundradius)) {
            mRoundRadius = typedArray.getInteger(R.styleable.BottomView_bv_roundradius, DEFAULT_ROUND_RADIUS);
        }

        if (typedArray.hasValue(R.styleable.BottomView_bv_linestrokeWidth)) {
            mLineStrokeWidth = typedArray.getInteger(R.styleable.BottomView_bv_linestrokeWidth, DEFAULT_LINE_STROKE_WIDTH);
        }


        if (typedArray.hasValue(R.styleable.BottomView_bv_color)) {
            mColor = typedArray.getColor(R.styleable.BottomView_bv_color,
                    Color.TRANSPARENT);
        }

        if (typedArray.hasValue(R.styleable.BottomView_bv_tinangleup)) {
            mTriangleUp = typedArray.getBoolean(R.styleable.BottomView_bv_tinangleup, DEFAULT_TRIANGLE_UP);
        }
        typedArray.recycle();
    }

    public void setColor(int color) {

        this.mColor = color;
        // Redraws with the new colour; the other fields have no setter and keep their XML values.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The circle and rounded rectangle work from the view size minus 1 dp; the triangle and
        // cross use the full size.
        int width = getWidth() - DensityUtil.dip2px(1);
        int height = getHeight() - DensityUtil.dip2px(1);
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        float radius = 0;
        if (mMode == Mode.Crircle) {

            // The diameter is the smaller reduced side, and the circle is centred in the full
            // view: a 100x60 px view at density 1 gives width 99, height 59, radius 29.5 at (50,
            // 30).
            if (width >= height) {

                radius = height;

            } else {

                radius = width;

            }

            float cx = (float) (getWidth() / 2.0);
            float cy = (float) (getHeight() / 2.0);
            radius = radius / 2;
            canvas.drawCircle(cx, cy, radius, paint);
        } else if (mMode == Mode.RoundRect) {
            paint.setStyle(Paint.Style.FILL);
            // The rectangle runs from 1 dp to the reduced size minus 1 dp, so it is inset 1 dp on
            // the left and top and 2 dp on the right and bottom.
            int rectleft = DensityUtil.dip2px(1);
            int recttop = DensityUtil.dip2px(1);
            int rectright = width - DensityUtil.dip2px(1);
            int rectbottom = height - DensityUtil.dip2px(1);
            RectF rect = new RectF(rectleft, recttop, rectright, rectbottom);
            if (mRoundRadius == 0) {

                // A 60 px tall view at density 1 gives height 59, rectbottom 58 and a corner
                // radius of 29, about half the rectangle's height, so the ends come out
                // semicircular.
                float rx = (float) (rectbottom / 2.0);
                float ry = (float) (rectbottom / 2.0);
                canvas.drawRoundRect(rect, rx, ry, paint);
            } else {
                int rx = DensityUtil.dip2px(mRoundRadius);
                int ry = DensityUtil.dip2px(mRoundRadius);
                canvas.drawRoundRect(rect, rx, ry, paint);
            }

        } else if (mMode == Mode.Triangle) {
            paint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            // Up puts the apex at top centre with the base on the bottom edge; down puts the base
            // on the top edge with the apex at bottom centre, using integer half-width.
            if (mTriangleUp) {
                path.moveTo((float) (getWidth() / 2.0), 0);
                path.lineTo(getWidth(), getHeight());
                path.lineTo(0, getHeight());

            } else {
                path.moveTo(0, 0);
                path.lineTo(getWidth(), 0);
                path.lineTo(getWidth() / 2, getHeight());
            }
            path.close();
            canvas.drawPath(path, paint);
        }else if(mMode==Mode.CrossLine){
            // The stroke width is in dp and is turned into pixels here; the two lines form a
            // full-size cross through the centre.
            paint.setStrokeWidth(DensityUtil.dip2px(mLineStrokeWidth));
            // Half the size minus itself and plus itself: a 100x40 view gets a horizontal line
            // from (0, 20) to (100, 20) and a vertical one from (50, 0) to (50, 40).
            float startx=Float.valueOf(String.valueOf((getWidth()/2.0)))-Float.valueOf(String.valueOf((getWidth()/2.0)));
            float starty=Float.valueOf(String.valueOf((getHeight()/2.0)));
            float endx = Float.valueOf(String.valueOf((getWidth() / 2.0))) + Float.valueOf(String.valueOf((getWidth() / 2.0)));
            float endy = Float.valueOf(String.valueOf((getHeight() / 2.0)));
            float startx2 = Float.valueOf(String.valueOf((getWidth() / 2.0)));
            float starty2 = Float.valueOf(String.valueOf((getHeight() / 2.0))) - Float.valueOf(String.valueOf((getHeight() / 2.0)));
            float endx2 = Float.valueOf(String.valueOf((getWidth() / 2.0)));
            float endy2 = Float.valueOf(String.valueOf((getHeight() / 2.0))) + Float.valueOf(String.valueOf((getHeight() / 2.0)));
            canvas.drawLine(startx, starty, endx, endy, paint);
            canvas.drawLine(startx2, starty2, endx2, endy2, paint);
        }

    }

}
