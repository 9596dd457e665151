package it.garlevan.app.queuemetrics.tasks;

public class TaskHelper {

    /**
     * utility structure
     */
    public static class ProcessFieldElements {

        /**
         * Arguments must not be null. CR and LF are removed so that the parts cannot break
         * line-based storage or display.
         */
        public ProcessFieldElements(String f, String id) {
            super();

            // wipe-out any special character
            f = f.replaceAll("(\\r|\\n)", "");
            id = id.replaceAll("(\\r|\\n)", "");
            // assign elements
            this.processFamily = f;
            this.processId = id;

            // make sure the content is determinate
            if (f.length() == 0)
                this.processFamily = "";
            if (id.length() == 0)
                this.processId = "";
        }

        public String processFamily = "";
        public String processId = "";
    }

    /**
     * Returns a Process Field elements from formatted string
     * 
     * @return
     */
    public static ProcessFieldElements getProcessField(String processField) {
        // Parse to obtain element
        String processFamily = processField;
        String processId = "";
        // Only the first "/" separates the parts, so "a/b/c" gives family "a" and id "b/c"; input
        // without "/" becomes family only.
        int pos = processField.indexOf("/");
        if (pos != -1) {
            processFamily = processField.substring(0, pos);
            // Always true once a slash is found; a trailing slash yields an empty id.
            if (pos < processField.length()) {
                processId = processField.substring(pos + 1);
            }
        }

        // get a return structure
        ProcessFieldElements rW;
        rW = new ProcessFieldElements(processFamily, processId);
        return rW;
    }

    /**
     * Returns a Process field from its elements
     * 
     * @param o
     * @return
     */
    public static String getProcessField(ProcessFieldElements o) {
        // Evaluate ProcessId and ProcessFamily content
        String pI = o.processId;
        String pF = o.processFamily;
        String slh = "/";
        // The slash is used only when both parts are present, so family "a" with an empty id gives
        // "a", not "a/".
        if (pI.length() == 0 || pF.length() == 0) {
            slh = "";
        }
        // Build a return string
        return pF + slh + pI;
    }
}
