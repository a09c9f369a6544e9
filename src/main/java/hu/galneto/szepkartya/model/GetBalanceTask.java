/*
 * Queries the card account balance in the background while a progress bar is shown. onPreExecute
 * shows the bar with the stored context. doInBackground sends the first input through the
 * two-argument WebServiceCall.sendMessage with false and casts the reply. onPostExecute hides the
 * bar, lets the main interface check the answer, and shows the balance only if the check passes.
 */
package hu.galneto.szepkartya.model;

import android.content.Context;
import android.os.AsyncTask;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.UI.SZEPMainInterface;
import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.webservice.WebServiceCall;
import hu.galneto.szepkartya.util.GUIUtil;

public class GetBalanceTask extends AsyncTask<Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES, Void, Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES> {

	Context  context;
	SZEPMainInterface mainInterface;
	
	public GetBalanceTask(Context context, SZEPMainInterface mainInterface) {
		
		this.context = context;	
		this.mainInterface = mainInterface;
	}
	
	@Override
	protected void onPreExecute(){
		
		GUIUtil.showProgressBar(this.context);		
	}
	
	@Override
	protected Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES doInBackground(Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES... arg) {
		
		if (arg[0]!=null)
		{
			arg[0].getIsIdentificationData();
		}	

		return (Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES) WebServiceCall.sendMessage(arg[0], false);		
	}
	
	@Override
	protected void onPostExecute(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES arg)
	{	
		// The bar is hidden before the check, so it disappears whether or not the answer is
		// accepted.
		GUIUtil.hideProgressBar();
		
		// When checkBalanceAnswer returns false, nothing more happens here and the balance view is
		// left unchanged.
		if (mainInterface.checkBalanceAnswer(arg))
		{
			mainInterface.displayErrorInsideInputTable(null, Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER, R.id.communicationErrorRow, R.id.communicationErrorRow, R.id.communicationError);
			mainInterface.showBalance(arg);
		}
	}
}
