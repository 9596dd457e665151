package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.common.exceptions.TechException;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Legge dei dati dal server JMX.
 */
public class JmxReader {
    /** Legge i valori nella lista passata, i quali costituiscono una lista
     * di attributi JMX da leggere.
     * @param context il contesto in esecuzione del portale
     * @param propertiesPathInWebappFolder il path relativo del file di properties da leggere nella webapp, ad es "/WEB-INF/jmx.properties"
     * @return un elenco di coppie aventi come chiave il nome del dato JMX (preso dal file propertiesFilename) e
     *   come valore il risultato della relativa lettura JMX
     * @throws TechException se non riesce a leggere il file di properties
     */
    public static Map<String, String> read(ServletContext context, String propertiesPathInWebappFolder) throws TechException {
        // Carica l'elenco delle properties del tipo chiave=attributo
        LProperties properties = new LProperties();
        // The path is relative to the webapp folder and read through the ServletContext.
        properties.setFilename(propertiesPathInWebappFolder);
        properties.load(context);
        // Each property key becomes a result key; each value is parsed as an attribute spec.
        return read(properties.toMap());
    }

    /**
     * Legge gli attributi JMX con i path indicati nel parametro jmxAttributes.
     * @param jmxAttributes l'elenco delle stringhe  da usare per l'elenco dei MBean JMX (key) e dei relativi attribute da leggere (value).
     *    Il valore deve essere nel formato domainQuery|attributo oppure domainQuery|attributo|chiaveComposite;
     *    se il formato non e' valido, la chiave non viene inserita nel risultato.
     * @return i valori letti in JMX per ogni chiave (similmente ai parametri di sistema, si puo' ottenere il valore
     * leggendo HashMap[key].
     * I valori possibili sono:
     * NOT_FOUND : il gestore JMX non trova il nome del bean e del servlet indicato
     * ERROR : errore durante la lettura
     * <valore-stringa-oggetto-JMX> : e' il valore effettivo dell'attributo trovato in JMX. Se e' un numero con decimali,
     * le cifre sono al massimo 3.
     */
    public static Map<String, String> read(Map<String, String> jmxAttributes) {
        // A new map on every call; no order is kept.
        Map<String, String> result = new HashMap<>();

        // Accede al MBeanServer "platform" (quello attualmente in esecuzione nel container Java)
        MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

        // Keys whose value has neither 2 nor 3 parts are left out of the result entirely, not
        // reported as ERROR.
        for (String keyAttributes : jmxAttributes.keySet()) {
            JmxAttribute attr = JmxAttribute.build(jmxAttributes.get(keyAttributes));
            if (attr.isValid) {
                String attributeValue = attr.readAttribute(mBeanServer);
                result.put(keyAttributes, attributeValue);
            }
        }
        return result;
    }

    /**
     * Rappresenta un attributo JMX preso dal file di properties, ad es.
     * "Catalina:name=\"http-bio-8080\",type=Connector|acceptCount"
     * che e' costituito da:
     * 1. domainQuery : ad es. Catalina:name=\"http-bio-8080\",type=Connector
     * 2. attributo : ad es. acceptCount
     * 3. (facoltativo) chiave composite
     *
     * Lo stesso attributo JMX puo' rappresentare (se si tratta di tipi composite) anche
     * un'instanza CompositeData.
     */
    private static class JmxAttribute {
        final static Logger logger = LoggerFactory.getLogger(JmxAttribute.class);

        boolean isValid = false;
        String domainQuery = "";
        String bean = "";
        String compositeAttribute = "";

        public static JmxAttribute build(String propertyValue) {
            JmxAttribute result = new JmxAttribute();
            // split drops trailing empty strings, so "q|attr|" has 2 parts and no composite key,
            // while "q||x" keeps an empty attribute name. A "|" inside the ObjectName changes the
            // part count.
            String[] parts = propertyValue.split("\\|");
            switch (parts.length) {
                case 2:
                    // Formato domainQuery|attributo
                    result.domainQuery        = parts[0];
                    result.bean               = parts[1];
                    result.compositeAttribute = "";
                    result.isValid = true;
                    break;
                case 3:
                    // Formato domainQuery|attributo|chiaveComposite
                    result.domainQuery        = parts[0];
                    result.bean               = parts[1];
                    result.compositeAttribute = parts[2];
                    result.isValid = true;
                    break;
                default :
                    result.isValid = false;
                    break;
            }
            return result;
        }

        /** Esegue sull'oggetto mBeanServer passato la query domainQuery
         * (ad es. "Catalina:type=Connector,*", verificabile con visualVM).
         * Se mBeanServer ritorna solo 1 risultato, allora ne estrae il valore ritornando il suo toString.
         * Se num. risultati e' 0 allora si ritorna "NOT_FOUND", se e' > 1 (o in caso di errore) si ritorna "ERROR".
         * @param mBeanServer il mbeansServer JMX ottenuto con ManagementFactory.getPlatformMBeanServer()
         * @return i valori che si trovano nell'oggetto in esecuzione nel server, ad es. 8192
         */
        public String readAttribute(MBeanServer mBeanServer) {
            String result;
            try {
                // domainQuery may be a pattern such as "Catalina:type=Connector,*", but it must
                // match exactly one MBean.
                Set<ObjectInstance> res = mBeanServer.queryMBeans(new ObjectName(domainQuery), null);

                int numRes = res.size();
                if (numRes == 0) {
                    // No match is reported as NOT_FOUND, distinct from ERROR.
                    result = "NOT_FOUND";
                } else if (numRes != 1) {
                    // La query deve preparare un elenco di key mutuamente esclusive
                    throw new IllegalArgumentException("MBean query: " + domainQuery  + " has " + numRes + " results.");
                } else {
                    // E' esattamente 1 : numRes == 1 -> prendiamo il primo risultato
                    final Iterator<ObjectInstance> iterator = res.iterator();
                    // With exactly one element hasNext is true, so "" is not expected here.
                    if (!(iterator.hasNext())) {
                        result = "";
                    } else {
                        final ObjectInstance next = iterator.next();

                        // Costruisce il risultato, sfruttando la funzione toString di String/Int/Long
                        Object resultAttr = mBeanServer.getAttribute(next.getObjectName(), bean);

                        // Se composite attribute definito, estrapola il sotto-oggetto con key compositeAttribute
                        if (compositeAttribute.isEmpty()) {
                            // Nessun valore composite definito, si puo' ritornare il valore completo dell'attributo
                            result = attrToString(resultAttr);
                        } else {
                            // Il resultAttr punta ad un oggetto di tipo CompositeData, cerca la sua chiave col metodo get()
                            CompositeData compositeData = (CompositeData) resultAttr;
                            // The cast above fails for a non-composite attribute, and that failure
                            // ends as ERROR.
                            Object value = compositeData.get(compositeAttribute);
                            result = attrToString(value);
                        }
                    }
                }
            } catch(Throwable t) {
                // Every Throwable, including a malformed ObjectName, a missing attribute, a failed
                // cast or the multiple-match exception above, becomes "ERROR" and never reaches
                // the caller.
                logger.error("When  reading MBean: '" + this.toString(), t);
                result = "ERROR";
            }
            return result;
        }

        /** Converte l'oggetto in stringa, con attenzioni nel caso si tratti di Double */
        protected String attrToString(Object attrValue) {
            String result;
            // A null attribute or composite value gives "", not "null".
            if (attrValue == null)    result = "";
            else {
                // Se e' un Double, formattare per non avere sequenze tipo 0.867916305916305
                if (attrValue instanceof Double) {
                    Double valDd = (Double) attrValue;
                    // At most 3 fraction digits and no grouping. 3.14159 gives "3.142" and 12.0
                    // gives "12". The decimal separator follows the default locale. Other numeric
                    // types, Float included, go through toString unformatted.
                    DecimalFormat df = new DecimalFormat("#");
                    df.setMaximumFractionDigits(3);
                    result = df.format(valDd);
                } else {
                    result = attrValue.toString();
                }
            }

            return result;
        }

        @Override
        public String toString() {
            return "JmxAttribute{" +
                    "isValid=" + isValid +
                    ", domainQuery='" + domainQuery + '\'' +
                    ", bean='" + bean + '\'' +
                    ", compositeAttribute='" + compositeAttribute + '\'' +
                    '}';
        }
    }

}//public class JmxReader
