/* Stand-in for the AMap search SDK's GeocodeResult (see GeocodeSearch); forward geocoding is not used. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
