/*
 * Pairs a series entity with an integer position index.
 */
package app.lookup;

import com.albevo.wave_iptv.SerieEntity;

public final class SerieItem {
	public final SerieEntity serie;
	public final int index;
	public SerieItem(SerieEntity serie, int index) {
		this.serie = serie;
		this.index = index;
	}
}
