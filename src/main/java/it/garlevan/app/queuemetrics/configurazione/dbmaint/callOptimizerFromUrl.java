/*
 * Authenticates a caller from the login and password in context fields O_L and O_P, and requires
 * the authenticated user to hold the USR_MYSQL key. It then copies the O_C code into TPF_XPAR1 and
 * sets SYS_SESSION_ABANDON. TPF_XPAR1 is the field the optimizer processor in this package splits
 * into operation codes. A failed logon or a missing key ends in a TechException, so neither field
 * is written.
 */
package it.garlevan.app.queuemetrics.configurazione.dbmaint;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class callOptimizerFromUrl implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx,
			Connection conn) throws UserException, OptiLockException,
			TechException {
		HttpSession s = request.getSession();
		LContext inputContext = (LContext) s
				.getAttribute("TPF_CONTESTO");
		LDecoder inputDecoder = (LDecoder) s
				.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		// first of all let's authenticate

		String pLogin = inputContext.getS("O_L");
		String pPassword = inputContext.getS("O_P");

		String pCode = inputContext.getS("O_C");

		try {
			LUser authUser = FA.logOn(conn, FA.props(ctx), pLogin, pPassword);

			// The missing key throws the same LogonException type as a bad logon, so both are
			// caught below and turned into one TechException.
			if (!authUser.hasKey("USR_MYSQL"))
				throw new LogonException("User must hold the key USR_MYSQL");

		} catch (LogonException e1) {
			throw new TechException(e1.toString());
		}

		// Reached only after a successful logon with USR_MYSQL. The authenticated user is not
		// stored anywhere; only the code is passed on.
		inputContext.putS("TPF_XPAR1", pCode);
		inputContext.putS("SYS_SESSION_ABANDON", "please!");
	}

}
