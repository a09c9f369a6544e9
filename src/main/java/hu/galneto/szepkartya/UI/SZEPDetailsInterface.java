/*
 * Callback that receives a loaded acceptance point; DetailsActivity implements it.
 */
package hu.galneto.szepkartya.UI;

import hu.galneto.szepkartya.model.AcceptancePoint;

public interface SZEPDetailsInterface {
	public void setAcceptPointDetails(AcceptancePoint acceptancePoint);
}
