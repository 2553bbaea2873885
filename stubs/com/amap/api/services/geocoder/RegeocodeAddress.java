// Stand-in for the AMap search SDK's RegeocodeAddress (AMap's servers are not reachable here): only the members the app calls, written from its callers.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final String towncode;
    private final List<PoiItem> pois;

    RegeocodeAddress(String province, String city, String district, String township, String towncode,
                     List<PoiItem> pois) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
        this.towncode = towncode;
        this.pois = pois;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getTowncode() {
        return towncode;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
