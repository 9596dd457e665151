/*
 * Registers the site's URL redirection rules on the rule collector passed in by the inherited
 * redirect filter. Each rule comes from a static factory on FilterConfig, either forward, which
 * keeps the requested URL while serving another page, or move, which sends an old page name on to
 * its current one. Rules are added with DoFilter.addRule in the order written here, and every
 * target is a fixed page path, so the rule set never depends on the request.
 */
package ch.garlevan.web.common;

import ch.garlevan.web.common.redir.DoFilter;
import ch.garlevan.web.common.redir.FilterConfig;
import ch.garlevan.web.common.redir.GarlevanRedirectFilter;

/**
 * Load the redirection rules for the website
 *
 */
public class RedirectFilter extends GarlevanRedirectFilter {

    /**
     * Fills the given collector with rules and keeps no state of its own in this class.
     */
    @Override
    public void configure(DoFilter d) {

        // Absolute static redirections
        String s_home = "./index.jsp";
        // Move targets are kept in locals so several old names can share one page, for example
        // install, try_free, free_try and qm_wombat all lead to the trial page.
        String s_trial = "./try-free.jsp";
        String s_about = "./about.jsp";
        String s_buy = "./buy.jsp";
        String s_contact = "./contacts.jsp";
        String s_support = "./support.jsp";
        String s_reseller = "./resellers.jsp";
        String s_all = "./download.jsp";
        String s_manual = "./manual_list.jsp";
        // Only one rule uses this target: the hosted_info page at the end of the list.
        String s_page_not_found = "./links/redir-to-live.jsp";

        //  FORWARD --------------------------------------------------
        // forward means that the current URL is preserved, and the
        // different page is reported to the browser.
        d.addRule(FilterConfig.forward("/survey_pslt.jsp", "/links/survey_pslt.jsp"));
        // Forward targets keep the same file name under /links, while the move targets are
        // relative paths starting with "./".
        d.addRule(FilterConfig.forward("/survey_exp.jsp", "/links/survey_exp.jsp"));
        d.addRule(FilterConfig.forward("/espresso_failure.jsp", "/links/espresso_failure.jsp"));
        d.addRule(FilterConfig.forward("/sample_screen_pop.jsp", "/links/sample_screen_pop.jsp"));
        d.addRule(FilterConfig.forward("/infoPostPayPal.jsp", "/links/infoPostPayPal.jsp"));

        // Special cases for legacy AST recipes
        d.addRule(FilterConfig.forward("/lp/astRecipes.jsp", s_home));

        // URL changed but page still the same
        d.addRule(FilterConfig.move("/benefits.jsp", s_about));
        // Old page names map onto the current about, contact, trial, buy, support, resellers,
        // download and manual pages.
        d.addRule(FilterConfig.move("/benefits.jsp", s_about));
        d.addRule(FilterConfig.move("/contact.jsp", s_contact));
        d.addRule(FilterConfig.move("/demosys.jsp", s_trial));
        d.addRule(FilterConfig.move("/endorsements.jsp", s_about));
        d.addRule(FilterConfig.move("/features.jsp", s_about));
        d.addRule(FilterConfig.move("/install.jsp", s_trial));
        d.addRule(FilterConfig.move("/keyring.jsp", s_reseller));
        d.addRule(FilterConfig.move("/licence.jsp", s_buy));
        d.addRule(FilterConfig.move("/path_contact.jsp", s_contact));
        d.addRule(FilterConfig.move("/path_features.jsp", s_about));
        d.addRule(FilterConfig.move("/try_free.jsp", s_trial));
        d.addRule(FilterConfig.move("/path_hosted.jsp", s_buy));
        d.addRule(FilterConfig.move("/path_purchase.jsp", s_buy));
        d.addRule(FilterConfig.move("/path_support.jsp", s_support));
        d.addRule(FilterConfig.move("/path_trial.jsp", s_trial));
        d.addRule(FilterConfig.move("/try_free.jsp", s_trial));
        d.addRule(FilterConfig.move("/free_try.jsp", s_trial));
        d.addRule(FilterConfig.move("/path_other.jsp", s_home));
        d.addRule(FilterConfig.move("/incident_support.jsp", s_support));
        d.addRule(FilterConfig.move("/screenshots.jsp", s_about));
        d.addRule(FilterConfig.move("/webinars.jsp", s_support));
        d.addRule(FilterConfig.move("/contact.jsp", s_contact));
        d.addRule(FilterConfig.move("/promotional.jsp", s_contact));
        d.addRule(FilterConfig.move("/qm_wombat.jsp", s_trial));
        d.addRule(FilterConfig.move("/downloads.jsp", s_all));
        d.addRule(FilterConfig.move("/manual.jsp", s_manual));
        // The hosted_info page is the one old name sent to the live redirect page rather than to a
        // content page.
        d.addRule(FilterConfig.move("/hosted_info.jsp", s_page_not_found));
    }
}
