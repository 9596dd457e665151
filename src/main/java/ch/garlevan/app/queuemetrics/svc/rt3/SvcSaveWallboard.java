package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Saves a wallboard to the DB.
 */

public class SvcSaveWallboard extends BaseJsonService {

	/**
	 * This logs under the SvcRt3Blocks category, not under this class.
	 */
	final static Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);
	static final SysLog syslog = new SysLog();

	@Override
	public Logger getLogger() {
		return logger;
	}

	/**
	 * @see it.garlevan.app.queuemetrics.svc.BaseJsonService#perform()
	 */
	@Override
		public Object perform() throws TechException {
		Rt3Wallboard newOne = (Rt3Wallboard) this.getJsonObject("wallboard", Rt3Wallboard.class);
		syslog.init(oU, request, context);
		return saveWallboard(newOne, oC, oU, conn);
	}

	public static Object saveWallboard(final Rt3Wallboard newOne, final LContext oC, final LUser oU, final Connection c)
			throws TechException {
		return saveWallboard(newOne, oC, oU, c, false);
	}

	/***
	 * @param createCustomBlocks si on peut creer les custom blocks
	 * */
	public static Object saveWallboard(final Rt3Wallboard newOne, final LContext oC, final LUser oU, final Connection c,
			final boolean createCustomBlocks)
					throws TechException {
		// Create possible missing Custom Blocks
		if (createCustomBlocks) {
			createMissingCustomBlocks(newOne, c, oU);
		}
		// A positive id updates an existing wallboard; any other id is treated as new and gets a
		// title made unique first.
		int wid = newOne.wallboardId;
		String wUName = (wid > 0) ? newOne.wallboardName : improveTitle(newOne.wallboardName, 1, c);
		newOne.wallboardName = wUName;

		SqlHelper sq =
				new SqlHelper()
				.setTable("rt3_wallboards")
				.withSysFields(oU)
				.addKey("wallboard_id", newOne.wallboardId)
				.addField("title", wUName)
				.addField("description", newOne.comment)
				.addField("seckey", newOne.secKey)
				.addField("is_public", newOne.isPublic ? 1 : 0)
				.addField("as_json", GarlevanJsonSerializer.toJson(newOne));

		int retId = 0;
		try {
			// The save fails if the stored optilock no longer matches the one the client sent.
			retId = sq.commitWithOptilock(c, newOne.optilock);
			// The log uses the incoming id, which for new wallboards is not the id returned by the
			// commit.
			syslog.logWallboardSaved(c, Str.s(newOne.wallboardId), newOne.wallboardName);
		} catch (OptiLockException o) {
			throw new TechException("OptiLock violation: wallboard " + wid);
		}

		CommitResponse cr = new CommitResponse();
		cr.wallboardId = retId;
		// Reads back the new optilock so the client can send it with its next save.
		cr.optilock = SQL.selectScalare(c, "SELECT sys_optilock  FROM rt3_wallboards" +
				" WHERE wallboard_id = " + retId);
		return cr;
	}

	/**
	 * Compruebe si los bloques personalizados de las vistas existen
	 * si no existen entonces alguien ha borrado o ha importado una sesion personalizada y este bloque no existe mas
	 * Entonces lo creamos de nuevo
	 * @param newOne
	 */
	private static void createMissingCustomBlocks(final Rt3Wallboard newOne, Connection c, LUser oU) {
		// Walks every widget of every page and looks for data-block configs that point at custom
		// blocks.
		Iterator<Rt3View> it = newOne.pages.iterator();
		while (it.hasNext()) {
			Rt3View view = it.next();
			Iterator<Rt3Widget> iter = view.widgets.iterator();
			while (iter.hasNext()) {
				Rt3Widget widget = iter.next();
				ObjectMapper objMapper = new ObjectMapper();

				Map<String, Object> map = objMapper.convertValue(widget.cfg, new TypeReference<HashMap<String, Object>>() {});


				Map<String, Object> hm = null;
				try {
					// A dataBlockView that is not a map makes the cast fail; it is then treated as
					// empty and skipped.
					hm = (HashMap<String, Object>) map.get("dataBlockView");
				}
				catch (Exception e) {
					hm = Collections.EMPTY_MAP;
					logger.error(U.stringifyException(e));
				}
				// From custom blocks created on session explorer
				if (null != hm && hm.get("value") != null && hm.get("value").toString().contains("CustomBlkDO")) {
					// Retrieve the block_id
					String block_id = hm.get("value").toString().replace("CustomBlkDO.", "");

					// Get the block data from the custom_blocks table
					String SQ = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(block_id);
					try {
						LTitledTable ltt = SQL.selectLtt(c, SQ);
						// Si la tabla retorna nulo. El bloque no existe y lo creamos
						if (ltt.numRows() == 0) {
							SQL.insertSql(c, "INSERT INTO custom_blocks (block_id, title, description," +
									" block_provider, source_body, source_recap, attributes, graph_provider, graph_params)" +
									" VALUES (" + SQL.qq(block_id) + "," +
									SQL.qq(hm.get("title").toString()) + "," +
									SQL.qq(hm.get("description").toString()) + "," +
									SQL.qq(hm.get("block_provider").toString()) + "," +
									SQL.qq(hm.get("source_body").toString()) + "," +
									SQL.qq(hm.get("source_recap").toString()) + "," +
									SQL.qq(hm.get("attributes").toString()) + "," +
									SQL.qq(hm.get("graph_provider").toString()) + "," +
									SQL.qq(hm.get("graph_params").toString()) + ")", oU);
						} else if (ltt.numRows() == 1) {
							// Comprobar si el registro coincide con la informacion que hemos encontrado
							LRow row = ltt.row(0);
							boolean igual = true;
							if (!row.getS("block_id").equals(block_id)) {
								igual = false;
							}

							if (!row.getS("title").equals(hm.get("title").toString())) {
								igual = false;
							}

							if (!row.getS("description").equals(hm.get("description").toString())) {
								igual = false;
							}

							if (!row.getS("block_provider").equals(hm.get("block_provider").toString())) {
								igual = false;
							}

							if (!row.getS("source_body").equals(hm.get("source_body").toString())) {
								igual = false;
							}

							if (!row.getS("source_recap").equals(hm.get("source_recap").toString())) {
								igual = false;
							}

							if (!row.getS("attributes").equals(hm.get("attributes").toString())) {
								igual = false;
							}

							if (!row.getS("graph_provider").equals(hm.get("graph_provider").toString())) {
								igual = false;
							}

							if (!row.getS("graph_params").equals(hm.get("graph_params").toString())) {
								igual = false;
							}

							// Si no son iguales tenemos que guardarlo con el otro nombre
							if (!igual) {
								// A differing block is stored under new unique id and title, and
								// the existing row is left untouched.
								String block_id_new = SQL.createUniqueNameOnTable(c, block_id, "custom_blocks", "block_id", "_", "");

								String title_new = SQL.createUniqueNameOnTable(c, hm.get("title").toString(), "custom_blocks", "title", " (", ")");

								// hacer un insert con otro nombre diferente
								SQL.insertSql(c, "INSERT INTO custom_blocks (block_id, title, description," +
										" block_provider, source_body, source_recap, attributes, graph_provider, graph_params)" +
										" VALUES (" + SQL.qq(block_id_new) + "," +
										SQL.qq(title_new) + "," +
										SQL.qq(hm.get("description").toString()) + "," +
										SQL.qq(hm.get("block_provider").toString()) + "," +
										SQL.qq(hm.get("source_body").toString()) + "," +
										SQL.qq(hm.get("source_recap").toString()) + "," +
										SQL.qq(hm.get("attributes").toString()) + "," +
										SQL.qq(hm.get("graph_provider").toString()) + "," +
										SQL.qq(hm.get("graph_params").toString()) + ")", oU);
								// Both block_id and "value" point at the newly inserted block.
								hm.put("block_id", block_id_new);
								hm.put("value", "CustomBlkDO." + block_id_new);

								map.put("dataBlockView", objMapper.valueToTree(hm));

								JsonNode jn = objMapper.valueToTree(map);

								// Only ObjectNode configs are updated in place; other config types
								// keep the old reference.
								if (widget.cfg instanceof ObjectNode) {
									((ObjectNode) widget.cfg).set("dataBlockView", jn.get("dataBlockView"));
								}
							}
						}
					} catch (TechException e) {
						logger.error(U.stringifyException(e));
					} catch (OptiLockException e) {
						logger.error(U.stringifyException(e));
					}


				}
			}

		}
	}

	/**
	 * Use recursive to improve title with a counter appended agains title name with wallboards defined on
	 * system.
	 *
	 * @param title The title to improve using counter.
	 * @param counter The current counter. Should be 1 on first invocation.
	 * @param c The database connection to use.
	 * @return An improved title which does not clash with the wallboards listing.
	 */
	private static String improveTitle(String title, int counter, Connection c) {
		// Example: if "Sales" is taken it becomes "Sales (1)", and if that is taken too, "Sales
		// (2)", by replacing "(1)" and recursing.
		String newTitle = title;

		String sql = "select title from rt3_wallboards";
		try {
			final LTitledTable ltt = SQL.selectLtt(c, sql);

			for(LRow r : ltt.rows()) {
				final String current  = r.getS("title");
				
				if(newTitle.equals(current)) {
					if(newTitle.contains("(" + (counter - 1) + ")")) {
						// replace it with current counter
						String k = newTitle.replace("(" + (counter-1) + ")", "(" + counter + ")");
						k = improveTitle(k, counter + 1, c);
						newTitle = k;
					} else {
						String k = newTitle + " (" + counter + ")";
						k = improveTitle(k, counter + 1, c);
						newTitle = k;
					}
				}
			}
			
			return newTitle;
		} catch (TechException ex) {
			logger.error(U.stringifyException(ex));
		}

		// If the title query fails, the title is used unchanged.
		return title;
	}

	/**
	 * Make it very simple
	 *
	 */
	public static class CommitResponse {
		public String status = "OK";
		public int wallboardId = 0;
		public String optilock = "";
	}
}
