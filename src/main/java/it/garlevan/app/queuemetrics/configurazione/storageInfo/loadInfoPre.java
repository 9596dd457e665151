/*
 * Prepares the storage page with cheap figures: row, data and index sizes of queue_log from SHOW
 * TABLE STATUS plus an exact count(*). It puts qm_mysqlStorageInfo_run and the chosen partition
 * into the STORAGE_transaction keys, which loadInfo and autoDefineQueues later clear.
 */
package it.garlevan.app.queuemetrics.configurazione.storageInfo;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class loadInfoPre implements TpfProcessorInterface {

	@Override
	public void doRun(
			HttpServletRequest request,
			ServletContext context, Connection con)
			throws UserException, OptiLockException, TechException {
		HttpSession se = request.getSession();
		LContext oC = (LContext) se.getAttribute("TPF_CONTESTO");
		LDecoder oLDec = (LDecoder) se.getAttribute("TPF_DECODER");
		LUser oUser = (LUser) se.getAttribute("TPF_USER");

		String partition = oC.getS("TPF_XPAR1");
		oC.putS("STORAGE_transaction", "qm_mysqlStorageInfo_run");
		oC.putS("STORAGE_transaction_parm", partition);

		// Get size of queue_log (in rows and kb)
		LTitledTable ltt = SQL.selectLtt(con, "SHOW TABLE STATUS like 'queue_log'");
		// Rows from SHOW TABLE STATUS is an estimate for InnoDB tables, which is why the exact
		// count is taken separately below.
		int nRows = ltt.getI(0, "Rows");
		// The division runs on the long before the int cast, so 5,242,880 bytes becomes 5120 KB,
		// and only the KB figure has to fit in an int.
		int nBytes = (int) (U.clng(ltt.getS(0, "Data_length")) / 1024);
		int nBytesIdx = (int) (U.clng(ltt.getS(0, "Index_length")) / 1024);

		oC.putI("STORAGE_numRows", nRows);
		oC.putI("STORAGE_bytes", nBytes);
		oC.putI("STORAGE_bytesIndex", nBytesIdx);

		// A failing count does not propagate: SYS_DESTINAZIONE is set to DBTEST, and the size
		// figures stored above remain.
		try {
			// Execute count lines
			oC.putI("STORAGE_nlines", U.cint(SQL.selectScalare(con,
					"SELECT count(*) FROM queue_log")));
		} catch (TechException e) {
			// Counting failed: redirect to the database test page
			oC.putS("SYS_DESTINAZIONE", "DBTEST");
		}

	}

}
