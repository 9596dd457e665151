/*
 * Builds a dropdown menu of per-row actions for a cell. Subclasses call init with a user and the
 * agent table, which creates two empty sections, then add ActionInfo entries to them. decorate
 * asks each action for its anchor attributes from the row and renders only those that return a
 * non-empty string. Icons and translated label and tooltip keys come from each action, and a
 * separator comes before a filled non-first section. Until init has run, the cell holds only a
 * non-breaking space.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.ArrayList;
import java.util.UUID;

public class baseActionsDecor extends InternationalizedDecor {
  /**
   * Keeps only digits, ASCII letters and the listed punctuation; applied to IM addresses before
   * they go into the href.
   */
  static StringEncoder remover = StringEncoder.removeNotIncluded("1234567890_-.@/()=?^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

  /**
   * Holds a link prefix, an icon name and translation keys for label and tooltip;
   * renderAnchorTarget returns the attributes placed inside the anchor tag, and an empty result
   * hides the action.
   */
  protected abstract class ActionInfo {
    public ActionInfo(String jsFunction, String icon, String name, String tooltip) {
      this.jsFunction = jsFunction;
      this.icon = icon;
      this.name = name;
      this.tooltip = tooltip;
    }

    public abstract String renderAnchorTarget(LTable lt, int x, int y);

    protected String jsFunction = "";
    protected String icon = "";
    protected String name = "";
    protected String tooltip = "";
  }

  protected class VNCActionInfo extends ActionInfo {
    public VNCActionInfo() {
      // The cell value is URL-encoded into a TPF_XPAR1 query parameter on this path, and the link
      // opens in a window named _new.
      super("qm_vnc.do", "bookmark", "rt_vnc", "rt_vnc_tt");
    }

    @Override
    public String renderAnchorTarget(LTable lt, int x, int y) {
      String cn = lt.getS(x, y);

      StringBuffer sb = new StringBuffer();
      sb.append("href=\"")
          .append(jsFunction)
          .append("?")
          .append("TPF_XPAR1")
          .append("=").append(Str.urlencode(cn)).append("\"");

      sb.append(" target=\"_new\"");
      return sb.toString();
    }
  }

  protected class IMActionInfo extends ActionInfo {
    public IMActionInfo() {
      super("xmpp:", "info", "rt_im", "rt_im_tt");
    }

    @Override
    public String renderAnchorTarget(LTable lt, int x, int y) {
      // Looks the address up in the agent table, so init must have run first; jsFunction here is
      // the xmpp: scheme prefix.
      String indirizzo = FA.decodificaIndirizzoIM(lt.getS(x, y), ltAgents);
      StringBuilder sb = new StringBuilder();
      sb.append("href=\"").append(jsFunction).append(remover.process(indirizzo)).append("\"");
      return sb.toString();
    }
  }

  /**
   * Section indexes; the loops in init and decorate run from FIRST to LAST inclusive, so a new
   * section needs LAST moved and init rerun.
   */
  protected final static int ACTIONINFO_SECTION_0 = 0;
  protected final static int ACTIONINFO_SECTION_1 = 1;
  protected final static int ACTIONINFO_SECTION_FIRST = ACTIONINFO_SECTION_0;
  protected final static int ACTIONINFO_SECTION_LAST = ACTIONINFO_SECTION_1;
  protected ArrayList<ArrayList<ActionInfo>> actions;

  protected LUser oU;
  protected LTable ltAgents;

  /**
   * Must run before decorate, which renders actions only once this list exists; calling it again
   * discards any actions already added.
   */
  protected void init(LUser oU2, LTable ltAgents) {
    oU = oU2;
    this.ltAgents = ltAgents;

    actions = new ArrayList<ArrayList<ActionInfo>>();
    for (int sectionNr = ACTIONINFO_SECTION_FIRST; sectionNr <= ACTIONINFO_SECTION_LAST; sectionNr++) {
      actions.add(new ArrayList<ActionInfo>());
    }
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    String actionsHtml = "&nbsp;";

    if ((actions != null) && (!actions.isEmpty())) {
      StringBuilder actionsHtmlBuilder = new StringBuilder();

      String d = oLDec.k("rt_open");
      // A fresh random id per rendered cell keeps each row's dropdown identifiers distinct on a
      // page with many rows.
      UUID randomUUID = UUID.randomUUID();

      actionsHtmlBuilder
          .append("<div garlevan-dropdown-container>")
          .append("<div tabindex='0' garlevan-dropdown-target id='call-actions-" + randomUUID + "' ><span class='garlevan-icon-button' garlevan-icon='eye' title=\"" + d + "\" /></div>")
          .append("<div id='call-actions-" + randomUUID + "' garlevan-dropdown>")
          .append("<!-- ").append("__DO_NOT_EXPORT__").append(" -->")
          .append("<ul>");
      for (int sectionNr = ACTIONINFO_SECTION_FIRST; sectionNr <= ACTIONINFO_SECTION_LAST; sectionNr++) {
        ArrayList<ActionInfo> actionsInSection = actions.get(sectionNr);

        // Example: empty section 0 and one action in section 1 still produce a separator as the
        // first menu item.
        if ((sectionNr != ACTIONINFO_SECTION_FIRST) && (!actionsInSection.isEmpty())) {
          actionsHtmlBuilder
              .append("<li>")
              .append("<a href=\"#\"><hr></a>")
              .append("</li>\n");
        }

        for (ActionInfo actionInfo : actionsInSection) {
          // Called once per action per rendered row, so a target can differ row by row.
          String currAnchorTarget = actionInfo.renderAnchorTarget(lt, x, y);
          if (!currAnchorTarget.isEmpty()) {
            actionsHtmlBuilder
                .append("<li>")
                .append("<a ")
                .append(currAnchorTarget)
                .append(">")
                .append("<span garlevan-icon='" + actionInfo.icon + "' ").append("title='")
                .append(oLDec.k(actionInfo.tooltip))
                .append("'></span>")
                .append(oLDec.k(actionInfo.name))
                .append("</a>")
                .append("</li>\n");
          }
        }
      }

      if (actionsHtmlBuilder.length() != 0) {
        actionsHtmlBuilder
            .append("</ul>")
            .append("</div>");
        actionsHtml = actionsHtmlBuilder.toString();
      }
    }

    return "  <td class='stData' style='width: 16;'><div class='azioni'>" + actionsHtml + "</div></td>\n";
  }

  /**
   * Returns the text after the first slash, or the input unchanged when there is none. Example:
   * "SIP/200" gives "200", and "SIP/" gives an empty string.
   */
  protected String purgeSlash(String chN) {
    int idx = chN.indexOf("/");
    if (idx == -1) {
      return chN;
    }

    if ((idx + 1) > chN.length()) {
      return chN;
    }

    return chN.substring(idx + 1);
  }
}
