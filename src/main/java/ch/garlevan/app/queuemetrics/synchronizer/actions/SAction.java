/*
 * Defines the base for synchronizer actions. Jackson reads the "type" property to pick the
 * concrete subclass, and syncDb then runs createDb, updateDb or deleteDb according to the action's
 * mode. It returns an empty string on success and the stringified exception on failure. Actions
 * form a tree through the children list, which setEnabled walks recursively and treePrint renders
 * with indentation. The base hooks and cleanUp do nothing, so a subclass that leaves a hook alone
 * succeeds silently in that mode.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "type" value selects the subclass, so JSON such as {"type":"agentAction", ...} is read as an
 * SAgentAction; a value not listed below cannot be mapped to any subclass.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SAgentAction.class, name = "agentAction"),
        @JsonSubTypes.Type(value = SQueueAction.class, name = "queueAction"),
        @JsonSubTypes.Type(value = SAgentOnQueueAction.class, name = "agentOnQueueAction"),
        @JsonSubTypes.Type(value = SPbxAction.class, name = "pbxAction"),
        @JsonSubTypes.Type(value = STenantAction.class, name = "tenantAction")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SAction {

    static final Logger logger = LoggerFactory.getLogger(SAction.class);

    // uniqueId, groupId and consistent are only stored and returned by their accessors; nothing
    // else in this class reads them.
    int uniqueId = 0;
    int groupId = 0;
    boolean consistent = false;
    // Holds the text of the exception thrown by a hook in syncDb; it starts empty and a later
    // successful run does not clear it.
    String exception = "";

    public void setConsistent(boolean consistent) {
        this.consistent = consistent;
    }

    public boolean isConsistent() {
        return this.consistent;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    public void setProps(LProperties props) {
        this.props = props;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public LProperties getProps() {
        return this.props;
    }

    public enum Mode {
        CREATE,
        DELETE,
        UPDATE
    }
    // Starts as an immutable empty list, so setChildren must supply a modifiable list before
    // anything is added; iterating the default yields nothing.
    protected List<SAction> children = Collections.emptyList();
    // syncDb skips disabled actions and returns "" as if they had succeeded.
    protected boolean enabled = true;
    protected SAction.Mode mode = SAction.Mode.CREATE;
    // Set only through setConn or setupDbConnection; syncDb passes its own connection parameter to
    // the hooks instead of this field.
    protected transient Connection conn = null;
    @JsonIgnore // keeps the properties out of the json output
    protected LProperties props = new LProperties();

    public String getDescription(LDecoder d) {
        return toString();
    }

    public List<SAction> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return (children.size() > 0);
    }

    public void setChildren(List<SAction> children) {
        this.children = children;
    }

    // Stores props first so the hooks can read them through getProps, then runs the one hook
    // chosen by mode. Any exception is logged, kept in exception and returned as text. An empty
    // return means the hook finished or the action was disabled. Children are not synced here.
    public String syncDb(Connection conn, LContext ctx, LUser user,
                         LDecoder decocer, LProperties props,
                         ServletContext context) {

        this.props = props;
        if (this.enabled) {
            if (mode == SAction.Mode.CREATE) {
                try {
                    createDb(conn, ctx, user, decocer, context);
                } catch (Exception e) {
                    logger.error(U.stringifyException(e));
                    exception = U.stringifyException(e);
                    return exception;
                }
            } else if (mode == SAction.Mode.UPDATE) {
                try {
                    updateDb(conn, ctx, user, decocer, context);
                } catch (Exception e) {
                    logger.error(U.stringifyException(e));
                    exception = U.stringifyException(e);
                    return exception;
                }
            } else if (mode == SAction.Mode.DELETE) {
                try {
                    deleteDb(conn, ctx, user, decocer, context);
                } catch (Exception e) {
                    logger.error(U.stringifyException(e));
                    exception = U.stringifyException(e);
                    return exception;
                }
            }
        }
        return "";
    }

    // Update the db based on the class
    public void updateDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext context)
            throws TechException, UserException, OptiLockException {
        // to be overridden by subclasses
    }

    // Create a new entry on the db based on the class
    public void createDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext context)
            throws TechException, UserException, OptiLockException {
        // to be overridden by subclasses
    }
    // Delete an entry from the db based on the class
    public void deleteDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext context)
            throws TechException, UserException, OptiLockException {
        // to be overridden by subclasses
    }

    // Clean up
    public void cleanUp(LContext ctx) {

    }

    // Propagates the flag depth-first to every descendant before setting it on this node, so
    // disabling a root disables its whole subtree for syncDb.
    public void setEnabled(boolean enabled) {
        for (SAction action: children) {
            action.setEnabled(enabled);
        }
        this.enabled = enabled;
    }

    public void setUniqueId(int id) {
        this.uniqueId = id;
    }

    public int getUniqueId() {
        return this.uniqueId;
    }

    // Lists only direct children, each on its own line, with no indentation and no grandchildren.
    protected String childPrint() {
        StringBuilder sb = new StringBuilder();
        for (SAction action : children) {
            sb.append("\n" + action.toString());
        }
        return sb.toString();
    }

    // Prefixes each node with four dashes per level (level 2 gives "--------" before toString) and
    // recurses with level + 1. The output therefore starts with a newline and lists each node
    // before its children.
    protected String treePrint(int level) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (int i = 0; i < level; i++) {
            sb.append("----");
        }
        sb.append(this.toString());
        for (SAction action : children) {
            sb.append(action.treePrint(level + 1));
        }
        return sb.toString();
    }

    public SAction.Mode getMode() {
        return this.mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setupDbConnection(Connection conn) {
        this.conn = conn;
    }

    // Empty by default; SAgentAction returns the agent name instead.
    public String getDescriptor(){
        return "";
    }
}
