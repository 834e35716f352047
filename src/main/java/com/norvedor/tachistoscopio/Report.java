/*
 * Shows a history of stored records as a GraphView line chart and can save that chart as a JPEG.
 * Every control on the screen writes its choice into one SharedPreferences file and then calls
 * graph_refresh. graph_refresh reads all the filters back, queries RecordDbAdapter, rebuilds the
 * chart from scratch and fills prestazioni with one Prestazione per returned row. Two switches
 * decide whether column 3 (shown as percent), column 4 (shown as ms) or both are plotted, and
 * their listeners keep at least one of them on. Tapping a point opens a dialog for the Prestazione
 * whose list index equals the point's x value.
 */
package com.norvedor.tachistoscopio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity behind the report screen; it keeps its view references, the preference editor and the
 * rows of the last query in fields so that the many anonymous listeners built in onCreate can
 * reach them.
 */
public class Report extends Activity {
    /**
     * Cursor of the current query; graph_refresh replaces it and closes it before returning.
     */
    Cursor cursor;
    Calendar calendar;
    /**
     * Wall-clock time in milliseconds, taken once in onCreate; every time window is measured back
     * from this value, not from the moment of a refresh.
     */
    Long today;
    LinearLayout collapsed_options;
    LinearLayout expandable_options;
    LinearLayout resto;
    TextView oggi;
    TextView ultimomese;
    TextView ultimasettimana;
    TextView ultimitremesi;
    TextView tutto;
    LinkedList<Record> records;
    RecordDbAdapter rda;
    SharedPreferences prefs;
    SharedPreferences.Editor prefeditor;
    /**
     * Name of the list picked in sp_liste; it stays empty until that spinner reports a selection,
     * and it is passed to every query.
     */
    String re_lista;
    /**
     * List names from rda.distinct(), used as the backing data of the sp_liste adapter.
     */
    List<String> elencoliste;
    Spinner sp_liste;
    boolean populatedb;
    /**
     * True while at least one plot is visible; graph_refresh sets it, and onOptionsItemSelected
     * handles menu items only when it is true.
     */
    boolean cansave;
    /**
     * The GraphView added by the latest graph_refresh; each refresh inflates a new one and points
     * this field at it.
     */
    GraphView graph;
    /**
     * One Prestazione per row of the last query, in cursor order, so that index i matches the x
     * value of the i-th plotted point.
     */
    List<Prestazione> prestazioni;
    Switch toggler_risposte;
    Switch toggler_tempo;

    /**
     * Name of the preference file that holds every rec_ filter key read and written on this
     * screen.
     */
    final String MY_PREFERENCES = "MyPreferences";

    /**
     * Wires the whole screen: finds the views, fills and hooks the spinners, restores the
     * highlighted time range, sets up the panel buttons and the two switches. Each listener
     * follows the same pattern: write one preference, commit, then call graph_refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they already hold values when any
        // listener first fires.
        populatedb = false;
        re_lista = "";
        prestazioni = new ArrayList<>();
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        cansave = true;
        // The editor is made once and reused by every listener; a commit from any listener also
        // writes whatever other keys are still pending on it.
        prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        prefeditor = prefs.edit();
        calendar = Calendar.getInstance();
        // Stored as a fixed base time; graph_refresh subtracts each window length from it.
        today = calendar.getTimeInMillis();
        setContentView(R.layout.report);

        oggi = (TextView) findViewById(R.id.oggi);
        ultimomese = (TextView) findViewById(R.id.ultimomese);
        ultimasettimana = (TextView) findViewById(R.id.ultimasettimana);
        ultimitremesi = (TextView) findViewById(R.id.ultimitremesi);
        tutto = (TextView) findViewById(R.id.tutto);
        toggler_risposte = (Switch) findViewById(R.id.togglerisposte);
        toggler_tempo = (Switch) findViewById(R.id.toggletempi);
        expandable_options = (LinearLayout) findViewById(R.id.options_expanded);
        collapsed_options = (LinearLayout) findViewById(R.id.options_collapsed);
        resto = (LinearLayout) findViewById(R.id.resto);
        ImageView exp_button = (ImageView) findViewById(R.id.exp_button);
        ImageView col_button = (ImageView) findViewById(R.id.col_button);

        // The adapter is created here, but graph_refresh opens and closes it around each query.
        rda = new RecordDbAdapter(getApplicationContext());
        records = new LinkedList<>();
        // The distinct list names become the choices of sp_liste; if the list is empty the spinner
        // has nothing to select and re_lista stays empty.
        elencoliste = rda.distinct();
        ArrayAdapter<String> ladapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elencoliste);
        ladapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_liste = (Spinner) findViewById(R.id.sp_liste);
        sp_liste.setAdapter(ladapter);

        sp_liste.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The picked list name is stored as text and then used by graph_refresh as a query
                // argument.
                re_lista = parent.getItemAtPosition(position).toString();
                graph_refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Minimum-correct-answers filter. Spinner position p maps to 0 for p = 0 and to p*10+10
        // for p from 1 to 8, for example position 3 gives 40; that value is saved as rec_cutoff.
        final Spinner spinner_risposte = (Spinner) findViewById(R.id.sp_risposte);
        ArrayAdapter<CharSequence> risposteadapter;
        risposteadapter = ArrayAdapter.createFromResource(this, R.array.risposte, android.R.layout.simple_spinner_item);
        risposteadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_risposte.setAdapter(risposteadapter);
        spinner_risposte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Positions outside 0 to 8 match no case, so neither the preference nor the graph
                // changes.
                switch (pos){
                    case 0: prefeditor.putInt("rec_cutoff", 0);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 1: prefeditor.putInt("rec_cutoff", 20);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 2: prefeditor.putInt("rec_cutoff", 30);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 3: prefeditor.putInt("rec_cutoff", 40);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 4: prefeditor.putInt("rec_cutoff", 50);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 5: prefeditor.putInt("rec_cutoff", 60);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 6: prefeditor.putInt("rec_cutoff", 70);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 7: prefeditor.putInt("rec_cutoff", 80);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 8: prefeditor.putInt("rec_cutoff", 90);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Spinner backed by R.array.tempi; its position is turned into a number of milliseconds
        // and saved as rec_espo.
        final Spinner spinner_tempo = (Spinner) findViewById(R.id.sp_tempo);
        ArrayAdapter<CharSequence> tempoadapter;
        tempoadapter = ArrayAdapter.createFromResource(this, R.array.tempi, android.R.layout.simple_spinner_item);
        tempoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tempo.setAdapter(tempoadapter);
        spinner_tempo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Position 0 gives 10000, and positions 1 to 5 give 400, 800, 1000, 1500 and 2000.
                // graph_refresh falls back to 400 when the key was never written.
                switch (pos){
                    case 0: prefeditor.putInt("rec_espo", 10000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 1: prefeditor.putInt("rec_espo", 400);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 2: prefeditor.putInt("rec_espo", 800);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 3: prefeditor.putInt("rec_espo", 1000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 4: prefeditor.putInt("rec_espo", 1500);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 5: prefeditor.putInt("rec_espo", 2000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Uses the same R.array.tempi array as sp_tempo, so its positions map to the same numbers,
        // but the result is saved under rec_inte.
        final Spinner spinner_intertempo = (Spinner) findViewById(R.id.sp_intertempo);
        ArrayAdapter<CharSequence> intertempoadapter;
        intertempoadapter = ArrayAdapter.createFromResource(this, R.array.tempi, android.R.layout.simple_spinner_item);
        intertempoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_intertempo.setAdapter(intertempoadapter);
        spinner_intertempo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Same table as the rec_espo switch: position 0 gives 10000 and positions 1 to 5
                // give 400 to 2000. Changing one table without the other makes the two spinners
                // disagree.
                switch (pos){
                    case 0: prefeditor.putInt("rec_inte", 10000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 1: prefeditor.putInt("rec_inte", 400);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 2: prefeditor.putInt("rec_inte", 800);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 3: prefeditor.putInt("rec_inte", 1000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 4: prefeditor.putInt("rec_inte", 1500);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                    case 5: prefeditor.putInt("rec_inte", 2000);
                        prefeditor.commit();
                        graph_refresh();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // For this spinner and the ones that follow (position, random, capitals, vibration,
        // colour) the raw position index is stored as it is, so the order of each string-array
        // resource is what the query receives.
        final Spinner spinner_dimensioni = (Spinner) findViewById(R.id.sp_dimensione);
        ArrayAdapter<CharSequence> dimensioniadapter;
        dimensioniadapter = ArrayAdapter.createFromResource(this, R.array.dimensioni, android.R.layout.simple_spinner_item);
        dimensioniadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_dimensioni.setAdapter(dimensioniadapter);
        spinner_dimensioni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // The position index itself is the stored value, for example 2 for the third
                // entry.
                prefeditor.putInt("rec_dime", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        final Spinner spinner_posizione = (Spinner) findViewById(R.id.sp_posizione);
        ArrayAdapter<CharSequence> posizioniadapter;
        posizioniadapter = ArrayAdapter.createFromResource(this, R.array.posizioni, android.R.layout.simple_spinner_item);
        posizioniadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_posizione.setAdapter(posizioniadapter);
        spinner_posizione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                prefeditor.putInt("rec_posi", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        final Spinner spinner_random = (Spinner) findViewById(R.id.sp_random);
        ArrayAdapter<CharSequence> randomadapter;
        randomadapter = ArrayAdapter.createFromResource(this, R.array.randoms, android.R.layout.simple_spinner_item);
        randomadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_random.setAdapter(randomadapter);
        spinner_random.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                prefeditor.putInt("rec_rand", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Restores the bold highlight of the saved time range when the screen opens; without a
        // saved value "tutto" is highlighted. graph_refresh reads the same key to choose the
        // window length.
        switch (prefs.getString("rec_time_settings", "tutto")) {
            case "oggi" : textmodifier(false, false, false, false, true); break;
            case "ultimitremesi" : textmodifier(false, true, false, false, false); break;
            case "ultimomese" : textmodifier(false, false, true, false, false); break;
            case "ultimasettimana" : textmodifier(false, false, false, true, false); break;
            case "tutto" : textmodifier(true, false, false, false, false); break;
        }

        // This button hides the wide option panel and shows the narrow one. The chart wrapper then
        // takes weight 12 of the row.
        exp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width 0 with weight 0 leaves the wide panel no space at all, which hides it
                // while keeping it in the layout.
                LinearLayout.LayoutParams invisible = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
                expandable_options.setLayoutParams(invisible);
                LinearLayout.LayoutParams collapsed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                collapsed_options.setLayoutParams(collapsed);
                LinearLayout.LayoutParams extended_graph = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f);
                resto.setLayoutParams(extended_graph);

            }
        });

        // Each time-range label highlights itself, saves its window under rec_time_settings and
        // refreshes the chart; graph_refresh uses only rec_time_settings to work out the window.
        oggi.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textmodifier(false, false, false, false, true);
                // 86400000 ms is 24 hours, so the stored value is one day before today.
                prefeditor.putLong("rec_minTime", today - 86400000);
                prefeditor.putString("rec_time_settings", "oggi");
                prefeditor.commit();
                graph_refresh();

            }
        });

        ultimitremesi.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textmodifier(false, true, false, false, false);
                // 7776000000 ms is 90 days of 86400000 ms each; the L suffix is needed because the
                // value does not fit in an int.
                prefeditor.putLong("rec_minTime", today - 7776000000L);
                prefeditor.putString("rec_time_settings", "ultimitremesi");
                prefeditor.commit();
                graph_refresh();

            }
        });

        ultimomese.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textmodifier(false, false, true, false, false);
                // 2592000000 ms is 30 days, which is also above the int range and so needs the L
                // suffix.
                prefeditor.putLong("rec_minTime", today - 2592000000L);
                prefeditor.putString("rec_time_settings", "ultimomese");
                prefeditor.commit();
                graph_refresh();

            }
        });

        ultimasettimana.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textmodifier(false, false, false, true, false);
                // 604800000 ms is 7 days and still fits in an int, so no suffix is needed before
                // the long subtraction.
                prefeditor.putLong("rec_minTime", today - 604800000);
                prefeditor.putString("rec_time_settings", "ultimasettimana");
                prefeditor.commit();
                graph_refresh();

            }
        });

        tutto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textmodifier(true, false, false, false, false);
                // Zero is stored as the start of the "tutto" window.
                prefeditor.putLong("rec_minTime", 0);
                prefeditor.putString("rec_time_settings", "tutto");
                prefeditor.commit();
                graph_refresh();

            }
        });


        // Reverses the first panel button: it hides the narrow panel and gives the wide panel
        // weight 3 against weight 9 for the chart, so the wide panel gets 3 of the 12 weight units
        // in the row.
        col_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams invisible = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
                collapsed_options.setLayoutParams(invisible);
                LinearLayout.LayoutParams collapsed = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
                expandable_options.setLayoutParams(collapsed);
                LinearLayout.LayoutParams extended_graph = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9f);
                resto.setLayoutParams(extended_graph);

            }
        });

        // Like the other index spinners, this one saves its position as rec_maiu and refreshes.
        final Spinner spinner_maiuscole = (Spinner) findViewById(R.id.sp_maiuscole);
        ArrayAdapter<CharSequence> maiuscoleadapter;
        maiuscoleadapter = ArrayAdapter.createFromResource(this, R.array.maiuscole, android.R.layout.simple_spinner_item);
        maiuscoleadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_maiuscole.setAdapter(maiuscoleadapter);
        spinner_maiuscole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                prefeditor.putInt("rec_maiu", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Saves its position as rec_vibr, which graph_refresh passes to the query along with the
        // other filters.
        final Spinner spinner_vibrazione = (Spinner) findViewById(R.id.sp_vibrazione);
        ArrayAdapter<CharSequence> vibrazioneadapter;
        vibrazioneadapter = ArrayAdapter.createFromResource(this, R.array.vibrazioni, android.R.layout.simple_spinner_item);
        vibrazioneadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_vibrazione.setAdapter(vibrazioneadapter);
        spinner_vibrazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                prefeditor.putInt("rec_vibr", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Saves its position as rec_colo, the last filter argument of fetchContactsByFilter.
        final Spinner spinner_colore = (Spinner) findViewById(R.id.sp_colore);
        ArrayAdapter<CharSequence> coloreeadapter;
        coloreeadapter = ArrayAdapter.createFromResource(this, R.array.colori, android.R.layout.simple_spinner_item);
        coloreeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_colore.setAdapter(coloreeadapter);
        spinner_colore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                prefeditor.putInt("rec_colo", pos);
                prefeditor.commit();
                graph_refresh();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Runs last, after the other views are set up; setTogglers restores the switch states
        // before attaching their listeners, so that restoring them does not trigger a refresh.
        setTogglers();


    }

    /**
     * Exactly one argument is expected to be true. The argument order is tutto, ultimitremesi,
     * ultimomese, ultimasettimana, oggi, which differs from the order the fields are declared in.
     */
    void textmodifier(Boolean first, Boolean second, Boolean third, Boolean fourth, Boolean five) {
        setTesto(tutto, first);
        setTesto(ultimitremesi, second);
        setTesto(ultimomese, third);
        setTesto(ultimasettimana, fourth);
        setTesto(oggi, five);
    }

    /**
     * A selected label is shown bold in bluscuro, and every other label goes back to normal weight
     * in darkgrey.
     */
    void setTesto(TextView tv, Boolean come) {
        if (come) {
            tv.setTextColor(getResources().getColor(R.color.bluscuro));
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTextColor(getResources().getColor(R.color.darkgrey));
            tv.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.export, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the export item by saving the current chart to external storage and showing a toast
     * for the outcome. While cansave is false, every item, including those sent to the default
     * branch, is skipped and reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (cansave) {
            switch (item.getItemId()) {
                case R.id.action_export:

                    // The bitmap is drawn before the storage check, so it is built even when it
                    // cannot be saved.
                    Bitmap bitmap = esporta();

                    if (isExternalStorageWritable()) {

                        // Files go into a "read" folder under the external storage root. mkdirs
                        // does nothing if the folder already exists.
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/read");
                        myDir.mkdirs();
                        // The file name holds the time to the minute, for example
                        // Read-05-03-2021-14-07.jpg, so two exports within the same minute give
                        // the same name.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
                        String now = df.format(new Date(System.currentTimeMillis()));
                        String fname = "Read-" + now + ".jpg";
                        File file = new File(myDir, fname);
                        // A file with the same name is deleted first, so the newer export replaces
                        // it.
                        if (file.exists())
                            file.delete();
                        // Writes the bitmap as JPEG at quality 90. On any exception, the break
                        // leaves the switch, so neither the scan nor the success toast runs.
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing was saved, so the storage message replaces the success one.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.noext), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // Hands the new file to the media scanner so media apps list it.
                        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                        // This method already runs on the UI thread, so runOnUiThread runs the
                        // toast straight away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.salvataggio),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });

                    } else {
                        // Shown when external storage is not mounted for writing; nothing is
                        // written in that case.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.noext),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }
                    break;

                // Other items, such as the home button enabled in onCreate, go to the Activity's
                // default handling and its result is returned.
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * Renders the on-screen chart into a new ARGB_8888 bitmap the size of the view, by laying the
     * view out and drawing it onto a canvas over that bitmap.
     */
    private Bitmap esporta() {

        // Looks up the chart by id, which finds the GraphView most recently inflated into
        // graph_wrapper.
        GraphView currentgraph = (GraphView) findViewById(R.id.graph);

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(
                currentgraph.getWidth(),
                currentgraph.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        currentgraph.layout(graph.getLeft(), currentgraph.getTop(), currentgraph.getRight(), currentgraph.getBottom());
        currentgraph.draw(canvas);
        return bitmap;
    }

    /**
     * Restores both switches from preferences (answers on and time off by default) and then
     * attaches listeners that keep at least one switch on.
     */
    private void setTogglers() {
        // setChecked runs here before any listener is attached, so restoring the state does not
        // call graph_refresh.
        if (prefs.getBoolean("rec_toggler_risposte", true)) {
            toggler_risposte.setChecked(true);
        } else {
            toggler_risposte.setChecked(false);
        }
        if (prefs.getBoolean("rec_toggler_tempo", false)) {
            toggler_tempo.setChecked(true);
        } else {
            toggler_tempo.setChecked(false);
        }

        // Switching answers off while time is also off turns time back on. Example: both were on,
        // the user turns off time and then answers; the second change sets rec_toggler_tempo true
        // and checks the time switch again.
        toggler_risposte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefeditor.putBoolean("rec_toggler_risposte", true);
                    prefeditor.commit();
                } else {
                    // If the other switch is still on, only this switch's preference changes.
                    if (toggler_tempo.isChecked()) {
                        prefeditor.putBoolean("rec_toggler_risposte", false);
                        prefeditor.commit();
                    } else {

                        // Both keys are put before setChecked; the time switch's listener then
                        // fires, commits the shared editor, and so saves these pending values as
                        // well. graph_refresh runs once in that listener and once more below.
                        prefeditor.putBoolean("rec_toggler_risposte", false);
                        prefeditor.putBoolean("rec_toggler_tempo", true);
                        toggler_tempo.setChecked(true);
                        prefeditor.commit();
                    }
                }
                graph_refresh();

            }
        });

        // Mirrors the answers listener: switching time off while answers is off turns answers back
        // on, so the fourth, empty branch of graph_refresh is reached only from preferences that
        // already hold both switches off.
        toggler_tempo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefeditor.putBoolean("rec_toggler_tempo", true);
                    prefeditor.commit();
                } else {
                    if (toggler_risposte.isChecked()) {
                        prefeditor.putBoolean("rec_toggler_tempo", false);
                        prefeditor.commit();
                    } else {

                        // As in the other listener, the nested setChecked call triggers an extra
                        // commit and refresh before this one continues.
                        prefeditor.putBoolean("rec_toggler_tempo", false);
                        prefeditor.putBoolean("rec_toggler_risposte", true);
                        toggler_risposte.setChecked(true);
                        prefeditor.commit();
                    }
                }
                graph_refresh();

            }
        });
    }

    //all the graph operations happen here
    private void graph_refresh() {

        // Rebuilds the chart from scratch. The row list is emptied first so that indexes refer
        // only to the rows of the new query.
        prestazioni.clear();
        Long mintime=0L;
        // The old GraphView is removed and a new one is inflated, so series, scales and label
        // formatters from the last run are not carried over.
        LinearLayout graph_wrapper = (LinearLayout) findViewById(R.id.graph_wrapper);
        graph_wrapper.removeAllViews();
        View child = getLayoutInflater().inflate(R.layout.graph, null);
        graph_wrapper.addView(child);

        graph = (GraphView) child;
        graph.removeAllSeries();
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScalable(true);

        // Primary series: column 3 in the answers modes, or column 4 in the time-only mode.
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>();

        // mintime is the length of the window, and the query receives today - mintime. Example:
        // "ultimasettimana" gives today - 604800000, and "tutto" sets mintime to today, so the
        // value passed is 0.
        switch (prefs.getString("rec_time_settings", "tutto")) {
            case "oggi" : mintime=86400000L; break;
            case "ultimitremesi" : mintime=7776000000L; break;
            case "ultimomese" : mintime=2592000000L; break;
            case "ultimasettimana" : mintime=604800000L; break;
            case "tutto" : mintime=today; break;
        }

        // Both switches on: column 3 on the left scale from 0 to 100, and column 4 on the right
        // scale, drawn in verde.
        if (prefs.getBoolean("rec_toggler_risposte", true ) && prefs.getBoolean("rec_toggler_tempo", false )) {
            cansave=true;
            graph.setVisibility(View.VISIBLE);

            LineGraphSeries<DataPoint> secondseries = new LineGraphSeries<>();

            // Label colours match the series colours, so each scale can be read against its own
            // line.
            graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(getResources().getColor(R.color.verde));
            graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.bluscuro));
            series.setColor(getResources().getColor(R.color.bluscuro));
            secondseries.setColor(getResources().getColor(R.color.verde));
            series.setThickness(3);
            secondseries.setThickness(2);
            // Only two x labels are drawn, and these are later filled with the first and last
            // record dates.
            graph.getGridLabelRenderer().setNumHorizontalLabels(2);

            rda.open();
            // All filters are read again from preferences here, so this method does not depend on
            // which listener called it. Keys never written use the defaults given here, such as
            // 400 for both time values.
            cursor = rda.fetchContactsByFilter(today - mintime, re_lista, prefs.getInt("rec_cutoff", 0),
                    prefs.getInt("rec_espo", 400), prefs.getInt("rec_inte", 400),
                    prefs.getInt("rec_dime", 0), prefs.getInt("rec_posi", 0),
                    prefs.getInt("rec_rand", 0), prefs.getInt("rec_maiu", 0),
                    prefs.getInt("rec_vibr", 0), prefs.getInt("rec_colo", 0));
            // The right scale starts at 200, while its top is set from the data further down.
            graph.getSecondScale().setMinY(200);
            graph.getViewport().setMinY(0);
            graph.getViewport().setMaxY(100);

            int i = 0;
            int maxY = 0;
            Long firstdate = 0L;
            Long lastdate = 0L;

            // An empty result skips everything in this block: the chart stays visible with no
            // series and cansave stays true.
            if (cursor.moveToFirst()) {
                firstdate=cursor.getLong(1);
                maxY=cursor.getInt(4);
                do {

                    // x is the row's position in the result and not its date. The third argument
                    // makes GraphView keep at most 100 points per series, while prestazioni keeps
                    // every row.
                    series.appendData(new DataPoint(i, cursor.getInt(3)), true, 100);
                    // The same x is used on the second scale, so both points of one row line up
                    // vertically.
                    secondseries.appendData(new DataPoint(i, cursor.getInt(4)), true, 100);

                    if (cursor.getInt(4) > maxY) {
                        maxY = cursor.getInt(4);
                    }

                    lastdate = cursor.getLong(1);

                    // Columns 8 to 11 hold integers, turned into booleans by treating any value
                    // above zero as true.
                    prestazioni.add(new Prestazione(getApplicationContext(),
                            cursor.getInt(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            (cursor.getInt(8) > 0),
                            (cursor.getInt(9) > 0),
                            (cursor.getInt(10) > 0),
                            (cursor.getInt(11) > 0)));

                    i++;

                } while (cursor.moveToNext());
                // With n rows, the points sit at x from 0 to n-1, and the view extends to x = n.
                graph.getViewport().setMaxX(i);

                // Dates are shown as weekday, day and month, for example "Mon 05 Mar". For the
                // one-day window the time is more useful, so "dd/MM HH:mm" is used instead.
                String myfdate = new SimpleDateFormat("E dd MMM").format(firstdate);
                String myldate = new SimpleDateFormat("E dd MMM").format(lastdate);
                if ("oggi".equals(prefs.getString("rec_time_settings", "tutto"))) {
                    myfdate = new SimpleDateFormat("dd/MM HH:mm").format(firstdate);
                    myldate = new SimpleDateFormat("dd/MM HH:mm").format(lastdate);
                }

                // The static formatter replaces the default labels with exactly the two date
                // strings, spread from the left end to the right end.
                StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
                staticLabelsFormatter.setHorizontalLabels(new String[]{myfdate, myldate});
                graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                // Adds headroom above the largest time: a maximum of 850 ms gives a right scale
                // from 200 to 950.
                maxY = maxY + 100;

                graph.getSecondScale().setMaxY(maxY);

                series.setDrawDataPoints(true);
                series.setDataPointsRadius(5);
                secondseries.setDrawDataPoints(true);
                secondseries.setDataPointsRadius(5);

                graph.addSeries(series);
                graph.getSecondScale().addSeries(secondseries);

                // Both series pass the tapped x to mostra_dati, where it is used as an index into
                // prestazioni.
                series.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        mostra_dati((int) dataPoint.getX());
                    }
                });

                secondseries.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        mostra_dati((int) dataPoint.getX());
                    }
                });

            }
            // The cursor and the database are closed on every path through this branch, including
            // when the result is empty.
            cursor.close();
            rda.close();
        } else if (prefs.getBoolean("rec_toggler_risposte", true ) && !prefs.getBoolean("rec_toggler_tempo", false )) {
            // Answers only: column 3 is drawn on a 0 to 100 scale whose labels get a " %" suffix.
            graph.setVisibility(View.VISIBLE);
            cansave=true;
            series.setColor(getResources().getColor(R.color.bluscuro));
            series.setThickness(2);
            graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.bluscuro));
            // This formatter affects only the y labels. If rows are found, it is later replaced by
            // the static date formatter, and the % suffix on the y labels would then no longer be
            // added.
            graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return super.formatLabel(value, isValueX);
                    } else {
                        return super.formatLabel(value, isValueX) + " %";
                    }

                }
            });
            graph.getGridLabelRenderer().setNumHorizontalLabels(2);

            rda.open();
            cursor = rda.fetchContactsByFilter(today - mintime, re_lista, prefs.getInt("rec_cutoff", 0),
                    prefs.getInt("rec_espo", 400), prefs.getInt("rec_inte", 400),
                    prefs.getInt("rec_dime", 0), prefs.getInt("rec_posi", 0),
                    prefs.getInt("rec_rand", 0), prefs.getInt("rec_maiu", 0),
                    prefs.getInt("rec_vibr", 0), prefs.getInt("rec_colo", 0));

            // The y range is fixed from 0 to 100 regardless of the data.
            graph.getViewport().setMinY(0);
            graph.getViewport().setMaxY(100);

            int i = 0;
            Long firstdate = 0L;
            Long lastdate = 0L;

            if (cursor.moveToFirst()) {
                firstdate=cursor.getLong(1);
                do {

                    series.appendData(new DataPoint(i, cursor.getInt(3)), true, 100);

                    prestazioni.add(new Prestazione(getApplicationContext(),
                            cursor.getInt(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            (cursor.getInt(8) > 0),
                            (cursor.getInt(9) > 0),
                            (cursor.getInt(10) > 0),
                            (cursor.getInt(11) > 0)));

                    i++;

                    lastdate = cursor.getLong(1);
                } while (cursor.moveToNext());
                // Same x layout as in the two-series branch: n points and a view extending to x =
                // n.
                graph.getViewport().setMaxX(i);

                String myfdate = new SimpleDateFormat("E dd MMM").format(firstdate);
                String myldate = new SimpleDateFormat("E dd MMM").format(lastdate);
                if ("oggi".equals(prefs.getString("rec_time_settings", "tutto"))) {
                    myfdate = new SimpleDateFormat("dd/MM HH:mm").format(firstdate);
                    myldate = new SimpleDateFormat("dd/MM HH:mm").format(lastdate);
                }
                StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
                staticLabelsFormatter.setHorizontalLabels(new String[]{myfdate, myldate});
                graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                series.setDrawDataPoints(true);
                series.setDataPointsRadius(5);

                graph.addSeries(series);

                series.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        mostra_dati((int) dataPoint.getX());
                    }
                });

            }
            cursor.close();
            rda.close();
        }else if (!prefs.getBoolean("rec_toggler_risposte", true ) && prefs.getBoolean("rec_toggler_tempo", false )) {
            // Time only: column 4 is drawn in verde with " ms" labels, and the y range has no
            // fixed top.
            graph.setVisibility(View.VISIBLE);
            cansave=true;
            series.setColor(getResources().getColor(R.color.verde));
            series.setThickness(2);
            graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.verde));
            graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return super.formatLabel(value, isValueX);
                    } else {
                        return super.formatLabel(value, isValueX) + " ms";
                    }

                }
            });
            graph.getGridLabelRenderer().setNumHorizontalLabels(2);

            rda.open();
            // Same query arguments as the other branches; only what is plotted differs.
            cursor = rda.fetchContactsByFilter(today - mintime, re_lista, prefs.getInt("rec_cutoff", 0),
                    prefs.getInt("rec_espo", 400), prefs.getInt("rec_inte", 400),
                    prefs.getInt("rec_dime", 0), prefs.getInt("rec_posi", 0),
                    prefs.getInt("rec_rand", 0), prefs.getInt("rec_maiu", 0),
                    prefs.getInt("rec_vibr", 0), prefs.getInt("rec_colo", 0));

            // Only the bottom is fixed at 0, so the top follows the data. maxY is tracked in this
            // branch but never applied to the viewport.
            graph.getViewport().setMinY(0);

            int i = 0;
            int maxY = 0;
            Long firstdate = 0L;
            Long lastdate = 0L;

            if (cursor.moveToFirst()) {
                firstdate=cursor.getLong(1);

                do {

                    // In this branch the primary series plots column 4 instead of column 3.
                    series.appendData(new DataPoint(i, cursor.getInt(4)), true, 100);

                    if (cursor.getInt(4) > maxY) {
                        maxY = cursor.getInt(4);
                    }

                    lastdate = cursor.getLong(1);

                    prestazioni.add(new Prestazione(getApplicationContext(),
                            cursor.getInt(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            (cursor.getInt(8) > 0),
                            (cursor.getInt(9) > 0),
                            (cursor.getInt(10) > 0),
                            (cursor.getInt(11) > 0)));

                    i++;

                } while (cursor.moveToNext());

                graph.getViewport().setMaxX(i);

                String myfdate = new SimpleDateFormat("E dd MMM").format(firstdate);
                String myldate = new SimpleDateFormat("E dd MMM").format(lastdate);
                if ("oggi".equals(prefs.getString("rec_time_settings", "tutto"))) {
                    myfdate = new SimpleDateFormat("dd/MM HH:mm").format(firstdate);
                    myldate = new SimpleDateFormat("dd/MM HH:mm").format(lastdate);
                }
                StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
                staticLabelsFormatter.setHorizontalLabels(new String[]{myfdate, myldate});
                graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                series.setDrawDataPoints(true);
                series.setDataPointsRadius(5);

                graph.addSeries(series);

                series.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        mostra_dati((int) dataPoint.getX());
                    }
                });

            }
            cursor.close();
            rda.close();
        } else {
            // Reached only when both switch preferences are false: the chart is hidden and export
            // is disabled. prestazioni was already cleared above.
            graph.setVisibility(View.INVISIBLE);
            cansave=false;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; read-only or removed storage returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the details of one row in a dialog. id is the x value of the tapped point, which
     * equals its index in prestazioni because both are filled by the same loop.
     */
    public void mostra_dati(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Report.this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.prestazione, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The dialog is shown before its fields are set; the TextViews belong to the view already
        // placed in the dialog, so they update on screen.
        dialog.show();

        // Throws if id falls outside prestazioni, which is possible only if the list and the chart
        // come from different refreshes.
        Prestazione prestazione = prestazioni.get(id);

        TextView pre_data = (TextView) view.findViewById(R.id.pre_data);
        // Each text comes from a Prestazione getter, which produces the display string for that
        // row's value.
        pre_data.setText(prestazione.get_data());

        TextView pre_lista = (TextView) view.findViewById(R.id.pre_lista);
        pre_lista.setText(prestazione.get_lista());

        TextView pre_corrette = (TextView) view.findViewById(R.id.pre_corrette);
        pre_corrette.setText(prestazione.get_corrette());

        TextView pre_tempo = (TextView) view.findViewById(R.id.pre_tempo);
        pre_tempo.setText(prestazione.get_tempo());

        TextView pre_inter = (TextView) view.findViewById(R.id.pre_intertempo);
        pre_inter.setText(prestazione.get_intertempo());

        TextView pre_dimensione = (TextView) view.findViewById(R.id.pre_dimensione);
        pre_dimensione.setText(prestazione.get_dimensione());

        TextView pre_posizione = (TextView) view.findViewById(R.id.pre_posizione);
        pre_posizione.setText(prestazione.get_posizione());

        TextView pre_random = (TextView) view.findViewById(R.id.pre_random);
        pre_random.setText(prestazione.get_random());

        TextView pre_maiuscole = (TextView) view.findViewById(R.id.pre_maiuscole);
        pre_maiuscole.setText(prestazione.get_maiuscole());

        TextView pre_vibrazione = (TextView) view.findViewById(R.id.pre_vibrazione);
        pre_vibrazione.setText(prestazione.get_vibrazione());

        TextView pre_colore = (TextView) view.findViewById(R.id.pre_colore);
        pre_colore.setText(prestazione.get_colore());

    }

}
