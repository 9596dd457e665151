/*
 * Declares an empty class that carries no state and no behavior.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

public class PBXActionsWebTranslator
{

}
