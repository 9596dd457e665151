/*
 * Builds HTML anchor strings for fixed external pages and relative action URLs for two screens.
 * Every anchor goes through the three-string link method, either directly or after the decoder
 * overload looks up the text. Fixed-address helpers use the address itself as the visible text and
 * pass an empty CSS class.
 */
package ch.garlevan.app.queuemetrics;

import static it.garlevan.tpf.Str.str;
import static it.garlevan.tpf.Str.urldecode;
import static it.garlevan.tpf.Str.urlencode;

import it.garlevan.tpf.common.containers.LDecoder;

public class KnownUrls {

	public static final String GARLEVAN_CH = "https://www.vendor.example";

	/**
	 * Resolves textId through d.k to get the visible text, then delegates, so the URL and CSS
	 * class rules below apply unchanged.
	 */
	public static String link(LDecoder d, String textId, String url, String cssClass) {
		String txt = d.k(textId);
		return link(txt, url, cssClass);
	}
	
	public static String link(String txt, String url, String cssClass) {
		// An empty url yields an empty string rather than a dead anchor; a null url throws on
		// isEmpty. The link opens in a window named _new.
		return (!url.isEmpty()) ?
			str("<a class=\"",cssClass,"\" href=\"",url,"\" target='_new'>",txt,"</a>") :
			"";
	}

	public static String linkQmUserManual_ReportDetails(LDecoder d) {
		return link(d, "edit_record_report3_hint_complete_list", "https://docs.vendor.example/QueueMetrics/050_ReportDetails.html", "fplink");
	}

	public static String linkQmUserManual() {
		final String url = "https://docs.vendor.example/QueueMetrics/index.html";
		return link(url, url, "");
	}

	public static String linkQmFAQ() {
		final String url = "https://www.product.example/faq.jsp?from-qm="+urldecode("26.10.3");
		return link(url, url, "");
	}

	public static String linkGarlevanCh() {
		return link(GARLEVAN_CH, GARLEVAN_CH, "");
	}

	public static String linkQueuemetricsCom() {
		final var url = "https://www.product.example";
		return link(url, url, "");
	}
	
	public static String linkForum() {
		final var url = "https://forum.product.example/";
		return link(url, url, "");
	}
	
	public static String linkThirdParty() {
		final var url = "https://downloads.vendor.example/misc/third-party/";
		return link(url, url, "");
	}

	public static String linkContactUs() {
		final var url = "https://www.vendor.example/contact-us.jsp";
		return link(url, url, "");
	}

	public static String linkTryFree() {
		final String url = "https://www.product.example/try-free.jsp?from-qm="+urldecode("26.10.3");
		return link(url, url, "");
	}

	public static String closeCall(String callid, String agent) {
		// Both values are URL-encoded, so a call id or agent name containing & or = cannot break
		// the C_S and C_A parameters.
		return "qm_close_call.do?C_S="+urlencode(callid)+"&C_A="+urlencode(agent);
	}

	public static String qaReportDetailForAgent(String agentName, String cachebreaker) {
		// The cachebrk parameter carries the caller's value so the URL differs between requests
		// and a cached page is not reused.
		return "qm_qa_report_detail.do?QAR_agenteFiltro="+
				urlencode(agentName)+
				"&cachebrk="+
				urlencode(cachebreaker);
	}

	public static boolean isWhitelabel() {
		return ! "QueueMetrics".equalsIgnoreCase("QueueMetrics");
	}
	
	public static boolean emptyLicensePageForLive() { 
		// True only when the JVM property qm.live.nolicense parses to exactly 1, per
		// JvmProps.qmLiveNolicense.
		return JvmProps.qmLiveNolicense(); 
	}

}
