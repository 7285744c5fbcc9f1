/*
 * Converts org.json JSONObject values to and from kotlinx.serialization as one string. serialize
 * writes the object's text form, deserialize parses that text back into a new JSONObject, and the
 * descriptor declares a primitive STRING kind so formats treat the value as a plain string field.
 */
package com.taptap.sdk.core;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectSerializer implements KSerializer<JSONObject> {
    /**
     * Shared singleton; the private constructor keeps this the only instance, as a Kotlin object
     * would be.
     */
    public static final JSONObjectSerializer INSTANCE = new JSONObjectSerializer();

    private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor(
            "JSONObject",
            PrimitiveKind.STRING.INSTANCE
    );

    private JSONObjectSerializer(){}

    @Override
    public JSONObject deserialize(Decoder decoder) {
        try {
            // Malformed text makes the JSONObject constructor throw the checked JSONException,
            // which the helper below passes on unchanged.
            return new JSONObject(decoder.decodeString());
        } catch (JSONException e) {
            throw JSONObjectSerializer.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public void serialize(Encoder encoder, JSONObject value) {
        // The value must be non-null, and this toString text is exactly what deserialize later
        // parses back.
        encoder.encodeString(value.toString());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    // Rethrows a checked exception without wrapping it, as the Kotlin interface declares no throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
