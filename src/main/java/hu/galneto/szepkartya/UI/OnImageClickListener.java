package hu.galneto.szepkartya.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hu.galneto.szepkartya.model.GetImageFromUrlTask;

import java.io.File;

/**
 * Opens one downloaded gallery image in an external viewer.
 */
public class OnImageClickListener implements View.OnClickListener {

	private String filepath;
	Activity activity;
	
	/**
	 * filePath is the image's number in the gallery, without the ".jpg" suffix.
	 */
	public OnImageClickListener(String filePath, Activity activity) {
		this.filepath = filePath;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file sits in the temp folder that DetailsActivity deletes in onDestroy.
		File file = new File(GetImageFromUrlTask.tempFolder(), filepath + ".jpg");
		String absolutePath = file.getAbsolutePath();
		Uri uri = Uri.parse("file://" + absolutePath);
		intent.setDataAndType(uri, "image/*");
		activity.startActivity(intent);
	}

}
