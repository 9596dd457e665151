/*
 * Root object for the listing of classes and their keys; it tags itself with blockId "classes" and
 * carries the SecKeyClass entries that SecKeyConfigParser.getClassesSecurityKeys adds row by row.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

public class SecKeyClasses extends SecKeyBase {

    public static final String secKeyClasses = "classes";

    /**
     * Starts empty and is appended to through getClasses, which returns this same list.
     */
    private List<SecKeyClass> classes = new ArrayList<SecKeyClass>();

    public SecKeyClasses() {
        super.setBlockId(secKeyClasses);
    }

    public List<SecKeyClass> getClasses() {
        return classes;
    }

    public void setClasses(List<SecKeyClass> classes) {
        this.classes = classes;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyClasses{");
        sb.append("blockId='").append(blockId).append('\'');
        sb.append(", classes=").append(classes);
        sb.append('}');
        return sb.toString();
    }
}
