/*
 * Read-only holder of a config module's style: a text colour, a background colour, an icon, an
 * optional start/end colour pair in the nested Gradient, a circle value and two layout flags. It
 * has only getters and no setters, so whatever builds it must fill the fields directly. Being
 * Serializable, it and its Gradient can be passed or stored whole.
 */
package com.caldevio.kada.main.vo;

import java.io.Serializable;

/**
 * Style of a config module as the server sends it: colours as "#RRGGBB" strings.
 */
public class StyleVO implements Serializable {
    private String textColor;
    private String bg;
    private String icon;
    private Gradient gradient;
    private int circle;
    private boolean roundAsCorner;
    private boolean alignMiddle;

    public String getTextColor() {
        return textColor;
    }

    public String getBg() {
        return bg;
    }

    public String getIcon() {
        return icon;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public int getCircle() {
        return circle;
    }

    public boolean isRoundAsCorner() {
        return roundAsCorner;
    }

    public boolean isAlignMiddle() {
        return alignMiddle;
    }

    public static class Gradient implements Serializable {
        private String startColor;
        private String endColor;

        public String getStartColor() {
            return startColor;
        }

        public String getEndColor() {
            return endColor;
        }
    }
}
