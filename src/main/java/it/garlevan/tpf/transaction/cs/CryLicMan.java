/*
 * Checks a licence string against a DSA public key supplied beforehand through setPublicK.
 * validate hex-decodes and gunzips the licence, then splits it at '|' into hex-encoded licence
 * text and a hex signature. It stores the decoded text in the public text field and verifies the
 * signature over that text. Any failure, a mismatch included, is rethrown as a LicenceException
 * whose message carries the cause plus a listing of every security service type and algorithm the
 * installed providers offer.
 */
package it.garlevan.tpf.transaction.cs;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.LicenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Handles crypto-operations on incoming licenses.
 */
public class CryLicMan {

    // Holds the decoded license text; it is set before the signature is checked.
    public String text = "";

    /**
     * Must be set through setPublicK before validate, because the X.509 key spec is built from
     * these bytes.
     */
    private byte[] publicKey = null;

    public void setPublicK(byte[] publicK) {
        publicKey = publicK;
    }

    /**
     * The publicKey was set with setPublicK() .
     * Validates the license.
     * Throws an exception if validation fails.
     */
    public void validate(String licence) throws LicenceException {
        try {
            byte[] raw = U.hexToBytes(licence);
            byte[] unzipped = gunzip(raw);
            String s = new String(unzipped, U.UTF8);
            ArrayList<String> vals = U.split(s, "|");
            // Only the first two '|' fields are read. With fewer than two, the lookup throws and
            // the catch below turns it into a LicenceException.
            String encodedLicence = vals.getFirst();
            String signature = vals.get(1);

            byte[] decoded = U.hexToBytes(encodedLicence);
            String decodedLicence = new String(decoded, U.UTF8);

            // The text is stored before verification, so after a failed signature check it still
            // holds the rejected licence content.
            text = decodedLicence;

            boolean valid = verifySignatureForString(decodedLicence, signature);

            if (!valid)
                throw new LicenceException("Signature mismatch");

        } catch (Throwable e) {
            // Catching Throwable also wraps the mismatch exception thrown above, so every failure
            // reaches the caller as a LicenceException with the provider listing appended.
            String s = U.stringifyException(e) + "\n" + getCryptoInfo();
            throw new LicenceException(s);
        }
    }

    private byte[] gunzip(byte[] in) throws IOException {
        GZIPInputStream gzipStream = null;

        byte[] buffer = new byte[1024];
        int offset = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gzipStream = new GZIPInputStream(bais);
        int len;
        // Decompresses in 1024-byte chunks until no more bytes come back. Input that is not gzip
        // data makes GZIPInputStream throw an IOException, which validate wraps.
        while ((len = gzipStream.read(buffer)) > 0) {
            baos.write(buffer, 0, len);
        }

        U.close(gzipStream);
        U.close(bais);
        U.close(baos);

        return baos.toByteArray();
    }

    /**
     * Verifies a signature.
     */
    private boolean verifySignatureForString(String s, String hexSignature) throws Exception {
        // The bytes verified are the text encoded with the platform default charset, while
        // validate decoded it as UTF-8.
        byte[] plainBytes = s.getBytes();
        byte[] signature = U.hexToBytes(hexSignature);
        PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKey));
        // The Signature service is requested by the key's own algorithm name, which is DSA here
        // because of the KeyFactory above.
        Signature sig = Signature.getInstance(key.getAlgorithm());
        sig.initVerify(key);
        sig.update(plainBytes, 0, plainBytes.length);

        if (!sig.verify(signature)) {
            return false;
        }

        return true;
    }

    /**
     * Dumps info about the crypto capabilities of this node.
     */
    private String getCryptoInfo() {
        String ret = "";
        String[] serviceTypes = getServiceTypes();

        for (int i = 0; i < serviceTypes.length; i++) {
            String serviceType = serviceTypes[i];
            ret += "Service Type: " + serviceType + "\n";

            String[] implms = getCryptoImpls(serviceType);

            for (int j = 0; j < implms.length; j++) {
                String algorithmName = implms[j];
                ret += "   " + algorithmName + "\n";
            }
        }

        return ret;
    }

    // common service types
    private String[] getServiceTypes() {
        Set<String> result = new HashSet<String>();

        // all providers
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            // get services provided by each provider
            Set keys = providers[i].keySet();
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                // Provider keys have the form 'Type.Algorithm', optionally followed by a space and
                // an attribute name. Taking the part before the first space drops the attribute.
                String key = ((String) it.next()).split(" ")[0];

                if (key.startsWith("Alg.Alias.")) {
                    // aliases
                    key = key.substring(10);
                }
                // The service type is the text before the first dot, so 'Alg.Alias.Signature.X',
                // after its prefix is removed, gives 'Signature'.
                int ix = key.indexOf('.');
                result.add(key.substring(0, ix));
            }
        }
        // The HashSet merges types offered by several providers into one entry each, in no fixed
        // order.
        return (String[]) result.toArray(new String[result.size()]);
    }

    // algorithms
    private String[] getCryptoImpls(String serviceType) {
        Set<String> result = new HashSet<String>();

        // all providers
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            // get services provided by each provider
            Set keys = providers[i].keySet();
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                String key = ((String) it.next()).split(" ")[0];

                if (key.startsWith(serviceType + ".")) {
                    // For type 'Signature', key 'Signature.X' yields 'X'.
                    result.add(key.substring(serviceType.length() + 1));
                } else if (key.startsWith("Alg.Alias." + serviceType + ".")) {
                    // This is an alias
                    result.add(key.substring(serviceType.length() + 11));
                }
            }
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

}
