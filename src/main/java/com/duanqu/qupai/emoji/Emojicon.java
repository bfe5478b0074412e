/*
 * Holds one emoji as a string; fromCodePoint builds it from a Unicode code point, as two chars
 * above U+FFFF.
 */
package com.duanqu.qupai.emoji;

/**
 * One emoji of the emoji keyboard.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
