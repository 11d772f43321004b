/*
 * Pairs a film entity with an integer position index.
 */
package app.lookup;

import com.albevo.wave_iptv.FilmEntity;

public final class FilmWithIndex {
	public final FilmEntity film;
	public final int index;
	public FilmWithIndex(FilmEntity film, int index) {
		this.film = film;
		this.index = index;
	}
}
