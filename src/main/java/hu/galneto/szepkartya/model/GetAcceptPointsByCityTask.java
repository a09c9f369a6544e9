/*
 * Loads the acceptance points of a city on a background thread and passes the resulting list to
 * the map interface on the UI thread. Unlike the details task it shows no progress bar. Only
 * params[0] is sent, with the activity passed along to WebServiceCall.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.os.AsyncTask;

import hu.galneto.szepkartya.UI.SZEPMapInterface;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCity;
import hu.galneto.szepkartya.communication.output.Output_AcceptPoints;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;

import java.util.ArrayList;

public class GetAcceptPointsByCityTask extends AsyncTask<Input_AcceptPointsByCity, Void, Output_AcceptPoints>{
	Activity activity;
	SZEPMapInterface mapInterface;
	
	public GetAcceptPointsByCityTask(Activity activity, SZEPMapInterface mapInterface){
		this.activity = activity;
		this.mapInterface = mapInterface;
	}
	
	@Override
	protected Output_AcceptPoints doInBackground(Input_AcceptPointsByCity... params) {
		return (Output_AcceptPoints) WebServiceCall.sendMessage(params[0], true, activity);
	}

	@Override
	protected void onPostExecute(Output_AcceptPoints result) {
		ArrayList<AcceptancePoint> acceptpoints = result.getAcceptpoints();
		
		mapInterface.setPoints(acceptpoints);
		
	}   

}
