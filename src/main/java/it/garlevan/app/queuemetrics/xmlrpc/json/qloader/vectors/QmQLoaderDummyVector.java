/*
 * Request vector that only reports the name 'Dummy Invalid'.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * Dummy Vector
 */
public class QmQLoaderDummyVector extends QmQLoaderVectorBase {


	@Override
	public String getName() {
		return "Dummy Invalid";
	}
}
