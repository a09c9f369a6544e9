package hu.galneto.szepkartya.communication.output;

public class Output_SZEPAPP_REGISZTRACIO_CHECKVERSION extends OutputAncestor {

	/**
	 * The only payload here; messages and the approval flag come from OutputAncestor.
	 */
	private boolean isOldExpired;

	public Output_SZEPAPP_REGISZTRACIO_CHECKVERSION(boolean isOldExpired) {
		super();
		this.isOldExpired = isOldExpired;
	}

	public boolean isOldExpired() {
		return isOldExpired;
	}

	public void setOldExpired(boolean isOldExpired) {
		this.isOldExpired = isOldExpired;
	}

}
