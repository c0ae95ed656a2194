package com.caldevio.core.model;

/**
 * An entry of the search ranking, shown two to a row: the name of what is ranked.
 */
public class RankVO extends BaseVO {

    String name;

    public String getName() {
        return name;
    }
}
