/*
 * Holds one saved exercise result and turns each field into display text. A Context resolves
 * localised strings. Size and position codes 0, 5 and 10 become small/medium/large and
 * left/centre/right, and any other code gives an empty string. The four flags become the localised
 * yes or no.
 */
package com.norvedor.tachistoscopio;

import android.content.Context;

import java.text.SimpleDateFormat;

public class Prestazione 

{
	private int id;
	/**
	 * Timestamp in epoch milliseconds, as SimpleDateFormat reads a Number passed to format.
	 */
	private long data;
	private String lista;
	private int corrette;
	private int tempo;
	private int intertempo;
	private int dimensione;
	private int posizione;
	private boolean random;
	private boolean maiuscole;
	private boolean vibrazione;
	private boolean colore;
	private Context myContext;


	/**
	 * recordData is unboxed into a long, so passing null throws NullPointerException.
	 */
	public Prestazione(Context mycontext, int recordID, Long recordData, String recordLista, int recordCorrette, int recordTempo, int recordIntertempo, int recordDimensione, int recordPosizione, boolean recordRandom, boolean recordMaiuscole, boolean recordVibrazione, boolean recordColore)

	{
		id = recordID;
		data = recordData;
		lista= recordLista;
		corrette=recordCorrette;
		tempo=recordTempo;
		intertempo=recordIntertempo;
		dimensione=recordDimensione;
		posizione=recordPosizione;
		random=recordRandom;
		maiuscole=recordMaiuscole;
		vibrazione=recordVibrazione;
		colore=recordColore;
		myContext=mycontext;
			

	}
	
	public int get_id()
	{
		return id;
	}
	
	public String get_data()
	{		
		 // The pattern gives day/month/year followed by 24-hour hours:minutes. It uses the default
		 // time zone and locale.
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return sdf.format(data);
	}
	
	public String get_lista()
	{
		return lista;
	}
	public String get_corrette()
	{
		// For example, 80 becomes "80%".
		return String.valueOf(corrette) + "%";
	}
	
	public String get_tempo()
	{
		// For example, 400 becomes "400" followed by the localised milliseconds string.
		// get_intertempo adds no unit.
		return String.valueOf(tempo)  + myContext.getResources().getString(R.string.ms) ;
	}
	
	public String get_intertempo()
	{
		return String.valueOf(intertempo);
	}
	
	public String get_dimensione()
	{
		String tmp = "";
		// For example, dimensione 5 returns the "medie" string, while 3 falls to default and
		// returns "".
		switch (dimensione) {
        case 0:  tmp = myContext.getResources().getString(R.string.piccole);
                 break;
        
        case 5:  tmp = myContext.getResources().getString(R.string.medie);
                 break;
        
        case 10:  tmp = myContext.getResources().getString(R.string.grandi);
        break;
   
        default : break;     
   
       }
		
		return tmp;
	}
	
	public String get_posizione()
	{
		String tmp = "";
		
		switch (posizione) {
        case 0:  tmp = myContext.getResources().getString(R.string.sinistra);
                 break;
        
        case 5:  tmp = myContext.getResources().getString(R.string.centro);
                 break;
        
        case 10:  tmp = myContext.getResources().getString(R.string.destra);
        break;
   
        default : break;     
   
       }
	
		
		return tmp;
	}
	
	public String get_random()
	{
		return random ? myContext.getResources().getString(R.string.yes) : myContext.getResources().getString(R.string.no) ;
	}
	
	public String get_maiuscole()
	{
		return maiuscole ? myContext.getResources().getString(R.string.yes) : myContext.getResources().getString(R.string.no) ;
	}
	
	public String get_vibrazione()
	{
		return vibrazione ? myContext.getResources().getString(R.string.yes) : myContext.getResources().getString(R.string.no) ;
	}
	
	public String get_colore()
	{
		return colore ? myContext.getResources().getString(R.string.yes) : myContext.getResources().getString(R.string.no) ;
	}

	
	
	
}
