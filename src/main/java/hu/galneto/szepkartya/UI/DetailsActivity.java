/*
 * Shows the details of one acceptance point. onCreate shows a transparent placeholder, reads the
 * point ID and a distance text from the intent extras, starts GetAcceptPointDetailsTask and asks
 * for external-storage write permission. When the task hands the point to setAcceptPointDetails,
 * the resultdetails layout is inflated and filled by setAcceptPointDetailsStatic. That method
 * hides empty contact rows, links phone, web and e-mail, builds a services list only for the
 * Hungarian language setting, and fills a collapsible gallery whose thumbnails are loaded by
 * GetImageFromUrlTask. onDestroy deletes that task's temp folder, which holds the files
 * OnImageClickListener opens.
 */
package hu.galneto.szepkartya.UI;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointDetails;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.GetAcceptPointDetailsTask;
import hu.galneto.szepkartya.model.GetImageFromUrlTask;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.PermissionCheck;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class DetailsActivity extends Activity implements
						SZEPDetailsInterface {
	// Static
	/**
	 * integer for permission check
	 */
	public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 19;
	/**
	 * Read once when the class loads; setImage prefixes it to each relative image path before
	 * tagging the ImageView.
	 */
	private static final String preImageURL = hu.galneto.szepkartya.util.Settings.getImageURL();

	// Staticmethods ***********************************************************
    /**
	 * Converts dp values to pixels - according to the density of the actual cellphone.
	 * @param dp - dp value to convert to
	 */
	public static int getDpInPixels(final Context context, float dp) {
		// applyDimension multiplies dp by the screen density, and the cast truncates: 93.33dp at
		// density 3.0 gives 279.99, returned as 279.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int pixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return pixels;
	}

	/**
	 * Fills the passed view, which must hold the resultdetails ids; a null point leaves the view
	 * untouched.
	 */
	public static void setAcceptPointDetailsStatic(final Activity activity, final AcceptancePoint detailsPoint, final View view, final String distance) {
		if (detailsPoint == null)
			return;

		final TextView phone = (TextView) view.findViewById(R.id.details_tv_phone);

		final TextView web = (TextView) view.findViewById(R.id.details_tv_webpage);
		final TextView email = (TextView) view.findViewById(R.id.details_tv_email);
		final TextView name = (TextView) view.findViewById(R.id.details_tv_name);
		final TextView kuponok = (TextView) view.findViewById(R.id.details_tv_vouchers);
		final TextView cim = (TextView) view.findViewById(R.id.details_tv_address);
		final TextView distanceTextView = (TextView) view.findViewById(R.id.details_tv_distance);
		
		// Every row is made visible first and then hidden one by one, so a view filled earlier
		// does not keep rows hidden for a point that has data.
		phone.setVisibility(View.VISIBLE);
		
		web.setVisibility(View.VISIBLE);
		email.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		kuponok.setVisibility(View.VISIBLE);
		cim.setVisibility(View.VISIBLE);
		distanceTextView.setVisibility(View.VISIBLE);
		
		distanceTextView.setText(distance);
		// Bundle.getString yields null when the extra is absent, so a missing or empty distance
		// hides this row.
		if(distance == null || "".equals(distance))
			distanceTextView.setVisibility(View.GONE);

		phone.setText(detailsPoint.getPhone());
		web.setText(detailsPoint.getWebsite());
		email.setText(detailsPoint.getEmail());
		name.setText(detailsPoint.getName());
		kuponok.setText(detailsPoint.getAcceptedCategoriesString(activity));
		// Parts are joined by single spaces, e.g. "1000", "City", "Street 1" become "1000 City
		// Street 1".
		cim.setText(detailsPoint.getZipcode() + " " + detailsPoint.getCity() + " " + detailsPoint.getAddress());

		// A value that is null, empty or only whitespace hides its row; matches() must cover the
		// whole string.
		if (detailsPoint.getPhone() == null || "".equals(detailsPoint.getPhone())  || detailsPoint.getPhone().matches("^\\s+$")) {
			phone.setVisibility(View.GONE);
		}
		if (detailsPoint.getWebsite() == null || "".equals(detailsPoint.getWebsite()) || detailsPoint.getWebsite().matches("^\\s+$")) {
			web.setVisibility(View.GONE);
		}
		if (detailsPoint.getEmail() == null || "".equals(detailsPoint.getEmail()) || detailsPoint.getEmail().matches("^\\s+$")) {
			email.setVisibility(View.GONE);
		}
		// The custom pattern finds phone-like runs of digit groups, with an optional plus sign,
		// parenthesised prefixes, spaces, slashes or dashes, and links them with the "tel:"
		// scheme.
		Linkify.addLinks(phone, Pattern.compile("\\+?\\s*(\\(\\+?\\s*\\d+\\s*\\))?\\s*\\d*/?\\d*\\s*[/\\-]?\\s*(\\(?\\s*\\d+\\s*\\-?\\)?)*\\s*\\-?\\s*\\(?\\d+\\)?"), "tel:"); 
		Linkify.addLinks(web, Linkify.WEB_URLS);
		Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);

		// Must run after addLinks, because only then do the link spans exist to be replaced.
		URLSpanNoUnderline.stripUnderlines(phone);
		URLSpanNoUnderline.stripUnderlines(web);
		URLSpanNoUnderline.stripUnderlines(email);

		String szolgaltatasok = detailsPoint.getSzolgaltatasok();
		
		final TextView szolgaltatasokContentTextView = (TextView) view.findViewById(R.id.details_tv_services_content);
		// Content starts collapsed; the header click below toggles it.
		szolgaltatasokContentTextView.setVisibility(View.GONE);
		
		// The services block appears only when the text is non-empty and the saved language is
		// exactly "hu"; otherwise its header and separator are hidden.
		if(szolgaltatasok != null && szolgaltatasok.length() > 0 && EQLSharedPreferences.getSettingsLanguage(activity).equals("hu")){
			((ImageView)view.findViewById(R.id.details_img_services)).setImageResource(R.drawable.plusz);
			
			// Only in HUNG language: we show this lines
			view.findViewById(R.id.details_separator_services).setVisibility(View.VISIBLE);
			
			// StringTokenizer skips empty tokens, so "a;b;;c" becomes "- a", "- b", "- c" on three
			// lines, with no trailing newline.
			StringTokenizer stringTokenizer = new StringTokenizer(szolgaltatasok, ";");
			String formattedszolg = "";
			while(stringTokenizer.hasMoreTokens()){
				formattedszolg += "- " + stringTokenizer.nextToken();
				if(stringTokenizer.hasMoreTokens())
					formattedszolg += "\n";
			}
			szolgaltatasokContentTextView.setText(formattedszolg);
			
			// Only in HUNG language: we show this too
			view.findViewById(R.id.details_ll_services).setVisibility(View.VISIBLE);
			// Toggles the content, showing the minusz icon when open and plusz when closed.
			view.findViewById(R.id.details_ll_services).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = R.drawable.plusz;
					if (szolgaltatasokContentTextView.getVisibility() == View.GONE) {
						szolgaltatasokContentTextView.setVisibility(View.VISIBLE);
						id = R.drawable.minusz;
					} else {
						szolgaltatasokContentTextView.setVisibility(View.GONE);
						id = R.drawable.plusz;
					}
					((ImageView)view.findViewById(R.id.details_img_services)).setImageResource(id);
				}
			});
		
		} else {
			view.findViewById(R.id.details_ll_services).setVisibility(View.GONE);
			
			// The separator lookup is checked for null before it is hidden.
			if(view.findViewById(R.id.details_separator_services) != null)
				view.findViewById(R.id.details_separator_services).setVisibility(View.GONE);
		}
		
		
		// Creating galery
		final LinearLayout gallery = (LinearLayout) view.findViewById(R.id.gallery);
		// The gallery starts collapsed, matching the plusz icon set when pictures exist.
		gallery.setVisibility(View.GONE);
		int imgContents = 0;
		
		// Toggles the gallery and switches between the minusz and plusz icons.
		view.findViewById(R.id.details_ll_pictures).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = R.drawable.minusz;
				if (gallery.getVisibility() == View.GONE) {
					gallery.setVisibility(View.VISIBLE);
					id = R.drawable.minusz;
				} else {
					gallery.setVisibility(View.GONE);
					id = R.drawable.plusz;
				}
				((ImageView)view.findViewById(R.id.details_img_pictures)).setImageResource(id);
			}
		});
		// imgContents ends as a flag: 1 if at least one URL is non-empty, else 0.
		if (detailsPoint.getImageurls() != null && detailsPoint.getImageurls().size() != 0) {
			for (String str : detailsPoint.getImageurls()) {
				if (str != null && str.length() > 0) {
					imgContents++;
				}
			}
			if (imgContents == 0) {
				imgContents = 0;
			} else {
				imgContents = 1;
			}
		} else {
			imgContents = 0;
		}
		if (imgContents != 0) {
			view.findViewById(R.id.details_ll_pictures).setVisibility(View.VISIBLE);
			// If there is no pictures, we hide these lines alse
			view.findViewById(R.id.details_separator_pictures).setVisibility(View.VISIBLE);
			
			((ImageView)view.findViewById(R.id.details_img_pictures)).setImageResource(R.drawable.plusz);
			// Clears thumbnails from an earlier fill so repeated calls do not add duplicates.
			gallery.removeAllViews();
			// 1-based list position, counted before the emptiness check; it names the image for
			// the click listener and goes to the download task.
			int actImages = 0;

			for (String s : detailsPoint.getImageurls()) {
				actImages++;
				// The loop stops at the first null or empty URL, so for [a, "", b] only a is
				// shown.
				if (s != null && s.length() != 0) {
					// Each image gets a 93.33dp square frame with a background shape and a centred
					// progress bar, placed before the hidden ImageView of the same size; both go
					// to setImage.
					LinearLayout ll = new LinearLayout(gallery.getContext());
					final int width = getDpInPixels(activity, 93.33f);
					final int height = width;
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width, height);
					imageLayoutParams.setMargins(0, 0, getDpInPixels(activity, 10), 0);
					ll.setLayoutParams(imageLayoutParams);
					
					ll.setGravity(Gravity.CENTER);
					ll.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.imageshape));
					final int padding = getDpInPixels(activity, 20);
					// The spinner is a 20dp square inside the frame.
					ll.addView(new ProgressBar(gallery.getContext()), new LinearLayout.LayoutParams(padding, padding));
					gallery.addView(ll);
					
					ImageView imageView = new ImageView(gallery.getContext());
					LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(width, height);
					imageViewLayoutParams.setMargins(0, 0, getDpInPixels(activity, 10), 0);
					imageView.setLayoutParams(imageViewLayoutParams);
					imageView.setVisibility(View.GONE);
					
					// The listener opens "<position>.jpg" from GetImageFromUrlTask.tempFolder(),
					// e.g. "2.jpg" for the second URL.
					imageView.setOnClickListener(new OnImageClickListener("" + actImages, activity));
					gallery.addView(imageView);

					setImage(activity, imageView, actImages, ll, s);
				} else {
					break;
				}
			}

		} else {
			view.findViewById(R.id.details_ll_pictures).setVisibility(View.GONE);
			// If we dont have picture, we hide these lines from users
			view.findViewById(R.id.details_separator_pictures).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Tags the view with the full URL, preImageURL plus the relative path, then runs
	 * GetImageFromUrlTask on it with the position and the placeholder frame; a null view is
	 * skipped.
	 */
	private static void setImage(Context context, ImageView imageView, int actImages, LinearLayout ll, String s) {

		if (imageView != null) {
			imageView.setScaleType(ScaleType.CENTER_CROP);

			imageView.setTag(preImageURL + s);

			// The application context is passed, not the activity.
			new GetImageFromUrlTask(100, actImages, context.getApplicationContext(), ll).execute(imageView);
		}
	}

	// Activity specific variables *********************************************
	private AcceptancePoint detailsPoint;
	/**
	 * Flipped on every detailsClicked call to choose between showing and hiding the extra views.
	 */
	private boolean isDetailsShown = false;
	/**
	 * Replaced from the intent extras; setAcceptPointDetails hands it to the static fill method.
	 */
	String distanceString = "";

	// Activity methods ********************************************************
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// Transparent full-size placeholder shown until the details arrive and
		// setAcceptPointDetails replaces it.
		View emptyView = new View(getApplicationContext());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setBackgroundColor(getResources().getColor(R.color.Transparent));
		
		setContentView(emptyView);
		
		Bundle bundle = getIntent().getExtras();

		// Stays 1 only without extras; with extras but no ID key, getLong returns 0.
		long id = 1;

		if (bundle != null) {
			id = bundle.getLong("SZEPAcceptPointID");
			distanceString = bundle.getString("distanceString");
		}
		// This activity is passed in both roles; setAcceptPointDetails is its SZEPDetailsInterface
		// entry point for the loaded point.
		new GetAcceptPointDetailsTask(this, this, false).execute(new Input_AcceptPointDetails(id));
		
		// Checking permission to write and read external store
		PermissionCheck.isPermissionGrantedAndAskIfNot(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Deleting the temp folder removes the image files that the gallery click listeners open.
		super.onDestroy();
		// Deleting external temp files
		deleteRecursive(GetImageFromUrlTask.tempFolder());
	}
	
    /**
     * Listen to Permission Check Result
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    	// An empty grantResults array, as on a cancelled request, counts as failure.
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	boolean permissionFail = false;
		switch (requestCode) {
    	case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: 
    		// if request is cancelled, the result arrays are empty.
    		if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionFail = true;
    		}
    		break;
    	}
    	
    	// On failure a dialog is shown, a rationale one or a go-to-settings one as
    	// shouldShowRequestPermissionRationale decides; either dialog's button finishes the
    	// activity.
    	if(permissionFail) {
    		if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
    			
    			PermissionCheck.showRationale(this, "", getResources().getString(R.string.permission_declined_popup_text_map), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
    		} else {
    			PermissionCheck.showGoToSettingDialog(this, "", getResources().getString(R.string.permission_neverask_popup_text_map), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
    		}
    	}
    }
    
	/**
	 * Depth-first: children are deleted before their directory, because File.delete fails on a
	 * non-empty directory. A path that is neither directory nor file is left alone.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory() && fileOrDirectory != null && fileOrDirectory.listFiles() != null) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		}

	}

	/**
	 * Requires detailsPoint to be set by setAcceptPointDetails first. Shows or hides the
	 * description and services views; semicolons become newlines, so "a;b" shows as two lines.
	 * Null fields leave their views unchanged, yet the flag still flips.
	 */
	public void detailsClicked(View v) {
		String leiras = detailsPoint.getDescription();
		final String szolgaltatasokString = detailsPoint.getSzolgaltatasok();
		
		final TextView szolgaltatasokTextView = (TextView) findViewById(R.id.services);

		final LinearLayout szolgaltatasokLayout = (LinearLayout) findViewById(R.id.serviceslay);
		final TextView leirasTextView = (TextView) findViewById(R.id.description);

		szolgaltatasokTextView.setVisibility(View.VISIBLE);
		if (isDetailsShown) {
			leirasTextView.setVisibility(View.GONE);
			szolgaltatasokLayout.setVisibility(View.GONE);
		} else {
			if (leiras != null) {
				leirasTextView.setVisibility(View.VISIBLE);
				leirasTextView.setText(leiras);
			}
			if (szolgaltatasokString != null) {
				szolgaltatasokLayout.setVisibility(View.VISIBLE);
				szolgaltatasokTextView.setText(szolgaltatasokString.replace(';', '\n'));
			}
		}
		isDetailsShown = !isDetailsShown;
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity and consumes the key event.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    // Implemented interfaces **************************************************
	@Override
	public void setAcceptPointDetails(AcceptancePoint detailsPoint) {
		// Stored for detailsClicked; the inflated layout, with no parent, then replaces the
		// placeholder view.
		this.detailsPoint = detailsPoint;
		LayoutInflater layoutInflater = 
                (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		final View view = layoutInflater.inflate(R.layout.resultdetails, null);
		setContentView(view);

		setAcceptPointDetailsStatic(this,detailsPoint, view, this.distanceString);

	}
}
