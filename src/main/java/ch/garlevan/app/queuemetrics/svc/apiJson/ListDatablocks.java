/*
 * Serves datablock descriptions stored as Markdown files under WEB-INF/datablocks/reports and
 * WEB-INF/datablocks/realtime. Without a block parameter it returns every description, grouped by
 * folder type and without the long body. With a block name it searches the folders in enum order
 * and returns the first match or a NOT FOUND placeholder. authenticate reuses a session user when
 * one is present, and dispose invalidates the session only when killSession is set.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.annotation.JsonInclude;

import it.garlevan.app.queuemetrics.xmlrpc.v2.amo.AmoUpdateNumbers;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that lists the available datablock descriptions or,
 * given a datablock name, returns its description.
 */
public class ListDatablocks extends JsonSvcV2<AmoUpdateNumbers.In> {
  private static final Logger logger = LoggerFactory.getLogger(ListDatablocks.class);

  HttpSession currentSession = null;
  public boolean killSession = false;
  
  /**
   * Value of the block request parameter, empty when absent; it chooses between listing everything
   * and looking up one block.
   */
  String selectorBlock = "";

  /**
   * The order of the constants sets both the search order of loadByName and the key order of the
   * map listAll returns.
   */
  public enum ReportTypes {
    REPORTS("reports"),
    REALTIME("realtime");

    final String folder;
    ReportTypes(String folder) {
      this.folder = folder;
    }
  }

  @Override
  public void authenticate(HttpServletRequest request) throws TpfException {
    // With false, getSession returns null rather than creating a session, so a request without one
    // goes straight to doAuth.
    currentSession = request.getSession(false );
    if (currentSession != null) {
      LUser curuser = (LUser) currentSession.getAttribute( "TPF_USER" );
      // A stored TPF_USER with a positive numeric id counts as logged in and skips doAuth;
      // killSession is cleared so dispose keeps that session.
      if (curuser != null && curuser.getNumericUserId() > 0) {
        logger.info("Current user {} is valid", curuser.getLogin());
        killSession = false;
        return;
      }
    }

    logger.info("Attempting login");
    doAuth(request);
  }

  @Override
  public String[] withSecurityKeys() {
    return new String[]{""};
  }

  /** Initialize the service **/
  @Override
  public void setRequest(HttpServletRequest request) throws TpfException {
    selectorBlock = Web.get(request, "block", "");
  }

  /** Lists all blocks when no block is selected, otherwise describes the selected one. **/
  @Override
  public Object processRequest() throws TechException {
    long startTime = System.currentTimeMillis();

    // Real filesystem path of /WEB-INF/; the loaders look under datablocks/<folder>/ inside it.
    String mainfolder = getServletContext().getRealPath("/WEB-INF/");
    if (Str.isEmpty(selectorBlock)) {
      Map<ReportTypes,List<BlockDescription>> descriptions = BlockDescription.listAll( mainfolder );
      BlockDescription.BlockListResponse rz = new BlockDescription.BlockListResponse();
      rz.descriptions = descriptions;
      rz.setup(OutputReply.Status.OK, (int) (System.currentTimeMillis() - startTime) );
      return rz;
    } else {
      BlockDescription desc = BlockDescription.loadByName( mainfolder, selectorBlock);
      BlockDescription.BlockDescriptionResponse rz = new BlockDescription.BlockDescriptionResponse();
      // A missing block is not an error: the reply is still OK, carrying a placeholder whose
      // family is NOT FOUND.
      rz.datablock = desc != null ? desc : BlockDescription.notFound( selectorBlock );
      rz.setup(OutputReply.Status.OK, (int) (System.currentTimeMillis() - startTime) );
      return rz;
    }
  }

  @Override
  public void dispose() {
    // Invalidation runs before super.dispose and only when killSession is set; a null session is
    // skipped.
    if (killSession) {
      logger.info("Disposing session");
      if (currentSession != null) {
        currentSession.invalidate();
      }
    }
    super.dispose();
  }

  /**
   * Datablock description in response to the call.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class BlockDescription {
    /**
     * JsonInclude NON_NULL on the class drops null fields from the JSON, which is how list entries
     * omit descriptionMd.
     */
    public String datablock;
    public String family;
    public String shortcut;
    public String abstractMd;
    public String descriptionMd;

    @Override
    public String toString() {
      return "BlockDescription{" +
              "datablock='" + datablock + '\'' +
              ", family='" + family + '\'' +
              ", shortcut='" + shortcut + '\'' +
              '}';
    }

    /**
     * Placeholder holding only the requested name and the family NOT FOUND; the other fields stay
     * null and so are left out of the JSON.
     */
    public static BlockDescription notFound(String blockname) {
      BlockDescription rz = new BlockDescription();
      rz.datablock = blockname;
      rz.family = "NOT FOUND";
      return rz;
    }

    /**
     * Reads folder/blockname.md. Returns null when the normalized absolute path lies outside the
     * normalized folder, for example a name like ../x, or when the path is not a regular file. A
     * read error becomes a TechException.
     */
    public static BlockDescription loadByExactFolder(String folder, String blockname) throws TechException {
      Path p = Paths.get(folder, blockname + ".md");
      logger.warn("Attempting {}", p);

      Path base = Paths.get(folder).toAbsolutePath().normalize();
      if (!p.toAbsolutePath().normalize().startsWith(base)) {
        return null;
      }

      if (!Files.isRegularFile( p )) {
        return null;
      } else {
        try {
          List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
          return parse(lines);
        } catch (IOException e) {
          throw new TechException("Cannot read block description file '" + p + "': " + e.getMessage());
        }
      }
    }

    /**
     * Tries each ReportTypes folder in turn and returns the first description found, so a name
     * present in both reports and realtime resolves to reports; returns null when none matches.
     */
    public static BlockDescription loadByName(String basedir, String datablock) throws TechException {
      String realBaseDir = Str.ensureEndsWith( basedir, "/" );

      BlockDescription desc;
      for (ReportTypes r : ReportTypes.values() ) {
        String folder = realBaseDir + "datablocks/" + r.folder + "/";
        desc = loadByExactFolder( folder, datablock  );
        if (desc != null) {
          return desc;
        }
      }

      return null;
    }

    /**
     * Returns one entry per ReportTypes, kept in enum order by the LinkedHashMap; a missing folder
     * gives an empty list.
     */
    public static Map<ReportTypes, List<BlockDescription>> listAll(String basedir) throws TechException {
      String realBaseDir = Str.ensureEndsWith( basedir, "/" );
      Map<ReportTypes, List<BlockDescription>> rz = new LinkedHashMap<>();

      for (ReportTypes r : ReportTypes.values() ) {
        String folder = realBaseDir + "datablocks/" + r.folder + "/";
        List<BlockDescription> desc = listFolder(folder);
        rz.put( r, desc );
      }

      return rz;
    }

    /**
     * Loads each *.md file in folder, clears its descriptionMd to keep the listing short, and
     * sorts the result by datablock; a non-directory yields an immutable empty list.
     */
    static List<BlockDescription> listFolder(String folder) throws TechException {
      Path p = Paths.get(folder);
      if (!Files.isDirectory(p)) {
        return Collections.emptyList();
      }

      List<BlockDescription> rz = new ArrayList<>();

      try (DirectoryStream<Path> stream = Files.newDirectoryStream(p, "*.md")) {
        for (Path path : stream) {
          String full = path.getFileName().toString();
          // Strips the three-character .md suffix because loadByExactFolder appends it again; for
          // example, QA01.md becomes QA01.
          BlockDescription bz = loadByExactFolder(folder, full.substring(0,  full.length() - 3));
          if (bz != null) {
            bz.descriptionMd = null;
            rz.add( bz );
          }
        }
      } catch (IOException e) {
        throw new TechException("Cannot list block descriptions in '" + folder + "': " + e.getMessage());
      }

      // Sort by datablock
      rz.sort(Comparator.comparing(o -> o.datablock));

      return rz;
    }

    /**
     * Needs at least three lines: the DO, Family and Shortcut headers, read with Str.after and
     * trimmed. The abstract runs from index 3 up to the first later line starting with "## ", and
     * the description is that line onward. Example: for [# DO: QA01, ## Family: Q, ## Shortcut:
     * qa, Intro, ## Details, text], abstractEnd is 4, abstractMd is Intro and descriptionMd is "##
     * Details\ntext". With no later heading, abstractEnd stays at size and descriptionMd is empty.
     */
    static BlockDescription parse(List<String> lines) throws TechException {
      if (lines.size() < 3) {
        throw new TechException("Block description is too short: expected at least 3 header lines");
      }

      BlockDescription rz = new BlockDescription();
      rz.datablock = Str.after(lines.get(0), "# DO:").trim();
      rz.family = Str.after(lines.get(1), "## Family:").trim();
      rz.shortcut = Str.after(lines.get(2), "## Shortcut:").trim();

      int abstractEnd = lines.size();
      for (int i = 3; i < lines.size(); i++) {
        if (lines.get(i).startsWith("## ")) {
          abstractEnd = i;
          break;
        }
      }

      List<String> abstractLines = lines.subList(3, abstractEnd);
      List<String> descriptionLines = lines.subList(abstractEnd, lines.size());

      rz.abstractMd = Str.join(abstractLines, "\n").trim();
      rz.descriptionMd = Str.join(descriptionLines, "\n").trim();

      return rz;
    }

    static class BlockDescriptionResponse extends OutputReply implements Serializable {
      public BlockDescription datablock;
      public void setup(Status s, int time, String msg) {
        status = s;
        runTimeMs = time;
        message = msg;
        srvTime = System.currentTimeMillis();
      }
    }

    static class BlockListResponse extends OutputReply implements Serializable {
      public Map<ReportTypes, List<BlockDescription>> descriptions;
      public void setup(Status s, int time, String msg) {
        status = s;
        runTimeMs = time;
        message = msg;
        srvTime = System.currentTimeMillis();
      }
    }
  }
}
