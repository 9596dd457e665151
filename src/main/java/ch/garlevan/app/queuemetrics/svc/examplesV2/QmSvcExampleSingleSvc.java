/*
 * Example service that reads an ExInput from the JSON parameter "i" and returns an ExOutput
 * describing the sum of a and b.
 */
package ch.garlevan.app.queuemetrics.svc.examplesV2;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class QmSvcExampleSingleSvc extends JsonSvcV2_SingleSvc<ExInput> {
   @Override
   public String[] withSecurityKeys() {
      String[] rv = {"USRADMIN"};
      return rv;
   }


   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      // loads the input from the JSON parameter "i"
      doLoadFromJsonParm(request, "i", ExInput.class);

   }

   // Core implementation
   @Override
   public Object processRequest() throws TechException {
      // as a simple example, return the sum
      int a = super.getInput().a;
      int b = super.getInput().b;
      ExOutput rv = new ExOutput();
      // The parentheses make a+b an integer sum: with a=2 and b=3 the text ends in "5", not "23".
      rv.result = "Sum of A and B is: " + (a+b);
      return rv;
   }
}
