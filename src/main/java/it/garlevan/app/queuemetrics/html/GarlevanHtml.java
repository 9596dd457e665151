/*
 * Builds small HTML fragments as strings: action buttons whose click calls the page's
 * startTransaction function, and a read-only block showing a record's key, creator and last
 * update. Labels, names and extra data go into the markup as given; only field values pass through
 * Str.safeHtml.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;

public class GarlevanHtml {

	public static String primaryButton(String label, boolean isEnabled, String transactionName, String extraData) {
		return primaryButton(label, isEnabled, transactionName, extraData, null);
	}

	/**
	 * Shared shape of all three button kinds. A false isEnabled adds the disabled attribute, a
	 * null extraStyle leaves out the style attribute, and the click passes transactionName and
	 * extraData as single-quoted JS strings. The secondary and tertiary forms also copy the label
	 * into a value attribute; this primary form does not.
	 */
	public static String primaryButton(String label, boolean isEnabled, String transactionName, String extraData, String extraStyle) {
		return "<button class=\"Q-button-primary\" " + (isEnabled ? "" : "disabled") + " onclick=\"startTransaction('" + transactionName + "', '" + extraData + "');\" " + (extraStyle != null ? "style='" + extraStyle + "'" : "") + ">" + label + "</button>";
	}

	public static String secondaryButton(String label, boolean isEnabled, String transactionName, String extraData) {
		return secondaryButton(label, isEnabled, transactionName, extraData, null);
	}

	public static String secondaryButton(String label, boolean isEnabled, String transactionName, String extraData, String extraStyle) {
		return "<button class=\"Q-button-secondary\" " + (isEnabled ? "" : "disabled") + " value=\"" + label + "\" onclick=\"startTransaction('" + transactionName + "', '" + extraData + "');\" " + (extraStyle != null ? "style='" + extraStyle + "'" : "") + ">" + label + "</button>";
	}

	public static String tertiaryButton(String label, boolean isEnabled, String transactionName, String extraData) {
		return tertiaryButton(label, isEnabled, transactionName, extraData, null);
	}

	public static String tertiaryButton(String label, boolean isEnabled, String transactionName, String extraData, String extraStyle) {
		return "<button class=\"Q-button-tertiary\" " + (isEnabled ? "" : "disabled") + " value=\"" + label + "\" onclick=\"startTransaction('" + transactionName + "', '" + extraData + "');\" " + (extraStyle != null ? "style='" + extraStyle + "'" : "") + ">" + label + "</button>";
	}

	/**
	 * Passes an empty primary key label, which still goes through dec.k; the key row appears
	 * whenever primaryKeyValue is not empty.
	 */
	public static String sysFields(LContext ctx, LDecoder dec, String transFactoryObjectName, String primaryKeyValue) {
		return sysFields(ctx, dec, transFactoryObjectName, "", primaryKeyValue);
	}
	
	public static String sysFields(LContext ctx, LDecoder dec, String transFactoryObjectName, String primaryKeyLabel, String primaryKeyValue) {
		// The creation and update texts come from the context under the object name plus a fixed
		// suffix; for example, agents gives agents_nomedata_insert and agents_nomedata_update.
		String insert = ctx.getS( Str.str(transFactoryObjectName, "_nomedata_insert") );
		String update = ctx.getS( Str.str(transFactoryObjectName, "_nomedata_update") );
		String createdby = dec.k( "edit_record_createdby" );
		String lastupdate = dec.k( "edit_record_lastupdate" );
		String primaryKey = dec.k( primaryKeyLabel);

		return Str.str(
			"<div class=\"qm-sysfields L-column L-gap-4 L-align-flexend\"> ",
			"  <div class=\"L-row L-gap-16\"> ",
			systemField(primaryKey, primaryKeyValue),
			systemField(createdby, insert),
			"  </div> ",
			"  <div class=\"L-row L-gap-16\"> ",
			systemField(lastupdate, update),
			"  </div> ",
			"</div> "
		);
	}

	private static String systemField(String label, String value) {
		// A field whose value is empty or exactly "-, " is left out entirely, so a row can end up
		// with no fields; labels are forced to end with a colon.
		if (Str.isEmpty(value) || Str.s(value).equals("-, ")) return "";
		
		return Str.str(
			"  <div class=\"L-row L-gap-4\"> ",
			"    <label class=\"L-font-12\"> ",
			Str.ensureEndsWith(label, ":"),
			"    </label> ",
			"    <div class=\"Q-not-editable-input\"> ",
			Str.safeHtml(value),
			"    </div> ",
			"  </div> "
		);	
	}
	
}
