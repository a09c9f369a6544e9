/*
 * Click listener that stores an item id and its distance text when it is built, and hands both to
 * the activity's toDetails method on every click.
 */
package hu.galneto.szepkartya.UI;

import android.view.View;

public class ToDetailsClickListener implements View.OnClickListener {

	private long id;
	private String distanceString;
	private SZEPMapInterface activity;

	public ToDetailsClickListener(SZEPMapInterface activity, long id, String distanceString) {
		super();
		this.id = id;
		this.activity = activity;
		this.distanceString = distanceString;
	}

	@Override
	public void onClick(View v) {
		activity.toDetails(id, distanceString);

	}

}
