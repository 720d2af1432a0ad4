/*
 * Cubic easing curves: each method returns start at time 0 and start plus end once time reaches
 * duration.
 */
package com.galteza.poacher2013.ViewLibrary;

public class Cubic implements Easing {

	@Override
	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	};

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	};

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
		// Measures time in half-durations: the first half rises with time cubed, and the second
		// half mirrors it, so the two meet at start + end/2.
		if ((time /= duration / 2) < 1)
			return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	};
}
