/*
 * Holds the result of a single acceptance point lookup: the parsed point, which stays null when no
 * item was read.
 */
package hu.galneto.szepkartya.communication.output;

import hu.galneto.szepkartya.model.AcceptancePoint;

public class Output_AcceptPointDetails extends OutputAncestor {

	private AcceptancePoint acceptpoint;

	public AcceptancePoint getAcceptpoint() {
		return acceptpoint;
	}

	public void setAcceptpoint(AcceptancePoint acceptpoint) {
		this.acceptpoint = acceptpoint;
	}
}
