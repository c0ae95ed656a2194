package com.caldevio.kada.store.event;

import com.caldevio.kada.store.model.RegionModel;
import java.util.List;

/**
 * Regions (province, city, district) were chosen for an address.
 */
public class RegionSelectedEvent {
    private List<RegionModel.Region> regions;

    public RegionSelectedEvent(List<RegionModel.Region> regions) {
        this.regions = regions;
    }

    public List<RegionModel.Region> getRegions() {
        return regions;
    }
}
