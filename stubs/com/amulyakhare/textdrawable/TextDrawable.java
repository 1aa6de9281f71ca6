/*
 * Stand-in for the TextDrawable library, which no registry here serves: text centred on a filled
 * rounded rectangle, with the configured width and height as its intrinsic size.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class TextDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final Builder config;

    private TextDrawable(Builder config) {
        this.config = config;
        this.text = config.text == null ? "" : config.text;
        shapePaint.setColor(config.color);
        textPaint.setColor(config.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(config.borderThickness);
        // The border is drawn in the fill colour itself, unlike the library, which draws it in a
        // darker shade of that colour.
        borderPaint.setColor(config.color);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        canvas.drawRoundRect(rect, config.radius, config.radius, shapePaint);
        if (config.borderThickness > 0) {
            float inset = config.borderThickness / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, config.radius, config.radius, borderPaint);
        }
        textPaint.setTextSize(config.fontSize > 0 ? config.fontSize : Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return config.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return config.height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int borderThickness;
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        private int textColor = Color.WHITE;
        private int color = Color.GRAY;
        private int radius;
        private String text;

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.text = text;
            this.color = color;
            this.radius = radius;
            return new TextDrawable(this);
        }
    }
}
