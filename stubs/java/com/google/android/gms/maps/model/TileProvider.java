// Stand-in for the Google Maps API: a source of tile images; NO_TILE means there is no tile at
// that place, null that it is not available yet.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
