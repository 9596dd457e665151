package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * A destination as Enswitch names it: a type (phone, queue, ...) and a number.
 */
public class EnswitchTypeNumber {

    public String type = "";
    public String number = "";

    /** A phone with the given number. */
    public static EnswitchTypeNumber phone(String number) {
        EnswitchTypeNumber en = new EnswitchTypeNumber();
        // "phone" is the only type built here; other types are set through the fields.
        en.type = "phone";
        en.number = number;
        return en;
    }

    @Override
    public String toString() {
        return "EnswitchTypeNumber{type=" + type + ", number=" + number + '}';
    }
}
