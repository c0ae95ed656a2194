/*
 * Lists the child regions returned for one parent region; each Region's int id is what an address
 * stores as its district.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * The regions under a region.
 */
public class RegionModel extends BaseModel {
    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }

    public static class Region extends BaseModel {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
