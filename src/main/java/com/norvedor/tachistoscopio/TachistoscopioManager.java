package com.norvedor.tachistoscopio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;

/**
 * Questa classe permette la creazione della lista di parole e la gestione
 * del risultato salvandolo all'interno del db.
 */

public class TachistoscopioManager {
	
	final String MY_PREFERENCES = "MyPreferences";
	ListManager lm;
	int mtotale;
	SharedPreferences prefs;
	
	private RecordDbAdapter rda;
	private int errate;
	
	public TachistoscopioManager(Context context)
	{
	    rda = new RecordDbAdapter(context);
	    prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
	    errate = 0;
	    lm = new ListManager(context);
	}
	
	/*
	 * Questa funzione permette di creare la lista delle parole i cui elementi sono separati da "," 
	 * in un array di stringhe. Inoltre permette di rendere randomica l'uscita delle parole e di rendere
	 * tutte le parole in maiuscolo.
	 */
	
	public String[] creaLista(String lista, boolean shuffled, boolean maiuscole){
		String[] array_lista = lista.split(",");
		// Counted before shuffling or uppercasing, which keep the length; save_result divides by
		// it. Trailing empty entries are dropped, so "a,b," gives 2.
		mtotale = array_lista.length;
		if (shuffled) array_lista = shuffle(array_lista);
		if (maiuscole) array_lista = toUpper(array_lista);
		return array_lista;
	}
	
	/*
	 * Questa funzione permette la randomizzazione della lista di parole.
	 */
	
	private String[] shuffle(String[] array){
		Random rnd = new Random();// Prepara un generatore random
		// Fisher-Yates shuffle: each slot from the last down to 1 swaps with a random index in
		// 0..i, possibly itself. The passed array is changed in place.
		for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1); // Genera un indice random
            /* Scambia l'elemento all'indice appena generato con l'ultimo della lista */
            String tmp = array[index];
            array[index] = array[i];
            array[i] = tmp;
          }
		return array;
	}
	
	/*
	 * Questa funzione permette di rendere tutte le parole della lista in maiuscolo.
	 */
	
	private String[] toUpper(String[] array){
		// Changes the passed array in place, using the default locale.
		for (int i = 0; i < array.length; i++)
			array[i] = array[i].toUpperCase();
		return array;
	}
	
	/*
	 * Funzione per incrementare il contatore di parole errate.
	 */
	
	public void incrementa_errate(){
		this.errate += 1;
	}
	
	/*
	 * Funzione che restituisce il valore del contatore delle parole errate.
	 */
	
	public int get_errate(){
		return this.errate;
	}
	
	/*
	 * Funzione per azzerare il contatore di parole errate.
	 */
	
	public void start_errate(){
		// Call before each new session, because save_result uses the counter as it stands.
		this.errate = 0;
	}
	
	/*
	 * Questa funzione permette di salvare i risultati nel db e di associarli ai parametri dell'allenamento.
	 */
	
	public void save_result(){
		rda.open();
		
		Calendar cal = Calendar.getInstance();
		long data = cal.getTimeInMillis();
		// Recupero i parametri utilizzati per il suddetto singolo allenamento.
		int tempo = prefs.getInt("Esposizione",0);
		int intertempo = prefs.getInt("Intertempo",0);
		int dimensione = prefs.getInt("Dimensioni",0);
		int posizione = prefs.getInt("Posizione",0);
		boolean random = prefs.getBoolean("Random",true);
		boolean maiuscole = prefs.getBoolean("Maiuscole",false);
		boolean vibrazione = prefs.getBoolean("Vibrazione",true);
		boolean colore = prefs.getBoolean("Colore",false);
		// The active list is kept by id and the record stores its name. The saved score is the
		// correct percentage: 10 words with 3 errors give 70. The division is integer, so 2 right
		// out of 3 gives 66.
		String lista = lm.retrieveNameById(prefs.getString("listaAttiva", ""));
		
		/*
		 * Crea il record e lo salva nel DB.
		 */
		
	    rda.createContact(data, lista, (mtotale - errate)*100/mtotale, tempo, intertempo, dimensione, posizione, random, maiuscole, vibrazione, colore);
	    rda.close();
	}
	
}
