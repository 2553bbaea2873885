// Stand-in for the AMap search SDK's RegeocodeResult (AMap's servers are not reachable here): only the members the app calls, written from its callers.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
