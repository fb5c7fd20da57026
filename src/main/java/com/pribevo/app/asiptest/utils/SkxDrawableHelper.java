/*
 * Returns tinted copies of drawables. getCanTintDrawable first makes a separate, mutable wrapped
 * drawable, and then either a single tint colour or a ColorStateList is applied to that copy.
 */
package com.pribevo.app.asiptest.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;

public class SkxDrawableHelper {
    /**
     * 设置drawable的tint属性
     * */
    public static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int tintColor) {
        Drawable wrappedDrawable = getCanTintDrawable(drawable);
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        return wrappedDrawable;
    }
    public static Drawable tintListDrawable(@NonNull Drawable drawable, @ColorInt int tintColor) {
        // ColorStateList.valueOf makes a list that gives the one colour for every state.
        return tintListDrawable(drawable, ColorStateList.valueOf(tintColor));
    }
    public static Drawable tintListDrawable(@NonNull Drawable drawable, ColorStateList tintColors) {
        Drawable wrappedDrawable = getCanTintDrawable(drawable);
        DrawableCompat.setTintList(wrappedDrawable, tintColors);
        return wrappedDrawable;
    }
    @NonNull
    private static Drawable getCanTintDrawable(@NonNull Drawable drawable) {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // When a constant state exists, newDrawable creates a separate instance, and mutate gives
        // it its own state, so the tint does not reach other drawables loaded from the same
        // resource. When there is no constant state, the given drawable itself is wrapped and
        // tinted.
        drawable = DrawableCompat.wrap(constantState != null ? constantState.newDrawable() : drawable).mutate();
        return drawable;
    }
}
