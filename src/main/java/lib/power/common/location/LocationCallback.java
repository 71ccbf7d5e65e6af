package lib.power.common.location;

/**
 * Hears LocationHelper's one fix as JSON with the keys longitude, latitude, address, city, cityCode,
 * bLongitude, bLatitude, province, region and street.
 */
public interface LocationCallback {

    void onResult(String result);
}
