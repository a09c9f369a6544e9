/*
 * Displays a single TextView with fixed text as the whole content of the activity.
 */
package hu.galneto.szepkartya.UI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Testtab extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView textview = new TextView(this);
		textview.setText("This is the Artists tab");
		setContentView(textview);
	}

}
