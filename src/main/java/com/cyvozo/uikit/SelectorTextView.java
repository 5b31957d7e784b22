/*
 * A text view whose background, border, text colour and optional compound icon each follow three
 * states: normal, pressed (or focused) and disabled. The constructor reads the styled attributes.
 * initDrawables then fills unset pressed and disabled values from the normal ones, puts three
 * GradientDrawables into a StateListDrawable, builds a matching ColorStateList for the text and
 * applies corners, strokes, icon and typeface. Background and text colour then switch through the
 * platform's drawable state. The icon is swapped by hand: onTouchEvent posts a delayed task for
 * the pressed icon and restores the normal one, and setEnabled picks the normal or disabled icon.
 * The dash and corner setters reapply their values to all three drawables.
 */
package com.cyvozo.uikit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SelectorTextView extends AppCompatTextView {

    /**
     * The context is kept so the typeface asset can be loaded later; the scaled touch slop widens
     * the area in which a moving touch still counts as inside (see isOutside).
     */
    public SelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // With null attrs (the one-argument constructor), every attribute takes its default, and
        // the drawables, colors and icons are set up from those.
        readAttributes(context, attrs);
    }

    private Context context;
    /**
     * A non-negative value applies to all four corners; the default of -1 means the per-corner
     * values below are used instead.
     */
    private float cornerRadius;
    private float cornerRadiusTopLeft;
    private float cornerRadiusTopRight;
    private float cornerRadiusBottomLeft;
    private float cornerRadiusBottomRight;

    /**
     * Backgrounds for the normal, pressed (also used when focused) and disabled states; each one
     * carries its state's fill colour and stroke.
     */
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private GradientDrawable unableDrawable;

    private StateListDrawable stateDrawable;
    private int borderWidthNormal;
    private int borderWidthPressed;
    private int borderWidthUnable;
    private int borderColorNormal;
    private int borderColorPressed;
    private int borderColorUnable;
    private int backgroundColorNormal;
    private int backgroundColorPressed;
    private int backgroundColorUnable;

    private float borderDashWidth = 0;
    private float borderDashGap = 0;

    /**
     * Shared by the background states and the text ColorStateList: 0 pressed, 1 focused, 2
     * enabled, 3 disabled; applyTextColors lists its colours in this same index order.
     */
    private int[][] stateSets = new int[4][];
    private int touchSlop;
    private String typefacePath;

    private Drawable normalIcon;
    private Drawable pressedIcon;
    private Drawable unableIcon;

    private int iconWidth;
    private int iconHeight;
    private int iconDirection;

    private int textColorNormal;
    private int textColorPressed;
    private int textColorUnable;
    private ColorStateList textColors;
    /**
     * Icon chosen for the current state; applyCurrentIcon shows it.
     */
    private Drawable currentIcon = null;

    /**
     * Corner radii as four x/y pairs, top-left, top-right, bottom-right, bottom-left, the order
     * GradientDrawable.setCornerRadii expects.
     */
    private float[] cornerRadii = new float[8];

    private final Runnable pressTask = new Runnable() {
        @Override
        public void run() {
            // With no pressed icon set, the icon shown is left as it is.
            if (pressedIcon != null) {
                currentIcon = pressedIcon;
                applyCurrentIcon();
            }
        }
    };

    public SelectorTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Background and text colour follow the enabled flag through their state lists; only the
        // icon is swapped here, and if the icon for the new state was not set, the previous icon
        // stays.
        super.setEnabled(enabled);

        if (enabled) {
            if (normalIcon != null) {
                currentIcon = normalIcon;
                applyCurrentIcon();
            }
        } else {
            if (unableIcon != null) {
                currentIcon = unableIcon;
                applyCurrentIcon();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the icon is handled here; every event still goes on to super, so clicks, the
        // pressed state and the state lists work as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                removeCallbacks(pressTask);
                if (normalIcon != null) {
                    currentIcon = normalIcon;
                    applyCurrentIcon();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving out of the slop-widened area cancels a pending press and restores the
                // normal icon; moving back inside does not bring the pressed icon back.
                if (isOutside((int) event.getX(), (int) event.getY()) && normalIcon != null) {
                    removeCallbacks(pressTask);
                    currentIcon = normalIcon;
                    applyCurrentIcon();
                }
                break;
            // The pressed icon appears only after the system tap timeout, unless the touch ends
            // or leaves the view first.
            case MotionEvent.ACTION_DOWN:
                postDelayed(pressTask, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(pressTask);
                if (normalIcon != null) {
                    currentIcon = normalIcon;
                    applyCurrentIcon();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Colour attributes default to 0, which initDrawables treats as unset and replaces with the
     * normal value, so a fully transparent pressed or disabled colour cannot be chosen this way.
     * Text colours default to the current text colour, which already reflects any text colour the
     * superclass applied. The icon direction defaults to 1, the left side.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // With a null context nothing is read and no drawables are built.
        if (context == null)
            return;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectorTextView);
        cornerRadius = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_corner_radius, -1);
        cornerRadiusTopLeft = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_corner_radius_top_left, 0);
        cornerRadiusTopRight = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_corner_radius_top_right, 0);
        cornerRadiusBottomLeft = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_corner_radius_bottom_left, 0);
        cornerRadiusBottomRight = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_corner_radius_bottom_right, 0);
        borderDashWidth = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_border_dash_width, 0);
        borderDashGap = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_border_dash_gap, 0);
        borderWidthNormal = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_border_width_normal, 0);
        borderWidthPressed = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_border_width_pressed, 0);
        borderWidthUnable = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_border_width_unable, 0);
        borderColorNormal = attributes.getColor(R.styleable.SelectorTextView_border_color_normal, 0);
        borderColorPressed = attributes.getColor(R.styleable.SelectorTextView_border_color_pressed, 0);
        borderColorUnable = attributes.getColor(R.styleable.SelectorTextView_border_color_unable, 0);
        normalIcon = attributes.getDrawable(R.styleable.SelectorTextView_icon_src_normal);
        pressedIcon = attributes.getDrawable(R.styleable.SelectorTextView_icon_src_pressed);
        unableIcon = attributes.getDrawable(R.styleable.SelectorTextView_icon_src_unable);
        iconWidth = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_icon_width, 0);
        iconHeight = attributes.getDimensionPixelSize(R.styleable.SelectorTextView_icon_height, 0);
        iconDirection = attributes.getInt(R.styleable.SelectorTextView_icon_direction, 1);
        textColorNormal = attributes.getColor(R.styleable.SelectorTextView_text_color_normal, getCurrentTextColor());
        textColorPressed = attributes.getColor(R.styleable.SelectorTextView_text_color_pressed, getCurrentTextColor());
        textColorUnable = attributes.getColor(R.styleable.SelectorTextView_text_color_unable, getCurrentTextColor());
        backgroundColorNormal = attributes.getColor(R.styleable.SelectorTextView_background_normal, 0);
        backgroundColorPressed = attributes.getColor(R.styleable.SelectorTextView_background_pressed, 0);
        backgroundColorUnable = attributes.getColor(R.styleable.SelectorTextView_background_unable, 0);
        typefacePath = attributes.getString(R.styleable.SelectorTextView_text_typeface);
        attributes.recycle();

        initDrawables();
    }

    private void initDrawables() {
        normalDrawable = new GradientDrawable();
        pressedDrawable = new GradientDrawable();
        unableDrawable = new GradientDrawable();

        // An existing StateListDrawable background is reused, so any states it already has are
        // matched before the ones added below; any other background is replaced by a new state
        // list.
        Drawable drawable = getBackground();
        if (drawable != null && drawable instanceof StateListDrawable) {
            stateDrawable = (StateListDrawable) drawable;
        } else {
            stateDrawable = new StateListDrawable();
        }

        // Unset pressed and disabled fills fall back to the normal fill, so setting only
        // background_normal gives the same colour in all three states.
        if (backgroundColorPressed == 0)
            backgroundColorPressed = backgroundColorNormal;
        if (backgroundColorUnable == 0)
            backgroundColorUnable = backgroundColorNormal;

        normalDrawable.setColor(backgroundColorNormal);
        pressedDrawable.setColor(backgroundColorPressed);
        unableDrawable.setColor(backgroundColorUnable);

        // StateListDrawable takes the first state set that matches, so pressed and focused are
        // added before the plain enabled set, which a pressed view also matches; a focused view
        // therefore shows the pressed background. Sets 2 and 3 never overlap, so their order is
        // free.
        stateSets[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        stateSets[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        stateSets[3] = new int[]{-android.R.attr.state_enabled};
        stateSets[2] = new int[]{android.R.attr.state_enabled};

        stateDrawable.addState(stateSets[0], pressedDrawable);
        stateDrawable.addState(stateSets[1], pressedDrawable);
        stateDrawable.addState(stateSets[3], unableDrawable);
        stateDrawable.addState(stateSets[2], normalDrawable);

        // The starting icon follows the enabled flag the superclass has already set.
        if (!this.isEnabled())
            currentIcon = unableIcon;
        else
            currentIcon = normalIcon;

        // These border fallbacks run before applyBorderStrokes below, so the pressed and disabled
        // strokes get the normal width and colour when their own are unset.
        if (borderWidthPressed == 0)
            borderWidthPressed = borderWidthNormal;
        if (borderWidthUnable == 0)
            borderWidthUnable = borderWidthNormal;
        if (borderColorPressed == 0)
            borderColorPressed = borderColorNormal;

        if (borderColorUnable == 0)
            borderColorUnable = borderColorNormal;

        // When no fill or border colour is set at all, the existing background is set again
        // unchanged; otherwise the state list becomes the background.
        if (backgroundColorNormal == 0 && backgroundColorUnable == 0 && backgroundColorPressed == 0) {
            if (borderColorPressed == 0 && borderColorUnable == 0 && borderColorNormal == 0)
                setBackground(getBackground());
            else
                setBackground(stateDrawable);
        } else {
            setBackground(stateDrawable);
        }

        // These steps need the drawables and stateSets built above; the corner and dash setters
        // later change the same three drawables.
        applyBorderStrokes();

        applyTextColors();

        applyCurrentIcon();

        updateCornerRadii();

        applyTypeface();
    }

    /**
     * The view's rectangle widened by the touch slop on every side: with width 100 and slop 8, x
     * from -8 to 107 counts as inside and 108 as outside.
     */
    private boolean isOutside(int x, int y) {
        if (x < 0 - touchSlop || x >= getWidth() + touchSlop || y < 0 - touchSlop
                || y >= getHeight() + touchSlop) {
            return true;
        }
        return false;
    }

    public int getBackgroundColorNormal() {
        return backgroundColorNormal;
    }

    /**
     * Pressed and disabled colours are returned after the fallbacks in initDrawables, so an unset
     * pressed colour reads as the normal one.
     */
    public int getBackgroundColorPressed() {
        return backgroundColorPressed;
    }

    public int getBackgroundColorUnable() {
        return backgroundColorUnable;
    }


    public String getTypefacePath() {
        return typefacePath;
    }

    private void applyTypeface() {
        // typefacePath is a path inside the app's assets; when it is empty or absent, the
        // superclass's typeface is kept.
        if (!TextUtils.isEmpty(typefacePath)) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), typefacePath));
        }
    }

    public Drawable getIconNormal() {
        return normalIcon;
    }

    public Drawable getIconPressed() {
        return pressedIcon;
    }

    public Drawable getIconUnable() {
        return unableIcon;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getIconDirection() {
        return iconDirection;
    }

    private void applyCurrentIcon() {
        applyCompoundDrawable(currentIcon, iconWidth, iconHeight, iconDirection);
    }

    /**
     * setCompoundDrawables uses each drawable's bounds as they are, so bounds are set here only
     * when both sizes are non-zero; otherwise the icon keeps the bounds it already has. Directions
     * 1 to 4 place it left, top, right or bottom and clear the other three sides; any other
     * direction, or a null icon, changes nothing.
     */
    private void applyCompoundDrawable(Drawable icon, int width, int height, int direction) {
        if (icon != null) {
            if (width != 0 && height != 0) {
                icon.setBounds(0, 0, width, height);
            }
            switch (direction) {
                case 1:
                    setCompoundDrawables(icon, null, null, null);
                    break;
                case 2:
                    setCompoundDrawables(null, icon, null, null);
                    break;
                case 3:
                    setCompoundDrawables(null, null, icon, null);
                    break;
                case 4:
                    setCompoundDrawables(null, null, null, icon);
                    break;
                default:
                    break;
            }
        }
    }

    public int getTextColorNormal() {
        return textColorNormal;
    }

    public int getTextColorPressed() {
        return textColorPressed;
    }

    public int getTextColorUnable() {
        return textColorUnable;
    }

    private void applyTextColors() {
        // Colours follow stateSets index by index: pressed and focused get the pressed colour,
        // enabled gets the normal one and disabled gets the unable one. The first matching set
        // wins, so a pressed view uses the pressed colour even though it is also enabled.
        int[] colors = new int[]{textColorPressed, textColorPressed, textColorNormal, textColorUnable};
        textColors = new ColorStateList(stateSets, colors);
        setTextColor(textColors);
    }

    public int getBorderWidthNormal() {
        return borderWidthNormal;
    }

    public int getBorderColorNormal() {
        return borderColorNormal;
    }

    public int getBorderWidthPressed() {
        return borderWidthPressed;
    }

    public int getBorderColorPressed() {
        return borderColorPressed;
    }

    public int getBorderWidthUnable() {
        return borderWidthUnable;
    }

    public int getBorderColorUnable() {
        return borderColorUnable;
    }

    /**
     * A dash width of 0, the default, gives GradientDrawable a solid border; the new value is
     * applied to all three state drawables at once.
     */
    public void setBorderDashWidth(float borderDashWidth) {
        this.borderDashWidth = borderDashWidth;
        applyBorderStrokes();
    }

    public float getBorderDashWidth() {
        return borderDashWidth;
    }

    public void setBorderDashGap(float borderDashGap) {
        this.borderDashGap = borderDashGap;
        applyBorderStrokes();
    }

    public float getBorderDashGap() {
        return borderDashGap;
    }

    private void applyBorderStrokes() {
        applyStroke(normalDrawable, borderColorNormal, borderWidthNormal);
        applyStroke(pressedDrawable, borderColorPressed, borderWidthPressed);
        applyStroke(unableDrawable, borderColorUnable, borderWidthUnable);
    }

    private void applyStroke(GradientDrawable gradientDrawable, int borderColor, int borderWidth) {
        gradientDrawable.setStroke(borderWidth, borderColor, borderDashWidth, borderDashGap);
    }

    public void setCornerRadius(float cornerRadius) {
        // A negative value switches back to the per-corner radii read from the attributes.
        this.cornerRadius = cornerRadius;
        updateCornerRadii();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getCornerRadiusTopLeft() {
        return cornerRadiusTopLeft;
    }

    public float getCornerRadiusTopRight() {
        return cornerRadiusTopRight;
    }

    public float getCornerRadiusBottomRight() {
        return cornerRadiusBottomRight;
    }

    /**
     * The same radii array is given to all three state drawables, so every state has the same
     * shape.
     */
    private void applyCornerRadii() {
        normalDrawable.setCornerRadii(cornerRadii);
        pressedDrawable.setCornerRadii(cornerRadii);
        unableDrawable.setCornerRadii(cornerRadii);
    }

    private void updateCornerRadii() {
        // Example: cornerRadius -1 with a top-left radius of 8 and the rest 0 gives [8, 8, 0, 0,
        // 0, 0, 0, 0], which rounds only the top-left corner.
        if (cornerRadius >= 0) {
            cornerRadii[0] = cornerRadius;
            cornerRadii[1] = cornerRadius;
            cornerRadii[2] = cornerRadius;
            cornerRadii[3] = cornerRadius;
            cornerRadii[4] = cornerRadius;
            cornerRadii[5] = cornerRadius;
            cornerRadii[6] = cornerRadius;
            cornerRadii[7] = cornerRadius;

            applyCornerRadii();
        } else if (cornerRadius < 0) {
            cornerRadii[0] = cornerRadiusTopLeft;
            cornerRadii[1] = cornerRadiusTopLeft;
            cornerRadii[2] = cornerRadiusTopRight;
            cornerRadii[3] = cornerRadiusTopRight;
            cornerRadii[4] = cornerRadiusBottomRight;
            cornerRadii[5] = cornerRadiusBottomRight;
            cornerRadii[6] = cornerRadiusBottomLeft;
            cornerRadii[7] = cornerRadiusBottomLeft;

            applyCornerRadii();
        }
    }

}
