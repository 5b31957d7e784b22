/*
 * Draws its drawable, center-cropped, inside one of three shapes chosen by the type attribute: 0
 * for a circle with a border and a progress arc, 1 for a rounded rectangle, and 2, the final
 * branch of onDraw, for an oval. Styled attributes are read once in the constructor. onMeasure
 * fixes the diameter and radius for the circle, and onSizeChanged fixes the inset bounds for types
 * 1 and 2; onDraw then uses those values. On each frame updateShader turns the drawable into a
 * bitmap and builds a BitmapShader whose matrix scales and centres it, and the shape is filled
 * with it before the border is stroked on top.
 */
package com.cyvozo.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RoundImageView extends AppCompatImageView {

    /**
     * Type used when the attribute is absent: 1, the rounded rectangle.
     */
    private static int defaultType = 1;
    private float cornerRadius;
    /**
     * Radius of the circle shape, reduced by half the border so the stroke, which is centred on
     * the path, stays inside the view.
     */
    private float circleRadius;
    private int shapeType;
    private int borderColor;
    private float borderWidth;

    private Paint strokePaint;
    private Paint fillPaint;
    private BitmapShader bitmapShader;
    private Matrix shaderMatrix;
    private Path clipPath;
    private RectF bounds;
    /**
     * Side of the square view in the circle shape; set only in onMeasure and used by updateShader
     * to scale the bitmap.
     */
    private int diameter;
    private int progressColor;
    /**
     * Sweep of the progress arc in degrees, measured clockwise from the top; 90 covers the
     * top-right quarter.
     */
    private int progressBorder;

    /**
     * Per-corner radii; while all four are 0, the single cornerRadius is used for every corner
     * instead.
     */
    private float leftTopCornerRadius;
    private float rightTopCornerRadius;
    private float leftBottomCornerRadius;
    private float rightBottomCornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The corner radius defaults to 10dp, the border to white with 0 width, and the progress arc
     * to white with zero sweep.
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);

        shapeType = attributes.getInt(R.styleable.RoundImageView_type, defaultType);
        borderColor = attributes.getColor(R.styleable.RoundImageView_border_color, 0xFFFFFFFF);
        borderWidth = attributes.getDimension(R.styleable.RoundImageView_border_width, 0);
        cornerRadius = attributes.getDimension(R.styleable.RoundImageView_round_corner_radius, dpToPx(10));
        leftTopCornerRadius = attributes.getDimension(R.styleable.RoundImageView_leftTop_corner_radius, 0);
        leftBottomCornerRadius = attributes.getDimension(R.styleable.RoundImageView_leftBottom_corner_radius, 0);
        rightTopCornerRadius = attributes.getDimension(R.styleable.RoundImageView_rightTop_corner_radius, 0);
        rightBottomCornerRadius = attributes.getDimension(R.styleable.RoundImageView_rightBottom_corner_radius, 0);
        progressColor = attributes.getColor(R.styleable.RoundImageView_progress_color, 0xFFFFFFFF);
        progressBorder = attributes.getInteger(R.styleable.RoundImageView_progress_border, 0);

        attributes.recycle();

        initPaints();
    }

    private void initPaints() {
        clipPath = new Path();
        shaderMatrix = new Matrix();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Round caps give the ends of the progress arc a rounded finish; the same paint also draws
        // the border.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the circle shape overrides the measured size, taking the smaller spec size as both
        // sides so the view is square. Example: specs 120 and 80 with a 4px border give diameter
        // 80 and circleRadius 40 - 2 = 38; diameter / 2 is integer division, so 81 would also give
        // 40.
        if (shapeType == 0) {
            diameter = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
            circleRadius = diameter / 2 - borderWidth / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A stroke is centred on its path, so the bounds are inset by half the border on every
        // side: a 4px border in a 100x60 view gives (2,2) to (98,58). The circle shape leaves
        // bounds unset.
        if (shapeType == 1 || shapeType == 2) {
            bounds = new RectF(borderWidth / 2, borderWidth / 2, w - borderWidth / 2, h - borderWidth / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour and width are reset on every frame because the circle branch below switches this
        // same paint to the progress colour.
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);

        // With no drawable, nothing is drawn at all, not even the border.
        if (getDrawable() != null) {
            updateShader();
            if (shapeType == 1) {
                buildRoundRectPath();
                canvas.drawPath(clipPath, fillPaint);
                canvas.drawPath(clipPath, strokePaint);
            } else if (shapeType == 0) {
                // The centre sits at circleRadius + borderWidth / 2 on both axes, which is half
                // the diameter; the fill and the border share one circle.
                canvas.drawCircle(circleRadius + borderWidth / 2, circleRadius + borderWidth / 2, circleRadius, fillPaint);
                canvas.drawCircle(circleRadius + borderWidth / 2, circleRadius + borderWidth / 2, circleRadius, strokePaint);

                strokePaint.setColor(progressColor);
                // The arc's rectangle is the circle's bounding box, so the arc lies over the
                // border; it starts at -90 degrees (the top) and sweeps progressBorder degrees
                // clockwise.
                canvas.drawArc(new RectF(borderWidth / 2, borderWidth / 2, circleRadius * 2 + borderWidth / 2, circleRadius * 2 + borderWidth / 2), -90, progressBorder, false, strokePaint);
            } else {
                canvas.drawOval(bounds, fillPaint);
                canvas.drawOval(bounds, strokePaint);
            }
        }
    }

    private void buildRoundRectPath() {
        clipPath.reset();
        // Setting any one corner switches to per-corner mode, in which the corners left unset are
        // square.
        if (leftTopCornerRadius == 0 && leftBottomCornerRadius == 0 && rightTopCornerRadius == 0 && rightBottomCornerRadius == 0) {
            clipPath.addRoundRect(bounds, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
        } else {
            // Radii come in x/y pairs in the order Path.addRoundRect expects: top-left, top-right,
            // bottom-right, bottom-left.
            clipPath.addRoundRect(bounds, new float[]{leftTopCornerRadius, leftTopCornerRadius, rightTopCornerRadius, rightTopCornerRadius, rightBottomCornerRadius, rightBottomCornerRadius, leftBottomCornerRadius, leftBottomCornerRadius}, Path.Direction.CW);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // A new bitmap and shader are made on each draw, so a changed drawable shows up on the
        // next frame.
        Bitmap bitmap = toBitmap(drawable);

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1f;

        if (shapeType == 0) {
            // For the circle, the shorter bitmap side is scaled to the diameter and the longer
            // side is centred. Example: a 200x100 bitmap with diameter 50 gives scale 0.5, a
            // 100x50 image, dx = 25 and dy = 0, so 25px are cut from each side.
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = 1f * diameter / bitmapSize;
            float dx = (bitmap.getWidth() * scale - diameter) / 2;
            float dy = (bitmap.getHeight() * scale - diameter) / 2;
            shaderMatrix.setTranslate(-dx, -dy);

        } else if ((shapeType == 1 || shapeType == 2) && (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())) {
            // For the rectangle and the oval, the larger ratio makes the bitmap cover both axes
            // and the overflow is split evenly. Example: a 100x100 bitmap in a 200x100 view gives
            // scaleX 2, scaleY 1, scale 2, a 200x200 image and dy = 50.
            float scaleX = 1f * getWidth() / bitmap.getWidth();
            float scaleY = 1f * getHeight() / bitmap.getHeight();
            scale = Math.max(scaleX, scaleY);

            float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
            float dy = (bitmap.getHeight() * scale - getHeight()) / 2;
            shaderMatrix.setTranslate(-dx, -dy);
        }

        // preScale puts the scale before the translation, so points are scaled first and then
        // shifted by offsets computed in scaled pixels.
        shaderMatrix.preScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);

        fillPaint.setShader(bitmapShader);
    }

    /**
     * Returns a BitmapDrawable's own bitmap; any other drawable is drawn into a new bitmap,
     * RGB_565 when it reports itself opaque and ARGB_4444 otherwise. Any exception is printed and
     * null is returned, for instance when a zero-sized view gives createBitmap a width or height
     * of 0.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                bitmap = (((BitmapDrawable) drawable).getBitmap());
            } else {
                // A drawable with no intrinsic size, such as a plain colour, is rendered at the
                // view's size.
                int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private int dpToPx(int dp) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
