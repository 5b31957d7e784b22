/*
 * Fluent holder of the values ShadowHelper draws with: each setter returns this so calls chain,
 * and the drawable reads the getters.
 */
package com.cyvozo.uikit.shadow.config;

/**
 * 阴影参数：背景色、阴影色、圆角半径和阴影半径（像素）
 */
public class ShadowConfig {

    private int backgroundColor = 0xFFFFFFFF;
    private int shadowColor = 0x33000000;
    /**
     * Both radii default to 0, which gives square corners, no inset and no blur until they are
     * set.
     */
    private int cornerRadius;
    private int shadowRadius;

    public ShadowConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ShadowConfig setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowConfig setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ShadowConfig setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }
}
