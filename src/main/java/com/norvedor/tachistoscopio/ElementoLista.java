/*
 * Holds a single word string, read and replaced through its getter and setter.
 */
package com.norvedor.tachistoscopio;

/**
 * One word of a list.
 */
public class ElementoLista {

	private String nome;

	public ElementoLista(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
