package hu.galneto.szepkartya.UI;

import android.location.Location;

import hu.galneto.szepkartya.model.AcceptancePoint;

import java.util.ArrayList;

/**
 * Implemented by SZEPMapActivity. setPoints receives fetched acceptance points, and getMyLocation
 * may return null.
 */
public interface SZEPMapInterface {

    void setPoints(ArrayList<AcceptancePoint> pointsArray);

    Location getMyLocation();

    /**
     * Goto details activity
     *
     * @param SZEPAcceptPointID the acceptance point ID selected
     * @param distance          the distance of selected acceptance point
     */
    void toDetails(long SZEPAcceptPointID, String distance);
}
