/*
 * Checks on a background thread whether the installed version has expired and, if it has, stops
 * further use with a dialog. onPreExecute shows the shared progress bar, doInBackground sends the
 * first input through WebServiceCall, and onPostExecute hides the bar before reading the result.
 * Either dialog button finishes the activity; the positive one first opens the store listing.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.UI.SZEPMainInterface;
import hu.galneto.szepkartya.communication.input.Input_SZEPAPP_REGISZTRACIO_CHECKVERSION;
import hu.galneto.szepkartya.communication.output.Output_SZEPAPP_REGISZTRACIO_CHECKVERSION;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;
import hu.galneto.szepkartya.util.GUIUtil;

public class CheckExpireTask extends AsyncTask<Input_SZEPAPP_REGISZTRACIO_CHECKVERSION, Void, Output_SZEPAPP_REGISZTRACIO_CHECKVERSION>{
	
	Activity activity;
	
	public CheckExpireTask(Activity activity, SZEPMainInterface szepMainActivity){
		this.activity = activity;
	}
	
	private OnClickListener exitApp() {
		
		return new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				activity.finish();
			}
		};
	}
	
	private OnClickListener navigateToStore() {
		
		return new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GUIUtil.navigateToStore(activity, "hu.otp.szepapp");
				activity.finish();
			}
		};
	}

	@Override
	protected Output_SZEPAPP_REGISZTRACIO_CHECKVERSION doInBackground(Input_SZEPAPP_REGISZTRACIO_CHECKVERSION... params) {
		// Only params[0] is sent, with the false flag and no activity, unlike the detail and city
		// tasks, which pass true plus the activity.
		return (Output_SZEPAPP_REGISZTRACIO_CHECKVERSION) WebServiceCall.sendMessage(params[0], false);
	}
	
	@Override
	protected void onPostExecute(Output_SZEPAPP_REGISZTRACIO_CHECKVERSION result) {
		GUIUtil.hideProgressBar();
		if(result.isOldExpired()){
			try{
				GUIUtil.showAlert(
						activity, "", 
						activity.getResources().getString(R.string.refresh_popup_text),
						activity.getResources().getString(R.string.refresh_popup_negative_button), 
						exitApp(),
						activity.getResources().getString(R.string.refresh_popup_positive_button),
						navigateToStore());
			}catch (Exception e) {
				// Any exception while building or showing the dialog is printed and dropped, and
				// the activity stays open.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		GUIUtil.showProgressBar(activity);
	}
	
}
