/*
 * Two integer inputs for the example services; b defaults to 100.
 */
package ch.garlevan.app.queuemetrics.svc.examplesV2;

import java.io.Serializable;

public class ExInput implements Serializable {

   public int a = 0;
   public int b = 100;

}
