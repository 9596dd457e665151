package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes binary content to the browser: the headers for a download, and files from disk,
 * optionally passed through an executable filter.
 */
public class GarlevanBinaryStreamer {
    private static final Logger logger = LoggerFactory.getLogger(GarlevanBinaryStreamer.class);

    /**
     * Sets status (200 when 0), content type (with the charset unless the type already has one),
     * the download file name if any, and the length when known (negative = unknown).
     */
    public static void setHeadersMimeFilenameSize(HttpServletResponse res, int rcode, String mimeType,
                                                  String encoding, String fileName, long size) {
        // Any code of 0 or below falls back to 200, so callers pass 0 for the default.
        res.setStatus(rcode > 0 ? rcode : HttpServletResponse.SC_OK);
        String ct = mimeType;
        // The charset is added only when one is given and the type names none. With an encoding, a
        // null mimeType throws here.
        if (!Str.isEmpty(encoding) && !ct.toLowerCase().contains("charset")) {
            ct += "; charset=" + encoding;
        }
        res.setContentType(ct);
        if (!Str.isEmpty(fileName)) {
            // Double quotes are removed from the name so it cannot end the quoted value early.
            res.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replace("\"", "") + "\"");
        }
        if (size >= 0) {
            res.setContentLengthLong(size);
        }
    }

    /**
     * Sends the blob's file. With a filter, the filter command is run with the file path as its
     * last argument and its standard output is sent instead. Errors are logged, not thrown.
     */
    public static void sendDiskFile(LBlob blob, HttpServletRequest req, HttpServletResponse res) {
        File f = new File(blob.getFile());
        String filter = blob.getExecutableFilter();
        Process p = null;
        try {
            InputStream in;
            if (filter.isEmpty()) {
                // The file length is known in advance, so the download gets a Content-Length.
                setHeadersMimeFilenameSize(res, HttpServletResponse.SC_OK, blob.getMimeType(), "", blob.getFileName(), f.length());
                in = new FileInputStream(f);
            } else {
                // The filter is split on whitespace and run directly, not through a shell, so no
                // argument can contain spaces or quotes.
                List<String> cmd = new ArrayList<>(Arrays.asList(filter.trim().split("\\s+")));
                cmd.add(f.getAbsolutePath());
                // Standard error is discarded so the filter cannot stall on a full error pipe.
                p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // The size of the filter's output is unknown, so -1 is passed and no
                // Content-Length is sent.
                setHeadersMimeFilenameSize(res, HttpServletResponse.SC_OK, blob.getMimeType(), "", blob.getFileName(), -1);
                in = p.getInputStream();
            }
            // Closing the stream here also closes the filter's output pipe before the process is
            // destroyed.
            try (InputStream is = in) {
                OutputStream out = res.getOutputStream();
                is.transferTo(out);
                out.flush();
            }
        } catch (IOException e) {
            logger.error("Error streaming '{}' to {}: {}", f, req.getRemoteAddr(), e.toString());
        } finally {
            if (p != null) {
                // Destroyed in every case, also after a full read or a failure, so the filter does
                // not stay running.
                p.destroy();
            }
        }
    }
}
