/*
 * Builds the text of an Asterisk call file from channel, context, extension, priority and one
 * SetVar line per attribute, with fixed retry values, and writes it into the outgoing directory.
 * The file is first written under a random name ending in ".writing" and then renamed to ".call",
 * so the complete file appears under its final name in a single step. generateCallFile fills
 * stResult before it calls writeCallFile, which writes whatever stResult holds.
 */
package it.garlevan.app.queuemetrics.asterisk.callfiles;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

public class callFileGenerator {

  private String stPathCallFiles  = "/var/spool/asterisk/outgoing";
  private String stChannel        = "";
  private String stExtension      = "";
  private String stContext        = "";
  private String stContextStep    = "";
  private HashMap hmAttributes    = new HashMap();
  private String stResult         = "";

  public callFileGenerator() {
  }

  public void setPathCallFiles(String pPathCallFiles) {
    stPathCallFiles = pPathCallFiles;
  }

  public void setAttribute(String pName, String pValue) {
    hmAttributes.put(pName, pValue);
  }

  public void setChannel(String stChannel) {
    this.stChannel = stChannel;
  }

  public void setExtension(String stExtension, String stContext, int nContextStep) {
    this.stExtension = stExtension;
    this.stContext = stContext;
    this.stContextStep = nContextStep+"";
  }

  public String generateCallFile() throws TechException {
    // Reset so that a second call does not append a second copy of the text.
    stResult = "";
    // Generate call file
    stResult += "Channel: " + stChannel + "\n";
    stResult += "MaxRetries: 0" + "\n";
    stResult += "RetryTime: 60" + "\n";
    stResult += "WaitTime: 30" + "\n";
    stResult += "Context: " + stContext + "\n";
    stResult += "Extension: " + stExtension + "\n";
    stResult += "Priority: " + stContextStep + "\n";
    for (Object k : hmAttributes.keySet()) {
      String key = (String) k;
      String val = (String) hmAttributes.get(key);
      stResult += "SetVar: " + key + "=" + val + "\n";
    }

    String sqFullFilePath = "";
    // With an empty path the text is built but nothing is written, and "" is returned.
    if (stPathCallFiles.length() > 0)
      sqFullFilePath = writeCallFile();
    return sqFullFilePath;
  }


  public String writeCallFile() throws TechException {
    // Step 1: generate paths
    String stRnd = U.getRandomString(10);
    String stCallFile    = "QM-" + stRnd;
    String stWritingPath =  stPathCallFiles + "/" + stCallFile + ".writing";
    String stFinalPath   =  stPathCallFiles + "/" + stCallFile + ".call";

    // Step 2: write to file
    Writer ow = null;
    try {
      // Opened in append mode, so an existing file with the same ".writing" name would be
      // extended.
      ow = new OutputStreamWriter(new FileOutputStream(stWritingPath,true), U.UTF8);
      ow.write(stResult);
      ow.close();
    } catch (IOException e) {
      throw new TechException(e.toString()+" while handling file "+stWritingPath);
    } finally {
      U.close(ow);
    }

    // Step 3: rename to final
    File f = new File(stWritingPath);
    // A failed rename throws and leaves the ".writing" file in place.
    if (!f.renameTo(new File(stFinalPath)))
      throw new TechException(" Could not rename file '"+stWritingPath+" to '"+stFinalPath+"'");
    return stFinalPath;
  }

}
