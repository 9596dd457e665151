/*
 * Collects the parameters of an outgoing call (channel, extension, context, priority and
 * variables) and places the call by one of two routes, chosen from the path value.
 * generateCallFile asks TcpURI.build whether the path is a TCP address. If it is, the call is sent
 * as an Originate action through the AstManager given to the constructor; otherwise everything is
 * copied into a callFileGenerator, which writes a call file into that directory. All setters must
 * run before generateCallFile, which reads the fields at call time.
 */
package it.garlevan.app.queuemetrics.asterisk.callfiles;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.HashMap;
import java.util.Set;

/** This incorporates call file generator, and is used to switch between
 * direct TCP and call file generation
 */
public class CallFileProxy {

    /**
     * Holds either a spool directory or a TCP URI; its form decides the route.
     */
    private String stPathCallFiles = "/var/spool/asterisk/outgoing";
    private String stChannel = "";
    private String stExtension = "";
    private String stContext = "";
    private String stContextStep = "";
    private final HashMap hmAttributes = new HashMap();
    /**
     * Used only on the TCP route, where a null manager throws NullPointerException at
     * connectFromUri.
     */
    private AstManager suppliedAstManager = null;

    public CallFileProxy(AstManager mgr) {
        suppliedAstManager = mgr;
    }

    public void setPathCallFiles(String pPathCallFiles) {
        stPathCallFiles = pPathCallFiles;
    }

    public void setAttribute(String pName, String pValue) {
        getHmAttributes().put(pName, pValue);
    }

    public void setChannel(String stChannel) {
        this.stChannel = stChannel;
    }

    public void setExtension(String stExtension, String stContext, int nContextStep) {
        this.stExtension = stExtension;
        this.stContext = stContext;
        // Kept as text and turned back into an int with U.cint when handed to the generator.
        this.stContextStep = nContextStep + "";
    }

    public String generateCallFile() throws TechException {

        String result = "";

        TcpURI uri = TcpURI.build(getStPathCallFiles());
        if (uri.type == TcpURI.Type.TCP) {
            AstManager am = suppliedAstManager;
            am.connectFromUri(getStPathCallFiles());
            MgrAction a = MgrAction.Originate(getStChannel(), getStExtension(), getStContext(), "", "");
            // Each attribute becomes a variable on the Originate action.
            for (String s : (Set<String>) getHmAttributes().keySet()) {
                a.addVar(s, (String) getHmAttributes().get(s));
            }

            // Originate is sent before LogOff and disconnect; a TechException from any step
            // propagates and skips the steps after it.
            am.sendCommand(a);
            am.sendCommand(MgrAction.LogOff());
            am.disconnect();
            // The TCP route reports "TCP" instead of a file path.
            result = "TCP";
        } else {

            callFileGenerator fg = new callFileGenerator();
            fg.setPathCallFiles(getStPathCallFiles());
            fg.setChannel(getStChannel());
            fg.setExtension(getStExtension(), getStContext(), U.cint(getStContextStep()));
            for (String s : (Set<String>) getHmAttributes().keySet()) {
                fg.setAttribute(s, (String) getHmAttributes().get(s));
            }

            result = fg.generateCallFile();

        }

        return result;
    }

    /**
     * @return the stChannel
     */
    public String getStChannel() {
        return stChannel;
    }

    /**
     * @return the stExtension
     */
    public String getStExtension() {
        return stExtension;
    }

    /**
     * @return the stContext
     */
    public String getStContext() {
        return stContext;
    }

    /**
     * @return the stContextStep
     */
    public String getStContextStep() {
        return stContextStep;
    }

    /**
     * @return the hmAttributes
     */
    public HashMap getHmAttributes() {
        // Returns the live map, so changes made through it affect the next generateCallFile.
        return hmAttributes;
    }

    /**
     * @return the stPathCallFiles
     */
    public String getStPathCallFiles() {
        return stPathCallFiles;
    }

    @Override
    public String toString() {
        return "CallFileProxy{" + "stPathCallFiles=" + stPathCallFiles + ", stChannel=" + stChannel + ", stExtension=" + stExtension + ", stContext=" + stContext + ", stContextStep=" + stContextStep + ", hmAttributes=" + hmAttributes + '}';
    }
}
