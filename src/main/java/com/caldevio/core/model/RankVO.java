package com.caldevio.core.model;

/**
 * An entry of the search ranking, shown two to a row.
 */
public class RankVO extends BaseVO {
}
