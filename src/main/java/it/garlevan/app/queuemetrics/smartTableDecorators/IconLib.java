/*
 * Provides the icon paths and CSS class names shared by the table decorators, plus helpers that
 * turn them into HTML. clickIcon wraps imgIcon in a javascript: link. openPopupIcon and
 * openPopupIconEmbedded build on clickIcon, so every popup link passes through both of the checks
 * below. Path constants are compared by string value, so two constants with the same file name
 * behave identically.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

public class IconLib {

	/**
	 * Base folder for most icon constants. imgIcon later prefixes ".." to each path.
	 */
	public static final String LOC_ICONE = "/img/icons_silk/";

	/**
	 * BLANK_ICON and I_TASK_UNKN hold the same spacer path, outside LOC_ICONE.
	 */
	public static final String BLANK_ICON = "/img/spacer.gif";

	// azioni utente
	public static final String I_CHIAMATA_CHIUDI = LOC_ICONE+"cut_red.png";
	public static final String I_CALL_HANGUP = LOC_ICONE+"phone_delete.png";
	public static final String I_CALL_TRANSFER = LOC_ICONE+"phone_go.png"; 
	public static final String I_CHIAMATA_ASCOLTO = LOC_ICONE+"telephone.png";
	public static final String I_MONITOR_VNC = LOC_ICONE+"monitor_go.png";
	public static final String I_MONITOR_IM = LOC_ICONE+"status_online.png";
	public static final String I_CODE_DATABASE = LOC_ICONE+"database.png";
	public static final String I_STINTS = LOC_ICONE+"table.png";
	
	public static final String I_DETTAGLI = LOC_ICONE+"zoom.png";
	public static final String I_PHONERING = LOC_ICONE+"phone_sound.png";
	public static final String I_PHONERING_FLASH = LOC_ICONE+"phone_sound_flash.gif";
	public static final String I_MOH = LOC_ICONE+"music.png";
	public static final String I_MOH_FLASH = LOC_ICONE+"music_flash.png";

	public static final String I_REMOVE_MEMBER = LOC_ICONE+"door_out.png";
	public static final String I_PAUSE = LOC_ICONE+"cup.png";
	public static final String I_UNPAUSE = LOC_ICONE+"cup_delete.png";
	public static final String I_SEND_TEXT = LOC_ICONE+"email.png";
	public static final String I_ICON_REFRESH = LOC_ICONE+"arrow_refresh.png";
	public static final String I_YES = LOC_ICONE+"accept.png";
	public static final String I_NO = LOC_ICONE+"control_stop.png";
	public static final String I_NO_GRAY = LOC_ICONE+"bru_notinuse.png";

	public static final String I_INBOUND = LOC_ICONE+"inbound.png";
	public static final String I_OUTBOUND = LOC_ICONE+"outbound.png";

	public static final String I_USER_INFO = LOC_ICONE+"information.png";
	public static final String I_USER_LOGOFF = LOC_ICONE+"disconnect.png";
	public static final String I_USER_PRINT = LOC_ICONE+"printer.png";
	public static final String I_EXPORT_EXCEL = LOC_ICONE+"page_excel.png";
	public static final String I_EXPORT_CSV= LOC_ICONE+"page_white_text.png";
	public static final String I_EXPORT_XML= LOC_ICONE+"page_white_code_red.png";
	public static final String I_EXPORT_PDF= LOC_ICONE+"page_white_acrobat.png";
	/**
	 * This holds the same value as I_PLAYER_PLAY. imgIcon matches on the value, so passing
	 * I_EXPORT_TEST produces the play span, not an image.
	 */
	public static final String I_EXPORT_TEST= LOC_ICONE+"control_play_blue.png";

	public static final String I_EDITOR_EDIT = LOC_ICONE+"pencil.png";
	public static final String I_EDITOR_DELETE = LOC_ICONE+"delete.png";
	public static final String I_EDITOR_AGENTS = LOC_ICONE+"group_edit.png";
	public static final String I_RED_BANG = LOC_ICONE+"exclamation.png";
	public static final String I_RSS_FEED = LOC_ICONE+"feed.png";
	public static final String I_ICON_NEW = LOC_ICONE+"new_flashing.gif";

	public static final String I_ICON_TASK = LOC_ICONE+"note.png";
	public static final String I_ICON_TASK_FLASH = LOC_ICONE+"note_flashing.gif";

	/**
	 * I_AFP_OK and I_TASK_QA both point at magnifier.png. clickIcon therefore draws either of them
	 * as a search anchor rather than an image.
	 */
	public static final String I_AFP_OK = LOC_ICONE+"magnifier.png";
	public static final String I_TASK_QA = LOC_ICONE+"magnifier.png";
	public static final String I_TASK_NOTE = LOC_ICONE+"script.png";
	public static final String I_TASK_UNKN = "/img/spacer.gif";
	public static final String I_TASK_CBT = LOC_ICONE+"book.png";
	public static final String I_TASK_MEETING = LOC_ICONE+"group_go.png";
	public static final String I_TASK_FLAG = LOC_ICONE+"information.png";
	public static final String I_TASK_RECALL = LOC_ICONE+"phone_sound.png";
	public static final String I_TASK_TODO = LOC_ICONE+"report.png";
	
	// icone
	public static final String I_ICON_NOTE = LOC_ICONE+"note.png";
	public static final String I_ICON_NOTE_OLD = LOC_ICONE+"noteold.png";
	public static final String I_ICON_LINK_GO = LOC_ICONE+"link_go.png";

	
	public static final String I_QA_EDIT = LOC_ICONE+"application_form_edit.png";
	public static final String I_QA_ADDITMNOTE= LOC_ICONE+"pencil.png";
	public static final String I_QA_ITMNOTEPRES = LOC_ICONE+"information.png";
	
	public static final String I_REPORT = LOC_ICONE+"report.png"; 
	public static final String I_REALTIME = LOC_ICONE+"television.png";
	
	// player
	public static final String I_PLAYER_PLAY = LOC_ICONE+"control_play_blue.png";
	/**
	 * I_PLAYER_STOP_OFF and I_NO are the same control_stop.png. Only the _blue variants are turned
	 * into spans by imgIcon.
	 */
	public static final String I_PLAYER_PLAY_OFF = LOC_ICONE+"control_play.png";
	public static final String I_PLAYER_PAUSE = LOC_ICONE+"control_pause_blue.png";
	public static final String I_PLAYER_PAUSE_OFF = LOC_ICONE+"control_pause.png";
	public static final String I_PLAYER_STOP= LOC_ICONE+"control_stop_blue.png";
	public static final String I_PLAYER_STOP_OFF = LOC_ICONE+"control_stop.png";
	public static final String I_PLAYER_ADD_MARKER= LOC_ICONE+"add.png";
	
	// bottoni
	public static final String I_BTN_ADD = LOC_ICONE+"add.png";
	public static final String I_BTN_ADD_DISABLED = LOC_ICONE+"add_gray.png";
	public static final String I_BTN_DEL = LOC_ICONE+"cancel.png";

	// bottone find/clear nelle comboex
	public static final String I_CSS_COMBO_FIND = "iconfindcomboex";
	/**
	 * Unlike the constants above, these two are CSS class names rather than paths. They are meant
	 * for imgCssNamedIcon.
	 */
	public static final String I_CSS_COMBO_CLEAR = "iconcancelcomboex";

	/**
	 * Dati impostati, costruisce una img con title; le icone del player diventano span con garlevan-icon
	 * 
	 * @param nomeIcona
	 * @param title
	 * @return La stringa html
	 */
	public static String imgIcon(String nomeIcona, String title) {
		// The three player icons become garlevan-icon spans and take no title; every other name
		// becomes an img under the parent path.
		if (nomeIcona.equalsIgnoreCase(IconLib.I_PLAYER_PLAY)) {
			return "<span class=\"garlevan-icon-button\" garlevan-icon=\"play\">  </span>";
		}else if (nomeIcona.equalsIgnoreCase(IconLib.I_PLAYER_PAUSE)) {
			return "<span class=\"garlevan-icon-button\" garlevan-icon=\"pause\">  </span>";
		}else if (nomeIcona.equalsIgnoreCase(IconLib.I_PLAYER_STOP)) {
			return "<span class=\"garlevan-icon-button\" garlevan-icon=\"stop\">  </span>";
		}else{
		// The path is made relative by prefixing "..". For example, I_DETTAGLI becomes
		// src='../img/icons_silk/zoom.png'. The title is placed in the title attribute exactly as
		// given.
		return "<img src='.."+nomeIcona+"' class='silk' title='"+title+"'>";
	}}
	
	public static String imgCssNamedIcon(String cssClass, String name) {
		// The same name is used for both the name and id attributes. Two calls with the same name
		// on one page therefore produce duplicate ids.
		return "<div class='"+cssClass+"' name='"+name+"' id='"+name+"'></div>";
	};

	/**
	 * Dati impostati, costruisce un link a una JSCall con l'icona indicata
	 * 
	 * @param jsCall
	 * @param icon
	 * @param alt
	 * @return La stringa html
	 */
	public static String clickIcon(String jsCall, String icon, String alt) {
		// Any icon whose path contains "magnifier" is drawn as a search garlevan-icon rather than as
		// an image.
		if (icon.contains("magnifier")) {
			// The search anchor carries the alt text as an attribute and has no inner image.
			return "<a garlevan-icon=\"search\" href=\"javascript:" + jsCall + "\" alt=\""+alt+"\"> </a>";
		}else return "<a href=\"javascript:" + jsCall + "\">"+imgIcon(icon, alt)+"</a>";
}
	/**
	 * aggiunge apertura a popup
	 * 
	 * @param icon
	 * @param alt
	 * @param page
	 * @param w
	 * @param h
	 * @param nomeFinestra
	 * @return La stringa html
	 */
	public static String openPopupIcon(String icon, String alt, String page,
			int w, int h, String nomeFinestra) {
		// Width and height are written as quoted strings in the call. For example,
		// openPopupIcon(I_DETTAGLI, "Details", "p.jsp", 800, 600, "w") yields href
		// "javascript:baseOpenPopUp( 'p.jsp', '800', '600', 'w');" around the zoom image.
		return IconLib.clickIcon("baseOpenPopUp( '" + page + "', '" + w
				+ "', '" + h + "', '" + nomeFinestra + "');", icon, alt);
	}
	
	public static String openPopupIconEmbedded(String icon, String alt, String page,
			int w, int h, String nomeFinestra) {
		// This builds the same call shape as openPopupIcon, but targets baseOpenPopUpEmbedded.
		return IconLib.clickIcon("baseOpenPopUpEmbedded( '" + page + "', '" + w
				+ "', '" + h + "', '" + nomeFinestra + "');", icon, alt);
	}
	

}
