/*
 * Holds the fixed list of export job kinds and builds ready-to-use job objects from it. Each
 * ExportJobFactory entry pairs a display name, a numeric code, a job class and a manifest class.
 * getLTable lists the entries for display, and buildExportJob turns a selected entry into a new
 * job with its manifest tool and code already set.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestBase;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestXML;
import it.garlevan.app.queuemetrics.thirdparty.export.manifest.ManifestXMLMP3_QA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportJobList {
	public static final int EXPORT_JOB_HANDLER_FILETRANSFER_XMLMANIFEST = 0;
	public static final int EXPORT_JOB_HANDLER_FILETRANSFER_XMLMP3MANIFEST = 1;
	private static final Logger logger = LoggerFactory.getLogger(ExportJobList.class);
	
	/**
	 * buildExportJob looks entries up by array position, not by code, so position and code agree
	 * only because the entries are listed in code order 0, 1.
	 */
	private final static ExportJobFactory[] JOBS = {
			new ExportJobFactory().setName("HTTP File Transfer").setCode(EXPORT_JOB_HANDLER_FILETRANSFER_XMLMANIFEST).setClass(PlainFileTransfer.class).setManifest(ManifestXML.class),
			new ExportJobFactory().setName("HTTP MP3 File Transfer").setCode(EXPORT_JOB_HANDLER_FILETRANSFER_XMLMP3MANIFEST).setClass(PlainFileTransferShellOut.class).setManifest(ManifestXMLMP3_QA.class)
	};
	
	/**
	 * One row per entry, in array order: column 0 is the name, column 1 the job's canonical class
	 * name, column 2 the code.
	 */
	public final static LTable getLTable() {
		LTable t = new LTable();
		
		int cnt= 0;
		for (ExportJobFactory obj: JOBS) {
			t.putS(cnt, 0, obj.getName());
			t.putS(cnt, 1, obj.getClassAsString());
			t.putI(cnt, 2, obj.getCode());
			cnt++;
		}
		
		return t;
	}
	
	/**
	 * With the two entries, any which of 2 or more returns null instead of a job; otherwise each
	 * call allocates a fresh job.
	 */
	public final static ExportJob buildExportJob(int which) {
		
		if (which >= JOBS.length) return null;
		
		return JOBS[which].cloneMe();
	}
	
	public static class ExportJobFactory {
		String name = "";
		int code = 0;
		Class jobClass;
		Class manifestClass;
		
		public ExportJobFactory setName(String n) { 
			this.name = n;
			return this;
		}
		public String getName() { return name; }
		
		public ExportJobFactory setClass(Class c) { 
			this.jobClass = c;
			return this;
		}

		public ExportJobFactory setManifest(Class c) { 
			this.manifestClass = c;
			return this;
		}
		
		public ExportJobFactory setCode(int n) { 
			this.code = n;
			return this;
		}
		
		public int getCode() { return code; }
				
		public String getClassAsString()
		{
			return jobClass.getCanonicalName();
		}
		
		/**
		 * Allocates the object
		 * @return
		 */
		public ExportJob cloneMe() {
			// Any Throwable from creating either instance is logged and turned into null, so
			// buildExportJob can also return null for a valid index.
			try {
				ExportJob x = (ExportJob)U.newInstance(jobClass);
				ManifestBase b = (ManifestBase)U.newInstance(manifestClass);
				// ExportJob.run uses this tool on round 0; later rounds take the tool saved in the
				// context instead.
				x.setManifestTool(b);
				x.setCode(code);
				return x; 
			}
			catch (Throwable e) {
				logger.error(U.stringifyException(e));
				return null;
			}
		}
	}
}
