/*
 * Activity with a two-page ViewPager: page 0 is a search form whose button checks its inputs,
 * stores them in the static SearchParameters and starts SZEPMapActivity, and page 1 is a balance
 * login form that starts SZEPKartyaAppActivityLoginThread. Results come back through the
 * SZEPMainInterface callbacks checkBalanceAnswer, showBalance and setCities, which fill error
 * rows, the account history overlay or the city autocomplete. setLanguage changes the resource
 * locale and then relabels every view through updateTranslatedUI. The about page is shown by
 * hiding the pager layout and adding aboutView to a second layout; the back key and the options
 * menu undo this. State shared across callbacks includes toMenu, which picks the page on resume,
 * the isSearchClicked double-start guard, and the static city lists.
 */
package hu.galneto.szepkartya.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.OutputMessage;
import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.input.Input_CityList;
import hu.galneto.szepkartya.communication.input.Input_SZEPAPP_REGISZTRACIO_CHECKVERSION;
import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.webservice.WSUtil;
import hu.galneto.szepkartya.model.CheckExpireTask;
import hu.galneto.szepkartya.model.City;
import hu.galneto.szepkartya.model.CityNameAdapter;
import hu.galneto.szepkartya.model.GetCitiesTask;
import hu.galneto.szepkartya.model.SearchParameters;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.GUIUtil;
import hu.galneto.szepkartya.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SZEPKartyaAppActivity extends Activity implements SZEPMainInterface {
	/**
	 * Set to true by the first balance query and never reset here, so refreshErrors re-validates
	 * only after the user has tried to log in at least once.
	 */
	boolean						isLoginClicked				= false;
	/**
	 * Guards against starting the map activity twice: set at the start of a search click, cleared
	 * on each early return and again in onResume.
	 */
	private boolean				isSearchClicked				= false;
	/**
	 * Read from the "inotpdirekt" intent extra; when true, the back key returns result code 2 with
	 * the current language instead of showing the exit dialog.
	 */
	boolean						launchedFromBankApp			= false;
	/*
	 * True when the caller asked for the English language
	 */
	boolean						isEnglish					= false;

	/*
	 * Menu page to show: search, balance or about. Changed with setToMenu
	 * and by activity results, used on resume to select the pager page.
	 */
	private String				toMenu;

	private Dialog				infodialog;

	/** Akció tipusok kepernyojei: szalloas, szolgaltato, vendeglato */
	CheckBox					szallashelyCheckBox;
	/**
	 * The three checkbox states are passed to SearchParameters.setAcceptancePoints on each search
	 * click.
	 */
	CheckBox					vendeglatoCheckBox;
	CheckBox					szabadidoCheckBox;
	/**
	 * Toggle states are read only at search time; nearToggle and countryToggle select the search
	 * type, and the three distance toggles map to 200, 1000 or 5000.
	 */
	ToggleButton				nearToggle;
	ToggleButton				countryToggle;
	ToggleButton				m200Toggle;
	ToggleButton				km1Toggle;
	ToggleButton				km5Toggle;
	/**
	 * City autocomplete field, made visible only in country mode; its adapter is attached once the
	 * static city list is available.
	 */
	AutoCompleteTextView		searchBox;

	/** Lekerdezes kepernyo, szamlaegyenleg */
	View						overallSearchView;
	/**
	 * Created in onCreate and added on top of the balance page below the logo; hidden until
	 * showBalance, and hidden again by quitQuery.
	 */
	private AccountHistoryListView	acchistoryView;			// history view
	private View				balanceView;
	LayoutInflater				layoutInflater;
	/**
	 * Both inputs are masked with PasswordTransformationMethod; the account field may hold a row
	 * of X placeholders instead of a real number.
	 */
	EditText					telecodeInput;
	EditText					accountInput;
	ViewPager					viewPager;
	MyAdapter					pagerAdapter;
	/**
	 * Tracks the pager, so it draws one indicator per page that the adapter reports.
	 */
	private PageIndicator						mIndicator;

	private View				aboutView;			// nevjegy
	/**
	 * True while aboutView sits in addLay with the pager layout hidden; the back key and
	 * onOptionsItemSelected check it to restore the pager.
	 */
	private boolean				onNevjegyPage				= false;

	/**
	 * Static, so the list outlives this activity instance; null or empty makes onToggle fetch it,
	 * and setCities fills it.
	 */
	private static ArrayList<City>	cities;

	/**
	 * Holds getShownName of each entry in cities, in the same order; the search click uses it for
	 * the exact-match test before falling back to a normalized comparison.
	 */
	private static ArrayList<String>	cityStrings;

	/*
	 * checks in the background whether this app version is still enabled
	 */
	private void checkIsDisabled() {
		// The Handler is bound to the calling UI thread, so the posted Runnable that checks the
		// network and starts CheckExpireTask runs on the UI thread, not on the new thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				final Input_SZEPAPP_REGISZTRACIO_CHECKVERSION inp = new Input_SZEPAPP_REGISZTRACIO_CHECKVERSION();
				handler.post(new Runnable() {
					public void run() {
						// Without network the task is not started at all; only the no-network
						// error is shown.
						if (WSUtil.isNetworkAvailable(getApplicationContext())) {
							new CheckExpireTask(SZEPKartyaAppActivity.this, SZEPKartyaAppActivity.this).execute(inp);
						} else {
							GUIUtil.showNoNetworkError(SZEPKartyaAppActivity.this);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Info ikonokra akkor ha dialog kell (pl szallas lekerdezes elott)) show
	 * kell
	 * 
	 * @param theView
	 * @param theActivity
	 */
	public static void infoClickStatic(View theView, Activity theActivity) {
		// Empty defaults mean any view id other than the three info icons still opens a dialog,
		// with an empty title and empty texts.
		String title = "", catchphrase = "", text = "";
		if (theView.getId() == R.id.szabadidoinfo) {
			title = theActivity.getResources().getString(R.string.szabadidoinfotitle);
			catchphrase = theActivity.getResources().getString(R.string.szabadidoinfocatchphrase);
			text = theActivity.getResources().getString(R.string.szabadidoinfo);
		} else if (theView.getId() == R.id.szallashelyinfo) {
			title = theActivity.getResources().getString(R.string.szallashelyinfotitle);
			catchphrase = theActivity.getResources().getString(R.string.szallashelyinfocatchphrase);
			text = theActivity.getResources().getString(R.string.szallashelyinfo);

		} else if (theView.getId() == R.id.vendeglatoinfo) {
			title = theActivity.getResources().getString(R.string.vendeglatasinfotitle);
			catchphrase = theActivity.getResources().getString(R.string.vendeglatasinfocatchphrase);
			text = theActivity.getResources().getString(R.string.vendeglatasinfo);
		}
		// A new Dialog is built on every click; this local is separate from the infodialog field.
		final Dialog infodialog = new Dialog(theActivity);
		infodialog.setTitle(title);
		infodialog.setContentView(R.layout.infodialog);
		final Button okbut = (Button) infodialog.findViewById(R.id.infodialogokbutton);
		TextView catch_ = (TextView) infodialog.findViewById(R.id.infodialogcatchphrase);
		TextView text_ = (TextView) infodialog.findViewById(R.id.infodialogtext);
		catch_.setText(catchphrase);
		text_.setText(text);

		// ok button
		okbut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				infodialog.dismiss();
			}
		});
		try { // title and divider colored orange
			// getIdentifier returns 0 when the platform has no such id. Any exception from the
			// lookup or the coloring is only printed, so the dialog still shows with default
			// styling.
			int dividerId = infodialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
			infodialog.getWindow().setTitleColor(theActivity.getResources().getColor(R.color.orangeDefault));

			View divider = infodialog.getWindow().getDecorView().findViewById(dividerId);
			divider.setBackgroundColor(theActivity.getResources().getColor(R.color.orangeDefault));

		} catch (Exception e) {
			e.printStackTrace();
		}
		infodialog.show();
	}

	/**
	 * refresh only when fields changing
	 */
	private void refreshErrors() {
		// Re-validates the current field contents so error texts are rebuilt with the active
		// locale, for example right after onLangChanged.
		if (isLoginClicked) {
			String accountTxt = accountInput.getText().toString();
			String telecodeTxt = telecodeInput.getText().toString();
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES inp = new Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(accountTxt,
					telecodeTxt, getResources(), ((CheckBox) findViewById(R.id.szep_login_cb_rememberMe)).isChecked(),
					this);
			// The map is keyed "isIdentificationData" and "isSecretData", the keys
			// displayErrorRows reads; null or empty means the input passed validation.
			Map<String, String> errormap = inp.validate();
			if (errormap == null || errormap.size() == 0) {
				hideErrorRows();
				if (!WSUtil.isNetworkAvailable(getApplicationContext()))
					GUIUtil.showNoNetworkError(this);
			} else {
				// display
				displayErrorRows(errormap);
			}
		}
	}

	/**
	 * if remember me is checked and a card number is saved, show X's in the
	 * account field; the telecode is always cleared
	 */
	private void rememberMeFillIn() {
		// Each change of the checkbox is stored at once as the string "true" or "false" under
		// REMEMBERMECHECKED.
		CheckBox cb = (CheckBox) balanceView.findViewById(R.id.szep_login_cb_rememberMe);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EQLSharedPreferences.setSettingsPreference(SZEPKartyaAppActivity.this, "REMEMBERMECHECKED",
						isChecked ? "true" : "false");
			}
		});
		String accSaved = EQLSharedPreferences.getSettingsPreference(this, "CARDNUMBER");
		String rememberMeChecked = EQLSharedPreferences.getSettingsPreference(this, "REMEMBERMECHECKED");
		// This setChecked fires the listener above, which writes the same value back to the
		// preferences.
		cb.setChecked(rememberMeChecked.equals("true"));
		// With a saved CARDNUMBER and remember-me on, the field gets ten X characters rather than
		// the number; the key listener in setBalanceViewContents clears the field on delete
		// because it starts with "X".
		if (accSaved != null && !"".equals(accSaved) && rememberMeChecked.equals("true")) {
			cb.setChecked(true);
			accountInput.setText("XXXXXXXXXX");

		} else {
			accountInput.setText("");
		}
		// The telecode is cleared in both branches, so it must be typed again after every fill-in.
		telecodeInput.setText("");
	}

	private void setLanguage(String language) {
		Locale locale;
		Configuration config;
		// Only "en" and "hu" change the locale; any other value, such as null, leaves the
		// configuration alone but still runs updateTranslatedUI.
		if ("en".equals(language)) {
			locale = Locale.ENGLISH;
			Locale.setDefault(Locale.ENGLISH);
			config = new Configuration();
			config.locale = Locale.ENGLISH;
			// Updating the base context configuration makes later getString calls, including those
			// in updateTranslatedUI, return strings in the chosen language.
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			EQLSharedPreferences.setSettingsLanguage(this, "en");
			// The button shows the language the user can switch to: with English active it reads
			// "HUN", with Hungarian it reads "ENG".
			GUIUtil.setLabelText(this, R.id.langbutton, "HUN");

		} else if ("hu".equals(language)) {
			locale = new Locale("hu");
			Locale.setDefault(locale);
			config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			EQLSharedPreferences.setSettingsLanguage(this, "hu");
			GUIUtil.setLabelText(this, R.id.langbutton, "ENG");
		}
		// frissiti az aktiv aktivity uiit
		updateTranslatedUI(this);
	}

	/**
	 * Views already inflated keep their old text after a locale change, so each label is re-read
	 * from resources and pushed to its view id in the given activity; static so other activities
	 * can relabel themselves the same way.
	 */
	public static void updateTranslatedUI(Activity act){
		/** Kereses */
		GUIUtil.setLabelText(act, R.id.togglenear, act.getString(R.string.near));
		GUIUtil.setLabelText(act, R.id.togglecountry, act.getString(R.string.country));
		GUIUtil.setLabelText(act, R.id.toggle200m, act.getString(R.string.m200));
		GUIUtil.setLabelText(act, R.id.toggle1km, act.getString(R.string.km1));
		GUIUtil.setLabelText(act, R.id.toggle5km, act.getString(R.string.km5));
		GUIUtil.setLabelText(act, R.id.searchbox, act.getString(R.string.searchbyname));
		GUIUtil.setLabelText(act, R.id.szallashely, act.getString(R.string.szallashely));
		GUIUtil.setLabelText(act, R.id.szabadido, act.getString(R.string.szabadido));
		GUIUtil.setLabelText(act, R.id.vendeglato, act.getString(R.string.vendeglato));

		GUIUtil.setLabelText(act, R.id.searchButton, act.getString(R.string.search));
		GUIUtil.setLabelText(act, R.id.search_1, act.getString(R.string.search));

		/** Szamlaegyenleg */
		GUIUtil.setLabelText(act, R.id.balance1, act.getString(R.string.balance1));
		GUIUtil.setLabelText(act, R.id.accountlast10, act.getString(R.string.balance2));
		GUIUtil.setLabelText(act, R.id.telecode, act.getString(R.string.balance3));

		GUIUtil.setLabelText(act, R.id.querybutton, act.getString(R.string.balance4));

		GUIUtil.setLabelText(act, R.id.about, act.getString(R.string.about));
		GUIUtil.setLabelText(act, R.id.nevjegybutton, act.getString(R.string.about));

		/** Common elements */
		GUIUtil.setLabelText(act, R.id.balance, act.getString(R.string.balance));
		GUIUtil.setLabelText(act, R.id.search, act.getString(R.string.search));

		GUIUtil.setLabelText(act, R.id.loading, act.getString(R.string.loading));

		GUIUtil.setLabelText(act, R.id.szamla1, act.getString(R.string.szamla1));
		GUIUtil.setLabelText(act, R.id.szamla1_1, act.getString(R.string.szamla1));
		GUIUtil.setLabelText(act, R.id.szamla2, act.getString(R.string.szamla2));
		GUIUtil.setLabelText(act, R.id.szamla2_1, act.getString(R.string.szamla2));
		GUIUtil.setLabelText(act, R.id.szamla3, act.getString(R.string.szamla3));
		GUIUtil.setLabelText(act, R.id.szamla3_1, act.getString(R.string.szamla3));
		GUIUtil.setLabelText(act, R.id.deviza,  act.getString(R.string.deviza));
		GUIUtil.setLabelText(act, R.id.deviza_2,  act.getString(R.string.deviza));
		GUIUtil.setLabelText(act, R.id.balancedate,  act.getString(R.string.balancedate));
		GUIUtil.setLabelText(act, R.id.balancedate_2,  act.getString(R.string.balancedate));
		GUIUtil.setLabelText(act, R.id.querybutton2, act.getString(R.string.quit));

		/** Szallashely popup */
		GUIUtil.setLabelText(act, R.id.telephone, act.getString(R.string.telephone));
		GUIUtil.setLabelText(act, R.id.sortbyName, act.getString(R.string.sortbyname));
		GUIUtil.setLabelText(act, R.id.sortbyDistance, act.getString(R.string.sortbydistance));
		GUIUtil.setLabelText(act, R.id.paymentmethodtext, act.getString(R.string.fizetesimod));

		GUIUtil.setLabelText(act, R.id.noacceptancepointstv, act.getString(R.string.noacceptpoint));
		GUIUtil.setLabelText(act, R.id.detailsbutton, act.getString(R.string.details));
		GUIUtil.setLabelText(act, R.id.telephone, act.getString(R.string.telephone));

		/** Nevjegy */
		GUIUtil.setLabelText(act, R.id.about1, act.getString(R.string.about1));
		GUIUtil.setLabelText(act, R.id.about2, act.getString(R.string.about2));
		GUIUtil.setLabelText(act, R.id.about3, act.getString(R.string.about3));
		GUIUtil.setLabelText(act, R.id.about4, act.getString(R.string.about4));
		GUIUtil.setLabelText(act, R.id.about5, act.getString(R.string.about5));
		GUIUtil.setLabelText(act, R.id.about6, act.getString(R.string.about6));
		GUIUtil.setLabelText(act, R.id.about7, act.getString(R.string.about7));
		GUIUtil.setLabelText(act, R.id.about8, act.getString(R.string.about8));
		GUIUtil.setLabelText(act, R.id.about9, act.getString(R.string.about9));
		GUIUtil.setLabelText(act, R.id.about10, act.getString(R.string.about10));
		GUIUtil.setLabelText(act, R.id.services, act.getString(R.string.services));

		GUIUtil.setLabelText(act, R.id.loading, act.getString(R.string.loading));
		GUIUtil.setLabelText(act, R.id.szep_login_cb_rememberMe, act.getString(R.string.szeprememberMe));

		/** Szamla tortenet */
		GUIUtil.setLabelText(act, R.id.no_history_text, act.getString(R.string.no_history_text));
		GUIUtil.setLabelText(act, R.id.accounthistoryheadertitle, act.getString(R.string.acchistory));
		GUIUtil.setLabelText(act, R.id.balance_title_text, act.getString(R.string.balance1));
		
		/** Szamla tortenet nyelv beallitasa */
		AccountHistoryListView.setLanguages();
	}

	@Override
	public boolean checkBalanceAnswer(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES outp) {
		// The loop stops at the first non-INFO message. For example, messages [INFO, ERROR a,
		// ERROR b] log the INFO, show a's text in the communication error row, return false and
		// ignore b.
		boolean result = true;
		for (OutputMessage m : outp.getMessages()) {
			if (m.getType().equals(OutputMessage.Severity.INFO)) {
				Log.i("INFO", "INFO: " + m.getMessage());
			} else {
				Map<String, String> errors_serv = new HashMap<String, String>();
				errors_serv.put(Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER,
						ResourceUtil.errorcodeToString(m.getMessage(), getResources()));
				this.displayErrorInsideInputTable(errors_serv,
						Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER, R.id.communicationErrorRow,
						R.id.communicationErrorRow, R.id.communicationError);
				Log.e("Error", " ERROR:" + m.getMessage());
				// This specific message code also makes the activity call clearLoginData with
				// true.
				if ("PUBLIKUSKULCSHIBA".equals(m.getMessage())) {
					Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.clearLoginData(true, this);
				}
				result = false;
				break;
			}
		}
		// After the loop, clearLoginDataIfFirstTry is called on any error and
		// saveSuccessfullFirstTry on success.
		if (!result) {
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.clearLoginDataIfFirstTry(this);
		} else {
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.saveSuccessfullFirstTry(this);
		}
		return result;
	}
	

	@Override
	public boolean displayErrorInsideInputTable(Map<String, String> errors, String key, int inputTableRow, int errorRow,
			int errorTextView) {
		// inputTableRow is not read; only errorRow and errorTextView are looked up.
		TextView tv = (TextView) findViewById(errorTextView);
		LinearLayout row = (LinearLayout) findViewById(errorRow);

		// Returns true only when the map holds a value for key; a null map or a missing key hides
		// the row, and the null check there guards pages where the row is not present.
		if (errors != null && errors.get(key) != null) {
			row.setVisibility(View.VISIBLE);
			tv.setText(errors.get(key));
			return true;
		} else {
			if (row != null) {
				row.setVisibility(View.GONE);
			}
		}
		return false;
	}

	public void displayErrorRows(Map<String, String> errorm) {
		// Keys match those produced by Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.validate, one
		// error row per input field.
		displayErrorInsideInputTable(errorm, "isIdentificationData",
				R.id.accountlast10Row, R.id.accountlast10ErrorRow, R.id.accountlast10Error);
		displayErrorInsideInputTable(errorm, "isSecretData", R.id.telecodeRow,
				R.id.telecodeErrorRow, R.id.telecodeError);
	}

	/*
	 * Menu page to show: search, balance or about
	 */
	public String getToMenu() {
		return toMenu;
	}

	public void hideErrorRows() {
		// Passing a null map makes displayErrorInsideInputTable take its hide branch, so all three
		// rows are set to GONE.
		displayErrorInsideInputTable(null, "isIdentificationData",
				R.id.accountlast10Row, R.id.accountlast10ErrorRow, R.id.accountlast10Error);
		displayErrorInsideInputTable(null, "isSecretData", R.id.telecodeRow,
				R.id.telecodeErrorRow, R.id.telecodeError);
		displayErrorInsideInputTable(null, Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER,
				R.id.communicationErrorRow, R.id.communicationErrorRow, R.id.communicationError);
	}

	/**
	 * Info ikonokra akkor ha dialog kell (pl szallas lekerdezes elott)) show
	 * kell
	 * 
	 * @param theView
	 */
	public void infoClick(View theView) {
		SZEPKartyaAppActivity.infoClickStatic(theView, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A "szepmenu" extra in the returned intent overrides toMenu; onResume, which follows an
		// activity result, then moves the pager to that page.
		if (data != null) {
			Bundle extra = data.getExtras();
			if (extra != null) {
				toMenu = extra.getString("szepmenu");
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// RGBX_8888 gives the window a 32-bit surface format.
		this.getWindow().setFormat(PixelFormat.RGBX_8888);
	}

	public void onBalanceQuery(View v) {
		// Created on the UI thread so the login thread can post its results back to it.
		final Handler handler = new Handler();
		isLoginClicked = true;
		// Old validation and server errors are cleared before each new attempt.
		hideErrorRows();

		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is closed using the clicked button's window token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Network availability is sampled here on the UI thread and handed to the login thread,
		// together with the field texts read at click time.
		boolean isIntAvailable = WSUtil.isNetworkAvailable(getApplicationContext());
		final String accountTxt = accountInput.getText().toString();
		final String telecodeTxt = telecodeInput.getText().toString();
		new SZEPKartyaAppActivityLoginThread(this, accountTxt, telecodeTxt, handler, isIntAvailable).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String msg = null;
		// Only landscape and portrait produce a toast; any other orientation value returns
		// silently.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			msg = "landscape";
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			msg = "portrait";
		} else {
			return;
		}
		Toast.makeText(SZEPKartyaAppActivity.this, msg,
				Toast.LENGTH_SHORT).show();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lang = null;
		// Intent extras decide both the language and the bank-app mode; without extras the stored
		// language preference is used.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			isEnglish = b.getBoolean("isenglish");
			launchedFromBankApp = b.getBoolean("inotpdirekt");
			lang = isEnglish ? "en" : "hu";
		} else {
			lang = EQLSharedPreferences.getSettingsLanguage(this);
		}
		// Called before setContentView so the layout is inflated with the chosen locale, and again
		// after it so the language button and labels, which exist only once the layout is set, get
		// relabeled.
		this.setLanguage(lang);
		setContentView(R.layout.fragment_pager);
		this.setLanguage(lang);
		// The search page is the default target for onResume.
		toMenu = "search";
		if (savedInstanceState != null) {
			savedInstanceState.getString("szepmenu");
		}
		viewPager = (ViewPager) this.findViewById(R.id.pager);

		layoutInflater = getLayoutInflater();

		// generate about view
		aboutView = layoutInflater.inflate(R.layout.about, null);

		// generate balance view
		balanceView = layoutInflater.inflate(R.layout.balancelogin, null);

		// The balance details block is removed from the login layout; the account history view
		// added below takes over showing balance data.
		LinearLayout balanceLayout = (LinearLayout) balanceView.findViewById(R.id.balance_view_linearlayout);
		balanceLayout.removeView(balanceView.findViewById(R.id.balancedetails));
		// history view
		acchistoryView = new AccountHistoryListView(this, balanceView);
		acchistoryView.setVisibility(View.GONE);
		// The BELOW rule is added to the same params object already set on the view, so it is in
		// effect when the view is added to the RelativeLayout.
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		acchistoryView.setLayoutParams(rparams);
		rparams.addRule(RelativeLayout.BELOW, R.id.logo);
		((RelativeLayout) balanceView).addView(acchistoryView);
		// The history view's quit button returns the balance page to the login form through
		// quitQuery.
		acchistoryView.findViewById(R.id.querybutton2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onQuitQuery(v);
			}
		});

		// generate search view, contains tabs
		overallSearchView = layoutInflater.inflate(R.layout.overallsearch, null);
		// Both page setups run before the adapter is created, because they bind the fields that
		// the listeners and rememberMeFillIn use.
		setOverallSearchViewContents(overallSearchView); // splitting into
															// further methods
		// balance view
		setBalanceViewContents(balanceView);
		// add all the views
		List<View> views = new ArrayList<View>();
		// Index 0 is search and index 1 is balance; onOptionsItemSelected, onRestoreInstanceState
		// and onResume rely on these numbers.
		views.add(0, overallSearchView);
		views.add(1, balanceView);
		pagerAdapter = new MyAdapter(views);
		pagerAdapter.setinflater(layoutInflater);
		pagerAdapter.setViewPager(viewPager);
		viewPager.setAdapter(pagerAdapter);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The indicator must be attached after the adapter is set so it can read the page count.
		mIndicator.setViewPager(viewPager);

		// check version in background
		checkIsDisabled();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the about page only returns to the pager and relabels it; the activity stays
			// open.
			if (onNevjegyPage) {
				LinearLayout pagerLayout = (LinearLayout) findViewById(R.id.pagerLay); // mainlay
				((LinearLayout) SZEPKartyaAppActivity.this.findViewById(R.id.addLay)).removeAllViews();
				pagerLayout.setVisibility(View.VISIBLE);
				onNevjegyPage = false;
				Button lowerb = (Button) findViewById(R.id.nevjegybutton);
				lowerb.setVisibility(View.VISIBLE);
				updateTranslatedUI(this);
			} else if (launchedFromBankApp) {
				// back to the calling app
				Intent retIntent = new Intent();
				// The caller receives the current language in the "language" extra with result
				// code 2, and the default back handling then closes the activity.
				retIntent.putExtra("language", EQLSharedPreferences.getSettingsLanguage(this));
				setResult(2, retIntent);
				super.onKeyDown(keyCode, event);
			} else {
				GUIUtil.exitDialog(this);
			}
			// The back key is always consumed here, whichever branch ran.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by user click, eng hun changes
	 * 
	 * @param theview
	 */
	public void onLangChanged(View theview) {
		// Switches to the language opposite the stored one, then re-runs validation so visible
		// error texts appear in the new language.
		String lang = EQLSharedPreferences.getSettingsLanguage(SZEPKartyaAppActivity.this);
		if ("en".equals(lang)) {
			setLanguage("hu");
		} else if ("hu".equals(lang)) {
			setLanguage("en");
		}
		refreshErrors();
	}

	public void onNevjegyClicked(View v) {
		LinearLayout pagerLayout = (LinearLayout) findViewById(R.id.pagerLay); // mainlay
		// The about page is not a pager page: the pager layout is hidden and aboutView is added to
		// addLay, and the back key and menu reverse this by removing all views from addLay.
		pagerLayout.setVisibility(View.GONE);
		((LinearLayout) SZEPKartyaAppActivity.this.findViewById(R.id.addLay)).addView(aboutView);
		onNevjegyPage = true;
		Button lowerb = (Button) findViewById(R.id.nevjegybutton);
		lowerb.setVisibility(View.GONE);
		// make links clickable
		TextView facebooklink = (TextView) findViewById(R.id.about10);
		// Labels are updated before Linkify runs; setting the text afterwards would replace the
		// text and drop the link spans.
		TextView szeplink = (TextView) findViewById(R.id.about7);
		updateTranslatedUI(this);
		Linkify.addLinks(facebooklink, Linkify.ALL);
		Linkify.addLinks(szeplink, Linkify.ALL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item first leaves the about page, so the chosen pager page is actually visible.
		if (onNevjegyPage) {
			// mainlay
			LinearLayout pagerLayout = (LinearLayout) findViewById(R.id.pagerLay);
			((LinearLayout) SZEPKartyaAppActivity.this.findViewById(R.id.addLay)).removeAllViews();
			pagerLayout.setVisibility(View.VISIBLE);
			onNevjegyPage = false;
			Button lowerb = (Button) findViewById(R.id.nevjegybutton);
			lowerb.setVisibility(View.VISIBLE);
			updateTranslatedUI(this);
		}
		// The balance item moves to page 1 and the search item to page 0; other items go to the
		// default handling.
		if (item.getItemId() == R.id.balance) {
			viewPager.setCurrentItem(1);
			return true;
		} else if (item.getItemId() == R.id.search) {
			viewPager.setCurrentItem(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Pausing always resets the balance page to the login form, so a shown balance is not
		// visible again when the user returns.
		quitQuery();
		super.onPause();
	}

	/**
	 * quit query
	 * 
	 * @param v
	 */
	public void onQuitQuery(View v) {
		quitQuery();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// A saved "szepmenu" value of "search" or "balance" selects page 0 or 1; any other
			// value or null leaves the current page.
			String menu = savedInstanceState.getString("szepmenu");
			if (menu != null) {
				if ("search".equals(menu)) {
					viewPager.setCurrentItem(0);
				} else if ("balance".equals(menu)) {
					viewPager.setCurrentItem(1);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// to prevent starting search activity 2 times in a row when coming
		// back to this activity
		isSearchClicked = false;
		// toMenu is "search" after onCreate unless setToMenu or an activity result changed it.
		if (toMenu != null) {
			if ("search".equals(toMenu)) {
				viewPager.setCurrentItem(0);
			} else if ("balance".equals(toMenu)) {
				viewPager.setCurrentItem(1);
			} else if ("about".equals(toMenu)) {
				viewPager.setCurrentItem(2);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// GUIUtil.dialog is a shared static dialog; it is dismissed whenever this activity stops.
		if (GUIUtil.dialog != null)
			GUIUtil.dialog.dismiss();
	}

	/**
	 * akcio tipusok kezeleset egyesito metodus
	 * 
	 * @param v
	 */
	public void onToggle(View v) {
		// Click handler for the type toggles, whose parent is a RadioGroup; checking the id there
		// fires the group listener, which unchecks the other toggles.
		ToggleButton actual = (ToggleButton) v;

		int id = v.getId(); 
		if (actual.isChecked()) {
			((RadioGroup) v.getParent()).check(id);
			// Country mode swaps the distance group for the city search box.
			if (id == R.id.togglecountry) { // terkep kereses
				overallSearchView.findViewById(R.id.distanceChooseGroup).setVisibility(View.GONE);
				overallSearchView.findViewById(R.id.searchbox).setVisibility(View.VISIBLE);
				// Without a city list and without network, the mode falls back by clicking the
				// near toggle, which runs this method again for near, and then shows the error.
				if (cities == null || cities.size() == 0) {
					if (!WSUtil.isNetworkAvailable(this.getApplicationContext())) {
						findViewById(R.id.togglenear).performClick();
						GUIUtil.showNoNetworkError(SZEPKartyaAppActivity.this);
					} else {
						((RadioGroup) v.getParent()).check(id);
						// GetCitiesTask reports back through setCities, which attaches the adapter
						// once the list arrives.
						new GetCitiesTask(SZEPKartyaAppActivity.this, SZEPKartyaAppActivity.this).execute(new Input_CityList());
					}
				} else {
					// When the list is already loaded, the adapter is attached right away;
					// threshold 0 lets suggestions show for short input.
					CityNameAdapter adapter = new CityNameAdapter(this,
							android.R.layout.simple_dropdown_item_1line, cityStrings, cities);

					searchBox.setAdapter(adapter);
					searchBox.setThreshold(0);
					searchBox
							.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									// Choosing a suggestion closes the soft keyboard.
									imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
								}
							});
				}
			} else if (id == R.id.togglenear) {
				// Near mode shows the distance toggles and hides the city box.
				overallSearchView.findViewById(R.id.distanceChooseGroup).setVisibility(View.VISIBLE);
				overallSearchView.findViewById(R.id.searchbox).setVisibility(View.GONE);
			}
		} else {
			// Tapping an already checked toggle unchecks it, so it is checked again to keep one
			// mode selected; ToggleButton.setChecked replaces the text with its on or off text, so
			// the label is set back afterwards.
			actual.setChecked(true);
			// keep text
			if (id == R.id.togglecountry) {
				actual.setText(R.string.country);
			} else if (id == R.id.togglenear) {
				actual.setText(R.string.near);
			}
		}
	}

	public void quitQuery() {
		// Returns the balance page to its login state: login form shown, history hidden, fields
		// refilled, errors hidden, about button shown again.
		balanceView.findViewById(R.id.balancelogin).setVisibility(View.VISIBLE);
		acchistoryView.setVisibility(View.GONE);
		rememberMeFillIn();
		hideErrorRows();
		Button lowerb = (Button) findViewById(R.id.nevjegybutton);
		lowerb.setVisibility(View.VISIBLE);
	}

	/**
	 * balance rész view-jainak a bevitele
	 * 
	 * @param acView
	 */
	public void setBalanceViewContents(View acView) {
		telecodeInput = (EditText) acView.findViewById(R.id.telecode);
		// Both the telecode and the account field are masked as password input.
		telecodeInput.setTransformationMethod(new PasswordTransformationMethod());
		accountInput = (EditText) acView.findViewById(R.id.accountlast10);
		accountInput.setTransformationMethod(new PasswordTransformationMethod());
		accountInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete on the X placeholder clears the whole field and consumes the key, so no
				// single character is removed from the placeholder.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String s = accountInput.getText().toString();
					if (s != null && s.startsWith("X")) {
						accountInput.setText("");
						return true;
					}
					// Every other key, and delete on real input, falls through to normal editing.
					return false;
				} else {
					return false;
				}
			}
		});
		// Requires telecodeInput and accountInput to be bound first, since rememberMeFillIn writes
		// to both.
		rememberMeFillIn();
	}

	@Override
	public void setCities(ArrayList<City> incities) {
		// A null or empty list puts the search back into near mode and shows the no-network error.
		if (incities == null || incities.size() == 0) {
			findViewById(R.id.togglenear).performClick();
			GUIUtil.showNoNetworkError(SZEPKartyaAppActivity.this);
		} else {
			setOverallSearchViewContents(overallSearchView); // tab reload
			// to set background of the city autocompleteedittext
			cities = incities;
			// cityStrings is rebuilt in the same order as cities, so each position in both lists
			// refers to the same city.
			cityStrings = new ArrayList<String>();
			for (City city : cities) {
				cityStrings.add(city.getShownName());
			}
			// The adapter receives both the names and the City objects.
			CityNameAdapter adapter = new CityNameAdapter(this, android.R.layout.simple_dropdown_item_1line,
					cityStrings, cities);

			searchBox.setAdapter(adapter);
			searchBox.setThreshold(0);
			searchBox.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * Checks only the toggle whose id was selected and unchecks the rest; because setChecked
	 * overwrites ToggleButton text, the country and near labels are restored on each pass.
	 */
	private RadioGroup.OnCheckedChangeListener	TypeToggleListener	= new RadioGroup.OnCheckedChangeListener() {
														@Override
														public void onCheckedChanged(RadioGroup group, int checkedId) {
															// go through the
															// radiogroups
															// button set it to
															// checked if it is
															// the selected one
															// else if false
															for (int i = 0; i < group.getChildCount(); i++) {
																final ToggleButton child = (ToggleButton) group
																		.getChildAt(i);
																child.setChecked(child.getId() == checkedId);
																int id = child.getId();
																if (id == R.id.togglecountry) {
																	child.setText(R.string.country);
																} else if (id == R.id.togglenear) {
																	child.setText(R.string.near);
																}
															}
														}
													};
	/**
	 * Same one-of-many rule for the distance toggles; these keep their own on and off texts, so no
	 * labels are restored.
	 */
	private RadioGroup.OnCheckedChangeListener	DistanceToggleListener	= new RadioGroup.OnCheckedChangeListener() {
														@Override
														public void onCheckedChanged(RadioGroup group, int checkedId) {
															// go through the
															// radiogroups
															// button set it to
															// checked if it is
															// the selected one
															// else if false
															for (int i = 0; i < group.getChildCount(); i++) {
																final ToggleButton child = (ToggleButton) group
																		.getChildAt(i);
																child.setChecked(child.getId() == checkedId);
															}
														}
													};


	/**
	 * set all the view fields after the view created
	 * 
	 * @param acView
	 */
	public void setOverallSearchViewContents(final View acView) {
		// Rebinds every search field and listener to acView; setCities calls this again, replacing
		// the click listener.
		searchBox = (AutoCompleteTextView) acView.findViewById(R.id.searchbox);
		RadioGroup rgp = (RadioGroup) acView.findViewById(R.id.typeChooseGroup);
		RadioGroup rgp2 = (RadioGroup) acView.findViewById(R.id.distanceChooseGroup);
		rgp.setOnCheckedChangeListener(TypeToggleListener);
		rgp2.setOnCheckedChangeListener(DistanceToggleListener);

		// set search settings list
		szallashelyCheckBox = (CheckBox) acView.findViewById(R.id.szallashelycb);
		vendeglatoCheckBox = (CheckBox) acView.findViewById(R.id.vendeglatocb);
		szabadidoCheckBox = (CheckBox) acView.findViewById(R.id.szabadidocb);

		// set search settings toggles
		nearToggle = (ToggleButton) acView.findViewById(R.id.togglenear);
		nearToggle.setText(R.string.near);
		countryToggle = (ToggleButton) acView.findViewById(R.id.togglecountry);
		countryToggle.setText(R.string.country);
		m200Toggle = (ToggleButton) acView.findViewById(R.id.toggle200m);
		km1Toggle = (ToggleButton) acView.findViewById(R.id.toggle1km);
		km5Toggle = (ToggleButton) acView.findViewById(R.id.toggle5km);

		Button searchB = (Button) acView.findViewById(R.id.searchButton);
		searchB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second click while a search is already starting is ignored.
				if (isSearchClicked) {
					return;
				}
				isSearchClicked = true;
				if (!WSUtil.isNetworkAvailable(SZEPKartyaAppActivity.this.getApplicationContext())) {
					isSearchClicked = false;
					GUIUtil.showNoNetworkError(SZEPKartyaAppActivity.this);
					return;
				}
				SearchParameters.setAcceptancePoints(szallashelyCheckBox.isChecked(), vendeglatoCheckBox.isChecked(),
						szabadidoCheckBox.isChecked());
				if (nearToggle.isChecked()) {
					// An empty LOCATION_PROVIDERS_ALLOWED setting means no location provider is
					// enabled, so near search stops with the GPS error.
					String provider = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					if ("".equals(provider)) {
						isSearchClicked = false;
						GUIUtil.showNoGPSError(SZEPKartyaAppActivity.this);
						return;
					}
					SearchParameters.setSearchtype(SearchParameters.NEARSEARCH);
					// Distances are in metres: 200, 1000 and 5000. If no distance toggle is
					// checked, no distance is set here.
					if (m200Toggle.isChecked()) {
						SearchParameters.setDistanceForSearch(200);
					} else if (km1Toggle.isChecked()) {
						SearchParameters.setDistanceForSearch(1000);
					} else if (km5Toggle.isChecked()) {
						SearchParameters.setDistanceForSearch(5000);

					}
				} else if (countryToggle.isChecked()) {
					boolean cityfound = false;
					String text = searchBox.getText().toString();
					// Text not found exactly in cityStrings is compared again after lowercasing
					// and removing special characters; for example typing "budapest" matches a
					// shown name "Budapest", and the shown name is then stored as the search city.
					if (cityStrings == null || !cityStrings.contains(text)) {
						if ("".equals(text)) {
							isSearchClicked = false;
							GUIUtil.showAlert(SZEPKartyaAppActivity.this, getResources().getString(R.string.nogivencity));
							return;
						}
						// the city list may still be loading
						if (cities != null) {
							// The cities null check allows a search while the list has not arrived
							// yet; in that case no match is found and the wrong-city message is
							// shown.
							for (City city : cities) {
								if (GUIUtil.removeSpecialCharsFromString(city.getShownName().toLowerCase()).equals(
										GUIUtil.removeSpecialCharsFromString(text.toLowerCase()))) {
									cityfound = true;
									SearchParameters.setSearchtype(SearchParameters.COUNTRYSEARCH);
									SearchParameters.setCityForsearch(city.getShownName());
									break;
								}
							}
						}
						if (!cityfound) {
							isSearchClicked = false;
							GUIUtil.showNotCorrectCity(SZEPKartyaAppActivity.this);
							return;
						}
					} else {
						SearchParameters.setSearchtype(SearchParameters.COUNTRYSEARCH);
						// On an exact match, the typed text is used as the search city.
						SearchParameters.setCityForsearch(text.equals("") ? "?" : text);
					}
				}
				Intent nextScreen = new Intent(SZEPKartyaAppActivity.this, SZEPMapActivity.class);
				// Request code 10; the map activity may send back a "szepmenu" extra, which
				// onActivityResult stores in toMenu.
				SZEPKartyaAppActivity.this.startActivityForResult(nextScreen, 10);
				// end searchbutton click
			}
		});
	}

	public void setToMenu(String menu) {
		this.toMenu = menu;
	}

	@Override
	public void showBalance(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES outp) {
		Button nevjegyb = (Button) findViewById(R.id.nevjegybutton);
		// The about button is hidden while the history is shown; quitQuery makes it visible again.
		nevjegyb.setVisibility(View.INVISIBLE);
		rememberMeFillIn();// quit query
		// firstLoad is set before showBalance is passed the output, so the history view treats
		// this as a new load.
		acchistoryView.firstLoad = true;
		acchistoryView.setVisibility(View.VISIBLE);
		acchistoryView.showBalance(outp);
	}

	/**
	 * Pager adapter over a fixed list of views
	 */
	public static class MyAdapter extends PagerAdapter {
		/**
		 * The pages are the views passed in, created once and reused. instantiateItem adds the
		 * stored view to the pager and destroyItem removes it, so a view must have no parent when
		 * it is instantiated, or addView throws.
		 */
		List<View>	views;

		public MyAdapter() {
			views = new ArrayList<View>();
		}

		public MyAdapter(List<View> viewList) {
			this.views = viewList;
		}

		public MyAdapter(List<Activity> activities, boolean withActivities) {
		}

		public void addView(View view) {
			views.add(view);
		}

		/**
		 * Removes the page view from the pager but keeps it in the list, so it can be added again
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			// The page count is the size of the view list; with the list built in onCreate this is
			// 2.
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// position indexes straight into the view list, which is why page numbers elsewhere
			// match the list order.
			View v = views.get(position);
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view itself, so identity comparison is
			// enough.
			return view == object;
		}

		public void setTextView(TextView insimpleTabTextView) {
		}

		public void setViewPager(ViewPager pager) {
		}

		public void setinflater(LayoutInflater linflater) {
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}
	

}
