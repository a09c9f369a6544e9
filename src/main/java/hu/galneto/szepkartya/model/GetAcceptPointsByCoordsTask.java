/*
 * Fetches acceptance points for a coordinate-based request off the UI thread and hands them to the
 * map. doInBackground sends the request through WebServiceCall.sendMessage with the activity and
 * casts the reply. onPostExecute then runs on the UI thread and passes the reply's point list to
 * the map interface's setPoints.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.os.AsyncTask;

import hu.galneto.szepkartya.UI.SZEPMapInterface;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCoordinate;
import hu.galneto.szepkartya.communication.output.Output_AcceptPoints;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;

import java.util.ArrayList;

public class GetAcceptPointsByCoordsTask extends AsyncTask<Input_AcceptPointsByCoordinate, Void, Output_AcceptPoints> {

	Activity activity;
	SZEPMapInterface mapInterface;
	
	public GetAcceptPointsByCoordsTask(SZEPMapInterface mapInterface, Activity activity)
	{
		this.activity = activity;
		this.mapInterface = mapInterface;
	}
	
	@Override
	protected void onPreExecute(){	}
	
	@Override
	protected Output_AcceptPoints doInBackground(Input_AcceptPointsByCoordinate... arg) {		
		// Only the first input is sent; any further inputs given to execute are ignored.
		return (Output_AcceptPoints) WebServiceCall.sendMessage(arg[0], true, activity);
	}
	
	@Override
	protected void onPostExecute(Output_AcceptPoints arg){
		ArrayList<AcceptancePoint> acceptpoints = arg.getAcceptpoints();
		mapInterface.setPoints(acceptpoints);
	}
}
