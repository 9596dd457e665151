package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * A dialable code and the destination (type and number) it leads to, as given by codes/get.
 */
public class SvcCodesGet {

    public String code = "";
    /**
     * Type and number together name the destination, as in EnswitchTypeNumber.
     */
    public String dtype = "";
    public String dnumber = "";

    @Override
    public String toString() {
        return "SvcCodesGet{code=" + code + ", dtype=" + dtype + ", dnumber=" + dnumber + '}';
    }
}
