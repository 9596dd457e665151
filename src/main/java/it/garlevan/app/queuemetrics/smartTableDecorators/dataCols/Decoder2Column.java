/*
 * Static factories that wrap the program's cell decorators into ColumnProcessor instances through
 * DecoratorAdapter.wrap, so they can be used wherever a ColumnProcessor is expected. Each factory
 * fixes the decorator's constructor arguments and the second wrap argument. That argument is "T"
 * for the feature, disconnection, agent and variable columns, and empty for the screenpop and
 * call-detail columns.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.disconnectionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkKoDetailDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DecoratorAdapter;

public class Decoder2Column {

    public static ColumnProcessor asFeatureDecor(LTable tb) {
        return DecoratorAdapter.wrap(new FeatureDecor(tb), "T");
    }

    /**
     * The OK and KO variants differ only in the flag and the first number passed on: true with 13
     * versus false with 12; the next argument is 0 in both.
     */
    public static ColumnProcessor asDisconnectionDecorOk(boolean supervisorIsClient) {
        return asDisconnectionDecor(true, 13, 0, supervisorIsClient);
    }

    public static ColumnProcessor asDisconnectionDecorKo(boolean supervisorIsClient) {
        return asDisconnectionDecor(false, 12, 0, supervisorIsClient);
    }

    private static ColumnProcessor asDisconnectionDecor(boolean decOk, int ok, int ko, boolean supervisorIsClient) {
        return DecoratorAdapter.wrap(new disconnectionDecor(decOk, supervisorIsClient, ok, ko), "T");
    }

    public static ColumnProcessor asAgentiDecor(LTable helperTable) {
        return DecoratorAdapter.wrap(new agentiDecor(helperTable), "T");
    }
    
    public static ColumnProcessor asVariableDecor() {
        return DecoratorAdapter.wrap(new VariableDecor(), "T");
    }

    /**
     * OK and KO select type 0 and type 1 of the same ScreenpopUrlDecor, built from the same from
     * and to templates.
     */
    public static ColumnProcessor asUrlScreenpopOK(String fromTemplate, String toTemplate) {
        return asUrlScreenpop(fromTemplate, toTemplate, 0);
    }

    public static ColumnProcessor asUrlScreenpopKO(String fromTemplate, String toTemplate) {
        return asUrlScreenpop(fromTemplate, toTemplate, 1);
    }

    private static ColumnProcessor asUrlScreenpop(String fromTemplate, String toTemplate, int typ) {
        return DecoratorAdapter.wrap(new ScreenpopUrlDecor(fromTemplate, toTemplate, typ), "");
    }

    /**
     * The three call-detail factories take prebuilt decorators from popupOkKoDetailDecor instead
     * of constructing them here.
     */
    public static ColumnProcessor asDetailCallOk() {
        return DecoratorAdapter.wrap(popupOkKoDetailDecor.buildOK(), "");
    }
    
    public static ColumnProcessor asDetailCallKo() {
        return DecoratorAdapter.wrap(popupOkKoDetailDecor.buildKO(), "");
    }
    
    public static ColumnProcessor asDetailCallIvr() {
        return DecoratorAdapter.wrap(popupOkKoDetailDecor.buildIVR(), "");
    }
    
    
}
