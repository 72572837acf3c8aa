// A small stand-in for the tiled image view library (com.qozix.tileview), written from the app's callers.
package com.qozix.tileview.tiles;

/**
 * One tile of a detail level: its column, its row and the data given to TileView.addDetailLevel.
 */
public class Tile {

    private final int column;
    private final int row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getData() {
        return data;
    }
}
