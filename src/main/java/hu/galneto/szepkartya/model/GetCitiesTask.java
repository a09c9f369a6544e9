/*
 * Loads the city list in the background behind a progress bar and passes it to the main interface.
 * The progress bar is shown in onPreExecute and hidden in onPostExecute. Only the first
 * Input_CityList given to execute is sent.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.os.AsyncTask;

import hu.galneto.szepkartya.UI.SZEPMainInterface;
import hu.galneto.szepkartya.communication.input.Input_CityList;
import hu.galneto.szepkartya.communication.output.Output_Cities;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;
import hu.galneto.szepkartya.util.GUIUtil;

public class GetCitiesTask extends AsyncTask<Input_CityList, Void, Output_Cities> {

	SZEPMainInterface mainInterface;
	Activity activity;
	
	public GetCitiesTask(Activity activity, SZEPMainInterface mainInterface) {
		
		this.activity = activity;	
		this.mainInterface = mainInterface;
	}
	
	@Override
	protected void onPreExecute(){
		
		GUIUtil.showProgressBar(activity);		
	}
	
	@Override
	protected Output_Cities doInBackground(Input_CityList... arg) {		
			
		return (Output_Cities) WebServiceCall.sendMessage(arg[0], true, activity);		
	}
	
	@Override
	protected void onPostExecute(Output_Cities arg){
		
		// The bar is hidden before the cities are handed over, so it goes away before setCities
		// runs.
		GUIUtil.hideProgressBar();
		mainInterface.setCities(arg.getCities());		
	}
}
