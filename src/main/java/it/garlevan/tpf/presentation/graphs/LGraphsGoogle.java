package it.garlevan.tpf.presentation.graphs;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sistema di generazione grafici usando le API di Google
 * Purtroppo richiedono connessione internet per genrare i grafici
 */
public class LGraphsGoogle extends LGraphs {
    @Override
    public String drawPie(LTable dataTable) {
        return mkImg(drawPie_url(dataTable));
    }

    @Override
    public String drawMultiLineGraph(LTable dataTable, String sn1, int c1, String sn2, int c2, String sn3, int c3, String sn4, int c4) {
        return mkImg(drawMultiLineGraph_url(dataTable, sn1, c1, sn2, c2, sn3, c3, sn4, c4));
    }

    String stGraphType = "";
    String stTimeSeries1 = "";
    String stLabels = "";
    String stLegend = "";
    String stMinMax = "";
    String stGrid = "";

    /**
     * Wraps the query in an img tag against the Google chart endpoint; width, height and alt come
     * from the graph settings.
     */
    private String mkImg(String url) {
        return "<img src='\n"+"http://chart.apis.google.com/chart?"+url+"\n' width='"+graph_width+"' height='"+graph_height+"' alt='"+graph_title+"' />";
    }

    /**
     * Pie: column 1 holds the values, column 0 the labels, joined by "|".
     */
    private String drawPie_url(LTable dataTable) {
        stGraphType = "p3";
        String serie = simpleEncodeSerie(dataTable, 1);
        String labels = verticalEncode(dataTable, 0);
        stTimeSeries1  = serie;
        stLabels = labels;
        stLegend = "";
        stMinMax = "";
        stGrid = "";
        return render();
    }


    /**
     * Disegna un grafico di una serie temporale
     *   |                       x
     *   |              xx
     *   |    x   x   xx  x    x
     *   |   x
     *   |                             x       x
     * --+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-
     * @param dataTable La tabella dati da zippare, dove la prima colonna sono le label dei punti X, le altre colonne corrispondono a N serie temporali
     * @param sn1 siglia della serie temporale 1 es 'AWG'
     * @param c1 ennesima colonna della serie temporale 1   0=colonna 0
     * @param sn2 siglia della serie temporale 2    es 'LAC'
     * @param c2 ennesima colonna della serie temporale 2   0=colonna 0     -1=per disattivare
     * @param sn3 siglia della serie temporale 3    es 'COD'
     * @param c3 ennesima colonna della serie temporale 3   0=colonna 0     -1=per disattivare
     * @param sn4 siglia della serie temporale 4    es 'MED'
     * @param c4 ennesima colonna della serie temporale 4   0=colonna 0     -1=per disattivare
     * @return Url da proxare contro google per ricevere in risposta la piccola immagine
     */
    public String drawMultiLineGraph_url(LTable dataTable, String sn1, int c1, String sn2, int c2, String sn3, int c3, String sn4, int c4) {
        stGraphType = "lc";
        LTable rizip = new LTable();
        ArrayList<String> legs = new ArrayList<String>();
        if (c1>-1) {
            copiaENormalizzaColonna(rizip, dataTable, c1);
            legs.add(sn1);
        }
        if (c2>-1) {
            copiaENormalizzaColonna(rizip, dataTable, c2);
            legs.add(sn2);
        }
        if (c3>-1) {
            copiaENormalizzaColonna(rizip, dataTable, c3);
            legs.add(sn3);
        }
        if (c4>-1) {
            copiaENormalizzaColonna(rizip, dataTable, c4);
            legs.add(sn4);
        }

        // -1 skips no column, since rizip holds only the copied series.
        String serie = simpleEncodeMultiSerie(rizip, -1);

        stTimeSeries1 = serie;
        stLegend = U.join(legs, "|");
        stLabels = "";
        return render();
    }

    /**
     * These fields are instance state shared between calls; each draw method clears the ones
     * its graph type does not use.
     */
    private String render() {
        StringBuilder s = new StringBuilder();
        // [1/5] Tipo grafico - obbligatorio
        s.append(optionalParm("cht", stGraphType));
        // [2/5] Dimensione grafico - obbligatorio
        s.append(optionalParm("&chs", graph_width+"x"+graph_height));
        // [3/5] Dati - obbligatorio
        s.append(optionalParm("&chd", stTimeSeries1));
        // [4/5] Label. Applicabili solo nel grafico a torta
        s.append(optionalParm("&chl", stLabels));
        // [5/5] Legenda
        s.append(optionalParm("&chdl", stLegend));
        // [6/6] se la chxt=y+ce l'hai messa dichiari qui i valori minimi e massimi della scala
        s.append(optionalParm("&chxl", stMinMax));
        // [7/7] colori per le SERIE separati da virgola
        s.append("&chco=ff0000,00ff00,0000ff");
        // griglia: passo x, passo y
        s.append(optionalParm("&chg", stGrid));

        return s.toString();
    }

    /**
     * Null or empty values drop the whole parameter, its prefix included.
     */
    private String optionalParm(String pfx, String val) {
        if (val==null) {
            return "";
        }
        if (val.isEmpty()) {
            return "";
        }
        return pfx+"="+val;
    }

    private String verticalEncode(LTable datatable, int col_in) {
        StringBuilder sb = new StringBuilder();
        for (int r=0;r<datatable.numRows();r++) {
            if (r>0) {
                sb.append('|');
            }
            String x = datatable.getS(r, col_in);
            try {
                sb.append(URLEncoder.encode(String.valueOf(x), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * With perc set and a positive sum, each value becomes an integer percentage, e.g. 3 of 8
     * gives 37.
     */
    private String textEncodeSerie(LTable datatable, int col_in, boolean perc) {
        int sum=0;
        if (perc) {
            for (int r=0;r<datatable.numRows();r++) {
                int x = datatable.getI(r, col_in);
                sum+=x;
            }
        }

        // tipo t - Text Encoding

        StringBuilder sb = new StringBuilder();
        sb.append("t:");
        for (int r=0;r<datatable.numRows();r++) {
            if (r>0) {
                sb.append(',');
            }
            int x = datatable.getI(r, col_in);
            if (sum>0) {
                x=100*x/sum;
            }
            sb.append(x);
        }
        return sb.toString();
    }

    // alfabeto della Simple Encoding; NO valori negativi
    static final String GSE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Scales each value as a share of the column sum into 0..61, e.g. 5 of 20 gives 15, which is
     * "P". Values are scaled against the sum, not the maximum. A zero sum leaves only "s:".
     */
    private String simpleEncodeSerie(LTable datatable, int col_in) {
        int sum=0;
        for (int r=0;r<datatable.numRows();r++) {
            int x = datatable.getI(r, col_in);
            sum+=x;
        }

        // tipo s - Simple Encoding

        StringBuilder sb = new StringBuilder();
        sb.append("s:");
        for (int r=0;r<datatable.numRows();r++) {
            int x = datatable.getI(r, col_in);
            if (sum>0) {
                // A negative value makes the index negative and charAt throws; that is why the
                // alphabet comment rules out negatives.
                x=61*x/sum;
                sb.append(GSE.charAt(x));
            }
        }
        return sb.toString();
    }

    /**
     * Each series ends with ",", a trailing one included. Values are scaled against the common
     * maximum after getSaneMax.
     */
    private String simpleEncodeMultiSerie(LTable datatable, int col_to_skip) {
        int minv = 999999999;
        int maxv = 0;
        int sumv = 0;
        for (int c=0;c<datatable.nCols();c++) {
            if (c==col_to_skip) {
                continue;
            }
            for (int r=0;r<datatable.numRows();r++) {
                int x = datatable.getI(r, c);
                sumv+=x;
                if (x>maxv) {
                    maxv=x;
                }
                if (x<minv) {
                    minv=x;
                }
            }
        }
        // The maximum is taken over all series, so they share one y scale.
        maxv = getSaneMax(maxv);

        // tipo s - Simple Encoding

        StringBuilder sb = new StringBuilder();
        sb.append("s:");
        for (int c=0;c<datatable.nCols();c++) {
            if (c==col_to_skip) {
                continue;
            }
            for (int r=0;r<datatable.numRows();r++) {
                int x = datatable.getI(r, c);
                if (sumv>0) {
                    // The index stays within 0..61 only while every value is at most the adjusted
                    // maximum and none is negative.
                    x=61*x/maxv;
                    sb.append(GSE.charAt(x));
                }
            }
            sb.append(",");
        }
        // This also sets the chxt parameter, by appending it inside the chxl value; the y axis is
        // labelled from 0 to maxv.
        stMinMax = "0:|0|"+maxv+"&chxt=y";  // axis type=y+
        // griglia: passo x, passo y
        stGrid = ""+20+","+50;
        return sb.toString();
    }

    private void copiaENormalizzaColonna(LTable dst, LTable datatable, int col_in) {
        // The output holds at most graph_width / graph_pixelDensity points, so longer series are
        // shrunk. Shorter ones keep their own length.
        int h = graph_width / graph_pixelDensity;
        int qdst = dst.nCols();
        double[] tmp = new double[datatable.numRows()];
        double maxv = 0;
        for (int r=0;r<datatable.numRows();r++) {
            tmp[r] = datatable.getI(r, col_in);
        }

        LanczosResampler rs = new LanczosResampler();
        rs.setInputArray(tmp);
        rs.resample(Math.min(h, tmp.length));
        double[] outspectrum = rs.getResult();
        for (int i=0;i<outspectrum.length;i++) {
            // The cast truncates toward zero, so resampled fractions are dropped and any negative
            // overshoot stays negative.
            int x = (int)outspectrum[i];
            dst.putI(i, qdst, x);
        }
    }
}
