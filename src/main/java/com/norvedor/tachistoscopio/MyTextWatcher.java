/*
 * Keeps the name of one in-memory list element in step with an EditText and saves the whole list
 * after each change. afterTextChanged takes the element index from the EditText tag and renames
 * that element. It then rewrites the list whose id IdHolder holds, keeping its stored name and
 * description and storing the elements as ListManager serialises them. Because it saves on every
 * text change, each keystroke triggers a save.
 */
package com.norvedor.tachistoscopio;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

public class MyTextWatcher  implements TextWatcher {

	private EditText mEditText;
	private LinkedList<ElementoLista> myLista;
	private ListManager myListManager;

	public MyTextWatcher(EditText editText, LinkedList<ElementoLista> lista, ListManager listManager ) {

		mEditText = editText;
		myLista = lista;
		myListManager = listManager;

	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {

		// the tag of the EditText holds the index of the edited element
		int i = Integer.parseInt (String.valueOf (mEditText.getTag() ) );

		myLista.get(i).setNome(s.toString());


		myListManager.salvaListaGenerica( Long.valueOf(IdHolder.getId()),  myListManager.retrieveNameById(IdHolder.getId()), myListManager.retrieveDescriptionById(IdHolder.getId()) , myListManager.cambiainstringa(myLista));



	}
}
