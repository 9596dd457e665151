/*
 * Registers or removes a PBX in the cluster properties held in props. The pipe-separated
 * cluster.servers list names each PBX id. Each id also has a cluster.<id>.manager entry with its
 * manager connection URI. Every change sets propertiesUpdated to "true", and the database
 * connection is not used.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;

import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.Arrays;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPbxAction extends SAction
{

    static final Logger logger = LoggerFactory.getLogger(SPbxAction.class);

    public SPbx pbx;

    public SPbxAction()
    {
        this.pbx = new SPbx();
        this.mode = SAction.Mode.UPDATE;
    }

    public SPbxAction(SPbx pbx, SAction.Mode mode)
    {
        this.pbx = pbx;
        this.mode = mode;
    }

    public String toString()
    {
        if(mode == Mode.CREATE)
            return "Create | " + pbx.toString();
        else if(mode == Mode.DELETE)
            return "Delete | " + pbx.toString();
        else if(mode == Mode.UPDATE)
            return "Update | " + pbx.toString();
        else
            return "";
    }

    /**
     * Adds the id only if it is missing, so calling it twice leaves one entry: "" becomes "pbx1",
     * and "a" becomes "a|pbx1".
     */
    public void createDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {

        String servers = props.getS("cluster.servers");

        // First we check if the PBX ID is not already in the list

        if (!Arrays.asList(servers.split("\\|")).contains(pbx.getPbx_id())){

            if (servers.equals(""))
                servers = pbx.getPbx_id();
            else{
                servers = servers.concat("|" + pbx.getPbx_id());
            }
        }

        // The URI is built from the AMI user, password, host and port and written even when the id
        // was already listed, which is how update replaces an existing PBX's connection.
        TcpURI uri = TcpURI.buildTcpConnection(pbx.getAmi_user(), pbx.getAmi_pass(), pbx.getAmi_host(), pbx.getAmi_port());

        props.putS("cluster.servers",servers);
        props.putS("cluster." + pbx.getPbx_id() + ".manager", uri.toString());
        props.putS("propertiesUpdated", "true");

    }

    public void updateDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("Updating PBX " + pbx.toString());

        createDb(cnn, ctx, user, dec, servlet);

    }

    public void deleteDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("Deleting PBX " + pbx.toString());

        String servers = props.getS("cluster.servers");
        String server = props.getS("cluster." + pbx.getPbx_id() + ".manager");

        // Removes every entry equal to the id; "a|b|c" without b is joined back as "a|c".
        String[] array = deletePbxFromArray(servers.split("\\|"), pbx.getPbx_id());
        servers = String.join("|", array);


        String empty = "";

        props.putS("cluster.servers",servers);
        props.putS("propertiesUpdated", "true");


        // The manager entry is set to an empty string rather than removed from props.
        props.putS("cluster." + pbx.getPbx_id() + ".manager", empty);

    }

    private String[] deletePbxFromArray(String[] array, String pbx_id){

        // A null or empty array is returned as is; otherwise a new array without the id is built.
        if (array == null || array.length == 0) {
            return array;
        }
        String[] strArray = Arrays.stream(array).filter(s -> (!s.equals(pbx_id))).toArray(String[]::new);
        return strArray;

    }

    public void cleanUp(LContext ctx)
    {

    }

    public String getDescriptor()
    {
        return pbx.getPbx_id();
    }
}
