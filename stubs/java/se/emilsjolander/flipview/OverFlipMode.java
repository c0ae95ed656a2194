// Stand-in for emilsjolander's se.emilsjolander.flipview.OverFlipMode (not served): how a FlipView
// answers a flip past its first or last page.
package se.emilsjolander.flipview;

public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
