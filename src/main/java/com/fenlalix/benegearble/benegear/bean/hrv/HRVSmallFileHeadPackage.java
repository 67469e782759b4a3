/*
 * Holds a reference to a list of HateVariation records. The list is null until set, and the setter
 * stores the given list itself.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import java.util.List;

public class HRVSmallFileHeadPackage {

    private List<HateVariation> hateVariationList;

    public List<HateVariation> getHateVariationList() {
        return hateVariationList;
    }

    public void setHateVariationList(List<HateVariation> hateVariationList) {
        this.hateVariationList = hateVariationList;
    }
}
