/*
 * Lets the user edit the stimulus settings and writes each change straight to the "MyPreferences"
 * store, which the tachistoscope screen reads when it builds a session. onCreate reads the saved
 * values and puts them into the seek bars, switches and labels. Only then does it attach the
 * listeners, so filling the widgets writes nothing back. Exposure and interval times each have two
 * widgets: a text field holding milliseconds and a seek bar holding milliseconds minus 200, and
 * each widget's listener updates the other. The size and position seek bars snap to steps of 5 and
 * show their value as a word through the two helper methods.
 */
package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class Settings extends Activity {
	
	/**
	 * Name of the preferences file. It must match the name used by the tachistoscope screen so
	 * that both screens see the same values.
	 */
	String MY_PREFERENCES = "MyPreferences";
	SharedPreferences prefs;
	/**
	 * A single editor is shared by every listener, and each put is followed by its own commit, so
	 * every change is stored as soon as it is made.
	 */
	SharedPreferences.Editor editor;
	
	private EditText et_tempo;
	private EditText et_intertempo;
	private TextView tv_dimensioni;
	private TextView tv_posizione;
	private TextView tv_random;
	private TextView tv_maiuscole;
	private TextView tv_colore;
	private TextView tv_vibrazione;

	private SeekBar seek_tempo;
	private SeekBar seek_intertempo;
	private SeekBar seek_dimensioni;
	private SeekBar seek_posizione;

	/**
	 * Last accepted exposure and interval, kept as seek bar progress (milliseconds minus 200).
	 * They are used to put back a field whose text is rejected.
	 */
	private int exp_last_good;
	private int inter_last_good;

	private Switch toggle_colore;
	private Switch toggle_random;
	private Switch toggle_vibrazione;
	private Switch toggle_maiuscole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		final boolean stimoli_random;
		final boolean stimoli_maiuscole;
		final boolean stimoli_colore;
		final boolean stimoli_vibrazione;

		final int exp_progresso;
		final int inter_progresso;
		final int dimensioni_progresso;
		final int posizione_progresso;

		getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = prefs.edit();

		seek_tempo = (SeekBar) findViewById(R.id.seek_tempo);
		seek_intertempo = (SeekBar) findViewById(R.id.seek_intertempo);
		seek_dimensioni = (SeekBar) findViewById(R.id.seek_dimensioni);
		seek_posizione = (SeekBar) findViewById(R.id.seek_posizione);

		toggle_random = (Switch) findViewById(R.id.togglerandom);
		toggle_maiuscole = (Switch) findViewById(R.id.togglemaiuscole);
		toggle_colore = (Switch) findViewById(R.id.togglecolore);
		toggle_vibrazione = (Switch) findViewById(R.id.togglevibrazione);

		et_tempo = (EditText) findViewById(R.id.settings_tempo);
		et_intertempo = (EditText) findViewById(R.id.settings_intertempo);
		tv_dimensioni = (TextView) findViewById(R.id.settings_dimensioni);
		tv_posizione = (TextView) findViewById(R.id.settings_posizione);
		tv_random = (TextView) findViewById(R.id.settings_random);
		tv_maiuscole = (TextView) findViewById(R.id.settings_maiuscole);
		tv_colore = (TextView) findViewById(R.id.settings_colore);
		tv_vibrazione = (TextView) findViewById(R.id.settings_vibrazione);

		// PREFERENZE LETTE DAL FILE
		exp_progresso = prefs.getInt("Esposizione", 400);
		inter_progresso = prefs.getInt("Intertempo", 400);
		dimensioni_progresso = prefs.getInt("Dimensioni", 5);
		posizione_progresso = prefs.getInt("Posizione", 5);

		stimoli_random = prefs.getBoolean("Random", true);
		stimoli_maiuscole = prefs.getBoolean("Maiuscole", true);
		stimoli_colore = prefs.getBoolean("Colore", false);
		stimoli_vibrazione = prefs.getBoolean("Vibrazione", false);
		// FINE

		// ultimi valori validi (in progresso della seekbar) = quelli salvati
		exp_last_good = exp_progresso - 200;
		inter_last_good = inter_progresso - 200;

		// The time seek bars are offset by 200, so a saved exposure of 400 ms becomes progress
		// 200. The listeners add the 200 back when they write.
		seek_tempo.setProgress(exp_progresso - 200);
		seek_intertempo.setProgress(inter_progresso - 200);
		seek_dimensioni.setProgress(dimensioni_progresso);
		seek_posizione.setProgress(posizione_progresso);

		toggle_random.setChecked(stimoli_random);
		toggle_maiuscole.setChecked(stimoli_maiuscole);
		toggle_colore.setChecked(stimoli_colore);
		toggle_vibrazione.setChecked(stimoli_vibrazione);

		et_tempo.setText(String.valueOf(exp_progresso));
		et_intertempo.setText(String.valueOf(inter_progresso));

		tv_dimensioni.setText(dimensioniHelper(dimensioni_progresso));
		tv_posizione.setText(posizioneHelper(posizione_progresso));

		tv_random.setText(stimoli_random ? getString(R.string.yes) : getString(R.string.no));
		tv_maiuscole.setText(stimoli_maiuscole ? getString(R.string.yes) : getString(R.string.no));
		tv_colore.setText(stimoli_colore ? getString(R.string.yes) : getString(R.string.no));
		tv_vibrazione.setText(stimoli_vibrazione ? getString(R.string.yes) : getString(R.string.no));

		// Each switch writes its own key and updates its yes/no label on every change. The four
		// switch listeners differ only in key and label.
		toggle_colore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_colore.setText(getString(R.string.yes));
					editor.putBoolean("Colore", true);
					editor.commit();
				} else {
					tv_colore.setText(getString(R.string.no));
					editor.putBoolean("Colore", false);
					editor.commit();
				}
			}
		});

		toggle_vibrazione.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_vibrazione.setText(getString(R.string.yes));
					editor.putBoolean("Vibrazione", true);
					editor.commit();
				} else {
					tv_vibrazione.setText(getString(R.string.no));
					editor.putBoolean("Vibrazione", false);
					editor.commit();
				}
			}
		});

		toggle_maiuscole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_maiuscole.setText(getString(R.string.yes));
					editor.putBoolean("Maiuscole", true);
					editor.commit();
				} else {
					tv_maiuscole.setText(getString(R.string.no));
					editor.putBoolean("Maiuscole", false);
					editor.commit();
				}
			}
		});

		toggle_random.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_random.setText(getString(R.string.yes));
					editor.putBoolean("Random", true);
					editor.commit();
				} else {
					tv_random.setText(getString(R.string.no));
					editor.putBoolean("Random", false);
					editor.commit();
				}
			}
		});

		// The field is checked only when it loses focus, so partial typing is not rejected while
		// the user edits. Text 1000 is accepted: progress becomes 800 and 1000 is stored. Text
		// 5000, or anything below 200, puts back exp_last_good + 200.
		et_tempo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						if(Integer.parseInt(et_tempo.getText().toString()) >= 200 && Integer.parseInt(et_tempo.getText().toString()) <= 4000){
							// Moving the seek bar fires its listener, which also stores the value,
							// updates exp_last_good and rewrites the text. For example, "0800" is
							// shown again as 800.
							seek_tempo.setProgress(Integer.parseInt(et_tempo.getText().toString()) - 200);
							editor.putInt("Esposizione", Integer.parseInt(et_tempo.getText().toString()));
							editor.commit();
						} else {
							// The preferences are not touched here, because exp_last_good always
							// matches the value last stored.
							seek_tempo.setProgress(exp_last_good);
							et_tempo.setText(String.valueOf(exp_last_good + 200));
						}
					} catch (NumberFormatException e) {
						// campo vuoto o non numerico: si ripristina l'ultimo valore valido
						seek_tempo.setProgress(exp_last_good);
						et_tempo.setText(String.valueOf(exp_last_good + 200));
					}
				}
			}
		});

		// Same rule as the exposure field, applied to the interval with inter_last_good and the
		// Intertempo key.
		et_intertempo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						if(Integer.parseInt(et_intertempo.getText().toString()) >= 200 && Integer.parseInt(et_intertempo.getText().toString()) <= 4000){
							seek_intertempo.setProgress(Integer.parseInt(et_intertempo.getText().toString()) - 200);
							editor.putInt("Intertempo", Integer.parseInt(et_intertempo.getText().toString()));
							editor.commit();
						} else {
							seek_intertempo.setProgress(inter_last_good);
							et_intertempo.setText(String.valueOf(inter_last_good + 200));
						}
					} catch (NumberFormatException e) {
						// campo vuoto o non numerico: si ripristina l'ultimo valore valido
						seek_intertempo.setProgress(inter_last_good);
						et_intertempo.setText(String.valueOf(inter_last_good + 200));
					}
				}
			}
		});

		seek_tempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for user drags and for setProgress calls from the text field, so the
				// field text, exp_last_good and the stored value stay in step. Progress 0 maps to
				// 200 ms.
				et_tempo.setText(String.valueOf(progress + 200));
				exp_last_good = progress;
				editor.putInt("Esposizione", progress + 200);
				editor.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

		seek_intertempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				et_intertempo.setText(String.valueOf(progress + 200));
				inter_last_good = progress;
				editor.putInt("Intertempo", progress + 200);
				editor.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

		seek_dimensioni.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Integer division snaps down to a step of 5: progress 7 becomes 5 and 12 becomes
				// 10. Setting the snapped value runs this listener again with a value that snaps
				// to itself, which ends the chain.
				int val = progress/5*5;
				seekBar.setProgress(val);
				tv_dimensioni.setText(dimensioniHelper(val));
				editor.putInt("Dimensioni", val);
				editor.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

		seek_posizione.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Snaps the same way as the size bar. The stored 0, 5 or 10 selects left, centre
				// or right placement on the tachistoscope screen.
				int val = progress/5*5;
				seekBar.setProgress(val);
				tv_posizione.setText(posizioneHelper(val));
				editor.putInt("Posizione", val);
				editor.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A time field left with the focus is stored as if the focus had moved away.
		et_tempo.clearFocus();
		et_intertempo.clearFocus();
	}

	/**
	 * Maps a snapped size value to its label. Any value other than 0, 5 or 10 yields an empty
	 * label.
	 */
	String dimensioniHelper(int progress){
		String risposta = "";
		if(progress == 0) risposta = getString(R.string.piccole);
		else if(progress == 5) risposta = getString(R.string.medie);
		else if(progress == 10) risposta = getString(R.string.grandi);
		return risposta;
	}

	/**
	 * Same mapping as dimensioniHelper, applied to the position labels.
	 */
	String posizioneHelper(int progress){
		String risposta = "";
		if(progress == 0) risposta = getString(R.string.sinistra);
		else if(progress == 5) risposta = getString(R.string.centro);
		else if(progress == 10) risposta = getString(R.string.destra);
		return risposta;
	}
}
