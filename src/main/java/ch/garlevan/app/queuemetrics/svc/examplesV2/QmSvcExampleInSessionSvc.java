package ch.garlevan.app.queuemetrics.svc.examplesV2;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class QmSvcExampleInSessionSvc extends JsonSvcV2_InSessionSvc<ExInput> {

   @Override
   public String[] withSecurityKeys() {
      // Only users with the "USRADMIN" key may call this example.
      String[] rv = {"USRADMIN"};
      return rv;
   }


   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      // In this example we avoid using a JSON payload, and just work with plain request params
      ExInput in = new ExInput();
      // Input comes from plain request parameters, not JSON, so the two values are read
      // separately.
      in.a = Web.getI(request, "a");
      in.b = Web.getI(request, "b");
      // and at the end, set the input
      super.setInput(in);
   }

   // Core implementation
   @Override
   public Object processRequest() throws TechException {
      // as a simple example, return the sum
      int a = super.getInput().a;
      int b = super.getInput().b;
      ExOutput rv = new ExOutput();
      // The sum is plain int addition, so very large inputs can wrap; with a=2 and b=3 the text
      // ends in "5".
      rv.result = "Sum of A and B is: " + (a+b);
      return rv;
   }
}
