/*
 * Fetches one acceptance point's details on a background thread and hands the result to the
 * details interface on the UI thread. With silent loading off, the shared progress bar is shown in
 * onPreExecute and hidden only after the result has been delivered; with it on, neither happens.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.os.AsyncTask;

import hu.galneto.szepkartya.UI.SZEPDetailsInterface;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointDetails;
import hu.galneto.szepkartya.communication.output.Output_AcceptPointDetails;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;
import hu.galneto.szepkartya.util.GUIUtil;

public class GetAcceptPointDetailsTask extends AsyncTask<Input_AcceptPointDetails, Void, Output_AcceptPointDetails>{

	SZEPDetailsInterface detailsInterface;
	Activity activity;
	boolean silent;

	public GetAcceptPointDetailsTask(Activity activity, SZEPDetailsInterface detailsInterface, boolean silentLoading){
		this.activity = activity;
		this.detailsInterface = detailsInterface;
		silent = silentLoading;
	}
	
	@Override
	protected Output_AcceptPointDetails doInBackground(Input_AcceptPointDetails... params) {
			// Only the first input is sent.
			return (Output_AcceptPointDetails) WebServiceCall.sendMessage(params[0], true, activity);
	}

	@Override
	protected void onPostExecute(Output_AcceptPointDetails result) {
		AcceptancePoint acceptpoint = result.getAcceptpoint();
		
		detailsInterface.setAcceptPointDetails(acceptpoint);
		if(!silent)
			GUIUtil.hideProgressBar();
	}

	@Override
	protected void onPreExecute() {
		if(!silent)
			GUIUtil.showProgressBar(activity);
	}

}
