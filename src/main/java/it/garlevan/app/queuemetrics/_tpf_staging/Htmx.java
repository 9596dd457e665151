package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Collection of statics for HTMX
 */
public class Htmx {
   
   /**
    * Holds only static helpers, so it is never instantiated.
    */
   private Htmx() {}
   
   /**
    * Wraps a value in double quotes for use as a JSON token in hx-vals; characters outside the
    * listed set go through the encoder's Unicode entry form.
    */
   public static final StringEncoder jsonTokenEncoder=StringEncoder.toUnicodeEntry(" !#$%()*+,-./0123456789:;<=>@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~").withPattern("\"","\"");
   
   public static LDecoder oDec(HttpServletRequest request) {
      // Returns null when the session has no decoder stored under this key.
      return (LDecoder)request.getSession().getAttribute("TPF_DECODER");
   }
   
   public static void put(HttpServletRequest request,String key,String data) {
      request.setAttribute(key, data);
   }
   
   public static void put(HttpServletRequest request,String key,Integer data) {
      request.setAttribute(key, data);
   }
   
   public static void put(HttpServletRequest request,String key,LTable data) {
      request.setAttribute(key, data);
   }
   
   /**
    * Returns an attribute 'as is'
    */
   public static String getSraw(HttpServletRequest request,String key) {
      // A missing attribute becomes an empty string, so callers never get null.
      Object o=request.getAttribute(key);
      
      if (o==null) {
         return "";
      } else if (o instanceof String) {
         return (String)o;
      } else {
         return o.toString();
      }
   }
   
   /**
    * Returns an attribute as HTML-safe text
    */
   public static String getS(HttpServletRequest request,String key) {
      return Str.safeHtml(getSraw(request,key));
   }
   
   /**
    * Returns a param/value pair as it has to appear in a HTML tag:
    * a quoted value contained in such a way to be safely put inside attributes.
    * For example,  p="4' 5\""
    */
   public static String quotedParam(HttpServletRequest request,String varName,String key) {
      // The surrounding spaces let the result be pasted straight between other tag attributes.
      return Str.str(" ",varName,"=",Esc.asHtmlParameter(getSraw(request,key))," ");
   }
   
   /**
    * Returns an HTMX snippet suitable for hx-vals
    */
   public static String hxVals(String...params) {
      // No pairs means no attribute at all, rather than an empty hx-vals.
      if (params.length==0) {
         return "";
      }
      
      // Arguments are name/value pairs, so an odd count would leave a name without a value.
      if (params.length%2!=0) {
         throw new IllegalArgumentException("Argument list must be even");
      }
      
      List<String> coll=new ArrayList<>(params.length/2);
      for(int i=0;i<params.length/2;i++) {
         String xpar=params[i*2];
         String value=params[i*2+1];
         coll.add(Str.str("",jsonTokenEncoder.process(xpar),": ",jsonTokenEncoder.process(value)));
      }
      
      // Single quotes around the object leave the encoded double-quoted JSON tokens intact.
      return Str.str(" hx-vals='{",Str.join(coll,", "),"}' ");
   }
   
   /**
    * Returns an HTMX snippet suitable for hx-vals
    */
   public static String hxVals(HttpServletRequest request,String...params) {
      // Each token is either "name=value", "$name" for an hx-include, or a bare name whose value
      // is read from the request.
      List<String> hxParams=new ArrayList<>();
      List<String> hxIncludes=new ArrayList<>();
      
      for(String token:params) {
         if (token.contains("=")) {
            // Direct assignment, like: abc=pippo
            
            TupS tup=Str.splitInTwo(token,"=");
            // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
            hxParams.add(tup.first);
            hxParams.add(tup.last);  
         } else if (token.startsWith("$")) {
            // A variable
            hxIncludes.add(token);
         } else { 
            hxParams.add(token);
            // A missing request parameter is sent as an empty value instead of null.
            hxParams.add(Str.s(request.getParameter(token)));            
         }
      }
      
      // Either part may be empty; the two snippets are simply concatenated.
      return Str.str(Htmx.hxVals(hxParams.toArray(new String[0]))
                   , Htmx.hxInclude(hxIncludes.toArray(new String[0])));
   }
   
   public static String hxInclude(String...params) {
      if (params.length==0) {
         return "";
      }
      
      List<String> coll=new ArrayList<>(params.length);
      for(String par:params) {
         // Tokens without a leading '$' are silently skipped; if all are skipped the attribute is
         // empty.
         if (par.startsWith("$")) {
            // Drops the '$' and selects the form field by name, e.g. "$queue" gives
            // [name='queue'].
            coll.add(Str.str("[name='",Str.sub(par,1, 999999),"']"));
         } 
      }
      
      return Str.str(" hx-include=\"",Str.join(coll,", "),"\" ");
   }
   
   
   /** 
    * Returns an hx-post to the given verb, with values from the request
    */
   public static String hxPostWithVals(String verb, String xpar, HttpServletRequest request, String...ps) {
      // Without a verb the URL would be "./.do".
      if (Str.isEmpty(verb)) {
         throw new IllegalArgumentException("A verb must be set, got '"+verb+"'");
      }
      
      if (!Str.isEmpty(xpar)) {
         // assign
         ps=Arrays.copyOf(ps, ps.length+1);
         // Sent as a direct assignment, so the value is not looked up in the request.
         ps[ps.length-1]=Str.str("TPF_XPAR1","=",xpar);
      }
      
      return Str.str(" hx-post=\"./",verb,".do\" ",Htmx.hxVals(request,ps));
   }
   
   /**
    * Returns an attribute as LTable
    */
   public static LTable getLt(HttpServletRequest request,String key) {
      Object o=request.getAttribute(key);
      
      if (o==null) {
         return new LTable();
      } else {
         // Throws ClassCastException if the attribute exists but is not an LTable.
         return (LTable)o;
      }
   }
   
   
   /**
    * Copy a series of attribute names from the context to the request
    */
   public static void copyS(HttpServletRequest request,LContext oC,String...names) {
      for(String n:names) {
         put(request,n,oC.getS(n));
      }
   }
   
   /** 
    * Answers if we are being asked to generate a HTMX fragment
    */
   public static boolean isHtmxFrag(HttpServletRequest request) {
      // Only HTMX requests carry HX-Request; boosted requests are whole-page navigations and so
      // are not fragments.
      if (request.getHeader("HX-Request")==null) {
         return false;
      } else {
         return request.getHeader("HX-Boost")==null;
      }
   }
   
   /**
    * Answers the element that triggered the change
    */
   public static String triggeredBy(HttpServletRequest request) {
      String trigger=request.getHeader("HX-Trigger"); 
      // Falls back to the trigger's name when it has no id; empty if neither header is set.
      if (trigger==null) {
         return Str.s(request.getHeader("HX-Trigger-Name"));
      } else {
         return trigger;
      }
   }
   
   public static void trigger(HttpServletResponse response,String...events) {
      triggerImpl(response,"HX-trigger",events);
   }
   
   private static void triggerImpl(HttpServletResponse response,String key,String...events) {
      // Several events are sent as one comma-separated header value.
      response.setHeader(key, Str.join(Arrays.asList(events),", "));
   }
   
}
