/*
 * Writes Manifest.xml into outDir: an XML declaration, a content root, a job_info block built from
 * the rows in ltHeaderSection, then a call_list block with one call element per CallItemInfo in
 * arListOfFiles. Both lists are only read here, so they hold just what updateHeader and
 * addCallInfo put there before renderManifest runs. Every string value goes through xmlText, while
 * tag names and numbers are written as they are. Write failures come back as a returned message
 * instead of an exception.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Basic XML manifest generation for exports
 */
public class ManifestXML extends ManifestBase {

    /**
     * Writes Manifest.xml into outDir; returns the error message, or an empty string
     */
	@Override
	public String renderManifest() throws IOException, TechException {
		// 0. Out messages
		String errList = "";
		// Declared before the try and set to null so the finally block can still reach it when the
		// FileOutputStream constructor throws before any assignment.
		OutputStream out = null;

		try {
			//
			// 1. Open output stream
            String sFilePath = this.outDir + "/Manifest.xml";
            // FileOutputStream creates or truncates the file, and a missing outDir raises
            // FileNotFoundException, an IOException handled below. The buffer gathers the many
            // small writes that follow.
            out = new BufferedOutputStream( new FileOutputStream( sFilePath ) );
            // The declaration names UTF-8, so every write in this class encodes through U.UTF8 to
            // match it.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(U.UTF8));
			out.write("<content>\n".getBytes(U.UTF8));

            //
            // 2. Write header section
            renderHeader(out);

            //
            // 3. Write call information
            renderCallList(out);

            // 4. Close root tag
			out.write("</content>\n".getBytes(U.UTF8));

		} catch (IOException ex) {
			// Only IOException is caught. If writing stops midway, the bytes already written stay
			// on disk without the closing content tag, and the caller gets this text instead of an
			// exception.
			errList = "Error generating manifest file: " + ex.getMessage();
		} finally {
			// Sits in finally, so the stream is handed to U.close whether writing finished or
			// failed.
			U.close(out);
		}

		// An empty string means success; ManifestXMLMP3_QA appends its own tagging errors to this
		// value.
		return errList;
	}// ~end render

    /** Render header section of the XML file */
    private void renderHeader(OutputStream out) throws IOException {
        // Open tags
        out.write("<job_info>\n".getBytes(U.UTF8));

        //
        // Information table
        for (int i=0; i<this.ltHeaderSection.numRows(); i++) {
            // Tag names come unescaped from the HEADER_CODE column, so they must be valid XML
            // names, as the fixed codes set in updateHeader are; only the values are escaped.
            out.write( ("<" + this.ltHeaderSection.getS(i, HEADER_CODE) + ">").getBytes(U.UTF8) );
            out.write( xmlText(ltHeaderSection.getS(i, HEADER_VALUE)).getBytes(U.UTF8) );
            out.write( ("</" + this.ltHeaderSection.getS(i, HEADER_CODE) + ">\n").getBytes(U.UTF8) );
        }// ~end for

        // Close tags
        out.write("</job_info>\n".getBytes(U.UTF8));
    }// ~end renderHeader

    /** Render callList for the XML file */
    private void renderCallList(OutputStream out) throws IOException {
        // Open list
        out.write("<call_list>\n".getBytes(U.UTF8));

        //
        // Foreach element in list
        for (int i=0; i < this.arListOfFiles.size(); i++) {
            // The list is a raw ArrayList, so the cast is needed; addCallInfo only ever adds
            // CallItemInfo objects to it.
            CallItemInfo info = (CallItemInfo) this.arListOfFiles.get(i);
            // Open item
            out.write("<call>\n".getBytes(U.UTF8));

            //
            // Call Info
            out.write("<files>".getBytes(U.UTF8)); out.write(xmlText(info.localFileNames).getBytes(U.UTF8)); out.write("</files>\n".getBytes(U.UTF8));
            out.write("<errors>".getBytes(U.UTF8)); out.write(xmlText(info.errorsList).getBytes(U.UTF8)); out.write("</errors>\n".getBytes(U.UTF8));
            // Written unescaped because it is an int. addCallInfo sets it to the number of
            // comma-separated names, so "a.mp3,b.mp3" gives 2.
            out.write("<chunks>".getBytes(U.UTF8)); out.write( String.valueOf(info.chunksNumber).getBytes(U.UTF8)); out.write("</chunks>\n".getBytes(U.UTF8));
            out.write("<uniqueid>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.uniqueId).getBytes(U.UTF8)); out.write("</uniqueid>\n".getBytes(U.UTF8));
            out.write("<videocall>".getBytes(U.UTF8)); out.write((info.videoCall? "true":"false").getBytes(U.UTF8)); out.write("</videocall>\n".getBytes(U.UTF8));
            out.write("<chatcall>".getBytes(U.UTF8)); out.write((info.chatCall ? "true":"false").getBytes(U.UTF8)); out.write("</chatcall>\n".getBytes(U.UTF8));
            out.write("<callid>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.callId).getBytes(U.UTF8)); out.write("</callid>\n".getBytes(U.UTF8));
            out.write("<queue>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.queue).getBytes(U.UTF8)); out.write("</queue>\n".getBytes(U.UTF8));
            out.write("<agent>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.agent).getBytes(U.UTF8)); out.write("</agent>\n".getBytes(U.UTF8));
            out.write("<caller>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.caller).getBytes(U.UTF8)); out.write("</caller>\n".getBytes(U.UTF8));
            out.write("<server>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.server).getBytes(U.UTF8)); out.write("</server>\n".getBytes(U.UTF8));
            // A raw number with no escaping; ManifestXMLMP3_QA multiplies this same value by 1000
            // to build a Date, so it holds seconds since the epoch.
            out.write("<time>".getBytes(U.UTF8)); out.write(String.valueOf(info.callInfo.timeStart).getBytes(U.UTF8)); out.write("</time>\n".getBytes(U.UTF8));
            out.write("<wait_time>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.waitTime).getBytes(U.UTF8)); out.write("</wait_time>\n".getBytes(U.UTF8));
            out.write("<talk_time>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.talkTime).getBytes(U.UTF8)); out.write("</talk_time>\n".getBytes(U.UTF8));
            out.write("<call_status>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.callStatus).getBytes(U.UTF8)); out.write("</call_status>\n".getBytes(U.UTF8));
            out.write("<queue_pos>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.queuePos).getBytes(U.UTF8)); out.write("</queue_pos>\n".getBytes(U.UTF8));
            out.write("<disconnection>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.disconnection).getBytes(U.UTF8)); out.write("</disconnection>\n".getBytes(U.UTF8));
            out.write("<attempts>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.attempts).getBytes(U.UTF8)); out.write("</attempts>\n".getBytes(U.UTF8));
            out.write("<stints>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.stints).getBytes(U.UTF8)); out.write("</stints>\n".getBytes(U.UTF8));
            out.write("<ivr>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.ivr).getBytes(U.UTF8)); out.write("</ivr>\n".getBytes(U.UTF8));
            out.write("<dnis>".getBytes(U.UTF8)); out.write(xmlText(info.callInfo.dnis).getBytes(U.UTF8)); out.write("</dnis>\n".getBytes(U.UTF8));
            // This flag also decides whether ManifestXMLMP3_QA looks up QA data for the call and
            // writes its QA tag frames.
            out.write("<qa_present>".getBytes(U.UTF8)); out.write( (info.callInfo.qaInfoPresent? "true":"false").getBytes(U.UTF8)); out.write("</qa_present>\n".getBytes(U.UTF8));

            // Close item
            out.write("</call>\n".getBytes(U.UTF8));
        }

        // Close list
        out.write("</call_list>\n".getBytes(U.UTF8));
    }//~renderCallList

    /** Encodes a value as XML character data */
    private static String xmlText(String s) {
        // The buffer is sized to the input length, which is a lower bound; each escaped character
        // grows the result. For example, "a&b" becomes "a&amp;b", 7 chars. A null value throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escaping all five predefined XML entities keeps the result valid both as element
            // text and inside a quoted attribute.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Every other character, including non-ASCII ones, is copied unchanged and left to
                // the UTF-8 encoding done at write time.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}// ~end ManifestXML class
