package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * One phone, as listed by phones/list: its Enswitch name and the number users dial for it.
 */
public class SvcPhonesList {

    public String name = "";
    /**
     * The dialled number, distinct from name.
     */
    public String unumber = "";

    @Override
    public String toString() {
        return "SvcPhonesList{name=" + name + ", unumber=" + unumber + '}';
    }
}
