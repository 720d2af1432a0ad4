/*
 * Contract for easing curves that map elapsed time and duration to a value between start and start
 * plus end.
 */
package com.galteza.poacher2013.ViewLibrary;

public interface Easing {
	public double easeOut(double time, double start, double end, double duration);

	public double easeIn(double time, double start, double end, double duration);

	public double easeInOut(double time, double start, double end, double duration);
}
