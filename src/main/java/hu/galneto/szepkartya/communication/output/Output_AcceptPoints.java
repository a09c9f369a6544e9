/*
 * Holds the list of parsed acceptance points. The list stays null when the parser met no element
 * at all.
 */
package hu.galneto.szepkartya.communication.output;

import hu.galneto.szepkartya.model.AcceptancePoint;

import java.util.ArrayList;

public class Output_AcceptPoints extends OutputAncestor {

	private ArrayList<AcceptancePoint> acceptpoints;

	public ArrayList<AcceptancePoint> getAcceptpoints() {
		return acceptpoints;
	}

	public void setAcceptpoints(ArrayList<AcceptancePoint> acceptpoints) {
		this.acceptpoints = acceptpoints;
	}
}
