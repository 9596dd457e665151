package it.garlevan.tpf.transaction.servlets.svc;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.transaction.servlets.statuses.HttpError;
import it.garlevan.tpf.transaction.servlets.statuses.HttpStatus;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Service processors which support JSON as for both
 * - input data (read / deserialize)
 * - output data (serialize / write) by the {@link #generateResponse(HttpServletResponse)}
 * @param <I> type parameter of the processor
 */
public abstract class BaseJsonSvcProcessor<I> extends BaseTpfSvcProcessor<I> {


    private static final Logger logger = LoggerFactory.getLogger(BaseJsonSvcProcessor.class);

    private final ObjectReader objReader;
    private final ObjectWriter objWriter;

    /** Constructor - builds jackson reader / writers */
    public BaseJsonSvcProcessor() {
        // Unknown JSON properties are ignored, so clients may send extra fields without getting an
        // INVALID_INPUT error.
        objReader = GarlevanJsonSerializer.getMapper().reader().without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Output is pretty-printed; this only changes the layout of the response, not its content.
        objWriter =  GarlevanJsonSerializer.getMapper().writer().with(SerializationFeature.INDENT_OUTPUT);
    }

    /**
     * Transforms a JSON in "propertyName" in the request into the desired class type provided as "clazz"
     * Error on conversion will throw a HttpTechException
     * @param request input request
     * @param propertyName name of the expected parameter
     * @param clazz class to use
     * @throws TechException runtime exception of "technical problems"
     */
    public void doLoadFromJsonParm(HttpServletRequest request, String propertyName, Class<?> clazz) throws TechException {
        // If the parameter is absent, sValue reaches readValue unchanged and any IOException
        // becomes INVALID_INPUT.
        String sValue = Web.get(request, propertyName);
        try {
            this.setInput(objReader.forType(clazz).readValue(sValue));
        } catch(IOException e) {
            logger.error("Error deserialising parm '" +propertyName +"' to '" + clazz +"'", e);
            // The Jackson detail is only logged; the client receives just the code name, and the
            // cause is not attached.
            throw HttpError.buildException(HttpError.CODE.INVALID_INPUT);
        }
    }

    /**
     * Verifies that the logged user holds a specific key otherwise a LOGIN_ERROR HttpTechException will be thrown.
     * @param key the key to be held
     * @throws TechException runtime exception
     */
    public void doAssertUserHasKey(String key) throws TechException {
        LUser lu = this.getUser();
        // A missing user and a user without the key give the same 403, so the client cannot tell
        // the two apart.
        if (lu == null) {
            logger.error("User does not exist");
            throw HttpError.buildException(HttpError.CODE.LOGIN_ERROR);
        } else {
            if (!lu.hasKey(key)) {
                logger.error("User " +lu.getLogin() + " does not hold key " + key);
                throw HttpError.buildException(HttpError.CODE.LOGIN_ERROR);
            }
        }
    }

    /** Writes back the response as HTTP JSON **/
    @Override
    public void generateResponse(HttpServletResponse response) throws TpfException, IOException {

        Object out = this.getOutput();

        // A processor can put an HttpStatus in its output to override JSON rendering, e.g. to
        // return an error without throwing.
        if (out instanceof HttpStatus) {
            ((HttpStatus)out).toResponse(response);
        }
        else {
            // regular complete code handling
            response.setStatus(200);
            // Set before getOutputStream so the header is sent together with the first bytes
            // written.
            response.setHeader( "Content-type", "application/json; charset=\"UTF-8\"");
            OutputStream outputStream = response.getOutputStream();
            objWriter.writeValue(outputStream, out);
        }
    }
}
