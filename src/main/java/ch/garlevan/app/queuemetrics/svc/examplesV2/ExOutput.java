/*
 * Example output: a result text and the time the object was created.
 */
package ch.garlevan.app.queuemetrics.svc.examplesV2;

import java.io.Serializable;
import java.util.Date;

public class ExOutput implements Serializable {

   public String result = "";
   public Date when = new Date();

}
