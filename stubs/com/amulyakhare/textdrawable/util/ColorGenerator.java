/*
 * Stand-in for the TextDrawable library's ColorGenerator, which no registry here serves; the code
 * only names its MATERIAL palette.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator();

    private ColorGenerator() {
    }
}
