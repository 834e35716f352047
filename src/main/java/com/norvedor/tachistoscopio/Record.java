/*
 * Plain value holding a result's id, date and correct count. getCorrette returns the esatte field,
 * and the date has no getter.
 */
package com.norvedor.tachistoscopio;

import java.sql.Date;

public class Record {

	private int id;
	private Date date;
	private int esatte;

	public Record(int recordId, Date recordDate, int recordEsatte) {
		this.id = recordId;
		this.date = recordDate;
		this.esatte = recordEsatte;
	}

	public int getId() {
		return this.id ;
	}

	public int getCorrette() {
		return this.esatte;		
	}


}
