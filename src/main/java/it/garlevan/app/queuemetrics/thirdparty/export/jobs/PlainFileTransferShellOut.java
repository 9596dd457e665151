package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Downloads each file like PlainFileTransfer, then runs the configured
 * external conversion command on it; the files the command leaves in a
 * temporary directory replace the original name in the output directory.
 */
public class PlainFileTransferShellOut extends PlainFileTransfer {

	@Override
	protected String downloadFile(String u, String userAgent, String localName, ArrayList errors) throws TechException
	{
		String f = super.downloadFile(u, userAgent, localName, errors);
		
		// An empty command leaves the downloaded file unchanged.
		String cmd = oP.getS("export.conversionCommand","");
		
		if (cmd.length() == 0)
			return f;
		
		// Checks that running external commands is allowed
		JvmProps.assertExecCmds();
		
		// create the conversion directory
		String tpath = this.outDir + "/tmpShell";
		
		File tmpdir = new File(tpath);
		
		if (!tmpdir.exists() && !tmpdir.mkdir())
		{
			errors.add("Impossible to create a temporary working directory " + tpath);
			return f;
		}
		
		// path of original file
		String opath = outDir + "/" + f;
		
		// Runs the external command with the arguments:
		// original file, temporary directory, job name, parameter string
		
		String ces [] = new String[5];
		ces[0] = cmd;
		ces[1] = opath;
		ces[2] = tpath;
		ces[3] = getParameter("EXPORT_JOB_name");
		ces[4] = getParameter("EXPORT_JOB_parameters_string");
		
		Runtime run = Runtime.getRuntime();
		
		try {
			
			Process p = new ProcessBuilder(ces).directory(new File(outDir)).redirectErrorStream(true).start();
			// The command's output is read and discarded so that it cannot block on a full pipe.
			InputStream pout = p.getInputStream();
			byte[] pbuf = new byte[4096];
			while (pout.read(pbuf) != -1) {
			}
			pout.close();
			// The exit status is ignored. Whatever the command leaves in tpath is taken as its
			// output.
			p.waitFor();						
		} 
		catch (IOException e) {
			errors.add("Error running the configured external process");
			return f;
		} 
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();				
			throw new TechException("Thread was interrupted while waiting: " + U.stringifyException(e));
		}
		
		String newName = moveDirectoryContents(tmpdir, new File(outDir));
		// When the command leaves no files, the original name is kept. Otherwise the comma-joined
		// new names replace it, while the original file stays in the output directory.
		if (newName.length() > 0)
			f = newName;
		
		deleteDir(tmpdir);
		return f;
	}
	
	
	/**
	 * Sends all the files from src to target
	 * @param src
	 * @param dest
	 * @return the list of files names in dest
	 */
	private String moveDirectoryContents(File src, File dest)
	{
		StringBuffer b = new StringBuffer();
		File d;
		
		if (!src.exists() || !src.isDirectory())
			return "";
		
		// Scan the original dir for files
		
		File cf;
		String[] c = dir_list(src);
		for (int n=0;n<c.length;n++) { 
			cf = new File(src, c[n]); 
			d = new File(dest,cf.getName());

			if (d.exists() || d.isDirectory()) {
				// A clash gets a random 0–99998 prefix. That name is not rechecked, so a second
				// clash is still possible.
				String rn = (new Random(System.currentTimeMillis())).nextInt(99999) + "_" + cf.getName();
				d = new File(dest,rn);
			}
			
			boolean ok = cf.renameTo(new File(dest,d.getName()));
			
			// Files that fail to move are left out of the name list, and deleteDir then removes
			// them.
			if (ok)
				b.append(d.getName()).append(",");
		}

		String r = b.toString();
		
		if (r.length() > 0)
			r = r.substring(0, r.length()-1);
		
		return r;
	}
	 
	 // Deletes all files and subdirectories under dir.
	 // Returns true if all deletions were successful.
	 // If a deletion fails, the method stops attempting to delete and returns false.
	 
	 private boolean deleteDir(File dir) {
	     if (dir.exists() && dir.isDirectory()) {
	         String[] children = dir_list(dir);
	         for (int i=0; i<children.length; i++) {
	         boolean success = deleteDir(new File(dir, children[i]));
	         if (!success) {
	         return false;
	         }
	         }
	     }

	     // The directory is now empty so delete it
	     return dir.delete();
	 }

	 private String[] dir_list(File f)
	 {
		 // File.list returns null on an I/O error or for a non-directory. That case is mapped to
		 // an empty array.
		 String s[] = f.list();
		 if (s==null)
			 return new String[]{};
		 
		 return s;
	 }
}
