/*
 * Compares an old and a new configuration sent in a single request and returns the resulting
 * action set. It reuses the response type of SyncCompareConfigurationInSessionSvc. It reads no
 * chunk fields, so chunkNumber and nOfChunks have no effect. A load failure in setRequest is not
 * caught here.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SyncCompareConfigurationSingleSvc extends JsonSvcV2_SingleSvc<SyncConfigurationInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[]{
                "USRADMIN",
                "SYNCHRONIZER"
        };
    }

    @Override
    public void setRequest(HttpServletRequest r) throws TpfException {
        doLoadFromJsonParm(r, "configurationInput", SyncConfigurationInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        SyncConfigurationInput inputContainer = getInput();
        SConfiguration oldConfiguration = inputContainer.oldCfg;
        SConfiguration newConfiguration = inputContainer.newCfg;
        SyncComparator.Mode mode = inputContainer.mode;
        LProperties props = getProps();

        // A missing mode falls back to the default.synchronizer_mode property, with CR_UPD_DEL_USR
        // as its default. An unknown name makes valueOf throw IllegalArgumentException.
        if (mode == null) {
            mode = SyncComparator.Mode.valueOf(props.getS("default.synchronizer_mode", "CR_UPD_DEL_USR"));
        }


        SyncCompareConfigurationInSessionSvc.SyncCompareConfJsonResponse resp = new SyncCompareConfigurationInSessionSvc.SyncCompareConfJsonResponse();
        // Both configurations are passed to the comparator unchanged.
        resp.actionSet = SyncComparator.compare(getConnection(), oldConfiguration, newConfiguration, mode, props);
        resp.setup(OutputReply.Status.OK, 0);
        return resp;
    }
}
