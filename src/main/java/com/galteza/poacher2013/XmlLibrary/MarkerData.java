/*
 * Holds one map marker: position, name, description, icon URL and a loaded icon bitmap. Both
 * constructors get the application context and cast it to AppsBuilderApplication, whose getImage
 * loads the bitmap for the current URL. The short constructor leaves every field empty for a
 * parser to fill. The full one loads the icon at once. setIconFromUrl reloads the bitmap whenever
 * the URL changes, while setIcon(Bitmap) replaces the bitmap without touching the URL.
 */
package com.galteza.poacher2013.XmlLibrary;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galteza.poacher2013.AppsBuilderApplication;

public class MarkerData {
	
	private double lat;
	private double lng;
	private String nome;
	private String descrizione;
	private String iconUrl;
	private Bitmap icon;
	private Activity activity;
	private AppsBuilderApplication app;

	public MarkerData(Activity act) {
		activity = act;
		lat = 0;
		lng = 0;
		nome = null;
		descrizione = null;
		iconUrl = null;
		icon = null;
		
		// Throws ClassCastException if the application context is not an AppsBuilderApplication.
		app = (AppsBuilderApplication) activity.getApplicationContext();
 	}
	
	/**
	 * The float coordinates are widened to double when stored.
	 */
	public MarkerData(Activity act, float lat, float lng, String nome, String descrizione, String iconUrl) {
		this.lat = lat;
		this.lng = lng;
		this.nome = nome;
		this.descrizione = descrizione;
		this.iconUrl = iconUrl;
		this.activity = act;
		
		app = (AppsBuilderApplication) activity.getApplicationContext();
		
		setIcon();
	}
	
	public void setLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public void setIconFromUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		setIcon();
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	/**
	 * Uses the iconUrl field as it is at the time of the call, so the URL has to be set first.
	 */
	private void setIcon() {
		this.icon = app.getImage(activity, iconUrl);
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String getDescrizione() {
		return descrizione;
	}
	
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	@Override
	public String toString() {
		return "MarkerData: lat: " + this.lat + " lng: " + this.lng + " nome: " +this.nome + "\n"
				+ "descrizione: " + this.descrizione + " iconUrl: " + this.iconUrl;
	}
}
