/*
 * Pairs a film entity with an integer position index.
 */
package app.lookup;

import com.albevo.wave_iptv.FilmEntity;

public final class FilmItem {
	public final FilmEntity film;
	public final int index;
	public FilmItem(FilmEntity film, int index) {
		this.film = film;
		this.index = index;
	}
}
