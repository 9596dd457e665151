package it.garlevan.tpf.transaction.db.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * JSON serializer / deserializer with Jackson
 * > includes common 1-to-1 serializations
 *
 */
public class GarlevanJsonSerializer {
	/**
	 * One shared mapper for every call: it is configured only in the static block below, and
	 * getMapper hands out this same instance, so any change a caller makes to it affects all later
	 * output.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.enable(SerializationFeature.INDENT_OUTPUT);

		// Setup supported serializers
		SimpleModule module = new SimpleModule();
		// Registered on the mapper, so an LTable nested anywhere in a value uses this serializer
		// too, as the multivalue fields of listById do.
		module.addSerializer(LTable.class, new LTableJsonSerializer());
		mapper.registerModule(module);
	}

	/**
	 * Convert any Object to JSON String
	 * @param obj Any object good for serialization
	 * @return JSON A String with normal UTF-8 chars
	 * @throws JsonRenderException On any problem
	 */
	public static String toJson(Object obj) throws JsonRenderException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mapper.writeValue(baos, obj);
			// Jackson writes to an OutputStream as UTF-8, so the bytes are decoded with the same
			// charset.
			return baos.toString("UTF-8");
		} catch(Throwable tr) {
			// Catches Throwable, so every failure, not only I/O, comes out as a 500 carrying the
			// throwable's text.
			throw new JsonRenderException(500, tr.toString());
		}
	}

	/**
	 * Converts a String with JSON content to object
	 * @param s String with JSON
	 * @param cls Expected class
	 * @return Class T instance
	 * @throws JsonRenderException For any problem
	 */
	public static <T> T fromJson(String s, Class<T> cls) throws JsonRenderException {
		try {
			return mapper.readValue(s, cls);
		} catch(IOException ex) {
			throw new JsonRenderException(500, U.stringifyException(ex));
		}
	}

	/**
	 * Converts a String with JSON content to object
	 * @param s String with JSON
	 * @param valueTypeRef A Reference to the type (like a List or a Map)
	 * @return Class T instance
	 * @throws JsonRenderException For any problem
	 */
	public static <T> T fromJson(String s, TypeReference<T> valueTypeRef) throws JsonRenderException {
		try {
			return mapper.readValue(s, valueTypeRef);
		} catch(IOException ex) {
			throw new JsonRenderException(500, U.stringifyException(ex));
		}
	}

	/**
	 * Returns the Mapper
	 * @return
	 */
	public static ObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * LTable Serializer
	 */
	public static class LTableJsonSerializer extends JsonSerializer<LTable> {
		@Override
		public void serialize(LTable value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			// Emits an array of rows, each an array of strings read through getS; no column names
			// are written. Example: 2 rows by 3 columns gives [["a","b","c"],["d","e","f"]].
			jgen.writeStartArray();
			for(int r=0; r<value.numRows(); r++) {
				jgen.writeStartArray();
				for(int c=0; c<value.nCols(); c++) {
					jgen.writeString(value.getS(r,c));
				}
				jgen.writeEndArray();
			}
			jgen.writeEndArray();
		}
	}

}
