package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Base for charts fed from an LTable. colLabel, colData and colSort are column indexes; the
 * default size is 250x100.
 */
public abstract class BasicChart
{
    public int sizeX = 250;
    public int sizeY = 100;

    public int colLabel = 0;
    public int colData = 0;
    public int colSort = 0;

    public LTable ltD = null;

    /**
     * Setta il data table
     * @param ltDA
     */
    public void setDataTable( LTable ltDA, int _colLabel, int _colData, int _colSort )
    {
        this.ltD = ltDA;
        colLabel = _colLabel;
        colData = _colData;
        colSort = _colSort;
    }

    /**
     * Settata le dimensioni del grafico
     * @param _sizeX
     * @param _sizeY
     */
    public void setSize( int _sizeX, int _sizeY )
    {
        // The area is capped at 300000 pixels: 600x500 passes, 601x500 throws and keeps the
        // previous size.
        if ( _sizeX * _sizeY > 300000 )
            throw new IndexOutOfBoundsException("Oltre 300k pixel");
        sizeX = _sizeX;
        sizeY = _sizeY;
    }

    /**
     * Genera tutto l'HTML
     */
    public abstract String getHtml();


}
