/*
 * Runs one tachistoscope session, flashing the stimuli of the active list one at a time. onCreate
 * builds the stimulus array, reads the timing once and installs the pad's click listener. That
 * listener works in three phases: the first tap starts the run, taps during the run go to
 * incrementa_errate (at most one per stimulus), and a tap after saveAndExit returns to
 * MainActivity. avvia waits 500 ms and then calls mostra, which chains show, blank and
 * next-stimulus steps through two handlers until the array is used up. onResume cancels those
 * handlers and resets the phase flags, so a run always restarts from the first stimulus.
 */
package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Tachistoscopio extends Activity {

	private String lista;
	private String[] array_stimoli;

	private ListManager myListManager;
	private TachistoscopioManager myTManager;

	private TextView tv_parola;
	private TextView tv_errori;
	private LinearLayout tac_wrapper;

	private RelativeLayout pad;

	SharedPreferences prefs;
	Vibrator vib;

	private int esposizione;
	private int intertempo;
	private boolean vibrazione;
	/**
	 * Position in array_stimoli. It advances only after a stimulus's blank interval ends.
	 */
	private int index;
	private boolean stopped;
	private boolean clicked;
	private boolean over;
	private boolean saved;
	private boolean started;
	private boolean inGame;

	final String MY_PREFERENCES = "MyPreferences";

	private Handler primoavvio = new Handler();
	private Handler hesposizione = new Handler();
	private Handler hintertempo = new Handler();

	private int PRIMOAVVIO = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		over = false;
		stopped = true;
		inGame = false;
		index = 0;

		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Context context = getApplicationContext();

		myListManager = new ListManager(context, this);
		myTManager = new TachistoscopioManager(context);
		vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

		setContentView(R.layout.tachistoscopio);

		tv_parola = (TextView) findViewById(R.id.tocca);
		tv_errori = (TextView) findViewById(R.id.exp_errori);
		pad = (RelativeLayout) findViewById(R.id.pad);
		tac_wrapper = (LinearLayout) findViewById(R.id.tac_wrapper);

		tac_wrapper.setGravity(Gravity.CENTER);
		tac_wrapper.setPadding(0, 0, 0, 0);

		setColor();

		lista = myListManager.retrieveListById(prefs.getString("listaAttiva", ""));
		// The stimulus order is fixed here for the life of the activity. onResume restarts from
		// index 0 with the same array.
		array_stimoli = myTManager.creaLista(lista, prefs.getBoolean("Random", true), prefs.getBoolean("Maiuscole", false));

		inizializza();	
	}

	@Override
	protected void onResume() {
		super.onResume();	

		setColor();
		myTManager.start_errate();
		tv_errori.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium));
		tv_parola.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
		tv_parola.setText(getResources().getString(R.string.toccaperiniziare));
		tv_errori.setText(getResources().getString(R.string.exp_errori));

		// A run left midway starts over: its pending stimuli are dropped.
		primoavvio.removeCallbacksAndMessages(null);
		hesposizione.removeCallbacksAndMessages(null);
		hintertempo.removeCallbacksAndMessages(null);
		over = false;
		saved = false;
		inGame = false;
		stopped = true;
		started = false;
		index = 0;

		tac_wrapper.setGravity(Gravity.CENTER);
		tac_wrapper.setPadding(0, 0, 0, 0);

	}

	private void inizializza() {

		esposizione = prefs.getInt("Esposizione", 400);
		intertempo = prefs.getInt("Intertempo", 400);
		// Timing and vibration are read only here, from onCreate, so they are not read again when
		// the activity resumes.
		vibrazione = prefs.getBoolean("Vibrazione", true);

		pad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!inGame && !over) {
					avvia();
				} else if (inGame && started && !clicked && !over) {
					clicked = true;
					myTManager.incrementa_errate();
					if (vibrazione)
						vib.vibrate(500);
				} else if (over && saved){
					Intent intent = new Intent(Tachistoscopio.this, MainActivity.class);					
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void avvia() {
		stopped = false;
		inGame = true;
		tv_errori.setText("");
		tv_parola.setText("");
		setSize();
		setPosition();
		primoavvio.postDelayed(new Runnable() {
			@Override
			public void run() {
				started = true;
				mostra();
			}
		}, PRIMOAVVIO);
	}

	private void setPosition() {
		int posizione = prefs.getInt("Posizione", 5);
		// Expects the snapped values 0, 5 or 10 written by the settings screen. Any other value
		// keeps the current gravity and padding.
		switch(posizione) {
		case 0:
			tac_wrapper.setGravity(Gravity.START);
			tac_wrapper.setPadding(100, 0, 0, 0);
			break;
		case 5:
			tac_wrapper.setGravity(Gravity.CENTER);
			tac_wrapper.setPadding(0, 0, 0, 0);
			break;
		case 10:
			tac_wrapper.setGravity(Gravity.END);
			tac_wrapper.setPadding(0, 0, 100, 0);
			break;
		}
	}

	private void setColor() {
		boolean colore_bianco = prefs.getBoolean("Colore", false);
		if(colore_bianco){
			tv_parola.setTextColor(getResources().getColor(R.color.white));
			tv_errori.setTextColor(getResources().getColor(R.color.white));
			pad.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			tv_parola.setTextColor(getResources().getColor(R.color.black));
			tv_errori.setTextColor(getResources().getColor(R.color.black));
			pad.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	private void setSize() {
		int dimensioni = prefs.getInt("Dimensioni", 5);
		switch(dimensioni) {
		case 0:
			tv_parola.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tacsmall));
			break;
		case 5:
			tv_parola.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tacmedium));
			break;
		case 10:
			tv_parola.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.taclarge));
			break;
		}
	}

	private void mostra() {
		if (stopped)
			return;
		// Each stimulus takes esposizione plus intertempo. With 400 and 400, a list of 10 ends
		// about 8.5 s after the first tap, counting the 500 ms start delay.
		if (index < array_stimoli.length) {
			tv_parola.setText(array_stimoli[index]);
			clicked = false;
			hesposizione.postDelayed(new Runnable() {
				@Override
				public void run() {
					tv_parola.setText("");
					hintertempo.postDelayed(new Runnable() {
						@Override
						public void run() {
							// index moves on only after the blank interval, so clicked stays set
							// for the whole show-plus-blank period of one stimulus.
							index++;
							mostra();
						}
					}, intertempo);
				}
			}, esposizione);
		} else {
			// over is set before the result is saved, so the pad ignores taps until saved is also
			// true.
			over = true;
			saveAndExit();
		}
	}

	private void saveAndExit() {

		tv_errori.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium));
		tv_parola.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));

		tv_parola.setText(getResources().getString(R.string.sessioneconclusa));
		tv_errori.setText(getResources().getString(R.string.exp_uscire));

		tac_wrapper.setGravity(Gravity.CENTER);
		tac_wrapper.setPadding(0, 0, 0, 0);

		myTManager.save_result(); 
		saved = true;

	}
}
