// Stand-in for the AMap search SDK's GeocodeResult (AMap's servers are not reachable here): the app only names it in its listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
