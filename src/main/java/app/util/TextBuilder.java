package app.util;

import android.opengl.GLES20;

import app.crash.Logger;

/**
 * Small string helpers for log and label text, plus the texture unbind the curve filters share.
 */
public final class TextBuilder {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static StringBuilder concatBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder joinBuilder(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder concat(String a, int b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static String joinTwo(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * For example prefixInt("0", 5) gives "05" and prefixInt(".", 5) gives ".5".
     */
    public static String prefixInt(String prefix, int value) {
        return prefix + value;
    }

    public static String appendToString(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /**
     * Appends the value and logs the whole text under the tag.
     */
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        Logger.debug(tag, builder.append(value).toString());
    }

    /**
     * Binds no texture to the given unit, then makes restoreUnit the active unit again.
     */
    public static void unbindTexture(int unit, int target, int texture, int restoreUnit) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(target, texture);
        GLES20.glActiveTexture(restoreUnit);
    }
}
