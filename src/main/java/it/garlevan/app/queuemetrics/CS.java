package it.garlevan.app.queuemetrics;

/**
 * Holds the build-wide constants: version, build stamp, product and vendor names and their web
 * addresses. All are compile-time constants, so changing one needs a rebuild of every class that
 * reads it.
 */
public class CS {

	/**
	 * Version of QueueMetrics
	 */
	public final static String VERSION = "26.10.3";

	/**
	 * Build number, build timestamp and source revision
	 */
	public final static String BUILD_N = "11" +
					" - 2026.10.26-11:01" +
					" - fae44d41751@rel_26_10_m";

	/**
	 * Version of the QueueMetrics package for Asterisk
	 **/
	public final static String XPI_VER  = "CURRENT";


	/**
	 * Set to true if we're in a development environment.
	 */
	public final static boolean DEVELOPEMENT = false;

	/**
	 * Name of the product.
	 */
	public final static String QUEUEMETRICS = "QueueMetrics";

	/**
	 * Product website
	 */
	public final static String QM_WEBSITE = "https://www.product.example";

	/**
	 * Vendor brand name
	 */
	public final static String GARLEVAN = "Northwind";

	/**
	 * Vendor company name
	 */
	public final static String GARLEVAN_SA = "Northwind SA";

	/**
	 * Vendor website
	 */
	public final static String GARLEVAN_WEBSITE = "https://www.vendor.example";

	/**
	 * Vendor shop
	 */
	public final static String GARLEVAN_SHOP = "https://shop.vendor.example";

	/**
	 * Page to QM third-party software
	 */
	public final static String GARLEVAN_CH_THIRD_PARTY="https://downloads.vendor.example/misc/third-party/";

	/**
	 * Page to contact the vendor
	 */
	public final static String GARLEVAN_CH_CONTACT_US="https://www.vendor.example/contact-us.jsp";

	/**
	 * Forum of qm
	 */
	public final static String QM_FORUMS="https://forum.product.example/";

	/**
	 * User manual of qm
	 */
	public final static String QM_USER_MANUAL = "https://docs.vendor.example/product/index.html";

	/**
	 * User manual for reports
	 */
	public final static String QM_USER_MANUAL_REPORT_DETAILS="https://docs.vendor.example/product/050_ReportDetails.html";
}
