package com.caldevio.kada.main.viewholders;

/**
 * The separator row the list screens register for their separator view type, with its
 * SeparatorVO; the same holder as StorySeparatorViewHolder, under the name the screens use.
 */
public class SeparatorViewHolder extends StorySeparatorViewHolder {
}
