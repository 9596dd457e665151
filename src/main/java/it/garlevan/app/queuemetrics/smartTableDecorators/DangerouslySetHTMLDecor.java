/*
 * Adds nothing to SmartTable.BasicDecorator; its constructor only calls the parent one.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.presentation.html.SmartTable;

public class DangerouslySetHTMLDecor extends SmartTable.BasicDecorator {

    public DangerouslySetHTMLDecor()
    {
        super();
    }

}
