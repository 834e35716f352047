/*
 * Shows the intro screen with four HTML-formatted instruction texts, seeds the app on first
 * launch, and sends the start button and menu items to other screens. On first launch, firstAccess
 * creates a first word list through ListManager and writes default settings, including the
 * active-list key that the start button checks. The start button opens Tachistoscopio only when an
 * active list is stored. The report item opens Report only when the results table holds more than
 * two records.
 */
package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	String MY_PREFERENCES = "MyPreferences" ;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// The editor is kept in a field so firstAccess can write into it. This first commit has no
		// pending changes.
		prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.commit();



		// The key defaults to true, so a missing key counts as a first launch. firstAccess then
		// stores false, so it runs only once.
		if(prefs.getBoolean("firstAccess", true))
		{firstAccess();}

		Button inizia = (Button) findViewById(R.id.inizia);

		TextView uno = (TextView) findViewById(R.id.uno);
		TextView due = (TextView) findViewById(R.id.due);
		TextView tre = (TextView) findViewById(R.id.tre);
		TextView quattro = (TextView) findViewById(R.id.quattro);

		uno.setText(Html.fromHtml(getResources().getString(R.string.istruzioni)));
		due.setText(Html.fromHtml(getResources().getString(R.string.esercizioquotidiano)));
		tre.setText(Html.fromHtml(getResources().getString(R.string.segnalareerrori)));
		quattro.setText(Html.fromHtml(getResources().getString(R.string.vedererisultati)));

		inizia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty value, which is also the default when the key is absent, means no list
				// is selected. In that case a toast is shown instead of starting the exercise.
				if ("".equals(prefs.getString("listaAttiva", "")))

				{Toast.makeText(getApplicationContext(),getString(R.string.selezionalista),Toast.LENGTH_LONG).show();}

				else {
					Intent gioca = new Intent(MainActivity.this, Tachistoscopio.class);
					startActivity(gioca);
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_report:

			final RecordDbAdapter rdba = new RecordDbAdapter(getApplicationContext());

			// numeroRecords opens and closes the database itself, so no open() call is needed
			// here. At least three saved results are required for the report.
			if ( rdba.numeroRecords() > 2) {
				Intent reportintent = new Intent(this, Report.class);
				startActivity(reportintent);
			}

			else
			{
				runOnUiThread( new Runnable(){

					@Override
					public void run() {
						Toast toast =  Toast.makeText(getApplicationContext(),getResources().getString(R.string.minexer), Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
			// Returning true marks the menu item as handled, so the superclass is not consulted.
			return true;
		case R.id.action_list:
			Intent intent = new Intent(this, ListEditor.class);
			startActivity(intent);
			return true;
		case R.id.action_settings:
			Intent settingintent = new Intent(this, Settings.class);
			startActivity(settingintent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Creates the first list from string resources and makes it the active list. It also stores
	 * default exercise settings, all in one commit.
	 */
	void firstAccess(){

		String primalista = getResources().getString(R.string.primalista);
		ListManager lm = new ListManager(getApplicationContext());

		lm.crea(this.getResources().getString(R.string.primalistanome), this.getResources().getString(R.string.primalistadescrizione), primalista);


		// The index is stored as a string because the start button tests this key against the
		// empty string.
		editor.putString("listaAttiva", String.valueOf(lm.getFirstIndex()));

		editor.putInt("Esposizione", 400);
		editor.putInt("Intertempo", 400);
		editor.putBoolean("Random",true);
		editor.putBoolean("Maiuscole", false);
		editor.putBoolean("Vibrazione", true);
		editor.putBoolean("Colore", false);
		// Size and position use the codes 0, 5 and 10, which Prestazione and the report filters
		// map to three levels. A value of 5 is the middle level.
		editor.putInt("Dimensioni",5);
		editor.putInt("Posizione", 5);
		editor.putBoolean("firstAccess", false);
		editor.commit();


	}

	@Override
	public void onBackPressed () {
		finish();
	}
}
